/*
 * Runs one in-app payment for a calling process and hands the outcome back through shared maps.
 * onCreate copies the request from the launching intent and checks that the stored login matches
 * the request's uid. checkLogin then lets doPaySubmit pick the player id and token, load the GPay
 * implementation by reflection and start addPayOrderForGoogle. That task creates the order on
 * ObraTixLoader.httpExecutorService and passes the reply to fgoGamePay.orderPay, whose callback
 * state becomes onSuccess or onFailure. Both write a JSON-like result into ObraTixHelper.resultMap
 * under callingpid, report it through CollectApi, and call finishing, which wakes the thread
 * waiting on the matching lock in ObraTixHelper.lockMap, so the result must be stored before that
 * wake-up.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.pay.interfaces.IFgoGamePay;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one payment request; the fields below are filled in onCreate and doPaySubmit
 * and read by the order tasks and the result methods.
 */
public class ForeignPayActivity extends Activity {
    private static final String TAG = "ForeignPayActivity";

    /**
     * Payment implementation created reflectively in doPaySubmit; it is null until then, and
     * finishing disconnects and clears it.
     */
    private IFgoGamePay fgoGamePay;

    /**
     * Process id of the caller, read from the CallingPid extra; it is the key into both
     * ObraTixHelper.resultMap and ObraTixHelper.lockMap.
     */
    private int callingpid;

    private Activity mContext;

    /**
     * The launch extras are kept so that order error -15 can start the tourist payment flow again
     * with the same data.
     */
    private Bundle bundle;

    // 支付信息
    private String bs_trade_no;
    /**
     * Game-side order number from the request; it is echoed back in the success result.
     */
    private String out_trade_no;
    /**
     * Set from the third entry of the Google order reply; it stays empty for the Mycard path and
     * for failures before an order exists, and is passed to ca.pay either way.
     */
    private String recharge_order_no = "";
    /**
     * Amount as text, from payRequest.money; it is also sent as data[3] to the Google purchase.
     */
    private String total_fee = "0";
    private String username = "";
    private String role = "";
    private String game_money = "0";
    private String subject = "";

    // 上下文信息
    private String merchant_id = "";
    private String server_id = "";
    private String app_id = "";
    private String uid = "";
    private String ver = "";
    private String ver_code = "";
    private String channel_id = "";
    private String platform = "";
    private String type = "";
    /**
     * Player id used for ordering: the request uid unless a stored login supplies a nonzero one
     * (see doPaySubmit).
     */
    private String mid = "";
    /**
     * Token of the stored login, sent with the order request.
     */
    private String access_key = "";
    /**
     * Only the Mycard order request sends this; the Google order passes the literal "google" in
     * that argument position.
     */
    private String currency = "";

    private PayRequest payRequest;

