package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's UnityPlayerNativeActivity (the host engine, not on the build path): an
 * Activity that, as Unity's does, becomes UnityPlayer.currentActivity when created. The
 * notification receivers load it by name.
 */
public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
