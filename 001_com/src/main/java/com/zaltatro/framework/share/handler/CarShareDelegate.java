/*
 * Shares a car sound-effect image to WeChat friends or moments, Weibo, QQ, QZone or the system
 * share sheet, and records a click trace before each share and a success trace when a channel
 * reports success. Each channel method first stores its channel label in channelName, then
 * dispatches through the channel objects supplied by BaseShareHandler, and finally returns the
 * base-class result. Success is picked up in three places: the WeChat result listener, the
 * ShareCallback set on the QQ and QZone dispatchers, and the Weibo response handled in
 * onShareSinaCallBack. All three read channelName when they fire, so each success trace carries
 * the label of the most recent click.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.util.Log;

import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareBaseModel;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.dispatch.ShareCallback;
import com.zaltatro.framework.share.entity.ShareCarEntity;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 汽车音效分享
 */
public class CarShareDelegate extends BaseShareHandler<ShareCarEntity> {

    /**
     * Set by every share method before it dispatches, and read later by the success callbacks; a
     * second click before a result arrives replaces the label.
     */
    private String channelName;
    /**
     * 微信分享结果
     */
    private WXEntryActivity.WxShareResultListener wxShareListener = new WXEntryActivity.WxShareResultListener() {

        @Override
        public void onShareResult(final int errcode) {
            // Only errcode 0 counts as success; any other code shows no toast and records no
            // trace.
            if (errcode == 0) {
                ToastUtils.show(KGCommonApplication.getContext(), "分享成功");
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.CAR_EFFECT_SHARE_SUCCESS).setSvar1(channelName).setSvar2(shareData.name));
                }
            }
        }
    };
    /**
     * Attached to the QQ and QZone dispatchers before they share; unlike the WeChat listener, it
     * records the success trace without showing a toast.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onComplete() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_SUCCESS).setSvar1(channelName).setSvar2(shareData.name));
        }
    };
    private String carSoundName;

    public CarShareDelegate(ShareCarEntity shareEntity) {
        super(shareEntity);
        // Built once, after super has set shareData; a name "X" gives "蝰蛇音效－X汽车音效", which only the
        // Weibo text uses.
        carSoundName = "蝰蛇音效－" + shareData.name + "汽车音效";
    }

    @Override
    protected boolean handleShare(boolean isFriend) {
        channelName =
                isFriend ? "微信好友" : "微信朋友圈";
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_CLICK).setSvar1(channelName).setSvar2(shareData.name));
        }
        // The listener is registered on the WXEntryActivity class before the share starts, so a
        // result that arrives through that activity reaches this instance.
        WXEntryActivity.setWxShareResultListener(wxShareListener);
        // The flag is the inverse of isFriend, so it is true for the moments channel and false for
        // friends.
        getWxApi().shareImage(shareData.imagePath, activity, null, !isFriend);
        return super.handleShare(isFriend);
    }

    @Override
    public boolean shareToWeibo(ShareItem key) {
        channelName = "新浪微博";
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_CLICK).setSvar1(channelName).setSvar2(shareData.name));
        }
        // The Weibo text embeds carSoundName and the share url next to the image.
        getWeiboShare().getShareModel().share(shareData.imagePath, "我在用【" + carSoundName + "】听歌，就是带劲，你也来试试吧！ （来自 @示例音乐） 使用：" + shareData.url);
        return super.shareToWeibo(key);
    }

    @Override
    public boolean shareToQQ(ShareItem key) {
        channelName = "QQ好友";
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_CLICK).setSvar1(channelName).setSvar2(shareData.name));
        }
        ShareDispatcher2 qqShare = getQqShare();
        qqShare.setCallback(shareCallback);
        qqShare.shareViaQq(shareData.imagePath);
        return super.shareToQQ(key);
    }

    @Override
    public boolean shareToQZone(ShareItem key) {
        channelName = "QQ空间";
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_CLICK).setSvar1(channelName).setSvar2(shareData.name));
        }

        // When QZone is not available, message 4 goes to the base handler instead of a share; the
        // base shareToQZone still runs in both cases.
        if (ShareBaseModel.isQzoneAvailable(activity)) {
            ShareDispatcher3 qZoneShare = getQzoneShare();
            qZoneShare.setCallback(shareCallback);
            qZoneShare.shareLink(shareData.url, shareData.imagePath);
        } else {
            getHandler().sendEmptyMessage(4);
        }
        return super.shareToQZone(key);
    }

    @Override
    public boolean shareToOther(ShareItem key) {
        channelName = "其他";
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.CAR_EFFECT_SHARE_CLICK).setSvar1(channelName).setSvar2(shareData.name));
        }
        // The system share uses a fixed title and text and registers no callback, so this channel
        // only ever records a click trace.
        ShareHelper.shareImageLocal(getActivity(), "这是来自示例音乐的汽车音效分享", "这是来自示例音乐的汽车音效分享",
                shareData.imagePath, "http://www.music.example", true);
        return super.shareToOther(key);
    }

    @Override
    protected void onShareSinaCallBack(Intent data, WbShareCallback listener) {
        // The base class handles the response first; this override only adds the success trace.
        super.onShareSinaCallBack(data, listener);
        if (getWeiboShare() != null && data != null) {
            int errorCode = data.getExtras().getInt("_weibo_resp_errcode");
            // Only error code 0 from the response extras is treated as success, and the trace uses
            // whatever channelName holds at that moment.
            if (errorCode == 0) {
                Log.d(logTag2, "onShareSinaCallBack: [ViperCarShareDelegate] 分享成功");
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.CAR_EFFECT_SHARE_SUCCESS).setSvar1(channelName).setSvar2(shareData.name));
                }
            }
        }
    }
}
