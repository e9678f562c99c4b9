/*
 * Runs one in-app purchase through the Google Play Billing library for a game order and reports
 * each outcome to the caller's IOrderPayCallBack. orderPay copies the order parameters and starts
 * setup. Once the billing connection is ready, leftover owned purchases are swept, the product's
 * price is uploaded, and the purchase screen is launched. Purchase results arrive in
 * onPurchasesUpdated, which stores each paid purchase locally, consumes it and has the server
 * verify it. mContext, billingClient, paramsList, orderPayCallBack and resultList are shared by
 * all these asynchronous callbacks, so each new orderPay call replaces the order that later
 * callbacks see.
 */
package com.obratix.android.pay.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.GooglePayInfoUploadThread;
import com.obratix.android.api.GoogleVerifyThread;
import com.obratix.android.model.CoreModel;
import com.obratix.android.pay.interfaces.IAddPayOrderCallBack;
import com.obratix.android.pay.interfaces.IFgoGamePay;
import com.obratix.android.pay.interfaces.IOrderChannelParamCheckCallBack;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.pay.model.AppsFlyerPurchase;
import com.obratix.android.pay.model.AppsFlyerPurchasePreference;
import com.obratix.android.pay.model.GooglePayInfoPreference;
import com.obratix.android.pay.model.GoogleProductInfo;
import com.obratix.android.pay.model.GooglePurchasePreference;
import com.obratix.android.pay.model.PurchasePendding;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Implements PurchasesUpdatedListener because startSetup registers this object on the
 * BillingClient builder, so every purchase-screen result for this client comes back through
 * onPurchasesUpdated.
 */
public class GPay implements PurchasesUpdatedListener,IFgoGamePay {

    private static final String TAG = "GPay";
    /**
     * Built once, on the first successful Play services check, and then reused by later orders;
     * disconnect ends its connection but keeps the reference, so the next orderPay calls
     * startConnection on the same client.
     */
    private BillingClient billingClient = null;
    Activity mContext;
    IOrderPayCallBack orderPayCallBack;
    /**
     * Reset to an empty list in startSetup and verify and handed to the success and not-supported
     * callbacks; most error paths pass a fresh empty list instead.
     */
    List<String> resultList;
    /**
     * Positions used by the code: 0 order number, 1 product id, 2 uid, 3 price, 4 account id and 5
     * profile id for the billing flow, so the list needs at least six entries.
     */
    private List<String> paramsList;

    public GPay(Activity context) {
        mContext = context;
    }

    @Override
    public void orderChannelParamCheck(List<String> paramsList,
            IOrderChannelParamCheckCallBack callBack) {

    }

    @Override
    public void orderPay(List<String> paramsList, IOrderPayCallBack callBack) {
        this.orderPayCallBack = callBack;
        // The copy means later changes to the caller's list cannot alter what the asynchronous
        // callbacks read; a list shorter than four entries throws here, on the next lines.
        this.paramsList = new ArrayList<>(paramsList);
        String No = this.paramsList.get(0);
        String price = this.paramsList.get(3);
        saveAppsFlyerPurchaseInfo(No,price);
        // The revenue record is saved before setup, so the cancel and verify paths below can
        // remove it by the same order number.
        startSetup();
    }

    /**
     * 开始初始化
     */
    private void startSetup() {
        // Availability is checked before any billing call; a non-success code is passed through as
        // the callback's response code with status 3.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (result != ConnectionResult.SUCCESS) {
            LogUtils.d("GPay","google_api_not_availability , error code is " + result);
            orderPayCallBack.onCallBack(resultList, 3, 1003, "Billing_not_support", result, "");
            return;
        }

