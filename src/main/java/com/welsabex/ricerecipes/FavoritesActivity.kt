/*
 * Shows the user's favorite recipes in a grid, with a bottom navigation bar to other screens and a
 * native ad for users who are not premium. onCreate reads the "pref" shared preferences to pick a
 * light or dark theme and store it before the layout is inflated, then sets up the toolbar,
 * navigation, grid and ad. The grid is not filled in onCreate: onResume calls loadContent every
 * time the screen comes back, so favorites changed on other screens show up. populateNativeAdView
 * is called only from the ad loader's callback, to bind a loaded ad into the inflated ad layout.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

class FavoritesActivity : AppCompatActivity() {
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var db: DatabaseHandler
    lateinit var tv1: TextView
    lateinit var tv2: TextView
    lateinit var favoritelist: RecyclerView
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout
    lateinit var adapter: RecyclerFavoritesGridAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * 1 means the dark style was chosen in onCreate and 0 means the light one; it decides which
     * style setTheme applies.
     */
    var themeflag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themevalue = prefs.getInt("theme_selection", 0)
        val premiumuser = prefs.getInt("premiumuser", 0)
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        // A theme_selection of 2 forces dark, 1 forces light and 0 follows the system night mode.
        // Any other value matches no branch, so themeflag stays 0 and "theme" is not written. The
        // chosen style is also saved under "theme" with commit, which writes synchronously.
        when (themevalue) {
            2 -> {
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            0 -> {
                // Keeps only the night bits of uiMode; for example, when the system is in dark
                // mode the result equals UI_MODE_NIGHT_YES, which selects DarkTheme.
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        // Night mode is not active, we're using the light theme
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        // Night mode is active, we're using dark theme
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        // mode undefined
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                }

            }
        }
        // setTheme has to run before setContentView, or the inflated views would not pick up the
        // chosen style.
        if (themeflag==1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_favorites)

        var context: Context = this@FavoritesActivity
        db = DatabaseHandler(context)

        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.favourites)

        tv1 = findViewById<TextView>(R.id.tv1)
        tv2 = findViewById<TextView>(R.id.tv2)
        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setSelectedItemId(R.id.favorites)
        // The listener returns true in every case so the tapped item is shown as selected. Home
        // reorders an existing HomeActivity to the front and calls finishAffinity to close this
        // screen and those below it in the task. The other items open a screen on top of this one,
        // and the favorites item matches no branch.
        bottomNavigationView.setOnItemSelectedListener { item: MenuItem ->
            val id = item.itemId

            if (id == R.id.home) {
                val homeIntent = Intent(this@FavoritesActivity, HomeActivity::class.java)
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(homeIntent)
                finishAffinity()
            }
            else if (id == R.id.videos) {
                val videosIntent = Intent(this@FavoritesActivity, VideosActivity::class.java)
                startActivity(videosIntent)
            }
            else if (id == R.id.shopping_list) {
                val shoppinglistIntent = Intent(this@FavoritesActivity, ShoppinglistActivity::class.java)
                startActivity(shoppinglistIntent)
            }
            else if (id == R.id.recipe_finder) {
                val storeIntent = Intent(this@FavoritesActivity, RecipeStoreActivity::class.java)
                startActivity(storeIntent)
            }
            true
        }

        favoritelist = findViewById(R.id.favoritelist)
        // The column count comes from an integer resource, so layouts can vary it through resource
        // qualifiers.
        gridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.grid_screen_size_finder))
        favoritelist.layoutManager = gridLayoutManager

        var layout = findViewById<FrameLayout>(R.id.ad_frame)

        // A premiumuser value of 0 requests an ad; any other value hides the ad frame.
        if (premiumuser == 0) {
            var builder = AdLoader.Builder(context, getString(R.string.native_ad_unit_content))
                .forNativeAd { ad : NativeAd ->
                    layout.visibility = View.VISIBLE
                    // The frame becomes visible only once an ad has loaded, and removeAllViews
                    // makes each new ad replace the previous view.
                    var adView = layoutInflater
                        .inflate(R.layout.nativead_detail2,null) as NativeAdView
                    populateNativeAdView(ad, adView)
                    layout.removeAllViews()
                    layout.addView(adView)
                }
        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
        }
        else {
            layout.visibility = View.GONE
        }
        // Analytics errors are swallowed so the screen still opens; the event name is the app name
        // string followed by a fixed suffix.
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FavoritesActivity")
            mFirebaseAnalytics.logEvent(getString(R.string.appname) + "_Favorites_Activity", bundle)
        }
        catch (e:Exception) {

        }
    }

    /**
     * Builds a new adapter on every call, replacing the old one. When at least one favorite
     * exists, all of them are loaded and the two empty-state texts are hidden; otherwise an empty
     * list is bound and the texts are shown.
     */
    fun loadContent() {
        if (db.allFavoritesCount>0) {
            tv1.visibility = View.GONE
            tv2.visibility = View.GONE
            val tempfav = db.getAllFavoriteRecipes()
            adapter = RecyclerFavoritesGridAdapter(this, this, tempfav)
            favoritelist.adapter = adapter
        }
        else {
            var tempfav = ArrayList<RecipeData>()
            adapter = RecyclerFavoritesGridAdapter(this, this, tempfav)
            favoritelist.adapter = adapter
            tv1.visibility = View.VISIBLE
            tv2.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, closes this screen, and the event is still
        // passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        loadContent()
        // Marks the favorites tab again on every resume, because the listener selected another tab
        // when the user left this screen.
        bottomNavigationView.menu.findItem(R.id.favorites).isChecked = true
    }

    /**
     * Links the headline, media and call-to-action views in the inflated ad layout to the ad's
     * assets; the headline view is cast to TextView without a check.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd,
                                     adView: NativeAdView) {

        // Register the asset views.
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

        // Set other ad assets.
        (adView.headlineView as TextView).text = nativeContentAd.headline

        // Media is bound only when the ad supplies media content.
        if (nativeContentAd.mediaContent!=null) {
            adView.mediaView?.setMediaContent(nativeContentAd.mediaContent)
        }

        // These assets aren't guaranteed to be in every ad, so it's important to
        // check before trying to display them.
        if (nativeContentAd.callToAction == null) {
            // INVISIBLE hides the button but, unlike GONE, keeps its space in the layout.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeContentAd)
    }
}
