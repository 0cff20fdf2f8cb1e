/*
 * Feeds a RecyclerView of home categories that mixes category cards with native ad rows. Tapping a
 * card opens GridActivity for that category, but first it may show an interstitial ad if one has
 * loaded and the last one was shown more than 50 seconds ago. The loaded interstitial is held in
 * mInterstitialAd: it is loaded in the constructor and loaded again after each show or failed
 * show. Language, region, premium flag and theme are read from the "pref" SharedPreferences once,
 * at construction, and they shape the category URL, whether ads load and the dialog theme.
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

import java.util.ArrayList
import java.util.Calendar

class RecyclerHomeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val activity: Activity
    val context: Context
    val list: ArrayList<ItemHomeData>
    /**
     * Null means no interstitial is ready, so a card tap goes straight to itemclick. It is set
     * only by the load callback and cleared after a dismissal or failed show, so each loaded ad is
     * shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    var prefs: SharedPreferences
    var lang: String?
    var region: String?
    val premiumuser: Int
    /**
     * Defaults to R.style.AppTheme. It is compared only with R.style.DarkTheme, to pick the
     * background of the please-wait dialog.
     */
    val themeInteger: Int


    constructor(activity: Activity, context: Context, list: ArrayList<ItemHomeData>) {
        this.activity = activity
        this.context = context
        this.list = list
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        lang = prefs.getString("lang", "")
        region = prefs.getString("region", "")
        premiumuser = prefs.getInt("premiumuser", 0)
        themeInteger = prefs.getInt("theme", R.style.AppTheme)
        // Starts loading at construction so an interstitial may already be ready by the first tap.
        loadAd()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false)
            return ItemHomeHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_ad, parent, false)
            return ItemHomeAdHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Rows whose titleid is exactly "-" are ad placeholders, and every other row is a category
        // card.
        return if (list.get(position).titleid.equals("-"))
            VIEW_TYPE_AD
        else
            VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as ItemHomeHolder
                var htmlcontentcleaner = HtmlContentCleaner()
                var pagetitle = htmlcontentcleaner.htmlcontentclearer(list.get(position).title.toString())
                itemHolder.homeitemtextview.setText(pagetitle)

                Glide.with(activity)
                    .load(list.get(position).imgurl)
                    .centerCrop()
                    .into(itemHolder.homeitemimage)

                itemHolder.homeitemcard.setOnClickListener {
                    // Disables the card so repeated taps cannot start a second ad or launch a
                    // second activity. Every branch below, including both ad callbacks, sets it
                    // clickable again.
                    itemHolder.homeitemcard.isClickable = false
                    if (mInterstitialAd != null) {
                        var lastintervaltime = prefs.getLong("adintervaltracker", 0)
                        var currenttime = Calendar.getInstance().timeInMillis
                        // Only show an interstitial if the last one was more than 50 seconds ago
                        if (kotlin.math.abs(lastintervaltime - currenttime) > 50000L) {
                            val progressDialog: Dialog
                            if (themeInteger == R.style.DarkTheme) {
                                progressDialog = Dialog(
                                    activity,
                                    android.R.style.Theme_Black_NoTitleBar_Fullscreen
                                )
                            } else {
                                progressDialog = Dialog(
                                    activity,
                                    android.R.style.Theme_Light_NoTitleBar_Fullscreen
                                )
                            }

                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            progressDialog.setContentView(R.layout.dialog_please_wait)

                            // The timestamp is saved before show() is called, so the 50-second
                            // window starts from this attempt even if the ad then fails to show.
                            // commit() writes it synchronously.
                            val editor = prefs.edit()
                            // Storing data into SharedPreferences
                            editor.putLong("adintervaltracker", currenttime)
                            editor.commit()
                            mInterstitialAd?.show(activity)
                            mInterstitialAd?.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    // After the ad closes, the next ad load starts and
                                    // GridActivity is launched. The please-wait dialog stays up
                                    // for 700 ms more, so the list is not seen again before the
                                    // new screen appears.
                                    override fun onAdDismissedFullScreenContent() {
                                        mInterstitialAd = null
                                        itemclick(position)
                                        itemHolder.homeitemcard.isClickable = true
                                        loadAd()
                                        val handler = Handler(activity.mainLooper)
                                        handler.postDelayed(Runnable {
                                            progressDialog.dismiss()
                                        }, 700)
                                    }

                                    // The dialog was never shown on this path, because only
                                    // onAdShowedFullScreenContent shows it. So the handler just
                                    // navigates, re-enables the card and reloads.
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        mInterstitialAd = null
                                        itemclick(position)
                                        itemHolder.homeitemcard.isClickable = true
                                        loadAd()
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        // The dialog opens behind the full-screen ad, so it is
                                        // already covering the screen when the ad is dismissed.
                                        progressDialog.show()
                                    }
                                }
                        } else {
                            // Inside the 50-second window the ad is kept for a later tap, and
                            // navigation happens at once.
                            itemclick(position)
                            itemHolder.homeitemcard.isClickable = true
                        }
                    } else {
                        itemclick(position)
                        itemHolder.homeitemcard.isClickable = true
                    }
                }

            }
            VIEW_TYPE_AD -> {
                val contentAdHolder = holder as ItemHomeAdHolder
                // Each bind of an ad row starts a new native ad request. A recycled or rebound row
                // therefore loads and fills a fresh ad every time.
                val builder = AdLoader.Builder(
                    activity,
                    activity.getString(R.string.native_ad_unit_content)
                )
                val adLoader = builder.forNativeAd { nativeContentAd ->
                    populateNativeAdView(nativeContentAd, contentAdHolder.nativeadview)

                }
                    .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    class ItemHomeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val homeitemcard: CardView = view.findViewById(R.id.homeitemcard)
        val homeitemimage: ImageView = view.findViewById(R.id.homeitemimage)
        val homeitemtextview: TextView = view.findViewById(R.id.homeitemtextview)
    }

    class ItemHomeAdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nativeadview: NativeAdView = view.findViewById(R.id.nativeadview)
    }

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_AD = 1
    }

    /**
     * Registers the headline, media and call-to-action views with the NativeAdView and fills them
     * from the ad. A missing call to action is made INVISIBLE, so its space stays in the layout.
     * setNativeAd comes last, after all views are registered and filled.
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
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }

        adView.setNativeAd(nativeContentAd)
    }

    fun loadAd() {
        // Premium users never get an interstitial loaded.
        if (premiumuser == 0) {
            var adRequest = AdRequest.Builder().build()
            InterstitialAd.load(activity,activity.getString(R.string.full_ad_unit_id_2), adRequest, object : InterstitialAdLoadCallback() {
                // A failed load is not retried here. The next load only comes from the dismissal
                // or failed-show callbacks, so after a failure taps navigate directly.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        }
    }

    fun itemclick(position: Int) {
        // Spaces become %20 and hyphens become %27 before the id goes into the query string.
        // Example: "rice pilaf" becomes "rice%20pilaf", and "a-b" becomes "a%27b".
        var selected_category_id = list.get(position).titleid?.replace(" ", "%20")
        selected_category_id = selected_category_id?.replace("-", "%27")

        // CREATING URL TO SEND TO GRIDACTIVITY FOR A PARTICULAR CATEGORY
        var selectedcategoryurl: String =
            "https://recipe-host.example/" + activity.getString(R.string.hbrecipes2) + "/" + activity.getString(
                R.string.gridfile
            ) + "?category=" + selected_category_id + "&lang=" + lang + "&region=" + region

        // The URL sent as the "url" extra is made from the fixed host, two string resources, the
        // encoded category, and lang and region as read at construction.
        val intent = Intent(activity, GridActivity::class.java)
        intent.putExtra("url", selectedcategoryurl)

        var selected_category_title: String? = list.get(position).title
        // Upper-cases only the first character and keeps the rest. For example, "fried rice"
        // becomes "Fried rice". A null or empty title is passed on unchanged.
        if (!selected_category_title.isNullOrEmpty()) {
            val capitalizedText = selected_category_title[0].uppercase() +
                    selected_category_title.substring(1)
            selected_category_title = capitalizedText
        }

        intent.putExtra("pageTitle",selected_category_title)
        // Always marks the grid as sortable for category pages opened from the home list.
        intent.putExtra("sortable", "yes")
        activity.startActivity(intent)
    }
}
