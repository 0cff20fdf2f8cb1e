/*
 * Picks a light or dark theme from a saved preference, or from the system night mode when that
 * preference is 0, and stores the choice under "theme". It then shows two cards: one starts the
 * consent flow, and the other opens the purchase screen. Once ads may be requested, the Mobile Ads
 * SDK is initialized a single time. The activity then marks onboarding done in the same "pref"
 * store and moves to the home screen.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean

class ConsentActivity : AppCompatActivity() {

    /**
     * Guards initializeMobileAdsSdk so that SDK init, the preference write and navigation run
     * once, even when both the consent callback and the direct check in requestConsent reach it.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private lateinit var consentInformation: ConsentInformation

    lateinit var consentCard: CardView
    lateinit var premiumCard: CardView
    /**
     * 1 means dark and 0 means light; it is decided in onCreate before setTheme.
     */
    var themeflag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme logic
        val SP = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val selectedMode = SP.getInt("theme_selection", 0)
        SP.getInt("premiumuser", 0)

        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        // For example, mode 0 with system night on stores DarkTheme and sets themeflag to 1. A
        // value other than 0, 1 or 2 writes nothing and leaves themeflag at 0, so AppTheme
        // applies.
        when (selectedMode) {
            0 -> {
                // Follow the system night mode setting
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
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

        // This must run before setContentView so the layout inflates with the chosen theme.
        if (themeflag == 1) setTheme(R.style.DarkTheme) else setTheme(R.style.AppTheme)

        setContentView(R.layout.activity_consent)

        consentCard = findViewById(R.id.consentCard)
        premiumCard = findViewById(R.id.premiumCard)

        // This must be assigned before any card click, since requestConsent reads it.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // --- Card click → trigger consent flow ---
        consentCard.setOnClickListener {
            requestConsent()
        }

        // --- Premium card → open purchase screen ---
        premiumCard.setOnClickListener {
            val intent = Intent(this, PurchaseActivity::class.java)
            startActivity(intent)
        }
    }

    fun requestConsent() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // On success, the form is loaded and shown only if required, and its dismissal callback
        // checks canRequestAds again. The failure callback ignores the error.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) {
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {}
        )

        // This is checked immediately as well, so consent gathered in an earlier session lets ads
        // start without waiting for the update.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller gets past this line.
        if (isMobileAdsInitializeCalled.getAndSet(true)) return
        MobileAds.initialize(this)

        // Mark onboarding done and go home
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        editor.putInt("welcome_done", 1)
        editor.commit()

        val intent = Intent(this@ConsentActivity, HomeActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from home does not return
        // here.
        finish()
    }
}
