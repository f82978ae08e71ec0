/*
 * Collects another user's playlist into the current user's cloud lists and reports the outcome as
 * an AddResult. requestAdd builds an AddRequest whose POST body is a JSON object encrypted with
 * that request's key and IV. It hands the same key and IV to AddResponseHandler so that setContent
 * can decrypt the reply. After the executor returns or throws, getResponseData passes the
 * decrypted text to parseResponse, which on success builds a Playlist from the reply's info
 * object; getErrorMessage maps error codes to user-facing strings.
 */
package com.zaltatro.android.userCenter.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.zaltatro.viper.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class PlaylistAddRequester {
    
    public AddResult requestAdd(int totalVersion, String name, int type, String module, long createUserId, int createListId) {
        AddResult result = new AddResult();
        AddRequest request = new AddRequest(totalVersion, name, type, module, createUserId, createListId);
        // The handler takes the request's own key and IV, so it must be created after the request
        // and paired with it; any other pair would leave the reply undecryptable.
        AddResponseHandler responseHandler = new AddResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsing runs even when execute threw. responseStr is then null, JSONObject throws, and
        // the catch in parseResponse marks the result as failed.
        responseHandler.getResponseData(result);
        return result;
    }
    
    /**
     * Failure paths set status 0 and done true. On success only playlist is filled, and only when
     * info is present; status, done and errorCode keep their defaults of 0, false and 0.
     */
    private void parseResponse(AddResult result, String responseStr) {
        try {
            JSONObject responseObj = new JSONObject(responseStr);
            int status = responseObj.optInt("status");
            // A status-0 reply carries the server's error_code, which getErrorMessage turns into
            // text; for example, 30234 gives the same-name message.
            if (status == 0) {
                result.status = 0;
                result.done = true;
                result.errorCode = responseObj.optInt("error_code");
                result.errorMessage = getErrorMessage(result.errorCode);
                return;
            }
            JSONObject reponsedata = responseObj.optJSONObject("data");
            if (reponsedata != null) {
                // The whole data object goes to DecryptingRequest.saveLastArea before any field is
                // read, on every reply that has data.
                DecryptingRequest.saveLastArea(reponsedata);
                // The two version numbers are read only for debug logging and are not stored in
                // the result.
                int total = reponsedata.optInt("total_ver");
                int preTotal = reponsedata.optInt("pre_total_ver");
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("devlog_bills", "total : " + total + "   preTotal : " + preTotal);
                }
                // The collected list, in the info shape of the add-list reply (PlaylistSyncTask).
                JSONObject info = reponsedata.optJSONObject("info");
                if (info != null) {
                    Playlist playlist = new Playlist();
                    playlist.setCloudId(info.optInt("listid"));
                    playlist.setName(info.optString("name"));
                    playlist.setListType(info.optInt("type"));
                    playlist.setCreateUserId(info.optLong("list_create_userid"));
                    playlist.setCreateListId(info.optInt("list_create_listid"));
                    playlist.setCreateUserName(info.optString("list_create_username"));
                    result.playlist = playlist;
                }
            }
        } catch (Exception ex) {
            // On this path errorCode has not been read from the reply, so getErrorMessage normally
            // falls through to the generic fav_error text.
            result.status = 0;
            result.done = true;
            result.errorMessage = getErrorMessage(result.errorCode);
        }
    }
    
    /**
     * Four known server codes get specific strings; every other code, including 0, gets the
     * generic favourite error.
     */
    public String getErrorMessage(int errorcode) {
        switch (errorcode) {
            case 30215:
                return KGCommonApplication.getContext()
                        .getString(R.string.fav_error_listisfull);
            case 30226:
                return KGCommonApplication.getContext().getString(
                        R.string.fav_error_songsisfull);
            case 30234:
                return KGCommonApplication.getContext()
                        .getString(R.string.fav_error_samename);
            case 30235:
                return KGCommonApplication.getContext().getString(
                        R.string.fav_error_privilege);
        }
        return KGCommonApplication.getContext().getString(R.string.fav_error);
    }
    
    public class AddResult {
        public int status;
        public int errorCode;// error code
        public String errorMessage;
        public boolean done;
        public Playlist playlist;// the collected list; null when the reply has no info
    }
    
    /**
     * Sent through the cloud request path: getUrl reads the target from config on each call, and
     * the body is encrypted with getEncryptKey and getEncryptIv inherited from CloudRequest.
     */
    private class AddRequest extends CloudRequest {
        private int totalVersion;
        private String name;
        private String module;
        private int type;
        private long createUserId;
        private int createListId;
        
        public AddRequest(int totalVersion, String name, int type, String module, long createUserId,
                int createListId) {
            this.totalVersion = totalVersion;
            this.name = name;
            this.type = type;
            this.module = module;
            this.createUserId = createUserId;
            this.createListId = createListId;
        }
        
        @Override
        public String getUrl() {
            ConfigManager2 cm = ConfigManager2.getInstance();
            String url = cm.getString(AppConfigKeys.LISTEN_CLOUDLISTMODULE_URL_ADD_OTHER_COLLECT_LIST);
            
            return url;
        }
        
        @Override
        public String getMethod() {
            return "POST";
        }
        
        @Override
        public String getRequestModuleName() {
            return "GuestCloudMusicListFragment";
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject reqBody = new JSONObject();
                reqBody.put("total_ver", totalVersion);
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("devlog_bills", "total_ver : " + totalVersion);
                }
                reqBody.put("name", name);
                reqBody.put("module", module);
                reqBody.put("type", type);
                reqBody.put("list_create_userid", createUserId);
                reqBody.put("list_create_listid", createListId);
                // The encrypted bytes form the whole body; the buffer starts at 16 bytes, grows as
                // bytes are appended, and is copied into a ByteArrayEntity.
                byte[] reqBytes = RequestEncryptor.encrypt(reqBody.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer bab = new ByteArrayBuffer(0x10);
                bab.append(reqBytes, 0, reqBytes.length);
                
                HttpEntity e = new ByteArrayEntity(bab.toByteArray());
                return e;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while building or encrypting the body ends here, and no entity is
            // returned.
            return null;
        }
    }
    
    private class AddResponseHandler extends DecryptingRequest<AddResult> {
        /**
         * Holds the decrypted reply text and is set only by setContent; it stays null until a
         * non-empty body decrypts.
         */
        private String responseStr;
        
        public AddResponseHandler(String key, String iv) {
            super(key, iv);
        }
        
        @Override
        public void getResponseData(AddResult result) {
            parseResponse(result, responseStr);
        }
        
        @Override
        public void onResponseHeaders(int errCode, String errTxt, int httpStatusCode, Header[] errHeaders) {
            
        }
        
        @Override
        public void onResponseBody(int errCode, String errTxt, int httpStatusCode, byte[] failedBody) {
            
        }
        
        @Override
        public void setContent(byte[] body) {
            // An empty or null body is ignored, and a decryption failure is only printed; either
            // way responseStr stays null and parseResponse records a failure.
            if (body != null && body.length != 0) {
                String s = null;
                try {
                    s = RequestEncryptor.decrypt(body, "utf-8", key, iv);
                    responseStr = s;
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("devlog_fav", "str : " + s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
        
        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
