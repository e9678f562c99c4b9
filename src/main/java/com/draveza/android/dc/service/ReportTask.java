/*
 * Timer task run once per interval: while the service is bound and recording is enabled, it
 * refreshes the shared model's time and request id, increments its client count, records the
 * interval in seconds and sends the model as a heartbeat.
 */
package com.draveza.android.dc.service;

import com.draveza.android.dc.api.ConfigApiImpl;

import java.util.TimerTask;

final class ReportTask extends TimerTask {

    private DcUpService service;

    ReportTask(DcUpService s) {
        service = s;
    }

    @Override
    public final void run() {
        if (service.isBound && service.recordEnabled) {
            DcUpService.reportModel.newReport_time();
            DcUpService.reportModel.newRequest_uuid();
            DcUpService.reportModel.clientCountIncrease();
            DcUpService.reportModel.setInterval_time(service.intervalMs / 1000);
            ConfigApiImpl.getInstance().sendHeartbeat(DcUpService.reportModel);
        }
    }
}
