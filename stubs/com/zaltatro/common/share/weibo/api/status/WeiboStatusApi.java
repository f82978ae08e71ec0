// Stand-in for the Weibo open API's status (post) client: the Weibo service and the app key it signs
// with can't be had, so no post is sent and every post ends in the listener's onError.
package com.zaltatro.common.share.weibo.api.status;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.common.share.weibo.api.RequestListener;
import com.zaltatro.common.useraccount.utils.AccessToken;

public class WeiboStatusApi {

    public WeiboStatusApi(Context context, AccessToken token) {
    }

    /** Posts a text status: fails here. */
    public void postText(String content, String lat, String lon, RequestListener listener) {
        fail(listener);
    }

    /** Posts a status with a picture: fails here. */
    public void postImage(String content, Bitmap image, String lat, String lon, RequestListener listener) {
        fail(listener);
    }

    private void fail(RequestListener listener) {
        if (listener != null) {
            listener.onError(new IllegalStateException("weibo unavailable"));
        }
    }
}
