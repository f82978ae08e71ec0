/*
 * Generic base for share dialogs that hold one payload of type T and route each channel through
 * one lazily built ShareDispatcher. The constructor copies the caller's extra params into a fresh
 * map and clears the song-or-list share flag in audio settings. WeChat friend and timeline taps
 * both go to handleShare, which subclasses override; the base version shares nothing and returns
 * true. Activity results and the Weibo callback are forwarded to the dispatcher, and
 * onShareItemStart and onShareItemFinished bracket each share with APM reports built from
 * shareData.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.wxapi.WeixinShareHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.ShareParams;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.sharev2.dialog.AdShareDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.dispatch.OtherShareDispatcher;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.HashMap;

public abstract class BaseShareHandler<T> extends AdShareDialog {
    protected static String logTag2 = "h";
    protected T shareData;

    /**
     * Built on the first getShareHelper call and reused afterwards; getShareModel reads this field
     * directly, so it stays null there until some accessor has run.
     */
    private ShareDispatcher shareHelper;

    /**
     * Empty by default; a non-empty value replaces the parent's title in getTitle.
     */
    protected String channelTitle = "";

    public BaseShareHandler(T data) {
        this(data, null);
    }

    public BaseShareHandler(T data, HashMap<String, Object> params) {
        this.shareData = data;
        // A new map is always created, so later changes to the caller's map don't reach this
        // dialog, and a null argument leaves an empty map rather than null.
        this.params = new HashMap<String, Object>();
        if (params != null) {
            this.params.putAll(params);
        }
        // Cleared on every construction, before any share can run.
        AudioSettingsPreferences.getInstance().setShareSongOrList(false);
    }

    /**
     * The countersign entry was picked on a share page that the countersign page opened: the share
     * page closes, and the countersign page, back in front, goes on with the countersign dialog.
     */
    protected void onCounterSignSelected() {
        finishOnUiThread();
    }

    protected ShareDispatcher getShareHelper() {
        if (shareHelper == null) {
            // Built from the activity current at the first call; later calls reuse this instance.
            shareHelper = new ShareDispatcher(activity);

        }
        return shareHelper;
    }

    protected Handler getHandler() {
        // Handler owned by the dispatcher; subclasses post results to it, as LyricShareHandler
        // does with message 5 and a fetch result.
        return getShareHelper().messageHandler;
    }

    @Override
    protected ActivityShareModel getShareModel() {
        // No dispatcher is created here; without one, or when it has no share object, the model is
        // null.
        if (shareHelper != null && shareHelper.hasQqShare()) {
            return shareHelper.getQqShare().getShareModel();
        } else {
            return null;
        }
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    @Override
    protected String getTitle() {
        if (!TextUtils.isEmpty(channelTitle)) {
            return channelTitle;
        }
        return super.getTitle();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public boolean shareToWeixin(ShareItem item) {
        // true selects the friend path of handleShare, and the timeline entry below passes false.
        return handleShare(true);
    }

    @Override
    public boolean shareToWeixinTimeline(ShareItem item) {
        return handleShare(false);
    }

    @Override
    public boolean shareToShequ(ShareItem item) {
        return super.shareToShequ(item);
    }

    /**
     * Hook for both WeChat entries: true for a friend share, false for the timeline. The base
     * returns true without sharing.
     */
    protected boolean handleShare(boolean wechatOrTimeline) {
        return true;
    }

    public WeixinShareHelper getWxApi() {
        return getShareHelper().getWeChatShare();
    }

    public ShareDispatcher4 getWeiboShare() {
        // The Weibo accessor returns the dispatcher's getQqShare object, typed ShareDispatcher4;
        // getShareModel reads its model from the same object.
        return getShareHelper().getQqShare();
    }

    public ShareDispatcher2 getQqShare() {
        return getShareHelper().getQqFriendShare();
    }

    protected ShareDispatcher3 getQzoneShare() {
        return getShareHelper().getQzoneShare();
    }

    protected OtherShareDispatcher getWechatShare() {
        return getShareHelper().getOtherShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent sees the result first, then the dispatcher gets the same codes.
        getShareHelper().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onShareSinaCallBack(Intent intent, WbShareCallback callback) {
        super.onShareSinaCallBack(intent, callback);
        ShareDispatcher4 weibo = getWeiboShare();
        if (weibo != null && intent != null) {
            // The response code picks the action: 0 calls onDestroy and logs success, 1 calls
            // cancelShareSecondary, 2 calls cancelShare, and any other code does nothing.
            if (intent.getExtras().getInt("_weibo_resp_errcode") == 0) {
                weibo.onDestroy();
                Log.d(logTag2, "onShareSinaCallBack: 分享成功");

            } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 1) {
                weibo.cancelShareSecondary();
            } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 2) {
                weibo.cancelShare();
            }
        }
    }

    @Override
    public void onShareItemStart(ShareItem shareItem) {
        if (DebugLog.enabled) {
            DebugLog.log("apm_sharing", "apmThirdPartyStartStat");
        }
        // The tapped item's type is mapped to a channel name for the APM start record.
        startThirdPartyApm(ShareApmReporter.channelForType(shareItem.getType()));
    }

    private void startThirdPartyApm(String channel) {
        if (DebugLog.enabled) {
            DebugLog.log("apm_sharing", "startThirdPartyAPM");
        }
        // With no payload there is nothing to report, so the start record is skipped.
        if (shareData == null) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("apm_sharing", "startThirdPartyAPM-> mShareData is Not Null");
        }
        ShareParams shareParams = ShareApmReporter.toShareParams(shareData);
        // A payload that ShareApmReporter can't turn into ShareParams also ends the report without
        // a start record.
        if (shareParams == null) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("apm_sharing", "startThirdPartyAPM-> Splitted Data From Entity");
        }
        ShareApmReporter.startShareToThirdParty(shareParams.getDetailTapParams(), shareParams.getChannelId(), channel);

    }

    @Override
    public void onShareItemFinished(ShareItem shareItem) {
        // Success is reported for each finished item, with no check on shareData.
        ShareApmReporter.successToShareToThirdParty();
    }
}
