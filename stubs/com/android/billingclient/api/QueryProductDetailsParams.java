// Stand-in for the Google Play Billing Library (not the real library): only what this app calls.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static class Product {
        final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * This stub ignores the product type, while the Play Billing Library keeps it on the
             * Product it builds.
             */
            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }
}
