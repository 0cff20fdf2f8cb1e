/*
 * Checks SettingsActivity and the screens it leads to. It covers the language choice being saved
 * and used in HomeActivity's next request, the theme choice being saved and shown, and the
 * notification toggle flipping both a pref and the Firebase topic. It also checks the intents for
 * account, premium, share and the outside links, and the manage dialog that premium members see
 * instead. Each test seeds the "pref" shared preferences, acts on the screen, then reads back both
 * the prefs and the views.
 */
package com.welsabex.ricerecipes

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the app reads, so values committed here are seen by
     * activities started afterwards.
     */
    private val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before fun returningUser() {
        // Sets English together with the welcome_done and firstinstall flags before every test.
        prefs.edit().putString("lang", "en").putInt("welcome_done", 1).putInt("firstinstall", 1).commit()
    }

    private fun settings() = TestApp.start(Intent(app, SettingsActivity::class.java)) as SettingsActivity

    @Test fun languageChosenFromSettingsIsSavedAndUsedInTheNextRequest() {
        val settings = settings()
        settings.languages.performClick()
        val language = TestApp.next(settings) as LanguageActivity
        // Tests the DISPLAY_HOME_AS_UP bit of the display options to confirm the up arrow is
        // shown.
        assertTrue(language.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(app.getString(R.string.languages), language.toolbar.title)
        // radio0 starts checked, matching the English set before the test.
        assertTrue(language.findViewById<RadioButton>(R.id.radio0).isChecked)

        language.findViewById<RadioButton>(R.id.radio3).isChecked = true
        // Confirming with radio3 checked stores "it" as lang.
        language.findViewById<Button>(R.id.button1).performClick()
        assertEquals("it", prefs.getString("lang", ""))
        val home = TestApp.next(language) as HomeActivity
        // Reads every cached URL from the offlinestore table of the home screen's database. The
        // sequence ends when moveToNext returns false, and use closes the cursor afterwards.
        val cached = home.db.readableDatabase.rawQuery("SELECT url FROM offlinestore", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        // A cached newcategories5.php request carrying lang=it shows that the home screen asked
        // with the new language.
        assertTrue(cached.any { it.contains("newcategories5.php") && it.contains("&lang=it&") })
    }

    @Test fun themeChoiceAppliesAndPersists() {
        val settings = settings()
        assertEquals(app.getString(R.string.system_default), settings.themestatus.text.toString())
        settings.themelin.performClick()
        // theme2 stores theme_selection 2, and the later check shows it maps to the DarkTheme
        // style.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.theme2).performClick()
        assertEquals(2, prefs.getInt("theme_selection", 0))
        assertEquals(app.getString(R.string.theme_applied), ShadowToast.getTextOfLatestToast())
        // Applying a theme finishes settings and starts HomeActivity.
        assertTrue(settings.isFinishing)

        val home = TestApp.next(settings)
        assertTrue(home is HomeActivity)
        assertEquals(R.style.DarkTheme, prefs.getInt("theme", 0))
        // A newly started settings screen reads the saved choice back and shows the dark label.
        assertEquals(app.getString(R.string.dark), settings().themestatus.text.toString())
    }

    @Test fun notificationsOffAndOnUnsubscribeAndSubscribeTheTopic() {
        // Here a notification value of 0 shows ON, and one tap writes 1 and drops the recipe_en
        // topic.
        prefs.edit().putInt("notification", 0).commit()
        val settings = settings()
        assertEquals("ON", settings.notificationstatusTextview.text.toString())
        settings.notificationLinearlayout.performClick()
        // settle(200) gives the topic change and the status update time to complete.
        TestApp.settle(200)
        assertEquals("OFF", settings.notificationstatusTextview.text.toString())
        assertEquals(1, prefs.getInt("notification", 0))
        assertFalse(FirebaseMessaging.getInstance().topics.contains("recipe_en"))

        settings.notificationLinearlayout.performClick()
        TestApp.settle(200)
        assertEquals("ON", settings.notificationstatusTextview.text.toString())
        assertEquals(0, prefs.getInt("notification", 1))
        assertTrue(FirebaseMessaging.getInstance().topics.contains("recipe_en"))
    }

    @Test fun accountPremiumShareAndLinksStartTheirIntents() {
        // a browser on the device, for the Facebook and Instagram links, which start only when something can open them
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataScheme("http")
        })
        val settings = settings()
        // nextStartedActivity removes the intent it returns, so each call sees only the intent
        // started by its own click.
        fun clicked(view: android.view.View): Intent { view.performClick(); return shadowOf(settings).nextStartedActivity }

        assertEquals(UserProfileActivity::class.java.name, clicked(settings.accountLinearlayout).component!!.className)
        assertEquals(PurchaseActivity::class.java.name, clicked(settings.premiumlin).component!!.className)
        // Sharing wraps an ACTION_SEND, whose text includes the package name, in a chooser.
        val share = clicked(settings.shareapp)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.getString(R.string.packagename)))
        // More apps opens a market: URI.
        assertEquals("market", clicked(settings.moreapp).data!!.scheme)
        for ((view, host) in listOf(settings.terms to "www.policy-site.example", settings.yt to "www.youtube.com",
                settings.fb to "www.facebook.com", settings.insta to "www.instagram.com")) {
            val intent = clicked(view)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(host, intent.data!!.host)
        }
    }

    @Test fun premiumMemberGetsTheManageDialogInsteadOfThePurchaseScreen() {
        prefs.edit().putInt("premiumuser", 1).commit()
        val settings = settings()
        assertEquals(app.getString(R.string.premium_member), settings.removeads.text.toString())
        settings.premiumlin.performClick()
        // For a premium member no activity starts; a dialog opens instead.
        assertEquals(null, shadowOf(settings).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.manage_subscription).performClick()
        // The dialog's manage_subscription entry opens the Google Play host.
        assertEquals("play.google.com", shadowOf(settings).nextStartedActivity.data!!.host)
    }
}
