// Stand-in for Google Play Billing's Purchase: a purchased product (only tests add one, see BillingClient.addTestPurchase).
package com.android.billingclient.api

class Purchase internal constructor(internal val productId: String, val purchaseToken: String) {

    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState: Int = PurchaseState.PURCHASED

    var isAcknowledged: Boolean = false
        internal set
}
