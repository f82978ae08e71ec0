package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.utils.BatchOperationUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cloud operations on playlists that are still to reach the server (kugou_playlist_operate):
 * type 3 a rename or new order, 5 a delete, 6 a song change. A row is added when the change is
 * made locally and removed once the server took it.
 */
public class PlaylistStatusDao {

    public static void addOperation(int type, Playlist playlist) {
        if (playlist == null) {
            return;
        }
        try {
            KGCommonApplication.getContext().getContentResolver()
                    .insert(PlaylistOperateUris.playlistOperateTagUri, toValues(type, playlist));
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
    }

    public static void addOperations(int type, List<Playlist> playlists) {
        if (playlists == null || playlists.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[playlists.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = toValues(type, playlists.get(i));
        }
        BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), PlaylistOperateUris.playlistOperateTagUri, values);
    }

    public static int removeOperation(long localListId, int type) {
        return delete("localListId = ? AND type = ?", new String[]{String.valueOf(localListId), String.valueOf(type)});
    }

    public static void removeOperations(List<Playlist> playlists, int type) {
        if (playlists == null) {
            return;
        }
        for (Playlist playlist : playlists) {
            removeOperation(playlist.getPlaylistId(), type);
        }
    }

    /** Removes the operations of the given type on these songs of one playlist. */
    public static int removeSongOperations(int type, long[] musicIds, long localListId) {
        if (musicIds == null || musicIds.length == 0) {
            return 0;
        }
        StringBuilder where = new StringBuilder("type = ? AND localListId = ? AND musicId IN (");
        String[] args = new String[musicIds.length + 2];
        args[0] = String.valueOf(type);
        args[1] = String.valueOf(localListId);
        for (int i = 0; i < musicIds.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i + 2] = String.valueOf(musicIds[i]);
        }
        where.append(")");
        return delete(where.toString(), args);
    }

    /** The server list ids with an operation of this type that the current user still has to send. */
    public static Set<Integer> getPendingServerListIds(int type) {
        Set<Integer> ids = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(PlaylistOperateUris.playlistOperateTagUri,
                    new String[]{"serverListId"}, "type = ? AND useraccount = ?",
                    new String[]{String.valueOf(type), String.valueOf(UserVipHelper.getLoginUserId())}, null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    private static ContentValues toValues(int type, Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("localListId", playlist.getPlaylistId());
        values.put("serverListId", playlist.getPosition());
        values.put("playlistName", playlist.getName());
        values.put("useraccount", String.valueOf(UserVipHelper.getLoginUserId()));
        values.put("addtime", System.currentTimeMillis());
        return values;
    }

    private static int delete(String where, String[] args) {
        try {
            return KGCommonApplication.getContext().getContentResolver()
                    .delete(PlaylistOperateUris.playlistOperateTagUri, where, args);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
