package com.zaltatro.framework.musicfees.event;

/**
 * Asks the pages that show the user's HiFi grade to show or hide it (a View visibility value).
 */
public class GradeVisibilityEvent {

    private final int visibility;

    public GradeVisibilityEvent(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }
}
