/*
 * Lets the user pick the app's display language from a radio list, saves the choice as a language
 * code under "lang" in the "pref" shared preferences, and refreshes the stored "premiumuser" flag
 * from the billing service while the screen is open. onCreate first resolves the theme and applies
 * it before inflating the layout. It then connects the BillingClient, and a successful setup
 * triggers queryPurchases, which checks subscriptions before one-time purchases and acknowledges
 * purchased items through handlePurchase. The stored code preselects a radio button, and the
 * confirm button saves the new code and opens the introduction or home screen depending on
 * "welcome_done".
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.appbar.AppBarLayout

class LanguageActivity : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * 1 means onCreate chose the dark theme and 0 the light one; only the setTheme branch reads
     * it.
     */
    var themeflag = 0
    /**
     * Replaced in onCreate by the stored "premiumuser" value, or 0 if none is stored;
     * queryPurchases writes the preference, not this field.
     */
    var premiumuser = 1
    private var billingClient: BillingClient? = null
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedpref = getSharedPreferences("pref", MODE_PRIVATE)
        val theme_option = sharedpref.getInt("theme_selection", 0)
        premiumuser = sharedpref.getInt("premiumuser", 0)
        val editordaynight = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // Option 0 follows the system night mode, 1 forces light and 2 forces dark; any other
        // value matches no branch, so "theme" is not rewritten and themeflag stays 0 (light).
        when (theme_option) {
            // 0: follow the system night mode setting
            0 -> {
                // The mask keeps only the night-mode bits of uiMode; an undefined night mode is
                // treated as light.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editordaynight.putInt("theme", R.style.AppTheme)
                        editordaynight.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editordaynight.putInt("theme", R.style.DarkTheme)
                        editordaynight.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editordaynight.putInt("theme", R.style.AppTheme)
                        editordaynight.commit()
                        themeflag = 0
                    }
                }
            }
            1 -> {
                editordaynight.putInt("theme", R.style.AppTheme)
                editordaynight.commit()
                themeflag = 0
            }
            2 -> {
                editordaynight.putInt("theme", R.style.DarkTheme)
                editordaynight.commit()
                themeflag = 1
            }
        }
        // setTheme has to run before setContentView so the inflated views pick up the chosen
        // theme's attributes.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_language)

        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)

        try {
            // The listener is this activity, so purchase updates arrive in onPurchasesUpdated; any
            // exception from building or connecting is caught and ignored, and the screen carries
            // on without billing.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val billingResponseCode = billingResult.responseCode
                    // queryPurchases dereferences billingClient and needs a connected client, so
                    // it runs only after an OK setup; other response codes leave "premiumuser" as
                    // it was.
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchases()
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        } catch (e: Exception) {
        }

        // The string template turns a missing extra into "null", which is not "yes"; only with
        // "yes" does the toolbar get an up arrow, which onOptionsItemSelected handles.
        if ("${intent.getStringExtra("enableBackpress")}" == "yes") {
            setSupportActionBar(toolbar)
            val actionbar = supportActionBar
            actionbar?.setDisplayHomeAsUpEnabled(true)
            toolbar.title = getString(R.string.languages)
        }


        // Written as "NA" each time this screen is created, whatever was stored before.
        editordaynight.putString("region", "NA")
        editordaynight.commit()

        // Defaults to "" when no language is stored; the click listener captures this var and
        // reassigns it before saving.
        var lang = sharedpref.getString("lang", "")

        if (lang == "en") {
            val checkBox = findViewById<RadioButton>(R.id.radio0)
            checkBox.isChecked = true
        } else if (lang == "it") {
            val checkBox = findViewById<RadioButton>(R.id.radio3)
            checkBox.isChecked = true
        } else if (lang == "es") {
            val checkBox = findViewById<RadioButton>(R.id.radio4)
            checkBox.isChecked = true
        } else if (lang == "nl") {
            val checkBox = findViewById<RadioButton>(R.id.radio7)
            checkBox.isChecked = true
        } else if (lang == "fr") {
            val checkBox = findViewById<RadioButton>(R.id.radio8)
            checkBox.isChecked = true
        } else if (lang == "ru") {
            val checkBox = findViewById<RadioButton>(R.id.radio18)
            checkBox.isChecked = true
        } else if (lang == "de") {
            val checkBox = findViewById<RadioButton>(R.id.radio20)
            checkBox.isChecked = true
        } else if (lang == "pl") {
            val checkBox = findViewById<RadioButton>(R.id.radio21)
            checkBox.isChecked = true
        } else if (lang == "pt-BR") {
            val checkBox = findViewById<RadioButton>(R.id.radio22)
            checkBox.isChecked = true
        } else if (lang == "hi") {
            val checkBox = findViewById<RadioButton>(R.id.radio23)
            checkBox.isChecked = true
        } else if (lang == "zh-CN") {
            val checkBox = findViewById<RadioButton>(R.id.radio24)
            checkBox.isChecked = true
        } else if (lang == "ar") {
            val checkBox = findViewById<RadioButton>(R.id.radio25)
            checkBox.isChecked = true

        } else if (lang == "") {
            val checkBox = findViewById<RadioButton>(R.id.radio0)
            checkBox.isChecked = true

        }


        val activity: Activity = this;
        findViewById<Button>(R.id.button1).setOnClickListener {

            val checkedRadioButtonId = findViewById<RadioGroup>(R.id.radioGroup1).checkedRadioButtonId
            // If the checked id matches no branch (for example -1 when nothing is checked), lang
            // keeps its stored value and that code is saved again.
            when (checkedRadioButtonId) {
                R.id.radio0 -> lang = "en"
                R.id.radio3 -> lang = "it"
                R.id.radio4 -> lang = "es"
                R.id.radio7 -> lang = "nl"
                R.id.radio8 -> lang = "fr"
                R.id.radio18 -> lang = "ru"
                R.id.radio20 -> lang = "de"
                R.id.radio21 -> lang = "pl"
                R.id.radio22 -> lang = "pt-BR"
                R.id.radio23 -> lang = "hi"
                R.id.radio24 -> lang = "zh-CN"
                R.id.radio25 -> lang = "ar"

            }

            val editor = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            editor.putString("lang", lang)
            // commit writes synchronously, so the next activity already reads the new "lang".
            editor.commit()

            var sharedPreferences = activity.getSharedPreferences("pref", MODE_PRIVATE)
            // A "welcome_done" of 0 marks a first run: the introduction opens and only this screen
            // closes.
            if (sharedPreferences.getInt("welcome_done", 0) == 0) {
                val intent = Intent(activity, IntroductionActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            } else {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so HomeActivity starts with no earlier screens behind it.
                activity.finishAffinity()
                val intent = Intent(activity, HomeActivity::class.java)
                activity.startActivity(intent)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            // android.R.id.home is the up arrow enabled from the "enableBackpress" extra; the item
            // is still passed to super afterward.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Purchase updates are not acted on in this screen.
    }

    /**
     * Acknowledges only items in the PURCHASED state that are not yet acknowledged, so pending
     * purchases are skipped; the empty listener ignores the result. It relies on billingClient
     * being set, which holds when queryPurchases calls it.
     */
    fun handlePurchase(purchase: Purchase) {
        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { }
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            }
        }
    }

    /**
     * A purchased subscription sets "premiumuser" to 1 without querying INAPP. Example: no
     * purchased subscription but one purchased in-app item gives 1, and neither gives 0. The one
     * editor is committed in whichever callback ends the chain.
     */
    fun queryPurchases() {

        val editorp = getSharedPreferences("pref", MODE_PRIVATE).edit()
        val queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient!!.queryPurchasesAsync(queryPurchaseParams) { billingResult: BillingResult?, subscriptionlist: List<Purchase> ->
            if (subscriptionlist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                editorp.putInt("premiumuser", 1)
                editorp.commit()
                // Every item in the list is passed on, and handlePurchase filters out those not
                // purchased.
                for (purchase1 in subscriptionlist) {
                    handlePurchase(purchase1)
                }
            } else {
                // No active subscription: fall back to one-time purchases
                val queryPurchaseinAppParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                billingClient!!.queryPurchasesAsync(queryPurchaseinAppParams) { billingResult2: BillingResult?, inapplist: List<Purchase> ->
                    if (inapplist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        editorp.putInt("premiumuser", 1)
                        editorp.commit()
                        for (purchase in inapplist) {
                            handlePurchase(purchase)
                        }
                    } else {
                        // Reached only when neither product type has a purchased item, so premium
                        // access stored earlier is revoked here.
                        editorp.putInt("premiumuser", 0)
                        editorp.commit()
                    }
                }
            }
        }
    }

}
