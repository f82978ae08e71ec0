package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.avatar.entity.AvatarEntity;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes fetched album details into localalbum, keyed by albumid: an album already in the table
 * has its name, artist, cover, type and publish time updated; a new one is inserted.
 */
public class AlbumInfoDao {

    public static void insertAlbums(List<SongEntity> albums) {
        if (albums == null || albums.isEmpty()) {
            return;
        }
        Set<Long> existing = queryAlbumIds();
        long now = System.currentTimeMillis();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (SongEntity album : albums) {
            if (album == null || album.getAlbumId() <= 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("albumname", album.getAlbumName());
            values.put("albumartist", album.getArtistName());
            values.put("albumicon", album.getCover());
            values.put("type", album.getType());
            values.put("publishtime", album.getPublishDate());
            values.put("lastmotifytime", now);
            if (existing.contains(album.getAlbumId())) {
                operations.add(ContentProviderOperation.newUpdate(LocalAlbumTable.contentUri).withValues(values)
                        .withSelection("albumid=" + album.getAlbumId(), null).build());
            } else {
                values.put("albumid", album.getAlbumId());
                values.put("addedtime", now);
                operations.add(ContentProviderOperation.newInsert(LocalAlbumTable.contentUri).withValues(values).build());
                existing.add(album.getAlbumId());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /** Writes the album's publish date into its localalbum row (publishtime), keyed by albumid. */
    public static void update(SongEntity album) {
        if (album == null || album.getAlbumId() <= 0) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("publishtime", album.getPublishDate());
            values.put("lastmotifytime", System.currentTimeMillis());
            KGCommonApplication.getContext().getContentResolver().update(LocalAlbumTable.contentUri, values,
                    "albumid=" + album.getAlbumId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The localalbum row of the album, or null when the album is not stored. */
    public static SongEntity getAlbumById(long albumId) {
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(LocalAlbumTable.contentUri,
                    new String[]{"_id", "albumname", "albumartist", "albumicon", "type", "publishtime"},
                    "albumid=" + albumId, null, null);
            if (c != null && c.moveToFirst()) {
                SongEntity album = new SongEntity();
                album.setId(c.getLong(0));
                album.setAlbumId(albumId);
                album.setAlbumName(c.getString(1));
                album.setArtistName(c.getString(2));
                album.setAlbumIcon(c.getString(3));
                album.setType(c.getInt(4));
                album.setPublishTime(c.getString(5));
                return album;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The stored album of the song whose album audio id (mix id) is given: the song's kugou_songs
     * row names its album id, and the album's localalbum row its name. Null when either is not
     * stored.
     */
    public static com.zaltatro.framework.avatar.entity.AlbumInfo queryByAudioId(int albumAudioId) {
        if (albumAudioId <= 0) {
            return null;
        }
        List<KGMusic> songs = SongDao.findByMixIds(java.util.Collections.singletonList((long) albumAudioId));
        if (songs == null) {
            return null;
        }
        for (KGMusic music : songs) {
            if (music == null || TextUtils.isEmpty(music.getAlbumId())) {
                continue;
            }
            try {
                long albumId = Long.parseLong(music.getAlbumId().trim());
                SongEntity album = albumId > 0 ? getAlbumById(albumId) : null;
                if (album != null) {
                    return new com.zaltatro.framework.avatar.entity.AlbumInfo(albumId, album.getAlbumName());
                }
            } catch (NumberFormatException e) {
                // not a stored album id
            }
        }
        return null;
    }

    /**
     * The album of the song stored under the hash (its kugou_songs row), or null when the song is
     * not stored or has no album id.
     */
    public static AvatarEntity query(String displayName, String hash) {
        KGMusic music = SongDao.findByHash(hash);
        if (music == null || TextUtils.isEmpty(music.getAlbumId())) {
            return null;
        }
        try {
            int albumId = Integer.parseInt(music.getAlbumId().trim());
            return albumId > 0 ? new AvatarEntity(hash, displayName, albumId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Set<Long> queryAlbumIds() {
        Set<Long> ids = new HashSet<Long>();
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(LocalAlbumTable.contentUri,
                    new String[]{"albumid"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }
}
