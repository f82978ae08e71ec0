package com.zaltatro.android.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the fee request for pending download tasks: one fee item per task's song
 * (FeeChecker.mediaItemFromMusic), the songs by id, and for each item hash the song's fee key,
 * so that the answer, which comes back in request order, can be stored by fee key.
 */
public class DownloadFeeRequestBuilder {

    /** The tasks' songs by music id; tasks whose song row is gone are left out. */
    public final Map<Long, KGMusic> musicById;

    /** The fee items, in task order. */
    public final List<MediaItemEntity> mediaItems = new ArrayList<MediaItemEntity>();

    /** Item hash to the song's fee key (KGMusic.getFeeKey). */
    public final HashMap<String, String> keyByHash = new HashMap<String, String>();

    public DownloadFeeRequestBuilder(List<DownloadTask> tasks) {
        long[] ids = new long[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            ids[i] = tasks.get(i).getMusicId();
        }
        Map<Long, KGMusic> found = SongDao.findByIds(ids);
        musicById = found != null ? found : new HashMap<Long, KGMusic>();
        for (DownloadTask task : tasks) {
            KGMusic music = musicById.get(task.getMusicId());
            MediaItemEntity item = FeeChecker.mediaItemFromMusic(music);
            if (item == null) {
                continue;
            }
            mediaItems.add(item);
            if (!TextUtils.isEmpty(item.getHash())) {
                keyByHash.put(item.getHash(), music.getFeeKey());
            }
        }
    }

    /**
     * The fee items of the tasks whose file id is listed, in the order of fileIds; a file id
     * with no task in the list, or whose song is gone, gives no item.
     */
    public static List<MediaItemEntity> buildMediaItems(long[] fileIds, List<DownloadTask> tasks) {
        List<MediaItemEntity> items = new ArrayList<MediaItemEntity>();
        if (fileIds == null || tasks == null) {
            return items;
        }
        for (long fileId : fileIds) {
            for (DownloadTask task : tasks) {
                if (task != null && task.getFileId() == fileId) {
                    MediaItemEntity item = FeeChecker.mediaItemFromMusic(SongDao.findById(task.getMusicId()));
                    if (item != null) {
                        items.add(item);
                    }
                    break;
                }
            }
        }
        return items;
    }
}
