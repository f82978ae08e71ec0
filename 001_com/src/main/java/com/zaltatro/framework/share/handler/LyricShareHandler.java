/*
 * Shares a lyric poster for a LyricShareEntity in two phases. When a channel is picked, the
 * handler uploads the entry's description and image through ShareFetcher; on code 0 it broadcasts
 * a request to show a QR code tagged with a channel name, otherwise it posts the fetch result to
 * the dispatcher's handler. A local receiver waits for a screenshot broadcast carrying that tag
 * and then does the real share for the channel, applying stat tags and tracking an EasyTrace
 * event. The ShareStatHelper is built in the constructor from the entity and reset in
 * interceptShare.
 */
package com.zaltatro.framework.share.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.LyricShareEntity;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.HashMap;

public class LyricShareHandler<T extends LyricShareEntity> extends BaseShareHandler<LyricShareEntity> {

    /**
     * Built from shareData in the constructor; applies stat tags before each real share.
     */
    private ShareStatHelper lyricShareHelper;

    private int shareCount = 0;


    public LyricShareHandler(LyricShareEntity shareEnt) {
        this(shareEnt, null);
    }


    public LyricShareHandler(LyricShareEntity data, HashMap<String, Object> params) {
        super(data, params);
        // Runs after super so shareData is already assigned; a null entity throws
        // NullPointerException here.
        getColorFilter();
    }

    private void getColorFilter() {
        lyricShareHelper = new ShareStatHelper(shareData);
        shareCount = shareData.count;
    }


    @Override
    public void onDestroy() {
        IntentFilter i = new IntentFilter("com.zaltatro.android.screenshot");
        BroadcastUtils.registerLocal(screenshotReceiver, i);
    }

    @Override
    public void onPause() {
        BroadcastUtils.unregisterReceiver(screenshotReceiver);
    }


    @Override
    public boolean interceptShare(ShareItem item) {
        // The stat entity is reset before the parent decides whether to intercept.
        lyricShareHelper.initStatEntity();
        ToastUtils.showDebugToast(activity, "XXXXX-dev");
        return super.interceptShare(item);
    }


    @Override
    protected boolean handleShare(boolean wechatOrTimeline) {
        // true (friend) gives "wechat" and false (timeline) gives "wechat_group"; the receiver
        // maps these to shareToWechat(false) and shareToWechat(true).
        String shareSource = !wechatOrTimeline ? "wechat_group" : "wechat";

        // The fetch result is returned directly: code 0 continues to the QR step with r.url, and
        // any other code sets the stat tag to "other" and sends the result to the dispatcher
        // handler as message 5.
        ShareFetcher.FetchResult r = startThirdPartyApm(shareSource);
        if(r.code == 0){
            showQrCode(r.url, shareSource);
        }else{
            lyricShareHelper.setStatTag("other");
            getHandler().obtainMessage(5, r).sendToTarget();
        }
        return super.handleShare(wechatOrTimeline);
    }

    @Override
    public boolean afterShare(ShareItem item) {
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.share_lyric.has_share"));
        return false;
    }


    private void showQrCode(final String path, final String shareSource) {
        // Extras: "show" true, "url" the fetched path, "channel" the source tag, which the
        // receiver reads back from its screenshot broadcast.
        BroadcastUtils.send(new Intent("com.zaltatro.android.showqr")
                .putExtra("show", true)
                .putExtra("url", path)
                .putExtra("channel", shareSource));
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        // The Weibo entry uses the "sina" tag, which the receiver routes to sendRawText on the
        // Weibo dispatcher.
        String shareSource = "sina";
        ShareFetcher.FetchResult r = startThirdPartyApm(shareSource);
        if(r.code == 0){
            showQrCode(r.url, shareSource);
        }else{
            getHandler().obtainMessage(5, r).sendToTarget();
        }
        return super.shareToWeibo(item);
    }




