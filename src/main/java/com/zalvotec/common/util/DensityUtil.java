package com.zalvotec.common.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen's density.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
