/*
 * Uploads one image file and parses the server's JSON reply into an UploadResponse. upload fills
 * in a missing extension from the file's first four bytes, and doUpload falls back further to the
 * text after the last dot. The extension then selects the content type of the body and is sent as
 * the extendname parameter. The MIME and signature tables are static and built on first use.
 */
package com.zaltatro.android.common.utils.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends one image file as the raw request body, with an Authorization header, to baseUrl (the
 * address the file store's grant names); uploadPath names the request.
 */
public class ImageUploader {
    /**
     * Filled on first call of getMimeType and detectExtension respectively, then only read.
     */
    private static HashMap<String, String> MIME_TYPES = null;
    private static HashMap<String, String> SIGNATURE_TO_EXTENSION = null;
    private String baseUrl;
    private String uploadPath;

    /**
     * status 1 means success; the stored name arrives under x-bss-filename inside data.
     */
    public static class UploadResponse {
        @SerializedName("status")
        public int status;
        @SerializedName("data")
        public UploadData data;

        public boolean isSuccess() {
            return this.status == 1;
        }

        public String getFileName() {
            if (this.data == null) {
                return null;
            }
            return this.data.fileName;
        }

        public static class UploadData {
            @SerializedName("x-bss-filename")
            public String fileName;
        }
    }

    public ImageUploader(String baseUrl, String uploadPath) {
        this.baseUrl = baseUrl;
        this.uploadPath = uploadPath;
    }

    public UploadResponse upload(String filePath, String authorization, boolean withFileName) {
        return doUpload(filePath, authorization, withFileName, null);
    }

    /**
     * A null or empty extendName is replaced by the type detected from the header; if detection
     * also fails, doUpload uses the path suffix.
     */
    public UploadResponse upload(String filePath, String authorization, boolean withFileName, String extendName) {
        if (StringUtils.isEmpty(extendName)) {
            extendName = detectExtension(filePath);
        }
        return doUpload(filePath, authorization, withFileName, extendName);
    }

    /**
     * An unknown extension maps to a null MIME type, which UploadRequest turns into image/jpeg.
     * filename is sent only when withFileName is set, and extendname always. Returns null when the
     * request throws or the reply is empty.
     */
    public UploadResponse doUpload(String filePath, String authorization, boolean withFileName, String extendName) {
        if (StringUtils.isEmpty(extendName)) {
            // With no dot, lastIndexOf gives -1 and the whole path becomes the extension; e.g.
            // "a/b.png" gives "png".
            extendName = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
        String mimeType = getMimeType(extendName);
        UploadRequest request = new UploadRequest(filePath, authorization, mimeType);
        Hashtable<String, Object> params = new Hashtable<>();
        if (withFileName) {
            File file = new File(filePath);
            params.put("filename", file.getName());
        }
        params.put("extendname", extendName);
        request.setParams(params);
        UploadResponse uploadResponse = null;
        try {
            UploadCallback callback = new UploadCallback();
            RequestExecutor2.create().execute(request, callback);
            uploadResponse = callback.parseResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadResponse;
    }

    public static String getMimeType(String extendName) {
        if (MIME_TYPES == null) {
            MIME_TYPES = new HashMap<>();
            MIME_TYPES.put("jpg", "image/jpeg");
            MIME_TYPES.put("png", "image/png");
            MIME_TYPES.put("gif", "image/gif");
            MIME_TYPES.put("tif", "image/tiff");
            MIME_TYPES.put("bmp", "image/bmp");
            MIME_TYPES.put("webp", "image/webp");
        }
        // Lookup is exact, so "jpeg" or upper-case names return null.
        return MIME_TYPES.get(extendName);
    }

    // Detects the image type from the file's leading bytes (magic numbers in hex).
    public static String detectExtension(String filePath) {
        if (SIGNATURE_TO_EXTENSION == null) {
            SIGNATURE_TO_EXTENSION = new HashMap<>();
            SIGNATURE_TO_EXTENSION.put("FFD8FF", "jpg");
            SIGNATURE_TO_EXTENSION.put("89504E47", "png");
            SIGNATURE_TO_EXTENSION.put("47494638", "gif");
            SIGNATURE_TO_EXTENSION.put("49492A00", "tif");
            SIGNATURE_TO_EXTENSION.put("424D", "bmp");
            SIGNATURE_TO_EXTENSION.put("52494646", "webp");
        }
        // Each signature is tested as a prefix of the header hex, scanning in HashMap order, and
        // the first match wins; an unreadable file gives null.
        String header = readFileHeaderHex(filePath);
        if (!StringUtils.isEmpty(header)) {
            for (String signature : SIGNATURE_TO_EXTENSION.keySet()) {
                String heaSignature = signature.toUpperCase();
                String ext = SIGNATURE_TO_EXTENSION.get(signature);
                if (header.startsWith(heaSignature)) {
                    return ext;
                }
            }
        }
        return null;
    }

    /**
     * Reads at most the first 4 bytes; any read error is swallowed and yields null.
     */
    public static String readFileHeaderHex(String filePath) {
        FileInputStream in = null;
        String headerHex = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[4];
            int len = in.read(buffer, 0, buffer.length);
            if (len > 0) {
                headerHex = toHexString(buffer);
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeQuietly(in);
        }
        return headerHex;
    }

    /**
     * Each byte is masked to 0..255 and written as two upper-case hex digits, padding with 0; e.g.
     * bytes 0x0A, 0xFF give "0AFF".
     */
    private static String toHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int val = src[i] & 255;
            String hv = Integer.toHexString(val).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * getResponseData does nothing; parseResponse later reads the inherited responseString and
     * returns null for an empty body.
     */
    private class UploadCallback extends AbsResponseCallback {
        private UploadCallback() {
        }

        @Override
        public void getResponseData(Object result) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        public UploadResponse parseResponse() {
            if (TextUtils.isEmpty(this.responseString)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(this.responseString, UploadResponse.class);
        }
    }

    private class UploadRequest extends BaseProtocol {
        private String authorization;
        private String contentType;
        private String filePath;

        /**
         * A null or empty content type falls back to image/jpeg, so unknown extensions are sent as
         * JPEG.
         */
        public UploadRequest(String filePath, String authorization, String contentType) {
            this.filePath = filePath;
            this.authorization = authorization;
            if (StringUtils.isEmpty(contentType)) {
                this.contentType = "image/jpeg";
            } else {
                this.contentType = contentType;
            }
        }

        @Override
        public String getUrl() {
            return ImageUploader.this.baseUrl;
        }

        @Override
        public String getRequestModuleName() {
            return ImageUploader.this.uploadPath;
        }

        @Override
        public Header[] getHeaders() {
            return new Header[]{new BasicHeader("Authorization", this.authorization)};
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The file is read from disk when the request is sent, so it must still exist then;
            // ImageUploadHelper deletes temporary copies only after upload returns.
            return new FileEntity(new File(this.filePath), this.contentType);
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }
}
