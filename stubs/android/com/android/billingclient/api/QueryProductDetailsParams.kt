// Stand-in for Google Play Billing's QueryProductDetailsParams.
package com.android.billingclient.api

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {

    class Builder internal constructor() {
        private var productList: List<Product> = emptyList()

        fun setProductList(productList: List<Product>): Builder {
            this.productList = productList
            return this
        }

        /**
         * Play Billing rejects an empty list or mixed types; this does not.
         */
        fun build(): QueryProductDetailsParams = QueryProductDetailsParams(productList)
    }

    class Product private constructor(internal val productId: String, internal val productType: String) {

        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""

            fun setProductId(productId: String): Builder {
                this.productId = productId
                return this
            }

            fun setProductType(productType: String): Builder {
                this.productType = productType
                return this
            }

            /**
             * Unset fields stay empty; Play Billing throws.
             */
            fun build(): Product = Product(productId, productType)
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
