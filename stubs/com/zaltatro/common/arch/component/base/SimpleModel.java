// Stand-in for the QZone share model base (the QQ client and its open SDK can't be had here):
// QZone is not available, nothing is sent, and a share ends in the callback's failure hook.
package com.zaltatro.common.arch.component.base;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.share.model.ShareCallback;
import com.zaltatro.common.share.model.ShareSuccess;

public class SimpleModel {

    private static final String NOT_INSTALLED = "QQ空间不可用";

    public void init() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void share(Activity activity, ShareCallback callback, String title, String content, String url,
                      String imageUrl) {
        callback.onFailure(new ShareSuccess(NOT_INSTALLED));
    }

    public void shareWithType(Activity activity, String link, ShareCallback callback, String title, String content,
                              String desc, String url, int type) {
        callback.onFailure(new ShareSuccess(NOT_INSTALLED));
    }
}
