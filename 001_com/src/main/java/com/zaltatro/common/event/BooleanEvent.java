/*
 * Immutable event carrying one boolean flag, read back through getEnabled.
 */
package com.zaltatro.common.event;

public class BooleanEvent {

    private boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
