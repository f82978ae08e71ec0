/*
 * Keeps at most one personal FM song array in memory, keyed by the logged-in user's id or by a
 * fixed key for guests. fetchSongs hands the array back only while the key still matches and the
 * last upload is fresh, an upload is running or the caller forces it; in mode 1282 the playback
 * service must also hold control infos. A failed check empties the map, and setSongs clears it
 * before storing, so switching users drops the previous user's songs.
 */
package com.zaltatro.android.app.personalfm.middlepage;

import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.upload.UploadManager2;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;

public class FmSongCache {
    private HashMap<String, KGSong[]> songCache;
    private int cacheType = 0;
    private String preloadTag = "";

    public FmSongCache() {
        songCache = new HashMap<String, KGSong[]>();
        clearSongCache();
    }

    public void reset(){
        preloadTag = null;
        clearSongCache();
    }

    private void clearSongCache() {
        songCache.clear();
    }

    public KGSong[] getSongs() {
        return fetchSongs(false);
    }

    /**
     * Example: user 42 caches songs, then user 7 logs in; the key "7" is not in the map, so the
     * map is cleared and null returned even with force true.
     */
    public KGSong[] fetchSongs(boolean force) {
        boolean isEnable = false;
        int personalFmMode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
        if (personalFmMode == 1282) {
            MusicConInfo[] conInfos = PlaybackServiceUtil.getControlInfos();
            if (conInfos != null && conInfos.length > 0
                    && songCache.containsKey(getCacheKey())
                    && (!PersonalFmUtils.isLastUploadExpired(PersonalFmUtils.getUploadInterval(PersonalFmConstants.retryCount))
                    || UploadManager2.isUploadingNow() || force)) {
                isEnable = true;
            }
        } else {
            if (songCache.containsKey(getCacheKey())
                    && (!PersonalFmUtils.isLastUploadExpired(PersonalFmUtils.getUploadInterval(PersonalFmConstants.retryCount))
                    || UploadManager2.isUploadingNow() || force)) {
                isEnable = true;
            }
        }
        if (isEnable) {
            return songCache.get(getCacheKey());
        } else {
            songCache.clear();
            return null;
        }
    }

    /**
     * A null array can be stored; fetchSongs then returns null while its checks pass.
     */
    public void setSongs(KGSong[] songs) {
        songCache.clear();
        songCache.put(getCacheKey(), songs);
    }

    public void setCacheType(int type) {
        cacheType = type;
    }
    public String getPreloadTag() {
        return preloadTag;
    }

    public void setPreloadTag(String preloadTag) {
        this.preloadTag = preloadTag;
    }
    private String getCacheKey() {
        if (UserVipHelper.hasLoginUser()) {
            return String.valueOf(UserVipHelper.getLoginUserId());
        } else {
            return "-120850112";
        }
    }
}
