/*
 * Builds event records from a fixed set of common fields plus per-event name/value pairs, and
 * hands each one to a shared single-thread executor that posts it. A failed post appends the
 * record to a serialized list in a private file. The constructors chain down to the nine-argument
 * one, which copies the identity fields into common at construction time. Every public event
 * method goes through send, which adds event and time and then calls load; load is also the entry
 * point for replaying cached records.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.net.NetPath;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * Event collector: each call posts one event (field "event" names it) to the collector hosts on
 * a background thread. A send that fails is added to the file collectApi_params_cache, which
 * CollectApiTask replays through load().
 */
public class CollectApi {
    private static final String CACHE_FILE = "collectApi_params_cache";
    /**
     * Static and single-threaded, so the events of every instance post one at a time in the order
     * load was called, and a slow post delays all later ones.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private final Context mContext;
    /**
     * Holds the common fields copied into every event. send starts from a copy, so per-event
     * values never change this map.
     */
    private final Map<String, String> common = new HashMap<>();

    /**
     * Events of the account logged in now (tourist first, as getUserInfo reads it); uid "" when none is.
     */
    public CollectApi(Context context) {
        this(context, loggedInUid(context));
    }

    /**
     * A tourist login wins over a normal one when both checks pass. The tourist uid is converted
     * with String.valueOf; the normal uid is used as stored.
     */
    private static String loggedInUid(Context context) {
        if (ObraTixLoader.utils.checkIsTouristLogined(context)) {
            return String.valueOf(new TouristUserModel(context).getTouristUserinfo().uid);
        }
        if (ObraTixLoader.utils.checkIsLogined(context)) {
            return new UserModel(context).getUserinfo().uid;
        }
        return "";
    }

    public CollectApi(Context context, String uid) {
        // CoreModel's static fields are read now, so values set after this instance is created are
        // not seen by its events.
        this(context, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, uid, CoreModel.type,
                CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
    }

    public CollectApi(Context context, String serverId, String merchantId, String appId, String uid, String type,
                      String appVer, String channel, String platform) {
        // The application context is kept so that neither the instance nor the tasks on SENDER
        // hold an Activity.
        mContext = context.getApplicationContext();
        common.put("server_id", serverId);
        common.put("merchant_id", merchantId);
        common.put("app_id", appId);
        common.put("uid", uid);
        common.put("type", type);
        common.put("app_ver", appVer);
        common.put("channel_id", channel);
        common.put("platform", platform);
    }

    /**
     * Marks the install as reported (file collectApi_activate) and sends the event.
     */
    public void activate() {
        FileUtils.writeFileData(mContext, "collectApi_activate", String.valueOf(System.currentTimeMillis()));
        send("activate");
    }

    public void check(String type, String value, String expect, String action, String tag) {
        send("check", "check_type", type, "value", value, "expect", expect, "action", action, "tag", tag);
    }

    /**
     * kind 0 is the base config, 1 the pay config.
     */
    public void config(int status, int kind, int code, String msg) {
        send("config", "status", "" + status, "config_type", "" + kind, "code", "" + code, "msg", msg);
    }

    public void pay(int status, String totalFee, String username, String role, String gameMoney, String outTradeNo,
                    String bsTradeNo, String rechargeOrderNo, String subject, int code, String msg, int clientCode,
                    String clientMsg) {
        send("pay", "status", "" + status, "total_fee", totalFee, "username", username, "role", role,
                "game_money", gameMoney, "out_trade_no", outTradeNo, "bs_trade_no", bsTradeNo,
                "recharge_order_no", rechargeOrderNo, "subject", subject, "code", "" + code, "msg", msg,
                "client_code", "" + clientCode, "client_msg", clientMsg);
    }

    public void login(int status, String username, int loginType, int code) {
        // Delegates with empty tags, so the tags field is present in the record on this path too.
        login(status, username, loginType, code, "");
    }

    public void login(int status, String username, int loginType, int code, String tags) {
        send("login", "status", "" + status, "username", username, "login_type", "" + loginType,
                "code", "" + code, "tags", tags);
    }

    public void reg(int status, String username, int code) {
        send("reg", "status", "" + status, "username", username, "code", "" + code);
    }

    public void googlePay(String rechargeOrderNo, String orderId, String purchaseToken, int code, String msg,
                          int clientCode, String clientMsg) {
        send("google_pay", "recharge_order_no", rechargeOrderNo, "order_id", orderId,
                "purchase_token", purchaseToken, "code", "" + code, "msg", msg, "client_code", "" + clientCode,
                "client_msg", clientMsg);
    }

    public void googlePayUpload(String rechargeOrderNo, String price, String currency, String code) {
        send("google_pay_upload", "recharge_order_no", rechargeOrderNo, "price", price, "currency", currency,
                "code", code);
    }

    public void trackEvent(String name, Map<String, Object> values) {
        // A null map sends values as an empty string; otherwise the map is written as a JSON
        // object string.
        send("track_event", "name", name, "values", values == null ? "" : new JSONObject(values).toString());
    }

    public void userInforModuleTrackData(String action, int code, String msg) {
        userInforModuleTrackData(action, code, msg, "");
    }

    public void userInforModuleTrackData(String action, int code, String msg, String scene) {
        send("user_infor", "action", action, "code", "" + code, "msg", msg, "scene", scene);
    }

    private void send(String event, String... namesAndValues) {
        // Starts from a copy of common, then adds event and time. The pairs go in last, so a pair
        // naming a common field such as uid would replace it for this event only.
        HashMap<String, String> params = new HashMap<>(common);
        params.put("event", event);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Pairs are read two at a time, and a trailing unpaired name is dropped. For example, reg
        // passes 6 strings, so i takes 0, 2 and 4 and adds status, username and code.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        load(mContext, params);
    }

    /**
     * Sends one event's fields as they are; on failure they are kept for the next replay.
     */
    public void load(final Context context, final Map<String, String> params) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ObraTixAuthApi.post("gameInfoc", NetPath.COLLECT, params);
                } catch (HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    keep(context, params);
                }
            }
        });
    }

    /**
     * Runs on the single sender thread, so the file is never written by two sends at once.
     */
    @SuppressWarnings("unchecked")
    private static void keep(Context context, Map<String, String> params) {
        // A null from deserialization starts a new list, so the first failure creates the cache.
        LinkedList<Map<String, String>> list = (LinkedList<Map<String, String>>) SerializeUtils.deSerialization(
                FileUtils.readFileData(context, CACHE_FILE));
        if (list == null) {
            list = new LinkedList<>();
        }
        // Each record is stored as a HashMap, copied when needed, so the serialized list holds one
        // concrete map type.
        list.add(params instanceof HashMap ? params : new HashMap<>(params));
        // The whole list is rewritten on each failure, so the file grows by one record per failed
        // send.
        FileUtils.writeFileData(context, CACHE_FILE, SerializeUtils.serialize(list));
    }
}
