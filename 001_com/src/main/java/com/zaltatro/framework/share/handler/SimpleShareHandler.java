/*
 * Base for full-screen share dialogs that hold one payload of type T, like BaseShareHandler but
 * without its APM reporting and title logic. It copies the caller's params into a new map, builds
 * one ShareDispatcher on first use through getBackgroundDrawable, sends both WeChat entries to the
 * abstract handleShare, and forwards activity results to the dispatcher after the parent.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.sharev2.dialog.FullScreenShareDialog;

import java.util.HashMap;

public abstract class SimpleShareHandler<T> extends FullScreenShareDialog {
    /**
     * The tag uses BaseShareHandler's simple name, not this class's.
     */
    protected static String logTag3 = BaseShareHandler.class.getSimpleName();
    protected T shareData;
    private ShareDispatcher shareHelper;


    public SimpleShareHandler(T data, HashMap<String, Object> params) {

        this.shareData = data;
        // A new map is always created, so a null argument leaves an empty map and later changes to
        // the caller's map are not seen.
        this.params = new HashMap<String, Object>();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    protected ShareDispatcher getBackgroundDrawable() {
        if (shareHelper == null) {
            shareHelper = new ShareDispatcher(activity);

        }
        return shareHelper;
    }

    @Override
    protected ActivityShareModel getShareModel() {
        // Reads the field directly, so getBackgroundDrawable must have run before this is called.
        if (shareHelper.hasQqShare()) {
            return shareHelper.getQqShare().getShareModel();
        } else {
            return null;
        }
    }

    @Override
    public boolean shareToWeixin(ShareItem item) {
        return handleShare(true);
    }

    @Override
    public boolean shareToWeixinTimeline(ShareItem item) {
        return handleShare(false);
    }

    /**
     * true for a WeChat friend share, false for the timeline; subclasses decide the return value.
     */
    protected abstract boolean handleShare(boolean wechatOrTimeline);



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getBackgroundDrawable().onActivityResult(requestCode, resultCode, data);
    }
}
