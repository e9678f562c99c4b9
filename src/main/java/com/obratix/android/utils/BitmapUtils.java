package com.obratix.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image helpers for the SDK screens.
 */
public class BitmapUtils {

    /**
     * Null-safe: a missing view or bitmap leaves the view as it is.
     */
    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
