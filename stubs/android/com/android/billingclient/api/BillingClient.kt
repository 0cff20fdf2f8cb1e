// Stand-in for Google Play Billing's BillingClient: connects at once and answers as for an unpaid user; product details come from a small table.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
    }

    object ProductType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        // This stub always reports OK; Google Play Billing's connection can fail or report the
        // service unavailable.
        post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val purchases = synchronized(testPurchases) {
            testPurchases.filter { purchase -> products.any { it.productId == purchase.productId && it.productType == params.productType } }
        }
        post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.mapNotNull { asked ->
            products.find { it.productId == asked.productId && it.productType == asked.productType }
        }
        post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // This stub shows no purchase screen and always reports USER_CANCELED. Google Play Billing
        // shows the purchase flow and reports the user's actual outcome.
        post { purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        synchronized(testPurchases) {
            testPurchases.find { it.purchaseToken == params.purchaseToken }?.isAcknowledged = true
        }
        post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    companion object {
        private val products = listOf(
            ProductDetails("recipes_monthly4", ProductType.SUBS, "Premium (monthly)", "$1.99", "P1M"),
            ProductDetails("recipes_yearly4", ProductType.SUBS, "Premium (yearly)", "$14.99", "P1Y"),
            ProductDetails("recipes_inapp", ProductType.INAPP, "Premium (lifetime)", "$29.99", null)
        )
        private val testPurchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        // Only tests call this: it records a purchase of a product from the table above.
        @JvmStatic
        fun addTestPurchase(productId: String) {
            require(products.any { it.productId == productId }) { "unknown product $productId" }
            synchronized(testPurchases) { testPurchases.add(Purchase(productId, UUID.randomUUID().toString())) }
        }

        // Only tests call this: it forgets the purchases addTestPurchase recorded, so the next test starts unpaid.
        @JvmStatic
        fun clearTestPurchases() {
            synchronized(testPurchases) { testPurchases.clear() }
        }

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
