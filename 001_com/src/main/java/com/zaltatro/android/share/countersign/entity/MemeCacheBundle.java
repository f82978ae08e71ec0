package com.zaltatro.android.share.countersign.entity;

import java.util.HashMap;

/**
 * What CounterSignSharer hands to CounterSignActivity in memory: the countersign key type and the
 * share's parameters by name ("params", "params1", ...).
 */
public class MemeCacheBundle {

    private int type;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
