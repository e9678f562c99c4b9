package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (5.x-7.x shape; not served here): see BillingClient. */
public final class QueryProductDetailsParams {
    List<Product> productList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            // Unchecked; the library throws on an empty list or mixed product types.
            return params;
        }
    }

    /** One product asked for; the getters are for a test store (the library keeps them hidden). */
    public static final class Product {
        private String productId;
        private String productType;

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() {
                // Unchecked; the library throws without an id or type.
                return product;
            }
        }
    }
}
