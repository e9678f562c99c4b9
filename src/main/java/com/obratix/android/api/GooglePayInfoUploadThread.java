package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.pay.model.GooglePayInfoPreference;
import com.obratix.android.pay.model.GoogleProductInfo;
import com.obratix.android.utils.LogUtils;

/**
 * Uploads one stored price record again, as GPay.uploadPayInfo does; a true answer removes it
 * from the store, anything else keeps it for the next start.
 */
public class GooglePayInfoUploadThread extends Thread {
    private final Context mContext;
    private final GoogleProductInfo mInfo;

    public GooglePayInfoUploadThread(Context context, GoogleProductInfo info) {
        mContext = context;
        mInfo = info;
    }

    @Override
    public void run() {
        try {
            if (ObraTixLoader.authApi.uploadGooglePayInfo(mContext, mInfo.getRechargeOrderNo(), mInfo.getUid(), mInfo.getPrice(), mInfo.getPriceCurrencyCode())) {
                new GooglePayInfoPreference(mContext).removeInfo(mInfo);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
