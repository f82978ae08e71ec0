package com.zaltatro.android.app.eq.comment.protocol.upload;

/**
 * The outcome of a file upload to the file store: whether it was stored, the name the store keeps
 * it under, and the address it can be fetched from.
 */
public class UploadResult {

    public boolean success;
    public String filename;
    public String url;

    public boolean isSuccess() {
        return success;
    }
}
