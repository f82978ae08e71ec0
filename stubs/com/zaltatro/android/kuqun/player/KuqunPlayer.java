// Stand-in for the kuqun (group voice room) player plug-in's player: the plug-in is not in this
// program, so getInstance answers none, the static queries find no room (no flag set, no room may be
// joined, no title or artist) and the static settings have no player to reach.
package com.zaltatro.android.kuqun.player;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public abstract class KuqunPlayer extends KuqunPlayerImpl {

    /** The plug-in's player; null, since no plug-in is loaded. */
    public static KuqunPlayer getInstance() {
        return null;
    }

    public static boolean isFlagSet(int flag) {
        return false;
    }

    public static boolean canJoinKuqun(KuqunInfo kuqunInfo) {
        return false;
    }

    public static String getTitle() {
        return null;
    }

    public static String getArtist() {
        return null;
    }

    public static void setFocusable(boolean focusable) {
    }

    public static void setTimeoutMs(int timeoutMs) {
    }

    public static void setKey(String key) {
    }

    public static void setIcon(String icon) {
    }

    public abstract void playMusic(KGMusic music, KuqunPlayerListener callback);

    public abstract void playFile(KGFile file, KuqunPlayerListener callback);

    public abstract void addMusic(KGMusic music, KuqunPlayerListener callback);

    public abstract void addFile(KGFile file, KuqunPlayerListener callback);

    public abstract void setCallbackByName(String name, KuqunPlayerListener callback);

    public abstract void removeCallback(KuqunPlayerListener callback);

    public abstract void onLoad();

    public abstract void onUnload();

    public abstract void onComplete();

    public abstract void setRepeatMode(int repeatMode);

    public abstract void setKeyTime(String keys, long timeMillis);

    public abstract void resetState();

    public abstract void setFlag(boolean flag);

    public abstract void setExtraFlag(boolean flag);

    public abstract boolean hasSubtitle(String name);

    public abstract boolean containsId(long id);

    public abstract boolean isFavouriteOnly();

    public abstract boolean isMarked();

    public abstract boolean isVipTrack();

    public abstract boolean isFreeTrial();

    public abstract boolean isSaved();

    public abstract String getTrackTitle();

    public abstract KGMusicWrapper getNextTrack();
}
