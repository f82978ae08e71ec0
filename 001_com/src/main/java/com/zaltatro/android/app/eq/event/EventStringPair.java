/*
 * A mutable title and subtitle pair with plain setters and getters. Both fields start null until
 * set.
 */
package com.zaltatro.android.app.eq.event;

public class EventStringPair {

    private String title;

    private String subtitle;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
