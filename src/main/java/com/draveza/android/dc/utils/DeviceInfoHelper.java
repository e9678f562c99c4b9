package com.draveza.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 读取手机各种属性
 */
public class DeviceInfoHelper {

    private Context context = null;

    public static void putPref(Context context, String keyName, Object valueObj) {
        // 生成一个操作SharedPreferences的对象
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        if (valueObj instanceof String) {
            editor.putString(keyName, (String) valueObj);
        } else if (valueObj instanceof Integer) {
            editor.putInt(keyName, (Integer) valueObj);
        } else if (valueObj instanceof Boolean) {
            editor.putBoolean(keyName, (Boolean) valueObj);
        } else if (valueObj instanceof Float) {
            editor.putFloat(keyName, (Float) valueObj);
        } else if (valueObj instanceof Long) {
            editor.putLong(keyName, (Long) valueObj);
        } else {
            editor.putString(keyName, valueObj.toString());
        }
        EditorCompat.applyEditor(editor);
    }

    public static Object getPref(Context context, String keyName, Object defVal) {
        // 生成一个操作SharedPreferences的对象
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        return prefs.getString(keyName, (String) defVal);
    }

    public DeviceInfoHelper(Context context) {
        this.context = context;
    }

    public final JSONObject getDeviceHeader() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        JSONObject JSONObject = new JSONObject();
        try {
            JSONObject.put("brand", android.os.Build.BRAND);
            JSONObject.put("model", android.os.Build.MODEL);
            JSONObject.put("sdk", android.os.Build.VERSION.SDK_INT);
            JSONObject.put("release", android.os.Build.VERSION.RELEASE);

            if (tm != null) {
                JSONObject.put("NetworkCountryIso", tm.getNetworkCountryIso());
                JSONObject.put("NetworkOperator", tm.getNetworkOperator());
                JSONObject.put("NetworkOperatorName", URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
                JSONObject.put("NetworkType", String.valueOf(tm.getNetworkType()));
                JSONObject.put("PhoneType", String.valueOf(tm.getPhoneType()));
                JSONObject.put("SimCountryIso", tm.getSimCountryIso());
                JSONObject.put("SimOperator", tm.getSimOperator());
                JSONObject.put("SimOperatorName", tm.getSimOperatorName());
                JSONObject.put("SimState", "" + tm.getSimState());
            }

            JSONObject.put("ProvidersName ", "UNKNOW"); // 运营商名称

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm != null) {
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                JSONObject.put("Display",
                        Math.min(width, height) + "*" + Math.max(width, height) + "*" + dm.densityDpi);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        LogUtil.logMessage("head:" + JSONObject.toString());
        return JSONObject;
    }
}
