package com.obratix.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; they may be asked for from any thread and show on the main one.
 */
public class ToastUtil {

    public static void showCustomToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showCustomToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showCustomToastLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int duration) {
        DialogUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
