/*
 * Shows the video feed in a grid. It draws from the offline cache first when one exists for the
 * feed URL, then always fetches from the server on the IO dispatcher. On the main thread a first
 * good response is parsed, drawn and cached, and a later one only refreshes the cache. A retry
 * dialog appears when nothing is cached and the response lacks "data".
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class VideoGridActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var recyclervideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var db: DatabaseHandler
    /**
     * Filled only by jsonProcess, which appends. jsonProcess runs at most once per onCreate,
     * because the server path skips it when a cached copy existed.
     */
    var itemVideoDataList: ArrayList<ItemVideoData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        applyThemeSelection()

        val lang = preferences.getString("lang", "").toString()

        setContentView(R.layout.activity_video_grid)
        db = DatabaseHandler(this)
        toolbar = findViewById(R.id.toolbar)
        recyclervideos = findViewById(R.id.recyclervideos)
        progressBar = findViewById(R.id.progressBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.recommended_title2)

        recyclervideos.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))

        // lang comes from the preferences and may be empty; this URL is also the offline cache
        // key.
        val urlarg =
            "https://app-content.example/" + getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getString(R.string.appvideos)

        // A cached copy is drawn at once, without waiting for the network.
        if (db.responseCountOfflinestore(urlarg) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlarg))
            showResult()
        } else {
            progressBar.visibility = View.VISIBLE
        }

        loadFromServer(urlarg)
    }

    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            // A malformed string leaves url null, and that null is passed to the closure
            // unchanged.
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val result = lifecycleScope.async(Dispatchers.IO, block = VideoGridActivityLoadFromServerResultClosure(url))

        lifecycleScope.launch(Dispatchers.Main) {
            // A null result becomes "null", which lacks "data" and so counts as failure.
            val json = "${result.await()}"
            if (json.contains("\"data\"")) {
                progressBar.visibility = View.GONE
                if (db.responseCountOfflinestore(urlarg) == 0) {
                    jsonProcess(json)
                    showResult()
                    db.addOfflinestore(urlarg, json)
                } else if (db.getResponseOfflinestore(urlarg) != json) {
                    db.updateResponseOfflinestore(urlarg, json)
                }
            } else if (db.responseCountOfflinestore(urlarg) == 0) {
                val builder = AlertDialog.Builder(this@VideoGridActivity)
                builder.setMessage(getString(R.string.connection_error))
                builder.setPositiveButton(getString(R.string.retry)) { dialog, id ->
                    finish()
                    // Retry restarts this activity from onCreate, which rereads the cache and
                    // fetches again.
                    startActivity(Intent(this@VideoGridActivity, VideoGridActivity::class.java))
                }
                builder.show()
            }
        }
    }

    fun jsonProcess(data: String?) {
        try {
            // Throws on null or malformed text or a missing data array, and the catch below
            // absorbs it. A field that is absent or not a String also throws in the loop, keeping
            // the items added before it.
            val json = JSONObject(data)["data"] as JSONArray
            // the last element of the array is not read
            for (i in 0 until json.length() - 1) {
                val obj = json[i] as JSONObject
                itemVideoDataList.add(
                    ItemVideoData(
                        obj["storyurl"] as String,
                        obj["storyimgurl"] as String,
                        obj["storytitle"] as String,
                        obj["storydesc"] as String,
                        obj["auther"] as String,
                        obj["autherimg"] as String
                    )
                )
            }
        } catch (e: Exception) {
        }
    }

    fun showResult() {
        // Each call builds a new adapter, passing a fresh empty list as the last argument.
        recyclervideos.adapter = RecyclerVideoAdapter(this, this, itemVideoDataList, ArrayList())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
