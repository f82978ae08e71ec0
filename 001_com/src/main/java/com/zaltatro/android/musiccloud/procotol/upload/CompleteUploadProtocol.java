/*
 * Closes a multipart upload on the server. completeUpload reads the state that earlier steps
 * stored in a MusicCloudUploadFile, builds and signs the parameter table, and executes
 * CompleteUploadRequest synchronously. CompleteUploadHandler buffers the body, and getResponseData
 * then parses it into a CompleteUploadResult carrying the server file name and receipt. The
 * request is a POST to the file's upload URL with an Authorization header and no body.
 */
package com.zaltatro.android.musiccloud.procotol.upload;

import android.text.TextUtils;

import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteUploadProtocol {
    /**
     * The file must be non-null and must already hold the authorization in its md5 field, the
     * upload id in its end offset and the part count in its status, as InitiateUploadProtocol and
     * UploadStatusProtocol store them. A null value among the fields put below throws
     * NullPointerException from Hashtable.
     */
    public CompleteUploadResult completeUpload(MusicCloudUploadFile musicCloudUploadFile) {
        CompleteUploadResult completeUploadResult = new CompleteUploadResult();
        // The Authorization header value comes from the file's md5 field, where
        // InitiateUploadProtocol saved the authorization string.
        CompleteUploadRequest completeUploadRequest = new CompleteUploadRequest(musicCloudUploadFile.getMd5());
        // Must be set before the request runs, because getUrl reads the upload URL from this file.
        completeUploadRequest.setUploadFile(musicCloudUploadFile);
        long appId = DisplayUtils.getAppId();
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("bucket", "musicclound");
        hashtable.put("filename", musicCloudUploadFile.getCloudPath());
        hashtable.put("partnumber", Integer.valueOf(musicCloudUploadFile.getStatus()));
        hashtable.put("upload_id", Long.valueOf(musicCloudUploadFile.getEndOffset()));
        hashtable.put("md5", musicCloudUploadFile.getCloudPath());
        hashtable.put("userid", UserVipHelper.getLoginUserId());
        hashtable.put("token", UserVipHelper.getLoginInfo().token);
        hashtable.put("appid", Long.valueOf(appId));
        hashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        hashtable.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        String deviceFingerIdDate = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        if (TextUtils.isEmpty(deviceFingerIdDate)) {
            deviceFingerIdDate = "-";
        }
        hashtable.put("dfid", deviceFingerIdDate);
        hashtable.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        hashtable.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        // These three flags are fixed for every completion. Like all entries above, they are
        // covered by the signature computed next, which must stay the last put.
        hashtable.put("body_empty", 1);
        hashtable.put("is_audio", "0");
        hashtable.put("if_id3", 1);
        hashtable.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(hashtable)));
        completeUploadRequest.setParams(hashtable);
        CompleteUploadHandler completeUploadHandler = new CompleteUploadHandler();
        try {
            // Failures are only logged and the result is still filled from the handler. A dropped
            // connection therefore yields status 0 and errorCode 0, with only responseCode
            // possibly set.
            RequestExecutor2.create().execute(completeUploadRequest, (ResponseCallback) completeUploadHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        completeUploadHandler.getResponseData(completeUploadResult);
        return completeUploadResult;
    }

    public static class CompleteUploadResult extends ProtocolCallback.ProtocolResult {
        public int errorCode;
        public String fileName;
        public String receipt;
        public int status;

        public CompleteUploadResult() {
        }
    }

    private class CompleteUploadRequest extends AuthorizedRequest {
        private MusicCloudUploadFile uploadFile;

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getContentType() {
            return null;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getUrl() {
            // The endpoint path is appended to the file's upload URL as is, so that URL must
            // already include scheme and host. A null uploadFile here throws NullPointerException.
            String str = this.uploadFile.getUploadUrl() + "/v4/multipart/musicclound/complete";
            if (DebugLog.enabled) {
                DebugLog.log("debug_cloud_music", "云盘文件分块上传完成接口 :" + str);
            }
            return str;
        }

        public void setUploadFile(MusicCloudUploadFile musicCloudUploadFile) {
            this.uploadFile = musicCloudUploadFile;
        }

        public CompleteUploadRequest(String str) {
            super(str);
        }
    }

    private class CompleteUploadHandler extends ProtocolCallback<CompleteUploadResult> {
        private String responseText;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        CompleteUploadHandler() {
        }

        @Override
        public void setContent(byte[] bArr) {
            // Empty or null bodies are dropped, so responseText stays null and nothing is parsed.
            if (bArr != null && bArr.length != 0) {
                this.responseText = new String(bArr);
                if (DebugLog.enabled) {
                    DebugLog.log("debug_cloud_music", "分块上传完成接口  响应 mData:" + this.responseText);
                }
            }
        }

        @Override
        public void getResponseData(CompleteUploadResult completeUploadResult) {
            super.getResponseData(completeUploadResult);
            if (!TextUtils.isEmpty(this.responseText)) {
                try {
                    JSONObject jSONObject = new JSONObject(this.responseText);
                    // Only status 1 counts as success. Then fileName and receipt come from data
                    // when it is present, each empty if its key is missing. Any other status
                    // stores error_code and leaves status 0.
                    if (jSONObject.optInt("status") == 1) {
                        completeUploadResult.status = 1;
                        JSONObject optJSONObject = jSONObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            completeUploadResult.fileName = optJSONObject.optString("x-bss-filename");
                            completeUploadResult.receipt = optJSONObject.optString("receipt");
                        }
                    } else {
                        completeUploadResult.errorCode = jSONObject.optInt("error_code");
                    }
                } catch (JSONException e) {
                    // Bad JSON is only logged, leaving status and errorCode at 0.
                    DebugLog.logException(e);
                }
            }
        }

        @Override
        public void onResponseBody(int code, String message, int type, byte[] data) {}

        @Override
        public void onResponseHeaders(int code, String message, int type, Header[] headers) {}
    }
}
