/*
 * Sends push-click analytics events to TrackDataApi. Before sending, it adds the current user's
 * uid to the event parameters when someone is signed in.
 */
package com.gs.android.pushauthlib;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;
import com.gs.android.pushlib.IGSPushReport;

import java.util.Map;

public class GSPushReportImpl implements IGSPushReport {

    @Override
    public void reportTrackData(String type, String eventId, Map<String, String> params) {
        // Only push clicks are reported; any other eventId returns without a tracking call.
        if (eventId.equals("push_click")) {
            try {
                Context context = Utils.getApplicationContext();
                if (context != null) {

                    boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(context);

                    // A full login wins over a tourist login, and with neither no uid is added.
                    // The uid is written into the caller's own map.
                    if (ObraTixLoader.utils.checkIsLogined(context)) {
                        params.put("uid", new UserModel(context).getUserinfo().uid);
                    } else if (isTouristLogined) {
                        params.put("uid", String.valueOf(new TouristUserModel(context).getTouristUserinfo().uid));
                    }
                }
            } catch (Exception e) {
                // The error is swallowed, so the click below is still reported, only without a
                // uid.
                e.printStackTrace();
            }
            TrackDataApi.clickEvent(type, eventId, params);
            LogUtils.i("GSPushReportImpl", "TrackDataApi done,eventID=" + eventId);
        }
    }

}
