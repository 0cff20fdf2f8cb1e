/*
 * Runs the recipe home screen. It reads the "pref" SharedPreferences to pick the theme and decide
 * whether the user is treated as premium, then shows banner cards, a recipe grid, a horizontal
 * recommendation row and a row of story rings. If a response for the home URL is cached in
 * DatabaseHandler, jsonProcess parses it and showResult draws it at once. A fresh request runs on
 * the IO dispatcher, and its Deferred goes to a main-thread closure. showResult then starts a
 * second request for story data, which jsonProcess2 parses into four lists and showResult2 turns
 * into story dialogs. Non-premium users get the consent flow, interstitial ads limited to one per
 * 50-second window, and a premium prompt, while Play Billing queries rewrite the stored premium
 * flag.
 */
package com.welsabex.ricerecipes

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity passes itself to the BillingClient builder as the purchases-updated listener, so
 * the billing library delivers purchase updates to onPurchasesUpdated here.
 */
class HomeActivity : AppCompatActivity(), PurchasesUpdatedListener {//class Begin
    /**
     * Read from Settings.Secure in onCreate before any server URL is built. It is sent as the
     * userid parameter in the home, stories and recommendation URLs.
     */
    lateinit var android_id:String
    lateinit var settingsbtn:ImageView
    lateinit var searchbtn:ImageView
    lateinit var offerbtn:ImageView
    lateinit var db:DatabaseHandler
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * These dialog view fields are bound again each time a story dialog opens. The preview methods
     * write into whichever dialog was opened most recently, so they must only run after that
     * dialog has bound its views.
     */
    lateinit var autherImageview:ImageView
    lateinit var  authernameTextview:TextView
    lateinit var videoImgeview:ImageView
    lateinit var videotitleTextview:TextView
    lateinit var  watchvideoButton:Button
    lateinit var closebuttonImageview:ImageView
    lateinit var viewleft:View
    lateinit var viewright:View
    /**
     * Shown, with the content container hidden, only when no cached home response exists at
     * startup.
     */
    internal lateinit var progressBar:LinearProgressIndicator
    /**
     * Profile photo URL from preferences, drawn into the first story ring. An empty value and the
     * server default image both fall back to a local drawable.
     */
    lateinit var photourl:String
    /**
     * Language and region come from preferences and go into every server query. The language also
     * selects the notification topic name.
     */
    lateinit var lang:String
    lateinit var region:String
    internal lateinit var card0:CardView
    internal lateinit var card1:CardView
    private lateinit var card2:CardView
    private lateinit var image0:ImageView
    private lateinit var image1:ImageView
    private lateinit var image2: ImageView
    private lateinit var textview0:TextView
    private lateinit var textview1:TextView
    private lateinit var textview2:TextView
    private lateinit var recyclerhome:RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Hidden together with the progress bar being shown when onCreate finds no cached response.
     */
    internal lateinit var containerLinearlayout:LinearLayout
    lateinit var recommendheadingTextview:TextView
    lateinit var recommendmoreTextview:TextView
    lateinit var reciperecommendRecyclerview:RecyclerView
    lateinit var story1:ImageView
    lateinit var story2:ImageView
    lateinit var story3:ImageView
    lateinit var story4:ImageView
    lateinit var story5:ImageView
    lateinit var toolbar:androidx.appcompat.widget.Toolbar
    lateinit var appBar:com.google.android.material.appbar.AppBarLayout
    private lateinit var  consentInformation: ConsentInformation
    /**
     * Source list for the home grid adapter. jsonProcess clears and refills it and, for
     * non-premium users, inserts "-" placeholder entries between the recipes.
     */
    var itemHomeDataList = ArrayList<ItemHomeData>()
    /**
     * Source list for the recommendation row. jsonProcess appends to it without clearing, so each
     * extra call adds more entries.
     */
    var itemHomePersonalList = ArrayList<ItemHomePersonal>()
    /**
     * The four story lists are filled by jsonProcess2, which appends without clearing. Each list
     * backs one story ring and its preview method.
     */
    var itemHomeVideoFeedList= ArrayList<ItemHomeVideoFeed>()
    var itemHomeKitchenStoriesList= ArrayList<ItemHomeVideoFeed>()
    var itemHomeUserPhotosStoriesList= ArrayList<ItemHomePhotoFeed>()
    var itemHomeUserRecipesStoriesList= ArrayList<ItemHomeRecipeFeed>()
    /**
     * Current index inside each story dialog. The index survives closing with the close button, so
     * reopening resumes at the same story. It is reset to 0 when the user steps past either end.
     */
    var videopreviewpointer = 0
    var kitchenstoriespreviewpointer = 0
    var photostoriespreviewpointer = 0
    var recipestoriespreviewpointer = 0
    /**
     * Banner image URL, title id and title, taken from the first "banner" entry in jsonProcess.
     * Card0 uses the title as the page title of the screen it opens.
     */
    var bannerimgurl=""
    var bannertitleid=""
    var bannertitle=""
    /**
     * Stays 0 until the first launch writes 1 to preferences. It decides whether the rating dialog
     * or the premium dialog can appear.
     */
    var firstinstall =0
    /**
     * Set to 1 for the dark theme and 0 for the light theme. It picks the fullscreen style of the
     * story dialogs.
     */
    var themeflag = 0
    /**
     * The initial 1 is overwritten in onCreate with the stored value, which defaults to 0. A value
     * of 0 enables consent, ads, the offer button and the premium prompt.
     */
    var premiumuser = 1
    /**
     * A value of 0 stops the rating dialog for good. Any other value shows it on every launch
     * after the first, and "Later" increments it.
     */
    var ratevar=1
    /**
     * Stays null until the load callback delivers an ad, and becomes null again if loading fails.
     * While it is null, card taps navigate directly without an ad.
     */
    var mInterstitialAd: InterstitialAd? = null
    var MY_REQUEST_CODE = 111
    /**
     * Nullable because it is built inside a try block in onCreate. handlePurchase and
     * queryPurchases dereference it with !!, which is sound only because they run after a
     * successful billing setup.
     */
    private var billingClient: BillingClient? = null

