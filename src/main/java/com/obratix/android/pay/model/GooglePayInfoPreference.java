/*
 * Stores GoogleProductInfo records as one serialized list under key google_upload_info of the
 * Model store named google_pay_info, with duplicates rejected by rechargeOrderNo. Every method
 * loads the whole list, and writes save the whole list back, inside a lock on the class object.
 * GoogleSupplement reads this list and starts one upload thread per record.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.model.Model;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePayInfoPreference extends Model {

    public static final String action = "google_pay_info";

    private static final String TAG = "GooglePayInfoPreference";

    public GooglePayInfoPreference(Context context) {
        super(context, action, false);
    }

    /**
     * Returns an empty list that is not saved when nothing deserializes, so callers can always
     * iterate it.
     */
    public List<GoogleProductInfo> getInfoList() {
        synchronized (GooglePayInfoPreference.class) {

            String objectString = get("google_upload_info");

            List<GoogleProductInfo> list = null;

            list = (List<GoogleProductInfo>) SerializeUtils.deSerialization(objectString);

            if (list != null) {
                LogUtils.e(TAG, "getInfoList: -->" + list.size());
            } else {
                list = new ArrayList<>();
            }
            return list;
        }

    }

    /**
     * Skips null info and any info whose rechargeOrderNo is already stored; otherwise it appends
     * the info and rewrites the whole list. Once a list exists, the new info's rechargeOrderNo is
     * the receiver of equals, so it must be non-null.
     */
    public void putInfo(GoogleProductInfo info) {
        synchronized (GooglePayInfoPreference.class) {

            if (info != null) {
                LogUtils.e(TAG, "putInfo: -->" + info.getRechargeOrderNo());

                String objectString = get("google_upload_info");

                List<GoogleProductInfo> list = null;

                list = (List<GoogleProductInfo>) SerializeUtils.deSerialization(objectString);

                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    for (GoogleProductInfo obj : list) {
                        if (info.getRechargeOrderNo().equals(obj.getRechargeOrderNo())) {
                            return;
                        }
                    }
                }
                LogUtils.e(TAG, "putInfo: add" + info.getRechargeOrderNo());
                list.add(info);
                put("google_upload_info", SerializeUtils.serialize(list));
                LogUtils.e(TAG, "putInfo: added" + info.getRechargeOrderNo());

            }
        }
    }

    /**
     * Drops the first record with the same rechargeOrderNo and writes the list back; with nothing
     * stored, nothing is written.
     */
    public void removeInfo(GoogleProductInfo info) {
        synchronized (GooglePayInfoPreference.class) {

            LogUtils.e(TAG, "removeInfo: -->" + info.getRechargeOrderNo());

            String objectString = get("google_upload_info");

            List<GoogleProductInfo> list = null;

            list = (List<GoogleProductInfo>) SerializeUtils.deSerialization(objectString);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getRechargeOrderNo().equals(info.getRechargeOrderNo())) {
                        list.remove(i);
                        break;
                    }
                }
                put("google_upload_info", SerializeUtils.serialize(list));
            }
        }
    }
}
