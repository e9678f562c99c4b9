package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.utils.LogUtils;

import java.util.UUID;

/**
 * Process-wide values of the running game and SDK. init fills them from initialize's arguments
 * (the app key is also the appId that requests send, the app secret goes into key), ObraTixLoader.constant and the device; the screens copy the
 * launch extras back in; notifyZone and createRole set the zone and role.
 */
public class CoreModel {
    public static final String DEFAULT_NICK_NAME = "";
    public static final String DEFAULT_HEAD_IMAGE = "";

    public static String appId;
    public static String appKey;
    public static String key;
    public static String merchantId;
    public static String channel;
    public static String serverId;
    public static String serverName;
    public static String role;
    public static String role_id;
    public static String platform;
    public static String type;
    public static String app_ver;
    public static String sdk_ver;
    public static String udid;
    public static String appsflyer_dev_key;
    /**
     * Configuration.orientation of the game at init: 1 portrait, 2 landscape.
     */
    public static int game_orientation;

    public static void init(Activity activity, String appKey, String merchantId, String appSecret, String channel,
                            String sdkName, String sdkVer, boolean isSdk, String version) {
        CoreModel.appKey = appKey;
        CoreModel.appId = appKey;
        CoreModel.merchantId = merchantId;
        CoreModel.key = appSecret;
        CoreModel.channel = channel;
        CoreModel.sdk_ver = sdkVer;
        CoreModel.platform = ObraTixLoader.constant.getPLATFORM();
        CoreModel.type = ObraTixLoader.constant.getTYPE();
        CoreModel.game_orientation = activity.getResources().getConfiguration().orientation;
        try {
            CoreModel.app_ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        CoreModel.udid = getUdid(activity);
    }

    /**
     * The device's ANDROID_ID, or else an id made once and kept in the app's storage.
     */
    private static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("obratix_core", Context.MODE_PRIVATE);
        String id = preferences.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("udid", id).commit();
        }
        return id;
    }

    /**
     * No advertising-id service is built in: always "", as the tracking's other unknown ids.
     */
    public static String getAdid() {
        return "";
    }
}
