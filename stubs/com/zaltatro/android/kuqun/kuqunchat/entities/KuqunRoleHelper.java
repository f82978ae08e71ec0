// Stand-in for the kuqun (group voice room) plug-in's member roles: the plug-in is not in this program, so no room is joined and no role counts as a room admin.
package com.zaltatro.android.kuqun.kuqunchat.entities;

public class KuqunRoleHelper {

    public static boolean isAdmin(int role) {
        return false;
    }
}
