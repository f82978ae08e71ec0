package com.zaltatro.android.app.playbar;

/**
 * Drives the playing bar's rotating cover: 297 resets it, 304 pauses, 305 resumes, 306 refreshes,
 * 307 stops updates and 308 allows them again. None of them carries data.
 */
public class PlaybarEvent {

    public final int type;

    public PlaybarEvent(int type, Object data) {
        this.type = type;
    }
}
