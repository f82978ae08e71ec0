/*
 * Tracks share statistics for one share object of any type through a ShareApm entity.
 * initStatEntity picks the entity kind from the object's runtime class and starts it. The WeChat,
 * QQ and QZone apply methods then report the channel, register the entity with that channel's
 * dispatcher and report a tab number chosen by the same class checks. applyWeiboStat only reports
 * the channel and tab for songs. Every apply method and setStatTag does nothing until
 * initStatEntity has created an entity, and an object of an unmatched type never gets one.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.wxapi.WeixinShareHelper;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareParams;
import com.zaltatro.framework.share.entity.SharePCDList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.statistics.apm.ShareApm;

public class ShareStatHelper<T> {
	/**
	 * Stays null when the item matches none of the checked types; otherwise each initStatEntity
	 * call replaces it.
	 */
	private ShareApm statEntity;
	private T item;

	public ShareStatHelper(T shareData) {
		item = shareData;
	}

	public ShareApm getStatEntity() {
		return statEntity;
	}

	public void initStatEntity() {
		// The checks run in order, so an object matching several types gets the entity of the
		// first match.
		if (item instanceof ShareSong) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_SINGLE_SONG);
			statEntity.shareChannel = ((ShareSong) item).shareChannel;
		} else if (item instanceof ShareList) {
			// A list with source type 1 counts as a playlist; any other source type counts as an
			// album.
			if (((ShareList) item).getSourceType() == 1)
				statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_PLAYLIST);
			else
				statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_ALBUM);
		} else if (item instanceof RankList) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_PAIHANGBANG);
		} else if (item instanceof SingerList) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_SINGER);
		} else if (item instanceof ShareParams) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_LYRIC);
		} else if (item instanceof MV) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_MV);
		} else if (item instanceof SharePCDList) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_PLAYLIST);
		} else if (item instanceof WxShareEntity) {
			statEntity = new ShareApm(ApmDataEnum.APM_TING_SHARE_FLOWZONE);
			statEntity.zoneId = ((WxShareEntity) item).commentId;
			statEntity.zoneSource = ((WxShareEntity) item).shareFlag;
		}
		// beginShare runs once per created entity, so calling initStatEntity again starts a new
		// one.
		if (statEntity != null) {
			statEntity.beginShare();
		}
	}

	/**
	 * Only song shares report the weibo channel and their statTab, and no listener is attached
	 * here.
	 */
	public void applyWeiboStat() {
		if (item instanceof ShareSong) {
			ShareSong data = (ShareSong) item;
			if (statEntity != null) {
				statEntity.reportShareChannel("weibo");
				statEntity.reportTab(data.statTab);
			}
		}
	}

	public void applyWeixinStat(boolean isTimeline, WeixinShareHelper getWxApi) {
		if (statEntity == null || getWxApi == null) {
			return;
		}
		statEntity.reportShareChannel(isTimeline ? "wxtimeline" : "weixin");
		getWxApi.setListener(statEntity);
		// ShareList, RankList and SingerList report tab 23, ShareParams and MV report 24, songs
		// report their own statTab, and any other type reports no tab.
		if (item instanceof ShareSong) {
			statEntity.reportTab(((ShareSong) item).statTab);
		} else if (item instanceof ShareList) {
			statEntity.reportTab(23);
		} else if (item instanceof RankList) {
			statEntity.reportTab(23);
		} else if (item instanceof SingerList) {
			statEntity.reportTab(23);
		} else if (item instanceof ShareParams) {
			statEntity.reportTab(24);
		} else if (item instanceof MV) {
			statEntity.reportTab(24);
		}
	}

	public void applyQzoneStat(ShareDispatcher3 getQzoneShare) {
		if (statEntity == null || getQzoneShare == null) {
			return;
		}
		statEntity.reportShareChannel("qzone");
		getQzoneShare.setApm(statEntity);
		// Same tabs as the WeChat path, except that ShareParams reports none.
		if (item instanceof ShareSong) {
			statEntity.reportTab(((ShareSong) item).statTab);
		} else if (item instanceof ShareList) {
			statEntity.reportTab(23);
		} else if (item instanceof RankList) {
			statEntity.reportTab(23);
		} else if (item instanceof SingerList) {
			statEntity.reportTab(23);
		} else if (item instanceof ShareParams) {
			// lyric shares report no tab for qzone
		} else if (item instanceof MV) {
			statEntity.reportTab(24);
		}
	}

	public void applyQqStat(ShareDispatcher2 getQqShare) {
		if (statEntity == null || getQqShare == null) {
			return;
		}
		statEntity.reportShareChannel("qq");
		getQqShare.setStatsListener(statEntity);
		// Same tab choice as the WeChat path.
		if (item instanceof ShareSong) {
			statEntity.reportTab(((ShareSong) item).statTab);
		} else if (item instanceof ShareList) {
			statEntity.reportTab(23);
		} else if (item instanceof RankList) {
			statEntity.reportTab(23);
		} else if (item instanceof SingerList) {
			statEntity.reportTab(23);
		} else if (item instanceof ShareParams) {
			statEntity.reportTab(24);
		} else if (item instanceof MV) {
			statEntity.reportTab(24);
		}
	}

	/**
	 * Reports msg as a share failure when an entity exists; otherwise the message is dropped.
	 */
	public void setStatTag(String msg) {
		if (statEntity != null) statEntity.reportShareFailure(msg);
	}
}
