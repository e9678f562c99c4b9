/*
 * Keeps a list of AppsFlyerPurchase records, serialized as one value under key
 * appsflyer_purchase_info of the Model store named appsflyer_purchase. Each method deserializes
 * the whole list and works on it. Methods that write serialize the whole list back. All of this
 * runs inside a lock on the class object, so read-modify-write sequences from different instances
 * in one process do not interleave. Records are identified by rechargeOrderNo.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.model.Model;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerPurchasePreference extends Model {

    public static final String action = "appsflyer_purchase";

    private static final String TAG = "AppsflyerPurchasePreference";

    public AppsFlyerPurchasePreference(Context context) {
        super(context, action, false);
    }

    /**
     * Never returns null: when deserialization yields null, an empty ArrayList comes back, and
     * changes to the returned list are not stored.
     */
    public List<AppsFlyerPurchase> getPurchaseList() {

        synchronized (AppsFlyerPurchasePreference.class) {

            String objectString = get("appsflyer_purchase_info");

            List<AppsFlyerPurchase> list = null;
            list = (List<AppsFlyerPurchase>) SerializeUtils.deSerialization(objectString);

            if (list != null) {
                LogUtils.e(TAG, "getPurchaseList: -->" + list.size());
            } else {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Null input is ignored. A record whose rechargeOrderNo matches one already stored makes the
     * call return without writing, so at most one record per order number is kept. Example: with A
     * and B stored, putting A again changes nothing, while putting C stores [A, B, C].
     */
    public void putPurchaseInfo(AppsFlyerPurchase appsFlyerPurchase) {

        synchronized (AppsFlyerPurchasePreference.class) {

            if (appsFlyerPurchase != null) {
                LogUtils.e(TAG, "putPurchaseInfo: -->" + appsFlyerPurchase.getRechargeOrderNo());
                String objectString = get("appsflyer_purchase_info");

                List<AppsFlyerPurchase> list = null;

                list = (List<AppsFlyerPurchase>) SerializeUtils.deSerialization(objectString);

                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    for (AppsFlyerPurchase obj : list) {
                        if (obj.getRechargeOrderNo().equals(appsFlyerPurchase.getRechargeOrderNo())) {
                            return;
                        }
                    }
                }

                LogUtils.e(TAG, "putPurchaseInfo: add" + appsFlyerPurchase.getRechargeOrderNo());
                list.add(appsFlyerPurchase);
                put("appsflyer_purchase_info", SerializeUtils.serialize(list));
                LogUtils.e(TAG, "putPurchaseInfo: added" + appsFlyerPurchase.getRechargeOrderNo());
            }
        }
    }

    /**
     * Works as take-and-remove: the first record whose rechargeOrderNo equals orderNo is removed
     * and returned, and the list is written back even when nothing matched. Returns null when
     * nothing is stored or nothing matches.
     */
    public AppsFlyerPurchase getAppsFlyerPurchase(String orderNo) {

        synchronized (AppsFlyerPurchasePreference.class) {
            AppsFlyerPurchase appsFlyerPurchase;

            String objectString = get("appsflyer_purchase_info");
            List<AppsFlyerPurchase> purchases = (List<AppsFlyerPurchase>) SerializeUtils.deSerialization(objectString);

            if (purchases == null) {
                return null;
            }
            appsFlyerPurchase = null;
            for (AppsFlyerPurchase obj : purchases) {
                if (obj.getRechargeOrderNo().equals(orderNo)) {
                    // The break right after the removal stops the for-each loop before it advances
                    // over the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    purchases.remove(obj);
                    appsFlyerPurchase = obj;
                    break;
                }
            }
            put("appsflyer_purchase_info", SerializeUtils.serialize(purchases));
            return appsFlyerPurchase;
        }
    }

    /**
     * Removes only the first record with a matching order number; when nothing is stored, no write
     * happens.
     */
    public void removePurchase(AppsFlyerPurchase appsFlyerPurchase) {

        synchronized (AppsFlyerPurchasePreference.class) {

            LogUtils.e(TAG, "removePurchase: -->" + appsFlyerPurchase.getRechargeOrderNo());

            String objectString = get("appsflyer_purchase_info");

            List<AppsFlyerPurchase> list = null;

            list = (List<AppsFlyerPurchase>) SerializeUtils.deSerialization(objectString);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getRechargeOrderNo().equals(appsFlyerPurchase.getRechargeOrderNo())) {
                        list.remove(i);
                        break;
                    }
                }
                LogUtils.e(TAG, "removePurchase-finished: -->");

                put("appsflyer_purchase_info", SerializeUtils.serialize(list));
            }
        }
    }
}
