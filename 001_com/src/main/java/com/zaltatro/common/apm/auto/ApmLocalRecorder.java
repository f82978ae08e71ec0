/*
 * Implements ApmRecorder by passing each call to CommonServiceUtil2, with no local state. lookup
 * returns the string it gives back for the key, store sends a key, sub-key and value triple, and
 * complete flushes the key. A single lazily created instance is shared.
 */
package com.zaltatro.common.apm.auto;

import com.zaltatro.common.service.connection.CommonServiceUtil2;

/**
 * 给后台进程调用
 */
public class ApmLocalRecorder extends ApmRecorder {

    static volatile ApmLocalRecorder instance;

    private ApmLocalRecorder() {

    }

    @Override
    public String lookup(String key) {
        return CommonServiceUtil2.getKeyValue(key);
    }

    @Override
    public void store(String key, String subKey, String value) {
        CommonServiceUtil2.sendTripleAlt(key, subKey, value);
    }


    @Override
    public void complete(String key) {
        CommonServiceUtil2.flushKey(key);
    }

    public static ApmLocalRecorder getInstance() {
        if (instance == null) {
            synchronized (ApmLocalRecorder.class) {
                if (instance == null) {
                    instance = new ApmLocalRecorder();
                }
            }
        }
        return instance;
    }


}
