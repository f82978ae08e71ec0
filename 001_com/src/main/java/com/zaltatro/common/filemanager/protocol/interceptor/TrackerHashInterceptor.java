/*
 * Rewrites a song's stored hash and size after a tracker URL lookup for request types 3 and 4,
 * once the URL info carries a positive duration. intercept copies the mix id, quality, hash, size
 * and file id into fields. updateMusicHashForPlay then writes them to the songs provider column
 * for that quality and to every matching queue entry. It sets the info's duration to 2 when a
 * cached download exists for the file id. The other methods read these fields, so they depend on
 * intercept having filled them first.
 */
package com.zaltatro.common.filemanager.protocol.interceptor;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestParams;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SongsDatabase;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.List;

/**
 * The fields hold the values of the last intercept call and are shared by every method below;
 * intercept is synchronized while it fills and uses them.
 */
public class TrackerHashInterceptor implements UrlInterceptor {
    private long fileId;
    private long fileSize;
    private String hash;
    private long mixId;
    private int quality = 0;

    @Override
    public boolean accepts(String hashKey) {
        // Accepts every hash, so only the request type and duration decide whether the registry
        // runs it.
        return true;
    }

    @Override
    public int[] getTargetTypes() {
        int[] targetTypes = {3, 4};
        return targetTypes;
    }

    @Override
    public synchronized boolean intercept(UrlRequestor urlRequestor, CommNetSongUrlInfo commNetSongUrlInfo, int type) {
        boolean result = false;
        UrlRequestParams requestParams = urlRequestor.getTrackerParams();
        // Even when the registry calls this for types 3 or 4, nothing happens unless duration is
        // positive and tracker params exist.
        if (commNetSongUrlInfo != null && requestParams != null && commNetSongUrlInfo.getDuration() > 0) {
            // The tracker params carry the mix id in offset and the download file id in timestamp.
            this.mixId = requestParams.offset;
            this.quality = urlRequestor.getQuality();
            this.hash = commNetSongUrlInfo.getHash();
            this.fileSize = commNetSongUrlInfo.getSize();
            this.fileId = requestParams.timestamp;
            // When the flag is set, the quality named in the extra info overrides the requestor's
            // quality.
            if (commNetSongUrlInfo.isFlag()) {
                this.quality = AudioQuality.fromName(commNetSongUrlInfo.getExtraInfo()).getCode();
            }
            // Only the exact action "play" enables the current-song replay branch.
            boolean isPlay = "play".equals(requestParams.action);
            result = updateMusicHashForPlay(isPlay, commNetSongUrlInfo);
        }
        return result;
    }

    public boolean updateMusicHashForPlay(boolean isPlay, CommNetSongUrlInfo commNetSongUrlInfo) {
        // A non-positive mix id or an empty hash updates nothing and returns false.
        if (this.mixId <= 0 || TextUtils.isEmpty(this.hash)) {
            if (DebugLog.isDebug) {
                DebugLog.warn("UrlRequestor1", this.mixId + " updateMusicHashForPlay return " + this.hash);
            }
            return false;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("UrlRequestor1", "updateMusicHashForPlay mixId=" + this.mixId + ",quality=" + this.quality + ",isNeedUpdateCurrent=" + (KGPlayerManager.getInstance().getCurrentSize2() == this.mixId) + ",newHash=" + this.hash + ",fileId=" + this.fileId + ",isPlay=" + isPlay);
        }
        // Lowercased before both the database write and the queue updates, so they store the same
        // form.
        this.hash = this.hash.toLowerCase();
        // The database result is not checked; queue entries are updated even when no row changed.
        updateHashInDatabase();
        List<KGMusicWrapper> playlist = KGPlayerManager.getInstance().getPlaylist();
        if (playlist != null && playlist.size() > 0) {
            for (KGMusicWrapper mw : playlist) {
                // Every queue entry with this mix id is updated, so a song queued twice is changed
                // in both places.
                if (mw != null && mw.getMixId() == this.mixId) {
                    updateCurrentQueueHash(mw, commNetSongUrlInfo.isFlag());
                    if (mw.isNetMusic()) {
                        mw.setHashWithQuality(this.hash, AudioQuality.fromCode(this.quality));
                    }
                    if (DebugLog.isDebug) {
                        AppLog.log("UrlRequestor", "更新队列数据:" + mw.getName() + "-" + this.mixId + "-" + this.quality + "-hash:" + this.hash + "-" + mw.getMixId());
                    }
                }
            }
        }
        // For the current song during play, a cached download with looping off sets duration to 2;
        // loopEnabled is then reset to false in either case.
        if (isPlay && KGPlayerManager.getInstance().getCurrentSize2() == this.mixId) {
            if (!KGPlayerManager.getInstance().loopEnabled && hasTrackerCache()) {
                commNetSongUrlInfo.setDuration(2);
                if (DebugLog.isDebug) {
                    AppLog.log("UrlRequestor1", "当前歌曲tracker之前有缓存的需要重播,2-标识需要重播: " + hasTrackerCache());
                }
            } else {
                AppLog.log("UrlRequestor1", "sendBroadcast LoadLyric refreshLyric:" + this.hash);
            }
            KGPlayerManager.getInstance().loopEnabled = false;
        } else if (hasTrackerCache()) {
            commNetSongUrlInfo.setDuration(2);
            if (DebugLog.isDebug) {
                AppLog.log("UrlRequestor1", "tracker之前有缓存的需要重置路径,标识需要重置路径-2");
            }
        }
        // Returns true once the mix id and hash checks pass, whatever the database and queue
        // updates did.
        return true;
    }

