/*
 * Supplies the push SDK with its request parameters, read on demand from shared app state or fixed
 * values: app id, current user id, device time zone, server hosts, post path, client type and
 * language.
 */
package com.obratix.android.pushauthlib;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.net.Host;
import com.obratix.android.net.NetPath;
import com.obratix.android.utils.Utils;
import com.gs.android.pushlib.IGSPushParams;

import java.util.List;
import java.util.TimeZone;

/**
 * 获取推送要用的业务参数
 */
public class GSPushParamsImpl implements IGSPushParams {

    //gameid
    @Override
    public String getGameId() {
        return CoreModel.appId;
    }

    /**
     * uid：正式登录用户优先，其次是游客
     */
    @Override
    public String getUserId() {
        // An empty string is returned when there is no application context, when no one is logged
        // in, or when a lookup throws.
        String uid = "";
        try {
            Context context = Utils.getApplicationContext();
            if (context == null) {
                return uid;
            }
            boolean isTourist = ObraTixLoader.utils.checkIsTouristLogined(context);
            boolean isLoggedIn = ObraTixLoader.utils.checkIsLogined(context);
            // A full login wins over a tourist session; when both checks are true, the tourist uid
            // is never read.
            if (isLoggedIn) {
                UserModel userModel = new UserModel(context);
                uid = userModel.getUserinfo().uid;
                return uid;
            }
            if (isTourist) {
                TouristUserModel touristUserModel = new TouristUserModel(context);
                uid = String.valueOf(touristUserModel.getTouristUserinfo().uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    //时区
    @Override
    public String getTimezone() {
        // Returns the ID string of the JVM default zone, such as Asia/Shanghai, rather than an
        // offset.
        return TimeZone.getDefault().getID();
    }

    //域名
    @Override
    public List<String> getHost() {
        return Host.commonNetHost;
    }

    //url
    @Override
    public String getPostPath() {
        return NetPath.APP_PUSH;
    }

    //clientType
    @Override
    public String getClientType() {
        return "2";
    }

    //language
    @Override
    public String getLanguage() {
        return "zh";
    }
}
