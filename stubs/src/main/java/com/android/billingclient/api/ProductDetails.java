package com.android.billingclient.api;

/** Stand-in for Google Play Billing (5.x-7.x shape; not served here): see BillingClient. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        // Never null here; the library gives null for subscriptions.
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
