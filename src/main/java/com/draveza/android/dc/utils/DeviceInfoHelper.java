/*
 * Reads device and telephony properties into a JSON header, and offers static helpers that store
 * and read values in the app's private shared preferences. getDeviceHeader uses the context passed
 * to the constructor; the preference helpers take their own context.
 */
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

    /**
     * Picks the typed put method from the value's runtime type; any other type is stored as its
     * toString text, and a null value throws NullPointerException at that fallback.
     */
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
        // Writes through EditorCompat, which uses apply when it was found and commit otherwise.
        EditorCompat.applyEditor(editor);
    }

    /**
     * Reads only strings and casts the default to String, so a non-string default throws
     * ClassCastException, and getString throws for a key stored as another type.
     */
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

        JSONObject header = new JSONObject();
        // Any exception stops filling at that point; fields already put stay in the returned
        // object.
        try {
            header.put("brand", android.os.Build.BRAND);
            header.put("model", android.os.Build.MODEL);
            header.put("sdk", android.os.Build.VERSION.SDK_INT);
            header.put("release", android.os.Build.VERSION.RELEASE);

            // Telephony fields are added only when the service exists; the network operator name
            // is URL-encoded as UTF-8, while the SIM operator name is put as is.
            if (tm != null) {
                header.put("NetworkCountryIso", tm.getNetworkCountryIso());
                header.put("NetworkOperator", tm.getNetworkOperator());
                header.put("NetworkOperatorName", URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
                header.put("NetworkType", String.valueOf(tm.getNetworkType()));
                header.put("PhoneType", String.valueOf(tm.getPhoneType()));
                header.put("SimCountryIso", tm.getSimCountryIso());
                header.put("SimOperator", tm.getSimOperator());
                header.put("SimOperatorName", tm.getSimOperatorName());
                header.put("SimState", "" + tm.getSimState());
            }

            header.put("ProvidersName ", "UNKNOW"); // 运营商名称

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm != null) {
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Orders the sides so the smaller one comes first whatever the rotation; 1920x1080
                // at 480 dpi gives "1080*1920*480".
                header.put("Display",
                        Math.min(width, height) + "*" + Math.max(width, height) + "*" + dm.densityDpi);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        LogUtil.logMessage("head:" + header.toString());
        return header;
    }
}