    @Override
    public boolean shareToQQ(ShareItem item) {
        String shareSource = "qq_client";
        ShareFetcher.FetchResult r = startThirdPartyApm(shareSource);
        if(r.code == 0){
            showQrCode(r.url, shareSource);
        }else{
            getHandler().obtainMessage(5, r).sendToTarget();
        }

        return super.shareToQQ(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        String shareSource = "qzone";
        ShareFetcher.FetchResult r = startThirdPartyApm(shareSource);
        if(r.code == 0){
            showQrCode(r.url, shareSource);
        }else{
            getHandler().obtainMessage(5, r).sendToTarget();
        }


        return super.shareToQZone(item);
    }


    @Override
    public boolean shareToOther(ShareItem item) {
        // The Other entry uses the "weibo" tag, which the receiver routes to
        // ShareHelper.shareImageLocal rather than to the Weibo dispatcher.
        String shareSource = "weibo";
        ShareFetcher.FetchResult r = startThirdPartyApm(shareSource);
        if(r.code == 0){
            showQrCode(r.url, shareSource);
        }else{
            getHandler().obtainMessage(5, r).sendToTarget();
        }
        return super.shareToOther(item);
    }

    /**
     * Acts only on a successful "com.zaltatro.android.screenshot" broadcast. Unknown channels do
     * nothing, but the channel extra must be present, because a switch on a null String throws
     * NullPointerException.
     */
    BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing "screenshot" extra counts as failure, so nothing is shared.
            boolean success = intent.getBooleanExtra("screenshot", false);
            String shareSource = intent.getStringExtra("channel");
            String qrcode = intent.getStringExtra("url");
            if ("com.zaltatro.android.screenshot".equals(action) && success) {
                switch (shareSource){
                    case "wechat":
                        shareToWechat(false);
                        break;
                    case "wechat_group":
                        shareToWechat(true);
                        break;
                    case "qq_client":
                        lyricShareHelper.applyQqStat(getQqShare());
                        getQqShare().shareViaQq(shareData.name);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity,EasyTraceIds.SHARE_LYRIC_QQ));
                        break;
                    case "qzone":
                        lyricShareHelper.applyQzoneStat(getQzoneShare());
                        // Qzone receives the URL from the screenshot intent, not the one from the
                        // fetch.
                        getQzoneShare().shareLink(qrcode, shareData.name);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity,EasyTraceIds.SHARE_LYRIC_QZONE));
                        break;
                    case "sina":
                        getWeiboShare().sendRawText(activity, shareData.name, qrcode);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity,EasyTraceIds.SHARE_LYRIC_SINA));
                        break;
                    case "weibo":
                        // The same string resource fills both text arguments.
                        ShareHelper.shareImageLocal(activity, activity.getResources().getString(R.string.share_lyric_to_weibo_content), activity.getResources().getString(R.string.share_lyric_to_weibo_content), shareData.name, qrcode, true);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity,EasyTraceIds.SHARE_LYRIC_WEIBO_IMAGE));
                        break;
                    default:
                        break;

                }
            }
        }
    };

    private ShareFetcher.FetchResult startThirdPartyApm(String channel){
        // Only the description is URL-encoded; the image path and song id pass as they are, with a
        // key from AccountUtils.generateKey on every fetch.
        String content = UrlEncodeUtils.urlEncode(shareData.desc);
        String uriStr = shareData.imagePath;
        String songId = shareData.songId;
        String clientKey = AccountUtils.generateKey();

        return new ShareFetcher().fetch(content, uriStr, songId, channel, clientKey);
    }

    private void shareToWechat(boolean wechatOrTimeline){
        // Stat tags are applied before the share; true here means the timeline and picks the
        // moments trace id.
        lyricShareHelper.applyWeixinStat(wechatOrTimeline, getWxApi());
        getWxApi().shareImage(shareData.name, activity, shareData.ids, wechatOrTimeline);
        EasyTraceTask easyTraceTask = new EasyTraceTask(activity,wechatOrTimeline?EasyTraceIds.SHARE_LYRIC_WECHAT_MOMENTS:EasyTraceIds.SHARE_LYRIC_WECHAT);
        BackgroundServiceUtil.trackTask(easyTraceTask);
    }

}
