package com.android.billingclient.api;

/** Stand-in for Google Play Billing (5.x-7.x shape; not served here): see BillingClient. */
public final class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Unchecked here; the library throws when no token was set.
            return params;
        }
    }
}