    /**
     * The order of steps matters. The theme is applied before setContentView, views are bound
     * before any cached showResult call uses them, and android_id is read before the server URLs
     * are built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {//onCreate Begin
        super.onCreate(savedInstanceState)
        // Defaults when a key is missing: premiumuser 0, ratevar 1, firstinstall 0 and
        // notification 2. With these defaults a fresh install is non-premium, due for a topic
        // subscription and eligible for the first-launch premium prompt.
        val pff =getSharedPreferences("pref",MODE_PRIVATE)
        val selectedMode = pff.getInt("theme_selection", 0)
        premiumuser = pff.getInt("premiumuser",0)
        lang = pff.getString("lang","").toString()
        region =  pff.getString("region","").toString()
        photourl = pff.getString("photourl","").toString()
        ratevar = pff.getInt("ratevar",1)
        firstinstall = pff.getInt("firstinstall",0)
        val notification =pff.getInt("notification",2)
        val ppff =getSharedPreferences("pref",MODE_PRIVATE).edit()
        // A theme_selection of 0 follows the system night mode, 1 forces light and 2 forces dark.
        // For example, 0 while the device is in night mode stores DarkTheme under "theme" and sets
        // themeflag to 1. Any other value leaves themeflag at 0 and writes no "theme" key.
        when (selectedMode) {
            0->{
                // Only the night bits of uiMode are compared. UNDEFINED is treated the same as NO,
                // so a device that reports no night state gets the light theme.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        ppff.putInt("theme",R.style.AppTheme)
                        ppff.commit()
                        themeflag=0
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        ppff.putInt("theme",R.style.AppTheme)
                        ppff.commit()
                        themeflag=0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        ppff.putInt("theme",R.style.DarkTheme)
                        ppff.commit()
                        themeflag=1
                    }
                }
            }
            1->{
                ppff.putInt("theme",R.style.AppTheme)
                ppff.commit()
                themeflag=0
            }
            2->{
                ppff.putInt("theme",R.style.DarkTheme)
                ppff.commit()
                themeflag=1
            }
        }
        // setTheme has to run before setContentView so that the inflated layout, and the
        // secondarytext attribute resolved later in showResult, take the chosen theme.
        if(themeflag==1)setTheme(R.style.DarkTheme)
        else setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_home)

        // consentInformation is lateinit and is assigned only on this branch. requestConsent reads
        // it, so it must never run for premium users without this assignment.
        if(premiumuser==0){
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            requestConsent()
        }

        val contentView = findViewById<View>(android.R.id.content)
        appBar = findViewById(R.id.appBar)
        toolbar=findViewById(R.id.toolbar)
        settingsbtn=findViewById(R.id.settingsbtn)
        searchbtn=findViewById(R.id.searchbtn)
        offerbtn=findViewById(R.id.offerbtn)
        // Premium users (any nonzero value) never see the offer button. Non-premium users keep it
        // and can open PurchaseActivity from it.
        if(premiumuser!=0)offerbtn.visibility=View.GONE
        setSupportActionBar(toolbar)
        bottomNavigationView = findViewById(R.id.nav_view)
        // Returning true lets the navigation view mark the tapped item as checked. Home does
        // nothing, and the other items open their activities. onResume puts the check back on Home
        // when the user returns.
        bottomNavigationView.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.home->{}
                R.id.videos->{
                    startActivity(Intent(this, VideosActivity::class.java))
                }
                R.id.favorites->{
                    startActivity(Intent(this, FavoritesActivity::class.java))
                }
                R.id.shopping_list->{
                    startActivity(Intent(this, ShoppinglistActivity::class.java))
                }
                R.id.recipe_finder->{
                    startActivity(Intent(this, RecipeStoreActivity::class.java))
                }
            }
            true
        }
        progressBar=findViewById(R.id.progressBar)
        card0=findViewById(R.id.card0)
        image0=findViewById(R.id.image0)
        textview0=findViewById(R.id.textview0)
        card1=findViewById(R.id.card1)
        image1=findViewById(R.id.image1)
        textview1=findViewById(R.id.textview1)
        card2=findViewById(R.id.card2)
        image2=findViewById(R.id.image2)
        textview2=findViewById(R.id.textview2)
        recyclerhome=findViewById(R.id.recyclerhome)
        story1=findViewById(R.id.story1)
        story2=findViewById(R.id.story2)
        story3=findViewById(R.id.story3)
        story4=findViewById(R.id.story4)
        story5=findViewById(R.id.story5)
        recommendheadingTextview=findViewById(R.id.recommendheadingTextview)
        recommendmoreTextview=findViewById(R.id.recommendmoreTextview)
        reciperecommendRecyclerview=findViewById(R.id.reciperecommendRecyclerview)
        containerLinearlayout=findViewById(R.id.containerLinearlayout)
        db=DatabaseHandler(this)

        // Runs after premiumuser has been read, so premium users make no ad request. For everyone
        // else the loaded ad is later used by the card click handlers.
        loadAd()

        // A stored value of 2 (the default) subscribes to the topic "recipe_" plus the language.
        // On success 0 is committed, so later launches skip this step. On failure the value stays
        // 2 and the next launch tries again.
        if(notification==2)Firebase.messaging.subscribeToTopic("recipe_" + lang)
            .addOnCompleteListener { task ->
                if(task.isSuccessful){
                    ppff.putInt("notification",0)
                    ppff.commit()
                }
            }

        // The first launch records firstinstall=1 and shows only the premium dialog, and only to
        // non-premium users. Later launches show the rating dialog while ratevar is nonzero. Once
        // the user picks Never or Rate, non-premium users get the premium dialog on each launch.
        if(firstinstall==0){
            val ppff =getSharedPreferences("pref",MODE_PRIVATE).edit()
            ppff.putInt("firstinstall",1)
            ppff.commit()
            if(premiumuser==0)premiumDialogbox()
        }
        else {
            if(ratevar!=0)ratingDialogbox()
            else{
                if(premiumuser==0)premiumDialogbox()
            }
        }

        // The string template always produces a non-null String, and the result goes unencoded
        // into every userid parameter.
        android_id = "${Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)}"

        /**Sending GET Request to the server*/
        val myurl = "https://appserver.example/" + getString(R.string.hbrecipes2) +"/commoncodes/newcategories5.php?userid=" + android_id +"&appname=" + getString(R.string.appname) +"&lang=" + lang + "&region="+region+ "&catname="+ getString(R.string.catname) + "&appvideos="+ getString(R.string.appvideos)
        // If the cache holds a response for this exact URL, it is parsed and drawn immediately.
        // Otherwise only the progress bar is visible until the fresh response is handled. Because
        // the cache is keyed by the full URL, a change of language or region misses the cache.
        if(db.responseCountOfflinestore(myurl)>0 ){
            jsonProcess(db.getResponseOfflinestore(myurl))
            showResult()
        }
        else{
            progressBar.visibility= View.VISIBLE
            containerLinearlayout.visibility= View.GONE
        }
        // url stays null when the string is malformed, and that null is what the IO closure
        // receives.
        var url:URL? = null
        try{
            url = URL(myurl)
        }
        catch (e: MalformedURLException){}

        // Both coroutines belong to lifecycleScope, so they are cancelled when the activity is
        // destroyed. The IO task's Deferred is passed to the main-thread closure together with the
        // activity, the cache key URL and the content view.
        val deferred = lifecycleScope.async(Dispatchers.IO) {
            HomeActivityLoadFromServerResultClosure(url)(this)
        }
        lifecycleScope.launch(Dispatchers.Main) {
            HomeActivityLoadFromServerClosure(deferred, this@HomeActivity, myurl, contentView)(this)
        }

        settingsbtn.setOnClickListener{
            startActivity(Intent(this,SettingsActivity::class.java))
        }
        searchbtn.setOnClickListener{
            startActivity(Intent(this,SearchActivity::class.java))
        }
        offerbtn.setOnClickListener{
            startActivity(Intent(this,PurchaseActivity::class.java))
        }

