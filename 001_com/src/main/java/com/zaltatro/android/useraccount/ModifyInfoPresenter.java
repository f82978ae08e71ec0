/*
 * Uploads a new avatar and changes the nickname through RxJava chains. The file and network work
 * runs on the io scheduler, and the result is handled on the main thread, where the view is
 * updated and app-wide events are posted. attachView must run before either operation, because it
 * sets both the view and the RequestManager that each subscription is added to; detachView clears
 * that manager. The type given to the constructor decides the secret flag sent with both requests.
 */
package com.zaltatro.android.useraccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.userCenter.avatar.AvatarChangedEvent;
import com.zaltatro.android.useraccount.event.KeyCountPair;
import com.zaltatro.android.useraccount.webbridge.ErrorMessageHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.login.AvatarUpdater;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModifyInfoPresenter implements ProfileEditContract.ProfileEditPresenter {

    private boolean isSecret;
    private ProfileEditContract.ProfileEditView view;
    private RequestManager subscriptions;
    private int type;

    public ModifyInfoPresenter(int type) {
        this.type = type;
        // Only type 1 marks requests as secret; for example, type 0 or 2 sends false.
        this.isSecret = this.type == 1;
    }

    @Override
    public void uploadAvatar(Bitmap bitmap) {
        view.showLoadingDialog();
        Subscription subscription = Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, AvatarUploadResult>() {

                    @Override
                    public AvatarUploadResult call(Bitmap bitmap) {
                        // The old file at avatarPath is deleted before the bitmap is compressed to
                        // JPEG at that path, so the file holds only the new image when the upload
                        // starts.
                        FileUtils.deleteFile(CameraUtils.avatarPath);
                        ImageUtil.compressToFile(bitmap, CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
                        AvatarUpdater updater = new AvatarUpdater();
                        return updater.updateAvatarPrivate(isSecret);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AvatarUploadResult, String>() {

                    @Override
                    public String call(AvatarUploadResult result) {
                        // The dialog is dismissed first, so it closes whatever the outcome is.
                        view.dismissLoadingDialog();
                        if (result.success) {
                            view.showMessage(R.string.upload_image_success);
                            // On success the view receives the image URL stored in the settings,
                            // and one broadcast plus two EventBus events announce the change to
                            // other screens.
                            view.onAvatarUploadSuccess(CommonSettingPrefs.getInstance().getUserImageUrl());
                            BroadcastUtils.send(new Intent("com.zaltatro.android.action.user_avatar_update"));
                            EventBus.getDefault().post(new UserAccountInfo(1));
                            EventBus.getDefault().post(new AvatarChangedEvent(CommonSettingPrefs.getInstance().getUserImageUrl(),0));
                        } else {
                            if (!TextUtils.isEmpty(result.message))
                                view.showMessage(result.message);
                            else
                                view.showMessage(R.string.net_error);
                        }
                        // The mapped value is not used; the chain runs for its side effects, and
                        // subscribe() starts it.
                        return null;
                    }
                })
                .subscribe();
        subscriptions.add(subscription);
    }

    @Override
    public void updateNickName(final String nickName) {
        view.showLoadingDialog();
        Subscription subscription = Observable.just(nickName)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, UpdateUserInfoProtocol.UpdateResponse>() {

                    @Override
                    public UpdateUserInfoProtocol.UpdateResponse call(String s) {
                        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
                        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
                        updateUserInfo.setNickname(s);
                        updateUserInfo.setSecret(isSecret);
                        // The profile to update is the one of the logged-in user reported by
                        // UserVipHelper.
                        String userId = String.valueOf(UserVipHelper.getLoginUserId());
                        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateProfile(userId, updateUserInfo);
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<UpdateUserInfoProtocol.UpdateResponse, Object>() {

                    @Override
                    public Object call(UpdateUserInfoProtocol.UpdateResponse response) {
                        view.dismissLoadingDialog();
                        if (response.status == 1) {
                            view.showMessage("修改昵称成功");
                            view.onNickNameUploadSuccess(nickName);
                            // A successful rename is copied into UserVipHelper and the settings
                            // before two events announce it.
                            UserVipHelper.setNickname(nickName);
                            CommonSettingPrefs.getInstance().setLoveLoginNickName(nickName);
                            EventBus.getDefault().post(new UserAccountInfo(2, nickName));
                            EventBus.getDefault().post(new KeyCountPair(nickName,0));
                        } else {
                            // Errors are mapped in this order: 20010 and 30710 first, then any
                            // code ErrorMessageHelper recognises, and otherwise the generic
                            // failure text.
                            if (response.errorCode == 20010)
                                view.showMessage("昵称字符超出范围");
                            else if (response.errorCode == 30710)//用户名已存在
                                view.showMessage("用户名已存在");
                            else if (ErrorMessageHelper.isKnownError(response.errorCode)) {
                                view.showMessage(ErrorMessageHelper.getErrorMessage());
                            }else
                                view.showMessage("修改昵称失败");
                        }
                        return null;
                    }
                }).subscribe();
        subscriptions.add(subscription);
    }

    @Override
    public void attachView(ProfileEditContract.ProfileEditView view) {
        this.view = view;
        subscriptions = RequestManager.getInstance();
    }

    @Override
    public void detachView() {
        subscriptions.clear();
    }

}
