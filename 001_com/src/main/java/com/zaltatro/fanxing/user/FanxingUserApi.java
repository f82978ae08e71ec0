package com.zaltatro.fanxing.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.imp.UpdateProfileProtocol;
import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploadEntity;
import com.zaltatro.fanxing.pro.imp.picture.PictureUploader;

import de.greenrobot.event.EventBus;

/**
 * Changes the signed-in live user's avatar or nickname; each outcome is posted on the EventBus
 * (ModifyUserIconResultEvent, ModifyUserNameResultEvent).
 */
public class FanxingUserApi {

    /** Uploads the picture, then makes the stored file the user's avatar. */
    public static void uploadIcon(final Context context, Bitmap bitmap) {
        new PictureUploader(context, "fxuserlogo").upload(bitmap, new ResultCallback<FxPictureUploadEntity>() {
            @Override
            public void onSuccess(FxPictureUploadEntity entity) {
                if (entity == null) {
                    EventBus.getDefault().post(new ModifyUserIconResultEvent(false, null, null));
                    return;
                }
                final String path = entity.filename;
                new UpdateProfileProtocol(context).updateProfile(GlobalUserManager.getFanxingId(), "", path,
                        GlobalUserManager.getCurrentUserInfo().sex, "", 1, new UpdateProfileProtocol.Callback() {
                            @Override
                            public void onSuccess(Boolean done) {
                                EventBus.getDefault().post(new ModifyUserIconResultEvent(true, path, null));
                            }

                            @Override
                            public void onFailure(int code, String text, ErrorResponse errorResponse) {
                                EventBus.getDefault().post(new ModifyUserIconResultEvent(false, null, text));
                            }
                        });
            }

            @Override
            public void onFailure(int code, String text, ErrorResponse errorResponse) {
                EventBus.getDefault().post(new ModifyUserIconResultEvent(false, null, text));
            }
        });
    }

    public static void modifyUserName(String nickName) {
        new UpdateProfileProtocol(KGCommonApplication.getContext()).updateProfile(GlobalUserManager.getFanxingId(),
                nickName, "", GlobalUserManager.getCurrentUserInfo().sex, "", 2, new UpdateProfileProtocol.Callback() {
                    @Override
                    public void onSuccess(Boolean done) {
                        EventBus.getDefault().post(new ModifyUserNameResultEvent(true, null));
                    }

                    @Override
                    public void onFailure(int code, String text, ErrorResponse errorResponse) {
                        EventBus.getDefault().post(new ModifyUserNameResultEvent(false, text));
                    }
                });
    }
}
