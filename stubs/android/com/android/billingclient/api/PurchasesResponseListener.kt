// Stand-in for Google Play Billing's PurchasesResponseListener.
package com.android.billingclient.api

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
