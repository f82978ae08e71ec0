package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;

import java.util.List;
import java.util.Locale;

/**
 * Avatar keys and tags: the singer (author) id of a song, asked of the avatar service; the key a
 * song's avatar is stored under; the tags that name a download's image.
 */
public class AvatarUtils {

    /**
     * The author id of the song with this hash, mix id (0 when unknown) and file name, as the
     * avatar service answers it; 0 when it names none or the request fails. Makes a network
     * request: call it off the main thread.
     */
    public static int findSingerId(String hash, long mixId, String fileName) {
        try {
            List<AvatarPathEntity> entities = new AvatarRequester().fetchByHashAndAlbum(hash, fileName, mixId);
            if (entities != null) {
                for (AvatarPathEntity entity : entities) {
                    if (entity.getAuthorId() > 0) {
                        return entity.getAuthorId();
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("AvatarUtils", "author lookup failed: " + e);
            }
        }
        return 0;
    }

    /**
     * The author id whose folder under the full-avatar folder (AvatarPathUtils.getAvatarDir, as
     * SingerAvatarFinder reads it) holds the playing song's pictures: the singer id when the player
     * knows one, else the first singer the local authorid table holds for the hash or mix id
     * (SongSingerDao); 0 when neither names one. No network request, so any thread may call it.
     * The title is not needed for the local lookup.
     */
    public static int getAvatarHash(long singerId, String hash, String title, long mixId) {
        if (singerId > 0) {
            return (int) singerId;
        }
        List<Integer> ids = com.zaltatro.framework.database.singer.SongSingerDao.querySingerIds(hash, mixId, 0);
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /**
     * The user chose another author's pictures for the song (the avatar preview): in the local
     * authorid table the song's row of the original author (by hash, or by mix id) now names the
     * new author, so getAvatarHash and SongSingerDao find the chosen one. A song without such a
     * row gets one. Nothing changes when the new author is unknown or the same.
     */
    public static void updateAvatarInfo(String hash, int originalAuthorId, int authorId, long mixId, String songName) {
        if (authorId <= 0 || authorId == originalAuthorId || (TextUtils.isEmpty(hash) && mixId <= 0)) {
            return;
        }
        android.content.ContentResolver resolver = com.zaltatro.common.app.KGCommonApplication.getContext().getContentResolver();
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("authorId", authorId);
            values.put("modified_time", System.currentTimeMillis());
            String where = "((hash <> '' AND hash = ?) OR (mixsongid > 0 AND mixsongid = ?)) AND authorId = ?";
            String[] args = {hash == null ? "" : hash, String.valueOf(mixId), String.valueOf(originalAuthorId)};
            if (resolver.update(com.zaltatro.framework.database.author.AuthorIdContract.baseUri, values, where, args) <= 0) {
                values.put("hash", hash == null ? "" : hash);
                values.put("fileName", AvatarPathUtils.normalizeFileName(songName));
                values.put("mixsongid", mixId > 0 ? mixId : -1L);
                resolver.insert(com.zaltatro.framework.database.author.AuthorIdContract.baseUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key a song's avatar is stored under (AvatarPathUtils.getAvatarPath): its hash, or its
     * name when there is no hash, followed by the album id when there is one.
     */
    public static String buildAvatarKey(String name, String hash, long albumId) {
        String key = TextUtils.isEmpty(hash) ? AvatarPathUtils.normalizeFileName(name) : hash.toLowerCase(Locale.US);
        return albumId > 0 ? key + "_" + albumId : key;
    }

    /** The tag of a full-screen image of author resId kept under savePath. */
    public static String buildEtag(int resId, String savePath) {
        return resId + ":" + savePath;
    }

    /** The tag of a downloaded picture: the MD5 of its file key (DownloadInfo.getFileKey). */
    public static String computeEtag(String fileKey) {
        return com.zaltatro.common.utils.Md5Helper.md5(fileKey == null ? "" : fileKey);
    }

    /** The tag of an image the service ranks with this priority. */
    public static String buildPriorityEtag(int priority) {
        return "priority:" + priority;
    }

    /** The tag of an album avatar's original image kept under savePath. */
    public static String buildOriginalEtag(String savePath) {
        return "original:" + savePath;
    }
}
