/*
 * Shows the shopping list screen. It picks a light or dark theme from saved preferences and the
 * system night mode before inflating the layout, then fills a staggered grid with ingredient
 * titles from DatabaseHandler. The floating button opens a themed dialog; non-empty text is stored
 * as a personal list entry and the list is reloaded. The bottom navigation starts the other
 * screens. A native ad fills a frame only while the saved premium flag is 0, and a screen event is
 * sent to analytics with any failure ignored.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

class ShoppinglistActivity : AppCompatActivity(){
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var shoppinglist: RecyclerView
    lateinit var tv1: TextView
    lateinit var tv2: TextView
    lateinit var shoppinglistButtonFloat: FloatingActionButton
    lateinit var db: DatabaseHandler
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * 1 means the dark theme was chosen and 0 the light one; the theme switch in onCreate sets it
     * before setContentView reads it.
     */
    var themeflag = 0
    private lateinit var gridLayoutManager: StaggeredGridLayoutManager
    /**
     * Overwritten in onCreate from preferences, where a missing key gives 0, so ads load unless a
     * non-zero value was stored.
     */
    var premiumuser = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val selectedTheme = pref.getInt("theme_selection", 0)
        premiumuser = pref.getInt("premiumuser", 0)
        val appSettingsPrefs = getSharedPreferences("pref",MODE_PRIVATE)
        val prefsEditor: SharedPreferences.Editor = appSettingsPrefs.edit()
        // The theme_selection value 0 follows the system night mode, 1 forces light and 2 forces
        // dark. The chosen style id is written under "theme" so the add-ingredient dialog can
        // match it. Any other value writes nothing and leaves themeflag at 0 on a fresh instance.
        when (selectedTheme) {
            0 -> {
                // Masking uiMode keeps only the night bits, so for example a night-yes device in
                // car mode still compares equal to UI_MODE_NIGHT_YES.
                val nightModeFlags: Int = this.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK
                when (nightModeFlags) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        prefsEditor.putInt("theme", R.style.DarkTheme)
                        prefsEditor.commit()
                        themeflag = 1}
                    Configuration.UI_MODE_NIGHT_NO -> {
                        prefsEditor.putInt("theme", R.style.AppTheme)
                        prefsEditor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        prefsEditor.putInt("theme", R.style.AppTheme)
                        prefsEditor.commit()
                        themeflag = 0
                    }
                }
            }
            1 -> {
                prefsEditor.putInt("theme", R.style.AppTheme)
                prefsEditor.commit()
                themeflag = 0
            }
            2 -> {
                prefsEditor.putInt("theme", R.style.DarkTheme)
                prefsEditor.commit()
                themeflag = 1
            }
        }

        // setTheme has to run before setContentView, otherwise the views would be inflated with
        // the manifest theme instead.
        if (themeflag == 1 ){
            setTheme(R.style.DarkTheme)}
        else{setTheme(R.style.AppTheme)}
        setContentView(R.layout.activity_shoppinglist)

        db = DatabaseHandler(this)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = getString(R.string.shopping_list)
        shoppinglist = findViewById(R.id.shoppinglist)
        tv1=findViewById(R.id.tv1)
        tv2=findViewById(R.id.tv2)
        bottomNavigationView = findViewById(R.id.nav_view)
        shoppinglistButtonFloat=findViewById(R.id.shoppinglistButtonFloat)
        // The selection is set while no listener is attached yet, so marking this screen's tab
        // does not trigger navigation to it.
        bottomNavigationView.selectedItemId = R.id.shopping_list
        bottomNavigationView.setOnItemSelectedListener{

            when (it.itemId) {
                R.id.home -> {
                    val intent = Intent(this, HomeActivity::class.java)
                    // REORDER_TO_FRONT reuses an existing home instance. finishAffinity then
                    // closes this activity and those below it in the task that share its affinity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent)
                    finishAffinity()
                }
                R.id.videos -> {
                    val videosIntent = Intent(this, VideosActivity::class.java)
                    startActivity(videosIntent)
                }
                R.id.favorites -> {
                    val favoritesIntent = Intent(this, FavoritesActivity::class.java)
                    startActivity(favoritesIntent)
                }
                R.id.recipe_finder -> {
                    val storeIntent = Intent(this, RecipeStoreActivity::class.java)
                    startActivity(storeIntent)
                }
            }
            // Returning true for every item lets the tapped item show as selected, even one not
            // matched above.
            true
        }

        setSupportActionBar(toolbar)
        // The up arrow is handled in onOptionsItemSelected, which simply finishes this screen.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        shoppinglistButtonFloat.setOnClickListener{
            addIngredienttoPersonalShoppinglist()
        }


        // The column count comes from an integer resource, so it can differ by screen size or
        // orientation.
        gridLayoutManager = StaggeredGridLayoutManager(
            this.resources.getInteger(R.integer.home_screen_size_finder),
            StaggeredGridLayoutManager.VERTICAL
        )
        shoppinglist.layoutManager = gridLayoutManager
        loadshoppinglist()

        val layout1 :FrameLayout = findViewById(R.id.ad_frame)
        // The ad is only requested for users whose stored premium flag is 0; everyone else gets
        // the frame removed from layout with GONE.
        if (premiumuser==0) {
            val adLoader = AdLoader.Builder(this, getString(R.string.native_ad_unit_content))
                .forNativeAd { nativeAd ->
                    layout1.visibility = View.VISIBLE
                    // The ad view is inflated without a parent, and the frame is cleared first, so
                    // each loaded ad replaces the previous one.
                    val adView = layoutInflater
                        .inflate(R.layout.nativead_detail2, null) as NativeAdView
                    populateNativeAdView(nativeAd, adView)
                    layout1.removeAllViews()
                    layout1.addView(adView)
                }.build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
        else{
            layout1.visibility = View.GONE
        }

        // Any exception from analytics is swallowed so that logging can never stop the screen from
        // opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ShoppinglistActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_Shoppinglist_Activity", bundle)
        } catch (e: Exception) {
        }

    }

    /**
     * The empty-state texts are hidden and a new adapter is set only when at least one title
     * exists. An empty result leaves the current adapter and text views untouched. It runs once
     * from onCreate and again after each successful add.
     */
    fun loadshoppinglist(){
        val data = db.getIngredientTitles()
        if (data.size>0){
            tv1.visibility=View.GONE
            tv2.visibility=View.GONE
            val adapter = RecyclerShoppinglistAdapter(this,this,data)
            shoppinglist.adapter=adapter
        }
    }

    fun addIngredienttoPersonalShoppinglist() {
            val inflater = LayoutInflater.from(this)
            val subview = inflater.inflate(R.layout.dialogbox_ingredient, null)
            val ingredient: EditText = subview.findViewById(R.id.ingredient)
            val pref = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
            // This reads the style id that onCreate stored under "theme"; if the key is missing it
            // defaults to AppTheme, which gives the white dialog style.
            val selectedTheme = pref.getInt("theme", R.style.AppTheme)
            var alertDialogTheme: Int = 0
            if (selectedTheme == R.style.DarkTheme ){alertDialogTheme = R.style.MyAlertDialogThemeblack}
            else{alertDialogTheme = R.style.MyAlertDialogThemewhite}
            val builder = AlertDialog.Builder(ContextThemeWrapper(this, alertDialogTheme))
            builder.setView(subview)
            builder.setTitle(getString(R.string.add_ing))
            builder.setPositiveButton(R.string.add) { _, _ ->
                val quantity = ingredient.text.toString()
                // Only an exactly empty string is rejected, so input made only of spaces is still
                // saved.
                if (quantity != "") {
                   // Each manual entry is stored with the fixed first argument "1" and the
                   // localized personal-list name, then the grid is rebuilt from the database.
                   db.addIngredient(
                        "1",
                        getString(R.string.personal_shopping_list),
                        quantity
                        )
                    loadshoppinglist()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.type_something),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        builder.show()
        }

    /**
     * The up arrow closes the screen, while every item, home included, is still passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Other screens are started without finishing this one, so on return the shopping list tab is
     * checked again explicitly.
     */
    override fun onResume() {
        super.onResume()
        val menu: Menu = bottomNavigationView.getMenu()
        val menuItem: MenuItem = menu.findItem(R.id.shopping_list)
        menuItem.isChecked = true
    }

    /**
     * The headline, media and call-to-action views are registered first and then filled from the
     * ad, and nativeAd is assigned last. A missing call to action hides its button with INVISIBLE,
     * which keeps its space in the layout.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)
        (adView.headlineView as TextView).text = nativeContentAd.headline
        val mediaContent = nativeContentAd.mediaContent
        if (mediaContent != null) {
            adView.mediaView?.mediaContent = mediaContent

        }

        if (nativeContentAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }
        adView.nativeAd = nativeContentAd
    }
}
