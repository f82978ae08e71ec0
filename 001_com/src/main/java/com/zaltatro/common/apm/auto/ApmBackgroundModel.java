/*
 * Implements the ApmModel calls by passing each one straight to CommonServiceUtil2, and keeps no
 * state in this object. begin reports the key, addParam and addBusinessParam send a pair or a
 * triple, and finish removes the key. A single instance is created lazily and shared.
 */
package com.zaltatro.common.apm.auto;

import android.util.Log;

import com.zaltatro.common.service.connection.CommonServiceUtil2;

/**
 * 给后台进程调用
 */
public class ApmBackgroundModel extends ApmModel {

    static volatile ApmModel instance;

    private ApmBackgroundModel() {

    }

    String logTag = "ApmModelForBackground";

    @Override
    public void begin(String key) {

        Log.d(logTag, "start: ");

        CommonServiceUtil2.reportString(key);

    }

    @Override
    public void addBusinessParam(String key, String bussinessKey, String bussinessValue) {
        CommonServiceUtil2.sendTriple(key,bussinessKey,bussinessValue);
    }

    @Override
    public void addParam(String key, String value) {
        CommonServiceUtil2.sendPair(key, value);
    }

    @Override
    public void finish(String key) {

        Log.d(logTag, "end: ");

        CommonServiceUtil2.removeKey(key);
    }


    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two first callers from each building an instance.
     */
    public static ApmModel getInstance() {
        if (instance == null) {
            synchronized (ApmBackgroundModel.class) {
                if (instance == null) {
                    instance = new ApmBackgroundModel();
                }
            }
        }
        return instance;
    }
}
