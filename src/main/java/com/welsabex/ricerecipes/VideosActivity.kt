/*
 * Shows a grid of recipe videos, with a row of recommended videos and links to bookmarks and other
 * screens. onCreate picks the theme, builds the views and asks for the recommendation feed, using
 * the stored offline copy first if there is one. When jsonProcess parses that feed with type 1, it
 * calls loadkitchenStories, which sets up the grid and requests page 0 of the main list. Scrolling
 * near the end then fetches further pages. Each page is shown from the offline store when cached
 * and is also requested from the server through coroutine closures.
 */
package com.welsabex.ricerecipes

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class VideosActivity : AppCompatActivity() {
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var videotabCardview: CardView
    lateinit var bookmarktabCardview: CardView
    lateinit var recyclervideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var db: DatabaseHandler
    lateinit var lang: String
    /**
     * Set to 1 when the dark theme is chosen and 0 otherwise. Only onCreate uses it, to pick the
     * style.
     */
    var themeflag = 0
    /**
     * Feeds the grid. Index 0 holds a placeholder row added by loadkitchenStories, and parsed type
     * 0 items follow it.
     */
    var itemVideoDataList: ArrayList<ItemVideoData> = ArrayList()
    var itemRecommendVideoDataList: ArrayList<ItemVideoData> = ArrayList()
    private lateinit var adapter: RecyclerVideoAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Paging state. pageno 0 is the base URL with no page parameter. While loading is true,
     * further page requests are blocked until showResult2 clears it.
     */
    var totalItemCount = 0
    var lastVisibleItem = 0
    var loading: Boolean = false
    var pageno: Int = 0
    var visibleThreshold = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val themested = preferences.getInt("theme_selection", 0)
        val premiumuser = preferences.getInt("premiumuser", 0)
        lang = preferences.getString("lang", "").toString()

        val preferencesnew = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = preferencesnew.edit()
        // theme_selection 0 follows the system, 1 forces light and 2 forces dark. Any other value
        // writes nothing and leaves themeflag at 0, so the light style is used.
        when (themested) {
            0 -> {
                // follow the system night mode
                val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (nightModeFlags) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme",R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme",R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme",R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                }
            }
            1 -> {
                editor.putInt("theme",R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            2 -> {
                editor.putInt("theme",R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
        }

        // setTheme has to run before setContentView below, or the inflated views would not take
        // the chosen style.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_videos)
        db= DatabaseHandler(this)
        appBar=findViewById(R.id.appBar)
        toolbar=findViewById(R.id.toolbar)
        videotabCardview=findViewById(R.id.videotabCardview)
        bookmarktabCardview=findViewById(R.id.bookmarktabCarview)
        recyclervideos=findViewById(R.id.recyclervideos)
        progressBar=findViewById(R.id.progressBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.videos)

        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.selectedItemId=R.id.videos
        // The listener always returns true, so the tapped item shows as selected. Home reorders
        // HomeActivity to the front and finishAffinity closes this task's activities. Videos does
        // nothing because this screen is already open, and the other items open their screens on
        // top.
        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> {
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    finishAffinity()
                }
                R.id.videos -> {
                }
                R.id.recipe_finder -> {
                    val intent = Intent(this, RecipeStoreActivity::class.java)
                    startActivity(intent)
                }
                R.id.favorites -> {
                    val intent = Intent(this, FavoritesActivity::class.java)
                    startActivity(intent)
                }
                R.id.shopping_list -> {
                    val intent = Intent(this, ShoppinglistActivity::class.java)
                    startActivity(intent)
                }
            }
            true
        }

        bookmarktabCardview.setOnClickListener {
            startActivity(Intent(this, VideosBookmarkedActivity::class.java))
        }

        val urlarg =
            "https://app-content.example/" + getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getString(R.string.appvideos)


        // A cached copy of the recommendation feed is parsed at once with type 1, which also sets
        // up the grid. Without one, the progress bar stays visible until a server response
        // arrives.
        if (db.responseCountOfflinestore(urlarg) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlarg), 1)
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // The request is made even when the cache was used, so the data is fetched again from the
        // server each time.
        loadRecommendsFromServer(urlarg)

        // Any failure while logging the analytics event is swallowed, so it cannot stop the screen
        // from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideosActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname) + "_Videos_Home_Activity", bundle)
        }catch (e:Exception){}

    }

    /**
     * A malformed URL leaves url null, and that null is passed on to the IO closure as it is.
     */
    private fun loadRecommendsFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        // The download block runs on the IO dispatcher. A separate Main-dispatcher coroutine
        // receives its Deferred, so the UI work stays on the main thread. Both are tied to the
        // activity's lifecycle.
        val result: Deferred<Any?> = lifecycleScope.async(
            Dispatchers.IO,
            block = VideosActivityLoadRecommendsFromServerResultClosure(url)
        )

        lifecycleScope.launch(
            Dispatchers.Main,
            block = VideosActivityLoadRecommendsFromServerClosure(result, this@VideosActivity, urlarg)
        )
    }

    /**
     * Called from jsonProcess after recommendations are parsed (type 1). It sets up the grid,
     * shows the first page and installs the paging scroll listener.
     */
    fun loadkitchenStories() {
        itemVideoDataList.add(ItemVideoData("-","-","-","-","-","-"))
        val resources = this.resources
        gridLayoutManager = GridLayoutManager(
            this@VideosActivity,
            resources.getInteger(R.integer.grid_screen_size_finder)
        )
        // Position 0 takes every span so the placeholder row fills the full width. For example,
        // with 2 spans, item 0 uses 2 and each video uses 1, giving two videos per row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) resources.getInteger(R.integer.grid_screen_size_finder) else 1
            }
        }
        recyclervideos.layoutManager = gridLayoutManager

        val urlarg = "https://app-content.example/hbrecipesvideos/videosgrid.php?lang=$lang"

        // showResult creates the adapter here. showResult2 depends on that, because it calls
        // notifyDataSetChanged on the lateinit adapter.
        if (db.responseCountOfflinestore(urlarg) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlarg), 0)
            showResult()
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // extend is 0 for this first page and 1 for later pages, and it is passed on to the Main
        // closure.
        loadFromServer(urlarg, 0)

        recyclervideos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                totalItemCount = gridLayoutManager.itemCount
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                // A page is requested once the last visible position comes within visibleThreshold
                // of the end. For example, with 20 items and item 16 visible, 20 <= 16 + 4, so
                // page 1 is requested.
                if (!loading
                    && (totalItemCount <= (lastVisibleItem + visibleThreshold))
                ) {
                    pageno++
                    val pageurl = urlarg + "&page=" + pageno
                    // Setting loading here stops each further scroll event from starting another
                    // request for the next page number. On a cache hit, showResult2 clears it
                    // right away.
                    loading = true

                    if (db.responseCountOfflinestore(pageurl) > 0) {
                        progressBar.visibility = View.GONE
                        val dataRecieved = db.getResponseOfflinestore(pageurl)
                        jsonProcess(dataRecieved, 0)
                        showResult2()
                    } else {
                        progressBar.visibility = View.VISIBLE
                    }
                    // The server is asked for the page even after a cache hit.
                    loadFromServer(pageurl, 1)
                }
            }
        })
    }

    fun loadFromServer(urlarg: String, extend: Int) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val result: Deferred<Any?> = lifecycleScope.async(
            Dispatchers.IO,
            block = VideosActivityLoadFromServerResultClosure(url)
        )

        lifecycleScope.launch(
            Dispatchers.Main,
            block = VideosActivityLoadFromServerClosure(result, this@VideosActivity, urlarg, extend)
        )
    }

    /**
     * Parses a feed response and adds each entry to the grid list (type 0) or to the
     * recommendation list (type 1). Invalid JSON, a missing "data" array or a non-string field
     * throws and is silently caught. Entries added before the failing one stay in the list.
     */
    fun jsonProcess(data: String?, type: Int) {
        try {
            val dataobject = JSONObject(data)
            // cnt is one less than the array length. For example, an array of 5 gives cnt 4, so
            // indices 0 to 3 are read.
            val json = dataobject["data"] as JSONArray
            // the last element of the array is not read
            val cnt = json.length() - 1
            run {
                var i = 0
                while (i < cnt) {
                    val obj = json[i] as JSONObject
                    val storyurl = obj["storyurl"] as String
                    val storyimgurl = obj["storyimgurl"] as String
                    val storytitle = obj["storytitle"] as String
                    val storydesc = obj["storydesc"] as String
                    val auther = obj["auther"] as String
                    val autherimg = obj["autherimg"] as String

                    if (type == 0) {
                        itemVideoDataList.add(
                            ItemVideoData(
                                storyurl,
                                storyimgurl,
                                storytitle,
                                storydesc,
                                auther,
                                autherimg
                            )
                        )
                    } else {
                        itemRecommendVideoDataList.add(
                            ItemVideoData(
                                storyurl,
                                storyimgurl,
                                storytitle,
                                storydesc,
                                auther,
                                autherimg
                            )
                        )
                    }
                    i++
                }
            }
            // Only a recommendation parse that reached this line starts the grid. If parsing
            // failed, loadkitchenStories is not called.
            if(type==1){
                loadkitchenStories()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Builds a new adapter that holds both lists, so later additions to either list only need a
     * notify call.
     */
    fun showResult() {
        adapter = RecyclerVideoAdapter(this, this@VideosActivity, itemVideoDataList, itemRecommendVideoDataList)
        recyclervideos.adapter = adapter
    }

    /**
     * Needs showResult to have run first. Otherwise the lateinit adapter is not set and this call
     * throws.
     */
    fun showResult2() {
        adapter.notifyDataSetChanged()
        loading = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishes on the toolbar's up arrow, and the item is still passed to the superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Marks the videos item again on return, since taps on other items may have selected them
        // before their screens opened.
        bottomNavigationView.menu.findItem(R.id.videos).isChecked=true
    }
}
