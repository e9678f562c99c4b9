package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.pay.model.GooglePurchasePreference;
import com.obratix.android.pay.model.PurchasePendding;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

/**
 * Sends one stored purchase to the server for verification again, as GPay.verify does, without
 * the order data. A true answer or a server error removes it from the store; a network failure
 * keeps it for the next start.
 */
public class GoogleVerifyThread extends Thread {
    private final Context mContext;
    private final PurchasePendding mPurchase;

    public GoogleVerifyThread(Context context, PurchasePendding purchase) {
        mContext = context;
        mPurchase = purchase;
    }

    @Override
    public void run() {
        try {
            if (ObraTixLoader.authApi.pay(mContext, new ArrayList<String>(), mPurchase.getOriginalJson(), mPurchase.getSignature())) {
                new GooglePurchasePreference(mContext).removePurchase(mPurchase);
            }
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            new GooglePurchasePreference(mContext).removePurchase(mPurchase);
        } catch (IOException | HttpException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
