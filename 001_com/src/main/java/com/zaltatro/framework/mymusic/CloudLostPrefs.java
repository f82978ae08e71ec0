/*
 * Process-wide preference store named "cloud_lost", reached through getInstance, which builds it
 * lazily with double-checked locking.
 */
package com.zaltatro.framework.mymusic;

import com.zaltatro.common.preferences.BasePreferences;

import java.util.HashMap;
import java.util.HashSet;

public class CloudLostPrefs extends BasePreferences {

    private HashMap<String, Integer> lostCounts = new HashMap<String, Integer>(
            5);

    private HashMap<String, Integer> pendingCounts = new HashMap<String, Integer>(
            5);

    private HashSet<Long> lostIds = new HashSet<Long>(3);
    private HashSet<String> lostNames = new HashSet<String>(3);

    private HashSet<String> lostKeys = new HashSet<String>();

    /**
     * volatile so a thread skipping the lock sees a fully constructed instance.
     */
    private static volatile CloudLostPrefs instance;

    protected CloudLostPrefs(String name) {
        super(name);
    }

    public static CloudLostPrefs getInstance() {
        if (instance == null) {
            synchronized (CloudLostPrefs.class) {
                if (instance == null) {
                    instance = new CloudLostPrefs("cloud_lost");
                }
            }
        }
        return instance;
    }

    /**
     * Annotation whose int constants are implicitly public static final; NO_SET sits outside the 0
     * and 1 used by GONE and SHOW.
     */
    public @interface SHOW_TYPE {
        int GONE = 0;
        int SHOW = 1;
        int NO_SET = -1;
    }

}
