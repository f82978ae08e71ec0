/*
 * Uploads a new icon image for a playlist as a multipart POST and reports the server's answer.
 * uploadIcon builds an UploadIconRequest, which computes its MD5 key when constructed, and runs it
 * with an UploadResponseHandler that stores the reply as UTF-8 text. It then has the handler parse
 * that text into an UploadResult. Execution failures return null, while reply problems come back
 * as status "0".
 */
package com.zaltatro.android.musiczone.playlist;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class PlaylistIconUploader {
    public class UploadIconRequest extends ProtocolRequest {
        private int listId;
        private File iconFile;
        private String userId;
        private String key;

        public UploadIconRequest(int pListId, File iconFile){
            listId = pListId;
            this.iconFile = iconFile;
            userId = String.valueOf(UserVipHelper.getLoginUserId());
            // The key is the MD5 of the concatenated user id, list id, DEFAULT_TYPE, version code,
            // mid and a fixed suffix, in that order; the uid, rid, pid, ver and mid parts carry
            // the same values. The key is fixed at construction, so a login change afterwards is
            // not reflected.
            key = new Md5Helper().getMd5(
                    userId + listId + ZoneConstants.DEFAULT_TYPE + DisplayUtils.getVersionCode(KGApplication.getContext())
                            + DisplayUtils.getMid(KGApplication.getContext()) + "YOUR_SIGN_SALT", "UTF-8"
            );
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Adds the parts uid, rid, icon, pid, ver, mid and key; if any part cannot be built
            // the method returns null instead of an entity.
            try {
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("uid", new StringBody(String.valueOf(userId)));
                entity.addPart("rid", new StringBody(String.valueOf(listId)));
                entity.addPart("icon", new FileBody(this.iconFile));
                entity.addPart("pid", new StringBody(ZoneConstants.DEFAULT_TYPE));
                entity.addPart("ver", new StringBody(String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext()))));
                entity.addPart("mid", new StringBody(DisplayUtils.getMid(KGApplication.getContext())));
                entity.addPart("key", new StringBody(key));
                return entity;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String getRequestModuleName(){
            return "MusicZone";
        }

        @Override
        public ConfigKey getConfigKey(){
            return AppConfigKeys.listenYzoneUrlSongphoto;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * Status is kept as a string: "1" means success with icon and sver filled, and any other value
     * comes with error set.
     */
    public class UploadResult {
        public String status;
        public String error;

        public String icon;
        public String sver;
    }

    public UploadResult uploadIcon(int listId, File file) {
        UploadIconRequest request = new UploadIconRequest(listId, file);
        UploadResponseHandler handler = new UploadResponseHandler();
        UploadResult result = new UploadResult();
        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing runs here, after execute has returned, and any exception from either call
            // makes uploadIcon return null.
            handler.getResponseData(result);
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    public class UploadResponseHandler implements ResponseCallback<UploadResult> {

        private String responseText;

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    responseText = new String(data, "UTF-8");
                } catch (Exception e) {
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
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
        
        @Override
        public void getResponseData(UploadResult result) {
            if (result != null) {
                // When parsing throws, for a missing or malformed body or an absent field, status
                // becomes "0" with a fixed error text; fields set before the failure stay set.
                try {
                    JSONObject jn = new JSONObject(responseText);
                    if (DebugLog.DEBUG) DebugLog.log("test", "EditPlayListImageProtocol==============" + responseText);
                    result.status = jn.getString("status");
                    // Only the exact text "1" counts as success; a numeric status in the JSON is
                    // read as its text.
                    if ("1".equals(result.status)) {
                        result.icon = jn.getString("icon");
                        result.sver = jn.getString("sver");
                    } else {
                        result.error = jn.getString("msg");
                    }
                } catch (Exception e) {
                    result.status = "0";
                    result.error = "未知错误";
                }
            }
        }
        
    }

}
