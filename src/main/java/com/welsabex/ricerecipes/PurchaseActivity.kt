/*
 * Shows a purchase screen that offers a monthly subscription, a yearly subscription and a one-time
 * product through the Play Billing library, and records premium status as "premiumuser" in the
 * "pref" shared preferences. onCreate picks the theme, binds the views, shows a blocking progress
 * dialog and calls connectBillingClient. That method's product-details callbacks fill the price
 * labels, store the ProductDetails fields, dismiss the dialog and reveal the content. Card taps
 * launch the billing flow with those stored details, and results return through
 * purchasesUpdatedListener into handlePurchase, which acknowledges the purchase, sets the premium
 * flag and restarts the app. The restore button reconnects and runs queryPurchases, which checks
 * subscriptions first and one-time purchases only when no subscriptions are found.
 */
package com.welsabex.ricerecipes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.internal.model.ImmutableList

/**
 * Fields are shared between the click listeners set in onCreate and the asynchronous billing
 * callbacks, and every lateinit view is assigned in onCreate before any listener can fire.
 */
class PurchaseActivity : AppCompatActivity() {
    /**
     * Replaced each time connectBillingClient or the restore button runs, and dereferenced with !!
     * in the card listeners, so those listeners depend on onCreate having assigned it.
     */
    var billingClient: BillingClient? = null
    lateinit var onetimecard: CardView
    lateinit var onetimerate: TextView
    lateinit var monthlyrate: TextView
    lateinit var yearlyrate: TextView
    /**
     * Stays null until the subscription details callback finds "recipes_monthly4", and while it is
     * null the monthly card shows a toast instead of starting a purchase.
     */
    var skudetailsmonthly: ProductDetails? = null
    lateinit var monthlycard: CardView
    lateinit var yearlycard: CardView
    lateinit var purchasesUpdatedListener: PurchasesUpdatedListener
    /**
     * Filled only when the details list contains "recipes_yearly4", and checked by the yearly card
     * before launching.
     */
    var skudetailsyearly: ProductDetails? = null
    /**
     * Filled by the one-time product query for "recipes_inapp", and checked by the one-time card.
     */
    var skudetailsonetime: ProductDetails? = null
    lateinit var managesubscriptionbtn: Button
    /**
     * Set to 1 for DarkTheme and 0 for AppTheme by the preference switch in onCreate, then used to
     * call setTheme.
     */
    var themeflag = 0
    /**
     * Kept invisible until at least one product's details arrive, so the cards are not shown
     * without prices.
     */
    lateinit var hostRelativelayout: RelativeLayout
    lateinit var progressDialog: Dialog
    lateinit var progressTextview: TextView
    lateinit var cancelbutton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //SET THEME AS APP/DARK
        val loadpref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // "theme_selection" 0 follows the system night mode, 1 forces the light theme and 2 the
        // dark one. Any other value writes nothing and leaves themeflag at 0, so AppTheme is
        // applied.
        val value = loadpref.getInt("theme_selection", 0)
        val theme_preferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = theme_preferences.edit()
        when (value) {
            0 -> {
                // Masks uiMode down to its night bits, so a system in dark mode gives
                // UI_MODE_NIGHT_YES, which stores DarkTheme under "theme" and sets themeflag to 1.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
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

        // setTheme has to run before setContentView so the inflated layout picks up the chosen
        // theme.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_purchase)
        var heading = findViewById<TextView>(R.id.purchase_heading)

        monthlyrate = findViewById<TextView>(R.id.monthlyrate)
        yearlyrate = findViewById<TextView>(R.id.yearlyrate)
        onetimerate = findViewById<TextView>(R.id.onetimerate)
        monthlycard = findViewById<CardView>(R.id.monthlycard)
        yearlycard = findViewById<CardView>(R.id.yearlycard)
        onetimecard = findViewById<CardView>(R.id.onetimecard)
        val buttonrestore = findViewById<Button>(R.id.button_restore)
        val closebutton = findViewById<ImageView>(R.id.close_button)
        val termsofuse = findViewById<TextView>(R.id.termsofuse)
        managesubscriptionbtn = findViewById<Button>(R.id.managesubscriptionbtn)
        hostRelativelayout = findViewById(R.id.hostRelativelayout)
        hostRelativelayout.visibility = View.INVISIBLE

        //1)Initialize the progress bar
        progressDialog = Dialog(this)
        // Because the dialog cannot be cancelled, back presses and outside taps leave it open, and
        // its cancel button, which finishes the whole activity, is the only way out while prices
        // load.
        progressDialog.setCancelable(false) // if you want user to wait for some process to finish,
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.dialogbox_progress)
        progressTextview = progressDialog.findViewById(R.id.progressTextview)
        cancelbutton = progressDialog.findViewById(R.id.cancelbutton)
        progressTextview.text=getString(R.string.please_wait)
        cancelbutton.setOnClickListener {
            finish()
        }

        //2)SHOW PROGRESS BAR
        progressDialog.show()


        closebutton.setOnClickListener {
            onBackPressed()
        }

        // The billing client calls this after launchBillingFlow. Only an OK result with a non-null
        // list reaches handlePurchase, so user cancellations and errors are dropped without
        // feedback.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        }

        // Has to come after purchasesUpdatedListener is assigned, because the client builder is
        // given that listener.
        connectBillingClient()

        monthlycard.setOnClickListener {
            if (skudetailsmonthly != null) {
                // Uses the first subscription offer, because subscription products need an offer
                // token in ProductDetailsParams.
                val offerToken =
                    skudetailsmonthly?.subscriptionOfferDetails?.get(0)?.offerToken
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(skudetailsmonthly!!)
                        // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build()
                // The purchase sheet opens here, but the outcome arrives later in
                // purchasesUpdatedListener, not as a return value.
                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this,getString(R.string.please_wait_or_reload),Toast.LENGTH_SHORT).show()
            }
        }
        // Same flow as the monthly card, using the yearly details and their first offer token.
        yearlycard.setOnClickListener {
            if (skudetailsyearly != null) {
                val offerToken =
                    skudetailsyearly?.subscriptionOfferDetails?.get(0)?.offerToken
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(skudetailsyearly!!)
                        // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build()

                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this,getString(R.string.please_wait_or_reload),Toast.LENGTH_SHORT).show()
            }
        }

        // A one-time product has no subscription offers, so only the product details are set and
        // no offer token is passed.
        onetimecard.setOnClickListener {
            if (skudetailsonetime != null) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(skudetailsonetime!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build()

                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this,getString(R.string.please_wait_or_reload),Toast.LENGTH_SHORT).show()
            }
        }

        buttonrestore.setOnClickListener {
            try {
                // Builds a fresh client with the same listener and, once setup reports OK, runs
                // queryPurchases. Any exception thrown while building or connecting is caught and
                // ignored.
                billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build()
                billingClient!!.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            queryPurchases()
                        }
                    }

                    override fun onBillingServiceDisconnected() {}
                })
            } catch (e: Exception) {
            }
        }

        // Opens the store's subscription management page in whichever app handles the view intent.
        managesubscriptionbtn.setOnClickListener {
            val url = "https://play.google.com/store/account/subscriptions"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        // If no app can handle the view intent, the exception is caught so the screen stays open.
        termsofuse.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.cookbook-app.example/terms.html")
                )
                startActivity(intent)
            } catch (e: Exception) {
            }
        }

        //CREATE FIREBASE ANALYTICS REPORT
        try {
            // Logs one event named from the app name string plus a fixed suffix, with the screen
            // class as a parameter, and any analytics failure is ignored.
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PurchaseActivity")
            mFirebaseAnalytics.logEvent(getString(R.string.appname) + "_Purchase_Activity", params)
        }catch (e:Exception){
        }
    }

    /**
     * Only PURCHASED purchases are acted on, so a PENDING purchase changes nothing until a later
     * update reports it as purchased.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // The acknowledgement result is not examined, because this listener's body is empty.
            val acknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { billingResult -> }
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Acknowledgement is asynchronous, so the restart below can happen before its
                // callback runs.
                billingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
            // commit writes synchronously, so the flag is stored before triggerRebirth ends the
            // process.
            val premium_preferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
            val editor = premium_preferences.edit()
            editor.putInt("premiumuser", 1)
            editor.commit()
            Toast.makeText(this, getString(R.string.congrats_premium_member), Toast.LENGTH_SHORT)
                .show()
            // The process exits here, so when a list holds several purchases only the first
            // PURCHASED one is handled in this run.
            triggerRebirth(this)
        }
    }

    /**
     * Resolves this package's launch activity and starts it with makeRestartActivityTask, which
     * clears the task, then exits the process with status 0 so the app starts again from scratch
     * and rereads the premium flag. intent!! throws if the package has no launch intent.
     */
    fun triggerRebirth(context: Context) {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        val componentName = intent!!.component
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }

    /**
     * Queries subscriptions first, and one-time purchases only when the subscription list is
     * empty. The callbacks can run off the main thread, so toasts are posted with runOnUiThread.
     */
    fun queryPurchases() {
        val premium_preferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = premium_preferences.edit()

        //QUERY FOR SUBS
        billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        ) { billingResult, subscriptionlist ->
            if (subscriptionlist.size > 0) {
                //premium user
                editor.putInt("premiumuser", 1)
                // Any returned subscription, whatever its purchase state, sets the flag to 1
                // before handlePurchase checks that state.
                editor.commit()

                runOnUiThread {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.sub_restored),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // handlePurchase restarts the app on the first PURCHASED entry, so later entries
                // are reached only if earlier ones are not PURCHASED.
                for (i in 0 until subscriptionlist.size) {
                    handlePurchase(subscriptionlist.get(i))
                }
            } else {
                //QUERY FOR INAPPS
                billingClient!!.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                ) { billingResult, inapplist ->
                    if (inapplist.size > 0) {
                        //premium user
                        editor.putInt("premiumuser", 1)
                        // As with subscriptions, any returned one-time purchase sets the flag to
                        // 1, and no restored toast is shown on this path.
                        editor.commit()

                        for (i in 0 until inapplist.size) {
                            handlePurchase(inapplist.get(i))
                        }
                    } else {
                        //normal user
                        editor.putInt("premiumuser", 0)
                        // Reached only when both queries return empty lists, so a restore also
                        // clears a previously stored premium flag.
                        editor.commit()

                        runOnUiThread {
                            Toast.makeText(
                                this,
                                resources.getString(R.string.sub_no_records),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the client with purchasesUpdatedListener and pending purchases enabled, then starts
     * the connection. After an OK setup it sends two product queries that run independently: one
     * for the subscriptions "recipes_monthly4" and "recipes_yearly4", and one for the one-time
     * product "recipes_inapp".
     */
    fun connectBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.

                    //SUBS
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(
                            ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("recipes_monthly4")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("recipes_yearly4")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                            )
                        ).build()
                    //INAPPS
                    val queryProductDetailsParamsInapp = QueryProductDetailsParams.newBuilder()
                        .setProductList(
                            ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("recipes_inapp")
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                            )
                        ).build()

                    //SUBS
                    billingClient!!.queryProductDetailsAsync(
                        queryProductDetailsParams
                    ) { billingResult, productDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // View updates and dismissing the dialog must happen on the main
                            // thread, so the results are handed to runOnUiThread.
                            runOnUiThread {

                                // Products are matched by exact id, and any product missing from
                                // the list leaves its details null, so its card keeps showing the
                                // wait toast.
                                for (skuDetails in productDetailsList) {
                                    if (skuDetails.productId == "recipes_monthly4") {
                                        // The price comes from the first pricing phase of the
                                        // first offer, for example "4.99" becomes "4.99 / "
                                        // followed by the month string. If any link in the chain
                                        // is null, the text begins with "null".
                                        monthlyrate!!.text =
                                            skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                                                0
                                            )?.formattedPrice + " / " + getString(R.string.month)

                                        skudetailsmonthly = skuDetails
                                        try {
                                            // The callback can arrive after the activity has
                                            // closed, so the dialog is dismissed only while the
                                            // activity is alive. Whichever product arrives first
                                            // dismisses it, and later ones find it already hidden.
                                            if (!isFinishing && !isDestroyed) {
                                                if (progressDialog != null && progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        }catch (e:Exception){
                                        }
                                        // Showing the content after the first matched product
                                        // means the other cards can be visible before their prices
                                        // load.
                                        hostRelativelayout.visibility=View.VISIBLE
                                    } else if (skuDetails.productId == "recipes_yearly4") {
                                        yearlyrate!!.text =
                                            skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                                                0
                                            )?.formattedPrice + " / " + getString(R.string.year)


                                        skudetailsyearly = skuDetails
                                        try {
                                            if (!isFinishing && !isDestroyed) {
                                                if (progressDialog != null && progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        }catch (e:Exception){
                                        }
                                        hostRelativelayout.visibility=View.VISIBLE
                                    }
                                }
                            }
                        } else if (billingResult.responseCode ==
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        ) {

                            // Handle the case where there is no network connection.

                            runOnUiThread {
                                Toast.makeText(
                                    this@PurchaseActivity,
                                    getString(R.string.no_network),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    }

                    //INAPP
                    billingClient!!.queryProductDetailsAsync(
                        queryProductDetailsParamsInapp
                    ) { billingResult, productDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            runOnUiThread {

                                for (skuDetails in productDetailsList) {
                                    if (skuDetails.productId == "recipes_inapp") {
                                        // One-time prices come from oneTimePurchaseOfferDetails
                                        // and get no period suffix.
                                        onetimerate!!.text =
                                            skuDetails.oneTimePurchaseOfferDetails?.formattedPrice
                                        skudetailsonetime = skuDetails
                                        try {
                                            if (!isFinishing && !isDestroyed) {
                                                if (progressDialog != null && progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        }catch (e:Exception){
                                        }
                                        hostRelativelayout.visibility=View.VISIBLE
                                    }
                                }
                            }
                        } else if (billingResult.responseCode ==
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        ) {

                            // Handle the case where there is no network connection.

                            runOnUiThread {
                                Toast.makeText(
                                    this@PurchaseActivity,
                                    getString(R.string.no_network),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    }
                }
            }

            // An empty handler means a lost connection is never retried here, and only the restore
            // button builds a new client.
            override fun onBillingServiceDisconnected() {}
        })
    }
}