        resultList = new ArrayList<>();
        // The listener is this instance, and pending purchases are enabled, which is why
        // onPurchasesUpdated must handle states other than PURCHASED.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        // startConnection is asynchronous; nothing below runs until one of these two methods is
        // called back.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d("GPay", "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Three independent async requests: the owned-purchase sweep (handled by
                    // PurchasesQueryListener), a price-info upload, and a second details query for
                    // the same product that launches the purchase screen; their replies can arrive
                    // in any order.
                    getPurchase();
                    queryDetailAsync(paramsList.get(1));
                    queryProductDetail(paramsList.get(1));
                } else {
                    CollectApi collectApi = new CollectApi(mContext);
                    int code = billingResult.getResponseCode();
                    String msg = billingResult.getDebugMessage();
                    collectApi.googlePay(paramsList.get(0), paramsList.get(1), "", code, msg, code, msg);
                    // Setup failures report status 3, the same status used when Play services are
                    // missing.
                    orderPayCallBack.onCallBack(resultList, 3, 1003, "Billing_not_support", billingResult.getResponseCode(), "");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CollectApi collectApi = new CollectApi(mContext);
                // A lost service connection is reported with status 2 and response code -9999,
                // since the library supplies no response code here.
                collectApi.googlePay(paramsList.get(0), paramsList.get(1), "", 1001, "onServiceDisconnected", -9999, "onServiceDisconnected");
                orderPayCallBack.onCallBack(resultList, 2, 1001, "onServiceDisconnected", -9999, "");
            }
        });

    }

    /**
     * 查询购买记录
     */
    private void getPurchase() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesQueryListener(this));
    }

    /**
     * 查询商品详情
     * @param sku 商品id
     */
    private void queryProductDetail(String sku){
        // Only one in-app product is requested, so the loop below normally launches at most one
        // billing flow. An OK result with an empty list, an unknown product, ends as a failure.
        List<QueryProductDetailsParams.Product> p = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(p)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != productDetailsList && !productDetailsList.isEmpty())
                {
                    for (ProductDetails productDetails : productDetailsList) {
                        launchPay(productDetails);
                    }
                }
                else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                {
                    // The toast must be shown on the UI thread, and in this branch the failure
                    // callback runs there as well.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.gs_string_google_play_service_upgrade_required);
                            orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 1001, "getBuyIntent_response_code_is_error", billingResult.getResponseCode(), billingResult.getDebugMessage()
                            );
                        }
                    });
                }
                else {
                    // Also reached for an OK result with a null or empty list, so an unknown
                    // product id ends here with status 2.
                    orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 1001, "getBuyIntent_response_code_is_error", billingResult.getResponseCode(), billingResult.getDebugMessage()
                    );
                }
            }
        });

    }

    /**
     * 发起支付
     * @param productDetails
     */
    private void launchPay(ProductDetails productDetails){
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

// Launch the billing flow
        BillingFlowParams params =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(paramsList.get(4)).setObfuscatedProfileId(paramsList.get(5))
                        .build();
        // The returned result only tells whether the purchase screen could open; the purchase
        // outcome itself arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(mContext, params);
        String message = billingResult.getDebugMessage();
        LogUtils.d(TAG, "launchBillingFlow,code=" + billingResult.getResponseCode());
        LogUtils.d(TAG, "launchBillingFlow,message=" + message);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // An already-owned product is swept again so it gets consumed and verified, and the
            // order ends with status 4.
            getPurchase();
            orderPayCallBack.onCallBack(new ArrayList<String>(), 4, 1004, "handleActivityResult:billing_response_result_item_already_owned", billingResult.getResponseCode(), "billing_response_result_item_already_owned");
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 1001, "getBuyIntent_response_code_is_error", billingResult.getResponseCode(), ""
            );
        }
    }

    /**
     * 消耗商品
     *
     * @param purchase 商品详情
     */
    final void consumePurchase(final Purchase purchase) {
        // Consuming the token lets the same in-app product be bought again; it runs asynchronously
        // and its result is only reported, never passed to the order callback.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                    // Reports are sent only when account identifiers exist; success uses event
                    // 3000, failure 3001 with the first product id, or "null" when the purchase
                    // lists no products.
                    if (purchase.getAccountIdentifiers() != null) {
                        CollectApi collectApi = new CollectApi(mContext);
                        collectApi.googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), 3000, "consuming_sku_succeed", billingResult.getResponseCode(), ""
                        );
                    }
                } else {
                    if (purchase.getAccountIdentifiers() != null) {
                        CollectApi collectApi = new CollectApi(mContext);
                        collectApi.googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), 3001, "consuming_sku_failed:" + (purchase.getProducts().isEmpty() ? "null" : purchase.getProducts().get(0)), billingResult.getResponseCode(), ""
                        );
                    }
                }
                LogUtils.e(TAG, "run: 消耗完成");
            }
        };
        LogUtils.d(TAG, "consumePurchase,start consume");
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 存储没上传成功的商品购买信息
     * @param purchase
     */
    final void saveBadPurchase(Purchase purchase) {
        // Unlike savePreStorePurchase, this also starts a GoogleVerifyThread with a
        // PurchasePendding wrapper of the same purchase.
        new GooglePurchasePreference(mContext).putPurchaseInfo(purchase);
        PurchasePendding data = new PurchasePendding(purchase);
        new GoogleVerifyThread(mContext, data).start();
    }

    /**
     * 存储没上传成功的商品支付信息
     * @param data
     */
    private void saveBadPayInfo(GoogleProductInfo data) {
        // Stores the price record and starts a background upload thread for it; uploadPayInfo
        // calls this when the upload fails.
        new GooglePayInfoPreference(mContext).putInfo(data);
        new GooglePayInfoUploadThread(mContext, data).start();
    }

    /**
     * 存储商品opi没返回结果时的购买信息
     * @param purchase
     */
    final void savePreStorePurchase(Purchase purchase) {
        // Package-private so PurchasesQueryListener can share it; the stored purchase stays until
        // removePreStorePurchase runs after a definite server answer.
        new GooglePurchasePreference(mContext).putPurchaseInfo(purchase);
    }

    /**
     * 取回没上传成功的购买信息
     * @return
     */
    private List<PurchasePendding> getPreStorePurchase() {
        return new GooglePurchasePreference(mContext).getPurchaseList();
    }

    /**
     * 存储商品api没返回结果时的付费信息
     * @param data
     */
    private void savePreStorePayInfo(GoogleProductInfo data) {
        new GooglePayInfoPreference(mContext).putInfo(data);
    }

    /**
     * 清除api返回结果后的购买记录
     * @param purchase
     */
    final void removePreStorePurchase(Purchase purchase) {
        new GooglePurchasePreference(mContext).removePurchase(purchase);
    }

    /**
     * 清除api返回结果后的付费信息记录
     * @param data
     */
    private void removeProStorePayInfo(GoogleProductInfo data) {
        new GooglePayInfoPreference(mContext).removeInfo(data);
    }

    /**
     * 保存 google 付费的订单信息
     * @param order
     */
    private void saveAppsFlyerPurchaseInfo(String order,String totalFee) {
        // Skipped when revenue reporting is off or no dev key is configured; the same two guards
        // protect the remove and get methods below.
        if(!BSAuthApiConifg.sharedConfig().enableReportRevenue() || TextUtils.isEmpty(CoreModel.appsflyer_dev_key)){
            return;
        }
        AppsFlyerPurchase purchase = new AppsFlyerPurchase();
        purchase.setRechargeOrderNo(order);
        purchase.setTotalFee(totalFee);
        LogUtils.e(TAG,"saveAppsFlyerPurchaseInfo: "+purchase.getRechargeOrderNo());
        new AppsFlyerPurchasePreference(mContext).putPurchaseInfo(purchase);
    }

    /**
     * 移除该订单的缓存记录
     * @param order
     */
    private void removeAppsFlyerPurchaseInfo(String order) {
        if(!BSAuthApiConifg.sharedConfig().enableReportRevenue() || TextUtils.isEmpty(CoreModel.appsflyer_dev_key)){
            return;
        }
        // The record to remove is built with only the order number set; the total fee is left
        // empty.
        AppsFlyerPurchase purchase = new AppsFlyerPurchase();
        purchase.setRechargeOrderNo(order);
        new AppsFlyerPurchasePreference(mContext).removePurchase(purchase);
    }

    final AppsFlyerPurchase getAppsFlyerPurchaseInfo(String order) {
        if(!BSAuthApiConifg.sharedConfig().enableReportRevenue() || TextUtils.isEmpty(CoreModel.appsflyer_dev_key)){
            // Null here means reporting is disabled, not that the order is unknown.
            return null;
        }
        return new AppsFlyerPurchasePreference(mContext).getAppsFlyerPurchase(order);
    }

    /**
     * 上传订单信息
     *
     * @param purchase 商品详情
     */
    private void verify(Purchase purchase) {

        String data = purchase.getOriginalJson();
        // The progress dialog shown here is dismissed in onPostExecute whatever the result.
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        resultList = new ArrayList<>();

        LogUtils.e(TAG, "verify: data-->" + data);
        LogUtils.e(TAG, "verify: sign-->" + purchase.getSignature());
        // Runs on the loader's shared HTTP executor; doInBackground returns true only when the
        // server's pay call returns true, and every other path returns false.
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    boolean ret = ObraTixLoader.authApi.pay(mContext, paramsList, data, purchase.getSignature());
                    if (ret) {
                        return true;
                    } else {
                        // A false reply keeps the purchase stored locally, so it can be retried
                        // later.
                        savePreStorePurchase(purchase);
                    }

                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A server error code is treated as final: the stored copy is dropped and
                    // event 2003 is reported with the exception's code.
                    removePreStorePurchase(purchase);
                    CollectApi collectApi = new CollectApi(mContext);
                    collectApi.googlePay(purchase.getAccountIdentifiers() == null ? "null" : purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), 2003, e.getMessage(), e.mCode, ""
                    );
                } catch (IOException | HttpException e1) {
                    LogUtils.printExceptionStackTrace(e1);
                    // Network and HTTP failures keep the stored copy, so a later sweep can verify
                    // it again.
                    savePreStorePurchase(purchase);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                DialogUtil.dismissDialog();
                if (result) {
                    if (purchase.getAccountIdentifiers() != null) {
                        CollectApi collectApi = new CollectApi(mContext);
                        collectApi.googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), 2000, "charging_server_succeed", 0, ""
                        );
                    }
                    // Success clears both local records and reports status 0 with code 1000 and
                    // the list reset above.
                    removePreStorePurchase(purchase);
                    removeAppsFlyerPurchaseInfo(paramsList.get(0));
                    orderPayCallBack.onCallBack(resultList, 0, 1000, "handleActivityResult:user_has_paid_money", 0, "");
                } else {
                    // The revenue record is removed on failure too, so each order reports revenue
                    // at most through the success path.
                    removeAppsFlyerPurchaseInfo(paramsList.get(0));
                    orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 2003, "purchase_result_verify_failed", 0, "");
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService, new String[]{""});
    }

    /**
     * 上传付费订单信息
     * @param data
     */
    private void uploadPayInfo(GoogleProductInfo data) {
        // The record is stored before uploading and removed only after a confirmed upload, so an
        // interrupted upload leaves it on disk.
        savePreStorePayInfo(data);
        final CollectApi collectApi = new CollectApi(mContext);
        // Upload progress is reported as stage strings: 1002 when the upload starts, then 1003 on
        // success, or 2005 and 2006 on errors.
        collectApi.googlePayUpload(data.getRechargeOrderNo(), data.getPrice(), data.getPriceCurrencyCode(), "1002");
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Exception paths fall through to return null, which onPostExecute treats the
                    // same as false.
                    return ObraTixLoader.authApi.uploadGooglePayInfo(mContext, data.getRechargeOrderNo(), data.getUid(), data.getPrice(), data.getPriceCurrencyCode());
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    collectApi.googlePayUpload(data.getRechargeOrderNo(), data.getPrice(), data.getPriceCurrencyCode(), "2005");
                    // Only this server code also starts the retry upload thread; other server
                    // errors leave just the copy stored at the start.
                    if (e.mCode == -100099) {
                        saveBadPayInfo(data);
                    }
                } catch (IOException | HttpException e1) {
                    LogUtils.printExceptionStackTrace(e1);
                    saveBadPayInfo(data);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The null check is needed because doInBackground returns null after an exception,
                // and unboxing null would throw.
                if (result != null && result) {
                    collectApi.googlePayUpload(data.getRechargeOrderNo(), data.getPrice(), data.getPriceCurrencyCode(), "1003");
                    removeProStorePayInfo(data);
                } else {
                    collectApi.googlePayUpload(data.getRechargeOrderNo(), data.getPrice(), data.getPriceCurrencyCode(), "2006");
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, new String[]{""});
    }

    /**
     * 查询商品详情
     */
    private void queryDetailAsync(String sku) {
        final CollectApi collectApi = new CollectApi(mContext);
        List<QueryProductDetailsParams.Product> p = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(p)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                // Fires alongside queryProductDetail for the same product id, so upload and
                // purchase do not wait for each other.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                    collectApi.googlePayUpload(paramsList.get(0), "", "", "1001");
                    for (ProductDetails productDetails : productDetailsList) {
                        GoogleProductInfo m = new GoogleProductInfo();
                        m.setUid(paramsList.get(2));
                        m.setRechargeOrderNo(paramsList.get(0));
                        // The price is the library's micro-unit amount as text, for example 1.99
                        // becomes "1990000"; when there is no one-time offer, price and currency
                        // are left unset but the upload still runs.
                        if(null != productDetails.getOneTimePurchaseOfferDetails())
                        {
                            m.setPrice(String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                            m.setPriceCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        }
                        // One upload per returned product, each tagged with the order number at
                        // position 0 and the uid at position 2.
                        uploadPayInfo(m);
                    }
                } else {
                    collectApi.googlePayUpload(paramsList.get(0), "", "", "2004");
                }
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false because billing results arrive through the library listener rather than
        // through onActivityResult.
        return false;
    }

    @Override
    public void disconnect() {
        // Errors from endConnection are only logged, so disconnect never throws to the caller.
        try {
            if (null != billingClient) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void addOrder(List<String> paramsList, IAddPayOrderCallBack callBack) {

    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d(TAG, "onPurchasesUpdated,code=" + billingResult.getResponseCode());
        // A null purchase list with OK falls through to the generic error branch at the end.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){//判断订单状态
                    // Stored before consuming and verifying, so the purchase survives a failed or
                    // interrupted verification.
                    savePreStorePurchase(purchase);
                    if (purchase.getAccountIdentifiers() != null) {
                        CollectApi collectApi = new CollectApi(mContext);
                        collectApi.googlePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), 1001, "handleActivityResult:user_has_paid_money", billingResult.getResponseCode(), "billing_response_result_ok"
                        );
                    }
                    // Consumption and verification are both started here and run independently;
                    // neither waits for the other.
                    consumePurchase(purchase);
                    verify(purchase);
                }else{//出现pending状态
                    // Pending and other non-purchased states report status 2 with code 1005 and
                    // the numeric state in the message; nothing is stored or consumed for them.
                    orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 1005, "purchase_is_pending_" + purchase.getPurchaseState(), billingResult.getResponseCode(), ""
                    );
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled order drops its revenue record and reports status 1.
            removeAppsFlyerPurchaseInfo(paramsList.get(0));
            orderPayCallBack.onCallBack(new ArrayList<String>(), 1, 1002, "handleActivityResult:user_cancel_pay", billingResult.getResponseCode(), ""
            );
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Same handling as the already-owned result from launchBillingFlow: sweep the owned
            // purchases and report status 4.
            getPurchase();
            orderPayCallBack.onCallBack(new ArrayList<String>(), 4, 1004, "handleActivityResult:billing_response_result_item_already_owned", billingResult.getResponseCode(), "billing_response_result_item_already_owned");
        } else {
            orderPayCallBack.onCallBack(new ArrayList<String>(), 2, 1001, "handleActivityResult:response_error", billingResult.getResponseCode(), ""
            );
        }
    }
}
