/*
 * Replays stored payment work. For each pending purchase in GooglePurchasePreference it starts a
 * GoogleVerifyThread, and for each GoogleProductInfo in GooglePayInfoPreference it starts a
 * GooglePayInfoUploadThread.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.api.GooglePayInfoUploadThread;
import com.obratix.android.api.GoogleVerifyThread;
import com.obratix.android.utils.LogUtils;

import java.util.List;

public class GoogleSupplement implements IOrderSupplement {

    @Override
    public void orderSupplement(Context context) {

        // Both passes only start threads and then return without waiting, so the final log is
        // written before the threads' work is done.
        googlePurchaseVerify(context);
        googlePayInfoUpload(context);

        LogUtils.d("GoogleSupplement", "orderSupplement");
    }

    private void googlePurchaseVerify(Context context) {

        GooglePurchasePreference preference = new GooglePurchasePreference(context);

        List<PurchasePendding> list = preference.getPurchaseList();
        // An empty list starts no threads and logs size 0.
        if (list != null) {
            for (PurchasePendding purchase : list) {
                new GoogleVerifyThread(context, purchase).start();
            }
            LogUtils.d("GoogleSupplement", "googlePurchaseVerify,size:" + list.size());
        }
    }

    private void googlePayInfoUpload(Context context) {

        GooglePayInfoPreference preference = new GooglePayInfoPreference(context);

        List<GoogleProductInfo> list = preference.getInfoList();
        if (list != null) {
            for (GoogleProductInfo info : list) {
                new GooglePayInfoUploadThread(context, info).start();
            }
            LogUtils.d("GoogleSupplement", "googlePayInfoUpload,size:" + list.size());
        }
    }
}
