// Stand-in for the QQ share model base (the QQ client and its open SDK can't be had here): QQ
// counts as not installed, nothing is sent, and a share ends in the callback's failure hook.
package com.zaltatro.common.arch.component.base;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.share.model.ShareCallback;
import com.zaltatro.common.share.model.ShareSuccess;

public class BaseModel {

    private static final String NOT_INSTALLED = "QQ未安装";

    public static boolean isAppInstalled(Activity activity) {
        return false;
    }

    public static boolean isQzoneAvailable(Activity activity) {
        return false;
    }

    public void reset() {
    }

    public void setSharePath(String path) {
    }

    public void setSharing(boolean sharing) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareToQq(Activity activity, ShareCallback callback, String title, String desc, String url,
                          String imagePath) {
        callback.onFailure(new ShareSuccess(NOT_INSTALLED));
    }

    public void shareToQqWithTitle(Activity activity, String appName, ShareCallback callback, String title,
                                   String desc, String url, String imagePath) {
        callback.onFailure(new ShareSuccess(NOT_INSTALLED));
    }
}
