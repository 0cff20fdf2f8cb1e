/*
 * Binds a mixed search-results list in which one sentinel row shows a horizontal video carousel,
 * other sentinel rows show native ads, and the rest are recipe cards. The row kind comes only from
 * each entry's id in recipeslist, and videoslist is drawn only inside the carousel row. Tapping a
 * recipe card opens DetailActivity, but may first show a full-screen interstitial ad. The last ad
 * time is stored in shared preferences, so the interval between ads holds across screens that read
 * the same key. A single interstitial is held at a time, used once, then cleared and reloaded.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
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

/**
 * Both activity and context are kept: activity launches screens and hosts ads, and context
 * supplies strings and the theme.
 */
class RecyclerSearchAdapter(val activity: Activity, val context: Context, val search: String, val videoslist: ArrayList<ItemVideoData>, val recipeslist: ArrayList<ItemGridData>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TOP_ITEM = 1
        const val VIEW_AD_ITEM = 2
    }
    /**
     * Holds at most one loaded interstitial; a null value sends every tap straight to itemclick.
     */
    var mInterstitialAd: InterstitialAd? = null
    var prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * Read once at construction, so a language change made later is not seen until the adapter is
     * recreated.
     */
    var lang = prefs.getString("lang", "")
    /**
     * Zero means ads are loaded; any other value stops loadAd from requesting one.
     */
    val premiumuser = prefs.getInt("premiumuser", 0)
    /**
     * Chooses the dark or light full-screen theme for the wait dialog shown behind an
     * interstitial.
     */
    val themeInteger = prefs.getInt("theme", R.style.AppTheme)
    /**
     * Expected as comma-wrapped ids, so a list ",12,45," hides id "45" but not id "4".
     */
    var blockedListRecipe = prefs.getString("blockedListRecipe", "")
    init {
        loadAd()
    }

    /**
     * Recipe card row; hidden rather than removed when blocked, so positions stay aligned with
     * recipeslist.
     */
    class ItemGridHolder(view: View): RecyclerView.ViewHolder(view) {
        val griditemcard: CardView = view.findViewById(R.id.griditemcard)
        val image: ImageView = view.findViewById(R.id.image)
        val recipename: TextView = view.findViewById(R.id.recipename)
        val gridcalorie: TextView = view.findViewById(R.id.gridcalorie)
        val gridduration: TextView = view.findViewById(R.id.gridduration)
        val gridfavorites: TextView = view.findViewById(R.id.gridfavorites)
    }

    class ItemGridAdHolder(view: View): RecyclerView.ViewHolder(view) {
        val nativeadview: NativeAdView = view.findViewById(R.id.nativeadview)
    }

    class ItemVideoRecommendHolder(view: View): RecyclerView.ViewHolder(view) {
        val videorecommendCardview: CardView = view.findViewById(R.id.videorecommendCardview)
        val videorecommendRecyclerview: RecyclerView = view.findViewById(R.id.videorecommendRecyclerview)
        val recommendheadingTextview: TextView = view.findViewById(R.id.recommendheadingTextview)
        val recommendmoreTextview: TextView = view.findViewById(R.id.recommendmoreTextview)
        val headingsLinearlayout: LinearLayout = view.findViewById(R.id.headingsLinearlayout)
        val bottomtitleTextview: TextView = view.findViewById(R.id.bottomtitleTextview)
    }

    /**
     * The else branch covers VIEW_TOP_ITEM, so any type not listed gets the carousel layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_grid, parent, false)
                return ItemGridHolder(view)
            }
            VIEW_AD_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_grid_ad, parent, false)
                return ItemGridAdHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_recommend, parent, false)
                return ItemVideoRecommendHolder(view)
            }
        }
    }

    /**
     * The count includes the sentinel rows, because they are entries of recipeslist.
     */
    override fun getItemCount(): Int {
        return recipeslist.size
    }

    override fun getItemViewType(position: Int): Int {
        // The id "top" marks the carousel row and "-" marks an ad slot; every other id is a real
        // recipe.
        return if (recipeslist[position].id == "top") {
            VIEW_TOP_ITEM
        }
        else if(recipeslist[position].id == "-") {
            VIEW_AD_ITEM
        }
        else{
            VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                holder as RecyclerSearchAdapter.ItemGridHolder
                // Applied in both directions because recycled holders may still carry GONE from an
                // earlier blocked recipe.
                if (blockedListRecipe!!.contains("," + recipeslist[position].id + ",")){
                    holder.griditemcard.visibility = View.GONE
                }
                else{
                    holder.griditemcard.visibility = View.VISIBLE
                }
                // The name is cleaned of markup before display; itemclick cleans it the same way
                // for the page title.
                val recipename = HtmlContentCleaner().htmlcontentclearer(recipeslist[position].recipename.toString())
                holder.recipename.text = recipename
                holder.gridcalorie.text = recipeslist[position].calories + " " + context.getString(R.string.calories)
                holder.gridduration.text = recipeslist[position].duration?.trim()
                holder.gridfavorites.text = recipeslist[position].favcount
                Glide.with(activity)
                    .load(recipeslist[position].imgurl)
                    .centerCrop()
                    .into(holder.image)

                // Clicks are disabled at once so repeated taps cannot start several ads or
                // activities; every path re-enables the card.
                holder.griditemcard.setOnClickListener{
                    holder.griditemcard.setClickable(false)
                    if (mInterstitialAd != null) {
                        val adintervaltracker = prefs.getLong("adintervaltracker",0)
                        val currenttime = Calendar.getInstance().timeInMillis
                        // abs measures the gap in either direction. For example, last shown at
                        // 1,000,000 ms and now 1,030,000 ms gives 30,000, so no ad is shown and
                        // the recipe opens directly.
                        val diff = abs(adintervaltracker - currenttime)
                        // Show the interstitial at most once every 50 seconds
                        if (diff > 50000) {
                            val dialog: Dialog
                            if (themeInteger == R.style.DarkTheme) {
                                dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                            } else {
                                dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                            }
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.dialog_please_wait)
                            // The timestamp is committed before showing, so the interval starts
                            // from this attempt even if the ad then fails to show.
                            val editor = prefs.edit()
                            editor.putLong("adintervaltracker", currenttime)
                            editor.commit()
                            mInterstitialAd?.show(activity)
                            // Each callback clears mInterstitialAd so the same ad is never shown
                            // twice, then calls loadAd to fetch the next one.
                            mInterstitialAd?.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        mInterstitialAd = null
                                        // The detail screen opens only after the ad closes, while
                                        // the wait dialog still covers the list.
                                        itemclick(position)
                                        holder.griditemcard.setClickable(true)
                                        loadAd()
                                        val handler = Handler(activity.mainLooper)
                                        // The dialog stays up for 700 ms after the ad closes,
                                        // while DetailActivity starts.
                                        handler.postDelayed(
                                            { dialog.dismiss() }, 700
                                        )
                                    }

                                    // The wait dialog was never shown here, so it is not
                                    // dismissed.
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        mInterstitialAd = null
                                        itemclick(position)
                                        holder.griditemcard.setClickable(true)
                                        loadAd()
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        // The wait dialog appears only once the ad is actually on
                                        // screen.
                                        dialog.show()
                                    }
                                }
                        }
                        else {
                            itemclick(position)
                            holder.griditemcard.setClickable(true)
                        }
                    }
                    else {
                        itemclick(position)
                        holder.griditemcard.setClickable(true)
                    }
                }
            }

            VIEW_AD_ITEM -> {
                holder as RecyclerSearchAdapter.ItemGridAdHolder
                // A new loader runs on every bind, and the view is filled when the ad arrives. If
                // no ad is returned, the slot keeps whatever its layout shows.
                val builder = AdLoader.Builder(activity, activity.getString(R.string.native_ad_unit_content))
                builder
                    .forNativeAd { ad : NativeAd ->
                        populateNativeAdView(ad, holder.nativeadview)
                    }
                val adLoader = builder.build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            VIEW_TOP_ITEM -> {
                holder as RecyclerSearchAdapter.ItemVideoRecommendHolder
                // The whole carousel card is hidden when there are no videos, but the row still
                // takes a position.
                if (videoslist.size == 0) {
                    holder.videorecommendCardview.visibility = View.GONE
                }
                else{
                    holder.videorecommendCardview.visibility = View.VISIBLE
                }
                // A size of 1 means recipeslist holds only this sentinel row, so the "recipes"
                // heading below it is hidden.
                if (recipeslist.size == 1) {
                    holder.bottomtitleTextview.visibility = View.GONE
                }
                else{
                    holder.bottomtitleTextview.visibility = View.VISIBLE
                }

                val typedValue = TypedValue()
                // Resolves the theme's secondarytext attribute and places its value in the font
                // tag of the smaller subtitle line.
                context.theme!!.resolveAttribute(R.attr.secondarytext, typedValue, true)
                @ColorInt val color = typedValue.data
                holder.recommendheadingTextview.text = HtmlCompat.fromHtml(context.getString(
                    R.string.recommended_title2
                ) + "<br><font color='" + color + "'><small>" + context.getString(
                    R.string.popular_recipe_videos) + "</small></font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                holder.bottomtitleTextview.text = HtmlCompat.fromHtml("<u>" + context.getString(R.string.recipes) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)

                // A new horizontal manager and carousel adapter are set on every bind of this row.
                var horizontalLayoutManagaer = LinearLayoutManager(activity)
                horizontalLayoutManagaer.orientation = LinearLayoutManager.HORIZONTAL
                holder.videorecommendRecyclerview.layoutManager = horizontalLayoutManagaer
                var videoRecommendAdapter = RecyclerVideoHorizontalAdapter(activity, context, 1, videoslist)
                holder.videorecommendRecyclerview.adapter = videoRecommendAdapter

                // The "more" link repeats the same search term on the video search screen.
                holder.recommendmoreTextview.setOnClickListener {
                    val intent = Intent(activity, VideoSearchActivity::class.java)
                    intent.putExtra("search", search)
                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * The headline, media and call-to-action views are registered on the NativeAdView before
     * setNativeAd, so the SDK links them to this ad.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)
        (adView.headlineView as TextView).text = nativeContentAd.headline
        nativeContentAd.mediaContent?.let { adView.mediaView?.setMediaContent(it) }
        // INVISIBLE keeps the button's space, so the layout does not shift between ads with and
        // without a call to action.
        if (nativeContentAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        }
        else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }
        adView.setNativeAd(nativeContentAd)
    }

    /**
     * Builds the detail page address from a string resource, the recipe id and lang, and passes
     * the id, lang and cleaned name as extras.
     */
    fun itemclick(position: Int){
        val recipename = HtmlContentCleaner().htmlcontentclearer(recipeslist[position].recipename.toString())
        val url = "https://kitchen-host.example/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/searchdetails4.php?id=" + recipeslist[position].id + "&lang=" + lang
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("id", recipeslist[position].id)
        intent.putExtra("lang", lang)
        intent.putExtra("pageTitle", recipename)
        activity.startActivity(intent)
    }

    /**
     * Called once from init and again after each interstitial closes or fails. Premium users never
     * load, so mInterstitialAd stays null for them.
     */
    fun loadAd(){
        if (premiumuser == 0) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(activity, activity.getString(R.string.full_ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                // On failure mInterstitialAd stays null, so taps skip ads until a later load
                // succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        }
    }
}
