package com.zaltatro.android.app.player.domain.rec;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarRequestParams;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;

import org.json.JSONObject;

/**
 * The album covers of one song, looked up by its hash (and file name, when given) through the
 * avatar service's album answer. Runs on the calling thread.
 */
public class CoverImageRequest {

    private final Context context;
    private final String fileName;
    private final String hash;

    public CoverImageRequest(Context context, String fileName, String hash) {
        this.context = context;
        this.fileName = fileName;
        this.hash = hash;
    }

    /** success when the service answered without a flagged status; items are its album covers. */
    public SingerApi.Result execute() {
        SingerApi.Result result = new SingerApi.Result();
        try {
            JSONObject json = new JSONObject();
            json.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
            json.put("filename", AvatarPathUtils.normalizeFileName(fileName));
            AvatarRequestParams params = new AvatarRequestParams();
            params.params = json;
            AvatarFetchResult fetched = new AvatarRequester().execute(params, false);
            result.success = fetched.status == 0;
            result.items = fetched.albums;
        } catch (Exception e) {
            result.success = false;
        }
        return result;
    }
}
