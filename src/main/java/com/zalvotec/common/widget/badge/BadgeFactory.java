package com.zalvotec.common.widget.badge;

import android.content.Context;

/**
 * Makes red-dot badges: create(context), then bind it to the view it marks.
 */
public class BadgeFactory {

    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