    // 统计
    private CollectApi ca;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the background order task run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Hidden at start-up; nothing in this class makes it visible again.
     */
    private LinearLayout layout_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }

        // 填充布局
        setContentView(BSGameSDKR.layout.obratix_activity_foreign_pay);

        // 设置子布局的隐藏
        layout_2 = findViewById(BSGameSDKR
                .id.obratix_foreign_layout);
        layout_2.setVisibility(View.GONE);

        // 获取intent携带的参数
        bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the extra is absent, so a missing CallingPid makes 0 the
        // map key.
        callingpid = Integer.valueOf(bundle.getInt("CallingPid"));

        LogUtils.d("callingpid:" + callingpid);

        // The progress dialog stays up until an order task completes or GPay fails to load.
        DialogUtil.showProgress(this, null, BSGameSDKR.string.obratix_loading, true,
                false);
        mContext = this;

        // Any exception while reading the extras is only logged, so the fields keep whatever was
        // assigned before it. The CoreModel values are static fields shared with other SDK code.
        try {
            //获取SDK核心数据
            CoreModel.appId = bundle.getString("appId");
            CoreModel.channel = bundle.getString("channel");
            CoreModel.serverId = bundle.getString("serverId");
            CoreModel.merchantId = bundle.getString("merchantId");
            CoreModel.key = bundle.getString("key");
            CoreModel.appKey = bundle.getString("appKey");

            // 删除保存在resultMap中的回调结果
            ObraTixHelper.resultMap.remove(Integer.valueOf(callingpid));

            // Order, player and item data come from the PayRequest parcel, while platform and type
            // are taken from CoreModel rather than the extras.
            payRequest = bundle.getParcelable("request");

            // 初始化支付信息参数
            out_trade_no = payRequest.out_trade_no;
            server_id = bundle.getString("serverId");
            merchant_id = bundle.getString("merchantId");
            app_id = bundle.getString("appId");
            // uid keeps the request's player id as text; the id actually sent with the order, mid,
            // is resolved later from the stored login.
            uid = String.valueOf(payRequest.uid);
            ver = payRequest.version;
            channel_id = bundle.getString("channel");
            platform = CoreModel.platform;
            type = CoreModel.type;
            total_fee = String.valueOf(payRequest.money);
            username = payRequest.username;
            role = payRequest.role;
            game_money = String.valueOf(payRequest.game_money);
            subject = payRequest.item_name;
            currency = payRequest.currency;
            // CollectApi receives the same context values, so every ca.pay report carries them.
            ca = new CollectApi(this, server_id, merchant_id, app_id, uid, type, ver,
                    channel_id, platform);

        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // The stored login's uid is compared with the request before any order is made. Tourist
        // uids are numbers where 0 means none, and normal uids are strings where "0" means none.
        String localUid = "";
        if (ObraTixLoader.utils.checkIsTouristLogined(mContext)) {
            TouristUserModel tum = new TouristUserModel(mContext);
            TouristUserParceable uo = tum.getTouristUserinfo();
            if (uo != null && uo.uid != 0) {
                localUid = String.valueOf(uo.uid);
            }
        } else {
            UserModel um = new UserModel(mContext);
            UserParcelable uo = um.getUserinfo();
            if (uo != null && !"0".equals(uo.uid)) {
                localUid = uo.uid;
            }

        }
        // An empty local uid, meaning no stored user, leaves the decision to checkLogin, but a
        // stored uid must equal the request's. For example, stored "456" against request uid 123
        // fails here and reports errorCode 7005 with clientErrorCode -9999.
        if (TextUtils.isEmpty(localUid)
                || TextUtils.equals(localUid, String.valueOf(payRequest.uid))) {
            checkLogin();
        } else {
            String msg = "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。";
            ToastUtil
                    .showCustomToast(ForeignPayActivity.this, msg);
            // onFailure still writes error_code 1000 for the caller; 7005 only reaches the ca.pay
            // report.
            onFailure(msg, 7005,
                    "pay uid is different to localUid", -9999, "");
        }
    }

    /**
     * Either a normal or a tourist login lets the payment continue. With neither, a dialog makes
     * the user acknowledge before the caller receives error 3001.
     */
    private void checkLogin() {
        boolean isLogined = ObraTixLoader.utils.checkIsLogined(ForeignPayActivity.this);

        if (isLogined || ObraTixLoader.utils
                .checkIsTouristLogined(ForeignPayActivity.this)) {
            doPaySubmit();
        } else {
            //提示
            AlertDialog.Builder builder = new AlertDialog.Builder(ForeignPayActivity.this);
            builder.setIcon(BSGameSDKR.drawable.obratix_icon_info);
            builder.setTitle(BSGameSDKR.string.obratix_prompt);
            builder.setMessage(BSGameSDKR.string.obratix_pay_login_first);
            // Not cancelable, so the dialog cannot be dismissed without the OK handler writing a
            // result.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //回调
                            String error_msg = ForeignPayActivity.this.getResources().getString(
                                    BSGameSDKR.string.obratix_user_not_login_or_login_timeout);
                            // Results are JSON strings with unquoted keys and a quoted message,
                            // keyed by the caller's pid.
                            ObraTixHelper.resultMap.put(ForeignPayActivity.this.callingpid,
                                    "{result:-1,error_code:3001,error_msg:" + JSONObject.quote(error_msg)
                                            + "}");
                            // finishing releases the waiting caller after the result is in the
                            // map; fgoGamePay is still null at this point, so only the lock
                            // notification and finish take effect.
                            finishing();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Reached from checkLogin after a login check passed, so one of the two branches below is
     * expected to run.
     */
    private void doPaySubmit() {
        //判断当前登录状态
        boolean isLogined = ObraTixLoader.utils.checkIsLogined(ForeignPayActivity.this);
        boolean isTouristLogined = ObraTixLoader.utils
                .checkIsTouristLogined(ForeignPayActivity.this);

        //设置用户信息，本地有用户数据时优先使用本地的用户ID
        if (isLogined) {
            // Starts from the request uid and switches to the stored uid when it is not "0"; the
            // stored token is used even when the stored uid is "0".
            mid = String.valueOf(payRequest.uid);
            UserModel um = new UserModel(ForeignPayActivity.this);
            UserParcelable uo = um.getUserinfo();
            if (uo != null && !TextUtils.equals("0", uo.uid)) {
                mid = String.valueOf(uo.uid);
            }
            if (uo != null) {
                access_key = uo.access_token;
            }
        } else if (isTouristLogined) {
            // Same rule for a tourist login, where a uid of 0 means none.
            mid = String.valueOf(payRequest.uid);
            TouristUserModel um = new TouristUserModel(ForeignPayActivity.this);
            TouristUserParceable uo = um.getTouristUserinfo();
            if (uo != null && uo.uid != 0) {
                mid = String.valueOf(uo.uid);
            }
            if (uo != null) {
                access_key = uo.access_token;
            }
        }

        //初始化中心对象
        try {
            // The GPay class is looked up by name and must have a public constructor taking an
            // Activity. Any Throwable, including a missing class, ends the payment with errorCode
            // 7006 and the throwable's message as client detail.
            Class<?> gPayC = Class.forName("com.obratix.android.pay.impl.GPay");
            IFgoGamePay iFgoGamePay = (IFgoGamePay) gPayC
                    .getConstructor(Activity.class)
                    .newInstance(mContext);
            this.fgoGamePay = iFgoGamePay;
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable);
            throwable.printStackTrace();
            // The progress dialog is closed here because no order task will run to close it.
            DialogUtil.dismissDialog();
            String errorMsg = "GPay_load_error";
            String error_msg = errorMsg;
            this.onFailure(error_msg,
                    7006, errorMsg, -9999, throwable.getMessage());
            return;
        }

        // Ordering starts only once fgoGamePay exists, because the order reply is handed straight
        // to it.
        addPayOrderForGoogle();
    }


    /**
     * Creates an order through buildOrderMyCard off the main thread and passes the returned
     * MyCardOrder to doChannelPayForMycard. Errors follow the same two routes as in
     * addPayOrderForGoogle.
     */
    private void addPayOrderForMycard() {
        AsyncTask<String, String, MyCardOrder> task =
                new AsyncTask<String, String, MyCardOrder>() {

                    String error = "";
                    int errorCode = 0;
                    // Never assigned in this task, so it stays false.
                    boolean resTourist;

                    @Override
                    protected MyCardOrder doInBackground(String... params) {
                        try {
                            // On an ObraTixExceptionCode the task returns null, so onPostExecute
                            // only closes the dialog; the follow-up work runs in a runnable posted
                            // to mHandler on the main thread.
                            return ObraTixLoader.authApi
                                    .buildOrderMyCard(ForeignPayActivity.this, uid, mid, access_key,
                                            username, role, app_id, server_id,
                                            channel_id, merchant_id, total_fee,
                                            game_money, out_trade_no, subject,
                                            payRequest.item_desc, payRequest.extension_info,
                                            currency);
                        } catch (ObraTixExceptionCode e) {
                            int code = e.mCode;
                            DialogUtil.dismissDialog();
                            LogUtils.printExceptionStackTrace(e);

                            errorCode = e.mCode;
                            error = "{result:-1,error_code:" + e.mCode +
                                    ",error_msg:" + e.getMessage() + "}";

                            // Code -15 launches the tourist payment flow with the original extras
                            // and then calls finish() directly, so this branch writes no result
                            // and notifies no lock.
                            if (code == -15) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!resTourist) {
                                            CollectApi ca = new CollectApi(
                                                    ForeignPayActivity.this);
                                            ca.check("1",
                                                    "1",
                                                    "0",
                                                    "doPaySubmit",
                                                    "resTourist");
                                        }

                                        PayHelper.intentTourist4Payment(
                                                ForeignPayActivity.this,
                                                bundle);
                                        finish();
                                    }
                                });
                            } else {
                                // Any other code writes a generic server error with code 2001 for
                                // the caller. It then shows the order-failed text with the server
                                // code appended, so code 5 shows that text followed by 5.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (resTourist) {
                                            CollectApi ca = new CollectApi(
                                                    ForeignPayActivity.this);
                                            ca.check("1",
                                                    "0",
                                                    "1",
                                                    "doPaySubmit",
                                                    "resTourist");
                                        }

                                        //后台返回的失败信息
                                        String str = getResources().getString(
                                                BSGameSDKR.string.obratix_server_return_error);
                                        String result = "{result:-1,error_code:"
                                                + 2001
                                                + ",error_msg:" + str + "}";

                                        ObraTixHelper.resultMap.put(callingpid, result);
                                        finishing();
                                        String tips = getString(BSGameSDKR
                                                .string.obratix_order_failed)
                                                + errorCode;
                                        ToastUtil.showCustomToast(
                                                ForeignPayActivity.this,
                                                tips);
                                    }
                                });
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(MyCardOrder orderInfo) {
                        DialogUtil.dismissDialog();
                        if (orderInfo != null) {
                            String arg0 = orderInfo.getOrder_no();
                            String arg1 = orderInfo.getAuth_code();
                            LogUtils.e(TAG, "onPostExecute: arg0-->" + arg0);
                            // The auth code is masked in the log; the log only shows whether it is
                            // present.
                            LogUtils.e(TAG, "onPostExecute: arg1-->" + (arg1 != null ? "***" : null));
                            // bs_trade_no is stored before paying, so the later result and report
                            // include it.
                            bs_trade_no = arg0;
                            doChannelPayForMycard(orderInfo, ForeignPayActivity.this);
                        }
                    }
                };
        task.executeOnExecutor(ObraTixLoader.httpExecutorService,
                "");
    }

    /**
     * Asks the server for a Google order on ObraTixLoader.httpExecutorService. On the main thread
     * it then reshapes the reply into the list that fgoGamePay.orderPay expects.
     */
    private void addPayOrderForGoogle() {
        AsyncTask<String, String, String[]> task =
                new AsyncTask<String, String, String[]>() {

                    String error = "";
                    int errorCode = 0;
                    // Never assigned in this task, so it stays false.
                    boolean resTourist;

                    @Override
                    protected String[] doInBackground(String... params) {
                        try {
                            // The last argument names the channel as "google". The reply is an
                            // array whose entries onPostExecute reads by position.
                            return ObraTixLoader.authApi
                                    .buildOrderForeign(ForeignPayActivity.this, uid, mid, access_key,
                                            username, role, app_id, server_id,
                                            channel_id, merchant_id, total_fee,
                                            game_money, out_trade_no, subject,
                                            payRequest.item_desc, payRequest.extension_info,
                                            "google");
                        } catch (ObraTixExceptionCode e) {
                            int code = e.mCode;
                            DialogUtil.dismissDialog();
                            LogUtils.printExceptionStackTrace(e);

                            errorCode = e.mCode;
                            error = "{result:-1,error_code:" + e.mCode +
                                    ",error_msg:" + e.getMessage() + "}";

                            // -15 hands the payment to the tourist flow; because resTourist is
                            // false, a check with the values 1, 1, 0 is reported first.
                            if (code == -15) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!resTourist) {
                                            CollectApi ca = new CollectApi(
                                                    ForeignPayActivity.this);
                                            ca.check("1",
                                                    "1",
                                                    "0",
                                                    "doPaySubmit",
                                                    "resTourist");
                                        }

                                        PayHelper.intentTourist4Payment(
                                                ForeignPayActivity.this,
                                                bundle);
                                        finish();
                                    }
                                });
                            } else {
                                // Any other code writes error 2001 with the quoted server-error
                                // text, calls finishing, and then toasts the order-failed text
                                // with the server code appended.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (resTourist) {
                                            CollectApi ca = new CollectApi(
                                                    ForeignPayActivity.this);
                                            ca.check("1",
                                                    "0",
                                                    "1",
                                                    "doPaySubmit",
                                                    "resTourist");
                                        }

                                        //后台返回的失败信息
                                        String str = getResources().getString(
                                                BSGameSDKR.string.obratix_server_return_error);
                                        String result = "{result:-1,error_code:"
                                                + 2001
                                                + ",error_msg:" + JSONObject.quote(str) + "}";

                                        ObraTixHelper.resultMap.put(callingpid, result);
                                        finishing();
                                        String tips = getString(BSGameSDKR
                                                .string.obratix_order_failed)
                                                + errorCode;
                                        ToastUtil.showCustomToast(
                                                ForeignPayActivity.this,
                                                tips);
                                    }
                                });
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String[] orderInfo) {
                        // The dialog is closed for both outcomes; a null reply means the catch
                        // block has already handled the error.
                        DialogUtil.dismissDialog();
                        if (orderInfo != null && orderInfo.length >= 2) {
                            // Reply layout by index: 0 is the order number, 1 the product id, 2
                            // the recharge order number, and 3 and 4 the account and profile ids
                            // for the purchase.
                            String bs_trade_no = orderInfo[0];
                            String productId = orderInfo[1];
                            String recharge_order_no = orderInfo[2];
                            String obfuscatedAccountId = orderInfo[3];
                            String obfuscatedProfileId = orderInfo[4];
                            LogUtils.e(TAG, "bs_trade_no: arg0-->" + bs_trade_no);
                            LogUtils.e(TAG, "product_id: arg1-->" + productId);
                            LogUtils.e(TAG, "recharge_order_no: arg2-->" + recharge_order_no);
                            LogUtils.e(TAG, "obfuscatedAccountId: arg3-->" + obfuscatedAccountId);
                            LogUtils.e(TAG, "obfuscatedProfileId: arg4-->" + obfuscatedProfileId);
                            // The local names shadow the fields, so these qualified assignments
                            // are what let onSuccess and onFailure report the order numbers.
                            ForeignPayActivity.this.bs_trade_no = bs_trade_no;
                            ForeignPayActivity.this.recharge_order_no = recharge_order_no;

                            // The list order differs from the reply: the recharge order number
                            // moves to the front, and mid and total_fee go between the product id
                            // and the two ids.
                            List<String> data = new ArrayList<>();
                            data.add(recharge_order_no);     // data[0] recharge_order_no
                            data.add(productId);             // data[1] 产品ID
                            data.add(mid);                   // data[2] 游戏玩家ID
                            data.add(total_fee);             // data[3] 交易金额
                            data.add(obfuscatedAccountId);   // data[4] obfuscatedAccountId
                            data.add(obfuscatedProfileId);   // data[5] obfuscatedProfileId
                            doChannelPayForGoogle(data);
                        }
                    }
                };
        task.executeOnExecutor(ObraTixLoader.httpExecutorService,
                "");
    }

    /**
     * Builds the four-entry list for orderPay from the MyCardOrder (uid, auth code, order number,
     * FacTradeSeq) and maps the callback state: 0 is success, 1 is cancel, and anything else is
     * failure.
     */
    private void doChannelPayForMycard(MyCardOrder orderInfo, Activity activity) {
        List<String> data = new ArrayList<>();
        data.add(orderInfo.getUid());
        data.add(orderInfo.getAuth_code());
        data.add(orderInfo.getOrder_no());         //data[2] BS订单号
        data.add(orderInfo.getFacTradeSeq());
        fgoGamePay.orderPay(data, new IOrderPayCallBack() {
            @Override
            public void onCallBack(List<String> orderNos, int callbackState, int errorCode, String errorMessage, int clientErrorCode, String clientErrorMessage) {
                if (callbackState == 0) {
                    LogUtils.e(TAG, "onCallBack: 支付完成");
                    ForeignPayActivity.this.onSuccess(errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 1) {
                    LogUtils.e(TAG, "onCallBack: 支付取消");
                    String errorMsg = ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_user_pay_cancel);
                    ForeignPayActivity.this
                            .onFailure(errorMsg, errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else {
                    String errorMsg = ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_pay_failed);
                    String msg = errorMessage;
                    // For any other state, the first returned order number, when present, replaces
                    // errorMessage as the reported detail.
                    if (orderNos != null && orderNos.size() > 0) {
                        msg = orderNos.get(0);
                    }
                    LogUtils.e(TAG, "onCallBack: " + errorMsg);
                    ForeignPayActivity.this
                            .onFailure(errorMsg, errorCode, msg, clientErrorCode, clientErrorMessage);
                }
            }
        });
    }

    /**
     * Google支付
     */
    private void doChannelPayForGoogle(final List<String> data) {
        // States 3, 4 and 7 show a specific toast and report failure two seconds later through
        // showLocalToast. States 2, 5, 6 and any unknown state fail at once with the generic
        // pay-failed text.
        fgoGamePay.orderPay(data, new IOrderPayCallBack() {
            @Override
            public void onCallBack(List<String> orderNos, int callbackState, int errorCode, String errorMessage, int clientErrorCode, String clientErrorMessage) {
                if (callbackState == 0) {   // 支付完成
                    LogUtils.e(TAG, "onCallBack: 支付完成");
                    ForeignPayActivity.this.onSuccess(errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 1) {   // 支付取消
                    LogUtils.e(TAG, "onCallBack: 支付取消");
                    String errorMsg = ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_user_pay_cancel);
                    ForeignPayActivity.this
                            .onFailure(errorMsg, errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 2) {    // 支付失败
                    LogUtils.e(TAG, "onCallBack: 支付失敗");
                    String errorMsg = ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_pay_failed);
                    ForeignPayActivity.this
                            .onFailure(errorMsg, errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 3) {    // 支付失败，不支持google pay
                    LogUtils.e(TAG, "onCallBack: 支付失敗，不支持google pay");
                    ForeignPayActivity.this.showLocalToast(
                            BSGameSDKR.string.obratix_google_pay_service_error,
                            BSGameSDKR.string.obratix_pay_failed,
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 4) {    // 支付失败，此商品已拥有
                    LogUtils.e(TAG, "onCallBack: 支付失敗，此商品已擁有");
                    ForeignPayActivity.this.showLocalToast(
                            BSGameSDKR.string.obratix_google_pay_please_try_again,
                            BSGameSDKR.string.obratix_pay_failed,
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 5) {    // 支付失败，json解析发生错误
                    LogUtils.e(TAG, "onCallBack: 支付失敗，json解析發生錯誤");
                    ForeignPayActivity.this.onFailure(
                            ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_pay_failed),
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 6) {    // 支付失败，发货失败
                    LogUtils.e(TAG, "onCallBack: 支付失敗，发货失敗");
                    ForeignPayActivity.this.onFailure(
                            ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_pay_failed),
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else if (callbackState == 7) {    // 支付失败，谷歌商店启动失败
                    LogUtils.e(TAG, "onCallBack: 支付失敗，谷歌商店啟動失敗");
                    ForeignPayActivity.this.showLocalToast(
                            BSGameSDKR.string.obratix_open_google_pay_store,
                            BSGameSDKR.string.obratix_pay_failed,
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                } else {    // 支付失败
                    LogUtils.e(TAG, "onCallBack: 支付失敗");
                    ForeignPayActivity.this.onFailure(
                            ForeignPayActivity.this.getString(BSGameSDKR.string.obratix_pay_failed),
                            errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                }
            }
        });
    }

    /**
     * The delay lets the toast be seen before onFailure finishes the activity, so the caller is
     * not woken until the 2000 ms have passed. The handler uses the main looper, so onFailure runs
     * on the UI thread whatever thread delivered the callback.
     */
    private void showLocalToast(final int toastStringId, final int errorMessageId, final int errorCode, final String errorMessage, final int clientErrorCode, final String clientErrorMessage) {
        ToastUtil.showCustomToast(mContext, toastStringId);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ForeignPayActivity.this
                                .onFailure(ForeignPayActivity.this.getString(errorMessageId),
                                        errorCode, errorMessage, clientErrorCode, clientErrorMessage);
                    }
                }, 2000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results from the purchase flow are forwarded so the pay implementation can
        // complete its own steps.
        fgoGamePay.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a success result, reports status 0 with the amount and order numbers, then calls
     * finishing. Values are not quoted: with out_trade_no A1 and bs_trade_no B2 the result is
     * {result:1,out_trade_no:A1,bs_trade_no:B2}. It returns true in every case.
     */
    public boolean onSuccess(int errorCode, String errorMessage, int clientErrorCode, String clientErrorMessage) {

        //统计
        String result = "{result:" + 1 + ",out_trade_no:" + out_trade_no
                + ",bs_trade_no:" + bs_trade_no + "}";
        ObraTixHelper.resultMap.put(callingpid,
                result);
        // The first argument of ca.pay is 0 here and 1 in onFailure, marking success or failure in
        // the report.
        ca.pay(0,
                total_fee,
                username,
                role,
                game_money,
                out_trade_no,
                bs_trade_no,
                recharge_order_no,
                subject,
                errorCode, errorMessage, clientErrorCode, clientErrorMessage);
        finishing();
        return true;
    }

    /**
     * The caller always sees error_code 1000 with the quoted message, and the detailed codes go
     * only to ca.pay. For example, the message Pay failed gives
     * {result:-1,error_code:1000,error_msg:"Pay failed"}; JSONObject.quote escapes any quotes or
     * backslashes in it.
     */
    public boolean onFailure(String message, int errorCode, String errorMessage, int clientErrorCode, String clientErrorMessage) {

        String result = "{result:" + -1 + ",error_code:" + 1000 + ",error_msg:" + JSONObject.quote(message) + "}";

        ObraTixHelper.resultMap.put(callingpid,
                result);

        ca.pay(1,
                total_fee,
                username,
                role,
                game_money,
                out_trade_no,
                bs_trade_no,
                recharge_order_no,
                subject,
                errorCode, errorMessage, clientErrorCode, clientErrorMessage);
        finishing();
        return true;
    }

    /**
     * Must run after the resultMap write, because the notifyAll below lets the waiting caller read
     * the result.
     */
    protected void finishing() {

        if (fgoGamePay != null) {
            // disconnect lets the pay implementation release its connection before the reference
            // is dropped.
            fgoGamePay.disconnect();
        }

        //回调唤醒APP线程
        Integer lockObj = ObraTixHelper.lockMap.get(callingpid);
        // If no lock is registered for callingpid, synchronizing on null throws
        // NullPointerException, which the catch logs, so the activity still finishes.
        try {
            // notifyAll needs the monitor of lockObj, hence the synchronized block; every thread
            // waiting on that object is woken.
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Cleared so that a later finishing call skips disconnect.
        fgoGamePay = null;
        finish();

    }

}
