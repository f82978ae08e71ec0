/*
 * Carries out MV shares for both MV share handlers, given a ShareDispatcher, the MV and the share
 * activity. prepare must run before any channel method: it fills a missing cover URL from the play
 * URL and creates the ShareStatHelper that onFinish and the WeChat, QQ and Qzone paths use. The
 * WeChat, Weibo and Other paths first send a ShareTraceTask with the channel, MV id, name, play
 * URL, position and a remark that depends on the MV type; Weibo and Other also post
 * "share_mv_click" on the default EventBus.
 */
package com.zaltatro.framework.share.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

import de.greenrobot.event.EventBus;

public class MvShareActions {

    private ShareDispatcher shareProvider;
    private MV mvData;
    private KGShareMainActivity activity;

    public MvShareActions(ShareDispatcher shareProvider, MV shareData, KGShareMainActivity activity) {
        this.shareProvider = shareProvider;
        this.mvData = shareData;
        this.activity = activity;
    }


    /**
     * Null until prepare runs; onFinish and the stat-applying channels dereference it.
     */
    private ShareStatHelper shareSession;

    public void prepare() {
        // A 400 by 400 cover URL is built from the play URL only when a play URL exists and the
        // cover is empty; an existing cover is kept.
        if (mvData != null && !TextUtils.isEmpty(mvData.getPlayUrl()) && TextUtils.isEmpty(mvData.getCoverUrl())) {
            String url = SongTitleParser.buildCoverUrl(mvData.getPlayUrl(), 400, 400, null);
            mvData.setCoverUrl(url);
        }

        shareSession = new ShareStatHelper(mvData);
    }

    public boolean onFinish(ShareItem item) {
        shareSession.initStatEntity();
        return false;
    }

    public boolean shareToWeChat(boolean friendOrTimeline) {
        boolean toTimeline = !friendOrTimeline;
        TraceEvent traceEvent = new TraceEvent(mvData.getId(),
                toTimeline ? "微信朋友圈" : "微信好友",
                3,
                mvData.getName()
        );
        traceEvent.setPage(mvData.getPlayUrl());
        traceEvent.setPosition(mvData.getStatInfo().getPosition());
        // Type 1 gives the "短片" remark, any other type "MV".
        traceEvent.setRemark(mvData.getMvType()==1?"短片":"MV");
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));

        // The trace is sent even when the play URL is missing; then a long toast shows and false
        // is returned without sharing.
        if(TextUtils.isEmpty(mvData.getPlayUrl())){
            activity.showTostOnUiThread("无法获取MV播放地址", Toast.LENGTH_LONG);
            return false;
        }
        // Stat tags go on the WeChat helper before shareMv, with true meaning the timeline.
        shareSession.applyWeixinStat(toTimeline, shareProvider.getWeChatShare());
        shareProvider.getWeChatShare().shareMv(activity, toTimeline, mvData);
        return true;
    }

    public boolean shareToWeibo(ShareItem item) {
        TraceEvent traceEvent = new TraceEvent(mvData.getId(),
                "新浪微博",
                3,
                mvData.getName()
        );
        traceEvent.setPage(mvData.getPlayUrl());
        traceEvent.setPosition(mvData.getStatInfo().getPosition());
        traceEvent.setRemark(mvData.getMvType()==1?"短片":"MV");
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));

        // Weibo content goes through the dispatcher's getQqShare object, and false is returned
        // after the click event.
        shareProvider.getQqShare().shareMv(activity, mvData);
        EventBus.getDefault().post("share_mv_click");
        return false;
    }

    public boolean shareToQq(ShareItem item) {
        // QQ and Qzone send no trace event, only stat tags, and both return false.
        shareSession.applyQqStat(shareProvider.getQqFriendShare());
        shareProvider.getQqFriendShare().shareMv(mvData);

        return false;
    }

    public boolean shareToQzone(ShareItem item) {
        shareSession.applyQzoneStat(shareProvider.getQzoneShare());
        shareProvider.getQzoneShare().dispatchMv(mvData);

        return false;
    }

    public boolean shareToOther(final ShareItem item) {
        TraceEvent traceEvent = new TraceEvent(mvData.getId(),
                "其他",
                3,
                mvData.getName()
        );
        traceEvent.setPage(mvData.getPlayUrl());
        traceEvent.setPosition(mvData.getStatInfo().getPosition());
        traceEvent.setRemark(mvData.getMvType()==1?"短片":"MV");
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));
        // Among the non-WeChat paths, only this one returns true.
        ShareHelper.shareMvLink(activity, mvData);
        EventBus.getDefault().post("share_mv_click");
        return true;
    }


}
