package com.zaltatro.framework.service.channel;

import android.content.Context;

/**
 * The background service's screen helper switch. The screen helper is a device feature this host
 * lacks, so start() has nothing to run; the switch is kept for the binder's getter.
 */
public class ScreenHelper {

    private final Context context;
    private boolean enabled = true;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    /** No screen device here: nothing to start. */
    public void start() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
