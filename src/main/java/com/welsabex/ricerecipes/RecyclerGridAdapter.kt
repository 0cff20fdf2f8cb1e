/*
 * Binds a grid of recipe cards mixed with native ad cells, where rows whose id is "-" become ad
 * cells. The constructor reads settings from the "pref" preferences once and starts loading an
 * interstitial. Tapping a card shows that interstitial only if one is loaded and more than 50
 * seconds have passed since the last one. It then opens DetailActivity through itemclick once the
 * ad is dismissed or fails to show, and otherwise opens it at once. mInterstitialAd is the shared
 * state: loadAd's callbacks fill it, showing an ad clears it, and a new load follows.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.Calendar
import kotlin.math.abs

class RecyclerGridAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<ItemGridData>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until a load succeeds, and is reset to null after each showing or failed showing
     * so one ad is never shown twice.
     */
    var mInterstitialAd: InterstitialAd? = null
    var prefs: SharedPreferences
    /**
     * Empty when unset; it is sent on as an extra and appended to the detail URL.
     */
    var lang: String?
    var blockedListRecipe: String?
    val premiumuser: Int
    /**
     * Only the DarkTheme value changes anything here: it picks the black full-screen wait dialog
     * instead of the light one.
     */
    val themeInteger: Int

    companion object {
        /**
         * These values are returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_AD = 1
    }

    /**
     * Settings are read only here, so later changes to these preferences are not seen by this
     * adapter instance.
     */
    init {
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        lang = prefs.getString("lang", "")
        premiumuser = prefs.getInt("premiumuser", 0)

        themeInteger = prefs.getInt("theme", R.style.AppTheme)
        // Defaults to an empty string, so no card is hidden when nothing is stored.
        blockedListRecipe = prefs.getString("blockedListRecipe", "")
        // Starts the first interstitial load early so an ad may be ready by the first tap.
        loadAd()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_grid, parent, false)
            return ItemGridHolder(view)
        }
        // Every viewType other than VIEW_TYPE_ITEM gets the ad layout.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_grid_ad, parent, false)
        return ItemGridAdHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list[position].id == "-") VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {

            VIEW_TYPE_ITEM -> {
                val holder_ = holder as ItemGridHolder
                // The id is matched with commas on both sides, so the stored list needs leading
                // and trailing commas; for example ",12,40," hides id 40 but not id 4. The else
                // branch is needed because recycled holders may still be GONE.
                if (blockedListRecipe!!.contains(",${list[position].id},")) {
                    holder_.griditemcard.visibility = View.GONE
                } else {
                    holder_.griditemcard.visibility = View.VISIBLE
                }
                /* ------Text setting start -------*/
                val recipename = HtmlContentCleaner()
                    .htmlcontentclearer(list[position].recipename.toString())
                holder_.recipename.text = recipename

                // Joins the raw calorie value with the localized label, for example "250" becomes
                // "250 " followed by the calories string.
                val caloriesText =
                    "${list[position].calories} ${context.getString(R.string.calories)}"
                holder_.gridcalorie.text = caloriesText
                holder_.gridduration.text = list[position].duration?.trim()
                holder_.gridfavorites.text = list[position].favcount
                val imgurl = list[position].imgurl
                // Glide loads the image asynchronously into the card, cropped to fill it.
                Glide.with(activity)
                    .load(imgurl)
                    .centerCrop()
                    .into(holder_.image)

                holder_.griditemcard.setOnClickListener {
                    // The card stays unclickable until one of the paths below finishes, so a quick
                    // second tap cannot open the detail screen twice or show a second ad.
                    holder_.griditemcard.isClickable = false

                    /* -----Interstitial Ad try-----*/
                    if (mInterstitialAd != null) {
                        val adIntervalTracker = prefs.getLong("adintervaltracker", 0)
                        val currentTime = Calendar.getInstance().timeInMillis

                        // Uses 50000 ms, or 50 seconds. abs also lets a stored time later than now
                        // pass the check. For example, a tap 30000 ms after the last showing skips
                        // the ad and opens the detail screen directly.
                        if (abs(adIntervalTracker - currentTime) > 50000) {
                            val dialog: Dialog = if (themeInteger == R.style.DarkTheme) {
                                Dialog(
                                    activity,
                                    android.R.style.Theme_Black_NoTitleBar_Fullscreen
                                )
                            } else {
                                Dialog(
                                    activity,
                                    android.R.style.Theme_Light_NoTitleBar_Fullscreen
                                )
                            }
                            // This full-screen "please wait" dialog is shown when the ad appears,
                            // so it covers the grid until the detail screen takes over.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.dialog_please_wait)

                            // The time is saved with a synchronous commit before the ad shows, so
                            // the 50-second window counts from this showing.
                            val prefsEditor = prefs.edit()
                            prefsEditor.putLong("adintervaltracker", currentTime)
                            prefsEditor.commit()

                            mInterstitialAd?.show(activity)
                            mInterstitialAd?.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        mInterstitialAd = null
                                        // After dismissal the detail screen opens, the card is
                                        // re-enabled and the next ad starts loading. The wait
                                        // dialog closes 700 ms later so the change of screen stays
                                        // covered.
                                        itemclick(position)
                                        holder_.griditemcard.isClickable = true
                                        loadAd()
                                        val handler = Handler(activity.mainLooper)
                                        handler.postDelayed({
                                            dialog.dismiss()
                                        }, 700)
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        // Called when fullscreen content failed to show.
                                        mInterstitialAd = null
                                        // When the ad cannot be shown, navigation goes ahead
                                        // without the wait dialog and a new ad load starts.
                                        itemclick(position)
                                        holder_.griditemcard.isClickable = true
                                        loadAd()
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        dialog.show()
                                    }
                                }
                        } else {
                            // The ad is loaded but the interval has not passed, so the detail
                            // screen opens without an ad.
                            itemclick(position)
                            holder_.griditemcard.isClickable = true
                        }
                    } else {
                        // No ad is loaded, either because of premium status or because loading
                        // failed or is still running, so the detail screen opens directly.
                        itemclick(position)
                        holder_.griditemcard.isClickable = true
                    }
                }
            }

            VIEW_TYPE_AD -> {
                val holder_ = holder as ItemGridAdHolder

                // Each bind of an ad row starts a new native ad request, and the view is filled
                // only when that ad arrives.
                val adLoader = AdLoader.Builder(
                    activity,
                    activity.getString(R.string.native_ad_unit_content)
                )
                    .forNativeAd { nativeAd ->
                        // Show the ad.
                        populateNativeAdView(nativeAd, holder_.nativeadview)
                    }
                    .build()

                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * The headline, media and call-to-action views are registered on the NativeAdView before
     * setNativeAd, so the SDK can track them. The headline view is assumed to be a TextView and
     * the call-to-action view a Button.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

        (adView.headlineView as TextView).text = nativeContentAd.headline

        val mediaContent = nativeContentAd.mediaContent
        if (mediaContent != null) {
            adView.mediaView?.setMediaContent(mediaContent)
        }

        if (nativeContentAd.callToAction == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the cell layout stays the
            // same when the ad has no call to action.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeContentAd)
    }

    /**
     * Looks up the card's views once per inflated view so that binding does not search the view
     * tree again.
     */
    class ItemGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val griditemcard: CardView = itemView.findViewById(R.id.griditemcard)
        val image: ImageView = itemView.findViewById(R.id.image)
        val recipename: TextView = itemView.findViewById(R.id.recipename)
        val gridcalorie: TextView = itemView.findViewById(R.id.gridcalorie)
        val gridduration: TextView = itemView.findViewById(R.id.gridduration)
        val gridfavorites: TextView = itemView.findViewById(R.id.gridfavorites)
    }

    class ItemGridAdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nativeadview: NativeAdView = itemView.findViewById(R.id.nativeadview)
    }

    /**
     * Loads asynchronously: the callback stores the ad on success and leaves mInterstitialAd null
     * on failure. Nothing is loaded unless premiumuser is 0.
     */
    fun loadAd() {
        if (premiumuser == 0) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(activity, activity.getString(R.string.full_ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    mInterstitialAd = null
                }
            })
        }
    }

    /**
     * Builds the detail URL from a string resource path segment, the row id and lang. The row's
     * cleaned name is passed as the page title together with the URL, id and lang.
     */
    fun itemclick(position: Int) {
        val recipename = HtmlContentCleaner().htmlcontentclearer(list[position].recipename.toString())
        val url = "https://recipeportal.example/${activity.getString(R.string.hbrecipes2)}/commoncodes/searchdetails4.php?id=${list[position].id}&lang=$lang"
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("id", list[position].id)
        intent.putExtra("lang", lang)
        intent.putExtra("pageTitle", recipename)
        activity.startActivity(intent)
    }
}
