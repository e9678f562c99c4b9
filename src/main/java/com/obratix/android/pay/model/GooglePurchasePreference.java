/*
 * Keeps pending Google purchases as PurchasePendding records in one serialized list under key
 * google_purchase of the Model store named google_pay. ProductConsumer adds a purchase before its
 * signature check and removes it after a successful one. GoogleSupplement reads the list and
 * starts a GoogleVerifyThread for each record. Every method works on the whole list under a lock
 * on the class object.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.obratix.android.model.Model;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchasePreference extends Model {

    public static final String action = "google_pay";

    private static final String TAG = "GooglePurchasePreference";

    public GooglePurchasePreference(Context context) {
        super(context, action, false);
    }

    /**
     * Never null: when nothing deserializes, an empty list that is not saved is returned instead.
     */
    public List<PurchasePendding> getPurchaseList() {
        synchronized (GooglePurchasePreference.class) {

            String objectString = get("google_purchase");

            List<PurchasePendding> list = null;

            list = (List<PurchasePendding>) SerializeUtils.deSerialization(objectString);

            if (list != null) {
                LogUtils.e(TAG, "getPurchaseList: -->" + list.size());
            } else {
                list = new ArrayList<>();
            }
            return list;
        }

    }

    public void putPurchaseInfo(Purchase purchase) {
        synchronized (GooglePurchasePreference.class) {

            if (purchase != null) {
                LogUtils.e(TAG, "putPurchaseInfo: -->" + purchase.getOrderId());

                String objectString = get("google_purchase");

                List<PurchasePendding> list = null;

                list = (List<PurchasePendding>) SerializeUtils.deSerialization(objectString);

                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    for (PurchasePendding obj : list) {
                        if (obj.getDeveloperPayload().equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                            return;
                        }
                    }
                }
                LogUtils.e(TAG, "putPurchaseInfo: add" + purchase.getOrderId());
                list.add(new PurchasePendding(purchase));
                put("google_purchase", SerializeUtils.serialize(list));
                LogUtils.e(TAG, "putPurchaseInfo: added" + purchase.getOrderId());
            }
        }
    }

    /**
     * Matches on order id, removes the first stored record with that id and rewrites the list;
     * nothing is written when no list is stored.
     */
    public void removePurchase(Purchase purchase) {
        synchronized (GooglePurchasePreference.class) {

            LogUtils.e(TAG, "removePurchase: -->" + purchase.getOrderId());

            String objectString = get("google_purchase");

            List<PurchasePendding> list = null;

            list = (List<PurchasePendding>) SerializeUtils.deSerialization(objectString);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getOrderId().equals(purchase.getOrderId())) {
                        list.remove(i);
                        break;
                    }
                }
                put("google_purchase", SerializeUtils.serialize(list));
            }
        }
    }

    /**
     * Same removal keyed by a stored PurchasePendding, such as one taken from getPurchaseList.
     */
    public void removePurchase(PurchasePendding purchase) {
        synchronized (GooglePurchasePreference.class) {

            LogUtils.e(TAG, "removePurchase: -->" + purchase.getOrderId());

            String objectString = get("google_purchase");

            List<PurchasePendding> list = null;

            list = (List<PurchasePendding>) SerializeUtils.deSerialization(objectString);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getOrderId().equals(purchase.getOrderId())) {
                        list.remove(i);
                        break;
                    }
                }
                put("google_purchase", SerializeUtils.serialize(list));
            }
        }
    }
}
