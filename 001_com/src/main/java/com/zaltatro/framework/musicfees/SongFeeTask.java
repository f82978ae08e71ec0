/*
 * Shared base for song fee tasks that hold a song list, a chosen quality and download details. It
 * also offers helpers around local files: removing a pending local song from every place that
 * records it, indexing items by song hash, finding an in-progress download by file id, and
 * dropping a download record when a file of higher quality arrives.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SongFeeTask extends FeeTask<KGSong> {
    /**
     * A single static holder shared by all instances; findDownloadingInfo uses it to list
     * downloads of this type.
     */
    public static final FileHolder downloadFileHolder = new FileHolder(
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getTypeCode(),
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getTypeName());
    protected ArrayList<KGSong> songs;
    protected AudioQuality quality;
    protected Bundle extras;
    protected String path;
    protected int count;
    protected int mode;
    protected int position;
    protected boolean cancelled;

    public SongFeeTask() {
        // Quality starts at high until a subclass changes it.
        this.quality = AudioQuality.QUALITY_HIGH;
        this.cancelled = false;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void deleteLocalMusic(final int mode) {
        // -1 means no file is pending. The stored value is cleared before the lookup, so the same
        // file is handled only once.
        final long fileId = VariableStore.getInstance().getLong(10043, -1L);
        if (fileId == -1L) {
            return;
        }
        VariableStore.getInstance().putLong(10043, -1L);
        final LocalMusic music = LocalMusicDao.getSortedLocalMusicByFileId(fileId);
        if (music == null) {
            return;
        }
        // Removal runs in this order: the download facade call, the download task row, the track
        // id, the local music row, then the playback queue, followed by the two removal
        // broadcasts.
        DownloadFacade.startTaskWithTag(music.getFileId(), 7, true, music.getSourceTag());
        DownloadTaskDao.deleteByIdentity(music.getIdentity(), music.getFileId(), 0);
        BackgroundServiceUtil.removeTrackId(music.getTrackId());
        LocalMusicDao.deleteLocalMusics(new LocalMusic[]{music});
        PlaybackServiceUtil.removeSongs(new long[]{music.getFileId()});
        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
        BroadcastUtils.send(new Intent("com.zaltatro.android.remove_audio"));
        // Playback end is broadcast only when the queue is empty after the removal.
        if (PlaybackServiceUtil.getQueueSize() == 0) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playbackend"));
        }
    }

    protected boolean isSingleSong() {
        // A null list counts as single, as do lists of zero or one song.
        return (this.songs == null) ? true : (this.songs.size() <= 1);
    }

    protected HashMap<String, FeeTaskItem<KGSong>> indexByKey() {
        final HashMap<String, FeeTaskItem<KGSong>> map = new HashMap<String, FeeTaskItem<KGSong>>();
        // Items without a hash are skipped; with duplicate hashes the later item wins.
        for (final FeeTaskItem<KGSong> item : this.items) {
            if (item != null && item.getValue() != null) {
                if (item.getValue().getHash() != null) {
                    map.put(item.getValue().getHash(), item);
                }
            }
        }
        return map;
    }

    protected KGDownloadingInfo findDownloadingInfo(final long fileId) {
        final List<KGDownloadingInfo> infos = DownloadFacade.getDownloadingInfos(SongFeeTask.downloadFileHolder);
        if (infos == null) {
            return null;
        }
        for (final KGDownloadingInfo info : infos) {
            // Returns the first download with a matching file id, or null when there is none or
            // the list is null.
            if (info.getFileId() == fileId) {
                return info;
            }
        }
        return null;
    }

    public void handleFileUpdate(final KGFile file) {
        if (file == null) {
            return;
        }
        final DownloadTask task = DownloadTaskDao.queryTaskByFileId(file.getFileId());
        if (task == null) {
            return;
        }
        // A stored task is deleted only when its quality is lower than the file's; e.g. task
        // quality 1 with file quality 2 deletes it, while equal qualities leave it.
        if (task.getQuality() < file.getQuality()) {
            DownloadTaskDao.deleteByKey(task.getKey());
            final KGDownloadingInfo info = this.findDownloadingInfo(task.getFileId());
            // The facade is then queried with the matching download's key.
            if (info != null) {
                DownloadFacade.isExistingFile(info.getKey());
            }
        }
    }
}
