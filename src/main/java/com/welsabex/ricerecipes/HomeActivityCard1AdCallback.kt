/*
 * Mirrors the card0 callback for card1. Once the ad is dismissed or fails to show, it calls
 * activity.card1(), nulls mInterstitialAd, re-enables clicks on card1 and calls loadAd().
 * waitDialog opens when the ad shows.
 */
package com.welsabex.ricerecipes

import android.app.Dialog
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class HomeActivityCard1AdCallback(private val activity: HomeActivity,
                          private val waitDialog: Dialog) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        activity.card1()
        activity.mInterstitialAd = null
       activity.card1.isClickable = true
        activity.loadAd()

        // The handler posts the dialog dismissal 700 ms later, so waitDialog lingers briefly after
        // the ad closes.
        val handler = Handler(activity.mainLooper)
        handler.postDelayed({waitDialog.dismiss()}, 700)}

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.card1()
        activity.mInterstitialAd = null
         activity.card1.isClickable = true
        activity.loadAd()}

    override fun onAdShowedFullScreenContent() {
        waitDialog.show()}
}
