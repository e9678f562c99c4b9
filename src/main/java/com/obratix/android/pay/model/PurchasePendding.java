/*
 * A serializable snapshot of a billing Purchase. The constructor copies out four strings, so only
 * plain values are stored.
 */
package com.obratix.android.pay.model;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

/**
 * A purchase awaiting server verification, kept by GooglePurchasePreference through
 * SerializeUtils. The developer payload is the order's obfuscated profile id.
 */
public class PurchasePendding implements Serializable {

    /**
     * Each of the four fields is set once in the constructor and only read afterwards.
     */
    private String orderId;
    private String developerPayload;
    private String originalJson;
    private String signature;

    public PurchasePendding(Purchase purchase) {
        orderId = purchase.getOrderId();
        developerPayload = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
