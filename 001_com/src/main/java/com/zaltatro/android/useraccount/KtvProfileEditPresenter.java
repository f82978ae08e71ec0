/*
 * Edits a KTV user's avatar and nickname through request callbacks rather than bus events. An
 * avatar is first sent by ImageUploader under the "sing_img" key. The uploader's onError callback
 * receives the uploaded url and issues AvatarSaveRequest, whose success passes a 280 thumbnail url
 * to the view and to an AvatarChangedEvent. A nickname goes straight to NickNameUpdateRequest with
 * the requestType given at construction. All three failure callbacks dismiss the loading dialog
 * and show the server message, or the net_error string when that message is empty.
 */
package com.zaltatro.android.useraccount;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.useraccount.ProfileEditContract.ProfileEditPresenter;
import com.zaltatro.android.useraccount.ProfileEditContract.ProfileEditView;
import com.zaltatro.android.useraccount.event.KeyCountPair;
import com.zaltatro.android.userCenter.avatar.AvatarChangedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.ktv.android.protocol.user.AvatarSaveRequest;
import com.zaltatro.ktv.android.protocol.user.NickNameUpdateRequest;
import com.zaltatro.ktv.android.common.misc.ImageUploader;
import com.zaltatro.ktv.android.common.misc.UrlUtils;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class KtvProfileEditPresenter implements ProfileEditPresenter {
    private ProfileEditView view;
    private int fromType;
    /**
     * Passed unchanged to NickNameUpdateRequest.update on every nickname change.
     */
    private int requestType;

    public KtvProfileEditPresenter(int fromType, int requestType){
        this.fromType = fromType;
        this.requestType = requestType;
    }

    @Override
    public void uploadAvatar(Bitmap bitmap) {
        view.showLoadingDialog();

        new ImageUploader(KGApplication.getContext(), "sing_img")
                .upload(bitmap, new ImageUploader.UploadListener2() {

                    // In this flow the url handed to onError is the one saved as the new avatar,
                    // so the save request is made only when the uploader calls this method.
                    @Override
                    public void onError(final String url) {
                        new AvatarSaveRequest(KGCommonApplication.getContext()).save(url, new AvatarSaveRequest.ResultCallback() {

                            @Override
                            public void onSuccess(Boolean result) {
                                view.dismissLoadingDialog();
                                view.showMessage(R.string.upload_image_success);
                                // Both the view and the broadcast get
                                // UrlUtils.getThumbUrl280(url), the 280 thumbnail form, rather
                                // than the raw url.
                                view.onAvatarUploadSuccess(UrlUtils.getThumbUrl280(url));
                                EventBus.getDefault().post(new AvatarChangedEvent(UrlUtils.getThumbUrl280(url), fromType));
                            }

                            @Override
                            public void onFailure(int code, String errMsg, ErrorType type) {
                                view.dismissLoadingDialog();
                                // A null or empty errMsg falls back to the net_error string
                                // resource; otherwise the server text is shown as is.
                                if (TextUtils.isEmpty(errMsg)) {
                                    view.showMessage(R.string.net_error);
                                }
                                else {
                                    view.showMessage(errMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErrorCode(String errMsg, ErrorType type) {
                        view.dismissLoadingDialog();
                        if (TextUtils.isEmpty(errMsg)) {
                            view.showMessage(R.string.net_error);
                        }
                        else {
                            view.showMessage(errMsg);
                        }
                    }

                });
    }

    @Override
    public void updateNickName(final String nickName) {
        // view must be attached before this is called, or the dereference throws a
        // NullPointerException.
        this.view.showLoadingDialog();
        new NickNameUpdateRequest(KGApplication.getContext())
                .update(nickName, requestType, new NickNameUpdateRequest.ResultCallback() {
                    @Override
                    public void onSuccess(Boolean result) {
                        view.dismissLoadingDialog();
                        view.showMessage("修改昵称成功");
                        // Order on success: the message is shown, then the broadcast goes out,
                        // then the view gets the new name.
                        EventBus.getDefault().post(new KeyCountPair(nickName, fromType));
                        view.onNickNameUploadSuccess(nickName);
                    }

                    @Override
                    public void onFailure(int code, String errMsg, ErrorType type) {
                        view.dismissLoadingDialog();
                        if (TextUtils.isEmpty(errMsg)) {
                            view.showMessage(R.string.net_error);
                        }
                        else {
                            view.showMessage(errMsg);
                        }
                    }
                });
    }

    @Override
    public void attachView(ProfileEditView view) {
        // Only stores the view; nothing is registered here, so detachView has nothing to undo.
        this.view = view;
    }

    @Override
    public void detachView() {

    }
}
