// Stand-in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api

class BillingFlowParams private constructor(internal val productDetailsParamsList: List<ProductDetailsParams>) {

    class Builder internal constructor() {
        private var productDetailsParamsList: List<ProductDetailsParams> = emptyList()

        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>): Builder {
            this.productDetailsParamsList = productDetailsParamsList
            return this
        }

        /**
         * An empty list is accepted here; Play Billing throws.
         */
        fun build(): BillingFlowParams = BillingFlowParams(productDetailsParamsList)
    }

    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails?, internal val offerToken: String?) {

        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            private var offerToken: String? = null

            fun setProductDetails(productDetails: ProductDetails): Builder {
                this.productDetails = productDetails
                return this
            }

            fun setOfferToken(offerToken: String): Builder {
                this.offerToken = offerToken
                return this
            }

            /**
             * Unchecked here; Play Billing throws when product details, or a subscription's offer
             * token, are missing.
             */
            fun build(): ProductDetailsParams = ProductDetailsParams(productDetails, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
