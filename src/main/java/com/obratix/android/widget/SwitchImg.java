package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Arrow that opens and closes a list: a tap flips it between HIDE and SHOW and tells the
 * listener; SHOW turns the arrow upside down.
 */
public class SwitchImg extends ImageView implements View.OnClickListener {

    public static final int HIDE = 0;
    public static final int SHOW = 1;

    private int mStatus = HIDE;
    private OnStatusChangeListener mListener;

    public SwitchImg(Context context) {
        this(context, null);
    }

    public SwitchImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.arrow_down_float);
        }
        setOnClickListener(this);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the arrow without telling the listener.
     */
    public void setStatus(int status) {
        mStatus = status;
        setRotation(status == SHOW ? 180 : 0);
    }

    @Override
    public void onClick(View v) {
        setStatus(mStatus == SHOW ? HIDE : SHOW);
        if (mListener != null) {
            mListener.OnStatusChange(this, mStatus);
        }
    }

    public interface OnStatusChangeListener {
        void OnStatusChange(View v, int status);
    }
}
