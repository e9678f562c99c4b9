package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (5.x-7.x shape; not served here): see BillingClient. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
