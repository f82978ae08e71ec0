package com.zaltatro.common.useraccount.login;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.ImageUploadResult;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Uploads an image file to the image service for the logged-in user. Each subclass names the
 * service's address (getConfigKey), the folder the file goes into and the action that the service
 * logs; the body is the file itself and the other values go in the URL.
 */
public abstract class BaseUploadProtocol {

    public abstract ConfigKey getConfigKey();

    public abstract String getFolder();

    public abstract String getActionName();

    /** Never null: an unreadable file or a failed request gives a result with status 0. */
    public ImageUploadResult upload(String filePath) {
        ImageUploadResult result = new ImageUploadResult();
        final byte[] image;
        try {
            image = readFile(filePath);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
            return result;
        }
        UploadParser parser = new UploadParser();
        try {
            RequestExecutor2.create().execute(new UploadRequest(image), parser);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        parser.getResponseData(result);
        return result;
    }

    private static byte[] readFile(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private class UploadRequest extends BaseUserRequest {
        private final byte[] image;

        UploadRequest(byte[] image) {
            this.image = image;
            params.put("userid", UserVipHelper.getLoginUserId());
            params.put("token", UserVipHelper.getToken());
            params.put("folder", getFolder());
            params.put("act", getActionName());
        }

        @Override
        public ConfigKey getConfigKey() {
            return BaseUploadProtocol.this.getConfigKey();
        }

        @Override
        public HttpEntity getEntity() {
            ByteArrayEntity entity = new ByteArrayEntity(image);
            entity.setContentType("image/jpeg");
            return entity;
        }

        @Override
        public String getUrlSuffix() {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(sb.length() == 0 ? "?" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        public String getModuleName() {
            return getActionName();
        }
    }

    /** Reads {"status":1,"data":{"filename":...}} or {"status":0,"error_code":...}. */
    private static class UploadParser extends AbsResponseCallback<ImageUploadResult> {
        @Override
        public void getResponseData(ImageUploadResult result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                result.setErrorCode(object.optInt("error_code"));
                JSONObject data = object.optJSONObject("data");
                if (object.optInt("status") == 1 && data != null) {
                    result.setFileName(data.optString("filename"));
                    result.setStatus(1);
                }
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
