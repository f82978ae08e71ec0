/*
 * Mutable holder for one public boolean value, set at construction.
 */
package com.zaltatro.android.audioidentify.event;

public class FavoriteFlag {
    public boolean enabled;

    public FavoriteFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
