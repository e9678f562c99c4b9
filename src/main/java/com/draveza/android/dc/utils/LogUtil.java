/*
 * Offers static logging entry points with empty bodies, so calls to them have no effect.
 */
package com.draveza.android.dc.utils;

import java.util.logging.Logger;

/**
 * 日志工具，当前不输出任何内容
 */
public final class LogUtil {

    private static boolean debug;

    private static final Logger logger = Logger.getLogger("");

    public static void logException(Exception e) {
    }

    public static void logException(Throwable t) {
    }

    public static void logEvent(String msg) {
    }

    public static void logMessage(String msg) {
    }
}
