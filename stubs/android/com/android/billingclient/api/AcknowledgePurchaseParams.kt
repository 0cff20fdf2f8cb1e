// Stand-in for Google Play Billing's AcknowledgePurchaseParams.
package com.android.billingclient.api

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        /**
         * An unset token passes here; Play Billing throws instead.
         */
        fun build(): AcknowledgePurchaseParams = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
