/*
 * Gives a bound client control over the report service. transData stores the shared report model
 * and, on the first call after creation or after reset, stamps it and requests the time config;
 * the callback to that request then starts the repeating heartbeat timer. start and stop flip the
 * bound flag that the timer task checks before each send. reset re-arms the first-send flag and
 * cancels a running timer, so the next transData begins the cycle again.
 */
package com.draveza.android.dc.service;

import android.os.Binder;

import com.draveza.android.dc.api.ConfigApiImpl;
import com.draveza.android.dc.domain.model.DataUpModel;
import com.draveza.android.dc.utils.LogUtil;

/**
 * 数据上报Binder
 */
public final class DcUpBinder extends Binder {

    private DcUpService service;

    public DcUpBinder(DcUpService s) {
        super();
        service = s;
    }

    /**
     * 重置上报周期
     */
    public final void reset() {
        service.firstSend = true;
        // Cancelling needs both the timer and its task set; the next transData builds a fresh
        // Timer through the callback.
        if (service.timer != null && service.reportTask != null) {
            service.reportTask.cancel();
            service.reportTask = null;
            service.timer.cancel();
        }
    }

    /**
     * 传递数据
     */
    public final void transData(DataUpModel reportModel) {
        try {
            DcUpService.reportModel = reportModel;
            if (service.firstSend && DcUpService.reportModel != null) {
                DcUpService.reportModel.newReport_time();
                DcUpService.reportModel.newRequest_uuid();
                // The interval goes out in seconds, so the default 120000 ms becomes 120.
                DcUpService.reportModel.setInterval_time(service.intervalMs / 1000);
                service.firstSend = false;
                ConfigApiImpl.getInstance().fetchTimeConfig(service, DcUpService.reportModel, new DcUpCallback(this.service));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        LogUtil.logEvent("transData");
    }

    /**
     * 开始采集数据
     */
    public final void start() {
        LogUtil.logEvent("start");
        service.isBound = true;
    }

    /**
     * 结束采集数据
     */
    public final void stop() {
        LogUtil.logEvent("stop");
        service.isBound = false;
    }

    public static DataUpModel getModel() {
        return DcUpService.reportModel;
    }
}
