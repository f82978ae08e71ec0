package com.zaltatro.crash;

/**
 * Whether a crash page is on screen: CrashFeedbackActivity enters it when created and exits it
 * when destroyed.
 */
public final class CrashPageState {
    private static int openPages;

    private CrashPageState() {
    }

    public static synchronized void enter() {
        openPages++;
    }

    public static synchronized void exit() {
        if (openPages > 0) {
            openPages--;
        }
    }
}
