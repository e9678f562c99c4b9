package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * "I agree to the terms" row of the sign-up forms: a check box, unchecked at first, and a link
 * whose click the screen decides (it opens the terms page).
 */
public class CheckBoxAgreeLayout extends LinearLayout {

    private CheckBox mCheckBox;
    private TextView mButton;

    public CheckBoxAgreeLayout(Context context) {
        this(context, null);
    }

    public CheckBoxAgreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCheckBox = new CheckBox(context);
        mCheckBox.setText(ResourceUtil.getStringId(context, "obratix_agree_prefix"));
        addView(mCheckBox);
        mButton = new TextView(context);
        mButton.setText(ResourceUtil.getStringId(context, "obratix_agree_terms"));
        mButton.setTextColor(ResourceUtil.getColor(context, ResourceUtil.getColorId(context, "gs_color_main")));
        addView(mButton);
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public CheckBox getmCheckBox() {
        return mCheckBox;
    }
}
