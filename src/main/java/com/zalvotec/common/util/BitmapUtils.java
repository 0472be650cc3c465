package com.zalvotec.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Bitmaps for the game rooms.
 */
public class BitmapUtils {

    /**
     * Decodes a drawable no larger than needed for width x height: it is sampled down by a power
     * of two while that still covers the size.
     */
    public static Bitmap decodeBitmap(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * A copy of the bitmap with the text written centred at (widthRatio, heightRatio) of its size.
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, float widthRatio, float heightRatio, String text) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, copy.getWidth() * widthRatio, copy.getHeight() * heightRatio, paint);
        return copy;
    }
}
