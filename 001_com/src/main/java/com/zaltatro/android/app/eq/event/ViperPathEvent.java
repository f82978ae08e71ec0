/*
 * Carries one path string in a public field set by the constructor.
 */
package com.zaltatro.android.app.eq.event;

public class ViperPathEvent {

    public String path;

    public ViperPathEvent(String path) {
        this.path = path;
    }
}
