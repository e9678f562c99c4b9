/*
 * A single instance is the game SDK's entry point. initialize builds it once; its constructor
 * loads the native library, sets up CoreModel and the helpers, fetches remote config and replays
 * pending purchases, and the static init wires the HTTP client, tracking and push. Account calls
 * (register, login, destroyUser, logout, isLogin, getUserInfo) each run one helper request on a
 * new thread. They read "result" == 1 as success, pass error_code and error_msg to onFailed, and
 * report an empty or unparsable reply as error 2001 to onError. Session data such as server and
 * role is kept in CoreModel static fields, which notifyZone or createRole must fill before pay
 * will accept an order.
 */
package com.obratix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.base.router.launcher.Router;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.CollectApiTask;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.net.CommonParamsInterceptor;
import com.obratix.android.net.Host;
import com.obratix.android.pay.impl.ProductConsumer;
import com.obratix.android.pay.model.IOrderSupplement;
import com.obratix.android.service.PushAuthService;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.userinforbind.ui.UserCenterActivity;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.http.lib.HttpClientUtils;
import com.http.lib.config.HttpConfig;
import com.http.lib.cookie.store.MemoryCookieStore;

import java.util.Map;

import okhttp3.Interceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBSGameSdk. The single instance is created only through initialize, because the
 * constructor is private.
 */
public class ObraTix implements IBSGameSdk {

    /**
     * Passed as the connect, read and write timeout of the shared HTTP client in init. Its unit is
     * whatever HttpConfig.Builder expects.
     */
    private static final int DEFAULT_TIME = 10;

    /**
     * Assigned once by initialize. getInstance returns null until then, and userCenterCallback
     * dereferences it without a check.
     */
    private static ObraTix mInstance = null;
    /**
     * The Activity given to initialize. It is used for resources, dialogs and starting
     * UserCenterActivity, including from worker threads.
     */
    Activity         mContext;
    /**
     * Either the caller's handler or one bound to the constructing thread's Looper.
     * showConnectNetwork posts its dialog here, so it must belong to a thread that can show UI.
     */
    private Handler    mHandler;
    /**
     * Resolved once in the constructor and reused as the message of every 2001 error.
     */
    private String     serverErrorMessage;
    /**
     * Set by initialize right after construction. userCenterCallback skips the notification while
     * it is null.
     */
    public  GSCallback mGSCallback;
    /**
     * Stored by setAccountListener.
     */
    public AccountCallBackListener mAccountCallBack;

    /**
     * The order matters. loadClasses must run before CoreModel.init, which reads
     * ObraTixLoader.constant, and the helpers below use CoreModel. isDebug is accepted but not
     * read here.
     */
    private ObraTix(boolean isDebug, Activity context, String appKey, String merchantId, String appSecret, String channel, Handler handler) {
        // If loading the native library fails, the error is caught and logged, and construction
        // continues without it.
        try {
            System.loadLibrary("bsutils");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.printThrowableStackTrace(e);
        }
        Utils.initApplicationContext(context);
        ObraTixLoader.loadClasses(context);
        // Besides the caller's keys, CoreModel receives the SDK name, version strings and flag
        // taken from the loaded constant. Later code reads this session data back from CoreModel's
        // static fields.
        CoreModel.init(context, appKey, merchantId, appSecret, channel,
                ObraTixLoader.constant.getSDK_NAME(),
                ObraTixLoader.constant.getSDK_Version(),
                ObraTixLoader.constant.isSDK(),
                ObraTixLoader.constant.getVersion());
        this.mContext = context;
        // A null handler falls back to new Handler(), which binds to the current thread's Looper.
        // On a thread without a Looper that constructor throws.
        if (handler != null) {
            this.mHandler = handler;
        } else {
            this.mHandler = new Handler();
        }
        // Connectivity is only logged here, so the SDK is still built while offline.
        if (ObraTixLoader.utils.isConnectingToInternet(this.mContext)) {
            LogUtils.d("已連接網路");
        } else {
            LogUtils.d("未連接網路");
        }
        LogUtils.d("debug:"+this+" BSGame");
        // Config, pay config and switch info are requested through one helper, in that order,
        // before the rest of the setup.
        ObraTixHelper helper = new ObraTixHelper(mContext);
        helper.doGetConfig();
        helper.doGetPayConfig();
        helper.doGetSwitchInfo();
        CollectApiTask.init(context);
        // Needs BSGameSDKR to have been initialised, which initialize does before calling this
        // constructor.
        serverErrorMessage = mContext.getResources().getString(BSGameSDKR.string.obratix_server_return_error);
        orderSupply();
        // Uses the application context so the scheduled consumption is not tied to the Activity.
        ProductConsumer consumeService = new ProductConsumer(mContext.getApplicationContext());
        consumeService.scheduleConsume();
    }

