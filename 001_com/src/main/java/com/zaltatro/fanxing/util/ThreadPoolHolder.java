/*
 * Lazily creates one shared fixed-size thread pool, using double-checked locking on a volatile
 * field.
 */
package com.zaltatro.fanxing.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolHolder {

    private static volatile ThreadPoolExecutor threadPool;

    private ThreadPoolHolder(){

    }

    public static ThreadPoolExecutor getThreadPool(){
        try {
            if (threadPool == null) {
                synchronized (ThreadPoolHolder.class) {
                    if (threadPool == null) {
                        threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(16);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // If building the 16-thread pool throws OutOfMemoryError, a garbage collection is
            // requested and an 8-thread pool is tried instead.
            System.gc();
            if (threadPool == null) {
                synchronized (ThreadPoolHolder.class) {
                    if (threadPool == null) {
                        threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(8);
                    }
                }
            }
        }
        return threadPool;
    }
}