    public boolean updateHashInDatabase() {
        if (this.mixId <= 0 || TextUtils.isEmpty(this.hash)) {
            if (DebugLog.isDebug) {
                DebugLog.warn("UrlRequestor1", "updateMusicHashInDatabase return1 " + this.mixId);
            }
            return false;
        }
        this.hash = this.hash.toLowerCase();
        String[] hash_field_and_size_field = new String[2];
        // NONE, LOW and HIGH share the base columns; viper qualities and any other code have no
        // column here and return false, while updateCurrentQueueHash still handles the viper ones.
        if (AudioQuality.QUALITY_NONE.getCode() == this.quality || (AudioQuality.QUALITY_LOW.getCode() == this.quality || AudioQuality.QUALITY_HIGH.getCode() == this.quality)) {
            hash_field_and_size_field[0] = "hashValue";
            hash_field_and_size_field[1] = "size";
        } else if (AudioQuality.QUALITY_HIGHEST.getCode() == this.quality) {
            hash_field_and_size_field[0] = "hash_320";
            hash_field_and_size_field[1] = "size_320";
        } else if (AudioQuality.QUALITY_SUPER.getCode() == this.quality) {
            hash_field_and_size_field[0] = "sq_hash";
            hash_field_and_size_field[1] = "sq_size";
        } else if (AudioQuality.QUALITY_HI_RES.getCode() == this.quality) {
            hash_field_and_size_field[0] = "RES_HASH";
            hash_field_and_size_field[1] = "RES_SIZE";
        } else if (AudioQuality.QUALITY_DSD.getCode() == this.quality) {
            hash_field_and_size_field[0] = "SUPER_HASH";
            hash_field_and_size_field[1] = "SUPER_SIZE";
        } else {
            hash_field_and_size_field = null;
        }
        if (hash_field_and_size_field == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("UrlRequestor1", "updateMusicHashInDatabase return2 " + this.quality);
                return false;
            }
            return false;
        }
        ContentValues contentValues = new ContentValues();
        // The selection is built from the numeric mix id; for example, 42 gives "mix_id = 42".
        String mixIdColumn = "mix_id = " + this.mixId;
        contentValues.put(hash_field_and_size_field[0], this.hash);
        contentValues.put(hash_field_and_size_field[1], Long.valueOf(this.fileSize));
        int rows = 0;
        try {
            // A provider failure is logged and leaves rows at 0, so the method returns false.
            rows = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, contentValues, mixIdColumn, null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        AppLog.log("UrlRequestor1", "updateHashInDB:" + rows + " lines updated ,values: " + contentValues);
        boolean result = rows > 0;
        return result;
    }

    public boolean updateCurrentQueueHash(KGMusicWrapper musicWrapper, boolean isFlag) {
        boolean result = false;
        // Base qualities also set the file's fileHash in addition to the hash set below.
        if (AudioQuality.QUALITY_NONE.getCode() == this.quality || (AudioQuality.QUALITY_LOW.getCode() == this.quality || AudioQuality.QUALITY_HIGH.getCode() == this.quality)) {
            musicWrapper.getSongInfo().setHashValue(this.hash);
            musicWrapper.getSongInfo().setSize(this.fileSize);
            if (musicWrapper.getFile() != null) {
                musicWrapper.getFile().setFileHash(this.hash);
            }
            result = true;
        } else if (AudioQuality.QUALITY_HIGHEST.getCode() == this.quality) {
            musicWrapper.getSongInfo().setHash320(this.hash);
            musicWrapper.getSongInfo().setSize320(this.fileSize);
            result = true;
        } else if (AudioQuality.QUALITY_SUPER.getCode() == this.quality) {
            musicWrapper.getSongInfo().setSqHash(this.hash);
            musicWrapper.getSongInfo().setSqSize(this.fileSize);
            result = true;
        } else if (AudioQuality.QUALITY_HI_RES.getCode() == this.quality) {
            musicWrapper.getSongInfo().setResHash(this.hash);
            musicWrapper.getSongInfo().setResSize(this.fileSize);
            result = true;
        } else if (AudioQuality.QUALITY_DSD.getCode() == this.quality) {
            musicWrapper.getSongInfo().setSuperHash(this.hash);
            musicWrapper.getSongInfo().setSuperSize(this.fileSize);
            result = true;
        } else if (AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() == this.quality) {
            musicWrapper.getSongInfo().setViperMasterHash(this.hash);
            result = true;
        } else if (AudioQuality.QUALITY_VIPER_CLEAR.getCode() == this.quality) {
            musicWrapper.getSongInfo().setViperClearHash(this.hash);
            result = true;
        }
        // Every quality that matched also sets the attached file's hash.
        if (result && musicWrapper.getFile() != null) {
            musicWrapper.getFile().setHash(this.hash);
        }
        if (DebugLog.isDebug) {
            AppLog.info("UrlRequestor1", result + "-updateCurrentQueueMusicHash KGFile setFileHash: " + this.hash + ", quality: " + this.quality);
        }
        return result;
    }

    private boolean hasTrackerCache() {
        // True only when a download record exists for the file id and has a cached size above
        // zero.
        KGFileDownloadInfo info = DownloadInfoDao.getDownloadInfo(this.fileId);
        if (DebugLog.isDebug && info != null) {
            AppLog.log("UrlRequestor1", "hasCacheBeforeTracker:" + info.getCachedSize());
        }
        return info != null && info.getCachedSize() > 0;
    }
}
