/*
 * Reads the screen size in pixels from the display metrics and hands dp conversion to DensityUtil.
 */
package com.zalvotec.common.util;

import android.content.Context;

/**
 * Screen measures.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
     */
    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
