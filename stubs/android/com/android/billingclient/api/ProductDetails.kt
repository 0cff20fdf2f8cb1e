// Stand-in for Google Play Billing's ProductDetails: name, price and billing period of a product in BillingClient's table.
package com.android.billingclient.api

class ProductDetails internal constructor(
    val productId: String,
    val productType: String,
    val name: String,
    formattedPrice: String,
    billingPeriod: String?
) {
    /**
     * Subscriptions get one offer, one phase, token from product ID; Play Billing may list
     * several.
     */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (billingPeriod == null) null
        else listOf(SubscriptionOfferDetails("$productId-offer", PricingPhases(listOf(PricingPhase(formattedPrice, billingPeriod)))))

    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? =
        if (billingPeriod == null) OneTimePurchaseOfferDetails(formattedPrice) else null

    class SubscriptionOfferDetails internal constructor(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(val formattedPrice: String, val billingPeriod: String)

    class OneTimePurchaseOfferDetails internal constructor(val formattedPrice: String)
}
