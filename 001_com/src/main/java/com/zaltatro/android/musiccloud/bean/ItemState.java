/*
 * Holds an enabled flag, a name and a count, all set by the constructor with no setters; the -1
 * initializer on count is overwritten there.
 */
package com.zaltatro.android.musiccloud.bean;

public class ItemState {

    private boolean enabled;

    private String name;

    private int count = -1;

    public ItemState(boolean enabled, String name, int count) {
        this.enabled = enabled;
        this.name = name;
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
