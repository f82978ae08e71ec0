/*
 * Immutable pair of enabled and visible flags for a music menu entry; only visibility has a
 * getter.
 */
package com.zaltatro.hw.app.ui.dialog.music.state;

public class MusicMenuFlags {

    private final boolean enabled;
    private final boolean visible;

    public MusicMenuFlags(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
