package com.obratix.android.userinforbind.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * "Get code" button of the user-centre forms: start() counts 60 seconds down on it and keeps it
 * disabled meanwhile; at the end, or on shutdown(), its own text comes back.
 */
public class CaptchaTextView extends TextView {

    private static final long COUNT_DOWN_TIME = 60 * 1000;

    private CharSequence mText;
    private CountDownTimer mTimer;

    public CaptchaTextView(Context context) {
        super(context);
    }

    public CaptchaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        shutdown();
        mText = getText();
        setEnabled(false);
        final String format = ResourceUtil.getString(getContext(), "gs_string_captcha_countdown");
        mTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(String.format(format, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                shutdown();
            }
        };
        mTimer.start();
    }

    public void shutdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
        }
        setEnabled(true);
    }
}
