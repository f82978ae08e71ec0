package com.zaltatro.android.userCenter.photo.protocol;

import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Adds a picture file to the logged-in user's photo wall; the picture goes Base64-encoded in
 * "image". The server answers error 31725 when the wall is full and 31727 for a picture it already
 * holds.
 */
public class PhotoUploadProtocol {

    public static class UploadResult {
        private int status;
        private int errorCode;

        public boolean isSuccess() {
            return status == 1;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public UploadResult upload(String filePath) {
        UploadResult result = new UploadResult();
        final String image;
        try {
            image = Base64.encodeToString(readFile(filePath), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        JSONObject reply = new PhotoRequest() {
            @Override
            protected ConfigKey getConfigKey() {
                return ListenConfigKeys.listenUcenterUrlUpdatePhotos;
            }

            @Override
            protected void putFields(JSONObject body) throws Exception {
                body.put("image", image);
            }
        }.send();
        if (reply != null) {
            result.status = reply.optInt("status");
            result.errorCode = reply.optInt("error_code");
        }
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
}
