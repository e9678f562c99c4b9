package com.gs.android.pushlib;

import android.util.Log;

/**
 * Log output of the push library. It goes to the delegate that startPushByService installs, or to
 * android.util.Log before that. A null message is logged as "null".
 */
public class GSPushLog {

    public interface Delegate {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    private static volatile Delegate delegate;

    static void setDelegate(Delegate logDelegate) {
        delegate = logDelegate;
    }

    public static void i(String tag, String msg) {
        Delegate d = delegate;
        if (d != null) {
            d.i(tag, String.valueOf(msg));
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Delegate d = delegate;
        if (d != null) {
            d.e(tag, String.valueOf(msg));
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
