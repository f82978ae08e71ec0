// Stand-in for the TDS device-security SDK (not served by a registry): keeps the app's config; no engine runs, so the SDK never becomes ready, disables and reports nothing.
package com.lannefen.tds.fg.core;

import android.app.Activity;
import android.app.Application;

public final class TdsCore {
    public static TdsConfig config = new TdsConfig();

    private TdsCore() {
    }

    public static synchronized void init(Application application, TdsConfig tdsConfig) {
        config = tdsConfig;
    }

    public static TdsState getState() {
        return getState(true);
    }

    public static TdsState getState(boolean refresh) {
        return new TdsState(TdsState.NOT_READY);
    }

    public static void disableComponent(String componentName) {
    }

    public static void reportActivity(Activity activity, int res) {
    }
}
