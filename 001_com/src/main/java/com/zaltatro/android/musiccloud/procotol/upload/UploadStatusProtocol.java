/*
 * Asks the server how far a multipart upload has got. queryUploadStatus pre-fills the result's
 * MusicCloudUploadFile with the identifiers it was given, signs a parameter table, and runs
 * UploadStatusRequest synchronously as a GET against the upload host. UploadStatusHandler buffers
 * the reply, and getResponseData adds the part count and the uploaded length. Because the
 * identifiers are set before the request, the caller gets them back even when the query fails.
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

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadStatusProtocol {
    /**
     * uploadId and host are the values InitiateUploadProtocol stored in endOffset and host. host
     * must be a bare host name, because the request adds the https scheme. fileName must be
     * non-null for Hashtable.put.
     */
    public UploadStatusResult queryUploadStatus(String authorization, String fileName, long uploadId, String host, String extName) {
        UploadStatusResult uploadStatusResult = new UploadStatusResult();
        // The file is filled the same way InitiateUploadProtocol fills it: authorization in md5,
        // upload id in endOffset, and host in both uploadToken and host. This lets the result be
        // passed on to CompleteUploadProtocol.
        uploadStatusResult.uploadFile.setMd5(authorization);
        uploadStatusResult.uploadFile.setCloudExtName(extName);
        uploadStatusResult.uploadFile.setUploadToken(host);
        uploadStatusResult.uploadFile.setEndOffset(uploadId);
        uploadStatusResult.uploadFile.setHost(host);
        uploadStatusResult.uploadFile.setCloudPath(fileName);
        UploadStatusRequest uploadStatusRequest = new UploadStatusRequest(authorization, host);
        long appId = DisplayUtils.getAppId();
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("bucket", "musicclound");
        hashtable.put("filename", fileName);
        hashtable.put("upload_id", Long.valueOf(uploadId));
        hashtable.put("userid", UserVipHelper.getLoginUserId());
        hashtable.put("token", UserVipHelper.getLoginInfo().token);
        hashtable.put("appid", Long.valueOf(appId));
        hashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        String deviceFingerIdDate = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        if (TextUtils.isEmpty(deviceFingerIdDate)) {
            deviceFingerIdDate = "-";
        }
        hashtable.put("dfid", deviceFingerIdDate);
        hashtable.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        hashtable.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        // Signed over every entry above, so this must stay the last put.
        hashtable.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(hashtable)));
        uploadStatusRequest.setParams(hashtable);
        if (DebugLog.enabled) {
            DebugLog.log("MusicUploadTask", "queryUploadFileStatus: host: " + host + " uploadId: " + uploadId + " fileHash: " + fileName);
        }
        UploadStatusHandler uploadStatusHandler = new UploadStatusHandler();
        try {
            // Exceptions are only logged; the pre-filled result is still returned, with status 0.
            RequestExecutor2.create().execute(uploadStatusRequest, (ResponseCallback) uploadStatusHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        uploadStatusHandler.getResponseData(uploadStatusResult);
        return uploadStatusResult;
    }

    /**
     * status is 1 only after a successful reply; errorCode is set only when the reply carries
     * another status.
     */
    public static class UploadStatusResult extends ProtocolCallback.ProtocolResult {
        public int errorCode;
        public int status;
        public MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();

        public UploadStatusResult() {
        }
    }

    private class UploadStatusHandler extends ProtocolCallback<UploadStatusResult> {
        private String responseText;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        UploadStatusHandler() {
        }

        @Override
        public void setContent(byte[] bArr) {
            // Null or empty bodies are ignored, so getResponseData finds nothing to parse.
            if (bArr != null && bArr.length != 0) {
                this.responseText = new String(bArr);
                if (DebugLog.enabled) {
                    DebugLog.log("debug_cloud_music", "分块进度查询接口  响应 mData:" + this.responseText);
                }
            }
        }

        @Override
        public void getResponseData(UploadStatusResult uploadStatusResult) {
            super.getResponseData(uploadStatusResult);
            if (!TextUtils.isEmpty(this.responseText)) {
                try {
                    JSONObject jSONObject = new JSONObject(this.responseText);
                    // On status 1, partnumber goes into the file's status and total_length into
                    // its start offset, with missing keys giving 0. Any other status records only
                    // error_code.
                    if (jSONObject.optInt("status") == 1) {
                        uploadStatusResult.status = 1;
                        JSONObject optJSONObject = jSONObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            uploadStatusResult.uploadFile.setStatus(optJSONObject.optInt("partnumber"));
                            uploadStatusResult.uploadFile.setStartOffset(optJSONObject.optLong("total_length"));
                            if (DebugLog.enabled) {
                                DebugLog.log("MusicUploadTask", "queryUploadFileStatus: partNum: " + uploadStatusResult.uploadFile.getStatus() + " uploadedLength: " + uploadStatusResult.uploadFile.getStartOffset());
                            }
                        }
                    } else {
                        uploadStatusResult.errorCode = jSONObject.optInt("error_code");
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves status 0 and the pre-filled fields unchanged.
                    DebugLog.logException(e);
                }
            }
        }

        @Override
        public void onResponseBody(int code, String message, int type, byte[] data) {}

        @Override
        public void onResponseHeaders(int code, String message, int type, Header[] headers) {}
    }

    private class UploadStatusRequest extends AuthorizedRequest {
        private String host;

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Header[] getHeaders() {
            // Sends only the Authorization header, carrying the value passed to the constructor.
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(new AuthorizedRequest.AuthorizationHeader("Authorization", this.authorization));
            return (Header[]) arrayList.toArray(new Header[arrayList.size()]);
        }

        @Override
        public String getContentType() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getUrl() {
            String url = this.host + "/v2/multipart/query/partnumber";
            if (DebugLog.enabled) {
                DebugLog.log("debug_cloud_music", "云盘文件上传状态查询 :" + url);
            }
            return url;
        }

        public UploadStatusRequest(String authorization, String host) {
            super(authorization);
            // The scheme is added here and getUrl appends the query path, so a host passed with
            // its own scheme would end up with two schemes.
            this.host = "https://" + host;
        }
    }
}
