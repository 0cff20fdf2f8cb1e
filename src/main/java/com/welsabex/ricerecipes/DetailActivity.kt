/*
 * Shows one recipe. It reads the launching Intent's url, pageTitle, id and lang extras, renders
 * any cached response stored under that url at once, and then requests the url again in the
 * background. Response text goes through jsonProcess, which fills the recipe string fields and the
 * photo list, and then through showResult, which binds those fields to views and sets up the
 * action views; showResult needs a successful jsonProcess first. The theme is picked from the
 * "pref" SharedPreferences before any view is inflated, and the same preferences hold the premium
 * flag, sign-in name, rating counter and block lists. Favorites, reports and photo upload send
 * requests to the server through the same pattern: a lifecycleScope async job on the IO
 * dispatcher, awaited by a Main launch; printing loads a page into a WebView and prints it.
 */
package com.welsabex.ricerecipes

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import me.gujun.android.taggroup.TagGroup

import org.json.JSONArray
import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * View references are lateinit and assigned in onCreate. The recipe strings are lateinit and only
 * jsonProcess assigns them, so reading one before a response has been parsed throws
 * UninitializedPropertyAccessException.
 */
class DetailActivity : AppCompatActivity() {
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator

    lateinit var detailcontentRelativelayout: RelativeLayout
    lateinit var recipeImageview: ImageView
    lateinit var recipenameTextview: TextView
    lateinit var durationTextview: TextView
    lateinit var nutrifactsLinearlayout: LinearLayout
    lateinit var calorytext: TextView
    lateinit var sertext: TextView
    lateinit var sharerecipeLinearlayout: LinearLayout
    lateinit var unitchartLinearlayout: LinearLayout
    lateinit var printLinearlayout: LinearLayout
    lateinit var ingredientcount: TextView
    lateinit var ingredientlist: RecyclerView
    lateinit var directioncount: TextView
    lateinit var directionsTextview: TextView
    lateinit var authernametext: TextView
    lateinit var autherimage: ImageView
    lateinit var uploadimage: Button
    lateinit var imagelist: RecyclerView
    lateinit var writereview: TextView
    lateinit var reportproblemText: TextView
    lateinit var favoriteImageview: ImageView
    lateinit var tag_group: TagGroup

    /**
     * Serves two roles: the offline response cache keyed by url, and the local favorites table
     * keyed by the numeric recipe id.
     */
    lateinit var db: DatabaseHandler
    /**
     * Built by prefixing "" to an Intent extra, so a missing extra becomes the four-letter text
     * "null". showResult tests for that text.
     */
    lateinit var pageTitle: String
    /**
     * This field and the recipe strings below it are filled only by jsonProcess, from the "data"
     * array of the response.
     */
    private lateinit var recipename: String
    private lateinit var directions: String
    private lateinit var ingredients: String
    private lateinit var duration: String
    private lateinit var servings: String
    private lateinit var calories: String
    private lateinit var nutritionalfacts: String
    private lateinit var favoritecount: String
    private lateinit var imageurl: String
    private lateinit var auther: String
    private lateinit var tags: String
    /**
     * Favorite calls convert this with toInt(), so it must hold a plain integer. showResult also
     * uses it to match the ",id," entries of the blocked recipe list.
     */
    lateinit var recipeId: String
    /**
     * Compared with "en" to decide ingredient padding. It is also forwarded to the tag grid url
     * and the photo upload request.
     */
    lateinit var lang: String
    private lateinit var urlString: String
    lateinit var parentLayout: View
    /**
     * jsonProcess appends to this list and never clears it. The horizontal photos adapter shows
     * the same list object.
     */
    var itemPhotoDataList = ArrayList<ItemPhotoData>()
    /**
     * Opened on the "pref" file, which holds the theme choice, premium flag, block lists and
     * sign-in details.
     */
    lateinit var prefs: SharedPreferences
    /**
     * 1 selects DarkTheme and 0 selects AppTheme. It is set only while onCreate resolves the
     * theme.
     */
    var themeflag=0


    /**
     * Request code handed to PermissionUtils when asking for image read permissions before the
     * gallery picker opens.
     */
    val CAMERA_PERMISSIONS_REQUEST = 2
    /**
     * Matched in onActivityResult to recognise the gallery picker's result.
     */
    private val GALLERY_IMAGE_REQUEST = 1
    lateinit var selectedFileUri: Uri

