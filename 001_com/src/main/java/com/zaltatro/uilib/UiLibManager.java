package com.zaltatro.uilib;

import android.content.Context;

/**
 * Entry point of the UI library: the app starts it through getInitializer().init(context) in each
 * process.
 */
public class UiLibManager {

    private static final UiLibManager instance = new UiLibManager();

    private final Initializer initializer = new Initializer();

    public static UiLibManager getInstance() {
        return instance;
    }

    public Initializer getInitializer() {
        return initializer;
    }

    /** Hands the library the application context that UiLibApp serves to its widgets. */
    public static class Initializer {
        public void init(Context context) {
            UiLibApp.getInstance().setContext(context.getApplicationContext());
        }
    }
}
