package com.obratix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's one dialog at a time: a progress dialog or a message dialog. Each call may come from
 * any thread; the work runs on the main thread, at once when called there, else posted in call
 * order. Showing a dialog closes the one before.
 */
public class DialogUtil {
    private static Dialog mDialog;

    /**
     * message is a string resource id.
     */
    public static void showProgress(final Context context, final CharSequence title, final int message,
                                    final boolean indeterminate, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                mDialog = ProgressDialog.show(context, title, context.getString(message), indeterminate, cancelable);
            }
        });
    }

    /**
     * A message dialog with an icon and an OK button.
     */
    public static void showDialog(final Activity activity, final String title, final String message, final int icon) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                if (activity.isFinishing()) {
                    return;
                }
                mDialog = new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void dismissDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private static void dismissNow() {
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
