/*
 * Contract for bar controllers: visibility inputs, a visibility query and touch blocking.
 */
package com.zaltatro.android.app.additionalui.playingbar.visibility;

public interface BarVisibilityListener {
    void setParentVisible(boolean visible);

    boolean isVisible();

    void setTouchBlocked(boolean blocked);

    void setRequestedVisible(boolean visible);
}
