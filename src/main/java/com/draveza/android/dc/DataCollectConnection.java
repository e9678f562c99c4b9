/*
 * Gets the bind callbacks for the upload service. On connect it stores the binder on the collector
 * and sends it a clone of the current model; on disconnect it clears the reference, so the next
 * appOnline binds again.
 */
package com.draveza.android.dc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.draveza.android.dc.service.DcUpBinder;
import com.draveza.android.dc.utils.LogUtil;

final class DataCollectConnection implements ServiceConnection {
    private DataCollect collect;

    DataCollectConnection(DataCollect collect) {
        this.collect = collect;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.logEvent("onServiceConnected");
        // The cast needs the service to return a DcUpBinder from its bind.
        this.collect.service = (DcUpBinder) service;
        try {
            this.collect.service.transData(this.collect.dataModel.clone());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.collect.service = null;
        LogUtil.logEvent("onServiceDisconnected");
    }
}
