package com.zalvotec.who.widget.observablescrollview;

/**
 * Colour helper for views that fade in as the page scrolls.
 */
public class ScrollUtils {

    /**
     * The colour with its alpha set to the fraction (0 to 1), e.g. 0.5 of white gives 0x7fffffff.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }
}
