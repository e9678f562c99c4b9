/*
 * Holds the three login verification threads in static fields so a new login can dismiss earlier
 * checks; each stored thread must be a CheckedThread, because threadDismiss casts every non-null
 * field.
 */
package com.obratix.android.task;

import com.obratix.android.api.CheckedThread;

public class ThreadManager {

    //一键登陆验证线程
    public static Thread mOneLoginCheckedThread;
    //账号登陆验证线程
    public static Thread mLoginCheckedThread;
    //游客登陆验证线程
    public static Thread mTouristLoginCheckedThread;

    public static void threadDismiss() {
        if (mOneLoginCheckedThread != null) {
            ((CheckedThread) mOneLoginCheckedThread).dismiss();
        }
        if (mLoginCheckedThread != null) {
            ((CheckedThread) mLoginCheckedThread).dismiss();
        }
        if (mTouristLoginCheckedThread != null) {
            ((CheckedThread) mTouristLoginCheckedThread).dismiss();
        }
    }
}
