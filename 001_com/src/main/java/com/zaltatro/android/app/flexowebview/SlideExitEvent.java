package com.zaltatro.android.app.flexowebview;

/**
 * Posted when a web page says whether the swipe-back gesture may close it.
 */
public class SlideExitEvent {
    public boolean enabled;

    public SlideExitEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
