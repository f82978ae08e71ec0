/*
 * Declares the callbacks ReceiveImgsPresenter drives on its screen: save outcomes, zoom content as
 * a Bitmap or GifDrawable, and the original download's progress, success and error. The getContext
 * the presenter calls for saves and GIF decoding comes from BaseView.
 */
package com.zaltatro.android.app.msgchat.image.receive;

import android.graphics.Bitmap;

import com.zaltatro.android.app.msgchat.image.base.BaseView;
import com.zaltatro.android.app.uiloader.core.assist.FailReason;
import com.zaltatro.android.app.uiloader.core.gif.GifDrawable;

/**
 * 收图UI接口
 */

public interface ReceiveImgsPreviewView extends BaseView {
    void hideLoadOriginImgBtn();
    void saveImageSuccess();
    void saveImageFailed();
    void saveImageNoExist();
    void saveImageNotEnoughDiskSpace();
    void saveImageNoSDCard();
    void setZoomBitmap(Bitmap bitmap, boolean isOriginal);
    void setGifDrawable(GifDrawable gifDrawable);
    void showLoadOriginProgress(int progress);
    void showLoadOriginSucess(String uri, Bitmap loadedBitmap);
    void showLoadOriginSucess(String uri, GifDrawable gifDrawable);
    void showLoadOriginError(FailReason failReason);
}
