/*
 * Builds an upload model from the caller's parameters and the device's details, then binds a
 * background upload service and hands it clones of that model. dCInit validates and fills
 * dataModel, sets initialized, starts config loading and calls appOnline. appOnline binds the
 * service the first time; on later calls it either restarts the service or resets it with a fresh
 * clone when the user or server id has changed. appOffline stops the service, and appDestroy
 * unbinds it and drops the singleton. DataCollectConnection sets and clears service, and lock
 * serializes dCInit and appOnline.
 */
package com.draveza.android.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.draveza.android.dc.api.ConfigApiImpl;
import com.draveza.android.dc.domain.model.DataParamsModel;
import com.draveza.android.dc.domain.model.DataUpModel;
import com.draveza.android.dc.domain.model.DeviceInfoModel;
import com.draveza.android.dc.service.DcUpBinder;
import com.draveza.android.dc.service.DcUpService;
import com.draveza.android.dc.utils.LogUtil;
import com.draveza.android.dc.utils.ModelUtils;

public class DataCollect {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * collector.
     */
    private static volatile DataCollect instance = null;
    /**
     * Set only after dCInit's validation passes; until then appOnline, appOffline and appDestroy
     * skip all binding, stopping and unbinding.
     */
    private boolean initialized;
    /**
     * Written by DataCollectConnection on connect and cleared on disconnect; appOnline binds while
     * this is null and reuses the binder once it is set.
     */
    DcUpBinder service = null;
    /**
     * dCInit calls appOnline while holding this lock, which works because Java monitors are
     * reentrant.
     */
    private final Object lock = new Object();
    /**
     * A single connection object, so unbindService gets the same instance that bindService
     * registered.
     */
    private ServiceConnection connection = new DataCollectConnection(this);
    DataUpModel dataModel = new DataUpModel();


    public static DataCollect getInstance() {
        if (instance == null) {
            synchronized (DataCollect.class) {
                if (instance == null) {
                    instance = new DataCollect();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference; this object's own fields are released by appDestroy.
     */
    private synchronized void clearInstance(){
        instance = null;
        return;
    }

    /**
     * Unbinds the upload service and releases the collector state.
     * @param activity activity the service was bound from
     */
    public void appDestroy(Activity activity) {
        try {
            if (activity != null) {
                // Binding only ever happens after init, so unbinding is skipped before it; any
                // exception from unbindService is caught below and logged.
                if (this.initialized) {
                    activity.unbindService(connection);
                }
            }
            //清理。。。
            clearInstance();
            service = null;
            dataModel = null;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    //app offline
    public void appOffline(Activity activity) {
        try {
            if (activity != null) {
                if (this.initialized) {
                    // service stays null until onServiceConnected runs, so going offline before
                    // the bind completes does nothing.
                    if (service != null) {
                        service.stop();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    //app online
    public void appOnline(Activity activity) {
        synchronized (lock) {
            try {
                if (activity != null) {
                    if (this.initialized) {//初始化完成
                        // Once bound, later calls compare models instead of binding again.
                        if (service == null) {//如果服务未创建 初始化服务
                            LogUtil.logEvent("startService");
                            activity.bindService(new Intent(activity, DcUpService.class), connection, Context.BIND_AUTO_CREATE);
                        } else {
                            DataUpModel dmodel = DcUpBinder.getModel();
                            //判断dataModel和dmodel是否一致，不一致需要重置并上报
                            if (!TextUtils.equals(dataModel.getUid(), dmodel.getUid())||!TextUtils.equals(dataModel.getServer_id(), dmodel.getServer_id())) {
                                service.reset();
                                // The count is zeroed before cloning, so the clone sent to the
                                // service carries 0.
                                dataModel.setClient_count(0L);
                                try {
                                    service.transData(dataModel.clone());
                                } catch (Exception e) {
                                    LogUtil.logException(e);
                                }
                            } else {//一致重新开始
                                service.start();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

    //初始化
    public void dCInit(Activity activity, DataParamsModel dataParamsModel) {
        try {
            synchronized (lock) {
                //校验参数
                String validErr = ModelUtils.getInstance().validateRequiredFields(dataParamsModel);
                // An empty result means the required fields passed; any other text is logged, and
                // initialized and dataModel are left as they were.
                if (TextUtils.isEmpty(validErr)) {
                    //赋值参数给上报model
                    ModelUtils.getInstance().copyFields(dataModel, dataParamsModel);
                    //获取当前手机设备信息
                    DeviceInfoModel deviceInfo = new DeviceInfoModel();
                    deviceInfo.handerDevice(activity);
                    //赋值设备信息给上报model
                    ModelUtils.getInstance().copyFields(dataModel, deviceInfo);
                    //赋值上报其他信息给上报model
                    dataModel.newLogin_uuid();
                    // The channel id comes from the asset distributor.txt and falls back to "1"
                    // when that is missing or empty.
                    String channelId = ModelUtils.getInstance().readAssetLine(activity, "distributor.txt");
                    if (!TextUtils.isEmpty(channelId)) {
                        dataModel.setChannel_id(channelId);
                    } else {
                        dataModel.setChannel_id("1");
                    }
                    dataModel.setSdk_log_type(1);
                    //初始化状态置为true
                    this.initialized = true;
                    //加载配置
                    ConfigApiImpl.getInstance().loadConfig(activity);
                    //程序启动上报
                    appOnline(activity);
                } else {
                    LogUtil.logMessage(validErr);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
