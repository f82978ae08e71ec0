package com.zaltatro.common.network.retrystatics;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.FileHelper2;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads one bundled statistics file of a type (RetryStaticsManager: type 2, the gzipped retry
 * log) as a multipart POST: the type as a form field and the file as "upfile". The upload counts
 * as done when the server answers it without an error status.
 */
class RetryStaticsUploader {

    static final ConfigKey UPLOAD_URL = new ConfigKey("listen.statsmodule.url.retrystatics");

    private final int type;

    RetryStaticsUploader(int type) {
        this.type = type;
    }

    UploadResult upload(String path) {
        File file = new FileHelper2(path);
        if (!file.exists()) {
            return new UploadResult(false);
        }
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.request(new FileUploadRequest(file, type), new UploadCallback());
            return new UploadResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            return new UploadResult(false);
        } finally {
            executor.release();
        }
    }

    static class UploadResult {
        private final boolean success;

        UploadResult(boolean success) {
            this.success = success;
        }

        boolean isSuccess() {
            return success;
        }
    }

    private static class FileUploadRequest implements NetworkRequest2 {
        private final File file;
        private final int type;

        FileUploadRequest(File file, int type) {
            this.file = file;
            this.type = type;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("type", new StringBody(String.valueOf(type)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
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
            return "retrystatics";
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

    private static class UploadCallback implements ResponseCallback<Object> {
        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void setContent(byte[] data) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void getResponseData(Object result) {
        }
    }
}
