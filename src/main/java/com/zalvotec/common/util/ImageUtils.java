/*
 * Scales a bitmap to an exact size with filtering, ignoring its aspect ratio.
 */
package com.zalvotec.common.util;

import android.graphics.Bitmap;

/**
 * Images for the game rooms.
 */
public class ImageUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
