/*
 * Opens a multipart upload. initiateUpload copies its arguments into fields, builds and signs a
 * parameter table, and runs InitiateUploadRequest synchronously. That request posts the tail of
 * the local file as its body, and InitiateUploadHandler parses the reply into a
 * MusicCloudUploadFile. The fields are shared state: the request reads filePath while executing,
 * and the handler reads fileName, authToken and fileExtension while parsing, so they always hold
 * the latest call's values. The resulting file object carries the upload id, host and
 * authorization that the status and complete steps read back.
 */
package com.zaltatro.android.musiccloud.procotol.upload;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateUploadProtocol {
    /**
     * Authorization string for the current call. It is the header value and is also copied into
     * the result file's md5 field.
     */
    private String authToken;
    private String fileExtension;
    private String fileName;
    private String filePath;
    private long fileSize;

    /**
     * Always returns a result object; status is 1 only when the server answered with status 1.
     * fileName and extension must be non-null because Hashtable.put rejects null values, while
     * sourceHash may be null or empty.
     */
    public InitiateUploadResult initiateUpload(String authToken, String extension, String fileName, String sourceHash, String filePath, long fileSize) {
        this.authToken = authToken;
        this.fileName = fileName;
        this.fileExtension = extension;
        this.filePath = filePath;
        this.fileSize = fileSize;
        long appId = DisplayUtils.getAppId();
        InitiateUploadResult initiateUploadResult = new InitiateUploadResult();
        InitiateUploadRequest initiateUploadRequest = new InitiateUploadRequest(authToken);
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("bucket", "musicclound");
        hashtable.put("filename", fileName);
        hashtable.put("extendname", extension);
        hashtable.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        hashtable.put("userid", UserVipHelper.getLoginUserId());
        hashtable.put("token", UserVipHelper.getLoginInfo().token);
        hashtable.put("appid", Long.valueOf(appId));
        hashtable.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        // Whole seconds: for example, 1234567 ms gives "1234".
        hashtable.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        hashtable.put("body_empty", 1);
        // The declared size is sent as given and is not checked against the file on disk.
        hashtable.put("filesize", Long.valueOf(this.fileSize));
        hashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        String deviceFingerIdDate = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        if (TextUtils.isEmpty(deviceFingerIdDate)) {
            deviceFingerIdDate = "-";
        }
        hashtable.put("dfid", deviceFingerIdDate);
        // source_hash is added only when non-empty, so it is signed only in that case.
        if (!TextUtils.isEmpty(sourceHash)) {
            hashtable.put("source_hash", sourceHash);
        }
        // The signature covers every entry put so far and must stay the last put.
        hashtable.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(hashtable)));
        initiateUploadRequest.setParams(hashtable);
        InitiateUploadHandler initiateUploadHandler = new InitiateUploadHandler();
        try {
            RequestExecutor2.create().execute(initiateUploadRequest, (ResponseCallback) initiateUploadHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        initiateUploadHandler.getResponseData(initiateUploadResult);
        return initiateUploadResult;
    }

    public static class InitiateUploadResult extends ProtocolCallback.ProtocolResult {
        public int errorCode;
        public int status;
        public MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();

        public InitiateUploadResult() {
        }
    }

    private class InitiateUploadRequest extends AuthorizedRequest {
        // Body is the last 64 KB of the local file, if it exists
        @Override
        public HttpEntity getPostRequestEntity() {
            if (TextUtils.isEmpty(InitiateUploadProtocol.this.filePath)) {
                return null;
            }
            File file = new File(InitiateUploadProtocol.this.filePath);
            if (!file.exists()) {
                return null;
            }
            // Length is clamped at 0, and the read is capped at 65536 bytes starting at length
            // minus that cap. A 100000-byte file reads 65536 bytes from offset 34464, a 1000-byte
            // file reads all 1000 bytes from offset 0, and an empty file reads 0 bytes.
            int max = (int) Math.max(0L, file.length());
            int min = Math.min(65536, max);
            byte[] readFileRange = FileUtils.readFileRange(InitiateUploadProtocol.this.filePath, Math.max(0, max - min), min);
            // A failed read still yields an empty body rather than none.
            if (readFileRange == null) {
                readFileRange = new byte[0];
            }
            return new ByteArrayEntity(readFileRange);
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
            // The endpoint comes from the config key and falls back to a fixed URL when the config
            // value is empty.
            String configValue = ConfigManager2.getInstance().getString(AppConfigKeys.listenCloudlistmoduleBssMultipartInitV4);
            if (TextUtils.isEmpty(configValue)) {
                configValue = "https://upload.example/v4/multipart/musicclound/initiate";
            }
            if (DebugLog.enabled) {
                DebugLog.log("debug_cloud_music", "分块上传初始化接口  mUrl:" + configValue);
            }
            return configValue;
        }

        public InitiateUploadRequest(String authorization) {
            super(authorization);
        }
    }

    private class InitiateUploadHandler extends ProtocolCallback<InitiateUploadResult> {
        private String responseText;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        InitiateUploadHandler() {
        }

        @Override
        public void setContent(byte[] bArr) {
            // Null or empty bodies are ignored, so getResponseData has nothing to parse.
            if (bArr != null && bArr.length != 0) {
                this.responseText = new String(bArr);
                if (DebugLog.enabled) {
                    DebugLog.log("debug_cloud_music", "分块上传初始化接口 响应：" + this.responseText);
                }
            }
        }

        @Override
        public void getResponseData(InitiateUploadResult initiateUploadResult) {
            super.getResponseData(initiateUploadResult);
            if (!TextUtils.isEmpty(this.responseText)) {
                try {
                    JSONObject response = new JSONObject(this.responseText);
                    // Success requires status 1. With a data object present, upload_id goes into
                    // endOffset, receipt into remark and the authorization into md5. A non-empty
                    // external_host fills both uploadToken and host, and an empty x-bss-filename
                    // falls back to the requested file name. Status 1 without data returns with
                    // only status set.
                    if (response.optInt("status") == 1) {
                        initiateUploadResult.status = 1;
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            String cloudFileName = data.optString("x-bss-filename");
                            String externalHost = data.optString("external_host");
                            if (!TextUtils.isEmpty(externalHost)) {
                                initiateUploadResult.uploadFile.setUploadToken(externalHost);
                                initiateUploadResult.uploadFile.setHost(externalHost);
                            }
                            initiateUploadResult.uploadFile.setEndOffset(data.optLong("upload_id"));
                            initiateUploadResult.uploadFile.setCloudPath(TextUtils.isEmpty(cloudFileName) ? InitiateUploadProtocol.this.fileName : cloudFileName);
                            initiateUploadResult.uploadFile.setRemark(data.optString("receipt"));
                            initiateUploadResult.uploadFile.setMd5(InitiateUploadProtocol.this.authToken);
                            initiateUploadResult.uploadFile.setCloudExtName(InitiateUploadProtocol.this.fileExtension);
                            return;
                        }
                        return;
                    }
                    // Any other status records error_code and leaves status 0; bad JSON is only
                    // logged.
                    initiateUploadResult.errorCode = response.optInt("error_code");
                } catch (JSONException e) {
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
