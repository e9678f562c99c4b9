package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the host engine, not on the build path): the activity Unity
 * runs in (set by UnityPlayerNativeActivity.onCreate, or by a test) and UnitySendMessage, which
 * logs each message and records it in {@link #sent} as {gameObject, method, message}, for tests
 * to read (and clear).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sent.add(new String[]{gameObject, method, message});
    }
}
