package com.zaltatro.android.app.eq.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.FileHelper2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Uploads one file to the address that SoundAuthorizer granted, as a multipart POST with the
 * granted token; the store answers the key it keeps the file under and its address.
 */
public class SoundUploader {

    /** What an upload of a whole file (see FileUploader) reports. */
    public static class UploadResult extends com.zaltatro.android.app.eq.comment.protocol.upload.UploadResult {
    }

    public static class UploadOutcome {
        private boolean success;
        public String fileKey;
        public String url;

        public boolean isSuccess() {
            return success;
        }
    }

    /** Never null; not successful for a missing file, a failed request or a refusal. */
    public UploadOutcome upload(String uploadUrl, String filePath, String token) {
        UploadOutcome outcome = new UploadOutcome();
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (TextUtils.isEmpty(uploadUrl) || file == null || !file.isFile()) {
            return outcome;
        }
        CountersignRequest reply = new CountersignRequest((Map<String, ?>) null, null, null);
        try {
            RequestExecutor2.create().execute(new UploadProtocol(uploadUrl, file, token), reply);
            String text = reply.getResponseText();
            if (TextUtils.isEmpty(text)) {
                return outcome;
            }
            JSONObject root = new JSONObject(text);
            JSONObject data = root.optJSONObject("data");
            if (root.optInt("status") == 1 && data != null) {
                outcome.fileKey = data.optString("filename");
                outcome.url = data.optString("url");
                outcome.success = !TextUtils.isEmpty(outcome.fileKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outcome;
    }

    private static class UploadProtocol extends BaseProtocol {
        private final String url;
        private final File file;
        private final String token;

        UploadProtocol(String url, File file, String token) {
            this.url = url;
            this.file = file;
            this.token = token;
        }

        @Override
        public String getRequestModuleName() {
            return "SoundUpload";
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("token", new StringBody(token == null ? "" : token, StandardCharsets.UTF_8));
                entity.addPart("file", new FileBody(new FileHelper2(file.getPath())));
                return entity;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
