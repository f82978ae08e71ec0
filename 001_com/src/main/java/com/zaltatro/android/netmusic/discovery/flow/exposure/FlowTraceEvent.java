/*
 * Holds static event descriptors for the feed's statistics. Each constant is built once at class
 * load and pairs a numeric event code with one to three strings passed to the EasyTraceIds
 * constructors. Callers hand a constant to a trace task, as FlowExposureReporter does with the two
 * account exposure events. The class adds no behaviour beyond its constructors.
 */
package com.zaltatro.android.netmusic.discovery.flow.exposure;

import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * 信息流统计事件
 */
public class FlowTraceEvent extends EasyTraceIds{
	public static final FlowTraceEvent dogFollowDynamicListExposure = new FlowTraceEvent(12719, "酷狗号关注动态列表页", "曝光");
	/**
	 * Used by FlowExposureReporter for bean types 1 to 3, carrying the svar1, svar2 and svar3 id
	 * lists.
	 */
	public static final FlowTraceEvent dogAccountExposure = new FlowTraceEvent(12086, "酷狗号", "曝光");
	/**
	 * Used for bean types 4 and 5, carrying the cs and ds lists. Its strings match
	 * dogAccountExposure, so only the code tells the two apart.
	 */
	public static final FlowTraceEvent dogAccountExposureSecond = new FlowTraceEvent(12723, "酷狗号", "曝光");
	
	/**
	 * The four-argument form adds a final string that separates events sharing the same first two
	 * strings, such as the two apply clicks here.
	 */
	public static final FlowTraceEvent dogApplyClick = new FlowTraceEvent(12541, "酷狗号", "点击", "申请入驻");
	public static final FlowTraceEvent dogFollowMoreApplyClick = new FlowTraceEvent(12492, "酷狗号", "点击", "关注更多-申请入驻");
	
	public static final FlowTraceEvent dogRecommendDeleteClick = new FlowTraceEvent(12510, "酷狗号", "点击", "推荐酷狗号删除");
	/**
	 * This constant and dogMyFollowTabClick below have identical strings and differ only in their
	 * codes.
	 */
	public static final FlowTraceEvent dogMyFollowClick = new FlowTraceEvent(12509, "酷狗号", "点击", "我的关注");
	public static final FlowTraceEvent dogMyFollowTabClick = new FlowTraceEvent(12491, "酷狗号", "点击", "我的关注");
	
	public static final FlowTraceEvent dogAccountTabClick = new FlowTraceEvent(12485, "酷狗号", "点击", "酷狗号tab");
	public static final FlowTraceEvent dogFollowMoreClick = new FlowTraceEvent(12483, "酷狗号", "点击", "关注更多");
	
	/**
	 * Carries the same two strings as dogAccountEntryClick (12480), so these two are distinguished
	 * by code alone.
	 */
	public static final FlowTraceEvent dogAccountClick = new FlowTraceEvent(10801, "酷狗号", "点击");
	public static final FlowTraceEvent dogFollowMoreBottomClick = new FlowTraceEvent(12482, "酷狗号", "点击", "关注更多");
	public static final FlowTraceEvent dogRefreshClick = new FlowTraceEvent(12479, "酷狗号", "点击", "刷新");
	
	/**
	 * Shares code 12481 with dogFollowOnly below, although the two constants carry different
	 * strings.
	 */
	public static final FlowTraceEvent dogFollowExposure = new FlowTraceEvent(12481, "酷狗号", "关注");
	
	public static final FlowTraceEvent dogAccountEntryClick = new FlowTraceEvent(12480, "酷狗号", "点击");
	
	public static final FlowTraceEvent dogBannerClick = new FlowTraceEvent(12484, "酷狗号", "点击", "banner");
	
	public static final FlowTraceEvent dogFollowMorePageClick = new FlowTraceEvent(11248, "酷狗号-关注更多页", "点击");
	
