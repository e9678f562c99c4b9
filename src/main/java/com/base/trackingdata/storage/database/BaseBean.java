/*
 * Holds one tracked event. Track fills it when an event is reported and reads it back to build the
 * upload. The fields correspond to the columns DatabaseHelper creates, and uploaded corresponds to
 * the Uploaded column.
 */
package com.base.trackingdata.storage.database;

/**
 * One row of the BaseBean table: a tracked event and whether it has been uploaded.
 */
public class BaseBean {

    /**
     * Corresponds to the autoincrement _logid column; beans made by Track leave it at 0, since
     * Track never sets it.
     */
    private int logid;
    /**
     * Package-private, unlike the other fields, though setter and getter reach it too.
     */
    String eventId;
    private String trackDetail;
    private String pageName;
    private String logType;
    /**
     * Public; Track writes and reads it directly, without an accessor.
     */
    public String user_id;
    private String deviceInfo;
    private String logLevel;
    private String trace_id;
    private String server_id;
    private String game_id;
    private String sdk_ver;
    private String app_id;
    private String model_name;
    /**
     * Both booleans are stored in INTEGER columns.
     */
    private boolean is_focus;
    private boolean uploaded;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis when the event was reported.
     */
    private long logTime;
    /**
     * Track's per-process counter, so values can repeat across launches.
     */
    private int trackSn;

    public int getLogid() {
        return logid;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTrackDetail() {
        return trackDetail;
    }

    public void setTrackDetail(String trackDetail) {
        this.trackDetail = trackDetail;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public boolean isIs_focus() {
        return is_focus;
    }

    public void setIs_focus(boolean is_focus) {
        this.is_focus = is_focus;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public int getTrackSn() {
        return trackSn;
    }

    public void setTrackSn(int trackSn) {
        this.trackSn = trackSn;
    }
}
