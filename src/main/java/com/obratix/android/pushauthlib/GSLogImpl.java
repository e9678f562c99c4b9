/*
 * Sends the push library's log output to the app's LogUtils, passing each level's tag and message
 * through unchanged; GSPushHelper installs it as the log delegate when it builds the push config.
 */
package com.obratix.android.pushauthlib;

import com.obratix.android.utils.LogUtils;
import com.gs.android.pushlib.GSPushLog;

public class GSLogImpl implements GSPushLog.Delegate {
    @Override
    public void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
