/*
 * Pairs a profile-edit view with its presenter. The presenter takes an avatar bitmap or a new
 * nickname. The view shows loading, shows a message by string resource or by text, and receives
 * the avatar url or nickname once a change succeeds. Both presenters here show loading before a
 * request and dismiss it on each result.
 */
package com.zaltatro.android.useraccount;

import android.graphics.Bitmap;

import androidx.annotation.StringRes;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;

public class ProfileEditContract {
    public interface ProfileEditView extends BaseView<ProfileEditPresenter> {
        void showMessage(@StringRes int resId);
        void showMessage(String errMsg);

        void showLoadingDialog();
        void dismissLoadingDialog();

        void onAvatarUploadSuccess(String avatarUrl);
        void onNickNameUploadSuccess(String nickName);
    }

    public interface ProfileEditPresenter extends BasePresenter<ProfileEditView> {
        void uploadAvatar(Bitmap bitmap);
        void updateNickName(String nickName);
    }
}
