package com.zaltatro.android.app;

import org.junit.Test;

/** The user region's jobs open from the running app. */
public class UserJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.userCenter.GuestCloudMusicListFragment",
                "com.zaltatro.android.userCenter.SearchFriendFragment",
                "com.zaltatro.android.userCenter.UserInfoFragment",
                "com.zaltatro.android.userCenter.UserInfosMainFragment",
                "com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment",
                "com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity",
                "com.zaltatro.android.useraccount.ModifyAvatarAndNameActivity",
                "com.zaltatro.android.useraccount.ModifyUserInfoActivity",
                "com.zaltatro.android.useraccount.ModifyUserJobActivity",
                "com.zaltatro.android.useraccount.UserAccountSettingActivity",
                "com.zaltatro.common.useraccount.app.AccountBindingHelpActivity",
                "com.zaltatro.common.useraccount.app.AccountHelperAnswerActivity",
                "com.zaltatro.common.useraccount.app.BindOldEmailCompleteActivity",
                "com.zaltatro.common.useraccount.app.CloudLoginActivity",
                "com.zaltatro.common.useraccount.app.CloudRegisterFragment",
                "com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity",
                "com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity",
                "com.zaltatro.common.useraccount.app.LoginVerifySucceedActivity",
                "com.zaltatro.common.useraccount.app.OldRetrieveByEmailActivity",
                "com.zaltatro.common.useraccount.app.RegByMobileVerdifyActivity",
                "com.zaltatro.common.useraccount.app.RegByUserNameActivity",
                "com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity",
                "com.zaltatro.common.userinfo.SetPasswordActivity",
                "com.zaltatro.common.userinfo.UnbindMobileSucceedActivity",
                "com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity");
    }
}
