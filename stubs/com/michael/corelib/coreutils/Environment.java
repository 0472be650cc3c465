// Small working replacement of the corelib library: screen facts for the user agent.
package com.michael.corelib.coreutils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Environment {
    public static String getScreenWithHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
