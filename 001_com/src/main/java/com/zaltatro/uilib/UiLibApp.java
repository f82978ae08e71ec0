package com.zaltatro.uilib;

import android.content.Context;

/**
 * The UI library's hold on the application: the context its widgets and span builders use, set
 * once by UiLibManager's initializer at app start.
 */
public class UiLibApp {

    private static final UiLibApp instance = new UiLibApp();

    private Context context;

    public static UiLibApp getInstance() {
        return instance;
    }

    /** The application context; null until the app's init has run. */
    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }
}
