package com.zalvotec.common.util;

import android.content.Context;

/**
 * Screen measures.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
