/*
 * Runs the recipe search screen: it applies a light or dark theme from stored preferences, offers
 * past queries from the local database as suggestions, and on submit fetches recipe results and
 * cooking videos for the query. Each fetch first looks in the database's offline store keyed by
 * the full request URL, shows any cached response at once, and then requests the URL again in a
 * background coroutine. Recipe JSON fills itemGridDataList and video JSON fills itemVideoDataList.
 * Both lists are shared with RecyclerSearchAdapter, so they are changed in place and the adapter
 * is then notified. Scrolling near the end of the grid requests the next recipe page, and the
 * loading flag keeps such requests from repeating.
 */
package com.welsabex.ricerecipes

import android.app.SearchManager
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SearchActivity : AppCompatActivity(), SearchView.OnQueryTextListener{

    /**
     * Local database used for search history and for the offline response store keyed by request
     * URL.
     */
    lateinit var db: DatabaseHandler
    lateinit var suggestionsrecycler: RecyclerView
    lateinit var recyclersearch: RecyclerView
    /**
     * Size of itemGridDataList just before the latest page of recipes was appended;
     * jsonProcessRecipes uses it to limit placeholder insertion to the new items.
     */
    var initialcount = 0

    lateinit var searchView: SearchView
    lateinit var toolbar: Toolbar
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var searchAdapter: RecyclerSearchSuggestionsAdapter
    lateinit var adapter: RecyclerSearchAdapter

    var search = ""
    /**
     * Both lists are handed to the adapter by reference, so searchFunction clears them instead of
     * replacing them.
     */
    var itemGridDataList: ArrayList<ItemGridData> = ArrayList()
    var itemVideoDataList: ArrayList<ItemVideoData> = ArrayList()

    var itemSearchSuggestionData: ArrayList<ItemSearchSuggestionData> = ArrayList()

    lateinit var progressBar: LinearProgressIndicator

    /**
     * Base URL for the current query without a page number; the scroll listener appends &pageno to
     * it.
     */
    lateinit var recipesUrl: String
    var lastVisibleItem = 0
    var totalItemCount = 0
    var loading = false
    /**
     * Paging starts when the last visible position is within this many items of the end; with 20
     * items and position 16 visible, 20 <= 16 + 4 triggers a load.
     */
    var visibleThreshold = 4
    /**
     * Page number of the last requested recipe page; each new search resets it to 1.
     */
    var pageno = 1

    /**
     * 1 when the dark theme is applied, 0 for the light one.
     */
    var themeflag = 0
    /**
     * Read from preferences; the value 0 makes jsonProcessRecipes insert placeholder items.
     */
    var premiumuser = 0

    lateinit var lang: String
    lateinit var region: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val selecttheme = prefs.getInt("theme_selection", 0)
        premiumuser = prefs.getInt("premiumuser", 0)
        lang = prefs.getString("lang", "").toString()
        region = prefs.getString("region", "").toString()
        val editor: Editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark; the
        // chosen style id is also stored under "theme" with a synchronous commit.
        when (selecttheme) {
            0 -> {

                when (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
                    UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme",
                            R.style.AppTheme
                        )
                        editor.commit()
                        themeflag = 0
                    }

                }


            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            2 -> {
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
        }

        // setTheme has to run before setContentView so the inflated views pick up the chosen
        // style.
        if(themeflag == 1){
            setTheme(R.style.DarkTheme)
        } else{
            setTheme(R.style.AppTheme)
        }


        setContentView(R.layout.activity_search)
        db = DatabaseHandler(this@SearchActivity)

        suggestionsrecycler = findViewById(R.id.suggestionsrecycler)
        progressBar = findViewById(R.id.progressBar)
        recyclersearch = findViewById(R.id.recyclersearch)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        getSupportActionBar()!!.setTitle(getString(R.string.search_for_recipes))

        progressBar.visibility = View.GONE

        linearLayoutManager = LinearLayoutManager(this@SearchActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        suggestionsrecycler.setLayoutManager(linearLayoutManager)

        val grid = resources.getInteger(R.integer.grid_screen_size_finder)
        gridLayoutManager = GridLayoutManager(this@SearchActivity, grid
        )
        gridLayoutManager.setSpanSizeLookup(SearchActivitySpanSizeLookup(grid))
        recyclersearch.setLayoutManager(gridLayoutManager)
        adapter =
            RecyclerSearchAdapter(this@SearchActivity, this@SearchActivity, search, itemVideoDataList, itemGridDataList)
        recyclersearch.setAdapter(adapter)

        // Until a search is submitted, the scroll listener pages against this default URL with a
        // blank query.
        recipesUrl =
            "https://cookingdata.example/" + getString(R.string.hbrecipes2) + "/commoncodes/foodsearch3.php?q= &lang=" + lang + "&region=" + region

        // An empty prefix loads the stored search history for the initial suggestion list.
        itemSearchSuggestionData = db.getSearchqueries("")
        searchAdapter = RecyclerSearchSuggestionsAdapter(this@SearchActivity,
            this@SearchActivity, itemSearchSuggestionData)
        suggestionsrecycler.adapter = searchAdapter

        recyclersearch.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                totalItemCount = gridLayoutManager.getItemCount()
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                // The loading flag stops repeated scroll events from requesting the same page
                // again.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    //End has been reached
                    pageno = pageno + 1
                    val pageurl =
                        recipesUrl + "&pageno=" + pageno
                    loading = true
                    // A cached page is shown at once and showResult2 clears the loading flag;
                    // otherwise the progress bar shows while the network request runs.
                    if (db.responseCountOfflinestore(pageurl) > 0) {
                        progressBar.visibility = View.GONE
                        val listdata = db.getResponseOfflinestore(pageurl)

                        jsonProcessRecipes(listdata)
                        showResult2()

                    }else {progressBar.visibility = View.VISIBLE}
                    // The page is requested from the server whether or not it was cached, with
                    // extend set to 1.
                    loadRecipesFromServer(pageurl, 1)

                }
            }
        })
        // Any failure in analytics logging is caught and ignored, so it cannot stop the screen
        // from opening.
        try{
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname) + "_Search_Activity", bundle
            )
        }catch (e: Exception){}



    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the options menu from XML
        menuInflater.inflate(R.menu.search_menu, menu)

        // Get the SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.search_user).actionView as SearchView

        searchView.isIconified = false
        searchView.queryHint = getString(R.string.search_for_recipes)
        searchView.setOnQueryTextListener(this)

        // Closing the search field closes the screen; returning false keeps the view's default
        // close handling.
        searchView.setOnCloseListener {
            finish()
            false
        }

        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        searchFunction(query.toString())
        return true
    }


    /**
     * Rebuilds the suggestion adapter on each keystroke from stored queries matching the text. A
     * null newText becomes the string "null" through toString.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        suggestionsrecycler.visibility = View.VISIBLE
        itemSearchSuggestionData = db.getSearchqueries(newText.toString())
        searchAdapter = RecyclerSearchSuggestionsAdapter(this@SearchActivity,
            this@SearchActivity, itemSearchSuggestionData)
        suggestionsrecycler.adapter = searchAdapter
        return true
    }

    /**
     * Called from the suggestions adapter; it shows the chosen text without submitting it, then
     * runs the search directly.
     */
    fun searchSuggestionClick(search: String) {
        searchView.setQuery(search, false)
        searchFunction(search)
    }

    fun searchFunction(query: String) {
        searchView.clearFocus()
        itemGridDataList.clear()
        itemVideoDataList.clear()
        pageno = 1
        search = query
        // A query is added to the history only when no stored entry matches it.
        val count = db.getSearchCount(search)
        if (count == 0) {
            db.addSearch(search)
        }
        suggestionsrecycler.visibility = View.GONE
        recyclersearch.visibility = View.GONE
        // The first grid entry is a fixed "top" item, so recipe results start at index 1.
        itemGridDataList.add(ItemGridData("top", "top", "top", "top", "top", "top"))
        adapter = RecyclerSearchAdapter(this@SearchActivity, this@SearchActivity,
            search, itemVideoDataList, itemGridDataList)
        recyclersearch.adapter = adapter
        // Single quotes are doubled before URL encoding, so cook's is sent as cook''s.
        val modstring = query.replace("'", "''")

        recipesUrl =
            "https://cookingdata.example/" + getString(R.string.hbrecipes2) + "/commoncodes/foodsearch3.php?q=" + Uri.encode(modstring) + "&lang=" + lang + "&region=" + region

        if (db.responseCountOfflinestore(recipesUrl) > 0) {

            val listdata = db.getResponseOfflinestore(recipesUrl)

            jsonProcessRecipes(listdata)

            showResult()

        }

            // Called even after a cached response was shown, with extend 0 for the first page.
            loadRecipesFromServer(recipesUrl, 0)



        // For English, the country comes from the stored region: for example, region EU gives GB
        // and an unknown region gives US. Other languages map directly to a country, with US as
        // the fallback.
        var countrycode = "IN"
        if (lang.equals("en")) {
            when (region) {
                "IN" -> countrycode = "IN"
                "AS", "NA", "SA", "AF" -> countrycode = "US"
                "EU" -> countrycode = "GB"
                "OC" -> countrycode = "AU"
                else -> countrycode = "US"
            }

        } else {
            if (lang.equals("pt-BR")) {
                countrycode = "BR"
            } else if (lang.equals("de")) {
                countrycode = "DE"
            } else if (lang.equals("es")) {
                countrycode = "ES"
            } else if (lang.equals("ru")) {
                countrycode = "RU"
            } else if (lang.equals("fr")) {
                countrycode = "FR"
            } else if (lang.equals("it")) {
                countrycode = "IT"
            } else if (lang.equals("nl")) {
                countrycode = "NL"
            } else if (lang.equals("pl")) {
                countrycode = "PL"
            } else if (lang.equals("hi")) {
                countrycode = "IN"
            } else if (lang.equals("ar")) {
                countrycode = "EG"
            } else if (lang.equals("zh-CN")) {
                countrycode = "CN"
            } else {
                countrycode = "US"
            }

        }

        // The relevance language drops the region part, so pt-BR becomes pt and zh-CN becomes zh.
        val langcode = when (lang) {
            "pt-BR" -> "pt"
            "zh-CN" -> "zh"
            else -> lang
        }

        val urlString = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&maxResults=50&q=" +
                        Uri.encode(query) +
                        "&regionCode=" +
                        countrycode +
                        "&relevanceLanguage=" +
                        langcode +
                        "&topicId=/m/02wbm&type=video&key=" +
                        getString(R.string.youtube_key)

        // Cached video results are shown immediately, and loadVideosFromServer then refreshes the
        // store.
        if (db.responseCountOfflinestore(urlString) > 0) {
            progressBar.visibility = View.GONE

            val listdata = db.getResponseOfflinestore(urlString)
            jsonProcessVideos(listdata)

        }else{ progressBar.visibility = View.VISIBLE
            }

            loadVideosFromServer(urlString)

    }

    /**
     * A malformed urlarg is caught and leaves url null, and that null is passed on to the result
     * closure.
     */
    fun loadRecipesFromServer(
        urlarg: String,
        extend: Int
    ) {

        var url: URL? = null

        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        // The request runs on the IO dispatcher, and its Deferred result goes to a closure
        // launched on the main thread. Both are tied to lifecycleScope, so they are cancelled when
        // the activity is destroyed.
        val result = lifecycleScope.async(Dispatchers.IO,
            block = SearchActivityLoadRecipesFromServerResultClosure(url))

        lifecycleScope.launch(Dispatchers.Main,
            block = SearchActivityLoadRecipesFromServerClosure(result, this@SearchActivity, urlarg, extend))
    }


    fun loadVideosFromServer(
        urlarg: String
    ) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }
        val result = lifecycleScope.async(Dispatchers.IO,
            block = SearchActivityLoadVideosFromServerResultClosure(url))
        lifecycleScope.launch(Dispatchers.Main) {

                val count = db.responseCountOfflinestore(urlarg)


                when {
                    // No cached copy existed, so nothing was shown yet: the response is parsed
                    // into the list and then stored. Awaiting the same Deferred again returns the
                    // same value.
                    count == 0 -> {
                        jsonProcessVideos(result.await().toString())
                        db.addOfflinestore(urlarg, result.await().toString())

                    }
                    // The cached copy was already shown by searchFunction, so only the stored text
                    // is replaced when it differs; the list is not rebuilt.
                    count > 0 -> { // url key already present check data with api data
                        val listdata = db.getResponseOfflinestore(urlarg)

                        if (result.await().toString().equals(listdata)) {
                        } else {
                            db.updateResponseOfflinestore(urlarg, result.await().toString())


                        }
                    }
                }

        }
    }

     /**
      * Reveals the grid, which searchFunction hides, and redraws it from the shared lists.
      */
     fun showResult() {

            recyclersearch.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()



    }
     /**
      * Same as showResult, but it also clears the loading flag so the scroll listener can request
      * the next page.
      */
     fun showResult2() {

            recyclersearch.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            loading = false


    }

     /**
      * Appends one grid item per read entry of the response's data array and reads every field as
      * a String. A missing field or a non-string value throws out of this method.
      */
     fun jsonProcessRecipes(data: String) {
         initialcount = itemGridDataList.size
            val obj = JSONObject(data)
            val arrayvar = obj.get("data") as JSONArray
            val len = arrayvar.length()
            for (i in 0 until (len - 1)) {
                val jsonObj = arrayvar.get(i) as JSONObject
                val recipeid = jsonObj.get("id") as String
                val name = jsonObj.get("source") as String
                val qname = jsonObj.get("qsource") as String
                val duration = jsonObj.get("duration") as String
                val calorie = jsonObj.get("calories") as String
                val favcount = jsonObj.get("favcount") as String


                val items = ItemGridData(recipeid, name, qname, duration, calorie, favcount)

                itemGridDataList.add(items)

            }
            // Non-premium users get a placeholder item at every 8th position
            if(premiumuser == 0) {
                // size is read before inserting, so items pushed past it are not checked again.
                // After the first search the list holds top plus ten recipes, with initialcount 1
                // and size 11, and only i = 8 inserts. On the next page, with initialcount 12 and
                // size 22, only i = 16 does.
                val size = itemGridDataList.size
                for (i in initialcount until size ) {

                    if (i % 8 == 0 ) {
                        val items = ItemGridData("-", "-", "-", "-", "-", "-")
                        itemGridDataList.add(i, items)
                    }
                }
            }

    }

     /**
      * Parses a video search response. Any exception, including one from a missing field, is
      * caught; items added so far stay in the list and showResult is skipped.
      */
     fun jsonProcessVideos(data: String) {

        try {
            val obj = JSONObject(data)
            val arrayvar = obj.get("items") as JSONArray
            val len = arrayvar.length()
            for (i in 0 until len) {
                val jsonObj = arrayvar.get(i) as JSONObject
                val idjsonObj = jsonObj.get("id") as JSONObject
                val vidid = idjsonObj.get("videoId") as String
                // The watch link and the thumbnail link are both built from the videoId, and
                // duration is left empty.
                val video = "https://www.youtube.com/watch?v=" + vidid
                val snippetjsonObj = jsonObj.get("snippet") as JSONObject
                val title = snippetjsonObj.get("title") as String
                val desc = snippetjsonObj.get("description") as String
                val channel = snippetjsonObj.get("channelTitle") as String
                val thumbnail =
                    "https://i.ytimg.com/vi/" + idjsonObj.get("videoId") + "/hqdefault.jpg"
                val duration = ""


                val items =
                    ItemVideoData(video, thumbnail, title, desc, channel, duration)
                itemVideoDataList.add(items)

            }
            showResult()

        } catch (e: Exception) {}
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes the screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
