// Stand-in for the kuqun (group voice room) plug-in's room manager, which tells the app whether a
// room plays and under which title: the plug-in is not in this program, so no room plays and there
// is no title to show.
package com.zaltatro.android.kuqun;

public class KuqunManager {

    private static final KuqunManager INSTANCE = new KuqunManager();

    public static KuqunManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return false;
    }

    public String getKuqunTitle() {
        return null;
    }

    public String getKuqunSubTitle() {
        return null;
    }
}
