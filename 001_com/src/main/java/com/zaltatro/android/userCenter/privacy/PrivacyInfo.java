package com.zaltatro.android.userCenter.privacy;

/**
 * The user's privacy settings as the privacy protocols read and write them: who may see the
 * profile (info_visible, 0 to 2) and whether moment comments are for friends only
 * (comment_visible); -1 while unknown.
 */
public class PrivacyInfo {

    public int status;
    public int errorCode;
    public int infoVisible = -1;
    public int commentVisible = -1;

    public boolean isSuccess() {
        return status == 1;
    }
}
