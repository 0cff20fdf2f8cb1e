package com.welsabex.ricerecipes

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * Application that tracks the started activity and shows an app open ad each time the whole
 * process returns to the foreground.
 */
class AppOpenAd: Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    lateinit var prefs : SharedPreferences
    var premiumuser = 0
    var firstinstall = 0

    override fun onCreate() {
        super.onCreate()

        prefs = getSharedPreferences("pref", MODE_PRIVATE)
        // These flags are read once at start-up; later writes to prefs are not seen here unless
        // the fields are reassigned.
        premiumuser = prefs.getInt("premiumuser",0)
        firstinstall = prefs.getInt("firstinstall",0)

        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdManager()
    }

    /** ActivityLifecycleCallback methods. */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * The activity that starts for the ad itself must not replace the one the ad is shown over.
     */
    override fun onActivityStarted(activity: Activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START) fun onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground, except on the video screens.
        val name: String? = currentActivity?.javaClass?.name
        // name is null before any activity has started; null differs from every class name, so the
        // checks pass and the let below does nothing.
        if(name != VideoPreviewActivity().javaClass.name) {
            if(name != VideoGridActivity().javaClass.name) {
                if(name != VideosActivity().javaClass.name){
                    if(name != VideosBookmarkedActivity().javaClass.name) {
                        if(name != VideoSearchActivity().javaClass.name) {
                    currentActivity?.let { appOpenAdManager.showAdIfAvailable(it) }
                        }
                    }
                }
            }
        }
    }
    /**
     * Inner class that loads and shows app open ads.
     */
    private inner class AppOpenAdManager {

        private var appOpenAd: com.google.android.gms.ads.appopen.AppOpenAd? = null
        // Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
        private var loadTime: Long = 0

        var isLoadingAd = false
        var isShowingAd = false
        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        fun loadAd(context: Context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return
            }
            isLoadingAd = true
            if(premiumuser == 0) {
                val request = AdRequest.Builder().build()
                com.google.android.gms.ads.appopen.AppOpenAd.load(
                    context!!,
                    getString(R.string.app_open_ad_unit_id),
                    request,
                    com.google.android.gms.ads.appopen.AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    object : com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: com.google.android.gms.ads.appopen.AppOpenAd) {
                            appOpenAd = ad
                            isLoadingAd = false
                            // Stamp the load time for the four-hour expiry check.
                            loadTime = Date().time
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            isLoadingAd = false
                        }
                    }
                )
            }
        }

        /** Check if ad was loaded less than n hours ago. */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            // Example: loaded three hours ago, 10,800,000 < 4 * 3,600,000 = 14,400,000, so the ad
            // is still fresh.
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /** Check if ad exists and can be shown. */
        private fun isAdAvailable(): Boolean {
            // A loaded ad is only used within four hours of loading.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
        }

        /**
         * Overload for callers that don't need to know when the ad has finished.
         */
        fun showAdIfAvailable(activity: Activity) {
            showAdIfAvailable(
                activity,
                object : OnShowAdCompleteListener {
                    override fun onShowAdComplete() {
                    }
                }
            )
        }

        /**
         * Show the ad if one isn't already showing.
         *
         * @param activity the activity that shows the app open ad
         * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
         */
        fun showAdIfAvailable(
            activity: Activity,
            onShowAdCompleteListener: OnShowAdCompleteListener
        ) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                // The listener fires at once so the caller is not left waiting. A new ad is loaded
                // only for non-premium users once firstinstall is non-zero.
                onShowAdCompleteListener.onShowAdComplete()
                    if(premiumuser == 0 && firstinstall != 0) {
                        loadAd(activity)
                    }
                return
            }

            var dialog: Dialog? = null
                // SplashActivity gets no please-wait dialog.
                if((activity is SplashActivity) != true) {
                   // The default theme is AppTheme, so the light dialog is used unless DarkTheme
                   // has been stored.
                   dialog =  if (prefs.getInt("theme", R.style.AppTheme) == R.style.DarkTheme) {
                        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                   } else {
                        Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                   }
                   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                   dialog.setContentView(R.layout.dialog_please_wait)
            }

            // Set the callback before show() so no event is missed.
            appOpenAd?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        // Clearing isShowingAd lets onActivityStarted track activities again.
                        isShowingAd = false

                        onShowAdCompleteListener.onShowAdComplete()
                            if(premiumuser == 0 && firstinstall != 0) {
                                loadAd(activity)
                            }
                        if((activity is SplashActivity) != true) {
                            dialog?.dismiss()
                        }
                    }

                    // The dialog is only shown from onAdShowedFullScreenContent, so a failed show
                    // has nothing to dismiss.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false

                        onShowAdCompleteListener.onShowAdComplete()
                            if(premiumuser == 0 && firstinstall != 0) {
                                loadAd(activity)
                            }
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        if((activity is SplashActivity) != true) {
                            dialog?.show()
                        }
                    }
                }

            // Only show an ad if more than 50 seconds passed since the last one.
            val lastadtime = prefs.getLong("adintervaltracker",0)
            val c2 = Calendar.getInstance()
            val newadtime = c2.timeInMillis
            // abs() also lets a clock set backwards count as elapsed. With no stored time (0), the
            // first ad always passes. Example: 1,030,000 - 1,000,000 = 30,000 ≤ 50,000, so the ad
            // is skipped.
            if(abs(lastadtime - newadtime) > 50000) {
                val editor = prefs.edit()
                editor.putLong("adintervaltracker", newadtime)
                // commit() writes synchronously, so the timestamp is saved before the ad appears.
                editor.commit()
                // Set before show() so the ad's own activity start leaves currentActivity
                // unchanged.
                isShowingAd = true
                appOpenAd?.show(activity)
            }else{
                // The loaded ad is kept and can still be used within its four hours.
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener,
        callback: (Boolean) -> Unit
    ) {
        if(premiumuser == 0) {
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener)
            // true only means the request went to the manager, not that an ad was shown.
            callback(true)
        }else{
            callback(false)
        }
    }

    private var currentActivity: Activity? = null
    private lateinit var appOpenAdManager: AppOpenAdManager
}
