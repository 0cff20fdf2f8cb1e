/*
 * Routes app start. With no stored lang it opens LanguageActivity, with welcome_done at 0 it opens
 * IntroductionActivity, and otherwise it asks the application's AppOpenAd to show an ad before
 * going to HomeActivity. Each branch finishes this activity, so it is removed from the back stack.
 */
package com.welsabex.ricerecipes

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        // Runs before setContentView so the chosen theme applies to the inflated layout.
        applyThemeSelection()

        setContentView(R.layout.activity_splash)

        if (preferences.getString("lang", "") == "") {
            startActivity(Intent(this, LanguageActivity::class.java))
            finish()
        } else if (preferences.getInt("welcome_done", 0) == 0) {
            startActivity(Intent(this, IntroductionActivity::class.java))
            finish()
        } else {
            (application as AppOpenAd).showAdIfAvailable(this, object : AppOpenAd.OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                    startHome()
                }
            }) { shown ->
                if (!shown) startHome()
            }
        }
    }

    fun startHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
