/*
 * Shows YouTube search results for the search extra as a grid of videos. onCreate turns the lang
 * and region prefs into a region code and a relevance language for the YouTube Data API URL. It
 * shows any response cached in DatabaseHandler under that exact URL and then always asks the
 * server. loadFromServer saves or refreshes the cached response, and jsonProcess turns a response
 * into ItemVideoData rows for RecyclerVideoAdapter.
 */
package com.welsabex.ricerecipes

import android.content.SharedPreferences
import android.net.Uri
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

class VideoSearchActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var recyclervideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var db: DatabaseHandler
    /**
     * Only jsonProcess fills this list and nothing clears it. In this screen's flow jsonProcess
     * runs once, either from the cache or from the first usable server reply.
     */
    var itemVideoDataList: ArrayList<ItemVideoData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        applyThemeSelection()

        val lang = preferences.getString("lang", "").toString()
        val region = preferences.getString("region", "").toString()
        val search = "${intent.getStringExtra("search")}"

        setContentView(R.layout.activity_video_search)
        db = DatabaseHandler(this)
        toolbar = findViewById(R.id.toolbar)
        recyclervideos = findViewById(R.id.recyclervideos)
        progressBar = findViewById(R.id.progressBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = search

        recyclervideos.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))

        // English picks the country by region, so en with EU gives GB and en with NA falls through
        // to US. Other languages map by language, so pt-BR gives BR.
        val countrycode = if (lang == "en") {
            when (region) {
                "IN" -> "IN"
                "EU" -> "GB"
                "OC" -> "AU"
                else -> "US"
            }
        } else {
            when (lang) {
                "pt-BR" -> "BR"
                "de" -> "DE"
                "es" -> "ES"
                "ru" -> "RU"
                "fr" -> "FR"
                "it" -> "IT"
                "nl" -> "NL"
                "pl" -> "PL"
                "hi" -> "IN"
                "ar" -> "EG"
                "zh-CN" -> "CN"
                else -> "US"
            }
        }
        // Removes the country part of the two regional codes: pt-BR becomes pt and zh-CN becomes
        // zh. All other values pass through unchanged.
        val langcode = when (lang) {
            "pt-BR" -> "pt"
            "zh-CN" -> "zh"
            else -> lang
        }

        // The whole URL, key included, also serves as the cache key, so changing the lang or
        // region pref looks up a different cached response.
        val urlarg = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&maxResults=50&q=" +
                Uri.encode(search) +
                "&regionCode=" +
                countrycode +
                "&relevanceLanguage=" +
                langcode +
                "&topicId=/m/02wbm&type=video&key=" +
                getString(R.string.youtube_key)

        // A cached response is shown at once with no progress bar. The server is still asked below
        // in either case.
        if (db.responseCountOfflinestore(urlarg) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlarg))
        } else {
            progressBar.visibility = View.VISIBLE
        }

        loadFromServer(urlarg)
    }

    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val result = lifecycleScope.async(Dispatchers.IO, block = SearchActivityLoadVideosFromServerResultClosure(url))

        lifecycleScope.launch(Dispatchers.Main) {
            // The string template turns a null result into the text null, which then fails the
            // items check.
            val json = "${result.await()}"
            progressBar.visibility = View.GONE
            // Only a reply that contains an items key is used. Any other reply hides the bar and
            // leaves both the cache and the grid unchanged.
            if (json.contains("\"items\"")) {
                // With no cache entry, the reply is shown and then saved. With a different cached
                // reply, it is only saved, so the grid keeps the cached list until the screen is
                // opened again.
                if (db.responseCountOfflinestore(urlarg) == 0) {
                    jsonProcess(json)
                    db.addOfflinestore(urlarg, json)
                } else if (db.getResponseOfflinestore(urlarg) != json) {
                    db.updateResponseOfflinestore(urlarg, json)
                }
            }
        }
    }

    fun jsonProcess(data: String) {
        try {
            val items = JSONObject(data)["items"] as JSONArray
            for (i in 0 until items.length()) {
                val item = items[i] as JSONObject
                // Each item needs id.videoId and the snippet's title, description and channelTitle
                // as strings. A missing key or a different type throws.
                val vidid = (item["id"] as JSONObject)["videoId"] as String
                val snippet = item["snippet"] as JSONObject
                itemVideoDataList.add(
                    ItemVideoData(
                        "https://www.youtube.com/watch?v=$vidid",
                        "https://i.ytimg.com/vi/$vidid/hqdefault.jpg",
                        snippet["title"] as String,
                        snippet["description"] as String,
                        snippet["channelTitle"] as String,
                        ""
                    )
                )
            }
            // The adapter is set only after every item has parsed. Any exception skips this line,
            // but rows added before the failure stay in the list.
            recyclervideos.adapter = RecyclerVideoAdapter(this, this, itemVideoDataList, ArrayList())
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
