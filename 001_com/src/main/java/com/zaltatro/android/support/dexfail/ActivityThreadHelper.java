/*
 * Finds the ActivityThread of the process by reflection and caches both the class and the instance
 * in static fields. getActivityThread first calls the static currentActivityThread method
 * directly. If that yields null, it posts the same call to the main looper and, when running on a
 * background thread, waits up to 300 ms for it. A null result is not cached, so the next call
 * tries again.
 */
package com.zaltatro.android.support.dexfail;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.diagnostic.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ActivityThread相关的反射操作
 */
public class ActivityThreadHelper {

    private static Class activityThreadClass;

    private static Object currentActivityThread;

    public synchronized static Object getActivityThread()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if(currentActivityThread == null){
            currentActivityThread = ReflectUtils.invokeMethod(getActivityThreadClass(),"currentActivityThread",null);
            if(currentActivityThread == null){
                currentActivityThread = fetchActivityThreadOnMain();
            }
        }
        return currentActivityThread;
    }

    public static Class getActivityThreadClass()
            throws ClassNotFoundException{
        if(activityThreadClass == null){
            activityThreadClass = Class.forName("android.app.ActivityThread");
        }

        return activityThreadClass;
    }

    /**
     * 在主线程上获取ActivityThread，非主线程调用时最多等待300毫秒
     */
    private static Object fetchActivityThreadOnMain(){
        Handler handler = new Handler(Looper.getMainLooper());
        final CountDownLatch startLatch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentActivityThread = ReflectUtils.invokeMethod(getActivityThreadClass(),"currentActivityThread",null);
                } catch( Exception e){
                    e.printStackTrace();
                } finally{
                    synchronized (startLatch) {
                        startLatch.countDown();
                    }
                }
            }
        });

        // Waiting on the main thread would block the very looper that must run the posted task, so
        // the main thread returns at once with whatever is cached. A timeout or interrupt also
        // returns the current value, possibly null, and the task may still store its result later.
        if(null == currentActivityThread && Looper.getMainLooper() != Looper.myLooper()) {
            try {
                startLatch.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }

        return currentActivityThread;
    }

}