    /**
     * 0 means not premium. That shows the ads and sends print taps to PurchaseActivity.
     */
    var premiumuser = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme must be resolved and applied with setTheme before setContentView, because
        // views take their styling when they are inflated.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeselection = prefs.getInt("theme_selection",0)
        premiumuser = prefs.getInt("premiumuser", 0)
        val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        // A theme_selection of 0 follows the system night mode, 1 forces light and 2 forces dark.
        // The resolved style id is written under "theme". Any other value writes nothing and
        // leaves themeflag at 0, so the light theme applies.
        when(themeselection){
            0->{
                // Masking keeps only the night bits of uiMode. For example, a device in dark mode
                // gives UI_MODE_NIGHT_YES, which selects DarkTheme.
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        prefeditor.putInt("theme",R.style.AppTheme )
                        prefeditor.commit()
                        themeflag=0}
                    Configuration.UI_MODE_NIGHT_YES -> {
                        prefeditor.putInt("theme",R.style.DarkTheme )
                        prefeditor.commit()
                        themeflag=1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        prefeditor.putInt("theme",R.style.AppTheme )
                        prefeditor.commit()
                        themeflag=0}
                }
            }
            1->{
                prefeditor.putInt("theme",R.style.AppTheme )
                prefeditor.commit()
                themeflag=0}
            2->{
                prefeditor.putInt("theme",R.style.DarkTheme )
                prefeditor.commit()
                themeflag=1}
        }
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_detail)

        // The root content view is the anchor for the favorite Snackbars.
        parentLayout = findViewById(android.R.id.content)
        db = DatabaseHandler(this)
        appBar =findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        detailcontentRelativelayout = findViewById(R.id.detailcontentRelativelayout)
        recipeImageview = findViewById(R.id.recipeImageview)
        recipenameTextview = findViewById(R.id.recipenameTextview)
        durationTextview = findViewById(R.id.durationTextview)
        nutrifactsLinearlayout = findViewById(R.id.nutrifactsLinearlayout)
        calorytext = findViewById(R.id.calorytext)
        sertext=findViewById(R.id.sertext)
        sharerecipeLinearlayout = findViewById(R.id.sharerecipeLinearlayout)
        unitchartLinearlayout = findViewById(R.id.unitchartLinearlayout)
        printLinearlayout = findViewById(R.id.printLinearlayout)
        ingredientcount = findViewById(R.id.ingredientcount)
        ingredientlist = findViewById(R.id.ingredientlist)
        directioncount = findViewById(R.id.directioncount)
        directionsTextview = findViewById(R.id.directionsTextview)
        authernametext = findViewById(R.id.authernametext)
        autherimage =findViewById(R.id.autherimage)
        uploadimage = findViewById(R.id.uploadimage)
        imagelist =findViewById(R.id.imagelist)
        writereview = findViewById(R.id.writereview)
        reportproblemText =  findViewById(R.id.reportproblemText)
        favoriteImageview = findViewById(R.id.favoriteImageview)
        tag_group = findViewById(R.id.tag_group)


        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Content stays hidden until showResult has checked the block lists. When the recipe is
        // blocked, it is never shown.
        detailcontentRelativelayout.visibility = View.GONE

        val from: Intent = intent
        // Concatenating with "" turns a null extra into "null" rather than a null String. This
        // keeps the lateinit String fields assignable.
        urlString = "" + from.getStringExtra("url")
        pageTitle = "" + from.getStringExtra("pageTitle")
        recipeId = "" + from.getStringExtra("id")
        lang = "" + from.getStringExtra("lang")
        title = pageTitle
        // When a cached response exists, the screen renders from it straight away and no progress
        // bar is shown. Otherwise the bar stays visible while the network load runs.
        if (db.responseCountOfflinestore(urlString) > 0) {
            progressBar.visibility = View.GONE
            jsonProcess(db.getResponseOfflinestore(urlString))
            showResult()
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // Runs whether or not a cache hit was rendered, so the server response is requested every
        // time the screen opens.
        loadFromServer(urlString)

        val adContainerView2 = findViewById<FrameLayout>(R.id.ad_frame2)
        val adContainerView = findViewById<FrameLayout>(R.id.ad_frame)
        // Both ad frames start hidden. Only the non-premium branch below makes them visible again.
        adContainerView.visibility = View.GONE
        adContainerView2.visibility = View.GONE
        if (premiumuser==0) {
            // The native ad callback runs when an ad arrives. It reveals the frame and replaces
            // any previous ad view inside it.
            val adLoader = AdLoader.Builder(this, getString(R.string.native_ad_unit_content))
                .forNativeAd { nativeAd: NativeAd ->
                    // Show the current native ad.

                    adContainerView.visibility = View.VISIBLE
                    // Inflated without a parent because the view is added to adContainerView by
                    // hand two lines later.
                    val adView = layoutInflater
                        .inflate(R.layout.nativead_detail, null) as NativeAdView
                    populateNativeAdView(nativeAd, adView)
                    adContainerView.removeAllViews()
                    adContainerView.addView(adView)
                }
                .build()
            // Maximum height passed to the inline adaptive banner size calculation for the current
            // orientation.
            val outHeightAd = 320
            val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, outHeightAd)

            // Create a new ad view.
            val adView1 = AdView(this)
            adView1.adUnitId = resources.getString(R.string.banner_ad_unit_id)
            adView1.adSize = adSize
            adContainerView2.addView(adView1)
            adContainerView2.visibility = View.VISIBLE

            // The native loader and the banner each get their own AdRequest and load
            // independently.
            val adRequest = AdRequest.Builder().build()
            adLoader.loadAd(adRequest)
            adView1.loadAd(AdRequest.Builder().build())
        }

        // Any analytics exception is caught and ignored, so logging can never stop onCreate from
        // finishing.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this@DetailActivity)
            val bundle = Bundle()
            bundle.putString("screen_class", "DetailActivity")
            // The event name is the appname string followed by a fixed suffix, so each app build
            // logs under its own name.
            firebaseAnalytics.logEvent(getString(R.string.appname) + "_Detail_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * Registers each asset view with the NativeAdView, fills it in, and calls setNativeAd last.
     * The casts require the layout's headline view to be a TextView and the call-to-action view to
     * be a Button.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView=adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)
        (adView.headlineView as TextView).text = nativeContentAd.headline

        // Media content is optional. When it is null, the MediaView is left empty.
        val mediaContent: MediaContent? = nativeContentAd.mediaContent
        if (mediaContent != null) {
            adView.mediaView?.setMediaContent(mediaContent)
        }

        // These assets aren't guaranteed to be in every NativeContentAd, so it's important to
        // check before trying to display them.
        if (nativeContentAd.callToAction == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the ad layout does not shift
            // when an ad has no call to action.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }
        // Called after every asset view is registered and filled, so the SDK binds the ad to a
        // complete view.
        adView.setNativeAd(nativeContentAd)

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
    }

    /**
     * A malformed url is swallowed and leaves url null, which is still passed on. Both coroutines
     * run in lifecycleScope, so they are cancelled when the activity is destroyed.
     */
    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        // readLoadResponse runs on the IO dispatcher. The Deferred result is awaited inside
        // handleServerResponse on the main thread.
        val result = lifecycleScope.async(Dispatchers.IO) { readLoadResponse(url) }

        lifecycleScope.launch(Dispatchers.Main) { handleServerResponse(result, urlarg, url) }
    }


    /**
     * Expects a JSON object with arrays "data" and "photosdata" whose entries hold String values.
     * Any missing key or wrong type throws inside the try and is ignored silently. Fields assigned
     * before the failure keep their values, and fields not yet reached stay uninitialized.
     */
    fun jsonProcess(data: String) {
        try {
            val jobj = JSONObject(data)
            val ja = jobj["data"] as JSONArray
            val ja2 = jobj["photosdata"] as JSONArray
            // The loop reads indices 0 to length-2 and overwrites the same fields each time. With
            // a "data" array of 3 entries, entries 0 and 1 are read and entry 1's values remain.
            // With 1 entry, the loop does not run and no field is set.
            val dataLimit = ja.length() - 1
            for (i in 0 until dataLimit) {
                val order = ja[i] as JSONObject
                // auther is assigned last in each pass. showResult checks it to know whether every
                // field in the pass was set.
                favoritecount = order["fav"] as String
                recipename = order["name"] as String
                imageurl = order["imageurl"] as String
                directions = order["description"] as String
                ingredients = order["ingradiants"] as String
                duration = order["tduration"] as String
                servings = order["servings"] as String
                calories = order["calories"] as String
                nutritionalfacts = order["nutritionalfacts"] as String
                tags = order["categories"] as String
                auther = order["auther"] as String
            }
            // Rewrites thumbnail size parameters into larger ones. For example,
            // "width=266&height=182" becomes "width=615&height=460", and "w_266,h_182" becomes
            // "w_615,h_460". The patterns contain no regex metacharacters, so they match
            // literally.
            imageurl = imageurl.replace("width=266".toRegex(), "width=615")
            imageurl = imageurl.replace("height=182".toRegex(), "height=460")
            imageurl = imageurl.replace("w_266".toRegex(), "w_615")
            imageurl = imageurl.replace("h_182".toRegex(), "h_460")
            // Same bound as the data loop: with 4 photo entries, indices 0 to 2 are appended as
            // image url and username pairs.
            val photosLimit = ja2.length() - 1
            for (i in 0 until photosLimit) {
                val order2 = ja2[i] as JSONObject
                itemPhotoDataList.add(ItemPhotoData(order2["imageurl"] as String, order2["username"] as String))
            }
        } catch (e: Exception) {
        }
    }

    fun showResult() {
        // jsonProcess sets auther last: unset, the response held no complete recipe
        if (!::auther.isInitialized) return
        // Uses imageurl after the size rewrite in jsonProcess, so the larger image is loaded.
        Glide.with(this@DetailActivity).load(imageurl).centerCrop().into(recipeImageview)
        // Tapping the header image opens it uncropped in photoPreviewDialog.
        recipeImageview.setOnClickListener { photoPreviewDialog(imageurl) }
        val contenthtmltotextconverter = HtmlContentCleaner()
        val displayrecipename = contenthtmltotextconverter.htmlcontentclearer(recipename)
        recipenameTextview.text = displayrecipename
        // The toolbar title is replaced by the recipe name only when pageTitle is empty or the
        // text "null" from a missing extra. Otherwise the title set in onCreate stays.
        if (pageTitle != ""){
            if (pageTitle == "null") {
                toolbar.title = displayrecipename
            }
        }else{
            toolbar.title = displayrecipename
        }
        durationTextview.text = contenthtmltotextconverter.htmlcontentclearer(duration)
        sertext.text = contenthtmltotextconverter.htmlcontentclearer(servings)
        calorytext.text = contenthtmltotextconverter.htmlcontentclearer(calories)

        // The cleaned directions lose their first five characters. The rest is treated as steps
        // separated by "<br>".
        val desc = contenthtmltotextconverter.htmlcontentclearer(directions).substring(5)
        // Appending "<br>" when none is present makes split return a trailing empty piece, which
        // the next step removes. For example, "Boil rice" becomes "Boil rice<br>", splits to
        // ["Boil rice", ""], and ends as ["Boil rice"], a count of 1.
        val descrip = if (!desc.contains("<br>")) "$desc<br>" else desc
        val directionsDataList = descrip.split("<br>".toRegex()).toTypedArray()
        val directionsDataList1 = ArrayList(listOf(*directionsDataList))
        // Only one trailing blank piece is dropped, so the step count matches the number of
        // "<br>"-terminated steps.
        if (directionsDataList1[directionsDataList1.size - 1].isBlank()) directionsDataList1.removeAt(directionsDataList1.size - 1)
        // The displayed text is built from descrip, not from the step list. ".r<br> " is replaced
        // first, and "<br> " before "<br>", so the following space is consumed too. For example,
        // "Stir.<br> Serve" becomes "Stir." followed by a blank line and "Serve".
        var descrip1 = descrip.replace("\\.r<br> ".toRegex(), ".\n\n")
        descrip1 = descrip1.replace("<br> ".toRegex(), "\n\n")
        descrip1 = descrip1.replace("<br>".toRegex(), "\n\n")
        descrip1 = descrip1.replace("<br >".toRegex(), "\n\n")
        descrip1 = descrip1.replace("<BR>".toRegex(), "\n\n")
        descrip1 = descrip1.replace("<BR >".toRegex(), "\n\n")
        directionsTextview.text = descrip1
        // The cleaned author name is used for display, the author block check and the avatar
        // letter.
        val aute = contenthtmltotextconverter.htmlcontentclearer(auther)
        authernametext.text = aute
        // The block lists are delimited strings, ",id1,id2," for recipes and "|name1|name2|" for
        // authors. Checking with the delimiters around the value means id 12 does not match
        // ",123,". An unset list is "" and matches nothing.
        val blockedlistRecipe = prefs.getString("blockedListRecipe", "")
        val blockedlistAuther = prefs.getString("blockedListAuthor", "")
        // A blocked recipe or author sends the user to HomeActivity and finishes the whole task
        // while the content stays hidden. The rest of this method still runs.
        if (blockedlistAuther!!.contains("|$aute|") || blockedlistRecipe!!.contains(",$recipeId,")) {
            Toast.makeText(this@DetailActivity, getString(R.string.blocked_content), Toast.LENGTH_SHORT).show()
            startActivity(Intent(this@DetailActivity, HomeActivity::class.java))
            finishAffinity()
        } else {
            detailcontentRelativelayout.visibility = View.VISIBLE
        }
        var autherimg: String
        // The avatar is picked by the author's first letter, upper-cased. A name starting with "k"
        // loads the K image. An empty name or a non-letter first character loads the default
        // image.
        if(aute.isNotEmpty() && Character.isLetter(aute[0])){
            autherimg = "https://recipe-server.example/images/profileicons/"+ aute[0].uppercaseChar() +".png"
        }else{
            autherimg = "https://recipe-server.example/images/profileicons/default.png"
        }
        Glide.with(this@DetailActivity).load(autherimg).circleCrop().into(autherimage)
        // Ingredients also lose their first five characters before being split on "<br>".
        val ingre = contenthtmltotextconverter.htmlcontentclearer(ingredients).substring(5)
        // For languages other than "en", a space is appended. A string ending in "<br>" then ends
        // in "<br> ", which the next replace turns back into "<br>", so the split still yields one
        // trailing blank piece to drop.
        val ingredi = if (lang != "en") "$ingre " else ingre
        val ingredi2 = ingredi.replace("<br> ".toRegex(), "<br>")
        val ingreds = if (!ingredi2.contains("<br>")) "$ingredi2<br>" else ingredi2
        val ingredientsDataList = ingreds.split("<br>".toRegex()).toTypedArray()
        val ingredientsDataList1 = ArrayList(listOf(*ingredientsDataList))
        // Removes the trailing blank piece so the count and the adapter show only real
        // ingredients.
        if (ingredientsDataList1[ingredientsDataList1.size - 1].isBlank()) ingredientsDataList1.removeAt(ingredientsDataList1.size - 1)
        var lLManager = LinearLayoutManager(this@DetailActivity)
        lLManager.orientation = LinearLayoutManager.VERTICAL
        ingredientlist.layoutManager = lLManager
        // The adapter receives the recipe id and display name along with the ingredient lines.
        val ingredientsAdapter = RecyclerDetailIngredientAdapter(this,this@DetailActivity,recipeId, displayrecipename, ingredientsDataList1)
        ingredientlist.adapter = ingredientsAdapter
        // Shows the count above its label. For example, 5 ingredients display as "5" and the items
        // string on the next line.
        ingredientcount.text=ingredientsDataList1.size.toString()+"\n"+getString(R.string.items)
        directioncount.text=directionsDataList1.size.toString()+"\n"+getString(R.string.steps)

        // nutritionalInfoDialog reads the first eight pieces of this split, so the facts string
        // needs at least eight "<br>"-separated entries.
        val nutritiveArray = nutritionalfacts.split("<br>".toRegex()).toTypedArray()
        val nutritiveDataList = ArrayList(listOf(
                *nutritiveArray
        ))
        nutrifactsLinearlayout.setOnClickListener { nutritionalInfoDialog(nutritiveDataList) }
        // The share text is built once, when the screen is bound: name, then ingredients, then
        // directions, each item followed by a blank line, and finally the store developer page
        // built from the console string.
        var sharetext = displayrecipename + "\n\n\n" + getString(R.string.ingredients) + "\n__________\n\n"
        for (aDataList: String in ingredientsDataList1) sharetext += "$aDataList\n\n"
        sharetext += "\n"+ getString(R.string.directions) + "\n__________\n\n"
        for (aDataList: String in directionsDataList1) sharetext += "$aDataList\n\n"
        sharetext += "\n" + getString(R.string.find_more)+ " : https://play.google.com/store/apps/developer?id=" + getString(R.string.console)

        // Sends the text through the system chooser with no title.
        sharerecipeLinearlayout.setOnClickListener {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetext)
            sharingIntent.type = "text/plain"
            startActivity(Intent.createChooser(sharingIntent, null))
        }
        unitchartLinearlayout.setOnClickListener { unitchartDialog() }
        // Non-premium users are sent to PurchaseActivity. Premium users get the print flow with
        // the already-parsed lists.
        printLinearlayout.setOnClickListener {
            if (premiumuser == 0) {
                startActivity(Intent(this@DetailActivity, PurchaseActivity::class.java))
                Toast.makeText(this@DetailActivity, getString(R.string.purchase_to_use), Toast.LENGTH_SHORT).show()
            } else {
                doWebViewPrint(displayrecipename,imageurl, ingredientsDataList1,directionsDataList1)
            }
        }

        // A new manager is needed because a LayoutManager cannot be attached to two RecyclerViews
        // at once. This one lays the photo strip out horizontally.
        lLManager = LinearLayoutManager(this@DetailActivity)
        lLManager.orientation = LinearLayoutManager.HORIZONTAL
        imagelist.layoutManager = lLManager
        val itemPhotoDataAdapter = RecyclerDetailPhotosAdapter(this,this@DetailActivity, itemPhotoDataList)
        imagelist.adapter = itemPhotoDataAdapter
        // Tags come as a comma-separated string. For example, "rice,vegan" becomes "#rice,#vegan"
        // and then the tags "#rice" and "#vegan". Tapping a tag drops the "#" and opens
        // GridActivity for that category with sorting turned off.
        if (!tags.isBlank()){
            val tagStr = "#$tags"
            val tagStr2 = tagStr.replace(",".toRegex(), ",#")
            val tagList = tagStr2.split(",".toRegex()).toTypedArray().toList()
            tag_group.setTags(tagList)
            tag_group.setOnTagClickListener {tag ->
                    val tagString = tag.substring(1)
                    val GRIDurl = "https://recipe-server.example/" + getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + Uri.encode(tagString) + "&lang=" + lang
                val searchIntent = Intent(this@DetailActivity, GridActivity::class.java)
                searchIntent.putExtra("url", GRIDurl)
                searchIntent.putExtra("pageTitle", tag.toString())
                searchIntent.putExtra("sortable", "no")
                startActivity(searchIntent)
            }
        }

        // The filled or empty heart depends only on the local favorites table, not on the server
        // count.
        if (db.getFavoriteCount(recipeId.toInt()) > 0) {
            favoriteImageview.setImageResource(R.drawable.favrg)
        } else {
            favoriteImageview.setImageResource(R.drawable.favr)
        }
        favoriteImageview.setOnClickListener { favoriteclick() }

        reportproblemText.setOnClickListener { reportRecipe() }

        // A user counts as signed in only when the "displayname" preference is non-empty.
        // Otherwise the user is sent to UserProfileActivity.
        uploadimage.setOnClickListener {
            val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
            val loginstatuss = prefs.getString("displayname", "")
            if (loginstatuss == "") {
                Toast.makeText(this@DetailActivity, getString(R.string.please_sign_in), Toast.LENGTH_SHORT).show()
                startActivity(Intent(this@DetailActivity, UserProfileActivity::class.java))
            } else {
                showFileChooser()
            }
        }

        // Uses the same sign-in test as photo upload. Reviews open CommentsActivity in "reviews"
        // mode for this recipe id.
        writereview.setOnClickListener {
            val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
            val loginstatuss = prefs.getString("displayname", "")
            if (loginstatuss == "") {
                Toast.makeText(this@DetailActivity, getString(R.string.sign_in_to_review), Toast.LENGTH_SHORT).show()
                startActivity(Intent(this@DetailActivity, UserProfileActivity::class.java))
            } else {
                val intent: Intent = Intent(this, CommentsActivity::class.java)
                intent.putExtra("frompage", "reviews")
                intent.putExtra("recipeid", recipeId)
                startActivity(intent)
            }
        }
    }

    /**
     * Toggles the favorite state. The local table and the icon change first, then a request goes
     * to the server through requestServer, whose result is not checked. Only the add path stores
     * the full recipe locally and may trigger ratingRequest.
     */
    fun favoriteclick() {
        if (db.getFavoriteCount(recipeId.toInt()) > 0) {
            favoriteImageview.setImageResource(R.drawable.favr)
            db.deleteFavoriteRecipe(recipeId.toInt())
            val requestUrl = "https://recipe-server.example/" + getString(R.string.hbrecipes2) + "/commoncodes/favoriteminus.php?recipeid=" +
                    recipeId
            requestServer(requestUrl)
            Snackbar.make(parentLayout, getString(R.string.favoriteremoved), Snackbar.LENGTH_SHORT).show()
        } else {
            favoriteImageview.setImageResource(R.drawable.favrg)
            // Stores the raw recipe fields, not the HTML-cleaned ones, so the favorites screen can
            // render the recipe without the network.
            db.addFavoriteRecipe(recipeId.toInt(), recipename, imageurl, duration, ingredients, directions, servings, calories, nutritionalfacts)
            // The add request identifies the device by its ANDROID_ID. The remove request sends
            // only the recipe id.
            val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val requestUrl = "https://recipe-server.example/" + getString(R.string.hbrecipes2) +
                    "/commoncodes/favoriteadd.php?userid=" + android_id + "&recipeid=" + recipeId
            requestServer(requestUrl)
            ratingRequest()
            Snackbar.make(parentLayout, getString(R.string.favoriteadded), Snackbar.LENGTH_SHORT).setAction(getString(R.string.favviewall)
            ) { startActivity(Intent(this@DetailActivity, FavoritesActivity::class.java)) }.show()
        }
    }

    /**
     * Fills eight fixed rows from indices 0 to 7 of the list, so the list needs at least eight
     * entries.
     */
    fun nutritionalInfoDialog(nutrifactsDataList: ArrayList<String>) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_nutri_info)
        val titem1 = dialog.findViewById<TextView>(R.id.titem1)
        val titem2 = dialog.findViewById<TextView>(R.id.titem2)
        val titem3 = dialog.findViewById<TextView>(R.id.titem3)
        val titem4 = dialog.findViewById<TextView>(R.id.titem4)
        val titem5 = dialog.findViewById<TextView>(R.id.titem5)
        val titem6 = dialog.findViewById<TextView>(R.id.titem6)
        val titem7 = dialog.findViewById<TextView>(R.id.titem7)
        val titem8 = dialog.findViewById<TextView>(R.id.titem8)
        titem1.text = nutrifactsDataList[0]
        titem2.text = nutrifactsDataList[1]
        titem3.text = nutrifactsDataList[2]
        titem4.text = nutrifactsDataList[3]
        titem5.text = nutrifactsDataList[4]
        titem6.text = nutrifactsDataList[5]
        titem7.text = nutrifactsDataList[6]
        titem8.text = nutrifactsDataList[7]
        dialog.show()
    }

    /**
     * Shows a static conversion chart layout with no buttons. It is inflated without a parent
     * because AlertDialog hosts it.
     */
    fun unitchartDialog() {
        val alertbuilder = AlertDialog.Builder(this)

        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.dialogbox_unitchart, null)
        alertbuilder.setView(layout)
        alertbuilder.show()
    }

    /**
     * "ratevar" counts favorite additions, starting at 1, and 0 turns the prompt off. The value
     * goes 1 to 2 to 3. At 3, the dialog appears and the counter is no longer incremented, so each
     * later addition prompts again until Never or Rate now writes 0. Later leaves it at 3.
     */
    fun ratingRequest() {
        val sharedPereferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val rateVar = sharedPereferences.getInt("ratevar", 1)
        if (rateVar != 0) {
            if (rateVar % 3 == 0) {
                val alertbuilder2 = AlertDialog.Builder(this)
                alertbuilder2.setTitle(getString(R.string.love_using))
                alertbuilder2.setMessage(getString(R.string.enjoyed_using) + getString(R.string.toolbarname) + getString(R.string.would_you_rate))
                alertbuilder2.setNeutralButton(R.string.later) { dialog, which -> }
                alertbuilder2.setNegativeButton(R.string.never) { dialog, which ->
                    val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    prefeditor.putInt("ratevar", 0)
                    prefeditor.commit()
                }
                alertbuilder2.setPositiveButton(R.string.rate_now) { dialog, which ->
                    val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    prefeditor.putInt("ratevar", 0)
                    prefeditor.commit()
                }
                alertbuilder2.show()
            } else {
                val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                // Re-reads the same stored value that the check above used, then writes it plus
                // one.
                val ratevar = sharedPereferences.getInt("ratevar", 1)
                prefeditor.putInt("ratevar", ratevar + 1)
                prefeditor.commit()
            }
        }
    }

    /**
     * The report dialog has a radio choice and free text. radio4 blocks the recipe, radio6 blocks
     * the recipe and its author, and radio5 adds nothing. In every case the chosen label and the
     * text are then sent to the report url.
     */
    fun reportRecipe() {
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.dialogbox_report_recipe, null)
        val feedbacktext = layout.findViewById<EditText>(R.id.feedback)
        val radgroup = layout.findViewById<RadioGroup>(R.id.radioGroup1)
        val alertbuilder2 = AlertDialog.Builder(this)
        alertbuilder2.setView(layout)
        alertbuilder2.setTitle(getString(R.string.report_a_problem))
        alertbuilder2.setPositiveButton(R.string.report) { dialog, which ->
            val selectedId = radgroup.checkedRadioButtonId
            val radioButton = layout.findViewById<RadioButton>(selectedId)
            if (selectedId == R.id.radio4) {
                val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE)
                // Defaults to "," so the first block produces ",42,", the exact form showResult
                // searches for.
                var blockedlist = prefeditor.getString("blockedListRecipe", ",")
                blockedlist += "$recipeId,"
                val prefeditor2 = prefeditor.edit()
                prefeditor2.putString("blockedListRecipe", blockedlist)
                prefeditor2.commit()
                startActivity(Intent(this@DetailActivity, HomeActivity::class.java))
                finishAffinity()
            } else if (selectedId == R.id.radio5) {
            } else if (selectedId == R.id.radio6) {
                val prefeditor = getSharedPreferences("pref", Context.MODE_PRIVATE)
                var blockedlist = prefeditor.getString("blockedListRecipe", ",")
                blockedlist += "$recipeId,"
                val prefeditor2 = prefeditor.edit()
                // Defaults to "|" so the first blocked author becomes "|name|". The name is
                // HTML-cleaned the same way as in showResult so the two match.
                val blockedlistaut = prefeditor.getString("blockedListAuthor", "|")
                val contenthtmltotextconverter = HtmlContentCleaner()
                val blockedlistauther = blockedlistaut + contenthtmltotextconverter.htmlcontentclearer(auther) + "|"
                prefeditor2.putString("blockedListRecipe", blockedlist)
                prefeditor2.putString("blockedListAuthor", blockedlistauther)
                prefeditor2.commit()
                startActivity(Intent(this@DetailActivity, HomeActivity::class.java))
                finishAffinity()
            }
            // Runs even after finishAffinity in the blocking branches. The message is the radio
            // label, a space and the feedback text, URL-encoded as UTF-8.
            val URLfeedback = URLEncoder.encode(radioButton.text.toString() + " " + feedbacktext.text, "utf-8")
            val requestUrl = "https://recipe-server.example/hbrecipes/reportbug.php?id=$recipeId&msg=$URLfeedback"
            requestServer(requestUrl)
            Toast.makeText(this@DetailActivity, "Details reported. Thank you.", Toast.LENGTH_SHORT).show()
        }
        alertbuilder2.show()
    }

    /**
     * centerInside shows the whole image without cropping. The transparent window background
     * leaves only the image visible.
     */
    fun photoPreviewDialog(photourl: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_photo_preview3)
        val previewImageview = dialog.findViewById<ImageView>(R.id.previewImageview)
        Glide.with(this@DetailActivity).load(photourl).centerInside().into(previewImageview)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * On API 33 and later, only READ_MEDIA_IMAGES is requested. Older versions request read and
     * write external storage. The picker opens only when PermissionUtils.requestPermission returns
     * true.
     */
    private fun showFileChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST, Manifest.permission.READ_MEDIA_IMAGES)) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(
                        Intent.createChooser(
                                intent,
                                getString(R.string.select_photo)
                        ), GALLERY_IMAGE_REQUEST
                )
            }
        } else {
            if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(
                        Intent.createChooser(
                                intent,
                                getString(R.string.select_photo)
                        ), GALLERY_IMAGE_REQUEST
                )
            }
        }
    }

    /**
     * Handles only a successful gallery pick. The image is re-encoded as JPEG, uploaded to
     * Firebase Storage, and its download URL is sent with the user's profile fields to the server.
     * This requires a signed-in FirebaseAuth user, because currentUser is force-unwrapped.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            selectedFileUri = data.data!!
            progressBar.visibility = View.VISIBLE
            val storage = FirebaseStorage.getInstance()
            val storageRef = storage.reference
            val currentUser = FirebaseAuth.getInstance().currentUser!!
            val uid = currentUser.uid
            val uuid = UUID.randomUUID().toString()
            val uploadfilename = uid + uuid
            // The path is img/<uid>/<uid><random uuid>.jpg, so each upload gets a new object under
            // that user's folder.
            val mountainImagesRef = storageRef.child("img/" + uid + "/" + uploadfilename + ".jpg")
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedFileUri)
                val baos = ByteArrayOutputStream()
                // Re-encodes as JPEG at quality 70, whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                val data2 = baos.toByteArray()
                // Upload the image to Firebase Storage, then send its download URL to the server.
                val urlTask: Task<android.net.Uri?> = mountainImagesRef.putBytes(data2).continueWithTask { task ->
                    if (!task.isSuccessful) {
                        // Rethrowing makes the chained task fail, so the completion listener takes
                        // its error branch instead of asking for a download URL.
                        task.exception?.let {
                            throw it
                        }
                    }
                    mountainImagesRef.downloadUrl
                }.addOnCompleteListener { task2 ->
                    if (task2.isSuccessful) {
                        val downloadUri = task2.result
                        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
                        val authem = prefs.getString("email", "")
                        var authname = prefs.getString("displayname", "")!!
                        // The display name is rewritten before sending. For example, "A & B"
                        // becomes "A and B", double quotes become single quotes, "@" becomes "at",
                        // and newlines become "<br>".
                        authname = authname.replace("&".toRegex(), "and")
                        authname = authname.replace("\"".toRegex(), "\'")
                        authname = authname.replace("@".toRegex(), "at")
                        authname = authname.replace("\n".toRegex(), "<br>")
                        val authph = prefs.getString("photourl", "")
                        // appendQueryParameter encodes each value, so names and urls with spaces
                        // or symbols are sent intact.
                        val uploadUri = Uri.parse("https://recipe-server.example/hbrecipesvideos/userrecipeimage2.php").buildUpon()
                                .appendQueryParameter("id", recipeId).appendQueryParameter("imageurl", downloadUri.toString())
                                .appendQueryParameter("username", authname).appendQueryParameter("usermail", authem)
                                .appendQueryParameter("userphoto", authph).appendQueryParameter("lang", lang).build()
                        val uploadurl = uploadUri.toString()
                        // The success path does not hide the progress bar here. The server reply
                        // is handled by uploadImageInfoToServerDisplay.
                        uploadImageInfoToServer(uploadurl)
                    } else {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@DetailActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Catches failures that happen before the upload starts, such as decoding the
                // picked image.
                progressBar.visibility = View.GONE
                Toast.makeText(this@DetailActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A fire-and-forget request: the Deferred result goes to awaitRequest on the main thread, and
     * nothing is returned to the caller. A malformed url still reaches readLoadResponse as null.
     */
    fun requestServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }
        val result = lifecycleScope.async(Dispatchers.IO) { readLoadResponse(url) }
        lifecycleScope.launch(Dispatchers.Main) { awaitRequest(result) }
    }

    /**
     * Same async-then-launch pattern as loadFromServer, but the result and this activity go to
     * uploadImageInfoToServerDisplay.
     */
    fun uploadImageInfoToServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }
        val result = lifecycleScope.async(Dispatchers.IO) { readLoadResponse(url) }
        lifecycleScope.launch(Dispatchers.Main) { uploadImageInfoToServerDisplay(result,this@DetailActivity) }
    }

    /**
     * Builds an off-screen WebView whose client starts printing once the page finishes loading.
     * loadPrintPage gets the WebView, the parsed lists and the image url, with a null name or url
     * replaced by "". It runs in GlobalScope, so the activity lifecycle does not cancel it.
     */
    private fun doWebViewPrint(recipename: String?, imageurl: String?, ingredientsDataList1:ArrayList<String>, directionsDataList1:ArrayList<String>) {
        // Create a WebView object specifically for printing
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {

            // Returning false lets the WebView load any requested url itself instead of handing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Printing waits for onPageFinished so the print adapter sees the fully loaded page.
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view)
                mWebView = null
            }
        }

        // Generate an HTML document on the fly:
        GlobalScope.launch(Dispatchers.IO) { loadPrintPage(this, webView, imageurl ?: "", ingredientsDataList1, directionsDataList1, recipename ?: "") }

    }

    /**
     * Set to null in onPageFinished. No other shown code reads or assigns it.
     */
    var mWebView: WebView? = null

    /**
     * The job name is the app name, the current time in milliseconds and ".pdf", for example
     * "<app>_1700000000000.pdf". Default print attributes leave paper and layout choices to the
     * system print dialog.
     */
    private fun createWebPrintJob(webView: WebView) {
        // Get a PrintManager instance
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = "${getString(R.string.app_name)}_${System.currentTimeMillis()}.pdf"
        // Get a print adapter instance
        val printAdapter: PrintDocumentAdapter = webView.createPrintDocumentAdapter(jobName)
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }
    /**
     * The toolbar's up arrow finishes this activity instead of navigating to a parent, and the
     * item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only delegates to super. The screen does not reload when it resumes.
     */
    override fun onResume() {
        super.onResume()
    }
}
