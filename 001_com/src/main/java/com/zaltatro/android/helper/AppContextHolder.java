/*
 * Lazily creates one shared holder of a Context using double-checked locking. The volatile field
 * makes the constructed instance visible to other threads, and the context passed on the first
 * getInstance call is the one kept.
 */
package com.zaltatro.android.helper;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {

    private Context context;

    private static volatile AppContextHolder instance;

    public static AppContextHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder(context);
                }
            }
        }
        return instance;
    }

    public AppContextHolder(Context context) {
        this.context = context;
    }

    public void init(Application application) {
    }
}
