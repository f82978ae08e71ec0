/*
 * Adapts the profile-edit view callbacks to two abstract hooks for subclasses: avatar upload
 * success goes to onAvatarUpdateSuccess and presenter hand-off to setAvatarPresenter. Both message
 * forms go to showToast, and nickname results are ignored.
 */
package com.zaltatro.android.useraccount;

import androidx.annotation.StringRes;

public abstract class ModifyAvatarBaseActivity extends ModifyInfoActivityBase implements ProfileEditContract.ProfileEditView {
    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onAvatarUploadSuccess(String path) {
        onAvatarUpdateSuccess(path);
    }

    /**
     * Left empty because subclasses of this base only deal with avatar changes.
     */
    @Override
    public void onNickNameUploadSuccess(String nickName) {

    }

    @Override
    public void showMessage(@StringRes int id) {
        showToast(getString(id));
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void setPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        // Attaching the presenter, or not, is left to the subclass's setAvatarPresenter.
        setAvatarPresenter(presenter);
    }

    public abstract void onAvatarUpdateSuccess(String path);

    public abstract void setAvatarPresenter(ProfileEditContract.ProfileEditPresenter presenter);

}
