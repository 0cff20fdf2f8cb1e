/*
 * Shows saved recipes in a grid, and a tap on a card may show a full-screen interstitial ad before
 * the recipe's detail screen opens. One interstitial is loaded when the adapter is built, only
 * when the stored premium flag is 0, and kept in mInterstitialAd. A tap uses that ad, and a new
 * one is loaded after it closes or fails to show. The time of the last ad is stored in
 * SharedPreferences under "adintervaltracker", so the spacing outlives this adapter. A please-wait
 * dialog sits behind the ad and is dismissed before itemclick finishes this activity and starts
 * MyRecipeDetailActivity.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import java.util.ArrayList
import java.util.Calendar

class RecyclerMyRecipesGridAdapter(val activity: Activity, val context: Context,val list:ArrayList<ItemMyRecipesGridData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until a load succeeds and set back to null after each show attempt, so a later tap
     * never reuses an ad that was already shown.
     */
    var mInterstitialAd: InterstitialAd? = null
    var prefs: SharedPreferences = activity.getSharedPreferences("pref",Context.MODE_PRIVATE)
    /**
     * Read once at construction; any non-zero value skips loading, so mInterstitialAd stays null
     * and every tap opens the recipe directly.
     */
    val premiumuser=prefs.getInt("premiumuser",0)
    /**
     * Only compared with DarkTheme to choose the dark or the light full-screen style for the
     * dialog.
     */
    val themeInteger=prefs.getInt("theme",R.style.AppTheme)
    /**
     * Loading is asynchronous, so taps that come before the ad arrives go straight to the recipe.
     */
    init{
        loadAd()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_myrecipe_grid,parent,false)
        return ItemMyRecipesGridHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mainholder=holder as ItemMyRecipesGridHolder
        val recipeName=HtmlContentCleaner().htmlcontentclearer(list[position].recipename.toString())

        mainholder.recipename.text=recipeName
        Glide.with(activity).load(list[position].imgurl).centerCrop().into(mainholder.image)

        mainholder.griditemcard.setOnClickListener {
            // Disabled so a quick second tap cannot show the ad or start the detail screen twice;
            // each branch below turns it back on once itemclick has run.
            mainholder.griditemcard.isClickable=false
            if (mInterstitialAd != null){
                val adintervaltracker = prefs.getLong("adintervaltracker", 0)
                val currenttime = Calendar.getInstance().timeInMillis
                // Show an interstitial at most once every 50 seconds
                val adIntervalElapsed = (Math.abs(adintervaltracker - currenttime) > 50 * 1000)
                // Example: a last show at 1,000,000 ms and a current time of 1,040,000 ms gives a
                // gap of 40,000, which is not above 50,000, so no ad is shown; abs also counts a
                // stored time more than 50 seconds ahead of the clock as elapsed.
                if (adIntervalElapsed) {
                    val custom = if (themeInteger==R.style.DarkTheme) {
                        Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    } else {
                        Dialog(activity,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                    }
                    custom.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    custom.setContentView(R.layout.dialog_please_wait)
                    // The time is saved before show, so the interval counts from this attempt even
                    // if the ad then fails to show.
                    val edit = prefs.edit()
                    edit.putLong("adintervaltracker", currenttime)
                    // commit writes synchronously, so the new time is stored before the ad takes
                    // over the screen.
                    edit.commit()
                    mInterstitialAd?.show(activity)
                    // Every outcome clears the used ad and calls loadAd, so a later tap outside
                    // the interval can show a fresh interstitial.
                    mInterstitialAd?.fullScreenContentCallback =object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            mInterstitialAd = null
                            // itemclick finishes this screen, so the dialog goes first
                            custom.dismiss()
                            itemclick(position)
                            mainholder.griditemcard.isClickable=true
                            loadAd()
                        }

                        // The dialog was never shown on this path, so there is nothing to dismiss.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            mInterstitialAd = null
                            itemclick(position)
                            mainholder.griditemcard.isClickable=true
                            loadAd()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // The dialog appears only once the ad is up, so it lies under the ad
                            // and covers the grid until the ad is dismissed.
                            custom.show()
                        }
                    }
                }else{
                    // Inside the 50-second window the tap opens the recipe with no ad.
                    itemclick(position)
                    mainholder.griditemcard.isClickable=true
                }
            }else{
                // No ad is ready here: the user is premium, the load failed, or the load is still
                // running.
                itemclick(position)
                mainholder.griditemcard.isClickable=true
            }

        }
    }
    /**
     * The result comes back in the callback, which either stores the ad or leaves the field null;
     * after a failed load, later taps open recipes without an ad.
     */
    fun loadAd(){
        if (premiumuser==0) {
            val adRequest = AdRequest.Builder().build()
            val fullAdId = activity.getString(R.string.full_ad_unit_id)
            InterstitialAd.load(activity,fullAdId, adRequest, object : InterstitialAdLoadCallback() {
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
     * Finishes the current activity and then starts MyRecipeDetailActivity, passing the built URL,
     * the item id and the cleaned name as pageTitle.
     */
    fun itemclick(position: Int) {
        val recipename:String=HtmlContentCleaner().htmlcontentclearer(list[position].recipename.toString())
        // The URL joins the hbrecipes2 string resource with the item's id.
        val url="https://app-backend.example/"+context.getString(R.string.hbrecipes2)+"/commoncodes/myrecipedetail2.php?id="+list[position].id
        (activity).finish()
        val intent=Intent(activity, MyRecipeDetailActivity::class.java)
        intent.putExtra("url",url)
        intent.putExtra("id",list[position].id)
        intent.putExtra("pageTitle",recipename)
        (activity).startActivity(intent)
    }


    /**
     * Looks up the card, image and name views once for each inflated item layout.
     */
    class ItemMyRecipesGridHolder(view:View):RecyclerView.ViewHolder(view){
        val griditemcard=view.findViewById<CardView>(R.id.griditemcard)
        val image=view.findViewById<ImageView>(R.id.image)
        val recipename=view.findViewById<TextView>(R.id.recipename)
    }
}
