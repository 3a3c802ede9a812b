/*
 * Runs background tasks on one static fixed pool of 10 threads; submitThread also returns the
 * task's Future.
 */
package com.solbevio.btlib.util;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtil {
    private static final int DEFAULT_THREAD_POOL_SIZE = 10;

    private static ThreadUtil instance = null;
    public static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);

    public ThreadUtil(Context bContext) {

    }

    public synchronized static void executeThread(Runnable run) {
        executor.execute(run);
    }
    public static Future<?> submitThread(Runnable run){
        return executor.submit(run);
    }
    /**
     * Creates a new object on every call and overwrites the static field; the context is ignored.
     */
    public static ThreadUtil getInstance(Context bContext) {
        instance = new ThreadUtil(bContext);
        return instance;
    }
}
