/*
 * Runs the exit prompt for a caller that is blocked on it. showMessage builds the dialog and
 * returns the caller's pid from the intent. Every way out goes through finishing, which hands a
 * JSON result to NoticeActivity.answer to wake that caller and close the screen.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obratix.android.ObraTix;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * Asks whether to leave the game (ObraTixHelper.doGameout) and answers the waiting caller:
 * result "1" to leave, "0" to stay (also on back).
 */
public class ExitActivity extends Activity {

    private int callingpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK instance the screen closes before the pid is read, so no result is
        // stored from here.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        callingpid = NoticeActivity.showMessage(this, ResourceUtil.getStringId(this, "obratix_exit_message"),
                ResourceUtil.getStringId(this, "obratix_exit_sure"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishing("1");
                    }
                });
        // The message layout's cancel button is made visible only here. It routes through
        // onBackPressed, so Stay and the back key both answer "0".
        Button stay = (Button) findViewById(ResourceUtil.getId(this, "obratix_message_cancel"));
        stay.setVisibility(View.VISIBLE);
        stay.setText(ResourceUtil.getStringId(this, "obratix_exit_cancel"));
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishing("0");
    }

    private void finishing(String result) {
        JSONObject json = new JSONObject();
        // put with a non-null key and a String value does not fail, but JSONException is checked,
        // so it is caught; the answer is sent either way.
        try {
            json.put("result", result);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        NoticeActivity.answer(this, callingpid, json);
    }
}
