/*
 * Records events as database rows and sends them in batches. The report methods build a BaseBean
 * on the caller's thread from the delegate's current values and queue an insert followed by upload
 * on the single executor. upload reads at most UPLOAD_LIMIT pending rows and posts them as one
 * form; only a successful reply marks them uploaded. init must run first, because it opens the
 * database on the executor before any queued insert.
 */
package com.base.trackingdata;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DataBaseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Event tracking. Each event is stored as a pending BaseBean row, then the pending rows are posted
 * to the delegate's report URL and marked uploaded once the server accepts them. Rows that fail
 * to go stay pending for the next event or the next start. Database and network work runs on one
 * background thread, in order.
 */
public class Track {

    private static final String TAG = "Track";
    /**
     * With 120 pending rows, one upload sends 50; since every event starts another upload, the
     * rest go out on later events.
     */
    private static final int UPLOAD_LIMIT = 50;
    // Older rows count as done at the next start; done rows are then deleted.
    private static final long KEEP_TIME = 7 * 24 * 60 * 60 * 1000L;

    private static final Track INSTANCE = new Track();

    /**
     * One thread keeps inserts and uploads in call order and is why the database field needs no
     * lock.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts at 0 in each process, so the first event gets 1, and numbers restart after each
     * launch.
     */
    private final AtomicInteger trackSn = new AtomicInteger();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Volatile so report, running on any thread, sees the delegate set by init.
     */
    private volatile TrackBaseInfoDelegate delegate;
    // Used only on the executor thread.
    private DataBaseManager database;

    public static Track getInstance() {
        return INSTANCE;
    }

    public void init(final Application application, TrackBaseInfoDelegate delegate) {
        this.delegate = delegate;
        // Queued before any row can be inserted, so the inserts that follow find database set.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database = DataBaseManager.getInstance(application);
                database.updateExpired(System.currentTimeMillis() - KEEP_TIME);
                database.delete(Integer.MAX_VALUE);
                // Sends rows left pending by earlier runs.
                upload();
            }
        });
    }

    /**
     * The host's switches for optional collection. This version collects nothing optional, so the
     * flags change nothing.
     */
    public static void resetSwitchState(boolean first, boolean second, boolean third) {
    }

    public static void resetDeviceState(boolean first, boolean second, boolean third) {
    }

    /**
     * The three report methods differ only in the log type: "click", "pv" or "custom".
     */
    public void reportClickEvent(boolean isFocus, String pageName, String eventId, String traceId, String logLevel, Map<String, String> params) {
        report("click", isFocus, pageName, eventId, traceId, logLevel, params);
    }

    public void reportPageViewEvent(boolean isFocus, String pageName, String eventId, String traceId, String logLevel, Map<String, String> params) {
        report("pv", isFocus, pageName, eventId, traceId, logLevel, params);
    }

    public void reportCustomEvent(boolean isFocus, String pageName, String eventId, String traceId, String logLevel, Map<String, String> params) {
        report("custom", isFocus, pageName, eventId, traceId, logLevel, params);
    }

    /**
     * The delegate is read here, on the caller's thread, so the row keeps the ids of the moment.
     */
    private void report(String logType, boolean isFocus, String pageName, String eventId, String traceId, String logLevel, Map<String, String> params) {
        TrackBaseInfoDelegate info = delegate;
        // With reporting turned off, the event is dropped rather than stored for later.
        if (info == null || !info.enableReport()) {
            return;
        }
        final BaseBean bean = new BaseBean();
        bean.setLogType(logType);
        bean.setIs_focus(isFocus);
        bean.setPageName(pageName);
        bean.setEventId(eventId);
        bean.setTrace_id(traceId);
        bean.setLogLevel(logLevel);
        // Null params are stored as the empty object "{}".
        bean.setTrackDetail(params == null ? "{}" : new JSONObject(params).toString());
        bean.user_id = info.getUid();
        bean.setServer_id(info.getServerId());
        bean.setGame_id(info.getGameId());
        bean.setSdk_ver(info.getSdkVer());
        bean.setApp_id(info.getLogAppId());
        bean.setModel_name(info.getModel());
        Map<String, String> device = new HashMap<>();
        device.put("udid", info.getUdid());
        device.put("brand", info.getBrand());
        device.put("os_version", info.getOSVersion());
        device.put("channel_id", info.getChannelId());
        device.put("merchant_id", info.getMerchantId());
        device.put("adid", info.getAdid());
        bean.setDeviceInfo(new JSONObject(device).toString());
        bean.setLogTime(System.currentTimeMillis());
        // The number is taken on the caller's thread, so it follows the order of the calls even
        // though the inserts run later.
        bean.setTrackSn(trackSn.incrementAndGet());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.insert(bean);
                upload();
            }
        });
    }

    /**
     * Posts up to UPLOAD_LIMIT pending rows as one form whose "logs" field is a JSON array.
     */
    private void upload() {
        TrackBaseInfoDelegate info = delegate;
        List<BaseBean> rows = database.query(UPLOAD_LIMIT);
        // Without a report URL nothing is sent, and the rows stay pending.
        if (rows.isEmpty() || TextUtils.isEmpty(info.getReportUrl())) {
            return;
        }
        try {
            JSONArray logs = new JSONArray();
            for (BaseBean row : rows) {
                // trackDetail and deviceInfo are already JSON text, so they go in as string
                // values, escaped inside the array.
                logs.put(new JSONObject()
                        .put("eventId", row.getEventId())
                        .put("pageName", row.getPageName())
                        .put("logType", row.getLogType())
                        .put("trackDetail", row.getTrackDetail())
                        .put("user_id", row.user_id)
                        .put("deviceInfo", row.getDeviceInfo())
                        .put("logLevel", row.getLogLevel())
                        .put("trace_id", row.getTrace_id())
                        .put("server_id", row.getServer_id())
                        .put("game_id", row.getGame_id())
                        .put("sdk_ver", row.getSdk_ver())
                        .put("app_id", row.getApp_id())
                        .put("model_name", row.getModel_name())
                        .put("is_focus", row.isIs_focus())
                        .put("logTime", row.getLogTime())
                        .put("trackSn", row.getTrackSn()));
            }
            FormBody body = new FormBody.Builder()
                    .add("app_id", info.getLogAppId())
                    .add("topic_id", info.getLogTopicId())
                    .add("product_id", info.getProductId())
                    .add("sdk_type", info.getSdkType())
                    .add("logs", logs.toString())
                    .build();
            // execute blocks the executor thread, so queued inserts wait until the server replies
            // or the call fails.
            Response response = client.newCall(new Request.Builder().url(info.getReportUrl()).post(body).build()).execute();
            // The status code has already been read, so isSuccessful still works after close.
            response.close();
            // Any other status, or any exception, leaves the rows pending, and they are sent again
            // on the next upload.
            if (response.isSuccessful()) {
                database.updateList(rows);
            }
        } catch (Exception e) {
            Log.w(TAG, "upload failed: " + e);
        }
    }
}
