/*
 * Bound Android service that holds the state shared by its binder, the config callback and the
 * timer task: the bound and first-send flags, the record switch, the report interval, and the
 * timer with its current task. The report model is static, so it is shared across instances and is
 * what the binder's getModel returns.
 */
package com.draveza.android.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draveza.android.dc.domain.model.DataUpModel;
import com.draveza.android.dc.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据上报服务
 */
public class DcUpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logEvent("onBind");
        isBound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logEvent("onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtil.logEvent("onDestroy");
        // Cancelling the timer here stops further heartbeats after the service is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        isBound = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logEvent("onUnbind");
        isBound = false;
        return super.onUnbind(intent);
    }

    /**
     * Built once with this instance, so every onBind returns the same binder.
     */
    private DcUpBinder binder = new DcUpBinder(this);
    boolean isBound = false;
    boolean firstSend = true;
    boolean recordEnabled = true;

    /**
     * 心跳周期（ms）
     */
    int intervalMs = 120 * 1000;

    Timer timer;
    TimerTask reportTask;

    static DataUpModel reportModel;
}
