// Stand-in for the kuqun (group voice room) plug-in's play state: the plug-in is not in this program, so no room plays.
package com.zaltatro.android.kuqun.core.state;

public class KuqunPlayState {

    public static boolean isActive() {
        return false;
    }
}
