// Stand-in for the kuqun (group voice room) plug-in's mode state: the plug-in is not in this program, so the app is never in kuqun mode.
package com.zaltatro.android.kuqun.core.state;

public class KuqunModeState {

    public static boolean isEnabled() {
        return false;
    }
}
