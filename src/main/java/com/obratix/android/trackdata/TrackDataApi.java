/*
 * Connects the app to the Track event library: initTrack registers a delegate whose getters hand
 * Track its config and report hosts, identifiers from CoreModel, device data from Build, the
 * signed-in uid and fixed log constants, then resets Track's switch and device state. Each getter
 * reads its source on every call, so later changes to CoreModel fields show up whenever Track
 * queries the delegate. The static event methods forward a page or event name, an event id and
 * optional params to the Track singleton with the same fixed arguments true, "" and "2". The click
 * and page-view variants log first; the custom-event variants do not.
 */
package com.obratix.android.trackdata;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.net.Host;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;

import java.util.Map;

public class TrackDataApi {
    private final static String TAG = "TrackDataApi";

    private static boolean isApmInit = false;

    public static void initTrack(Application application) {
        Track.getInstance().init(application, new TrackBaseInfoDelegate() {
            @Override
            public String getConfigUrl() {
                return Host.trackApmConfigHost;
            }

            @Override
            public String getReportUrl() {
                return Host.trackApmReportHost;
            }

            @Override
            public String getGameId() {
                return CoreModel.appId;
            }

            @Override
            public String getServerId() {
                return CoreModel.serverId;
            }

            @Override
            public String getChannelId() {
                return CoreModel.channel;
            }

            @Override
            public String getMerchantId() {
                return CoreModel.merchantId;
            }

            @Override
            public String getSdkVer() {
                return CoreModel.sdk_ver;
            }

            @Override
            public String getUdid() {
                return CoreModel.udid;
            }

            @Override
            public String getModel() {
                return Build.MODEL;
            }

            @Override
            public String getBrand() {
                return Build.BRAND;
            }

            @Override
            public String getOSVersion() {
                return Build.VERSION.RELEASE;
            }

            @Override
            public String getUid() {
                // A full login takes precedence over a tourist login, so an install with both
                // reports the UserModel uid. With neither login, or with no application context,
                // the result is an empty string.
                try {
                    Context context = Utils.getApplicationContext();
                    if (context == null) {
                        return "";
                    }

                    // Any exception from these checks or from the model lookups is printed and
                    // yields an empty string, including a NullPointerException when the stored
                    // user info is missing.
                    boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(context);
                    boolean isNormalLogin = ObraTixLoader.utils.checkIsLogined(context);
                    if (isNormalLogin) {
                        UserModel userModel = new UserModel(context);
                        return userModel.getUserinfo().uid;
                    }
                    if (isTouristLogined) {
                        TouristUserModel touristUserModel = new TouristUserModel(context);
                        // The tourist uid goes through String.valueOf, so it is always returned as
                        // text whatever its stored type.
                        return String.valueOf(touristUserModel.getTouristUserinfo().uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public String getAdid() {
                return CoreModel.getAdid();
            }

            @Override
            public String getBuvid() {
                // These identifiers are returned as empty strings rather than null.
                return "";
            }

            @Override
            public String getBdid() {
                return "";
            }

            @Override
            public String getOneSdkVersion() {
                return "";
            }

            @Override
            public String getGameOpenId() {
                return "";
            }

            // Constant values which, unlike the getters above, never depend on runtime state.
            @Override
            public String getSdkType() {
                return "fgo_google";
            }

            @Override
            public String getLogAppId() {
                return "L-EVENT-TRACING-FGO";
            }

            @Override
            public String getLogTopicId() {
                return "fgo-event-tracing-log";
            }

            @Override
            public String getProductId() {
                return "23";
            }

            @Override
            public boolean enableReport() {
                // Reporting is always enabled from this side; the delegate offers no runtime
                // switch.
                return true;
            }
        });

        Track.resetSwitchState(true, true, false);
        Track.resetDeviceState(true, true, false);
    }

    /**
     * Reports a click with no extra params; the true flag, the empty string and "2" are identical
     * in every event method of this class.
     */
    public static void clickEvent(String pagename, String eventParamID) {
        LogUtils.d(TAG, "clickEvent pageName：" + pagename + " eventID：" + eventParamID);
        Track.getInstance().reportClickEvent(true, pagename, eventParamID, "", "2", null);
    }

    /**
     * A null params map is logged as an empty string and passed on to Track as null.
     */
    public static void clickEvent(String pagename, String eventParamID, Map<String, String> params) {
        LogUtils.d(TAG, "clickEvent pageName：" + pagename + " eventID：" + eventParamID + "params " + (params == null ? "" : params.toString()));
        Track.getInstance().reportClickEvent(true, pagename, eventParamID, "", "2", params);
    }

    public static void pageViewEvent(String pagename, String eventParamID) {
        LogUtils.d(TAG, "pageViewEvent pageName：" + pagename + " eventID：" + eventParamID);
        Track.getInstance().reportPageViewEvent(true, pagename, eventParamID, "", "2", null);
    }

    public static void pageViewEvent(String pagename, String eventParamID, Map<String, String> params) {
        LogUtils.d(TAG, "pageViewEvent pageName：" + pagename + " eventID：" + eventParamID + "params " + (params == null ? "" : params.toString()));
        Track.getInstance().reportPageViewEvent(true, pagename, eventParamID, "", "2", params);
    }

    /**
     * Custom events skip the debug log that click and page-view events write.
     */
    public static void customEvent(String eventName, String eventId) {
        Track.getInstance().reportCustomEvent(true, eventName, eventId, "", "2", null);
    }

    public static void customEvent(String eventName, String eventId, Map<String, String> params) {
        Track.getInstance().reportCustomEvent(true, eventName, eventId, "", "2", params);
    }
}
