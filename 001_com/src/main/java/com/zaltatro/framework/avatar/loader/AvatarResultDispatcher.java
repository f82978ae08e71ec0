package com.zaltatro.framework.avatar.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQuery;
import com.zaltatro.framework.avatar.entity.AvatarRequestEntity;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.database.author.AuthorIdContract;

import java.util.ArrayList;
import java.util.List;

/**
 * What a song's avatar lookup leaves behind: the singers the service named for the song go into
 * the authorid table (file name, hash, author id, mix song id), where SongSingerDao finds a song's
 * singers again without asking the service.
 */
public class AvatarResultDispatcher {

    /**
     * Stores the singers of one song's lookup. The song's earlier rows (same hash) are replaced.
     * A lookup that named no singer, or a song with neither hash nor file name, stores nothing.
     * Every caller passes false for cached; the response is the request's network answer.
     */
    public static void onFetched(boolean cached, String hash, String fileName, List<AvatarPathEntity> entities,
                                 NetworkResponse response, long mixSongId) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        String name = AvatarPathUtils.normalizeFileName(fileName);
        if (TextUtils.isEmpty(hash) && TextUtils.isEmpty(name)) {
            return;
        }
        List<Integer> authorIds = new ArrayList<>(entities.size());
        for (AvatarPathEntity entity : entities) {
            if (entity != null && entity.getAuthorId() > 0 && !authorIds.contains(entity.getAuthorId())) {
                authorIds.add(entity.getAuthorId());
            }
        }
        if (authorIds.isEmpty()) {
            return;
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        try {
            if (!TextUtils.isEmpty(hash)) {
                resolver.delete(AuthorIdContract.baseUri, "hash = ?", new String[]{hash});
            } else {
                resolver.delete(AuthorIdContract.baseUri, "fileName = ? AND (hash IS NULL OR hash = '')",
                        new String[]{name});
            }
            long now = System.currentTimeMillis();
            for (Integer authorId : authorIds) {
                ContentValues values = new ContentValues();
                values.put("fileName", name);
                values.put("hash", hash == null ? "" : hash);
                values.put("authorId", authorId);
                values.put("modified_time", now);
                values.put("mixsongid", mixSongId > 0 ? mixSongId : -1L);
                resolver.insert(AuthorIdContract.baseUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a load's service answer to its entity (the authors found, none when the request
     * failed) and, for a song's query, stores the song's singers as onFetched does.
     */
    public static void dispatch(AvatarLoadTask.LoadRequest request, AvatarFetchResult result) {
        AvatarRequestEntity entity = request.getRequestEntity();
        List<AvatarPathEntity> entities = result.entities != null ? result.entities
                : new ArrayList<AvatarPathEntity>(0);
        entity.setAvatarPaths(entities);
        AvatarQuery query = entity.getQuery();
        if (query != null && !query.isAuthorOnly()) {
            onFetched(false, query.getHash(), query.getFileName(), entities, result.response,
                    query.getAlbumAudioId());
        }
    }

    /** The items joined with ",", as LocalAvatarStore keeps an author's images; null gives "". */
    public static String join(List<String> items) {
        return items == null ? "" : TextUtils.join(",", items);
    }
}
