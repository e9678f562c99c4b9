/*
 * Finds a serial number by trying a USB serial file in sysfs and then a list of system properties
 * in order, keeping the first value that isValidSerial accepts. A found value is cached; when none
 * is found the method returns null and caches nothing, so the search repeats on the next call.
 */
package com.draveza.android.dc.utils;

import com.draveza.android.dc.api.FileUtils;

import java.io.File;

public final class SerialUtil {

    private static String serialCache;

    /**
     * 获取设备SerialNumber
     */
    public static synchronized String getSerialNumber() {
        // 缓存内容
        if (serialCache != null) {
            return serialCache;
        }

        String tmpUse;

        // usb0 serial
        File usbFile = new File("/sys/class/android_usb/android0/iSerial");
        if (isValidSerial(tmpUse = FileUtils.readFirstLine(usbFile))) {
            serialCache = tmpUse;
            return serialCache;
        }

        // property serial
        String[] prop = new String[]{
                "ro.serialno"
                , "ro.boot.serialno"
                , ""
                , "gsm.baseband.imei"
                , "gsm.sim.imei"
                , "persist.radio.device.imei"
                , "ro.aliyun.clouduuid"
                , "ril.barcode"
        };
        for (String tmp : prop) {
            tmpUse = FileUtils.getSystemProperty(tmp);
            if (tmpUse.length() == 0) {
                continue;
            }
            // Empty properties are skipped before trimming; a value of only spaces trims to empty
            // and is then rejected.
            tmpUse = tmpUse.trim();
            if (isValidSerial(tmpUse)) {
                serialCache = tmpUse;
                return serialCache;
            }
        }
        // get serial fail
        return null;
    }

    /**
     * Rejects null, empty and single-repeated-character values such as "0000"; any length is
     * allowed, but a one-character value is rejected because the loop finds no differing
     * character.
     */
    private static boolean isValidSerial(String serial) {
        if (serial == null || serial.length() == 0) {
            return false;
        }
        char t = serial.charAt(0);
        for (int i = 1; i < serial.length(); i++) {
            if (t != serial.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
