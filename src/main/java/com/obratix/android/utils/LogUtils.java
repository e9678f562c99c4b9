/*
 * Static wrappers around android.util.Log that drop every message unless DEBUG is true; the
 * single-argument forms use the tag "ObraTix_Data".
 */
package com.obratix.android.utils;

import android.util.Log;

/**
 * 打印日志类。进行统一的Log操作，仅在DEBUG状态下才进行Log记录.
 */
public class LogUtils {

    /**
     * Public and mutable, defaulting to false, so nothing is logged until some caller sets it.
     */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        d("ObraTix_Data", msg);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG)
            return;
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        e("ObraTix_Data", msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG)
            return;
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        i("ObraTix_Data", msg);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG)
            return;
        Log.i(tag, msg);
    }

    public static void v(String msg) {
        v("ObraTix_Data", msg);
    }

    public static void v(String tag, String msg) {
        if (!DEBUG)
            return;
        Log.v(tag, msg);
    }

    public static void w(String msg) {
        w("ObraTix_Data", msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG)
            return;
        Log.w(tag, msg);
    }

    /**
     * 打印异常堆栈信息。
     *
     * @param exception 异常对象。
     */
    public static void printExceptionStackTrace(Exception exception) {
        // The instanceof test is false for null, so a null argument returns without printing.
        if (!(exception instanceof Exception))
            return;

        if(DEBUG){
            exception.printStackTrace();
        }
    }

    /**
     * Works like printExceptionStackTrace but accepts any Throwable, including Errors.
     */
    public static void printThrowableStackTrace(Throwable throwable) {
        if (throwable == null)
            return;

        if(DEBUG){
            throwable.printStackTrace();
        }
    }
}
