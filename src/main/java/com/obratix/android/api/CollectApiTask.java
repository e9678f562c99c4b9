/*
 * Uploads cached collect-API parameter maps every ten minutes and reports app activation once.
 * init keeps the application context in a static field, starts the static upload thread, and
 * starts a second thread that waits for BSAuthApiConifg.isCompleteConfig before trying activation.
 * The upload thread reads a serialized LinkedList of maps from the file collectApi_params_cache,
 * empties the file, then passes each map to a new CollectApi's load.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public class CollectApiTask {

    private static Context mContext;

    private static CollectApiTask collectApiTask;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, ten minutes between upload passes.
     */
    private static final long TIME = 10 * 60 * 1000;
    private static Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Never exits; an interrupt only cuts the current sleep short and is logged.
            while (true) {
                try {
                    Thread.sleep(TIME);
                } catch (InterruptedException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                LinkedList<Map<String, String>> list = (LinkedList<Map<String, String>>) SerializeUtils.deSerialization(
                        FileUtils.readFileData(mContext, "collectApi_params_cache"));
                if (list != null && list.size() >= 1) {
                    // The file is emptied before the sends, so maps cached while the loop runs
                    // stay for the next pass.
                    String emptyCache = SerializeUtils.serialize(new LinkedList<Map<String, String>>());
                    FileUtils.writeFileData(mContext, "collectApi_params_cache", emptyCache);
                    for (int i = 0; i < list.size(); i++) {
                        LogUtils.d("-----------------------------", list.get(i).toString());
                        Map<String,String> map = list.get(i);
                        new CollectApi(mContext).load(mContext,map);
                    }
                }
            }
        }
    });;
    private CollectApiTask(Context aContext) {
        mContext = aContext.getApplicationContext();
    }

    public static void init(Context aContext) {
        if (collectApiTask == null) {
            collectApiTask = new CollectApiTask(aContext);
        }
        // Runs on every init call, and starting an already started Thread throws
        // IllegalThreadStateException, so init must be called only once.
        mThread.start();

        new Thread() {
            @Override
            public void run() {
                while (!BSAuthApiConifg.isCompleteConfig) {
                    SystemClock.sleep(500);
                }
                // At most three attempts: stops when the collectApi_activate file is non-empty or
                // both calls return normally; a caught exception is logged and the next attempt
                // follows at once.
                for (int i = 0; i < 3; i++) {
                    try {
                        String activate = FileUtils.readFileData(mContext,
                                "collectApi_activate");
                        if (!TextUtils.isEmpty(activate)) {
                            break;
                        }
                       ObraTixLoader.authApi.callLogActivate(mContext);
                        new CollectApi(mContext).activate();
                        break;
                    } catch (ObraTixExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                    } catch (HttpException e) {
                        LogUtils.printExceptionStackTrace(e);
                    } catch (IOException e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
            }

        }.start();
    }
}
