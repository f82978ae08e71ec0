package com.zaltatro.common.network;

import com.zaltatro.android.support.multidex.ZipUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * Uploads the app's log folder (CommonConstants.LOG_DIR), zipped, as a multipart POST ("upfile")
 * for the About screen's upload-log item. The result code is the "status" of the server's JSON
 * answer: 1 is success; it stays 0 when there is no log to send or no usable answer.
 */
public class LogUploader {

    static final ConfigKey UPLOAD_URL = new ConfigKey("listen.statsmodule.url.logupload");

    public static UploadResult upload() {
        UploadResult result = new UploadResult();
        File[] logs = new File(CommonConstants.LOG_DIR).listFiles();
        if (logs == null || logs.length == 0) {
            return result;
        }
        File zip = new File(CommonConstants.ROOT_PATH + "log_upload.zip");
        ZipUtils.zipFolder(CommonConstants.LOG_DIR, zip.getAbsolutePath());
        if (!zip.exists()) {
            return result;
        }
        RequestExecutor2 executor = RequestExecutor2.create();
        UploadCallback callback = new UploadCallback();
        try {
            executor.request(new LogUploadRequest(zip), callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.release();
            zip.delete();
        }
        return result;
    }

    public static class UploadResult {
        public int code;
    }

    private static class LogUploadRequest implements NetworkRequest2 {
        private final File file;

        LogUploadRequest(File file) {
            this.file = file;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("upfile", new FileBody(file));
            return entity;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(UPLOAD_URL);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "LogUpload";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

    private static class UploadCallback implements ResponseCallback<UploadResult> {
        private String content;

        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void setContent(byte[] data) {
            if (data != null) {
                try {
                    content = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void getResponseData(UploadResult result) {
            try {
                result.code = new JSONObject(content).getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
