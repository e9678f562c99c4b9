package com.gs.android.pushlib;

import java.util.Map;

/**
 * Hands push events (such as a click on a notification) to the host's tracking.
 */
public interface IGSPushReport {
    void reportTrackData(String type, String eventId, Map<String, String> params);
}
