// Stand-in for the kuqun (group voice room) player plug-in's controller of the room players: the
// plug-in is not in this program, so there is no player to clear.
package com.zaltatro.android.kuqun.player;

public class KuqunPlayerController {

    public static void clearAll() {
    }
}
