/*
 * Handles the answer to the time-config request and then starts the repeating report timer on the
 * service, whatever the outcome. On a reply with code "0" it takes the record switch and the
 * report period from the JSON. On failure or any other reply, the service keeps its current
 * interval and switch.
 */
package com.draveza.android.dc.service;

import android.text.TextUtils;

import com.draveza.android.dc.api.ResultCallback;
import com.draveza.android.dc.utils.LogUtil;

import org.json.JSONObject;

import java.util.Timer;

final class DcUpCallback implements ResultCallback {

    private DcUpService service;

    DcUpCallback(DcUpService s) {
        service = s;
    }

    @Override
    public final void onSuccess(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                LogUtil.logEvent(s);
                JSONObject o = new JSONObject(s);
                // A missing code reads as "-1", so only an explicit "0" applies the settings;
                // recRate 30 gives 30000 ms and is raised to 60000, and a missing recRate gives
                // 120000.
                if ("0".equals(o.optString("code", "-1"))) {
                    // 成功
                    service.recordEnabled = o.optBoolean("recEnable");
                    // 获取上报周期(秒)并转化为毫秒
                    service.intervalMs = o.optInt("recRate", 120) * 1000;
                    if (service.intervalMs < 60000) {
                        // 周期限制在最少60秒
                        service.intervalMs = 60000;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        try {
            // 初始化上报定时器
            service.timer = new Timer();
            service.reportTask = new ReportTask(this.service);
            service.timer.schedule(service.reportTask, this.service.intervalMs, this.service.intervalMs);
        } catch (Throwable e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public final void onFailure(Throwable t) {
        LogUtil.logException(t);
        try {
            // 初始化上报定时器
            service.timer = new Timer();
            service.reportTask = new ReportTask(this.service);
            service.timer.schedule(service.reportTask, this.service.intervalMs, this.service.intervalMs);
        } catch (Throwable e) {
            LogUtil.logException(e);
        }
    }
}
