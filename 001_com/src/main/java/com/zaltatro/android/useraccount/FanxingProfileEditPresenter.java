/*
 * Edits a Fanxing user's avatar and nickname by calling FanxingUserApi and then waiting for the
 * matching result events on the main thread. uploadAvatar and updateNickName each show a loading
 * dialog and return at once. The matching onEventMainThread handler dismisses that dialog and
 * shows either a success message or the event's errorMsg. attachView has to run before either
 * request, because it sets view and registers this object for the result events; detachView
 * unregisters it.
 */
package com.zaltatro.android.useraccount;

import com.zaltatro.framework.events.EventBusKeys;

import android.graphics.Bitmap;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.useraccount.ProfileEditContract.ProfileEditPresenter;
import com.zaltatro.android.useraccount.ProfileEditContract.ProfileEditView;
import com.zaltatro.android.useraccount.event.KeyCountPair;
import com.zaltatro.android.userCenter.avatar.AvatarChangedEvent;
import com.zaltatro.fanxing.user.FanxingUserApi;
import com.zaltatro.fanxing.user.ModifyUserIconResultEvent;
import com.zaltatro.fanxing.user.ModifyUserNameResultEvent;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class FanxingProfileEditPresenter implements ProfileEditPresenter {
    private ProfileEditView view;
    private int fromType;
    /**
     * Holds the name passed to the last updateNickName call, so the name-result handler can hand
     * that same name to the view and to the broadcast.
     */
    private String nickName;

    public FanxingProfileEditPresenter(int fromType) {
        this.fromType = fromType;
    }

    @Override
    public void uploadAvatar(Bitmap bitmap) {
        view.showLoadingDialog();
        FanxingUserApi.uploadIcon(KGApplication.getContext(), bitmap);
    }

    @Override
    public void updateNickName(final String nickName) {
        view.showLoadingDialog();
        this.nickName = nickName;
        FanxingUserApi.modifyUserName(nickName);
    }

    public void onEventMainThread(ModifyUserIconResultEvent event) {
        view.dismissLoadingDialog();
        if (event.isSuccess) {
            // Other listeners get the new avatar path together with fromType, the entry point this
            // presenter was built for.
            EventBus.getDefault().post(new AvatarChangedEvent(event.path, fromType));
            view.onAvatarUploadSuccess(event.path);
            view.showMessage(R.string.upload_image_success);
        } else {
            view.showMessage(event.errorMsg);
        }
    }

    public void onEventMainThread(ModifyUserNameResultEvent event) {
        view.dismissLoadingDialog();
        if (event.isSuccess) {
            view.onNickNameUploadSuccess(nickName);
            // Broadcasts the requested nickname, tagged with fromType, as a KeyCountPair event.
            EventBus.getDefault().post(new KeyCountPair(nickName, fromType));
            view.showMessage("修改昵称成功");
        } else {
            view.showMessage(event.errorMsg);
        }
    }

    @Override
    public void attachView(ProfileEditView view) {
        this.view = view;
        EventBusKeys.register(getClass().getClassLoader(), FanxingProfileEditPresenter.class.getName(), this);
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
    }
}
