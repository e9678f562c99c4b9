/*
 * Handles the reply to GPay's owned-purchase query by settling each purchased item still held by
 * the account. Every qualifying purchase is stored through GPay, consumed, and sent to the server
 * for verification on the shared HTTP executor, as in GPay.verify. Unlike that path, it sends no
 * order callback and shows no dialog, so swept purchases are settled only in local storage and
 * reports.
 */
package com.obratix.android.pay.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 主动查询支付订单的回调
 */
class PurchasesQueryListener implements PurchasesResponseListener {
    /**
     * Used both for its context and for its package-private storage and consume methods, so stored
     * records are shared with the order flow.
     */
    final GPay gPay;

    PurchasesQueryListener(GPay gPay){
        this.gPay = gPay;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK replies and null or empty lists are ignored without any report.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtils.d("GPay", "getPurchases size:" + (purchases == null ? "null" : String.valueOf(purchases.size())));
            if (purchases != null && purchases.size() != 0) {
                for (Purchase item : purchases) {
                    LogUtils.d("GPay", "getPurchases item:" + item.getOriginalJson());
                    // 1 is the value of Purchase.PurchaseState.PURCHASED, the constant GPay
                    // compares against; purchases without an order id are skipped.
                    if (item.getPurchaseState() == 1 && !TextUtils.isEmpty(item.getOrderId())) {
                        LogUtils.e("GPay", "getPurchase: orderId-->" + item.getOrderId());
                        LogUtils.e("GPay", "getPurchase: mDeveloperPayload-->" + (item.getAccountIdentifiers() == null ? "null" : item.getAccountIdentifiers().getObfuscatedProfileId() ));
                        LogUtils.e("GPay", "getPurchase: mPurchaseState-->" + item.getPurchaseState());
                        // Stored before consuming, the same order GPay.onPurchasesUpdated uses, so
                        // a failed verification leaves the record in place.
                        gPay.savePreStorePurchase(item);
                        gPay.consumePurchase(item);
                        new AsyncTask<String, String, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                try {
                                    // An empty parameter list is sent because a swept purchase is
                                    // not tied to the current order's parameters.
                                    boolean ret = ObraTixLoader.authApi.pay(gPay.mContext, new ArrayList<String>(),
                                            item.getOriginalJson(), item.getSignature());
                                    if (ret) {
                                        return true;
                                    } else {
                                        gPay.savePreStorePurchase(item);
                                    }

                                } catch (ObraTixExceptionCode e) {
                                    LogUtils.printExceptionStackTrace(e);
                                    // A server error drops the stored copy and reports event 2003,
                                    // matching GPay.verify.
                                    gPay.removePreStorePurchase(item);
                                    CollectApi collectApi = new CollectApi(gPay.mContext);
                                    collectApi.googlePay(item.getAccountIdentifiers() == null ? "null" : item.getAccountIdentifiers().getObfuscatedProfileId(), item.getOrderId(),
                                            item.getPurchaseToken(), 2003, e.getMessage(), e.mCode, ""
                                    );
                                } catch (IOException | HttpException e1) {
                                    LogUtils.printExceptionStackTrace(e1);
                                    gPay.savePreStorePurchase(item);
                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                // Only success is reported; false and failures leave the state set
                                // in doInBackground.
                                if (result) {
                                    CollectApi collectApi = new CollectApi(gPay.mContext);
                                    collectApi.googlePay(item.getAccountIdentifiers() == null ? "null" : item.getAccountIdentifiers().getObfuscatedProfileId(), item.getOrderId(), item.getPurchaseToken(), 2000, "charging_server_succeed", 0, ""
                                    );
                                    gPay.removePreStorePurchase(item);
                                }
                            }
                        }.executeOnExecutor(ObraTixLoader.httpExecutorService, new String[]{""});
                    }
                }
            }
        }
    }
}
