/*
 * Finds in-app purchases that the billing service still reports as purchased. For each one that
 * has an order id, it consumes the purchase and checks its signature, and reports every outcome
 * through CollectApi. scheduleConsume waits three seconds on a new single-thread scheduler, then
 * startConsume connects a BillingClient. queryPurchases runs once that connection reports OK, and
 * it starts consumePurchase and verify for each matching purchase. verify stores the purchase in
 * GooglePurchasePreference before the check and removes it only when the check succeeds, so
 * purchases whose check fails stay in the list that GoogleSupplement reads back later.
 */
package com.obratix.android.pay.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.CollectApi;
import com.obratix.android.pay.model.GooglePurchasePreference;
import com.obratix.android.utils.LogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the client's purchase listener, but its update callback does nothing, so purchases
 * reach this class only through the explicit query in queryPurchases.
 */
public class ProductConsumer implements PurchasesUpdatedListener {
    final String TAG = getClass().getSimpleName();
    /**
     * Built on the first startConsume and then kept, so a later startConsume reuses the same
     * client and only calls startConnection again.
     */
    private BillingClient billingClient;
    final Context mContext;

    public ProductConsumer(Context context) {
        mContext = context;
    }

    /**
     * Each call creates its own single-thread scheduled executor and runs startConsume on it after
     * 3 * 1000 = 3000 ms; the call itself returns at once.
     */
    public void scheduleConsume() {

        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "launch GoogleProductConsumer");
                startConsume();
            }

        }, 3 * 1000, TimeUnit.MILLISECONDS);


    }

    private void startConsume() {

        // The builder gets this object as its listener and has pending purchases enabled before
        // build.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases()
                    .setListener(this).build();
        }

        final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());

                // Only an OK setup result leads to the purchase query; any other code is just
                // logged, and a disconnect is ignored, so nothing here retries the connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        billingClient.startConnection(billingClientStateListener);
    }

    private void queryPurchases() {

        // Only in-app (INAPP) products are queried; subscriptions are not looked at.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : String.valueOf(list.size())));

                    // A null or empty list ends the pass after the size log, with no reports sent.
                    if (null != list && list.size() != 0) {

                        Purchase purchase = null;

                        for (int i = 0; i < list.size(); i++) {
                            purchase = list.get(i);
                            LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
                            // A purchase goes on only when its state is PURCHASED and its order id
                            // is non-empty; pending or id-less purchases are skipped without any
                            // report.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!TextUtils.isEmpty(purchase.getOrderId())) {
                                    // Consumption and verification are started back to back and do
                                    // not wait on each other; each finishes on its own callback.
                                    consumePurchase(purchase);
                                    verify(purchase);
                                }
                            }
                        }

                    }
                }
            }
        });
    }

    private void consumePurchase(final Purchase purchase) {

        // The purchase token is what tells the billing client which purchase to consume.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {

                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (purchase.getAccountIdentifiers() != null) {
                        new CollectApi(mContext).googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                purchase.getOrderId(), purchase.getPurchaseToken(), 6010, "consume_retry_succeed", billingResult.getResponseCode(), "");
                    }

                } else if (purchase.getAccountIdentifiers() != null) {
                    new CollectApi(mContext).googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                            purchase.getOrderId(), purchase.getPurchaseToken(), 6011, "consume_retry_failed:" + (purchase.getProducts().isEmpty() ? "null" : purchase.getProducts().get(0)),
                            billingResult.getResponseCode(), "");
                }
                LogUtils.e(TAG, "run: 消耗完成");
            }
        };
        LogUtils.d(TAG, "consumePurchase,start consume");

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * The purchase is saved before the network check so it stays stored until a successful check
     * removes it.
     */
    private void verify(final Purchase purchase) {
        savePreStorePurchase(purchase);
        LogUtils.e(TAG, "verify: data-->" + purchase.getOriginalJson());
        LogUtils.e(TAG, "verify: sign-->" + purchase.getSignature());

        new AsyncTask<String, String, String>() {
            @Override
            protected void onPostExecute(String s) {
                // An empty result or one containing invalid counts as failure: it reports 6008 and
                // leaves the saved purchase in place. Any other result reports 6009 and removes
                // it. The result string travels with both reports.
                if (TextUtils.isEmpty(s) || s.contains("invalid")) {
                    if (purchase.getAccountIdentifiers() != null) {
                        new CollectApi(mContext).googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                purchase.getOrderId(), purchase.getPurchaseToken(), 6008, "verify_failed", 0, s);
                    }
                } else {
                    if (purchase.getAccountIdentifiers() != null) {
                        new CollectApi(mContext).googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                purchase.getOrderId(), purchase.getPurchaseToken(), 6009, "verify_succeed", 0, s);
                    }
                    removePreStorePurchase(purchase);
                }
            }

            @Override
            protected String doInBackground(String... arg0) {
                // This runs on ObraTixLoader.httpExecutorService, not on the default AsyncTask
                // executor.
                return GoogleUtil.verfiySign(purchase.getOriginalJson(), purchase.getSignature());
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService, "");

    }

    /**
     * A fresh preference object is made per call; GooglePurchasePreference locks on its class, so
     * saves and removals from several verify tasks do not interleave.
     */
    private void savePreStorePurchase(Purchase purchase) {
        GooglePurchasePreference preference = new GooglePurchasePreference(mContext);
        preference.putPurchaseInfo(purchase);
    }

    /**
     * Removal matches the stored entry by the purchase's order id.
     */
    final void removePreStorePurchase(Purchase purchase) {
        GooglePurchasePreference preference = new GooglePurchasePreference(mContext);
        preference.removePurchase(purchase);
    }

    /**
     * Purchase updates are ignored here; this class acts only on the results of queryPurchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