	/**
	 * This is the only constant built with the two-argument constructor.
	 */
	public static final FlowTraceEvent dogFollowOnly = new FlowTraceEvent(12481, "关注");
	public static final FlowTraceEvent dogDynamicDetailClick = new FlowTraceEvent(12814, "酷狗号动态详情", "点击");
	public static final FlowTraceEvent dogDynamicDetailFollow = new FlowTraceEvent(12815, "酷狗号动态详情", "关注");
	public static final FlowTraceEvent dogDynamicAvatarClick = new FlowTraceEvent(12816, "酷狗号动态详情", "点击", "点击用户头像区域");
	public static final FlowTraceEvent dogDynamicDetailEntryClick = new FlowTraceEvent(12822, "酷狗号", "点击", "动态详情");
	
	public static final FlowTraceEvent dogVideoDynamicRecommendClick = new FlowTraceEvent(12853, "酷狗号", "点击", "视频动态页-相关推荐");
	
	public static final FlowTraceEvent dogPlaylistCommentEntryClick = new FlowTraceEvent(12793, "酷狗号", "点击", "歌单评论入口");
	public static final FlowTraceEvent dogSongNameClick = new FlowTraceEvent(12792, "酷狗号", "点击", "歌曲名称区域");
	
	/**
	 * The constants in this group use their own category string rather than the one shared by most
	 * constants above.
	 */
	public static final FlowTraceEvent dogFollowingListClick = new FlowTraceEvent(12795, "酷狗号我关注的", "点击", "关注列表");
	public static final FlowTraceEvent dogMyFollowedClick = new FlowTraceEvent(12794, "酷狗号我关注的", "点击");
	public static final FlowTraceEvent dogMyFollowedTabClick = new FlowTraceEvent(12791, "酷狗号", "点击", "酷狗号我关注的");
	public static final FlowTraceEvent dogMyFollowedItemClick = new FlowTraceEvent(12813, "酷狗号我关注的", "点击");
	public static final FlowTraceEvent dogMyFollowedLikeClick = new FlowTraceEvent(12808, "酷狗号我关注的", "点击", "点赞");
	public static final FlowTraceEvent dogMyFollowedCommentClick = new FlowTraceEvent(12809, "酷狗号我关注的", "点击", "评论");
	public static final FlowTraceEvent dogMyFollowedShareClick = new FlowTraceEvent(12810, "酷狗号我关注的", "点击", "分享");
	public static final FlowTraceEvent dogMyFollowedShareExposure = new FlowTraceEvent(12811, "酷狗号我关注的", "分享");
	public static final FlowTraceEvent dogMyFollowedShareSuccess = new FlowTraceEvent(12812, "酷狗号我关注的", "分享成功");
	
	public static final FlowTraceEvent dogPlaylistPlayClick = new FlowTraceEvent(12832, "酷狗号", "点击", "歌单直接播放按钮");
	public static final FlowTraceEvent dogArticleHeaderFollowClick = new FlowTraceEvent(12888, "酷狗号", "点击", "文章头部关注");
	
	/**
	 * The feed button clicks take consecutive codes from 12882 to 12886, one code per button.
	 */
	public static final FlowTraceEvent dogFeedSongPlayClick = new FlowTraceEvent(12886, "酷狗号", "点击", "feed流动态单曲播放");
	public static final FlowTraceEvent dogFeedShareClick = new FlowTraceEvent(12885, "酷狗号", "点击", "feed流动态分享按钮");
	public static final FlowTraceEvent dogFeedCommentClick = new FlowTraceEvent(12884, "酷狗号", "点击", "feed流动态评论按钮");
	public static final FlowTraceEvent dogFeedLikeClick = new FlowTraceEvent(12883, "酷狗号", "点击", "feed流动态点赞按钮");
	public static final FlowTraceEvent dogFeedFollowClick = new FlowTraceEvent(12882, "酷狗号", "点击", "feed流动态关注按钮");
	
	//动态页-头像点击
	public static final FlowTraceEvent dogDynamicAvatarTap = new FlowTraceEvent(12635, "酷狗号", "点击", "动态-头像点击");
	
	/**
	 * Every constructor forwards straight to the matching superclass constructor. Nothing here
	 * validates a code or checks that it is unique.
	 */
	public FlowTraceEvent(int eventCode, String category) {
		super(eventCode, category);
	}
	public FlowTraceEvent(int eventCode, String category, String label) {
		super(eventCode, category, label);
	}
	public FlowTraceEvent(int eventCode, String category, String action,
			String label) {
		super(eventCode, category, action, label);
	}
	
}
