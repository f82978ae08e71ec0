/*
 * Shares a ranking list to WeChat, Weibo, QQ, QZone and other apps, each method calling the
 * matching platform dispatcher and then the superclass step for that channel. A ShareStatHelper
 * built in the constructor tracks the share: interceptShare starts a new stat entity, and the
 * WeChat, QQ and QZone paths attach it to their dispatcher before sharing. interceptShare must
 * therefore run before those methods, or no stat is reported. The other-apps path queues a
 * background trace task instead.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.List;

public class RankListShareTask<T extends RankList> extends BaseShareHandler<RankList> {

	/**
	 * Created once per task in the constructor; it holds the stat entity that interceptShare
	 * replaces on each share attempt.
	 */
	private ShareStatHelper statHelper;

	public RankListShareTask(RankList rankData) {
		this(rankData, null);
	}

	public RankListShareTask(RankList rankData, HashMap<String, Object> attachedData) {
		super(rankData, attachedData);
		getColorFilter();
	}

	private void getColorFilter() {
		statHelper = new ShareStatHelper<RankList>(shareData);
	}

	@Override
	public boolean interceptShare(ShareItem sharItem) {
		// Creates a fresh RankList stat entity and calls its beginShare before the superclass
		// decides whether to intercept.
		statHelper.initStatEntity();
		return super.interceptShare(sharItem);
	}

	@Override
	protected boolean handleShare(boolean isFriend) {
		boolean sendToWx = !isFriend;

		// Reports the wxtimeline or weixin channel and registers the stat entity as the WeChat
		// listener before the share call, so this share's callbacks reach it.
		statHelper.applyWeixinStat(sendToWx, getWxApi());

		getWxApi().shareRankList(activity, sendToWx, shareData.getRankId(), shareData.getRankName(),
				shareData.getCoverUrl(), shareData.getSubtitle(), shareData.getIntro(), shareData.getRankType(),
				shareData.getShareUrl(), shareData.getClassifyId());
		return super.handleShare(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		getWeiboShare().shareRank(shareData);
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQQ(ShareItem item) {
		statHelper.applyQqStat(getQqShare());

		getQqShare().shareRank(shareData.getRankId(), shareData.getRankName(), shareData.getCoverUrl(),
				shareData.getSubtitle(), shareData.getIntro(), shareData.getRankType(), shareData.getShareUrl(),
				shareData.getClassifyId());
		return super.shareToQQ(item);
	}

	@Override
	public boolean shareToQZone(ShareItem item) {
		statHelper.applyQzoneStat(getQzoneShare());

		getQzoneShare().dispatchRank(shareData);
		return super.shareToQZone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		// The trace task is handed to the background service before the link is shared.
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.RANK_LIST_SHARE_OTHER));
		ShareHelper.shareRankLink(getActivity(), shareData.getRankId(), shareData.getRankName(),
				shareData.getCoverUrl());
		return super.shareToOther(item);
	}

	@Override
	protected List<ShareItem> getCurrentTheme() {
		List<ShareItem> list = super.getCurrentTheme();

		UserVipHelper.hasLoginUser();
		return list;
	}
}
