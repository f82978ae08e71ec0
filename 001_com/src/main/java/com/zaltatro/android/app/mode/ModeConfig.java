package com.zaltatro.android.app.mode;

/**
 * App-mode switches. The player page asks whether young mode may be bypassed before it opens the
 * function entry; no bypass exists in this build, so young mode's restriction stays in force.
 */
public class ModeConfig {

    private ModeConfig() {
    }

    public static boolean isBypassEnabled() {
        return false;
    }
}
