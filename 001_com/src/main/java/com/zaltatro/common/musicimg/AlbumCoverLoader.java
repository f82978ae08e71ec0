/*
 * Finds cover image URLs for songs by mix id, first from the local song table and then from the
 * remote cover service for the rest. getCoverUrls drops non-positive ids and looks the rest up
 * through SongDao. It sends only ids that have no stored image URL and have not earlier come back
 * without a cover. Covers fetched remotely are written back to the song table when a row exists
 * for the id. The static missingCoverIds set is only ever added to, so an id once reported
 * coverless is skipped by every later call.
 */
package com.zaltatro.common.musicimg;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicimg.fetch.AlbumCoverApi;
import com.zaltatro.common.musicimg.model.Album;
import com.zaltatro.common.musicimg.model.Content;
import com.zaltatro.common.musicimg.model.ImgResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SongDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.functions.Action2;

public class AlbumCoverLoader {
    /**
     * A CopyOnWriteArraySet lets concurrent getCoverUrls calls read and add to the set without
     * locking.
     */
    private static final Set<Long> missingCoverIds = new CopyOnWriteArraySet<>();

    /**
     * Sends ids in batches of 50 and matches the answer list to each batch by position: the j-th
     * Content belongs to the j-th id. A batch whose result is null, whose status is not 1 or whose
     * data is null is skipped, and its ids are not marked. Any exception ends the whole loop and
     * is only logged, so the callback may have run for earlier batches only.
     */
    private static void loadCovers(List<Long> ids, Action2<Long, String> callback) {
        try {
            int batchSize = 50;
            int total = ids.size();
            for (int i = 0; i < total; i += batchSize) {
                // For example, 120 ids give the sublists [0,50), [50,100) and [100,120), with the
                // last end clamped to total.
                List<Long> subList = ids.subList(i, i + batchSize > total ? total : i + batchSize);
                ImgResult result = AlbumCoverApi.fetchAlbumCovers(subList);
                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                    List<Content> data = result.getData();
                    for (int j = 0; j < subList.size(); j++) {
                        long mixSongId = subList.get(j);
                        Content content = data.get(j);
                        // A null Content leaves the id unmarked, so it is asked for again next
                        // time. Only an empty or null album list, or a blank union cover, puts the
                        // id into missingCoverIds.
                        if (content != null) {
                            List<Album> albums = content.getAlbum();
                            if (albums != null && !albums.isEmpty()) {
                                // Only the first album's union cover is used.
                                Album album = albums.get(0);
                                if (album != null && !TextUtils.isEmpty(album.getUnionCover())) {
                                    callback.call(mixSongId, album.getUnionCover());
                                } else {
                                    missingCoverIds.add(mixSongId);
                                }
                            } else {
                                missingCoverIds.add(mixSongId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * The returned map may lack entries for ids of 0 or less, for ids already in missingCoverIds,
     * and for ids the service gave no cover. The remote fetch is a synchronous network call on the
     * caller's thread.
     */
    public static Map<Long, String> getCoverUrls(List<Long> ids) {
        final Map<Long, String> coverUrls = new HashMap<>();
        List<Long> validIds = new ArrayList<>();
        for (Long id : ids) {
            if (id > 0) {
                validIds.add(id);
            }
        }

        if (validIds.isEmpty()) return coverUrls;

        List<KGMusic> songs = SongDao.findByMixIds(validIds);
        final Map<Long, KGMusic> songById = new HashMap<>();
        if (songs != null) {
            for (KGMusic song : songs) {
                songById.put(song.getMixId(), song);
            }
        }
        // Ids with no stored song get a null entry, so the loop below treats them as missing
        // instead of dropping them. Keying by id also collapses duplicate ids.
        for (long id : validIds) {
            if (!songById.containsKey(id)) {
                songById.put(id, null);
            }
        }

        List<Long> missingIds = new ArrayList<>();
        for (Map.Entry<Long, KGMusic> entry : songById.entrySet()) {
            KGMusic song = entry.getValue();
            long id = entry.getKey();
            if (id <= 0 || missingCoverIds.contains(id)) {
                continue;
            }
            if (song == null || TextUtils.isEmpty(song.getImgUrl())) {
                missingIds.add(id);
            } else {
                coverUrls.put(id, song.getImgUrl());
            }
        }
        if (missingIds.isEmpty()) {
            return coverUrls;
        }

        // The callback fills coverUrls on the same thread inside loadCovers, so the map is
        // complete before the return below.
        loadCovers(missingIds, new Action2<Long, String>() {
            @Override
            public void call(Long id, String unionCover) {
                coverUrls.put(id, unionCover);
                KGMusic song = songById.get(id);
                // The URL is stored back only for songs that have a row in the table; ids without
                // a row just get the URL in the result.
                if (song != null) {
                    //update the cached image url
                    SongDao.updateImgUrl(id, unionCover);
                }
            }
        });

        return coverUrls;
    }

    /**
     * Returns null when the id is 0 or less or no cover was found.
     */
    public static String getCoverUrl(long songId) {
        List<Long> ids = new ArrayList<>();
        ids.add(songId);
        return getCoverUrls(ids).get(songId);
    }
}
