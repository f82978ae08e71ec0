/*
 * Holds a flag that starts false; no method here changes it.
 */
package com.zaltatro.android.musiccloud.bean;

public class EnabledFlag {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
