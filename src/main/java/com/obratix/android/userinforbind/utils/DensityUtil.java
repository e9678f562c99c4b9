package com.obratix.android.userinforbind.utils;

import android.content.Context;

import com.obratix.android.utils.Utils;

/**
 * Unit conversion for the user-centre screens.
 */
public class DensityUtil {

    /**
     * dp to pixels, by the same rule as Utils.dip2px.
     */
    public static int dip2px(Context context, float dipValue) {
        return new Utils().dip2px(context, dipValue);
    }
}
