// Stand-in for the native player core's global hooks (the engine can't be had here): keeps the crash listener; with no native code, a requested native crash is raised as a Java error.
package com.zaltatro.common.player.kugouplayer;

public class JniGlobal {

    private static JniGlobalEventListen eventListen;

    public static void setEventListen(JniGlobalEventListen listen) {
        eventListen = listen;
    }

    /** The debug crash: there is no native code to crash, so it fails in Java. */
    public static void makeNativeCrash(String message) {
        throw new IllegalStateException(message != null ? message : "native crash requested; no native core present");
    }
}
