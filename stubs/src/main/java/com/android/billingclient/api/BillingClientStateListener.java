package com.android.billingclient.api;

/** Stand-in for Google Play Billing (5.x-7.x shape; not served here): see BillingClient. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
