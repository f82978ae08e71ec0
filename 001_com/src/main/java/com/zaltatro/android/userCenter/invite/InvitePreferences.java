/*
 * Stores per-user contact-upload flags in the "contact_friend" preferences, keyed by user id so
 * several accounts on one device keep separate values.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.preferences.BasePreferences;

public final class InvitePreferences extends BasePreferences {

    protected InvitePreferences() {
        super("contact_friend");
    }

    private static InvitePreferences instance;

    /**
     * Lazily created on first use; synchronized so concurrent callers share one instance.
     */
    public synchronized static InvitePreferences getInstance() {
        if (instance == null) {
            instance = new InvitePreferences();
        }
        return instance;
    }

    /**
     * E.g. user 42 maps to "upload_state_42".
     */
    private static String uploadStateKey(long userId) {
        return String.format("upload_state_%d", userId);
    }

    private static String fullUploadKey(long userId) {
        return String.format("full_upload_%d", userId);
    }

    public void setUploadState(long userId, boolean state) {
        putBoolean(uploadStateKey(userId), state);
    }

    /**
     * Returns false for a user never recorded.
     */
    public boolean getUploadState(long userId) {
        return getBoolean(uploadStateKey(userId), false);
    }

    public void setFullUpload(long userId, boolean state) {
        putBoolean(fullUploadKey(userId), state);
    }

    public boolean isFullUpload(long userId) {
        return getBoolean(fullUploadKey(userId), false);
    }

}
