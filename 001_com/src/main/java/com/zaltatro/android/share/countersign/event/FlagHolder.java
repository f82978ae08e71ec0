/*
 * Wraps a single boolean that is fixed at construction and has no accessor.
 */
package com.zaltatro.android.share.countersign.event;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
