package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when a song's upload to the music cloud ended: whether it worked, the file's hash and
 * the error type.
 */
public class CloudUploadResultEvent {

    private final boolean success;
    private final String fileHash;
    private final int errorType;

    public CloudUploadResultEvent(boolean success, String fileHash, int errorType) {
        this.success = success;
        this.fileHash = fileHash;
        this.errorType = errorType;
    }
}
