/*
 * Sends a playlist's current fields to the cloud modify-list endpoint as a JSON POST and reads the
 * JSON reply. execute posts the playlist as it is and fills a PlaylistSyncResult with the new
 * versions and list entry. modify first sets a new name, tags and intro and only reports whether
 * the server accepted it. Both build a fresh ModifyRequest and a ModifyResponseHandler seeded with
 * that request's AES key and IV, swallow network exceptions, and then parse whatever body the
 * handler captured. The encKey field carries the encrypted key from the first request to later
 * ones.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 修改歌单(包含歌单改名)
 */
public class PlaylistModifyTask {

    private int totalVer;
    private Playlist playlist;
    /**
     * Empty until the first request body is built, after which it holds the enckey value sent
     * then.
     */
    private String encKey;

    public PlaylistModifyTask(int totalVer, Playlist playlist) {
        this.totalVer = totalVer;
        this.playlist = playlist;
    }

    public PlaylistSyncResult execute() {
        ModifyRequest request = new ModifyRequest();
        ModifyResponseHandler responseHandler = new ModifyResponseHandler(request.getAesKey(), request.getAesIv());
        PlaylistSyncResult result = new PlaylistSyncResult();

        // An exception here leaves the handler's body null, so the result below comes back with
        // its defaults, code 0.
        try {
            RequestExecutor2.create().execute(request, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 144 is set as the code once both status and info code are 1.
        responseHandler.getResponseData(result);
        return result;
    }

    public ModifyResult modify(String newName, String tags, String intro) {
        ModifyRequest modifyRequest = new ModifyRequest();
        // Fields are set before execution, since getPostRequestEntity reads them when the body is
        // built.
        modifyRequest.setFields(newName, tags, intro);
        ModifyResponseHandler responseHandler = new ModifyResponseHandler(modifyRequest.getAesKey(), modifyRequest.getAesIv());
        ModifyResult modifyResult = new ModifyResult();
        try {
            RequestExecutor2.create().execute(modifyRequest, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only result is filled, set to "1" on success and left null otherwise; count and text
        // keep their defaults.
        responseHandler.parseResult(modifyResult);

        return modifyResult;
    }

    /**
     * Non-static inner class, so instances exist only alongside a PlaylistModifyTask.
     */
    public class ModifyResult {
        public String result;
        public int count;
        public String text;
    }

    public class ModifyRequest extends ProtocolRequest {
        private String listName;
        private String tags;
        private String intro;

        public void setFields(String newName, String tags, String intro) {
            this.tags = tags;
            this.intro = intro;
            this.listName = newName;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject root = null;
            HttpEntity entity = null;
            try {
                root = new JSONObject();
                root.put("total_ver", totalVer);
                root.put("listid", playlist.getPosition());
                root.put("type", playlist.getMediaType());
                root.put("name", playlist.getName());
                root.put("sort", playlist.getStatus());
                // org.json drops a key put with a null value, so execute, which never calls
                // setFields, sends no tags or intro.
                root.put("tags", tags);
                root.put("intro", intro);
                // A non-empty new name replaces the playlist's own name set above; for
                // modify("Road trip", null, null) the body carries name "Road trip", otherwise the
                // current name stays.
                if (!TextUtils.isEmpty(listName)) {
                    root.put("name", listName);
                }

                // Adds userid, enckey and encstr; passing a cached encKey skips encrypting
                // randomKey again.
                putEncryptedFields(root, randomKey, aesKey, aesIv, encKey);
                // Caches the first enckey so later requests from this task send the same value.
                if (TextUtils.isEmpty(encKey)) {
                    encKey = root.optString("enckey");
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("tester_cloud", "modify list " + root.toString());
                }


                entity = new StringEntity(root.toString(), "utf-8");
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                entity = null;
            }
            return entity;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CloudMusic";
        }

        @Override
        public String getUrl() {
            // Uses the configured address and falls back to the built-in one only when the config
            // value is empty or null.
            String modify_list = ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlModifyListV4);
            if (TextUtils.isEmpty(modify_list)) {
                modify_list = "http://cloudlist.service.example/v4/modify_list";
            }
            return modify_list;
        }
    }

    /**
     * Takes the request's AES key and IV for the superclass; this class's decrypt only decodes the
     * bytes as UTF-8 text.
     */
    public class ModifyResponseHandler extends DecryptingRequest<PlaylistSyncResult> {

        private String body = null;

        public ModifyResponseHandler(String aesKey, String aesIv) {
            super(aesKey, aesIv);
        }

        @Override
        protected String decrypt(byte[] bodyResponse) throws Exception {
            return new String(bodyResponse, "utf-8");
        }

        public void parseResult(ModifyResult modifyResult) {
            // body is null when no content arrived or decoding failed, leaving modifyResult
            // untouched.
            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // Needs status 1 and data.info.code 1; a missing data or info object
                        // throws JSONException, caught below.
                        JSONObject result = json.getJSONObject("data");
                        JSONObject info = result.getJSONObject("info");
                        int code = info.getInt("code");
                        if (code == 1) {
                            modifyResult.result = "1";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(PlaylistSyncResult data) {
            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.optInt("status");
                    if (status == 1) {
                        JSONObject result = json.getJSONObject("data");
                        JSONObject info = result.getJSONObject("info");
                        int code = info.getInt("code");
                        if (code == 1) {
                            result.optString("global_collection_id");
                            // Each getX below throws JSONException on a missing key, stopping the
                            // fill at that point; fields already set keep their values.
                            data.setCode((short) 144);
                            data.setUserId(result.getLong("userId"));
                            data.setTotalVer(result.getInt("total_ver"));
                            data.setPreTotalVer(result.getInt("pre_total_ver"));
                            data.setListCount(result.getInt("list_count"));

                            // The list entry comes from info, while versions and count come from
                            // data.
                            int listid = info.getInt("listid");
                            int sort = info.getInt("sort");
                            int type = info.getInt("type");
                            String name = info.getString("name");

                            data.addItem(listid, sort, name, type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseBody(int status, String headResponse, int contentLength, byte[] bodyResponse) {
        }

        @Override
        public void onResponseHeaders(int status, String headResponse, int totalTime, Header[] bodyResponse) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] bodyResponse) {
            if (bodyResponse != null && bodyResponse.length > 0) {
                try {
                    body = decrypt(bodyResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds the enckey from randomKey with ParamEncryptor and the configured key unless encKey is
     * already set, then AES-encrypts a JSON object holding the token and hex-encodes it as encstr.
     */
    private void putEncryptedFields(JSONObject root, String randomKey, String aesKey, String aesIv, String encKey) throws Exception {
        root.put("userid", UserVipHelper.getLoginUserId());
        String key = TextUtils.isEmpty(encKey) ? ParamEncryptor.encrypt(randomKey,
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)) : encKey;
        JSONObject en = new JSONObject();
        en.put("token", UserVipHelper.getTokenOrCloud());
        String encStr = HexUtils.toHexString(RequestEncryptor.encrypt(en.toString(), "UTF-8", aesKey, aesIv));

        root.put("enckey", key);
        root.put("encstr", encStr);
    }
}
