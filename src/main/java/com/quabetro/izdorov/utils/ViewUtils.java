package com.quabetro.izdorov.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quabetro.izdorov.app.HPApplication;

/**
 * Screen measures for views drawn in code.
 */
public class ViewUtils {

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static float getPxFromDip(float dip) {
        DisplayMetrics metrics = HPApplication.getContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    public static int getScreenWidth() {
        return HPApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
