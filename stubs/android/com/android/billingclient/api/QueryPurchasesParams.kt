// Stand-in for Google Play Billing's QueryPurchasesParams.
package com.android.billingclient.api

class QueryPurchasesParams private constructor(internal val productType: String) {

    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(productType: String): Builder {
            this.productType = productType
            return this
        }

        /**
         * An unset type stays empty; Play Billing throws.
         */
        fun build(): QueryPurchasesParams = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
