/*
 * Links billing setup to PurchaseActivity: once the billing service reports success, purchases are
 * queried.
 */
package com.welsabex.ricerecipes

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class PurchaseBillingStateListener(private val activity: PurchaseActivity) :
    BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Other response codes and disconnects trigger nothing, so no query runs.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            activity.queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
