// Small working replacement of the corelib library: background work on a shared thread pool.
package com.michael.corelib.coreutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void asyncWork(Runnable work) {
        POOL.execute(work);
    }
}
