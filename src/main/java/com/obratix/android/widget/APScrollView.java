package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll container of the login and register panels, named in their layouts.
 */
public class APScrollView extends ScrollView {

    public APScrollView(Context context) {
        super(context);
    }

    public APScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
