package com.obratix.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.Notice;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * Entry of every login (ObraTixHelper.doLogin). It asks the server for its notice and shows it
 * when there is one; OK or back then opens the login screen for the same waiting caller. When
 * the server closes login (open_login 0), OK answers that caller with -444 (maintenance)
 * instead. Without an answer from the server the login goes on.
 */
public class NoticeActivity extends BaseActivity {

    private int callingpid;
    private Notice mNotice;
    private boolean isDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        callingpid = showMessage(this, 0, BSGameSDKR.string.obratix_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(ResourceUtil.getId(this, "obratix_message_root")).setVisibility(View.INVISIBLE);
        ObraTixHelper.resultMap.remove(callingpid);

        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<String, String, Notice>() {
            @Override
            protected Notice doInBackground(String... params) {
                try {
                    return ObraTixLoader.authApi.callGetNotice(mContext);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Notice notice) {
                DialogUtil.dismissDialog();
                if (isDone) {
                    return;
                }
                mNotice = notice;
                if (notice == null || (notice.has_notice != 1 && notice.open_login != 0)) {
                    next();
                } else {
                    showNotice(notice);
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, "");
    }

    private void showNotice(Notice notice) {
        TextView title = (TextView) findViewById(ResourceUtil.getId(this, "obratix_message_title"));
        TextView content = (TextView) findViewById(ResourceUtil.getId(this, "obratix_message_content"));
        if (notice.has_notice == 1) {
            title.setText(notice.title);
            content.setText(notice.content);
            if (!TextUtils.isEmpty(notice.image_url)) {
                ImageView image = (ImageView) findViewById(ResourceUtil.getId(this, "obratix_message_image"));
                image.setVisibility(View.VISIBLE);
                doGetImage4Url(image, notice.image_url, 0);
            }
        } else {
            title.setText(BSGameSDKR.string.obratix_prompt);
            content.setText(ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_IN_MAINTENANCE));
        }
        findViewById(ResourceUtil.getId(this, "obratix_message_root")).setVisibility(View.VISIBLE);
    }

    /**
     * Goes on to the login screen, or answers the caller when the server closed login.
     */
    private void next() {
        if (isDone) {
            return;
        }
        isDone = true;
        if (mNotice != null && mNotice.open_login == 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put("error_msg", ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_IN_MAINTENANCE));
                json.put("error_code", ObraTixExceptionCode.E_IN_MAINTENANCE);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            answer(this, callingpid, json);
        } else {
            new ObraTixHelper(this).intentLogReg4Notice(callingpid);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        next();
    }

    /**
     * Shows the message layout on a screen of this package with its text (none if 0) and its OK
     * button; returns the waiting caller's pid.
     */
    static int showMessage(Activity activity, int text, int okText, View.OnClickListener ok) {
        activity.setContentView(ResourceUtil.getLayoutId(activity, "obratix_activity_message"));
        if (text != 0) {
            ((TextView) activity.findViewById(ResourceUtil.getId(activity, "obratix_message_content"))).setText(text);
        }
        Button button = (Button) activity.findViewById(ResourceUtil.getId(activity, "obratix_message_ok"));
        button.setText(okText);
        button.setOnClickListener(ok);
        return activity.getIntent().getExtras().getInt("CallingPid");
    }

    /**
     * Stores the result for the waiting caller, wakes it and closes the screen.
     */
    static void answer(Activity activity, int callingpid, JSONObject json) {
        ObraTixHelper.resultMap.put(callingpid, json.toString());
        Integer lock = ObraTixHelper.lockMap.get(callingpid);
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        activity.finish();
    }
}
