/*
 * Uploads one part of a music-cloud file in a single blocking call. uploadPart builds a signed
 * parameter table, passes it with an UploadPartRequest to RequestExecutor2, then asks an
 * UploadPartResponseHandler to fill an UploadPartResult. The request supplies the Authorization
 * header, the POST body read from the local file, and a URL built from the file's upload URL. The
 * handler keeps the raw body from setContent and parses it as JSON only when getResponseData is
 * called, writing the server's part number and total length back into the MusicCloudUploadFile
 * that was passed in. The handler reads the outer uploadFile field, which each call overwrites, so
 * one instance should not run two uploads at once.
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
import com.zaltatro.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分块上传接口
 */
public class UploadPartProtocol {

    /**
     * 分块 -- MusicCloudUploadFile uploadFile
     */
    private MusicCloudUploadFile uploadFile;

    /**
     * 上传
     * 
     * @return UploadPartResult
     */
    public UploadPartResult uploadPart(MusicCloudUploadFile file) {
        // Fields the handler never reaches keep their Java defaults (false, 0, 0), and callers see
        // those after a failed or empty response.
        UploadPartResult result = new UploadPartResult();

        // 配置请求参数
        long appId = DisplayUtils.getAppId();
        UploadPartRequest request = new UploadPartRequest(file.getMd5(), file);

        // The response handler is an inner class and reads this outer field when it copies server
        // values, so the field must be set before getResponseData runs.
        this.uploadFile = file;
        final Hashtable<String, Object> requestParameters = new Hashtable<>();
        requestParameters.put("bucket", "musicclound");
        requestParameters.put("filename", file.getCloudPath());
        requestParameters.put("partnumber", file.getStatus());
        requestParameters.put("upload_id", file.getEndOffset());
        requestParameters.put("userid", UserVipHelper.getLoginUserId());
        requestParameters.put("token", UserVipHelper.getLoginInfo().token);
        requestParameters.put("appid", appId);
        requestParameters.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        // Seconds since the epoch, as a string: 12,345,678 ms becomes "12345", because integer
        // division drops the fraction.
        requestParameters.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000L));
        String deviceFingerID = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        // TextUtils.isEmpty is true for both null and "", so an unset fingerprint is sent as "-"
        // rather than left out.
        requestParameters.put("dfid", TextUtils.isEmpty(deviceFingerID) ? "-" : deviceFingerID);
        requestParameters.put("clientver", DisplayUtils.getClientVersion(
                com.zaltatro.common.app.KGCommonApplication.getContext()));
        requestParameters.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        requestParameters.put("body_empty", 1);
        // The signature covers every entry put so far, so this has to stay the last put; a
        // parameter added after this line would not be signed. Hashtable rejects null values, so
        // each value above must be non-null or put throws.
        requestParameters.put("signature", RequestParamsBuilder.sign(
                RequestParamsBuilder.joinParams(requestParameters)));

        request.setParams(requestParameters);

        // 请求及结果解析
        UploadPartResponseHandler responseHandler = new UploadPartResponseHandler();

        // An exception from the executor is only logged. Control still reaches the parsing step,
        // where an unset body makes the handler return early.
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // Parsing starts as soon as execute returns, so this relies on the body having reached
        // setContent during that call.
        responseHandler.getResponseData(result);

        return result;
    }

    /**
     * 分块上传结果
     */
    public static class UploadPartResult extends ProtocolCallback.ProtocolResult {
        // 成功失败
        public boolean success;
        // 错误码
        public int errorCode;
        // 分块状态
        public int status;
        // MusicCloudUploadFile
        public MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
    }

    /**
     * 分块上传请求
     */
    private class UploadPartRequest extends AuthorizedRequest {
        // HTTP PARAMS
        private static final String PARAM_PREFIX = "Authorization";
        // MusicCloudUploadFile
        private MusicCloudUploadFile uploadFile;

        /**
         * The first argument becomes the value that getHeaders reads back through the inherited
         * authorization field; uploadPart passes the file's MD5 here.
         */
        public UploadPartRequest(String authorization, MusicCloudUploadFile uploadFile) {
            super(authorization);
            this.uploadFile = uploadFile;
        }

        @Override
        public Header[] getHeaders() {
            // Produces exactly one header, named Authorization, carrying the value given to the
            // constructor.
            List<Header> headerList = new ArrayList<Header>();
            AuthorizedRequest.AuthorizationHeader authorizationHeader =
                    new AuthorizedRequest.AuthorizationHeader(PARAM_PREFIX, authorization);

            headerList.add(authorizationHeader);

            return headerList.toArray(new Header[headerList.size()]);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is rebuilt from disk on every call. It holds the byte array
            // FileUtils.readBytes returns for the file path and the two numbers taken from the
            // upload file.
            byte[] partBytes = FileUtils.readBytes(uploadFile.getLocalFile().getPath(),
                    uploadFile.getRetries(), (int) uploadFile.getUploadOffset());
            HttpEntity entity = new ByteArrayEntity(partBytes);

            return entity;
        }

        @Override
        public String getUrl() {
            // The host comes from each file's own upload URL, and only the fixed multipart path is
            // appended to it.
            String url = uploadFile.getUploadUrl() + "/v4/multipart/musicclound/upload_part";

            if (DebugLog.isDebug) {
                DebugLog.logDebug("cwf_debug_cloud_music", "云盘文件分块上传接口 :" + url);
            }

            return url;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            // No query string comes from here; the signed parameters reach the request through
            // setParams in uploadPart.
            return null;
        }

    }

    /**
     * 分块上传响应处理
     */
    private class UploadPartResponseHandler extends ProtocolCallback<UploadPartResult> {
        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] content) {
            // Null or zero-length content is ignored, which leaves responseBody null so that
            // getResponseData stops before parsing.
            if (content != null && content.length != 0) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                responseBody = new String(content);

                if (DebugLog.isDebug) {
                    DebugLog.logDebug("cwf_debug_cloud_music", "分块上传接口 响应：" + responseBody);
                }
            }
        }

        /**
         * @param result
         */
        @Override
        public void getResponseData(UploadPartResult result) {
            super.getResponseData(result);

            if (TextUtils.isEmpty(responseBody)) {
                return;
            }

            try {
                JSONObject responseJSON = new JSONObject(responseBody);
                // optInt yields 0 when status is missing or not numeric, and that sends the
                // response to the error branch.
                int status = responseJSON.optInt("status");

                // Only status 1 counts as success. For
                // {"status":1,"data":{"partnumber":3,"total_length":4096}}, the result gets status
                // 1 and the upload file gets status 3 and start offset 4096.
                if (status == 1) {
                    result.status = status;

                    JSONObject jData = responseJSON.optJSONObject("data");
                    if (jData != null) {
                        // Points the result at the MusicCloudUploadFile that was passed to
                        // uploadPart, so the setters below change the caller's object. Without a
                        // data object, the result keeps its own fresh instance.
                        result.uploadFile = uploadFile;
                        result.uploadFile.setStatus(jData.optInt("partnumber"));
                        result.uploadFile.setStartOffset(jData.optLong("total_length"));
                    }
                } else {
                    // A missing error_code reads as 0, which is the same value as the default.
                    result.errorCode = responseJSON.optInt("error_code");
                }
            } catch (JSONException e) {
                // Malformed JSON throws from the constructor before any field is written, so the
                // result keeps its defaults.
                DebugLog.logException(e);
            }
        }

        /**
         * Both raw callbacks are left empty; the body used for parsing arrives through setContent
         * instead.
         */
        @Override
        public void onResponseHeaders(int statusCode, String statusLine,
                         int responseCode, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String statusLine,
                         int responseCode, byte[] responseBody) {
        }
    }

}
