package com.zaltatro.android.app.file.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.comment.protocol.SoundAuthorizer;
import com.zaltatro.android.app.file.entity.CompleteResult;
import com.zaltatro.android.app.player.comment.AccidentalMeetingPaths;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.common.utils.ImageUtil;

import java.io.FileNotFoundException;

/**
 * Uploads images to the file store: getAuthorization asks the store for the right to upload into
 * the image bucket (SoundAuthorizer, the store's grant) and keeps the address it names; upload
 * sends one bitmap there as a JPEG with that token and answers the stored file's name.
 * Call both off the main thread.
 */
public class UploadManager2 {

    /** The file store bucket the images go to. */
    private static final String IMAGE_BUCKET = "image";

    private static volatile UploadManager2 instance;

    /** The upload address named by the last grant. */
    private volatile String uploadUrl;

    private UploadManager2() {
    }

    public static UploadManager2 getInstance() {
        if (instance == null) {
            synchronized (UploadManager2.class) {
                if (instance == null) {
                    instance = new UploadManager2();
                }
            }
        }
        return instance;
    }

    /** The upload token of a fresh grant; null when the store refuses or can't be reached. */
    public String getAuthorization() {
        SoundAuthorizer.AuthorizeResult result = SoundAuthorizer.authorize(IMAGE_BUCKET);
        if (!result.isSuccess()) {
            return null;
        }
        uploadUrl = result.uploadUrl;
        return result.token;
    }

    /**
     * Null without a grant or bitmap; otherwise the store's answer (data null and error_code the
     * answer's status when it refused). Throws FileNotFoundException when the bitmap can't be
     * written.
     */
    public static CompleteResult upload(String authorization, Bitmap bitmap) throws Exception {
        String url = getInstance().uploadUrl;
        if (TextUtils.isEmpty(authorization) || TextUtils.isEmpty(url) || bitmap == null) {
            return null;
        }
        String path = AccidentalMeetingPaths.getAccidentalImagePath();
        if (!ImageUtil.compressToFile(bitmap, path, Bitmap.CompressFormat.JPEG)) {
            throw new FileNotFoundException(path);
        }
        ImageUploader.UploadResponse response = new ImageUploader(url, "UploadManager2")
                .upload(path, authorization, true, "jpg");
        if (response == null) {
            return null;
        }
        CompleteResult result = new CompleteResult();
        if (response.isSuccess() && !TextUtils.isEmpty(response.getFileName())) {
            result.data = new CompleteResult.Data();
            result.data.xbssfilename = response.getFileName();
        } else {
            result.error_code = response.status;
        }
        return result;
    }
}
