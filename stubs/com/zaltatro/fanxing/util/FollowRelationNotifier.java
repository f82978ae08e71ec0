// Stand-in for the live-streaming module's hook that hears a follow relation changed (so its followed hosts refresh): no live module runs in this program, so there is nothing to refresh.
package com.zaltatro.fanxing.util;

public class FollowRelationNotifier {

    public static void onRelationChanged() {
    }
}
