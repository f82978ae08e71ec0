package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.database.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of an old (v4 to v6) kugou_playlist_songs table into songs of one playlist, with
 * the song columns that LocalSongDao reads and the row's download status and play order. A column
 * that an older file lacks is left at the song's default. The caller closes the cursor.
 */
public class PlaylistSongReader {

    public static List<KGSong> readSongs(Cursor cursor, long playlistId, String source) {
        List<KGSong> songs = new ArrayList<KGSong>();
        if (cursor == null || !cursor.moveToFirst()) {
            return songs;
        }
        do {
            KGSong song = new KGSong(source);
            song.setPlaylistId((int) playlistId);
            song.setId(getLong(cursor, "songid"));
            song.setSid(getLong(cursor, "sid"));
            song.setType(getInt(cursor, "type"));
            song.setDisplayName(getString(cursor, "display_name"));
            song.setTrackName(getString(cursor, "trackName"));
            song.setAlbumName(getString(cursor, "albumName"));
            song.setArtistName(getString(cursor, "artistName"));
            song.setSize(getLong(cursor, "size"));
            song.setM4aSize(getInt(cursor, "m4a_size"));
            song.setM4aHash(getString(cursor, "m4a_hash"));
            song.setSize320(getLong(cursor, "size_320"));
            song.setHash320(getString(cursor, "hash_320"));
            song.setDuration(getLong(cursor, "duration"));
            song.setHashValue(getString(cursor, "hashValue"));
            song.setMvHashValue(getString(cursor, "mvHashvalue"));
            song.setMvTrack(getInt(cursor, "mvtrack"));
            song.setMvType(getInt(cursor, "mvtype"));
            song.setBitrate(getInt(cursor, "bitrate"));
            song.setExtName(getString(cursor, "extName"));
            song.setFilePath(getString(cursor, "filePath"));
            song.setNetType(getInt(cursor, "netType"));
            song.setPlayCount(getInt(cursor, "playCount"));
            song.setMimeType(getString(cursor, "mime_type"));
            song.setPinyinName(getString(cursor, "file_pinyin_name"));
            song.setPinyinNameSimple(getString(cursor, "file_pinyin_name_simple"));
            song.setDigitName(getString(cursor, "file_digit_name"));
            song.setDigitNameSimple(getString(cursor, "file_digit_name_simple"));
            song.setQuality(getInt(cursor, "quality"));
            song.setSqHash(getString(cursor, "sq_hash"));
            song.setSqSize(getLong(cursor, "sq_size"));
            song.setResHash(getString(cursor, "RES_HASH"));
            song.setResSize(getLong(cursor, "RES_SIZE"));
            song.setSuperHash(getString(cursor, "SUPER_HASH"));
            song.setSuperSize(getLong(cursor, "SUPER_SIZE"));
            song.setAddDate(getLong(cursor, "add_date"));
            song.setDownloadStatus(getInt(cursor, "downloadStatus"));
            song.setPlaylistSortIndex(getInt(cursor, "playorder"));
            song.setMixId(CursorUtil.getMixId(cursor));
            songs.add(song);
        } while (cursor.moveToNext());
        return songs;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
