package com.zaltatro.android.app.eq.event;

/**
 * Posted by the custom EQ page when it closes: the effect's name and its band values as CSV, the
 * request mode it was opened with (10000 new, 10001 edit, 0 closed without saving) and whether the
 * values were saved.
 */
public class EqUpdateEvent {
    private final String name;
    private final String values;
    private final String originalName;
    private final int requestMode;
    private final boolean saved;

    public EqUpdateEvent(String name, String values, String originalName, int requestMode, boolean saved) {
        this.name = name;
        this.values = values;
        this.originalName = originalName;
        this.requestMode = requestMode;
        this.saved = saved;
    }
}
