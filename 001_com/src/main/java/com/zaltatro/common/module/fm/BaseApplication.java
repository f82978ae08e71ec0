package com.zaltatro.common.module.fm;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.concurrent.ConcurrentHashMap;

/** The FM module's hold on the app: its context, and values kept by key while the app runs. */
public class BaseApplication {

    private static final BaseApplication INSTANCE = new BaseApplication();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static Context getContext() {
        return KGCommonApplication.getContext();
    }

    public static BaseApplication getInstance() {
        return INSTANCE;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