        // Both the server default image URL and an empty string load the local ic_profile
        // drawable. Any other URL is loaded from the network. Both paths are cropped to a circle
        // in the first story ring.
        if(photourl!=null){
            if(photourl!="https://appserver.example/images/default.jpg" && photourl!=""){
                Glide.with(this)
                    .load(photourl)
                    .circleCrop()
                    .into(story1)
            }
            else{
                val defimage =R.drawable.ic_profile
                Glide.with(this)
                    .load(defimage)
                    .circleCrop()
                    .into(story1)
            }

        }

        // When setup reports OK, queryPurchases refreshes the stored premium flag, which takes
        // effect on the next read. Any exception while building or connecting is swallowed, and
        // billingClient is left as it was.
        try {
            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient?.let {billingClient->
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                            queryPurchases()
                        }
                    }
                    override fun onBillingServiceDisconnected() {
                    }
                })
            }
        }catch(e:Exception){}
        // Logs a home screen event whose name is prefixed with the appname string. Analytics
        // failures are ignored.
        try{
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle= Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HomeActivity")
            mFirebaseAnalytics.logEvent(getString(R.string.appname)+"_Home_Activity", bundle)
        }
        catch (e:Exception){}
        //<editor-fold desc="In App Update">
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Asks Play for update info. On success, a listener object built from the update manager
        // and this activity receives the result.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(
            HomeActivityInAppUpdateClosure(appUpdateManager, this@HomeActivity))
        //</editor-fold>

    }//onCreate End
    //<editor-fold desc="jsonProcess">
    fun jsonProcess(data:String){//jsonProcess Begin
        // Expects an object with "data", "banner" and "personaldata" arrays. A missing key, a
        // value of the wrong type or an empty banner array throws, and the catch silently stops
        // parsing. Whatever was added before the failure stays in the lists.
        try{
            itemHomeDataList.clear()
            val jsonObj = JSONObject(data)
            val jsonArray1 = jsonObj.get("data") as JSONArray
            val jsonArray2 = jsonObj.get("banner") as JSONArray
            val jsonArray3 = jsonObj.get("personaldata") as JSONArray
            // The last four characters of "img" are replaced by "1.webp". For example,
            // ".../cake.jpg" becomes ".../cake1.webp". An img string shorter than four characters
            // throws and ends the parse.
            val bannerObj:JSONObject=jsonArray2.get(0) as JSONObject
            bannerimgurl = bannerObj.get("img") as String //need to append the string with 1 always.
            bannerimgurl = bannerimgurl.substring(0, bannerimgurl.length - 4)
            bannerimgurl +="1.webp"
            bannertitleid =  bannerObj.get("idstring") as String
            bannertitle =  bannerObj.get("title") as String


            // The range stops at length-2, so the final array entry is never read. An array of
            // length 0 or 1 adds nothing.
            for (i in 0..jsonArray1.length() - 2) {
                val jsonObj: JSONObject = jsonArray1.get(i) as JSONObject
                val source = jsonObj.get("source") as String
                val qsource = jsonObj.get("qsource") as String
                val titleid = jsonObj.get("lang") as String
                itemHomeDataList.add(ItemHomeData(source, qsource, titleid))
            }
            // The premium flag is read again here because queryPurchases may have changed it in
            // preferences since onCreate.
            val pff =getSharedPreferences("pref",MODE_PRIVATE)
            premiumuser = pff.getInt("premiumuser",0)
            if(premiumuser==0){
                // The range end is fixed when the loop starts, so insertions do not extend it.
                // With 10 items, i runs from 4 to 9: a placeholder goes in at 4 (size 11) and
                // another at 8 (size 12). The result is four recipes, then a placeholder followed
                // by three recipes at a time.
                for (i in 4..itemHomeDataList.size - 1){
                    if(i%4==0)itemHomeDataList.add(i, ItemHomeData("-", "-", "-"))
                }
            }

            // The same rule applies here: the last entry is skipped, each row needs string source,
            // qsource, lang and duration values, and results are appended to the existing personal
            // list.
            for (i in 0..jsonArray3.length() - 2) {
                val jsonObj: JSONObject = jsonArray3.get(i) as JSONObject
                val source = jsonObj.get("source") as String
                val qsource = jsonObj.get("qsource") as String
                val pid = jsonObj.get("lang") as String
                val duration = jsonObj.get("duration") as String
                itemHomePersonalList.add(ItemHomePersonal(source, qsource, pid, duration))
            }
        }
        catch(e:Exception){}
    }//jsonProcess End
    //</editor-fold>
    //<editor-fold desc="showResult">
    fun showResult(){//showResult Begin
        // The banner card shows the parsed banner image and title. Cards 1 and 2 load fixed image
        // names built from the appname string with suffixes 2 and 3. Each call also creates new
        // adapters and listeners and starts another stories request.
        Glide.with(this)
            .load(bannerimgurl)
            .centerCrop()
            .into(image0)
        textview0.text = bannertitle
        Glide.with(this)
            .load("https://mediahost.example/topimages/" + getString(R.string.appname) + "2.webp")
            .centerCrop()
            .into(image1)
        Glide.with(this)
            .load("https://mediahost.example/topimages/" + getString(R.string.appname) + "3.webp")
            .centerCrop()
            .into(image2)
        textview1.text = getString(R.string.banner2)
        textview2.text = getString(R.string.today_special)
        // The card is disabled at once so a second tap cannot start another ad or screen while the
        // choice is made. The fallback branches below re-enable it. The ad branch leaves that to
        // the callback object.
        card0.setOnClickListener{
            card0.isClickable=false
            val thisTime: Long = Calendar.getInstance().timeInMillis
            val pref = getSharedPreferences("pref", MODE_PRIVATE)
            val savedTime = pref.getLong("adintervaltracker", 0)
            // Taking the absolute value makes the gap count in either direction. The stored
            // default 0 gives a huge gap, so the first tap with a loaded ad shows it. A tap 30 s
            // after the last ad gives 30000, which is not above 50000, so the user goes straight
            // to the banner grid.
            val timeDiff = savedTime - thisTime
            val finaltimeDiff = Math.abs(timeDiff)
            if (mInterstitialAd != null) {
                // When the ad branch runs, the wait dialog is themed from the stored "theme" key
                // and handed with the activity to the ad callback. The timestamp is committed
                // before the ad is shown, so the next 50 s window starts from this display.
                if (finaltimeDiff > 50000) {
                    val themevar = pref.getInt("theme", R.style.AppTheme)
                    val dialog: Dialog = if (themevar == R.style.DarkTheme) Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    else Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_please_wait)
                    val ppff = pref.edit()
                    ppff.putLong("adintervaltracker", thisTime)
                    ppff.commit()
                    mInterstitialAd?.show(this)
                    mInterstitialAd?.fullScreenContentCallback = HomeActivityCard0AdCallback(this@HomeActivity, dialog)
                } else {
                    // With no ad due, card0() opens the grid directly and the card becomes
                    // clickable again.
                    card0()
                    card0.isClickable=true
                }
            }
            else{
                card0()
                card0.isClickable=true
            }
        }

        // Follows the same rules as card0 and shares the "adintervaltracker" key, so an ad shown
        // from either card starts the 50-second window for both.
        card1.setOnClickListener{
            card1.isClickable=false
            val thisTime: Long = Calendar.getInstance().timeInMillis
            val pref = getSharedPreferences("pref", MODE_PRIVATE)
            val savedTime = pref.getLong("adintervaltracker", 0)
            val timeDiff = savedTime - thisTime
            val finaltimeDiff = Math.abs(timeDiff)

            if (mInterstitialAd != null) {
                if (finaltimeDiff > 50000) {
                    val themevar = pref.getInt("theme", R.style.AppTheme)
                    val dialog: Dialog = if (themevar == R.style.DarkTheme) Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    else Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_please_wait)
                    val ppff = pref.edit()
                    ppff.putLong("adintervaltracker", thisTime)
                    ppff.commit()
                    mInterstitialAd?.show(this)
                    mInterstitialAd?.fullScreenContentCallback = HomeActivityCard1AdCallback(this@HomeActivity, dialog)
                } else {
                    card1()
                    card1.isClickable=true
                }
            }
            else{
                card1()
                card1.isClickable=true
            }
        }

        // The whole recommendation setup is inside one try block. A failure anywhere in it leaves
        // the heading, the row and the "more" link unset, but the grid below is still built.
        try{
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.secondarytext, typedValue, true)
            val secondarytext = typedValue.data
            // The subtitle color is the raw int from the secondarytext theme attribute, written as
            // decimal into the font color. The heading and the smaller subtitle are separated by a
            // line break.
            recommendheadingTextview.text = HtmlCompat.fromHtml(getString(R.string.recommended_title) + "<br><font color='" + secondarytext + "'>" +"<small>" + getString(R.string.recommended_subtitle) + "</small></font>", HtmlCompat.FROM_HTML_MODE_LEGACY)

            // A horizontal LinearLayoutManager turns the personal list into a single
            // sideways-scrolling row.
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            reciperecommendRecyclerview.layoutManager = layoutManager
            val recyclerAdapter = RecyclerRecipeRecommendAdapter(this, this, itemHomePersonalList)
            reciperecommendRecyclerview.adapter = recyclerAdapter
            // "More" opens GridActivity with a recommendation URL built from the user id, language
            // and region. Sorting is turned off.
            recommendmoreTextview.setOnClickListener {
                val myweburl = "https://appserver.example/hbrecipesvideos/recommendgrid3.php?userid=" + android_id + "&lang="+ lang + "&region="+region// the url of the webpage you want to specify
                val intent = Intent(this, GridActivity::class.java)
                intent.putExtra("url", myweburl)
                intent.putExtra("pageTitle",getString(R.string.recommended_title))
                intent.putExtra("sortable","no")
                startActivity(intent)
            }
        }
        catch(e:Exception){}

        //SETTING UP RECYCLERVIEW
        val rows:Int = resources.getInteger(R.integer.home_screen_size_finder)
        // The span count comes from an integer resource, so resource qualifiers (for example
        // screen size) can change the number of grid columns.
        gridLayoutManager = GridLayoutManager(
            this,
            rows
        )
        recyclerhome.setLayoutManager(gridLayoutManager)
        // The adapter receives the list with its "-" placeholder entries, which mark the ad slots
        // inserted for non-premium users.
        val recyclerAdapter = RecyclerHomeAdapter(this,this, itemHomeDataList)
        recyclerhome.setAdapter(recyclerAdapter)
        story1.setOnClickListener{
            story1()
        }
        // The stories URL carries the same query parameters as the home URL but uses a different
        // path.
        try{
            val myurl2 = "https://appserver.example/" + getString(R.string.hbrecipes2) +"/commoncodes/storyviewdata.php?userid=" + android_id +"&appname=" + getString(R.string.appname) +"&lang=" + lang +"&region="+region+"&catname="+getString(R.string.catname)+ "&appvideos="+ getString(R.string.appvideos)
            loadStoriesFromServer(myurl2)
        }
        catch(e: Exception){}
    }//showResult End
    //</editor-fold>
    //<editor-fold desc="loadingStoriesFromServer">
    fun loadStoriesFromServer(urlarg:String){
        // Uses the same pattern as onCreate: a malformed string leaves url2 null, the fetch runs
        // on IO, and its Deferred goes to a main-thread closure with this activity.
        var url2: URL? = null
        try{
            url2 = URL(urlarg)
        }
        catch (e:MalformedURLException){}
        // The returned Deferred is what the main-thread closure receives. Both coroutines are
        // cancelled with the activity's lifecycle.
        val deferred2 = lifecycleScope.async (Dispatchers.IO) {
            HomeActivityLoadStoriesFromServerResultClosure(url2)(this)
        }
        lifecycleScope.launch(Dispatchers.Main) {
            HomeActivityLoadStoriesFromServerClosure(deferred2, this@HomeActivity)(this)
        }
    }
    //</editor-fold>
    //<editor-fold desc="jsonProcess2">
    fun jsonProcess2(data:String){//jsonProcess2 Begin
        // Expects the four arrays "videofeed", "kitchenstories", "userphotos" and "userrecipes".
        // Each loop skips the final entry and appends without clearing. A failure stops the
        // remaining arrays from being parsed, and earlier ones stay filled.
        try{
            val jsonObj = JSONObject(data)
            val jsonArray1 = jsonObj.get("videofeed") as JSONArray
            val jsonArray2 = jsonObj.get("kitchenstories") as JSONArray
            val jsonArray3 = jsonObj.get("userphotos") as JSONArray
            val jsonArray4 = jsonObj.get("userrecipes") as JSONArray
            // Video feed and kitchen story entries share the same six string fields and the same
            // ItemHomeVideoFeed type, so one preview layout serves both.
            for (i in 0..jsonArray1.length() - 2) {//for Begin
                val jsonObj:JSONObject = jsonArray1.get(i) as JSONObject
                val storyurl=jsonObj.get("storyurl") as String
                val storyimgurl=jsonObj.get("storyimgurl") as String
                val storytitle=jsonObj.get("storytitle") as String
                val storydesc=jsonObj.get("storydesc") as String
                val auther=jsonObj.get("auther") as String
                val autherimg=jsonObj.get("autherimg") as String
                itemHomeVideoFeedList.add(ItemHomeVideoFeed(storyurl,storyimgurl,storytitle, storydesc,auther,autherimg))
            }//for End
            for (i in 0..jsonArray2.length() - 2) {//for Begin
                val jsonObj:JSONObject = jsonArray2.get(i) as JSONObject
                val storyurl=jsonObj.get("storyurl") as String
                val storyimgurl=jsonObj.get("storyimgurl") as String
                val storytitle=jsonObj.get("storytitle") as String
                val storydesc=jsonObj.get("storydesc") as String
                val auther=jsonObj.get("auther") as String
                val autherimg=jsonObj.get("autherimg") as String
                itemHomeKitchenStoriesList.add(ItemHomeVideoFeed(storyurl,storyimgurl,storytitle, storydesc,auther,autherimg))
            }//for end
            for (i in 0..jsonArray3.length() - 2) {//for Begin
                val jsonObj:JSONObject = jsonArray3.get(i) as JSONObject
                val recipeid=jsonObj.get("recipeid") as String
                val imageurl=jsonObj.get("imageurl") as String
                val username=jsonObj.get("username") as String
                val userphoto=jsonObj.get("userphoto") as String
                itemHomeUserPhotosStoriesList.add(ItemHomePhotoFeed(recipeid, imageurl,username, userphoto ))
            }//for end
            for (i in 0..jsonArray4.length() - 2) {//for Begin
                val jsonObj:JSONObject = jsonArray4.get(i) as JSONObject
                val id=jsonObj.get("id") as String
                val name=jsonObj.get("name") as String
                val username=jsonObj.get("username") as String
                val photourl=jsonObj.get("photourl") as String
                val imageurl=jsonObj.get("imageurl") as String
                itemHomeUserRecipesStoriesList.add(ItemHomeRecipeFeed(id, name,username,photourl, imageurl ))
            }//for end
        }
        catch(e:Exception){}
    }//jsonProcess2 End
    //</editor-fold>
    //<editor-fold desc="showResult2">
    fun showResult2(){//showResult2 Begin
        try{
            var appname=getString(R.string.appname)
            // "%20" is removed from the app name before building image file names. For example,
            // "Rice%20Recipes" gives ".../stories/RiceRecipes1.webp" for ring 2.
            appname=appname.replace("%20","")
            Glide.with(this)
                .load("https://mediahost.example/images/stories/" + appname + "1.webp")
                .circleCrop()
                .into(story2)
            Glide.with(this)
                .load("https://mediahost.example/images/stories/" + appname + "2.webp")
                .circleCrop()
                .into(story3)
            Glide.with(this)
                .load("https://mediahost.example/images/stories/" + appname + "3.webp")
                .circleCrop()
                .into(story4)
            Glide.with(this)
                .load("https://mediahost.example/images/stories/" + appname + "4.webp")
                .circleCrop()
                .into(story5)

            // Each ring reads the key saved when that story set was last finished. Kitchen and
            // video stories store storyurl, photos store imageurl and recipes store id.
            val pffget =getSharedPreferences("pref",MODE_PRIVATE)
            val storys1seen =  pffget.getString("kitchenstoryseen","").toString()
            val storys2seen =  pffget.getString("videofeedseen","").toString()
            val storys3seen =  pffget.getString("userphotosseen","").toString()
            val storys4seen =  pffget.getString("recipestoryseen","").toString()
            // A ring gets the "seen" border only when the saved key matches the current first
            // item. When the server's first item changes, the ring stays unmarked. An empty list
            // throws on get(0), and the catch then skips every listener and visibility change
            // below.
            if(storys1seen== itemHomeKitchenStoriesList.get(0).storyurl) story2.setBackgroundResource(R.drawable.circle_border_seen)
            if(storys2seen== itemHomeVideoFeedList.get(0).storyurl) story3.setBackgroundResource(R.drawable.circle_border_seen)
            if(storys3seen== itemHomeUserPhotosStoriesList.get(0).imageurl) story4.setBackgroundResource(R.drawable.circle_border_seen)
            if(storys4seen== itemHomeUserRecipesStoriesList.get(0).id) story5.setBackgroundResource(R.drawable.circle_border_seen)

            // Ring 2 opens kitchen stories in a fullscreen dialog styled by themeflag and binds
            // the shared dialog view fields to this dialog.
            story2.setOnClickListener{
                val dialog: Dialog
                if(themeflag==1)
                    dialog = Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                else
                    dialog = Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialogbox_story_preview)
                autherImageview = dialog.findViewById(R.id.autherImageview)
                authernameTextview = dialog.findViewById(R.id.authernameTextview)
                videoImgeview = dialog.findViewById(R.id.videoImgeview)
                viewleft=dialog.findViewById(R.id.viewleft)
                viewright=dialog.findViewById(R.id.viewright)
                videotitleTextview = dialog.findViewById(R.id.videotitleTextview)
                watchvideoButton = dialog.findViewById(R.id.watchvideoButton)
                closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview)
                watchvideoButton.text = getString(R.string.watch_video)

                // Tapping the left area steps back. Going below 0 resets the pointer to 0 and
                // closes the dialog without marking the ring as seen.
                viewleft.setOnClickListener{
                    kitchenstoriespreviewpointer--
                    if(kitchenstoriespreviewpointer<0){
                        kitchenstoriespreviewpointer=0
                        dialog.dismiss()
                    }
                    else kitchenstoryviewPreview(kitchenstoriespreviewpointer)
                }
                // Tapping the right area steps forward. With 3 stories, the pointer moves 0→1→2,
                // and the next tap makes 3, which is past index 2. The pointer then resets to 0,
                // the dialog closes, and the first story's key is saved so the ring shows as seen.
                viewright.setOnClickListener{
                    kitchenstoriespreviewpointer++
                    if(kitchenstoriespreviewpointer>itemHomeKitchenStoriesList.size - 1){
                        kitchenstoriespreviewpointer=0
                        dialog.dismiss()
                        val pff =getSharedPreferences("pref",MODE_PRIVATE).edit()
                        pff.putString("kitchenstoryseen", itemHomeKitchenStoriesList.get(0).storyurl)
                        pff.commit()
                        story2.setBackgroundResource(R.drawable.circle_border_seen)
                    }
                    else kitchenstoryviewPreview(kitchenstoriespreviewpointer)
                }
                // The dialog opens at the stored pointer, which may not be 0 if the user last
                // closed it with the close button.
                kitchenstoryviewPreview(kitchenstoriespreviewpointer)

                // The close button keeps the pointer, so the next opening resumes at the same
                // story.
                closebuttonImageview.setOnClickListener{
                    dialog.dismiss()
                }
                dialog.show()
            }
            // Ring 3 runs the same dialog flow over the video feed, using videopreviewpointer and
            // the "videofeedseen" key.
            story3.setOnClickListener{
                val dialog: Dialog
                if(themeflag==1)
                    dialog = Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                else
                    dialog = Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialogbox_story_preview)
                autherImageview = dialog.findViewById(R.id.autherImageview)
                authernameTextview = dialog.findViewById(R.id.authernameTextview)
                videoImgeview = dialog.findViewById(R.id.videoImgeview)
                viewleft=dialog.findViewById(R.id.viewleft)
                viewright=dialog.findViewById(R.id.viewright)
                videotitleTextview = dialog.findViewById(R.id.videotitleTextview)
                watchvideoButton = dialog.findViewById(R.id.watchvideoButton)
                closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview)
                watchvideoButton.text = getString(R.string.watch_video)

                // This has the same left-edge rule as the kitchen dialog: stepping below 0 closes
                // the dialog without saving seen state.
                viewleft.setOnClickListener{
                    videopreviewpointer--
                    if(videopreviewpointer<0){
                        videopreviewpointer=0
                        dialog.dismiss()
                    }
                    else storyviewPreview(videopreviewpointer)
                }
                // This has the same right-edge rule: stepping past the last video resets the
                // pointer, saves the first storyurl and marks ring 3 as seen.
                viewright.setOnClickListener{
                    videopreviewpointer++
                    if(videopreviewpointer>itemHomeVideoFeedList.size - 1){
                        videopreviewpointer=0
                        dialog.dismiss()
                        val pff =getSharedPreferences("pref",MODE_PRIVATE).edit()
                        pff.putString("videofeedseen", itemHomeVideoFeedList.get(0).storyurl)
                        pff.commit()
                        story3.setBackgroundResource(R.drawable.circle_border_seen)
                    }
                    else storyviewPreview(videopreviewpointer)
                }
                storyviewPreview(videopreviewpointer)

                closebuttonImageview.setOnClickListener{
                    dialog.dismiss()
                }
                dialog.show()
            }
            // Rings 4 and 5 delegate to story4() and story5(), which build their own dialogs.
            story4.setOnClickListener{
                story4()
            }
            story5.setOnClickListener{
                story5()
            }
            // The rings are made visible only after all images, seen marks and listeners are set.
            // Any earlier exception skips these lines.
            story2.visibility = View.VISIBLE
            story3.visibility = View.VISIBLE
            story4.visibility = View.VISIBLE
            story5.visibility = View.VISIBLE
        }
      catch(e:Exception){}
    }//showResult2 End
    //</editor-fold>
    //<editor-fold desc="card0">
    fun card0(){
        // Opens the banner grid, with the parsed banner title as the page title and sorting turned
        // off.
        val myurl= "https://appserver.example/" + getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region="+region// the url of the webpage you want to specify
        val intent = Intent(this, GridActivity::class.java)
        intent.putExtra("url", myurl)
        intent.putExtra("pageTitle", bannertitle)
        intent.putExtra("sortable", "no")
        startActivity(intent)
    }
    //</editor-fold>
    //<editor-fold desc="card1">
   fun card1(){
        // Opens the second card's grid, which filters by category. It also passes paging "no",
        // which the banner card does not send.
        val myurl= "https://appserver.example/" + getString(R.string.hbrecipes2) + "/commoncodes/newarrivals2.php?lang=" + lang + "&catname="+ getString(R.string.catname)+ "&region=" + region// the url of the webpage you want to specify
        val intent = Intent(this, GridActivity::class.java)
        intent.putExtra("url", myurl)
        intent.putExtra("pageTitle", getString(R.string.banner2))
        intent.putExtra("sortable", "no")
        intent.putExtra("paging", "no")
        startActivity(intent)
    }
    //</editor-fold>
    //<editor-fold desc="story1()">
    fun story1(){
        // The first ring always opens the user's profile screen, whatever photo it shows.
        startActivity(Intent(this,UserProfileActivity::class.java))
    }
    //</editor-fold>
    //<editor-fold desc="story4">
    fun story4(){
        // Ring 4 shows user photo stories. The title view is hidden because photo entries have no
        // title, and the button reads "view recipe" because it leads to a recipe page.
        val dialog: Dialog
        if(themeflag==1)
            dialog = Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        else
            dialog = Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_story_preview)
        autherImageview = dialog.findViewById(R.id.autherImageview)
        authernameTextview = dialog.findViewById(R.id.authernameTextview)
        videoImgeview = dialog.findViewById(R.id.videoImgeview)
        viewleft=dialog.findViewById(R.id.viewleft)
        viewright=dialog.findViewById(R.id.viewright)
        videotitleTextview = dialog.findViewById(R.id.videotitleTextview)
        watchvideoButton = dialog.findViewById(R.id.watchvideoButton)
        closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview)
        videotitleTextview.visibility = View.GONE
        watchvideoButton.text = getString(R.string.view_recipe)

        // Navigation here follows the same rule: stepping below 0 resets the pointer and closes
        // the dialog without saving.
        viewleft.setOnClickListener{
            photostoriespreviewpointer--
            if(photostoriespreviewpointer<0){
                photostoriespreviewpointer=0
                dialog.dismiss()
            }
            else photostoryviewPreview(photostoriespreviewpointer)
        }
        // Stepping past the last photo resets the pointer, saves the first entry's imageurl as
        // seen and sets the seen border on ring 4.
        viewright.setOnClickListener{
            photostoriespreviewpointer++
            if(photostoriespreviewpointer>itemHomeUserPhotosStoriesList.size - 1){
                photostoriespreviewpointer=0
                dialog.dismiss()
                val pff =getSharedPreferences("pref",MODE_PRIVATE).edit()
                pff.putString("userphotosseen", itemHomeUserPhotosStoriesList.get(0).imageurl)
                pff.commit()
                story4.setBackgroundResource(R.drawable.circle_border_seen)
            }
            else photostoryviewPreview(photostoriespreviewpointer)
        }
        photostoryviewPreview(photostoriespreviewpointer)

        closebuttonImageview.setOnClickListener{
            dialog.dismiss()
        }
        dialog.show()
    }
    //</editor-fold>
    //<editor-fold desc="story5">
    fun story5(){
        // Ring 5 shows user recipe stories. Unlike ring 4, the title stays visible and shows each
        // recipe's name.
        val dialog: Dialog
        if(themeflag==1)
            dialog = Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        else
            dialog = Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_story_preview)
        autherImageview = dialog.findViewById(R.id.autherImageview)
        authernameTextview = dialog.findViewById(R.id.authernameTextview)
        videoImgeview = dialog.findViewById(R.id.videoImgeview)
        viewleft=dialog.findViewById(R.id.viewleft)
        viewright=dialog.findViewById(R.id.viewright)
        videotitleTextview = dialog.findViewById(R.id.videotitleTextview)
        watchvideoButton = dialog.findViewById(R.id.watchvideoButton)
        closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview)
        watchvideoButton.text = getString(R.string.view_recipe)
        // Stepping below 0 resets recipestoriespreviewpointer and closes the dialog without saving
        // seen state.
        viewleft.setOnClickListener{
            recipestoriespreviewpointer--
            if(recipestoriespreviewpointer<0){
                recipestoriespreviewpointer=0
                dialog.dismiss()
            }
            else recipestoryviewPreview(recipestoriespreviewpointer)
        }
        // Stepping past the last recipe resets the pointer, stores the first recipe's id under
        // "recipestoryseen" and marks ring 5 as seen.
        viewright.setOnClickListener{
            recipestoriespreviewpointer++
            if(recipestoriespreviewpointer>itemHomeUserRecipesStoriesList.size - 1){
                recipestoriespreviewpointer=0
                dialog.dismiss()
                val pff =getSharedPreferences("pref",MODE_PRIVATE).edit()
                pff.putString("recipestoryseen", itemHomeUserRecipesStoriesList.get(0).id)
                pff.commit()
                story5.setBackgroundResource(R.drawable.circle_border_seen)
            }
            else recipestoryviewPreview(recipestoriespreviewpointer)
        }
        recipestoryviewPreview(recipestoriespreviewpointer)

        closebuttonImageview.setOnClickListener{
            dialog.dismiss()
        }
        dialog.show()
    }
    //</editor-fold>
    //<editor-fold desc="onResume">
    override fun onResume() {
        // The other navigation items open new activities and leave their item checked. Checking
        // Home here makes the bar match this screen again on return.
        super.onResume()
        bottomNavigationView.getMenu().findItem(R.id.home).setChecked(true)
    }
    //</editor-fold>
    //<editor-fold desc="storyviewPreview">
    fun storyviewPreview(i:Int){
        // The index must be valid for the video feed list. The button listener is replaced on
        // every call and captures this index, so it always opens the story currently shown.
        Glide.with(this)
            .load(itemHomeVideoFeedList.get(i).autherimg)
            .circleCrop()
            .into(autherImageview)
        authernameTextview.text = itemHomeVideoFeedList.get(i).auther
        Glide.with(this)
            .load(itemHomeVideoFeedList.get(i).storyimgurl)
            .fitCenter()
            .into(videoImgeview)
        videotitleTextview.text = itemHomeVideoFeedList.get(i).storytitle
        // Every field VideoPreviewActivity needs is passed as an extra under the same keys used by
        // the kitchen story preview.
        watchvideoButton.setOnClickListener{
            val intent = Intent(this,VideoPreviewActivity::class.java)
            intent.putExtra("storyurl",itemHomeVideoFeedList.get(i).storyurl)
            intent.putExtra("storyimgurl",itemHomeVideoFeedList.get(i).storyimgurl)
            intent.putExtra("auther",itemHomeVideoFeedList.get(i).auther)
            intent.putExtra("autherimg",itemHomeVideoFeedList.get(i).autherimg)
            intent.putExtra("storytitle",itemHomeVideoFeedList.get(i).storytitle)
            startActivity(intent)
        }
    }
    //</editor-fold>
    //<editor-fold desc="kitchenstoryviewPreview">
    fun kitchenstoryviewPreview(i:Int){
        // This mirrors storyviewPreview but reads the kitchen story list. It opens the same
        // VideoPreviewActivity with identical extra keys.
        Glide.with(this)
            .load(itemHomeKitchenStoriesList.get(i).autherimg)
            .circleCrop()
            .into(autherImageview)
        authernameTextview.text = itemHomeKitchenStoriesList.get(i).auther
        Glide.with(this)
            .load(itemHomeKitchenStoriesList.get(i).storyimgurl)
            .fitCenter()
            .into(videoImgeview)
        videotitleTextview.text = itemHomeKitchenStoriesList.get(i).storytitle
        watchvideoButton.setOnClickListener{
            val intent = Intent(this,VideoPreviewActivity::class.java)
            intent.putExtra("storyurl",itemHomeKitchenStoriesList.get(i).storyurl)
            intent.putExtra("storyimgurl",itemHomeKitchenStoriesList.get(i).storyimgurl)
            intent.putExtra("auther",itemHomeKitchenStoriesList.get(i).auther)
            intent.putExtra("autherimg",itemHomeKitchenStoriesList.get(i).autherimg)
            intent.putExtra("storytitle",itemHomeKitchenStoriesList.get(i).storytitle)
            startActivity(intent)
        }
    }
    //</editor-fold>
    //<editor-fold desc="photostoryviewPreview">
    fun photostoryviewPreview(i:Int){
        // No title is set here, since story4 hides the title view for photo stories. The button
        // opens the recipe the photo belongs to.
        Glide.with(this)
            .load(itemHomeUserPhotosStoriesList.get(i).userphoto)
            .circleCrop()
            .into(autherImageview)
        authernameTextview.text = itemHomeUserPhotosStoriesList.get(i).username
        Glide.with(this)
            .load(itemHomeUserPhotosStoriesList.get(i).imageurl)
            .fitCenter()
            .into(videoImgeview)
        watchvideoButton.setOnClickListener{
            // The detail URL combines the photo's recipeid with the current language. The same id
            // and language are also passed as separate extras, with an empty page title.
            val myweburl = "https://appserver.example/" + getString(R.string.hbrecipes2) + "/commoncodes/searchdetails4.php?id=" + itemHomeUserPhotosStoriesList.get(i).recipeid + "&lang=" + lang
            val intent = Intent(this, DetailActivity::class.java)
            intent.putExtra("url", myweburl)
            intent.putExtra("id", itemHomeUserPhotosStoriesList.get(i).recipeid)
            intent.putExtra("lang", lang)
            intent.putExtra("pageTitle","")
            startActivity(intent)
        }
    }
    //</editor-fold>
    //<editor-fold desc="recipestoryviewPreview">
    fun recipestoryviewPreview(i:Int){
        // The index must be valid for the user recipe list. The recipe name fills both the title
        // view here and the page title of the screen the button opens.
        Glide.with(this)
            .load(itemHomeUserRecipesStoriesList.get(i).userphoto)
            .circleCrop()
            .into(autherImageview)
        authernameTextview.text = itemHomeUserRecipesStoriesList.get(i).username
        Glide.with(this)
            .load(itemHomeUserRecipesStoriesList.get(i).imageurl)
            .fitCenter()
            .into(videoImgeview)
        videotitleTextview.text = itemHomeUserRecipesStoriesList.get(i).name
        // MyRecipeDetailActivity receives the detail URL, the recipe id, the name and a "frompage"
        // of "home".
        watchvideoButton.setOnClickListener{
            val myweburl= "https://appserver.example/" + getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail2.php?id=" + itemHomeUserRecipesStoriesList.get(i).id
            val intent = Intent(this, MyRecipeDetailActivity::class.java)
            intent.putExtra("url", myweburl)
            intent.putExtra("id", itemHomeUserRecipesStoriesList.get(i).id)
            intent.putExtra("pageTitle",itemHomeUserRecipesStoriesList.get(i).name)
            intent.putExtra("frompage","home")
            startActivity(intent)
        }
    }
    //</editor-fold>
    //<editor-fold desc="Premium user share preferences setting">
    /**Premium User methods- getting the premiumuser into the sharedpreferences */
    //<editor-fold desc="onPurchasesUpdated">
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The billing library calls this for purchase updates on this client. The premium flag in
        // preferences is refreshed only by queryPurchases.
        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
        } else if (billingResult?.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }
    //</editor-fold>
    //<editor-fold desc="handlePurchase">
    fun handlePurchase(purchase: Purchase) {
        // Only purchases in the PURCHASED state are acknowledged, so pending ones are skipped.
        if (purchase.purchaseState === Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener =  object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {}
            }
            // Acknowledging an already acknowledged purchase is skipped. billingClient!! relies on
            // this method being reached only from queryPurchases, after a successful setup.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams: AcknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            }
        }
    }
    //</editor-fold>
    //<editor-fold desc="queryPurchases">
    fun queryPurchases() {
        // One editor is created and committed from inside the async callbacks. Only the stored
        // flag changes. The premiumuser field keeps its value until onCreate or jsonProcess reads
        // the preference again.
        val pref=getSharedPreferences("pref", MODE_PRIVATE).edit()
        billingClient!!.let{billingClient->
            val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            // Subscriptions are checked first, and one-time products only when no subscription is
            // in the PURCHASED state. If either check finds one, the user is premium. If neither
            // does, 0 is stored.
            queryPurchaseParams.setProductType(BillingClient.ProductType.SUBS)
            val purchasesResult = billingClient.queryPurchasesAsync(
                queryPurchaseParams.build()
            ){billingResult,subscriptionlist->
                if(subscriptionlist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }){
                    // Every purchase in the list is handed to handlePurchase, which acknowledges
                    // only those that are PURCHASED and not yet acknowledged.
                    pref.putInt("premiumuser",1)
                    pref.commit()
                    for(purchase in subscriptionlist){
                        handlePurchase(purchase)
                    }
                }
                else{
                    // This second query runs inside the first callback, so it starts only after
                    // the subscription result has arrived.
                    val queryPurchaseParams = QueryPurchasesParams.newBuilder()
                    queryPurchaseParams.setProductType(BillingClient.ProductType.INAPP)
                    val purchasesResult = billingClient.queryPurchasesAsync(queryPurchaseParams.build()){
                            billingResult,inapplist->
                            if(inapplist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }){
                                pref.putInt("premiumuser",1)
                                pref.commit()
                                for(purchase in inapplist){
                                    handlePurchase(purchase)
                                }
                            }
                            else{
                                // With no purchased subscription or product, 0 is stored, which
                                // turns ads and prompts back on at the next read.
                                pref.putInt("premiumuser",0)
                                pref.commit()
                            }
                    }
                }
            }
        }
    }
    /**
     * The message joins three strings with no separators, so any spacing has to come from the
     * string resources.
     */
    fun ratingDialogbox() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialogbox_promote)
        dialog.show()
        val messageTextview = dialog.findViewById<TextView>(R.id.messageTextview)
        val laterButton = dialog.findViewById<TextView>(R.id.laterButton)
        val neverButton = dialog.findViewById<TextView>(R.id.neverButton)
        val rateButton = dialog.findViewById<TextView>(R.id.rateButton)
        messageTextview.text = getString(R.string.enjoyed_using) + getString(R.string.toolbarname) + getString(R.string.would_you_rate)
        // "Later" increments ratevar, for example from 1 to 2. The value stays nonzero, so the
        // dialog appears again on the next launch.
        laterButton.setOnClickListener{
            ratevar++
            val ppff = getSharedPreferences("pref", MODE_PRIVATE).edit()
            ppff.putInt("ratevar",ratevar)
            ppff.commit()
            dialog.dismiss()
        }
        // "Never" stores 0, so the rating dialog is never shown again and non-premium users get
        // the premium dialog instead.
        neverButton.setOnClickListener{
            val ppff = getSharedPreferences("pref", MODE_PRIVATE).edit()
            ppff.putInt("ratevar",0)
            ppff.commit()
            dialog.dismiss()
        }
        // "Rate" also stores 0 before leaving, so the prompt stops even if the store page cannot
        // be opened.
        rateButton.setOnClickListener{
            val ppff = getSharedPreferences("pref", MODE_PRIVATE).edit()
            ppff.putInt("ratevar",0)
            ppff.commit()
            val intent = Intent(Intent.ACTION_VIEW)
            // The store app URI is tried first. If no activity can handle it, the same intent is
            // retried with the web store URL.
            intent.data = Uri.parse("market://details?id=" + getString(R.string.packagename))
            if (!MyStartActivity(intent)) {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.packagename))
                MyStartActivity(intent)
            }
            dialog.dismiss()
        }
    }
    fun premiumDialogbox() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialogbox_premium)
        dialog.show()
        // Showing the dialog is logged as its own analytics event, separate from the button events
        // below.
        try{
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle= Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "premiumDialogbox")
            mFirebaseAnalytics.logEvent(getString(R.string.appname)+"_premiumDialogbox", bundle)
        }
        catch (e:Exception){}

        val dialogb2 = dialog.findViewById<Button>(R.id.dialogb2)
        val dialogb3 = dialog.findViewById<Button>(R.id.dialogb3)

        // "Later" only closes the dialog and logs the choice. It changes no preference, so the
        // prompt returns on later launches.
        dialogb2.setOnClickListener{
            dialog.dismiss()
            try{
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle= Bundle()
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "premiumDialogbox_Later")
                mFirebaseAnalytics.logEvent(getString(R.string.appname)+"_premiumDialogbox_Later", bundle)
            }
            catch (e:Exception){}
        }
        // The purchase button opens PurchaseActivity and logs the choice. The stored premium flag
        // is refreshed only by the billing query on a later start.
        dialogb3.setOnClickListener{
            startActivity(Intent(this,PurchaseActivity::class.java))
            dialog.dismiss()
            try{
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle= Bundle()
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "premiumDialogbox_Purchase")
                mFirebaseAnalytics.logEvent(getString(R.string.appname)+"_premiumDialogbox_Purchase", bundle)
            }
            catch (e:Exception){}
        }
    }
    //</editor-fold>
    //</editor-fold>
    //<editor-fold desc="MyStartActivity">
    private fun MyStartActivity(aIntent: Intent): Boolean {//JumpMyStartActivity Begin
        return try {
            // Returns false only when no activity can handle the intent, which lets the caller try
            // another URI. Other exceptions are not caught.
            startActivity(aIntent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
    //</editor-fold>
    //<editor-fold desc="loadAd">
    fun loadAd(){//loadAd Begin
        if(premiumuser==0){
            // Ads are requested only when premiumuser is 0. The ad unit id comes from a string
            // resource.
            var adRequest = AdRequest.Builder().build()
            // The callbacks only update mInterstitialAd. A failed load sets it to null, so card
            // taps navigate without an ad.
            InterstitialAd.load(this,getString(R.string.full_ad_unit_id_2), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        }
    }//loadAd End
    //</editor-fold>
    //<editor-fold desc="User Consent">
    /**User Consent */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    fun requestConsent(){//requestConsent Begin
        // The request does not tag the user as under the age of consent.
        // isMobileAdsInitializeCalled, declared just above, guards against initializing the ads
        // SDK twice.
        var params =  ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        // On a successful update, the consent form is shown only if the platform requires it, and
        // the SDK is initialized once ads may be requested. The failure callback takes no action.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this)
                    {
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk()
                            }
                    }
                },
                {
                }
        )

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }//requestConsent End

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value. The first caller sees false and initializes. Every
        // later call, from either consent path, returns early.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)

    }
    //</editor-fold>
}//class End
