/*
 * Builds a device identifier from four hardware values joined by separators: Wi-Fi MAC, Bluetooth
 * address, eMMC serial and a serial number, each left out when it is unavailable or rejected. The
 * Wi-Fi MAC, eMMC and serial lookups are cached in static fields. When the joined text is long
 * enough, it is scrambled with a chained XOR and returned as Base64; otherwise the plain joined
 * text is returned.
 */
package com.draveza.android.dc.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.draveza.android.dc.api.FileUtils;

import java.nio.charset.Charset;
import java.util.Locale;

public final class DeviceIdUtil {

    private static String wifiMacCache;
    private static String emmcSerialCache;
    private static String serialCache;

    /**
     * 获取emmc序列号
     */
    private static synchronized String getEmmcId() {
        // Only null triggers a lookup; the empty string that EmmcUtil caches on failure is
        // returned as well, so a failed read is not retried.
        if (null != emmcSerialCache) {
            return emmcSerialCache;
        }
        emmcSerialCache = EmmcUtil.getEmmcSerial();
        return emmcSerialCache;
    }

    public static String getDeviceId(final Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String tmpUse;
        // wifi mac
        if (null != (tmpUse = getWifiMac(context))) {
            tmpUse = tmpUse.replaceAll("", "").toLowerCase(Locale.getDefault());
            // Only a 12-character value that is not one repeated character is kept; anything else
            // leaves this slot empty between its separators.
            if (isUsable(tmpUse)) {
                stringBuilder.append(tmpUse);
            }
        }
        stringBuilder.append((char) 124);
        // bluetooth mac
        tmpUse = FileUtils.getSystemProperty("persist.service.bdroid.bdaddr");
        if (tmpUse.length() > 0) {
            tmpUse = tmpUse.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isUsable(tmpUse)) {
                stringBuilder.append(tmpUse);
            }
        }
        stringBuilder.append((char) 124);
        // emmc id
        if (null != (tmpUse = getEmmcId())) {
            stringBuilder.append(tmpUse.toLowerCase(Locale.getDefault()));
        }
        stringBuilder.append((char) 124);

        // serial id
        if (null != (tmpUse = getSerialId())) {
            stringBuilder.append(tmpUse.toLowerCase(Locale.getDefault()));
        }
        // Three separators are always appended, so a length of 3 means every value was missing,
        // and then the bare separators are returned unencoded.
        if (stringBuilder.length() >= 4) {
            // 逐字节异或后Base64编码
            byte[] bytes = stringBuilder.toString().getBytes(Charset.defaultCharset());
            int len = bytes.length;
            // The first byte is mixed with the length and each later byte with the already-changed
            // byte before it; for bytes 5,3 and length 2: 5^2=7, then 3^7=4. The length is cast to
            // a byte, so lengths above 255 wrap.
            bytes[0] = (byte) (bytes[0] ^ (byte) len);
            for (int i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1]);
            }
            try {
                // Base64.DEFAULT inserts line breaks, including a trailing newline, so the
                // returned id contains them.
                return new String(Base64.encode(bytes, Base64.DEFAULT), Charset.defaultCharset());
            } catch (Exception ignored) {
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Rejects null, any length other than 12, and values of a single repeated character such as
     * twelve zeros; "aabbccddeeff" passes.
     */
    private static boolean isUsable(String mac) {
        if (mac == null || mac.length() != 12) {
            return false;
        }
        char t = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (t != mac.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SerialUtil returns null when it finds nothing, so a null is not cached here and the search
     * runs again on the next call.
     */
    private static synchronized String getSerialId() {
        if (serialCache != null) {
            return serialCache;
        }

        serialCache = SerialUtil.getSerialNumber();

        return serialCache;
    }

    /**
     * Tries a system property first and falls back to the Wi-Fi connection info. If the property
     * is empty and no context is given, the empty value stays cached and later calls return it
     * without trying WifiManager.
     */
    private static synchronized String getWifiMac(final Context context) {
        try {
            if (wifiMacCache != null) {
                return wifiMacCache;
            }
            wifiMacCache = FileUtils.getSystemProperty("wlan.lge.wifimac");
            if (wifiMacCache.length() > 0) {
                return wifiMacCache;
            }
            if (context != null) {
                WifiInfo wifiInfo;
                WifiManager wMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wMgr != null && (wifiInfo = wMgr.getConnectionInfo()) != null) {
                    wifiMacCache = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return wifiMacCache;
    }
}
