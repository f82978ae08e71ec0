/*
 * Holds an integer level, which every constructor requires, and an enabled flag that defaults to
 * true when the one-argument constructor is used.
 */
package com.zaltatro.common.base.maincontainer;

public class ItemConfig {
    private int level;
    private boolean enabled = true;

    public ItemConfig(int level) {
        this.level = level;
    }

    public ItemConfig(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
