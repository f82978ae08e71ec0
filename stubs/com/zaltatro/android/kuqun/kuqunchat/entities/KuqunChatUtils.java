// Stand-in for the kuqun (group voice room) plug-in's room rules: the plug-in is not in this program, so no room is joined and no role may switch the room's songs.
package com.zaltatro.android.kuqun.kuqunchat.entities;

public class KuqunChatUtils {

    public static boolean canSwitchSong(int role) {
        return false;
    }
}
