/*
 * Base activity that sets a context field to itself, keeps the window from closing on outside
 * touches, creates a CollectApi per instance in onCreate, and turns off transition animations on
 * every startActivity and finish.
 */
package com.obratix.android.userinforbind.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obratix.android.api.CollectApi;

public class GlobalBaseActivity extends Activity {
    public Context mContext;

    /**
     * Stays true until finish() runs, so it is false only when the activity was closed through
     * finish().
     */
    public boolean isPassiveKill = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.setFinishOnTouchOutside(false);
        collectApi = new CollectApi(mContext);
    }

    @Override
    public void finish() {
        isPassiveKill = false;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void back(View v) {
        finish();
    }

    public CollectApi collectApi;
}
