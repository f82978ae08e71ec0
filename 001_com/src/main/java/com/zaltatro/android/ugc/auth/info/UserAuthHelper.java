package com.zaltatro.android.ugc.auth.info;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.login.AvatarUpdater;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.entity.UserInfo;

public class UserAuthHelper {

    public static final String[] defaultAvatarUrls = {
            "http://img.example/icons/165/20160705/20160705095852117700.jpg",
            "http://img.example/icons/165/20160113/20160113180717663307.jpg"};

    /**
     * Needs a logged-in user, since userInfo is used unchecked. Returns null when the fetch
     * returns null or reports failure.
     */
    public UserPrivateInfoResultInfo getPrivateInfo() {
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        UserPrivateInfoResultInfo info = new UserInfoFetcher2().fetchMyUserInfo(KGCommonApplication.getContext(), userInfo.userId, userInfo.token);
        if (info != null && info.isSuccess()) {
            return info;
        }

        return null;
    }

    /**
     * The mobile number as shown on the page: first three and last four digits, the rest hidden.
     */
    public String encryptValue(String value) {
        return AccountCodec.encodeMobile(value);
    }

    /**
     * Uploads the picture saved at CameraUtils.avatarPath as the user's avatar and returns the
     * result of updateAvatar() as is, with no success check.
     */
    public AvatarUploadResult getAccountInfo() {
        return new AvatarUpdater().updateAvatar();
    }
}
