/*
 * Uploads an image and returns the URL from the JSON reply. uploadBitmap compresses a bitmap to
 * JPEG at the AccidentalMeetingPaths image path, then calls uploadFile. uploadFile sends the file
 * as a multipart "img" POST through ImageUploadProtocol and RequestExecutor2, then reads status
 * and url from the response. If progressListener is set before uploading, the request body is
 * built as a ProgressMultipartEntity that reports to it. Every failure is raised as an exception
 * rather than returned.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.app.fanxing.base.error.FanxingErrorException;
import com.zaltatro.android.app.player.comment.AccidentalMeetingPaths;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class ImageUploader {


    /**
     * When ImageUtil.compressToFile reports failure, a FileNotFoundException is thrown and nothing
     * is uploaded.
     */
    public String uploadBitmap(Bitmap bitmap) throws Exception {
        String path = AccidentalMeetingPaths.getAccidentalImagePath();
        boolean compressed = ImageUtil.compressToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
        if (compressed) {
            return uploadFile(new File(path));
        } else {
            throw new FileNotFoundException();
        }
    }

    /**
     * Package-private with no setter, so callers in this package assign it directly before
     * uploading. The inner protocol reads it when it builds the request body.
     */
    ProgressMultipartEntity.ProgressListener progressListener;

    /**
     * A null, directory or missing file throws FileNotFoundException. An empty response throws
     * SplashException. Status 1 returns "url", which org.json's optString turns into "" if absent.
     * Any other status, including a missing one that optInt reads as 0, throws
     * FanxingErrorException with "error_code" and "message".
     */
    public String uploadFile(File file) throws Exception {
        if (file != null && !file.isDirectory() && file.exists()) {
            ImageUploadProtocol protocol = new ImageUploadProtocol(file);
            CountersignRequest request = new CountersignRequest((Map<String, ?>) null, null, null);
            RequestExecutor2.create().execute(protocol, request);

            // The executor writes the response into the request object, so the text is read from
            // there after execute returns.
            String json = request.getResponseText();
            if (TextUtils.isEmpty(json)) {
                throw new SplashException("Response JSON Cannot be Empty");
            }

            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                return jsonObject.optString("url");
            } else {
                throw new FanxingErrorException(jsonObject.optInt("error_code"), jsonObject.optString("message"));
            }
        }

        throw new FileNotFoundException();
    }

    /**
     * A non-static inner class, so it can read the outer instance's progressListener when building
     * the body.
     */
    private class ImageUploadProtocol extends BaseProtocol {

        private File file;

        public ImageUploadProtocol(File file) {
            this.file = file;
        }

        @Override
        public String getRequestModuleName() {
            return "UploadAccMeetingImageProtocol";
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return "http://www2.musicapp.example/node/node_song_report/uploadImg";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Rechecks the file because the body is built later than the checks in uploadFile;
            // returning null sends no body.
            if (file == null || file.isDirectory() || !file.exists()) {
                return null;
            }
            MultipartEntity entity = null;
            if (progressListener != null)
                entity = new ProgressMultipartEntity(progressListener);
            else
                entity = new MultipartEntity();
            // The file goes out in a single form field named "img".
            FormBodyPart bodyPart = new FormBodyPart("img", new FileBody(new FileHelper2(file.getPath())));
            Header header = bodyPart.getHeader();
            if (header != null) {
                // The FileBody's default Content-Type is removed and replaced with the MIME type
                // that FileUtils.getMimeType derives from the file path.
                header.removeFields("Content-Type");
                bodyPart.addField("Content-Type",
                        com.zaltatro.common.utils.FileUtils.getMimeType(file.getPath()));
            }
            entity.addPart(bodyPart);
            return entity;
        }
    }
}
