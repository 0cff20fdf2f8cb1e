/*
 * Shows kitchen ingredients in a sectioned grid, lets the user pick up to five of them, and opens
 * a recipe search for the picks. onCreate applies the stored theme and wires navigation. It fills
 * the grid from a cached server response when one exists, starts a background load from the
 * server, loads a native ad for non-premium users and logs a screen event. jsonProcess flattens
 * the response into itemKitchenStoreDataList with a header entry before each section and counts
 * per section, and showResult turns those counts into full-width header rows. The two click
 * listeners copy entries into choosenitemKitchenStoreDataList or remove them from it, and the
 * bottom strip shows that list.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RecipeStoreActivity : AppCompatActivity() {
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var list: RecyclerView
    lateinit var bottomlist: RecyclerView
    lateinit var bottomReyclerviewholder: LinearLayout
    lateinit var find_recipe: FloatingActionButton
    lateinit var db: DatabaseHandler
    lateinit var lang: String
    lateinit var region: String
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Decides which style setTheme applies before the layout is inflated; any theme_selection
     * other than 0, 1 or 2 leaves it at 0 (light).
     */
    var themeflag = 0  //0 for light 1 for dark
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Number of entries jsonProcess added to each section; showResult uses them to place the
     * header rows, so they must be filled before showResult runs.
     */
    var veglen: Int = 0
    var fruitslen: Int = 0
    var non_veglen: Int = 0
    var otherlen: Int = 0
    var preferencelen: Int = 0
    /**
     * Flat grid data: a "title" placeholder entry, then that section's items, repeated for
     * vegetables, fruits, non-veg, other and preference in that order.
     */
    var itemKitchenStoreDataList: ArrayList<ItemKitchenStoreData> = ArrayList()
    /**
     * User's picks, capped at five by itemaddClicklistener and joined into the search link by the
     * find_recipe button.
     */
    var choosenitemKitchenStoreDataList: ArrayList<ItemKitchenStoreData> = ArrayList()
    /**
     * Assigned only in showResult, so the add and remove listeners throw if they run before
     * showResult.
     */
    lateinit var choosenadapter: RecyclerKitchenStoreChoosenAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // lang and region read here feed both the finder URL and the search link built in
        // showResult.
        val sh: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val theme = sh.getInt("theme_selection", 0)
        val premiumuser = sh.getInt("premiumuser", 0)
        lang = sh.getString("lang", "").toString()
        region = sh.getString("region", "").toString()
        val sharedprefedit = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark; the
        // resolved style id is also saved under "theme" with a synchronous commit.
        when (theme) {
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        sharedprefedit.putInt("theme", R.style.AppTheme)
                        sharedprefedit.commit()
                        themeflag = 0
                    }

                    Configuration.UI_MODE_NIGHT_YES -> {
                        sharedprefedit.putInt("theme", R.style.DarkTheme)
                        sharedprefedit.commit()
                        themeflag = 1
                    }

                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        sharedprefedit.putInt("theme", R.style.AppTheme)
                        sharedprefedit.commit()
                        themeflag = 0
                    }
                }
            }

            1 -> {
                sharedprefedit.putInt("theme", R.style.AppTheme)
                sharedprefedit.commit()
                themeflag = 0
            }

            2 -> {
                sharedprefedit.putInt("theme", R.style.DarkTheme)
                sharedprefedit.commit()
                themeflag = 1
            }
        }
        // Must run before setContentView, otherwise the inflated views keep the manifest theme.
        if (themeflag == 1) setTheme(R.style.DarkTheme) else setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_recipe_store)
        db = DatabaseHandler(this)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        list = findViewById(R.id.list)
        bottomlist = findViewById(R.id.bottomlist)
        bottomReyclerviewholder = findViewById(R.id.bottomReyclerviewholder)
        find_recipe = findViewById(R.id.find_recipe)
        setSupportActionBar(toolbar)
        toolbar.setTitle(getString(R.string.kitchen_store))
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        bottomNavigationView = findViewById(R.id.nav_view)
        // Marks this screen's tab; the listener below is set afterwards, so this assignment does
        // not trigger navigation.
        bottomNavigationView.selectedItemId = R.id.recipe_finder
        bottomNavigationView.setOnItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                // Reorders an existing Home to the front and then finishes every activity in this
                // task below it, including this one.
                R.id.home -> {
                    val home = Intent(this@RecipeStoreActivity, HomeActivity::class.java)
                    home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(home)
                    finishAffinity()
                    true
                }

                // Already on this screen, so nothing happens beyond keeping the item selected.
                R.id.recipe_finder -> {
                    true
                }

                R.id.videos -> {
                    val videos =
                        Intent(this@RecipeStoreActivity, VideosActivity::class.java)
                    startActivity(videos)
                    true
                }

                R.id.favorites -> {
                    val favorites =
                        Intent(this@RecipeStoreActivity, FavoritesActivity::class.java)
                    startActivity(favorites)
                    true
                }

                R.id.shopping_list -> {
                    val shopping =
                        Intent(this@RecipeStoreActivity, ShoppinglistActivity::class.java)
                    startActivity(shopping)
                    true
                }

                else -> true
            }
        }
        val urlString = "https://recipes.example/forms/recipefinder.php?lang=$lang"

        // A cached response for this exact URL (language included) lets the grid show at once
        // without the progress bar; otherwise the bar stays visible while the background load
        // runs.
        if (db.responseCountOfflinestore(urlString) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlString))
            showResult()
        } else {
            progressBar.visibility = View.VISIBLE
        }
        // Stays null when the string is malformed, and the null is still handed to the background
        // job.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }

        // Fetch in the background, then hand the pending result to the main thread
        val result = lifecycleScope.async(Dispatchers.IO, block = RecipeStoreActivityLoadFromServerResultClosure(url))
        // The main-thread coroutine receives the pending IO result, this activity and the URL
        // string, so it runs no earlier than this line; both coroutines are cancelled with the
        // activity's lifecycle.
        lifecycleScope.launch(Dispatchers.Main, block = RecipeStoreActivityLoadFromServerClosure(result, this, urlString))



        //Native ads start
        val adFrame: FrameLayout = findViewById(R.id.ad_frame)
        // Only non-premium users request an ad; the frame becomes visible only when an ad actually
        // arrives, and each arrival replaces the frame's previous content.
        if (premiumuser == 0) {
            val builder: AdLoader.Builder =
                AdLoader.Builder(this, getString(R.string.native_ad_unit_content))
            builder.forNativeAd { nativeAd: NativeAd ->
                adFrame.visibility = View.VISIBLE

                // Inflate the ad layout.
                val adView: NativeAdView = layoutInflater
                    .inflate(R.layout.nativead_detail2, null) as NativeAdView

                // Populate the ad view with the ad data.
                populateNativeAdView(nativeAd, adView)

                // Add the native ad view to your activity layout
                adFrame.removeAllViews()
                adFrame.addView(adView)
            }
            val adLoader: AdLoader = builder.build()

            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            adFrame.visibility = View.GONE
        }



        //Native ads end
