package com.base.trackingdata.common;

/**
 * What the tracking library asks of its host: the report address and the ids that go with each
 * event. Read at the time of each event, so later changes show.
 */
public interface TrackBaseInfoDelegate {
    String getConfigUrl();

    String getReportUrl();

    String getGameId();

    String getServerId();

    String getChannelId();

    String getMerchantId();

    String getSdkVer();

    String getUdid();

    String getModel();

    String getBrand();

    String getOSVersion();

    String getUid();

    String getAdid();

    String getBuvid();

    String getBdid();

    String getOneSdkVersion();

    String getGameOpenId();

    String getSdkType();

    String getLogAppId();

    String getLogTopicId();

    String getProductId();

    boolean enableReport();
}
