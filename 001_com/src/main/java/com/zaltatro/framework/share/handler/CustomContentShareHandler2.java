/*
 * Shares one ShareCustomContent to a channel picked by an integer type, without a dialog tap.
 * onCreate hands the share to TaskExecutor, and shareByType calls the matching channel method and
 * finishes the activity when that method returns true. Each channel method takes title, content,
 * image URL and page URL from shareContent and passes them to a dispatcher reached through
 * getColorFilter, which builds one ShareDispatcher per handler on first use. Item clicks are
 * ignored, and activity results go to the dispatcher after the parent sees them.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.wxapi.WeixinShareHelper;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.sharev2.tools.ShareBaseFragment;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.helper.ShareHelper;

/**
 * 通用的自定义内容的处理器
 * <p/>
 * 把内容都放在ShareCustomContent中
 */
public class CustomContentShareHandler2 extends ShareBaseFragment {


    /**
     * Set in the constructor and again by shareByType; every channel method dereferences it, so it
     * must be non-null before the share runs.
     */
    protected ShareCustomContent shareContent;
    /**
     * Channel code read by shareByType when onCreate queues the share.
     */
    private int shareType;

    public CustomContentShareHandler2(int type, ShareCustomContent shareCustomContent) {
        super();
        this.shareType = type;
        this.shareContent = shareCustomContent;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The share is handed to TaskExecutor instead of running inside onCreate.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                shareByType(shareType,shareContent);
            }
        });
    }



    /**
     * Type 1 is the WeChat timeline, 2 a WeChat friend, 3 QQ, 4 shareToWeibo, 5 Qzone and 6
     * shareToOther. Items are passed as null. An unknown type keeps bNeedFinish true, so the
     * activity closes without sharing.
     */
    private void shareByType(int shareType,ShareCustomContent customContent) {
        // Reassigns the field so the channel methods read the content passed in here.
        shareContent = customContent;
        boolean bNeedFinish = true;
        switch (shareType) {
            case 1:
                bNeedFinish = shareToWeixinTimeline(null);
                break;
            case 2:
                bNeedFinish = shareToWeixin(null);
                break;
            case 3:
                bNeedFinish = shareToQQ(null);
                break;
            case 4:
                bNeedFinish = shareToWeibo(null);
                break;
            case 5:
                bNeedFinish = shareToQZone(null);
                break;
            case 6:
                bNeedFinish = shareToOther(null);
                break;
        }
        // Example: type 2 goes to shareToWeixin, whose shareWithChannel returns true, so the
        // activity finishes; a channel method returning false leaves it open.
        if (bNeedFinish) {
            activity.finish();
        }
    }

    /**
     * Lazy dispatcher accessor; getShareModel and every channel accessor below go through it.
     */
    protected ShareDispatcher getColorFilter() {
        if (shareHelper == null) {
            shareHelper = new ShareDispatcher(activity);
        }
        return shareHelper;
    }
    private ShareDispatcher shareHelper;

    @Override
    protected ActivityShareModel getShareModel() {
        // Unlike the base handler, this builds the dispatcher if needed before asking for its
        // model.
        if (getColorFilter().hasQqShare()) {
            return getColorFilter().getQqShare().getShareModel();
        } else {
            return null;
        }
    }



    /**
     * wxOrFr is true for a friend share, and shareWebpage takes the inverse as its timeline flag.
     * Always reports true.
     */
    protected boolean shareWithChannel(ShareItem item, boolean wxOrFr) {
        com.zaltatro.android.wxapi.WeixinShareHelper dispatcher = getTextColor();
        dispatcher.shareWebpage(activity, !wxOrFr, shareContent.getTitle(), shareContent.getContent(), shareContent.getImageUrl(), shareContent.getUrl());
        return true;
    }

    @Override
    public boolean shareToWeixin(ShareItem item) {
        return shareWithChannel(item, true);
    }

    @Override
    public boolean shareToWeixinTimeline(ShareItem item) {
        return shareWithChannel(item, false);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        // Weibo content goes to the dispatcher's getQqShare object, which getBackgroundDrawable
        // returns.
        ShareDispatcher4 dispatcher = getBackgroundDrawable();
        dispatcher.shareImage(getActivity(), shareContent.getTitle(),
                shareContent.getContent(), shareContent.getUrl(), shareContent.getImageUrl());

        // With a model present and disabled, true is returned and the parent step is skipped;
        // otherwise the parent's result decides.
        if (getShareModel() != null && !getShareModel().isEnabled()) {
            return true;
        }

        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQQ(ShareItem item) {
        ShareDispatcher2 dispatcher = getQqShare();
        // The QQ friend dispatcher receives the whole content object, and the parent's result is
        // returned.
        dispatcher.shareCustomContent(shareContent);
        return super.shareToQQ(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        ShareDispatcher3 dispatcher = getQzoneShare();
        dispatcher.dispatchCustom(shareContent);
        return super.shareToQZone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        // The text is the title and page URL joined by one space, e.g. "Song A" and "link" give
        // "Song A link".
        ShareHelper.shareText(getContext(),
                shareContent.getTitle() + " " + shareContent.getUrl());
        return super.shareToOther(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, in the same order as the base handler.
        getColorFilter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onShareItemClick(ShareItem item) {
        // Always false: taps on share items are not handled, since the share is started by type in
        // onCreate.
        return false;
    }

    public WeixinShareHelper getTextColor() {
        return getColorFilter().getWeChatShare();
    }

    public ShareDispatcher4 getBackgroundDrawable() {
        return getColorFilter().getQqShare();
    }

    public ShareDispatcher2 getQqShare() {
        return getColorFilter().getQqFriendShare();
    }

    protected ShareDispatcher3 getQzoneShare() {
        return getColorFilter().getQzoneShare();
    }

}
