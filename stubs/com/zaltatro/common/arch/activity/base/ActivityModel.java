// Stand-in for the Weibo share and sign-in model base: the Weibo SDK is served, but the app key it
// registers with lives in the native key store, which can't be had, so Weibo counts as unavailable:
// sign-in ends in onError, shares send nothing and no result comes back.
package com.zaltatro.common.arch.activity.base;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.io.File;

public class ActivityModel {

    protected final Activity activity;

    public ActivityModel(Activity activity) {
        this.activity = activity;
    }

    public boolean isEnabled() {
        return false;
    }

    public void authorize(WbAuthListener listener) {
        listener.onError(new UiError(-1, "weibo unavailable", null));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleIntent(Intent intent, Activity host) {
    }

    public void share(String imagePath, String text) {
    }

    public void share(File image, String text) {
    }

    public void shareFile(String filePath, String text) {
    }

    public void setContent(String imagePath, String text) {
    }
}
