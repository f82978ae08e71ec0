package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.framework.database.AlbumInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fetched album details in the local album table (AlbumInfoDao), the way the local music
 * album sync stores them: id, name, publish date, cover, artist, type 1.
 */
public class AlbumInfoCache {

    private AlbumInfoCache() {
    }

    public static void save(AlbumDetailInfo info) {
        if (info == null || info.data == null || info.data.isEmpty()) {
            return;
        }
        List<SongEntity> albums = new ArrayList<SongEntity>();
        for (AlbumDetailInfo.Data d : info.data) {
            if (d == null) {
                continue;
            }
            SongEntity entry = new SongEntity();
            entry.setAlbumId(d.album_id);
            entry.setAlbumName(d.album_name);
            entry.setPublishDate(d.publish_date);
            entry.setCover(d.sizable_cover);
            entry.setType(1);
            entry.setArtistName(d.author_name);
            albums.add(entry);
        }
        AlbumInfoDao.insertAlbums(albums);
    }
}
