/*
 * Holds two flags for a lyric request's outcome, both false until set; only failed can be read
 * back.
 */
package com.zaltatro.android.app.player.lyric;

public class LyricFetchResult {
    private boolean success;
    private boolean failed;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
