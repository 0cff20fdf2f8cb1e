/*
 * Shows favorite recipes as cards with a cleaned name and an image, and opens a detail screen when
 * a card is tapped, sometimes after an interstitial ad. The premium flag and theme are read from
 * shared preferences once, at construction, and then an ad load starts. loadAd stores a loaded ad
 * in mInterstitialAd, and the click handler uses it up. A tap shows the ad only when one is loaded
 * and more than 50 seconds have passed since the last recorded show; otherwise it calls itemclick
 * directly. After the ad closes or fails, itemclick runs, the card is re-enabled and a new ad load
 * begins.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Calendar

class RecyclerFavoritesGridAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<RecipeData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null means no ad is ready. It is set only by loadAd's callbacks and cleared after each show
     * attempt, so each loaded ad is shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    var prefs: SharedPreferences
    /**
     * Zero makes loadAd request ads. Any other value skips loading, so mInterstitialAd stays null
     * and every tap opens the details at once.
     */
    val premiumuser: Int
    val themeInteger: Int

    init {
        val THEME_PREFS = "theme"
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        this.premiumuser = prefs.getInt("premiumuser", 0)
        // Falls back to R.style.AppTheme when unset. Only R.style.DarkTheme selects the black wait
        // dialog below.
        themeInteger = prefs.getInt(THEME_PREFS, R.style.AppTheme)

        // Must come after prefs and premiumuser are assigned, since loadAd reads premiumuser.
        loadAd()
    }

    class ItemFavoritesHolder(view: View) : RecyclerView.ViewHolder(view) {
        val griditemcard: CardView = view.findViewById(R.id.griditemcard)
        val recipename: TextView = view.findViewById(R.id.recipename)
        val image: ImageView = view.findViewById(R.id.image)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_favorites, parent, false)
        return ItemFavoritesHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates ItemFavoritesHolder.
        val holder = holder as ItemFavoritesHolder
        val recipecontent = HtmlContentCleaner()
        val recipenameclear =
            recipecontent.htmlcontentclearer(list[position].name.toString())

        holder.recipename.text = recipenameclear

        Glide.with(activity)
            .load(list[position].imageurl)
            .centerCrop()
            .into(holder.image)

        holder.griditemcard.setOnClickListener {
            // Blocks repeated taps while this one is handled. In the ad path, only the ad
            // callbacks set the card clickable again.
            holder.griditemcard.isClickable = false

            if (mInterstitialAd != null) {

                // AD INTERVAL TIME SYSTEM
                val adintervaltracker = "adintervaltracker"
                val adintervaltime = 50000
                // Defaults to 0 when no ad has been shown yet, so the first tap with a loaded ad
                // passes the check. Example: a last show at 1,000,000 ms and a tap at 1,030,000 ms
                // differ by 30,000, which is not over 50,000, so the ad is skipped.
                val datacall = prefs.getLong(adintervaltracker, 0)
                val timeInMillis = Calendar.getInstance().timeInMillis

                // Show the interstitial only once the interval since the last one has passed
                if (Math.abs(datacall - timeInMillis) > adintervaltime) {

                    // Full-screen wait dialog, shown once the ad appears and dismissed 700 ms
                    // after the ad closes.
                    val dialog = if (themeInteger == R.style.DarkTheme)
                        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    else Dialog(
                        activity,
                        android.R.style.Theme_Light_NoTitleBar_Fullscreen
                    )

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_please_wait)

                    // The time is saved before show, so the interval counts from this attempt even
                    // if showing fails. commit writes synchronously.
                    val edit = prefs.edit()
                    edit.putLong(adintervaltracker, timeInMillis)
                    edit.commit()

                    mInterstitialAd?.show(activity)
                    mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Drops the used ad; the loadAd call below fetches the next one.
                                mInterstitialAd = null
                                itemclick(position)
                                holder.griditemcard.isClickable = true
                                loadAd()

                                // Posted on the main looper so the dialog is dismissed on the UI
                                // thread after the 700 ms delay.
                                val handler = Handler(activity.mainLooper)
                                val runnable = Runnable {
                                    dialog.dismiss()
                                }
                                handler.postDelayed(runnable, 700)

                            }

                            // The dialog is only shown in onAdShowedFullScreenContent, so this
                            // path has nothing to dismiss.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                mInterstitialAd = null
                                itemclick(position)
                                holder.griditemcard.isClickable = true
                                loadAd()
                            }

                            override fun onAdShowedFullScreenContent() {
                                dialog.show()
                            }
                        }
                } else {
                    itemclick(position)
                    holder.griditemcard.isClickable = true
                }

            } else {
                itemclick(position)
                holder.griditemcard.isClickable = true
            }

        }
    }

    fun loadAd() {
        if (premiumuser == 0) {
            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(
                activity,
                activity.getString(R.string.full_ad_unit_id),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }
                })
        }
    }

    /**
     * position is the one captured when the card was bound. recipename gets the raw name, while
     * pageTitle gets the name cleaned by HtmlContentCleaner.
     */
    fun itemclick(position: Int) {
        val recipecontent = HtmlContentCleaner()
        val recipenameclear =
            recipecontent.htmlcontentclearer(list[position].name.toString())

        val intent = Intent(activity, FavoriteDetailActivity::class.java)
        intent.putExtra("id", list[position].id)
        intent.putExtra("recipename", list[position].name)
        intent.putExtra("imageurl", list[position].imageurl)
        intent.putExtra("duration", list[position].duration)
        intent.putExtra("ingredients", list[position].ingrediants)
        intent.putExtra("directions", list[position].directions)
        intent.putExtra("servings", list[position].servings)
        intent.putExtra("calory", list[position].calory)
        intent.putExtra("nutfacts", list[position].nutfacts)
        intent.putExtra("pageTitle", recipenameclear)
        activity.startActivity(intent)
    }

}
