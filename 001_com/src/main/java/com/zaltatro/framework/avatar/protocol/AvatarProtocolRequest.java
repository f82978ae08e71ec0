package com.zaltatro.framework.avatar.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.loader.AvatarResultDispatcher;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarRequestParams;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Fetches a song's album cover into savePath: the avatar service names the song's album (by hash
 * and file name, and album audio id when there is one), and the first album's cover is saved
 * there as "albumId.jpg". The controller (null when the load is not measured) gets the request's
 * times and status.
 */
public class AvatarProtocolRequest {

    private final boolean allowCache;
    private final String savePath;
    private final String fileName;
    private final String hash;
    private final AvatarAudioController controller;
    private final long albumAudioId;
    private final boolean throwException;

    public AvatarProtocolRequest(Context context, boolean allowCache, String savePath, String fileName, String hash,
                                 AvatarAudioController controller, long albumAudioId, boolean throwException) {
        this.allowCache = allowCache;
        this.savePath = savePath;
        this.fileName = fileName;
        this.hash = hash;
        this.controller = controller;
        this.albumAudioId = albumAudioId;
        this.throwException = throwException;
    }

    /** The saved cover's path; null when the service names no album with a cover or the save fails. */
    public String request() throws Exception {
        if (TextUtils.isEmpty(savePath)) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        json.put("filename", AvatarPathUtils.normalizeFileName(fileName));
        if (albumAudioId > 0)
            json.put("album_audio_id", albumAudioId);
        AvatarRequestParams params = new AvatarRequestParams();
        params.params = json;
        params.allowCache = allowCache;
        if (controller != null)
            controller.setStartTime(System.currentTimeMillis());
        AvatarFetchResult result = new AvatarRequester().execute(params, throwException);
        if (controller != null) {
            controller.setEndTime(System.currentTimeMillis());
            controller.setRequestStatus(result.status);
        }
        AvatarResultDispatcher.onFetched(false, hash, fileName, result.entities, result.response, albumAudioId);
        if (result.albums == null) {
            return null;
        }
        for (AvatarInfo album : result.albums) {
            if (TextUtils.isEmpty(album.getCoverUrl())) {
                continue;
            }
            File file = new File(savePath, album.getId() + ".jpg");
            if (!file.exists()) {
                com.zaltatro.framework.avatar.protocol.AvatarInfo.save(album.getCoverUrl(), file);
            }
            return file.exists() ? file.getAbsolutePath() : null;
        }
        return null;
    }
}
