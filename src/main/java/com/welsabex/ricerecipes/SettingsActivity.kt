/*
 * Builds the settings screen. It reads the private "pref" preferences, picks and stores a theme
 * before inflating the layout, then wires each row to a screen, a dialog, an external link or a
 * service call. Shared state is the preference file: onCreate reads theme_selection, premiumuser,
 * displayname, photourl, lang and notification, while the notification handler and themeDialogbox
 * write back to it. Picking a theme in the dialog stores the selection and restarts the task at
 * HomeActivity through themeApplied. Non-premium users also get a banner ad and, when consent
 * rules require it, a privacy-options row.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

class SettingsActivity : AppCompatActivity() {
    /**
     * Language code from preferences, read in onCreate. It forms the messaging topic
     * "recipe_<lang>", so the subscribe and unsubscribe calls target the same topic for the
     * current language.
     */
    lateinit var lang : String
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout
    lateinit var db: DatabaseHandler
    lateinit var themestatus : TextView
    lateinit var languages : TextView
    lateinit var themelin: LinearLayout
    lateinit var accountLinearlayout : LinearLayout
    lateinit var premiumlin : LinearLayout
    lateinit var profileimg : ImageView
    lateinit var signinTextview : TextView
    lateinit var removeads : TextView
    lateinit var premiumcrown : ImageView
    lateinit var notificationLinearlayout: LinearLayout
    lateinit var notificationTextview: TextView
    lateinit var moreapp : TextView
    lateinit var shareapp : TextView
    lateinit var terms : TextView
    lateinit var adpersonalisation : TextView
    lateinit var yt : ImageView
    lateinit var fb : ImageView
    lateinit var insta : ImageView
    lateinit var notificationstatusTextview: TextView
    lateinit var progressBar: com.google.android.material.progressindicator.LinearProgressIndicator
    /**
     * Set to 1 when onCreate settles on the dark style and 0 for the light style. It decides which
     * style setTheme applies.
     */
    var themeflag = 0
    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Values are read once here, so premiumuser, displayname and theme_selection reflect the
        // state at creation time. Handlers that capture them do not see later writes, except the
        // notification handler, which rereads its key.
        val sf = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val theme_selection = sf.getInt("theme_selection", 0)
        val premiumuser = sf.getInt("premiumuser",0)
        val displayname = sf.getString("displayname","")
        val photoURL = sf.getString("photourl","")
        lang = sf!!.getString("lang","").toString()
        // In this key, 0 means notifications are on and 1 means they are off. The label and the
        // toggle both follow this meaning.
        val notification = sf.getInt( "notification",0)

        // One editor is shared by onCreate and the notification callbacks. Each write is followed
        // by commit, which stores it synchronously.
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        // Selection 0 follows the system night mode, 1 forces light and 2 forces dark. For
        // example, selection 0 on a device in night mode stores DarkTheme under "theme" and sets
        // themeflag to 1. Any other selection value matches no branch, so themeflag stays 0.
        when (theme_selection) {
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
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
        // style's attributes. Calling it afterwards would leave this screen in the manifest theme.
        if(themeflag == 1){
            setTheme(R.style.DarkTheme)
        }else{
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_settings)

        db = DatabaseHandler(this)


        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        // Enables the up arrow. onOptionsItemSelected turns its android.R.id.home click into
        // finish().
        setSupportActionBar(toolbar)
        if(getSupportActionBar()!=null){
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.settings)
        themelin = findViewById(R.id.themelin)
        themestatus = findViewById(R.id.themestatus)
        languages = findViewById(R.id.languages)
        accountLinearlayout = findViewById(R.id.accountLinearlayout)
        profileimg = findViewById(R.id.profileimg)
        signinTextview = findViewById(R.id.signinTextview)
        premiumlin = findViewById(R.id.premiumlin)
        removeads = findViewById(R.id.removeads)
        premiumcrown = findViewById(R.id.premiumcrown)
        notificationLinearlayout = findViewById(R.id.notificationLinearlayout)
        notificationTextview = findViewById(R.id.notificationTextview)
        notificationstatusTextview = findViewById(R.id.notificationstatusTextview)
        moreapp = findViewById(R.id.moreapp)
        shareapp = findViewById(R.id.shareapp)
        terms = findViewById(R.id.terms)
        adpersonalisation = findViewById(R.id.adpersonalisation)
        yt = findViewById(R.id.yt)
        fb = findViewById(R.id.fb)
        insta = findViewById(R.id.insta)
        progressBar = findViewById(R.id.progressBar)

        // The status label comes from the stored flag. The click handler later flips both the
        // label and the flag, but only after the topic call succeeds.
        if(notification == 0)
        {
            notificationstatusTextview.setText("ON")
        }
        else
        {
            notificationstatusTextview.setText("OFF")
        }

        val activity = this@SettingsActivity
        notificationLinearlayout.setOnClickListener {

            // On API 33 and above, posting notifications is a runtime permission, so
            // PermissionUtils is called with request code 1. The topic toggle below runs right
            // away and does not wait for the permission result.
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU)
            {
                PermissionUtils.requestPermission(this@SettingsActivity, 1, "android.permission.POST_NOTIFICATIONS")
            }

            // Disabling the row and showing progress until the completion callback stops a second
            // tap from starting another topic call while one is still pending.
            notificationLinearlayout.setClickable(false)
            progressBar.setVisibility(View.VISIBLE)
            // Rereads the flag instead of using the onCreate value, because earlier taps on this
            // screen may have changed it.
            val value = sf.getInt("notification",0)

            // Flag 0 (currently ON) leads to unsubscribing and, on success, storing 1 with the
            // label OFF. If the task fails, the flag and label stay unchanged, but the progress
            // bar is still hidden and the row re-enabled.
            if(value == 0)
            {
                Firebase.messaging.unsubscribeFromTopic("recipe_${lang}")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            notificationstatusTextview.setText("OFF")
                            editor.putInt("notification", 1)
                            editor.commit()
                        }
                        progressBar.setVisibility(View.GONE)
                        notificationLinearlayout.setClickable(true)
                    }
            }
            else{
                // This is the reverse path: it subscribes and, on success, stores 0 and shows ON,
                // with the same failure handling as the unsubscribe path.
                Firebase.messaging.subscribeToTopic("recipe_${lang}")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            notificationstatusTextview.setText("ON")
                            editor.putInt("notification", 0)
                            editor.commit()
                        }
                        progressBar.setVisibility(View.GONE)
                        notificationLinearlayout.setClickable(true)
                    }
            }

        }
        when(theme_selection){
            0 -> themestatus.setText(getString(R.string.system_default))
            1 -> themestatus.setText(getString(R.string.light))
            2 -> themestatus.setText(getString(R.string.dark))
        }
        // Opens the language picker with the extra enableBackpress set to "yes".
        languages.setOnClickListener {
            val languageIntent = Intent(activity, LanguageActivity::class.java)
            languageIntent.putExtra("enableBackpress", "yes")
            activity.startActivity(languageIntent)
        }
        themelin.setOnClickListener {
            activity.themeDialogbox()
        }
        // An empty display name is treated as signed out, which hides the avatar. When signed in,
        // an empty photourl or the fixed default-image address loads the launcher icon instead,
        // cropped to a circle.
        if(displayname != ""){
            profileimg.setVisibility(View.VISIBLE)
            signinTextview.setText(displayname)
            if(photoURL != "https://app-host.example/images/default.jpg" && photoURL != "") Glide.with(this).load(photoURL).circleCrop().into(profileimg) else  Glide.with(this).load(R.mipmap.ic_launcher).circleCrop().into(profileimg)
        }else{
            profileimg.setVisibility(View.GONE)
        }
        accountLinearlayout.setOnClickListener{
            activity.startActivity(Intent(activity, UserProfileActivity::class.java))
        }
        // premiumuser was captured at creation. A value of 1 shows the member dialog, and any
        // other value opens PurchaseActivity.
        premiumlin.setOnClickListener{
            if(premiumuser == 1){
                val factory = this.layoutInflater
                val layoutDialog = factory.inflate(R.layout.dialogbox_premium_user, null)
                val manage_subscription = layoutDialog.findViewById<TextView>(R.id.manage_subscription)
                val dialog = AlertDialog.Builder(this).setCancelable(true).setView(layoutDialog).create()
                dialog.show()
                // Opens the store's subscriptions page. The dialog is not dismissed, so it is
                // still there when the user returns.
                manage_subscription.setOnClickListener{
                    val myIntent = Intent(Intent.ACTION_VIEW)
                    myIntent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
                    startActivity(myIntent)
                }
            }else{
                startActivity(Intent(this, PurchaseActivity::class.java))
            }
        }
        if(premiumuser == 1){
            removeads.setText(getString(R.string.premium_member))
            premiumcrown.setImageResource(R.drawable.crown)
        }else{
            removeads.setText(getString(R.string.purchase_menu))
            premiumcrown.setImageResource(R.drawable.ic_premium)
        }
        moreapp.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            // The store search uses the publisher name from R.string.console.
            intent.data = Uri.parse("market://search?q=pub:" + getString(R.string.console))
            // Fall back to the web store when no market app can handle the link
            if (!MyStartActivity(intent)) {
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.console))
                // The result of this second attempt is ignored. If no app handles the web link
                // either, the tap does nothing.
                MyStartActivity(intent)
            }
        }
        shareapp.setOnClickListener{
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_app_caption) + " https://play.google.com/store/apps/details?id=" + getString(R.string.packagename)
            )
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
        }
        val policyText = getString(R.string.privacy) + " " + "&" + " " +getString(R.string.terms)
        terms.setText(policyText)
        // Any exception from starting the viewer is swallowed, so the tap simply does nothing when
        // no app can open the link.
        terms.setOnClickListener{
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.policy-site.example/privacy.html")
                    )
                )
            } catch (e: Exception) {


            }
        }
        // The ad-personalisation row shows only for non-premium users and only when the consent
        // SDK reports privacy options as REQUIRED. It reads the consent state the SDK already
        // holds and does not request an update here.
        if(premiumuser == 0){
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)
            if (consentInformation.privacyOptionsRequirementStatus ===
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                adpersonalisation.setVisibility(View.VISIBLE)
            }
            else{
                adpersonalisation.setVisibility(View.GONE)
            }
        }else{
            adpersonalisation.setVisibility(View.GONE)
        }
        // The listener is attached even when the row is hidden. Any error passed to the form
        // callback is ignored.
        adpersonalisation.setOnClickListener{
            UserMessagingPlatform.showPrivacyOptionsForm(this@SettingsActivity
            ) { error ->

            }
        }
        // Tries the app by package first. When that package is missing, startActivity throws
        // ActivityNotFoundException and the catch opens the same address without a package,
        // usually in a browser.
        yt.setOnClickListener {
            try {
                val intent= Intent(Intent.ACTION_VIEW)
                intent.data= Uri.parse("https://www.youtube.com/channel/CHANNEL_ID")
                intent.setPackage("com.google.android.youtube")
                startActivity(intent)
            } catch (e: Exception) {
                //If youtube is not installed or any other exception occurred redirect to browser
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID")))
            }
        }
        fb.setOnClickListener {
            // The resolveActivity check means the intent is started only when some app can handle
            // it. Otherwise the tap is silently ignored rather than throwing.
            val facebookIntent = this@SettingsActivity.getOpenFacebookIntent(this@SettingsActivity)
            if (facebookIntent != null) {
                if (facebookIntent.resolveActivity(this@SettingsActivity.packageManager) != null) {
                    this@SettingsActivity.startActivity(facebookIntent)
                }
            }
        }
        insta.setOnClickListener {
            val intent =this@SettingsActivity.getOpenInstaIntent(this@SettingsActivity)
            if(intent!= null){
                if(intent.resolveActivity(packageManager)!=null){
                    this@SettingsActivity.startActivity(intent)}}
        }
        // The ad frame starts hidden and is shown only after a banner has been added for a
        // non-premium user.
        val frameLayout: FrameLayout = findViewById<FrameLayout>(R.id.ad_frame)
        frameLayout.setVisibility(View.GONE)
        if (premiumuser == 0){
            // The adaptive banner height is computed for a width of 320 dp in the current
            // orientation.
            val adSize: AdSize =
                AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320)
            // Create the adView.
            val adView = AdView(this)
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id))
            adView.setAdSize(adSize)
            frameLayout.addView(adView)
            frameLayout.setVisibility(View.VISIBLE)
            // Start loading the banner ads in the background.
            adView.loadAd(AdRequest.Builder().build())
        }
        // The event name is built from R.string.appname plus "_Settings_Activity". Any analytics
        // failure is swallowed so screen setup continues.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_Settings_Activity", bundle)
        } catch (e: Exception) {
        }

    }
    /**
     * getPackageInfo throws when the package is not installed, which selects the web link in the
     * catch. Both branches return an intent, so the result is never null.
     */
    fun getOpenFacebookIntent(context: Context): Intent? {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0)
            return Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"))
        } catch (e: Exception) {
            return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplepage"))
        }
    }
    /**
     * Same pattern as getOpenFacebookIntent: if the package lookup succeeds, it returns an address
     * meant for the app, and otherwise the web address. It never returns null.
     */
    fun getOpenInstaIntent(context: Context): Intent? {
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0)
            return Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/samplepage"))
        } catch (e: Exception) {
            return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/samplepage"))
        }
    }
    /**
     * Shows a title-less dialog whose three rows store theme_selection 0, 1 or 2. Each row
     * commits, dismisses the dialog and calls themeApplied. onCreate maps these values to a style
     * on the next launch of this screen.
     */
    fun themeDialogbox(){
        @SuppressLint("ResourceType")
        val dialog = Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_theme);
        dialog.show();
        // commit writes synchronously, so the new selection is on disk before themeApplied tears
        // down the task and new activities read it.
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        val theme0 = dialog.findViewById<TextView>(R.id.theme0)
        val theme1 = dialog.findViewById<TextView>(R.id.theme1)
        val theme2 = dialog.findViewById<TextView>(R.id.theme2)
        theme0.setOnClickListener{
            editor.putInt("theme_selection", 0)
            editor.commit()
            dialog.dismiss()
            themeApplied()
        }
        theme1.setOnClickListener{
            editor.putInt("theme_selection", 1)
            editor.commit()
            dialog.dismiss()
            themeApplied()
        }
        theme2.setOnClickListener{
            editor.putInt("theme_selection", 2)
            editor.commit()
            dialog.dismiss()
            themeApplied()
        }
    }
    /**
     * finishAffinity closes this activity and the ones below it in the task. Starting HomeActivity
     * afterwards makes the screens be created again, so their onCreate runs with the new
     * preference.
     */
    fun themeApplied(){
        Toast.makeText(this,getString(R.string.theme_applied), Toast.LENGTH_SHORT).show()
        finishAffinity()
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }
    /**
     * Returns false only for ActivityNotFoundException, which lets callers try a fallback. Any
     * other exception still propagates.
     */
    private fun MyStartActivity(aIntent: Intent): Boolean {
        try {
            startActivity(aIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            return false
        }
    }
    /**
     * Binds the headline, media and call-to-action views of a NativeAdView to the ad. The headline
     * is cast to TextView and the call-to-action to Button, so the views with those ids in the
     * layout must be those types or the cast throws.
     */
    private fun populateNativeAdView(
        nativeContentAd: NativeAd,
        adView: NativeAdView
    ) {
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById<MediaView>(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

        // Some assets are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).setText(nativeContentAd.headline)
        nativeContentAd.mediaContent?.let { mediaContent ->
            adView.mediaView?.setMediaContent(mediaContent)
        }
        // INVISIBLE hides the button but keeps its space, so the ad layout does not shift when an
        // ad has no call to action.
        if (nativeContentAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(
                nativeContentAd.callToAction
            )
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd)
    }
    /**
     * The up arrow finishes this screen. The item is still passed to super, and its result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
