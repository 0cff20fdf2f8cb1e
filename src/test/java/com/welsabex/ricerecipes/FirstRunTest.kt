/*
 * Drives the app's start-up flow under Robolectric and checks the flags it writes to the shared
 * "pref" preferences. The first test takes a new user from the language choice through the
 * introduction and consent screens to home. It then relaunches the app to show that the stored
 * flags send a second start straight home. The other tests seed the preferences before launching.
 * A premium flag skips consent, and the app-open ad test counts the ad class's load requests
 * across launches, a background and foreground cycle, and a switch to premium.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.android.gms.ads.appopen.AppOpenAd as AdMobAppOpenAd
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The assertions read the flags the screens store in this "pref" file.
     */
    private val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Test fun firstRunGoesThroughLanguageIntroAndConsentToHome_secondStartGoesHome() {
        val language = TestApp.launch()
        assertTrue(language is LanguageActivity)
        assertNull((language as LanguageActivity).supportActionBar)

        language.findViewById<RadioButton>(R.id.radio0).isChecked = true
        language.findViewById<Button>(R.id.button1).performClick()
        // Checking the first radio option and confirming stores "en" under "lang". The "" default
        // makes a missing key fail the assertion.
        assertEquals("en", prefs.getString("lang", ""))

        val intro = TestApp.next(language)
        assertTrue(intro is IntroductionActivity)
        button(intro.window.decorView, intro.getString(R.string.skip))!!.performClick()
        // For a non-premium user, skipping the introduction leaves welcome_done at 0. In the
        // premium test the same skip sets it to 1.
        assertEquals(0, prefs.getInt("welcome_done", 0))

        val consent = TestApp.next(intro)
        assertTrue(consent is ConsentActivity)
        consent.findViewById<CardView>(R.id.consentCard).performClick()
        // Gives the work started by the consent click time to run before the flag is read.
        TestApp.settle(300)
        assertEquals(1, prefs.getInt("welcome_done", 0))

        val home = TestApp.next(consent)
        assertTrue(home is HomeActivity)
        assertTrue(TestApp.texts(home.window.decorView).contains("Biryani"))

        // With lang stored and welcome_done at 1, a fresh launch lands on home directly.
        val again = TestApp.launch()
        assertTrue(again is HomeActivity)
    }

    @Test fun premiumUserSkipsConsentAfterIntro() {
        // commit() writes synchronously, so the values are stored before launch reads them. With
        // lang already set, the launch starts at the introduction rather than the language screen.
        prefs.edit().putString("lang", "en").putInt("premiumuser", 1).commit()
        val intro = TestApp.launch()
        assertTrue(intro is IntroductionActivity)
        button(intro.window.decorView, intro.getString(R.string.skip))!!.performClick()
        assertEquals(1, prefs.getInt("welcome_done", 0))
        // The next started activity is home itself, with no consent screen in between.
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test fun appOpenAdIsAskedForOnlyForNonPremiumUsersAfterTheFirstInstall() {
        // The stored firstinstall is 1 but the app object's field still reads 0. The first launch
        // therefore requests no ad.
        prefs.edit().putString("lang", "en").putInt("welcome_done", 1).putInt("firstinstall", 1).commit()
        val appOpenAd = app as AppOpenAd
        assertEquals(0, appOpenAd.firstinstall)
        var before = AdMobAppOpenAd.loadRequests
        assertTrue(TestApp.launch() is HomeActivity)
        // An unchanged count shows that no ad load was requested on this launch.
        assertEquals(before, AdMobAppOpenAd.loadRequests)

        appOpenAd.firstinstall = 1 // what onCreate reads from the prefs when the process starts again
        before = AdMobAppOpenAd.loadRequests
        val home = TestApp.launch()
        assertTrue(home is HomeActivity)
        // Home must stay open while the ad is requested.
        assertFalse(home.isFinishing)
        assertTrue(AdMobAppOpenAd.loadRequests > before)

        // Android creates the manifest's providers when the process starts; under Robolectric the test does
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Builds home through its full lifecycle so that pause, stop, restart and resume can be
        // driven by hand.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestApp.settle()
        controller.pause().stop()
        // ProcessLifecycleOwner reports the app as stopped only after a short delay. One simulated
        // second lets that happen before the app returns to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        before = AdMobAppOpenAd.loadRequests
        controller.restart().resume()
        TestApp.settle(300)
        // Coming back to the foreground asks for another ad.
        assertTrue(AdMobAppOpenAd.loadRequests > before)

        // Once premiumuser is set on the app object, a launch must leave the count unchanged.
        appOpenAd.premiumuser = 1
        before = AdMobAppOpenAd.loadRequests
        assertTrue(TestApp.launch() is HomeActivity)
        assertEquals(before, AdMobAppOpenAd.loadRequests)
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals text exactly,
     * which includes buttons. It returns null when nothing matches, so callers use !!.
     */
    private fun button(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }
}
