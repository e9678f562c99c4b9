/*
 * Shows the points message and, on OK or back, reopens the login screen with the same caller pid,
 * so the caller keeps waiting for the login's answer rather than getting one from here.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;

/**
 * Tells of the login points (ObraTixHelper.intentPoint4LogReg); OK or back goes back to the
 * login screen for the same waiting caller.
 */
public class PointActivity extends Activity {

    private int callingpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK instance the screen closes before the pid is read, and nothing reopens
        // the login.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        callingpid = NoticeActivity.showMessage(this, ResourceUtil.getStringId(this, "obratix_point_message"),
                BSGameSDKR.string.obratix_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The pid is passed on unchanged, and nothing is put in resultMap from this screen.
        new ObraTixHelper(this).intentLogReg4Notice(callingpid);
        finish();
    }
}