    /**
     * Loads GoogleSupplement by reflection, so the class only has to be present at runtime. Any
     * failure (class absent, no public no-arg constructor, wrong type) is logged, leaves
     * supplement null, and returns without doing anything.
     */
    private void orderSupply() {
        IOrderSupplement supplement;
        try {
            Class<?> clazz = Class.forName("com.obratix.android.pay.model.GoogleSupplement");
            supplement =  (IOrderSupplement) clazz.getConstructor().newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.printThrowableStackTrace(e);
            supplement = null;
        }
        if (supplement == null){
            return;
        }
        supplement.orderSupplement(mContext);
    }

    /**
     * Returns null before initialize has run.
     */
    public static ObraTix getInstance() {
        return mInstance;
    }

    /**
     * Only the first call builds anything. Later calls return the existing instance and ignore
     * every argument, including a new listener. If the constructor throws, mInstance stays null
     * and the next call tries again. mInstance is assigned before the Facebook, AppsFlyer and init
     * steps run, so getInstance already works during those steps.
     */
    public static ObraTix initialize(boolean isDebug, Activity context, String appKey, String merchantId, String appSecret, String channelId, Handler handler, GSCallback listener) {
        if (mInstance == null) {
            // Must run before the constructor, which reads BSGameSDKR.string ids.
            BSGameSDKR.init(context.getApplicationContext());
            mInstance = new ObraTix(isDebug,context, appKey, merchantId, appSecret, channelId, handler);
            mInstance.mGSCallback = listener;
            ObraTixExceptionCode.init();
            ObraTixResult.init();
            facebookInit(context);
            appsflyerInit(context);
            init(context);

        }
        return mInstance;
    }

    /**
     * Registers the router and host, then configures the shared HTTP client. The client gets an
     * in-memory cookie store, retries enabled, and CommonParamsInterceptor added to its requests.
     * It then starts tracking and push.
     */
    private static void init(Activity context) {
        Router.init(context.getApplication());
        Host.init();
        HttpClientUtils.getInstance().init(context.getApplicationContext())
                .config()
                .setHttpClient(new HttpConfig.Builder(context.getApplicationContext())
                        .setProbePath("/gapi/client/config")
                        .setCookieStore(new MemoryCookieStore())
                        .setConnectTimeout(DEFAULT_TIME)
                        .setReadTimeout(DEFAULT_TIME)
                        .setWriteTimeout(DEFAULT_TIME)
                        .setDebug(false)
                        .setRetry(true)
                        .setFactory(null)
                        .setInterceptors(new Interceptor[]{new CommonParamsInterceptor()})
                        .build());

        // tracking
        TrackDataApi.initTrack(context.getApplication());
        // The push permission dialog check comes before the default push start. login starts push
        // again after each successful login.
        PushAuthService.checkPopAuthDialog();
        PushAuthService.startPushDefault();
    }

