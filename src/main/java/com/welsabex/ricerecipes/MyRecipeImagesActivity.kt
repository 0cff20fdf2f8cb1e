/*
 * Shows the saved user's uploaded recipe images in a grid, fetched from a server, and offers
 * deletion of one image by id. onCreate picks a theme from preferences and the system night mode,
 * builds the views, then calls loadFromServer. The reply goes through jsonProcess into
 * itemMyRecipeImagesDataList, and showResult binds that list to the RecyclerView.
 * deleteMyRecipeImage sends a delete request through deleteFromServer, which restarts the activity
 * on success so the list is fetched again. Network reads run on the IO dispatcher and view updates
 * on Main, both in lifecycleScope.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class MyRecipeImagesActivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar
    /**
     * Set to 1 when the dark style is chosen and 0 for the light style; read once, just before
     * setContentView.
     */
    var themeflag = 0
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var tv1: TextView
    lateinit var tv2: TextView
    lateinit var myrecipeimages: RecyclerView
    private lateinit var adapter: RecyclerMyRecipeImagesAdapter
    lateinit var email: String
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Filled only by jsonProcess and handed to the adapter by showResult.
     */
    var itemMyRecipeImagesDataList = ArrayList<ItemMyRecipeImagesData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeselection = pref.getInt("theme_selection", 0)
        val premiumuser = pref.getInt("premiumuser", 0)
        // Sent URL-encoded as the usermail parameter of both server requests.
        email = pref.getString("email", "").toString()
        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark. The
        // chosen style is stored under "theme" with commit, which writes synchronously. Any other
        // selection stores nothing and leaves themeflag at 0.
        when (themeselection) {
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> editor.apply {
                        putInt("theme", R.style.AppTheme)
                        commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> editor.apply {
                        putInt("theme", R.style.DarkTheme)
                        commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> editor.apply {
                        putInt("theme", R.style.AppTheme)
                        commit()
                        themeflag = 0
                    }
                }
            }
            1 -> {
                editor.apply {
                    putInt("theme", R.style.AppTheme)
                    commit()
                    themeflag = 0
                }
            }
            2 -> {
                editor.apply {
                    putInt("theme", R.style.DarkTheme)
                    commit()
                    themeflag = 1
                }
            }
        }

        // setTheme has to run before setContentView, or the inflated views would not use the
        // chosen style.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_my_recipe_images)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.myrecipeimages)
        tv1 = findViewById(R.id.tv1)
        tv2 = findViewById(R.id.tv2)
        myrecipeimages = findViewById(R.id.myrecipeimages)
        // The column count comes from an integer resource, so it can differ between screen
        // configurations.
        gridLayoutManager=GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
        myrecipeimages.layoutManager=gridLayoutManager
        // Stays visible until a reply containing "data" arrives.
        progressBar.visibility = View.VISIBLE
        loadFromServer("https://recipeserver.example/hbrecipesvideos/recipeimages2.php?usermail=${URLEncoder.encode(email, "UTF-8")}")
        // Analytics errors are caught and ignored so that the screen still opens.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipeImagesActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_MyRecipe_Images_Activity", bundle)

        } catch (e: Exception) {
        }



    }

    /**
     * A malformed URL leaves url null, so readText is skipped and the result is null. An
     * IOException makes the catch block the result, which is Unit. In both cases the text has no
     * "data" in it ("null" or "kotlin.Unit"), so the retry dialog is shown.
     */
    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val deferred = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            if (deferred.await().toString().contains("\"data\"") == false) {
                val builder = AlertDialog.Builder(this@MyRecipeImagesActivity)
                builder.setMessage(getString(R.string.connection_error))
                // Retry finishes this activity and starts a new one, which reruns onCreate and the
                // fetch.
                builder.setPositiveButton(getString(R.string.retry)) { _, _ ->
                    finish()
                    startActivity(
                        Intent(
                            this@MyRecipeImagesActivity,
                            MyRecipeImagesActivity::class.java
                        )
                    )
                }
                builder.show()
            } else {
                progressBar.visibility = View.GONE
                // The second await returns the value already computed and does not fetch again.
                val result = deferred.await()
                jsonProcess(result.toString())
                showResult()
            }
        }
    }

    /**
     * Expects an object whose "data" array holds objects with string fields id, recipeid, imageurl
     * and imagestatus. For a 4-element array lastReadIndex is 2, so indexes 0 to 2 are read. For a
     * 1-element array it is -1, so nothing is read. Any parse or cast error ends the loop, and
     * items already added stay in the list.
     */
    fun jsonProcess(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val parentarray = jsonObject["data"] as JSONArray
            // the last element of the array is not read
            val lastReadIndex = parentarray.length() - 2

            for (i in 0..lastReadIndex) {

                val finalObject = parentarray[i] as JSONObject
                // These casts throw if the server sends a non-string value, for example a number.
                // The catch below ends parsing in that case.
                val id = finalObject["id"] as String
                val recipeid = finalObject["recipeid"] as String
                val imageurl = finalObject["imageurl"] as String
                val imagestatus = finalObject["imagestatus"] as String
                itemMyRecipeImagesDataList.add(
                    ItemMyRecipeImagesData(
                        id,
                        recipeid,
                        imageurl,
                        imagestatus
                    )
                )
            }
        } catch (e: Exception) {
        }
    }

    fun showResult() {
        // tv1 and tv2 are shown only when no item was parsed.
        if (itemMyRecipeImagesDataList.size>0)
        {
            tv1.visibility=View.GONE
            tv2.visibility=View.GONE

        }
        else
        {
            tv1.visibility=View.VISIBLE
            tv2.visibility=View.VISIBLE
        }
        // A new adapter is built on each call, with the activity passed as both of its first two
        // arguments.
        adapter=RecyclerMyRecipeImagesAdapter(this,this, itemMyRecipeImagesDataList);
        myrecipeimages.adapter=adapter
    }

    fun deleteMyRecipeImage(id:String) {
        progressBar.visibility = View.VISIBLE
        // The id is URL-encoded like the email, so characters such as & cannot break the query.
        deleteFromServer("https://recipeserver.example/hbrecipesvideos/imagedelete.php?usermail=${URLEncoder.encode(email, "UTF-8")}&id=${URLEncoder.encode(id, "UTF-8")}")
    }

    fun deleteFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val deferred = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // Success is a substring match on the reply text. A failed read gives "null" or
            // "kotlin.Unit", which takes the toast branch. On success the activity restarts, which
            // reloads the list without the deleted image.
            if (deferred.await().toString().contains("success")) {
                progressBar.visibility = View.GONE
                finish()
                startActivity(Intent(this@MyRecipeImagesActivity, MyRecipeImagesActivity::class.java))

            } else {
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@MyRecipeImagesActivity,
                    getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen, and the item is still passed on to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

}
