package com.zaltatro.framework.service.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that binder clients leave with the playback service (tag, key, index, mode, range) and
 * the listeners kept under a key; pause()/resume() switch it inactive/active.
 */
public class CallbackHolder {

    private static CallbackHolder instance;

    private final Map<String, Object> listeners = new HashMap<String, Object>();

    private String tag;
    private String key;
    private int index;
    private int mode;
    private int rangeStart;
    private int rangeEnd;
    private boolean active = true;

    public static synchronized CallbackHolder getInstance() {
        if (instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }

    public synchronized void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized void setKey(String key) {
        this.key = key;
    }

    public synchronized void setIndex(int index) {
        this.index = index;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public synchronized void removeListenerByKey(String key) {
        listeners.remove(key);
    }

    public synchronized void clearAll() {
        listeners.clear();
        tag = null;
        key = null;
        index = 0;
        mode = 0;
        rangeStart = 0;
        rangeEnd = 0;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void pause() {
        active = false;
    }

    public synchronized void resume() {
        active = true;
    }
}