    /**
     * Initialises Facebook only if it is not already initialised. Exceptions are logged, not
     * thrown. The return value is re-read after the attempt, so false means initialisation did not
     * take effect.
     */
    public static boolean facebookInit(Activity context) {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context.getApplicationContext());
                AppEventsLogger.activateApp(context.getApplication());
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return FacebookSdk.isInitialized();
    }

    public static void appsflyerInit(Activity context) {
        try {
            // Reads the key from manifest meta-data. If there is no meta-data bundle at all, the
            // NullPointerException lands in the Throwable catch and AppsFlyer stays off.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Kept in CoreModel because trackEvent checks the same field and returns early while
            // it is empty.
            CoreModel.appsflyer_dev_key = appInfo.metaData.getString("appsflyer_dev_key");
            LogUtils.d("AppsFlyer", "key:" + CoreModel.appsflyer_dev_key);
            // A missing or empty key skips AppsFlyer entirely, and with it every later trackEvent.
            if (TextUtils.isEmpty(CoreModel.appsflyer_dev_key)) {
                return;
            }
            // The customer user id is set from CoreModel.udid before init and start, so the id is
            // in place before tracking begins.
            AppsFlyerLib.getInstance().setCustomerUserId(CoreModel.udid);
            AppsFlyerLib.getInstance().init(CoreModel.appsflyer_dev_key, null, context.getApplicationContext());
            AppsFlyerLib.getInstance().start(context.getApplication());
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    public Activity getContext() {
        return mContext;
    }

    /**
     * Unlike login, this checks connectivity first; offline, it shows the dialog and reports 2002
     * instead of sending the request. On success the bundle's "result" holds the raw response
     * string, not the int 1 that the other calls put there.
     */
    public void register(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                if (ObraTixLoader.utils.isConnectingToInternet(mContext)) {

                    // The blocking request runs on this worker thread, and the listener is also
                    // called from here, not from the main thread.
                    String mResponse = new ObraTixHelper(mContext).doReg();

                    if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                        try {
                            JSONObject json = new JSONObject(mResponse);
                            // A reply without "result", or a failure reply without error_code or
                            // error_msg, throws JSONException. Such replies therefore end in
                            // onError 2001 rather than onFailed.
                            if (1 == json.getInt("result")) {

                                Bundle bundle = new Bundle();
                                bundle.putString("result", mResponse);
                                listener.onSuccess(bundle);

                            } else {

                                listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                            }

                        } catch (JSONException e) {

                            LogUtils.printExceptionStackTrace(e);
                            listener.onError(new ObraTixError(2001, serverErrorMessage));
                        }

                    } else {

                        listener.onError(new ObraTixError(2001, serverErrorMessage));
                    }

                } else {

                    showConnectNetwork(listener);
                }

            }

        }.start();
    }

    /**
     * Sends the request without checking connectivity first. A dead network shows up as an empty
     * response, which is reported as 2001.
     */
    @Override
    public void login(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                String mResponse = new ObraTixHelper(mContext).doLogin();
                // the response carries access and refresh tokens, so it is not logged
                LogUtils.e("login_response received");
                if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                    try {
                        JSONObject json = new JSONObject(mResponse);
                        // Fields are copied with optString, so missing keys become empty strings.
                        // For example, {"result":1,"uid":"42"} yields uid "42" and empty username,
                        // nickname and tokens.
                        if (1 == json.getInt("result")) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("uid", json.optString("uid"));
                            bundle.putString("username", json.optString("username"));
                            bundle.putString("nickname", json.optString("nickname"));
                            bundle.putString("access_token", json.optString("access_token"));
                            bundle.putString("expire_times", json.optString("expire_times"));
                            bundle.putString("refresh_token", json.optString("refresh_token"));

                            listener.onSuccess(bundle);
                            // Push is restarted only after the success callback has returned.
                            PushAuthService.startPushDefault();

                        } else {

                            listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                        }

                    } catch (JSONException e) {

                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001, serverErrorMessage));
                    }

                } else {

                    listener.onError(new ObraTixError(2001, serverErrorMessage));
                }
            }

        }.start();
    }
    
    /**
     * Follows the same reply rules as login. On success, only voucher_no is passed back.
     */
    @Override
    public void destroyUser(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                String mResponse = new ObraTixHelper(mContext).destroyUser();
                LogUtils.e("login_response:" + mResponse);
                if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                    try {
                        JSONObject json = new JSONObject(mResponse);
                        if (1 == json.getInt("result")) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("voucher_no", json.optString("voucher_no"));

                            listener.onSuccess(bundle);

                        } else {

                            listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                        }

                    } catch (JSONException e) {

                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001, serverErrorMessage));
                    }

                } else {

                    listener.onError(new ObraTixError(2001, serverErrorMessage));
                }
            }

        }.start();
    }

    /**
     * The login state decides the path. With no login, only the closed callback fires. A tourist
     * gets the closed callback plus a toast on the main thread. A full login opens
     * UserCenterActivity from mContext.
     */
    @Override
    public void showUserCenterView(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
                boolean isLogined = ObraTixLoader.utils.checkIsLogined(mContext);
                if (!isTouristLogined && !isLogined) { // not login
                    LogUtils.d("ObraTix", "is not login");
                    userCenterCallback();
                } else if (isTouristLogined) {
                    userCenterCallback();
                    LogUtils.d("ObraTix", "is tourist login");
                    // The toast is posted to the main Looper because this code runs on a worker
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final String message = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_update_your_account_first"));
                            ToastUtil.showCustomToast(mContext, message);
                        }
                    });
                } else if (isLogined) {
                    final Intent intent = new Intent(mContext, UserCenterActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * Reads the callback through getInstance, so it needs initialize to have run. The notification
     * is posted to the main Looper and is skipped when no callback is set.
     */
    public void userCenterCallback() {
        if (getInstance().mGSCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getInstance().mGSCallback.didUserCenterViewClosed();
                }
            });
        }

    }

    @Override
    public void logout(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                String mResponse = new ObraTixHelper(mContext).doLogout();

                if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                    try {
                        JSONObject json = new JSONObject(mResponse);
                        if (1 == json.getInt("result")) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            // On success the bundle carries a localised success message under
                            // "tips" for display.
                            bundle.putString("tips", mContext.getResources().getString(BSGameSDKR.string.obratix_logout_success));

                            listener.onSuccess(bundle);

                        } else {

                            listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                        }

                    } catch (JSONException e) {

                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001, serverErrorMessage));
                    }

                } else {

                    listener.onError(new ObraTixError(2001, serverErrorMessage));
                }

            }

        }.start();
    }

    /**
     * Same as the full pay with the currency fixed to "TWD".
     */
    public void pay(final String uid, final String username, final String role, final String serverId, final int total_fee, final int game_money, final String out_trade_no, final String subject, final String body, final String extension_info, final OrderCallbackListener listener) {
        pay(uid, username, role, serverId, total_fee, game_money, out_trade_no, subject, body, extension_info, "TWD", listener);
    }

    /**
     * Records the start of payment before any validation, so rejected attempts are recorded too.
     * If no role has been stored through notifyZone or createRole, it fails at once with 8001 on
     * the caller's thread and starts no thread. Otherwise the order request runs on a worker
     * thread and returns the server's bs_trade_no together with the caller's out_trade_no.
     */
    @Override
    public void pay(final String uid, final String username, final String role, final String serverId, final int total_fee, final int game_money, final String out_trade_no, final String subject, final String body, final String extension_info, final String currency, final OrderCallbackListener listener) {

        // The collect record takes its server id from CoreModel, not from the serverId argument,
        // which only reaches PayHelper.
        CollectApi collect = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, String.valueOf(uid), CoreModel.type, CoreModel.app_ver, CoreModel.channel,CoreModel.platform);
        collect.pay(0, String.valueOf(total_fee), username, role, String.valueOf(game_money), out_trade_no, "", "", subject, 9000, "user_start_pay", -9999, "");
        if (TextUtils.isEmpty(CoreModel.role)) {
            listener.onError(out_trade_no, new ObraTixError(8001, mContext.getResources().getString(BSGameSDKR.string.obratix_notify_zone_before_pay)));
            return;
        }

        new Thread() {

            @Override
            public void run() {
                LogUtils.d("-------------------->"+uid+ " " + username + " " +role);
                // Offline, no request is sent. The no-network dialog reports through the adapter
                // below.
                if (ObraTixLoader.utils.isConnectingToInternet(mContext)) {

                    PayHelper helper = new PayHelper(mContext);
                    String mResponse = helper.pay(uid, username, role, serverId, total_fee, game_money, out_trade_no, subject, body, extension_info, currency);

                    if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                        try {
                            JSONObject json = new JSONObject(mResponse);
                            if (1 == json.getInt("result")) {

                                String trade_no = json.getString("bs_trade_no");
                                listener.onSuccess(out_trade_no, trade_no);

                            } else {

                                listener.onFailed(out_trade_no, new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                            }

                        } catch (JSONException e) {

                            LogUtils.printExceptionStackTrace(e);
                            listener.onError(out_trade_no, new ObraTixError(2001, serverErrorMessage));
                        }

                    } else {

                        listener.onError(out_trade_no, new ObraTixError(2001, serverErrorMessage));
                    }

                } else {

                    // Adapts the dialog's CallbackListener to OrderCallbackListener by tagging
                    // each error with out_trade_no. The dialog never reports success, so onSuccess
                    // is left empty.
                    showConnectNetwork(new CallbackListener() {

                        @Override
                        public void onSuccess(Bundle bundle) {
                            // do nothing
                        }

                        @Override
                        public void onFailed(ObraTixError error) {

                            listener.onFailed(out_trade_no, error);
                        }

                        @Override
                        public void onError(ObraTixError error) {

                            listener.onError(out_trade_no, error);
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * On success, passes the server's "logined" flag. If that flag is missing, getBoolean throws
     * JSONException and the result is onError 2001.
     */
    @Override
    public void isLogin(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                String mResponse = new ObraTixHelper(mContext).doCheck();

                if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                    try {
                        JSONObject json = new JSONObject(mResponse);
                        if (1 == json.getInt("result")) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putBoolean("logined", json.getBoolean("logined"));

                            listener.onSuccess(bundle);

                        } else {

                            listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                        }

                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        serverErrorMessage));
                    }

                } else {

                    listener.onError(
                            new ObraTixError(2001,
                                    serverErrorMessage));
                }
            }
        }.start();
    }

    /**
     * Returns the account fields plus login time and avatar URLs, each defaulting to an empty
     * string when absent.
     */
    @Override
    public void getUserInfo(final CallbackListener listener) {

        new Thread() {

            @Override
            public void run() {

                String mResponse = new ObraTixHelper(mContext).getUserInfo();

                if (mResponse != null && !mResponse.equalsIgnoreCase("")) {

                    try {
                        JSONObject json = new JSONObject(mResponse);
                        if (1 == json.getInt("result")) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("uid", json.optString("uid"));
                            bundle.putString("username", json.optString("username"));
                            bundle.putString("access_token", json.optString("access_token"));
                            bundle.putString("expire_times", json.optString("expire_times"));
                            bundle.putString("refresh_token", json.optString("refresh_token"));
                            bundle.putString("last_login_time", json.optString("last_login_time"));
                            bundle.putString("s_avatar", json.optString("s_avatar"));
                            bundle.putString("avatar", json.optString("avatar"));

                            listener.onSuccess(bundle);

                        } else {

                            listener.onFailed(
                                    new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                        }

                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        serverErrorMessage));
                    }

                } else {

                    listener.onError(
                            new ObraTixError(2001,
                                    serverErrorMessage));
                }
            }
        }.start();

    }

    /**
     * Stores server and role in CoreModel and reports them with the current user's uid and token.
     * Full login is checked before tourist login. If neither is logged in, nothing is stored, so a
     * later pay fails with 8001. Errors of type ObraTixExceptionCode are only logged.
     */
    public void notifyZone(final String server_id, final String server_name, final String role_id, final String role_name) {

        new Thread() {

            @Override
            public void run() {

                try {
                    boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
                    if (ObraTixLoader.utils.checkIsLogined(mContext)) {

                        CoreModel.serverId = server_id;
                        CoreModel.serverName = server_name;
                        CoreModel.role = role_name;
                        CoreModel.role_id = role_id;
                        // Takes uid and access token from the locally stored user info, not from a
                        // new request.
                        UserModel userMode1 = new UserModel(mContext);
                        UserParcelable userParcelable1 = userMode1.getUserinfo();

                        ObraTixLoader.authApi.notifyZone(mContext, String.valueOf(userParcelable1.uid), userParcelable1.access_token, server_id, server_name, role_id, role_name);

                    } else if (isTouristLogined) {
                        CoreModel.serverId = server_id;
                        CoreModel.serverName = server_name;
                        CoreModel.role = role_name;
                        CoreModel.role_id = role_id;
                        // Tourists use their own stored model, but the zone report is otherwise
                        // identical.
                        TouristUserModel touristUserModel = new TouristUserModel(mContext);
                        TouristUserParceable userParcelable1 = touristUserModel.getTouristUserinfo();
                        ObraTixLoader.authApi.notifyZone(mContext, String.valueOf(userParcelable1.uid), userParcelable1.access_token, server_id, server_name, role_id, role_name);

                    }

                } catch (ObraTixExceptionCode e) {

                    LogUtils.printExceptionStackTrace(e);
                }

            }

        }.start();
    }

    public String SdkVersion() {

        return ObraTixLoader.constant.getSDK_Version();
    }

    /**
     * Called from worker threads, so it builds the dialog inside a Runnable posted to mHandler.
     * Both the confirm button and cancelling the dialog report error 2002.
     */
    protected void showConnectNetwork(final CallbackListener listener) {

        Runnable showDialog = new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(BSGameSDKR.string.obratix_prompt);
                builder.setMessage(BSGameSDKR.string.obratix_net_not_connect_connect_first);
                builder.setPositiveButton(BSGameSDKR.string.obratix_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onError(new ObraTixError(2002, mContext.getResources().getString(BSGameSDKR.string.obratix_net_not_connect)));
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        listener.onError(new ObraTixError(2002, mContext.getResources().getString(BSGameSDKR.string.obratix_net_not_connect)));
                    }
                });
                builder.show();

            }
        };

        mHandler.post(showDialog);
    }

    @Override
    public void setAccountListener(AccountCallBackListener listener) {

        mAccountCallBack = listener;
    }

    /**
     * Only a full login updates the role. For tourists, or when no one is logged in, this does
     * nothing. The server id and name sent are the ones stored by the last notifyZone, so that
     * call should come first.
     */
    @Override
    public void createRole(final String roleName,final String roleId){
        new Thread() {

            @Override
            public void run() {
                try {
                    if (ObraTixLoader.utils.checkIsLogined(mContext)) {

                        CoreModel.role = roleName;
                        CoreModel.role_id = roleId;
                        UserModel userMode = new UserModel(mContext);
                        UserParcelable userParcelable = userMode.getUserinfo();
                        ObraTixLoader.authApi.notifyZone(mContext,
                                String.valueOf(userParcelable.uid),
                                userParcelable.access_token,
                                CoreModel.serverId,
                                CoreModel.serverName,
                                roleId,roleName);
                    }
                } catch (ObraTixExceptionCode e) {

                    LogUtils.printExceptionStackTrace(e);
                }
            }

        }.start();
    }

    /**
     * Returns at once while the AppsFlyer key is empty, which also skips the internal CollectApi
     * record. Both sends share one try block, so an AppsFlyer failure also skips the CollectApi
     * record.
     */
    public void trackEvent(Context context, String s, Map<String, Object> map) {
        if (TextUtils.isEmpty(CoreModel.appsflyer_dev_key)) {
            return;
        }
        try {
            AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), s, map);
            CollectApi collectApi = new CollectApi(mContext);
            collectApi.trackEvent(s, map);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.printThrowableStackTrace(e);
        }
    }

}
