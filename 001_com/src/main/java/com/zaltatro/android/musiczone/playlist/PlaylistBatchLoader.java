/*
 * Fetches the cover pictures of several playlists in one encrypted POST. fetchPlaylists stores the
 * requested ids in the shared items field, which BatchRequest reads when it builds its body. It
 * then runs the request with a BatchResponseHandler created with the request's key and IV. The
 * handler decrypts the reply as it arrives and afterwards fills a BatchResult, whose playlist list
 * is returned. Because the ids travel through a field, items must be set before the request body
 * is built.
 */
package com.zaltatro.android.musiczone.playlist;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistBatchLoader {
    private final String tag = PlaylistBatchLoader.class.getSimpleName();

    /**
     * Read by BatchRequest.getPostRequestEntity and replaced on each fetchPlaylists call.
     */
    private ArrayList<BatchPlaylistId> items = new ArrayList<BatchPlaylistId>();



    public class BatchRequest extends CloudRequest {
        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        private ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleUrlGetSomeListPic;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Playlist";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is {"data":[{"listid":..,"type":..},...]}, encrypted as UTF-8 with the
            // request's key and IV and sent as raw bytes. Any failure returns null instead of an
            // entity, and an empty items list still produces {"data":[]}.
            try {
                JSONObject jn = new JSONObject();
                JSONArray jarray = new JSONArray();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    JSONObject p = new JSONObject();
                    p.put("listid", items.get(i).listId);
                    p.put("type", items.get(i).type);
                    jarray.put(p);
                }

                jn.put("data", jarray);

                String jsonstr = jn.toString();

                byte[] cipher = RequestEncryptor.encrypt(jsonstr, "UTF-8", key, iv);

                // 16 is only the starting capacity; the buffer grows to hold the whole cipher.
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);

                buffer.append(cipher, 0, cipher.length);

                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
            }

            return null;
        }

    }

    public class BatchResponseHandler extends DecryptingRequest<BatchResult> {

        public BatchResponseHandler(String pkey, String pIv) {
            super(pkey, pIv);
        }

        private String responseText;

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    // A decryption failure leaves responseText null, which getResponseData reports
                    // as status 0 with the fixed error text.
                    responseText = RequestEncryptor.decrypt(data, "utf-8", key, iv);
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return;

        }

        @Override
        public void onResponseHeaders(int code, String errmsg, int responseCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int code, String errmsg, int responseCode, byte[] data) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(BatchResult result) {
            if (responseText != null) {

                try {
                    JSONObject json = new JSONObject(responseText);
                    if (DebugLog.DEBUG) DebugLog.trace(PlaylistBatchLoader.this.tag, "getResponseData==============" + responseText);
                    result.status = json.getInt("status");
                    // Only status 1 creates the playlist list. Each entry stores listid as the
                    // position, type as the media type and pic as the icon URL template.
                    if (1 == result.status) {
                        JSONArray data = json.getJSONArray("data");
                        result.playlists = new ArrayList<Playlist>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jn = data.getJSONObject(i);
                            Playlist p = new Playlist();
                            p.setPosition(jn.getInt("listid"));
                            p.setMediaType(jn.getInt("type"));
                            p.setIconUrlTemplate(jn.getString("pic"));
                            result.playlists.add(p);
                        }
                    } else {
                        // On any other status, the error text is the error code in decimal, so
                        // code 20010 gives error "20010". A missing error_code throws and falls
                        // into the catch.
                        result.errorCode = json.getInt("error_code");
                        result.error = "" + json.getInt("error_code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including a bad entry midway through the array, resets
                    // status to 0, but playlists may already hold the entries parsed before it.
                    result.status = 0;
                    result.error = "未知错误";
                }
            } else {
                result.status = 0;
                result.error = "未知错误";
            }

            return;
        }
    }

    public class BatchResult {
        public int status;
        public String error;
        public int errorCode;

        public ArrayList<Playlist> playlists;
    }

    public class BatchPlaylistId {
        public int listId;
        public int type;
    }

    public ArrayList<Playlist> fetchPlaylists(ArrayList<BatchPlaylistId> ids) {
        items = ids;
        BatchRequest requestor = new BatchRequest();
        BatchResponseHandler handler = new BatchResponseHandler(requestor.getEncryptKey(), requestor.getEncryptIv());
        BatchResult result = new BatchResult();

        // Exceptions from execution are swallowed, so the caller only sees null playlists.
        try {
            RequestExecutor2.create().execute(requestor, handler);

            handler.getResponseData(result);

        } catch (Exception e) {
        }

        // Null unless the reply had status 1; an empty list when that reply had no entries.
        return result.playlists;
    }

}
