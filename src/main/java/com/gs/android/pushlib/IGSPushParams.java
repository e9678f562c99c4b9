/*
 * Supplies the registration fields and the ordered host list that GSPushReportHelper posts to.
 */
package com.gs.android.pushlib;

import java.util.List;

public interface IGSPushParams {
    String getUserId();

    String getGameId();

    String getClientType();

    String getPostPath();

    String getLanguage();

    String getTimezone();

    List<String> getHost();
}
