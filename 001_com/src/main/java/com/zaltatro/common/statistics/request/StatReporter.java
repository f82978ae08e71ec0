/*
 * Lazily creates one shared StatReporter. getInstance checks instance without locking and, only if
 * it is null, calls the synchronized createInstance, which checks again before constructing.
 * reportError does nothing with the exception.
 */
package com.zaltatro.common.statistics.request;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

public class StatReporter {
    private static Object lock = new Object();
    private static volatile StatReporter instance = null;
    private Context context = KGCommonApplication.getContext();

    private StatReporter() {
    }

    private static synchronized void createInstance() {
        if (null == instance) {
            instance = new StatReporter();
        }
    }

    public static StatReporter getInstance() {
        if (null == instance) {
            createInstance();
        }
        return instance;
    }


    public void reportError(Exception ex) {
    }
}
