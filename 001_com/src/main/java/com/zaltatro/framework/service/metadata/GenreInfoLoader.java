/*
 * Looks up a genre id for one audio file by POSTing its album audio id and hash to a configured
 * URL and reading the JSON reply. fetchGenre stores the file in the outer field, runs a
 * GenreRequest through RequestExecutor2 with a GenreCallback, then has the callback parse into a
 * fresh GenreResult. The callback reads that outer field to fill the result's hash, so fetchGenre
 * must set it before parsing; each call overwrites it.
 */
package com.zaltatro.framework.service.metadata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GenreInfoLoader {
    private KGFile file;

    /**
     * Returns null only when building or running the request throws. A reply with no usable item
     * still yields a result whose genre id is 0 and whose hash is null, because parse errors are
     * swallowed inside the callback.
     */
    public GenreResult fetchGenre(KGFile file) {
        this.file = file;
        GenreRequest msg = new GenreRequest(file);
        ResponseCallback callback = new GenreCallback();
        GenreResult result = new GenreResult();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.execute(msg, (ResponseCallback) callback);
            // Parsing runs after execute returns, so the callback works on whatever response it
            // received during execute.
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    private class GenreRequest extends BaseProtocol {

        /**
         * A separate copy of the file reference; it points to the same KGFile that fetchGenre
         * stored in the outer field.
         */
        private KGFile file;

        public GenreRequest(KGFile file) {
            super();
            this.file = file;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String hash = file.getHash();
            // The hash is uppercased only when it is non-empty, e.g. "ab12" becomes "AB12". A null
            // or empty hash passes through unchanged, so toUpperCase is never called on null.
            GenreQueryItem item = new GenreQueryItem(file.getAlbumAudioId(),
                    TextUtils.isEmpty(hash) ? hash : hash.toUpperCase());
            // The data property holds a one-element array, serialized with the Gson names
            // album_audio_id and hash.
            String json = new CommonRequestEntity().addProperty("data", new GenreQueryItem[]{item})
                    .toJson();
            try {
                StringEntity requestEntity = new StringEntity(json, "utf-8");
                return requestEntity;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A null body is returned only when UTF-8 is reported as unsupported.
            return null;
        }

        @Override
        public String getUrl() {
            ConfigManager2 mConfigManager = ConfigManager2.getInstance();
            // The URL is read from configuration on every call, so a config change takes effect on
            // the next request.
            return mConfigManager.getString(AppConfigKeys.LISTEN_SONG_GENRE_AUDIO);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

    }

    private static final String TAG = "c";

    private class GenreCallback extends AbsResponseCallback<GenreResult> {

        @Override
        public void getResponseData(GenreResult baseResult) {
            // With no target or no response text, the result is left at its defaults.
            if (baseResult == null || responseString == null) {
                return;
            }
            try {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "respStr:" + responseString);
                }
                JSONObject baseResp = new JSONObject(responseString);
                int status = baseResp.getInt("status");

                // Only status 1 fills the result. Any other status leaves it untouched, and a
                // missing status throws into the silent catch.
                if (status == 1) {
                    JSONObject item = null;
                    JSONArray data = baseResp.getJSONArray("data");
                    if (data == null) {
                        return;
                    }
                    // Only the first element is read. An empty array throws here, the catch
                    // swallows it, and the result keeps its defaults.
                    item = data.getJSONObject(0);
                    if (item != null) {
                        // The hash comes from the loader's file and not from the reply. A missing
                        // genre_id gives 0 through optInt.
                        baseResult.setHash(file.getHash());
                        baseResult.setGenreId(item.optInt("genre_id"));
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    @SuppressWarnings("unused")
    private class GenreQueryItem {
        @SerializedName("album_audio_id")
        public long albumAudioId;
        @SerializedName("hash")
        public String hash;

        public GenreQueryItem(long albumAudioId, String hash) {
            super();
            this.albumAudioId = albumAudioId;
            this.hash = hash;
        }

    }


    /**
     * Filled by the callback. hash has only a setter here, so callers read just the genre id.
     */
    public static class GenreResult {

        private String hash;
        private int genreId;

        public int getGenreId() {
            return genreId;
        }

        public void setGenreId(int genreId) {
            this.genreId = genreId;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }
}
