package com.zaltatro.common.useraccount.entity;

/**
 * The outcome of uploading a new avatar and setting it on the profile: success, else the
 * server's message ("" when there is none).
 */
public class AvatarUploadResult {

    public final boolean success;
    public final String message;

    public AvatarUploadResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
