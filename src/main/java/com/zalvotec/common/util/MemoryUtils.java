package com.zalvotec.common.util;

/**
 * How much memory the app has left.
 */
public class MemoryUtils {
    /**
     * Below this share of the heap still free, memory counts as low.
     */
    private static final float LOW_FREE_RATIO = 0.1f;

    public static boolean isLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free < runtime.maxMemory() * LOW_FREE_RATIO;
    }
}
