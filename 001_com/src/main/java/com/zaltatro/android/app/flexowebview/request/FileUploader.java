package com.zaltatro.android.app.flexowebview.request;

import com.zaltatro.android.app.eq.comment.protocol.SoundAuthorizer;
import com.zaltatro.android.app.eq.comment.protocol.SoundUploader;

import java.io.File;

/**
 * Uploads a file that a web page asked for into a bucket of the file store: the store first
 * grants the upload, then takes the file.
 */
public class FileUploader {

    /** Never null; not successful when the grant or the upload fails. */
    public SoundUploader.UploadResult upload(File file, String bucket) {
        SoundUploader.UploadResult result = new SoundUploader.UploadResult();
        SoundAuthorizer.AuthorizeResult grant = SoundAuthorizer.authorize(bucket);
        if (!grant.isSuccess()) {
            return result;
        }
        SoundUploader.UploadOutcome outcome = new SoundUploader().upload(grant.uploadUrl, file.getPath(), grant.token);
        result.success = outcome.isSuccess();
        result.filename = outcome.fileKey;
        result.url = outcome.url;
        return result;
    }
}
