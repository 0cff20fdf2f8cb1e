/*
 * Opens the purchase screen against BillingClient test purchases. It checks the plan prices, that
 * starting a monthly purchase leaves the user unpaid, and restore both with and without a purchase
 * on record. A successful restore sets premiumuser, calls exit(0) and starts the launcher activity
 * with a cleared task. stoppingExit turns that exit into an exception so the test process keeps
 * running. Test purchases are cleared after each test so none carries into the next.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before fun returningUser() {
        prefs.edit().putString("lang", "en").putInt("welcome_done", 1).putInt("firstinstall", 1).commit()
    }

    @After fun forgetTestPurchases() = BillingClient.clearTestPurchases()

    private fun purchase() = TestApp.start(Intent(app, PurchaseActivity::class.java)) as PurchaseActivity

    @Test fun plansShowWithPricesAndBuyingEndsUnpaid() {
        val purchase = purchase()
        assertEquals(View.VISIBLE, purchase.hostRelativelayout.visibility)
        assertFalse(purchase.progressDialog.isShowing)
        assertEquals("$1.99 / month", purchase.monthlyrate.text.toString())
        assertEquals("$14.99 / year", purchase.yearlyrate.text.toString())
        assertEquals("$29.99", purchase.onetimerate.text.toString())

        purchase.monthlycard.performClick()
        TestApp.settle(200)
        // Clicking a plan without a completed purchase leaves premiumuser at 0 and keeps the
        // screen open.
        assertEquals(0, prefs.getInt("premiumuser", 0))
        assertFalse(purchase.isFinishing)
        assertNull(shadowOf(purchase).nextStartedActivity)
    }

    @Test fun restoreWithNothingBoughtFindsNothing() {
        val purchase = purchase()
        purchase.findViewById<Button>(R.id.button_restore).performClick()
        TestApp.settle(200)
        assertEquals(app.getString(R.string.sub_no_records), ShadowToast.getTextOfLatestToast())
        // The default is 1 here, so the assertion passes only if restore actually stored 0.
        assertEquals(0, prefs.getInt("premiumuser", 1))
        assertNull(shadowOf(purchase).nextStartedActivity)
    }

    @Test fun restoreWithAPurchaseSetsPremiumAndRestartsTheAppThroughTheLauncher() {
        // Registers a purchase of recipes_monthly4 so that restore finds a record.
        BillingClient.addTestPurchase("recipes_monthly4")
        val purchase = purchase()
        purchase.findViewById<Button>(R.id.button_restore).performClick()
        // The exit(0) reached while settling surfaces as the SecurityException from stoppingExit.
        // runCatching captures it so its message can be checked.
        val exit = stoppingExit { runCatching { TestApp.settle(200) }.exceptionOrNull() }
        assertEquals("exit(0)", exit?.message)
        // Settles again outside stoppingExit, since the exception broke off the first settle.
        TestApp.settle(200)
        assertEquals(1, prefs.getInt("premiumuser", 0))

        val restart = shadowOf(purchase).nextStartedActivity
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, restart.component)
        // The restart targets the launcher component, and masking its flags shows
        // FLAG_ACTIVITY_CLEAR_TASK is set.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // If the launcher activity finishes itself at once, home is the next activity started. A
        // premium home hides offerbtn.
        val home = TestApp.start(restart).let { if (it.isFinishing) TestApp.next(it) else it } as HomeActivity
        assertEquals(View.GONE, home.offerbtn.visibility)
    }

    /** Runs [block] with Runtime.exit turned into a SecurityException, as triggerRebirth ends the process. */
    private fun <T> stoppingExit(block: () -> T): T {
        // checkPermission allows everything, so installing this manager blocks nothing else; only
        // checkExit throws, with the status in its message.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit($status)")
        })
        try {
            return block()
        } finally {
            // Removes the manager even when block throws, so later code can exit normally.
            System.setSecurityManager(null)
        }
    }
}
