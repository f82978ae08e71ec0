// Stand-in for the native player core's crash callback (the engine can't be had here): what the native library reports a crash to.
package com.zaltatro.common.player.kugouplayer;

public interface JniGlobalEventListen {

    void onNativeCrashed(String[] paths);
}
