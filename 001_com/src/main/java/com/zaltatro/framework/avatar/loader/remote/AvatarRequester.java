/*
 * Loads artist avatars and album covers from the network for the avatar pipeline, and offers
 * direct fetch helpers. For a known author id, load fills the entity from the local avatar file or
 * an author-id fetch. Otherwise it builds a query from the hash, file name and album fields,
 * fetches it, records timings and statuses on the optional audio controller, and hands the result
 * to AvatarResultDispatcher. Every fetch goes through execute, which delegates to
 * AvatarRequestExecutor with this instance's shared ExceptionReporter. Most helpers rethrow
 * request errors, while fetchByHashNoRetry returns a result carrying the failure status instead.
 */
package com.zaltatro.framework.avatar.loader.remote;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQuery;
import com.zaltatro.framework.avatar.entity.AvatarRequestEntity;
import com.zaltatro.framework.avatar.loader.AvatarLoadTask;
import com.zaltatro.framework.avatar.loader.AvatarResultDispatcher;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarRequestParams;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.database.AvatarRecordDao;
import com.zaltatro.framework.statistics.report.ExceptionReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvatarRequester implements AvatarLoader {

    /**
     * There is one reporter per requester, shared by every request it issues; it also supplies the
     * network request callback.
     */
    private ExceptionReporter statistics = new ExceptionReporter(KGCommonApplication.getContext());

    @Override
    public void load(AvatarLoadTask.LoadRequest request) throws Exception {
        AvatarRequestEntity entity = request.getRequestEntity();
        AvatarQuery query = entity.getQuery();
        AvatarAudioController controller = query.getController();

        // A positive author id skips the dispatcher and the controller: saveAvatar fills the
        // entity directly, and no timings are recorded.
        if (query.getAuthorId() > 0) {
            saveAvatar(entity, query);
        } else {
            // The controller is optional, and all three traces start before the fetch so that they
            // span the whole request.
            if (controller != null) {
                controller.setStartTime(SystemClock.elapsedRealtime());
                AvatarDownloadApm.getInstance().startTrace(controller.getRequestTrace());
                AvatarDownloadApm.getInstance().startTrace(controller.getAlbumTrace());
                AvatarDownloadApm.getInstance().startTrace(controller.getAuthorTrace());
            }
            AvatarFetchResult result = fetchAvatar(query);
            if (controller != null) {
                controller.setRequestStatus(result.status);
                // Without a listener, the display status is recorded as typeCache instead of the
                // request status.
                if (request.getRequestEntity().getListener() == null)
                    controller.setDisplayStatus(AvatarFullScreenApm.typeCache);
                else
                    controller.setDisplayStatus(result.status);
                controller.setResultStatus(result.status);
                controller.setEndTime(SystemClock.elapsedRealtime());
            }
            // The dispatch happens after the end time is recorded, so the measured time excludes
            // dispatch work.
            AvatarResultDispatcher.dispatch(request, result);
        }
    }

    private AvatarFetchResult fetchAvatar(AvatarQuery query) throws Exception {
        JSONObject json = new JSONObject();
        // Author-only queries send just the name. All other queries always send the hash and the
        // normalized file name, a null or empty hash going out as an empty string, and add
        // album_id and album_audio_id only when they are positive.
        if (query.isAuthorOnly()) {
            json.put("author_name", query.getAuthorName());
        } else {
            if (query.getAlbumId() > 0)
                json.put("album_id", query.getAlbumId());
            json.put("hash", TextUtils.isEmpty(query.getHash()) ? "" : query.getHash());
            json.put("filename", AvatarPathUtils.normalizeFileName(query.getFileName()));
            if (query.getAlbumAudioId() > 0)
                json.put("album_audio_id", query.getAlbumAudioId());
        }

        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        // Tracking tasks are recorded only for author-only lookups.
        params.track = query.isAuthorOnly();
        params.allowCache = query.isAllowCache();
        return execute(params);
    }

    public List<AvatarPathEntity> fetchByHash(String hash, String fileName, int... retryCount) throws Exception {
        JSONObject json = new JSONObject();
        json.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        json.put("filename", AvatarPathUtils.normalizeFileName(fileName));
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        // A retry count is honoured only when exactly one value is passed; none or several leave
        // retryCount as AvatarRequestParams sets it.
        if (retryCount != null && retryCount.length == 1)
            params.retryCount = retryCount[0];
        AvatarFetchResult result = execute(params);
        // The entities are handed to the dispatcher with audio id 0 before they are returned.
        AvatarResultDispatcher.onFetched(false, hash, fileName, result.entities, result.response, 0);
        return result.entities;
    }

    public List<AvatarPathEntity> fetchByHashAndAlbum(String hash, String fileName, long audioId,
                                                      int... retryCount) throws Exception {
        JSONObject json = new JSONObject();
        json.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        json.put("filename", AvatarPathUtils.normalizeFileName(fileName));
        if (audioId > 0)
            json.put("album_audio_id", audioId);
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        if (retryCount != null && retryCount.length == 1)
            params.retryCount = retryCount[0];
        AvatarFetchResult result = execute(params);
        AvatarResultDispatcher.onFetched(false, hash, fileName, result.entities, result.response, audioId);
        return result.entities;
    }

    @Nullable
    public List<AvatarPathEntity> fetchByAuthorId(int author) throws Exception {
        // An id of 0 is reported and returns null without a request; a negative id is still sent
        // as author_id.
        if (author == 0) {
            ErrorReporter.report("author == 0");
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("author_id", author);
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        params.allowCache = false;
        AvatarFetchResult result = execute(params);
        return result.entities;
    }

    /**
     * 通过歌手的id或名字获取头像
     *
     * @return 歌手头像
     */
    @Nullable
    public List<AvatarPathEntity> fetchByAuthor(@Nullable int author, @Nullable String name) throws Exception {
        // Zero is rejected. A negative id is not sent, so the lookup then rests on the name alone,
        // and with an empty name as well the query object is empty.
        if (author == 0) {
            ErrorReporter.report("author == 0");
            return null;
        }
        JSONObject json = new JSONObject();
        if (author > 0)
            json.put("author_id", author);
        if (!TextUtils.isEmpty(name))
            json.put("author_name", name);
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        params.allowCache = false;
        AvatarFetchResult result = execute(params);
        return result.entities;
    }

    @NonNull
    public AvatarFetchResult execute(AvatarRequestParams params) throws Exception {
        return AvatarRequestExecutor.execute(params, statistics, true);
    }

    @NonNull
    public AvatarFetchResult execute(AvatarRequestParams params, boolean throwException) throws Exception {
        return AvatarRequestExecutor.execute(params, statistics, throwException);
    }

    private void saveAvatar(AvatarRequestEntity request, AvatarQuery query) throws Exception {
        // If the author's avatar file exists, its path is used. Otherwise only the first fetched
        // default URL is kept, and the entity has neither a path nor a URL when the fetch returns
        // nothing. A failed fetch throws out of load.
        String path = AvatarPathUtils.getAuthorAvatarPath(query.getAuthorId());
        List<AvatarPathEntity> entities = new ArrayList<>(1);
        AvatarPathEntity entity = new AvatarPathEntity();
        if (!FileUtils.exists(path)) {
            List<AvatarPathEntity> temp = fetchByAuthorId(query.getAuthorId());
            if (temp != null && temp.size() > 0)
                entity.setDefaultUrl(temp.get(0).getDefaultUrl());
            ErrorReporter.dump(temp);
        } else {
            entity.setLocalPath(path);
        }
        entity.setAuthorName(query.getAuthorName());
        entity.setAuthorId(query.getAuthorId());
        entity.setImagePaths(query.getImagePaths());
        entity.setImageHashes(query.getImageHashes());
        entity.setHashMode(query.isHashMode());
        entities.add(entity);

        // The author's record is stored as the joined paths followed directly by the joined
        // hashes, before the one-element list is attached to the request.
        AvatarRecordDao.updateAuthorImages(entity.getAuthorId(), entity.getAuthorName(),
                AvatarResultDispatcher.join(entity.getImagePaths())
                        + AvatarResultDispatcher.join(entity.getImageHashes()));
        request.setAvatarPaths(entities);
    }

    public AvatarFetchResult fetchByHashNoRetry(String hash, String fileName, long audioId, int... retryCount) throws Exception {
        JSONObject json = new JSONObject();
        json.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        json.put("filename", AvatarPathUtils.normalizeFileName(fileName));
        if (audioId > 0)
            json.put("album_audio_id", audioId);
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        if (retryCount != null && retryCount.length == 1)
            params.retryCount = retryCount[0];
        // Passing false makes a request error return a result with the failure status instead of
        // throwing. The dispatcher is still notified with whatever entities were parsed.
        AvatarFetchResult result = execute(params, false);
        AvatarResultDispatcher.onFetched(false, hash, fileName, result.entities, result.response, audioId);
        return result;
    }
}