//firebase analtytics
        try {
            // Any exception from analytics is swallowed so that logging can never stop the screen
            // from opening.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RecipeStoreActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_Recipe_Store_Activity", bundle)
        } catch (_: Exception) {
        }
    }
    /**
     * Expects a JSON object holding the arrays vegetables, fruits, non-veg, other and preference,
     * whose elements are objects with string fields ing, langing and imgurl. A missing key or a
     * wrong type throws, and the catch at the end ends parsing quietly, leaving whatever was
     * appended up to that point. Nothing here clears the list or the counters, so they only grow.
     */
    fun jsonProcess(response: String) {
        try {
            val jsonObject = JSONObject(response)

            val vegetables = jsonObject.get("vegetables") as JSONArray
            val fruits = jsonObject.get("fruits") as JSONArray
            val nonveg = jsonObject.get("non-veg") as JSONArray
            val other = jsonObject.get("other") as JSONArray
            val preference= jsonObject.get("preference") as JSONArray
            // Placeholder entry at a header position; the grid gives it full width through the
            // counts below.
            itemKitchenStoreDataList.add(
                ItemKitchenStoreData(
                    "title", "title", "title"
                )
            )
            for (i in 0..<vegetables.length() - 1) {
                val o = vegetables[i] as JSONObject
                val ing: String = o.get("ing") as String
                val langing: String = o.get("langing") as String
                val imgurl: String = o.get("imgurl") as String
                // One increment per entry added, so header positions computed from the counts stay
                // aligned with the list.
                veglen++
                itemKitchenStoreDataList.add(
                    ItemKitchenStoreData(
                        ing, langing, imgurl
                    )
                )
            }

            itemKitchenStoreDataList.add(
                ItemKitchenStoreData(
                    "title", "title", "title"
                )
            )
            for (i in 0..<fruits.length() - 1) {
                val o = fruits[i] as JSONObject
                val ing: String = o.get("ing") as String
                val langing: String = o.get("langing") as String
                val imgurl: String = o.get("imgurl") as String
                fruitslen++
                itemKitchenStoreDataList.add(
                    ItemKitchenStoreData(
                    ing, langing, imgurl
                )
                )
            }

            itemKitchenStoreDataList.add(
                ItemKitchenStoreData(
                    "title", "title", "title"
                )
            )
            for (i in 0..<nonveg.length() - 1) {
                val o = nonveg[i] as JSONObject
                val ing: String = o.get("ing") as String
                val langing: String = o.get("langing") as String
                val imgurl: String = o.get("imgurl") as String
                non_veglen++
                itemKitchenStoreDataList.add(
                    ItemKitchenStoreData(
                        ing, langing,imgurl
                    )
                )
            }

            itemKitchenStoreDataList.add(
                ItemKitchenStoreData(
                    "title", "title", "title"
                )
            )
            for (i in 0..<other.length() - 1) {
                val o = other[i] as JSONObject
                val ing: String = o.get("ing") as String
                val langing: String = o.get("langing") as String
                val imgurl: String = o.get("imgurl") as String
                otherlen++
                itemKitchenStoreDataList.add(
                    ItemKitchenStoreData(
                        ing, langing, imgurl
                    )
                )
            }

            itemKitchenStoreDataList.add(
                ItemKitchenStoreData(
                    "title", "title", "title"
                )
            )
            for (i in 0..<preference.length() - 1) {
                val o = preference[i] as JSONObject
                val ing: String = o.get("ing") as String
                val langing: String = o.get("langing") as String
                val imgurl: String = o.get("imgurl") as String
                preferencelen++
                itemKitchenStoreDataList.add(
                    ItemKitchenStoreData(
                        ing, langing, imgurl
                    )
                )
            }

        } catch (e: Exception) {
        }
    }
    /**
     * Column count comes from a resource: a value up to 2 gives 4 columns, 3 or 4 gives 6, and
     * anything larger gives 8.
     */
    fun showResult() {
        val gridScreenSize: Int = resources.getInteger(R.integer.grid_screen_size_finder)
        val screenvalue: Int
        if (gridScreenSize <= 2) {
            screenvalue = 4
        } else if (gridScreenSize <= 4) {
            screenvalue = 6
        } else {
            screenvalue = 8
        }
        gridLayoutManager = GridLayoutManager(this, screenvalue)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header indices follow from the layout of the list: with veglen 3, fruitslen 2,
                // non_veglen 4 and otherlen 1, headers sit at 0, 4, 7, 12 and 14, and they span
                // the whole row while items take one column.
                return if (position == 0 || position == veglen + 1 || position == veglen + fruitslen + 2 || position == veglen + fruitslen + non_veglen + 3 || position == veglen + fruitslen + non_veglen + otherlen + 4) {
                    screenvalue
                } else {
                    1
                }
            }
        }
        list.layoutManager = gridLayoutManager
        // The adapter receives the same counts, so it can tell header positions from item
        // positions in the same way.
        val adapter = RecyclerKitchenStoreAdapter(this,
            this,
            itemKitchenStoreDataList,
            veglen,
            fruitslen,
            non_veglen,
            otherlen,
            preferencelen)
        list.adapter = adapter

        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        bottomlist.layoutManager = linearLayoutManager
        choosenadapter = RecyclerKitchenStoreChoosenAdapter(this,
            this,
            choosenitemKitchenStoreDataList)
        bottomlist.adapter = choosenadapter
        // Joins each pick's ing value with a trailing pipe, so ["rice", "egg"] becomes
        // "rice|egg|", and passes the built link to GridActivity as its url extra.
        find_recipe.setOnClickListener { v: View? ->
            var obj = ""
            for (a in 0..<choosenitemKitchenStoreDataList.size) {
                obj += choosenitemKitchenStoreDataList[a].ing + "|"
            }
            val link = "https://recipes.example/" + getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=$obj&lang=$lang&region=$region"
            val i =
                Intent(this@RecipeStoreActivity, GridActivity::class.java)
            i.putExtra("url", link)
            i.putExtra("pageTitle", getString(R.string.kitchen_store))
            i.putExtra("sortable", "no")
            startActivity(i)
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun itemaddClicklistener(position: Int) {
        bottomReyclerviewholder.visibility = View.VISIBLE
        find_recipe.visibility = View.VISIBLE
        var itemalreadyexists = false
        // The size check comes first, so with five picks already chosen a duplicate gets the
        // "cannot add more" toast rather than "already added".
        if (choosenitemKitchenStoreDataList.size < 5) {
            for (i in 0..<choosenitemKitchenStoreDataList.size) {
                // Duplicates are detected by ing alone, so two entries with the same ing but
                // different other fields count as the same pick.
                if (choosenitemKitchenStoreDataList[i].ing == itemKitchenStoreDataList[position].ing) {
                    Toast.makeText(this,
                        getString(R.string.already_added),
                        Toast.LENGTH_SHORT).show()
                    itemalreadyexists = true
                    break
                }
            }
        } else {
            Toast.makeText(this,
                getString(R.string.cannot_add_more),
                Toast.LENGTH_SHORT).show()
            itemalreadyexists = true
        }
        if (!itemalreadyexists) {
            // Adds a new object built from the three fields, so changes to the chosen entry do not
            // reach the grid's entry.
            choosenitemKitchenStoreDataList.add( ItemKitchenStoreData(
                itemKitchenStoreDataList[position].ing.toString(), itemKitchenStoreDataList[position].langing.toString(), itemKitchenStoreDataList[position].imgurl.toString()
            )
            )
            choosenadapter.notifyDataSetChanged()
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun itemremoveClicklistener(position: Int) {
        choosenitemKitchenStoreDataList.removeAt(position)
        choosenadapter.notifyDataSetChanged()
        // Hides the strip and the search button once nothing is picked, undoing what
        // itemaddClicklistener showed.
        if (choosenitemKitchenStoreDataList.isEmpty()) {
            bottomReyclerviewholder.visibility = View.GONE
            find_recipe.visibility = View.GONE
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen; super is still called for every item.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-selects this screen's tab when the user comes back from an activity opened through
        // the bottom navigation.
        bottomNavigationView.menu.findItem(R.id.recipe_finder).isChecked = true
    }
    /**
     * The inflated layout must contain the headline, image and call-to-action views, because the
     * headline and button casts use !! and throw if they are missing.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        // Register the asset views.
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

        // Set other ad assets.
        (adView.headlineView as TextView?)!!.text = nativeContentAd.headline
        // Media is set only when the ad supplies it, so an ad without media leaves the view empty.
        if (nativeContentAd.mediaContent != null) {
            adView.mediaView?.setMediaContent(nativeContentAd.mediaContent!!)
        }

        if (nativeContentAd.callToAction == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the ad layout does not
            // shift.
            adView.callToActionView?.visibility = View.INVISIBLE

        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button?)!!.text = nativeContentAd.callToAction
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd)
    }
}
