// Stand-in for the kuqun (group voice room) player plug-in, which the playback service loads
// asynchronously and then drives: the plug-in is not in this program, so no player is ever handed
// over, the static calls find no player (not enabled, no callback kept) and the instance side is
// left to the plug-in.
package com.zaltatro.android.kuqun.player;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public abstract class KuqunPlayerImpl {

    /** Whether the loaded player is enabled; none is loaded. */
    public static boolean isEnabled() {
        return false;
    }

    public static void setActive(boolean active) {
    }

    public static void addCallback(KuqunPlayerCallback callback) {
    }

    public static void removeCallback(KuqunPlayerCallback callback) {
    }

    public abstract void joinKuqun(int kuqunId, KuqunPlayerCallback callback, String capitalId);

    public abstract void joinKuqun(KuqunInfo roomInfo, KuqunPlayerCallback callback, String capitalId);

    public abstract void registerListener(int type, KuqunPlayerCallback callback);

    public abstract void setCallbackNamed(int kuqunId, String capitalId, KuqunPlayerCallback callback);

    public abstract void setCallback(KuqunPlayerListener callback);

    public abstract void setListener(KuqunPlayerListener callback);

    public abstract void setQuality(KuqunQuality quality);

    public abstract void stop();

    public abstract void onChange();

    public abstract void onReset();

    public abstract KGMusic getMusic();

    public abstract KGMusicFavWrapper getFavorite();

    public abstract KGMusicFavWrapper getFavoriteByName(String name);

    public abstract KGMusicFavWrapper[] getFavoriteList();

    public abstract int getFavoriteCount();

    public abstract boolean isFavoriteSaved();

    public abstract boolean isFavoriteSynced();

    public abstract KGMusicWrapper[] getTrackList();

    public abstract int getIndex();

    public abstract int getSize();

    public abstract boolean isIndexValid(int index);

    public abstract boolean checkKeyTimed(String key, String timeStr, long timeout);

    public abstract boolean isDownloadable();

    public abstract boolean isLiked();

    public abstract boolean isExplicit();

    public abstract boolean isRemixed();

    public abstract boolean isInstrumental();

    public abstract boolean isMono();

    public abstract boolean isStereo();

    public abstract void setAutoClose(boolean autoClose);

    public abstract void setLevel(int level);

    public abstract void setNickname(String nickname);

    public abstract void setAngle(int angle);

    public abstract void setDescription(String description);

    public abstract void setKuqunVolume(int volume);

    public abstract void setVolumeLevel(int level);

    public abstract void setModeWithDelay(boolean enabled, int delay);

    public abstract void setBounds(int type, int volume);

    public abstract void setPosRange(int startPos, int endPos);

    public abstract void setSticky(boolean sticky);

    public abstract void setTagValue(int id, int keysValue, String obj);

    public abstract void clearTrackState();

    public abstract void resetPlayhead();

    public abstract void flushCache();

    public abstract void rebuildIndex();

    public abstract int insertItem(int first, int second, int third, String text);

    public abstract String formatItem(int type, String text);

    public abstract int findIndex(int type, String text);
}
