/*
 * Backs MusicUrlCache with the song database: an accompaniment URL and its fetch time are kept in
 * the accompaniment fields of the song row found by hash.
 */
package com.zaltatro.android.netmusic.accompaniment;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.database.SongDao;

public class DatabaseUrlStore implements MusicUrlCache.UrlStore {
    @Override
    public void put(String hash, UrlCacheEntry entry) {
        KGMusic music = SongDao.findByHash(hash);
        // With no row for the hash, the entry is dropped and nothing is inserted.
        if (music != null)
        {
            music.setAccompanimentHash(entry.getUrl());
            music.setAccompanimentTime(entry.getTime());
            SongDao.updateAccompanimentOf(music);
        }
    }

    @Override
    public UrlCacheEntry get(String hash) {
        KGMusic music = SongDao.findByHash(hash);
        if (music != null)
        {
            UrlCacheEntry entry = new UrlCacheEntry();
            entry.setUrl(music.getAccompanimentHash());
            entry.setTime(music.getAccompanimentTime());
            return entry;
        }
        return null;
    }
}
