/*
 * Runs one in-app purchase through the Play Store billing service and reports every outcome
 * through a PayCallback. start2 stores the callback and a product list, then startSetup checks
 * that a billing service exists and binds to it. launchPurchaseFlow asks the service for a buy
 * intent and opens the purchase screen with request code 1001; handleActivityResult parses the
 * returned intent, stores and reports the purchase, and hands it to background tasks for
 * consuming, submitting and verifying. start2 must run before the purchase methods, because they
 * read skus and callback, and billingService must be set before launchPurchaseFlow or
 * restorePurchases runs.
 */
package com.obratix.android.pay.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.obratix.android.api.PayReporter;
import com.obratix.android.api.OrderSubmitter;
import com.obratix.android.api.PurchaseSubmitter;
import com.obratix.android.pay.interfaces.PayCallback;
import com.obratix.android.pay.interfaces.PaymentChannel;
import com.obratix.android.pay.model.GooglePayInfo;
import com.obratix.android.pay.model.OrderStore;
import com.obratix.android.pay.model.Purchase;
import com.obratix.android.pay.model.PurchaseStore;
import com.obratix.android.pay.utils.TaskExecutor;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.LoadingDialog;
import com.obratix.android.utils.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class GooglePay implements PaymentChannel {

    /**
     * Used for the package manager, service binding and the stores; launchPurchaseFlow casts it to
     * Activity, so purchases need an Activity here.
     */
    Context context;

    /**
     * disconnect unbinds only while this is true and clears it afterwards.
     */
    boolean isBound = false;

    /**
     * play service
     */
    private  ServiceConnection serviceConnection;

    /**
     * Service Api
     */
    IInAppBillingService billingService;

    /**
     * 回调
     */
    PayCallback callback;
    /**
     * Empty list handed to the setup callbacks; it is replaced on each setup and each
     * verification.
     */
    List resultList;
    /**
     * index 0: developer payload, index 1: google play product id
     */
    List skus;

    public GooglePay(Context context) {
        this.context = context;
    }

    /**
     * The copy must hold at least two entries, because the purchase methods read indices 0 and 1.
     */
    @Override
    public void start2(List list, PayCallback callback) {
        this.callback = callback;
        skus = new ArrayList<String>(list);
        startSetup();
    }

    /**
     * launch bind用户的service
     */
    private void startSetup() {
        LogUtils.d("startSetup");
        // A fresh empty list is made for each setup attempt, so each failure callback gets its own
        // list.
        resultList = new ArrayList();

        //查詢有無服務支援
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // An empty result means no billing service is installed; that is reported as status 3,
        // code 1003, and no bind is attempted.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            callback.onCallBack(resultList, 3, 1003,
                    "google_play_service_error", -9999, "", "google");
        } else {
            // The connection gets this instance; on a successful bind the result arrives later
            // through it, not here.
            serviceConnection = new BillingServiceConnection(this);
            //launch service
            boolean flag = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.e("billing service start , " + (flag ? "successfully" : "failed"));
            // A false return from bindService is reported as status 7, code 1007.
            if (!flag) {
                callback.onCallBack(resultList, 7, 1007,
                        "google_pay_launch_failed", -9999, "", "google");
            }
        }
    }

    /**
     * 发起购买流程
     */
    final void launchPurchaseFlow() {

        // Uses billing API version 3 and the "inapp" type, with the product id at index 1 and the
        // payload at index 0 of skus.
        try {
            //取得发送购买的dialog
            Bundle buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(),
                    (String) skus.get(1), "inapp", (String) skus.get(0));
            // Under the Play billing response codes, 0 means OK and 7 means the item is already
            // owned.
            int repsCode = parseResponseCode(buyIntentBundle);
            if (repsCode == 0) {
                // Reported with code 1000 just before the purchase screen opens.
                new PayReporter(context).report((String) skus.get(0), "", "", 1000,
                        "google_pay_dialog_launch_succeed", repsCode, "", "google");
                //pendingIntent
                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else {
                // For an owned item, known purchases are restored first and then status 4, code
                // 1004 is reported; any other nonzero code gives status 2, code 1001 with the raw
                // response code.
                if (repsCode == 7) {
                    //already owned . try restore
                    restorePurchases();
                    callback.onCallBack(new ArrayList(), 4,
                            1004,
                            "billing_response_result_item_already_owned", repsCode,
                            "billing response result item already owned", "google");

                } else {

                    callback.onCallBack(new ArrayList(), 2,
                            1001,
                            "getBuyIntent_response_code_is_error", repsCode,
                            "", "google");
                }

            }

        } catch (RemoteException e) {
            // -9999 marks that there is no billing response code.
            LogUtils.printExceptionStackTrace(e);
            callback.onCallBack(new ArrayList(), 2,
                    1001,
                    "getBuyIntent_has_exception", -9999,
                    e.getMessage(), "google");
        } catch (IntentSender.SendIntentException e) {
            LogUtils.printExceptionStackTrace(e);
            callback.onCallBack(new ArrayList(), 2,
                    1001,
                    "startIntentSenderForResult_has_exception", -9999,
                    e.getMessage(), "google");
        } catch (GooglePayException e) {
            LogUtils.printExceptionStackTrace(e);
            // Raised by parseResponseCode for a null bundle or an unexpected code type.
            callback.onCallBack(new ArrayList(), 6,
                    1008,
                    "google_pay_has_exception", -9999,
                    e.getMessage(), "google");
        }
    }

    /**
     * verify purchase
     */
    private void verifyPurchase(Purchase purchase) {
        //显示dialog
        LoadingDialog.show(context, null, ResourceIds.LayoutIds.obratix_loading,
                true, false);
        resultList = new ArrayList();
        // These purchase details print only when LogUtils.DEBUG is true.
        LogUtils.e("GooglePay", "verify: data-->" + purchase.getOriginalJson());
        LogUtils.e("GooglePay", "verify: sign-->" + purchase.getSignature());
        // Verification runs in PurchaseVerifyTask, which is given this instance and the purchase.
        new PurchaseVerifyTask(this, purchase).execute("");
    }

    /**
     * 保存订单信息
     */
    private void saveOrder(GooglePayInfo orderInfo) {
        new OrderStore(context).save(orderInfo);
    }

    /**
     * 更新订单
     */
    private void updateOrder(GooglePayInfo orderInfo) {
        new OrderStore(context).update(orderInfo);
    }

    /**
     * 刪除订单
     */
    private void deletePurchase(Purchase purchase) {
        new PurchaseStore(context).delete(purchase);
    }

    private void savePurchase(Purchase purchase) {
        new PurchaseStore(context).save(purchase);
    }

    /**
     * 加载所有订单信息
     */
    private List loadPurchases() {
        return new PurchaseStore(context).loadAll();
    }

    /**
     * The order is saved before OrderSubmitter starts, so a stored copy exists while the
     * submission is under way.
     */
    private void submitOrder(GooglePayInfo orderInfo) {
        new OrderStore(context).save(orderInfo);
        new OrderSubmitter(context, orderInfo).start();
    }

    private void finishOrder(GooglePayInfo orderInfo) {
        saveOrder(orderInfo);
        PayReporter report = new PayReporter(context);
        // The reporter that logs the order with code "1002" is passed on to OrderFinishTask.
        report.reportOrder(orderInfo.getRechargeOrderNo(), orderInfo.getPrice(), orderInfo.getPriceCurrencyCode(), "1002");
        new OrderFinishTask(this, orderInfo, report).execute("");
    }

    /**
     * 恢复已经拥有的订单。
     */
    final void restorePurchases() {
        // Any exception here, including missing lists from the service, is only printed and never
        // reaches the callback.
        try {
            //查询已购买的订单
            Bundle bundle = billingService.getPurchases(3, context.getPackageName(),
                    "inapp", null);
            // The data and signature lists run in parallel, so the signature at each index belongs
            // to the data at the same index.
            ArrayList list = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList list2 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < list.size(); i++) {
                String data = (String) list.get(i);
                String sign = (String) list2.get(i);
                // The payload is the fixed string "unKnown", because restored purchases are not
                // linked to the payload given to start2.
                Purchase purchase = new Purchase("unKnown",
                        "inapp", data, sign);
                // The stored purchases are reloaded on every pass of the loop.
                List purchases = loadPurchases();
                if (purchases != null) {
                    Iterator iterator = purchases.iterator();
                    while (iterator.hasNext()) {
                        Purchase p = ((Purchase) iterator.next());
                        // A stored purchase with the same order id supplies its recharge order
                        // number; TextUtils.equals also treats two null ids as a match.
                        if (TextUtils.equals(p.getOrderId(), purchase.getOrderId())) {
                            purchase.setmRechargeOrderNo(p.getmRechargeOrderNo());
                            break;
                        }
                    }
                }

                LogUtils.e("GooglePay", "getPurchase: orderId-->" + purchase.getOrderId());
                LogUtils.e("GooglePay", "getPurchase: mDeveloperPayload-->" + purchase.getDeveloperPayload());
                LogUtils.e("GooglePay", "getPurchase: mPurchaseState-->" + purchase.getPurchaseState());

                // For every owned item, the purchase is saved, a save task is started on a new
                // thread and PurchaseConsumeTask runs.
                savePurchase(purchase);
                submitPurchase(purchase);
                new PurchaseConsumeTask(this, purchase).execute("");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase is built from the result extras with the payload from start2; a JSONException
     * raised here is handled by handleActivityResult.
     */
    private Purchase parsePurchase(Intent intent) throws JSONException {
        String data = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        LogUtils.e("GooglePay", "handleActivityResult: googeldata-->" + data);
        LogUtils.e("GooglePay", "handleActivityResult: dataSignature-->" + signature);

        return new Purchase((String) skus.get(0),
                "inapp", data, signature);
    }

    private void recordPurchase(Purchase purchase) {
        new PurchaseStore(context).save(purchase);
        new PurchaseSubmitter(context, purchase).start();
    }

    private void submitPurchase(Purchase purchase) {
        // Runs on a new thread of its own, unlike executeInBackground, which goes through
        // TaskExecutor.
        new Thread(new PurchaseSaveTask(this, purchase)).start();
    }

    private void executeInBackground(String sku) {
        // The Thread is only a Runnable wrapper, which the shared executor runs.
        Thread thread = new Thread(new SkuConsumeTask(this, sku));
        TaskExecutor.getInstance().execute(thread);
    }

    /**
     * 处理google play返回的付款结果
     *
     * @return 总是返回true
     */
    public boolean handleActivityResult(int i, int j, Intent intent) {
        try {
            // A null intent throws GooglePayException and ends as status 6, code 1008.
            int code = parseResponseCode(intent);
            //code == 0 结果成功
            Purchase purchase = parsePurchase(intent);
            // Code 1010 is reported with the order id, purchase time and state for any result that
            // parses, before branching.
            PayReporter reporter = new PayReporter(context);
            reporter.report((String) skus.get(0), purchase.getOrderId(), "",
                    1010,
                    "handleActivityResult:google_pay_has_result",
                    code,
                    "google_purchase_time:" + purchase.getPurchaseTime() + ";" + "google_purchase_state:" + purchase.getPurchaseState(),
                    "google");

            // All three must hold: request code 1001, RESULT_OK and response 0. The purchase is
            // saved locally before the reports and background tasks start.
            if (i == 1001 && j == Activity.RESULT_OK && code == 0) {
                //保存订单のPurchase 信息
                savePurchase(purchase);
                reporter.report((String) skus.get(0), purchase.getOrderId(),
                        purchase.getToken(), 1001,
                        "handleActivityResult:user_has_paid_money",
                        code,
                        "billing_response_result_ok",
                        "google");
                //向thread传送sku
                executeInBackground(purchase.getSku());
                submitPurchase(purchase);
                //進行验证
                verifyPurchase(purchase);
            } else if (code == 1) {
                // A response of 1 is treated as a user cancel even when the request code differs.
                callback.onCallBack(new ArrayList(), 1,
                        1002,
                        "handleActivityResult:user_cancel_pay", code,
                        "", "google");
            } else {
                // Example: request code 1002 with response 0 and RESULT_OK fails the success test,
                // skips both branches and is reported as response_error with code 0.
                if (code == 7) {
                    //already owned . try restore
                    restorePurchases();
                    callback.onCallBack(new ArrayList(), 4,
                            1004,
                            "handleActivityResult:billing_response_result_item_already_owned", code, "billing_response_result_item_already_owned",
                            "google");
                } else {
                    callback.onCallBack(new ArrayList(), 2,
                            1001,
                            "handleActivityResult:response_error", code,
                            "", "google");
                }
            }

        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            // Owned purchases are restored before status 5, code 1005 is reported, so an
            // unparsable purchase can still be picked up from the Play Store's owned list.
            restorePurchases();
            callback.onCallBack(new ArrayList(), 5,
                    1005,
                    "handleActivityResult:json_parse_error", -9999,
                    e.getMessage(), "google");
        } catch (GooglePayException e) {
            LogUtils.printExceptionStackTrace(e);
            callback.onCallBack(new ArrayList(), 6,
                    1008,
                    "handleActivityResult:google_pay_has_exception", -9999,
                    e.getMessage(), "google");
        } catch (Throwable exception) {
            // The raw purchase data is appended to the status 6, code 1009 message; the null check
            // covers a missing intent.
            String purchaseData = "";
            if (intent != null) {
                purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            }
            callback.onCallBack(new ArrayList(), 6,
                    1009,
                    "handleActivityResult:google_pay_has_exception", -9999,
                    exception.getMessage() + ";purchase_data:" + purchaseData, "google");
        }
        // The caller gets true on every path; all outcomes go through the callback.
        return true;
    }

    /**
     * A missing RESPONSE_CODE counts as 0, meaning success. Integer 7 gives 7, Long 1L is narrowed
     * to 1, and a String throws with its class name and error code 6.
     */
    public int parseResponseCode(Intent intent) throws GooglePayException {
        if (intent == null)
            throw new GooglePayException(6, "INTENT ISN'T ASSIGNED");
        Object obj = intent.getExtras().get("RESPONSE_CODE");
        if (obj == null)
            return 0;
        if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        if (obj instanceof Long)
            return (int) ((Long) obj).longValue();
        else
            throw new GooglePayException(6,
                    (new StringBuilder("RESPONSE CODE TYPE FROM INTENT IS INVALID , TYPE:")).append(obj.getClass().getName()).toString());
    }

    /**
     * Uses the same rules as the Intent form, applied directly to a bundle returned by the
     * service.
     */
    private int parseResponseCode(Bundle bundle) throws GooglePayException {
        if (bundle == null)
            throw new GooglePayException(6, "BUNDLE ISN'T ASSIGNED");
        Object obj = bundle.get("RESPONSE_CODE");
        if (obj == null)
            return 0;
        if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        if (obj instanceof Long)
            return (int) ((Long) obj).longValue();
        else
            throw new GooglePayException(6,
                    (new StringBuilder("RESPONSE CODE TYPE FROM BUNDLE IS INVALID , TYPE:")).append(obj.getClass().getName()).toString());
    }

    /**
     * Exceptions from unbinding are logged and swallowed, so calling this more than once does not
     * throw.
     */
    public void disconnect() {
        try {
            if (serviceConnection != null) {
                LogUtils.e("GooglePay", "disconnect: 斷開service連接");
                if (isBound & context != null) {
                    context.unbindService(serviceConnection);
                    isBound = false;
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    /**
     * The exception is a non-static inner class, so each instance is tied to an enclosing
     * GooglePay; every throw in this class uses error code 6.
     */
    public class GooglePayException extends Exception {

        public int getErrorCode() {
            return errorCode;
        }

        private int errorCode;

        public GooglePayException(int errorCode) {
            this.errorCode = errorCode;
        }

        public GooglePayException(int errorCode, String description) {
            super(description);
            this.errorCode = errorCode;
        }
    }


}
