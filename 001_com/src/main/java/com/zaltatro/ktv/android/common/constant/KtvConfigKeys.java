/*
 * Declares the configuration keys the KTV client looks up, each a ConfigKey wrapping a dotted name
 * that starts with "ktv." and whose next segment groups it by area, such as static, stats, user,
 * rank, competition, singlematch, homepage or recharge. The interface holds only constants and
 * extends ListenConfigKeys, so the inherited keys are reachable through this type as well. The
 * values behind the keys are read elsewhere: KtvUrlBuilder, for instance, looks a key up in the
 * mini config and joins the value onto a base path from KtvUrlPaths, giving an empty string when
 * nothing is configured for that key.
 */
package com.zaltatro.ktv.android.common.constant;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

/**
 * The quoted text passed to each ConfigKey, not the Java field name, is what the constant carries,
 * so renaming a field leaves the key unchanged while editing the string makes it name a different
 * setting.
 */
public interface KtvConfigKeys extends ListenConfigKeys{
    
    /**
     * The image upload keys come as a stream variant and a chunk variant with distinct key
     * strings, so each can hold its own value.
     */
    public static final ConfigKey imageUploadStreamUrl = new ConfigKey("ktv.image.url.uploadstream");
    public static final ConfigKey imageUploadChunkUrl = new ConfigKey("ktv.image.url.uploadchunk");
    // ============================================
    // 前缀：ktv.static.
    // 静态资源相关的配置
    // ============================================
    public static final ConfigKey ksongGameListUrl = new ConfigKey("ktv.static.url.ksonggame_list");
    // 获取用户类型和关注数的接口
    public static final ConfigKey userTypeAndFollowCountUrl = new ConfigKey("ktv.url.get.user.type.and.follow.count");
    /**
     * The singer and other image prefix keys sit in the ktv.image.url. group with the upload keys,
     * not under the ktv.static. heading placed above them.
     */
    public static final ConfigKey imageSingerPreUrl = new ConfigKey("ktv.image.url.singerpre");
    public static final ConfigKey imageOtherPreUrl = new ConfigKey("ktv.image.url.otherpre");
	
    // ==============================================
    // 前缀：ktv.stats.
    // 统计相关的URL配置
    // ==============================================
    public static final ConfigKey statsStartUrl = new ConfigKey("ktv.stats.url.start");
    /**
     * Event and activity keys share the ktv.stats.url. prefix with the start key above, so all
     * three fall in one config group.
     */
    public static final ConfigKey statsEventUrl = new ConfigKey("ktv.stats.url.event");
    public static final ConfigKey statsActivityUrl = new ConfigKey("ktv.stats.url.activity");
    /**
     * The key text begins with ktv.ums., not ktv.stats., so despite its place in this block it
     * belongs to a separate prefix group.
     */
    public static final ConfigKey umsStatisticsErrorKey = new ConfigKey("ktv.ums.statistics.error");
    
    /**
     * This key and the two pull-interval keys below lack the .url. segment that the endpoint keys
     * around them carry.
     */
    public static final ConfigKey clearCacheTagKey = new ConfigKey("ktv.common.clear_cache_tag");
    /**
     * Minimum and maximum pull interval are two separate keys; nothing in this interface ties
     * their values together, so any ordering between them is left to the code that reads them.
     */
    public static final ConfigKey messageMinPullIntervalKey = new ConfigKey("ktv.message.minpullinterval");
    public static final ConfigKey messageMaxPullIntervalKey = new ConfigKey("ktv.message.maxpullinterval");
    
    
    //用户信息及登录url
    public static final ConfigKey updatePlayerInfoV2Url = new ConfigKey("ktv.user.url.updateplayerinfov2");
    /**
     * Login and avatar keys carry a v2 suffix like the player-info key above; each versioned key
     * is its own string, so another version means a new constant rather than an edit to this one.
     */
    public static final ConfigKey loginV2Url = new ConfigKey("ktv.user.url.loginv2");
    public static final ConfigKey updateAvatarV2Url= new ConfigKey("ktv.user.url.updateavatarv2");

    //作品分享跳转url
    public static final ConfigKey opusShareRedirectUrl = new ConfigKey("ktv.opus.url.shareredirect");

    //获取地区列表url
    public static final ConfigKey rankLbsGetCityListUrl = new ConfigKey("ktv.rank.url.lbs_get_city_list");
    /**
     * This key sits under the region-list comment, but its text is in the ktv.song.url. group, not
     * ktv.rank.url.
     */
    public static final ConfigKey songSpecifyV2Url = new ConfigKey("ktv.song.url.specifyv2");
    
    //获取推荐的伴奏url
    public static final ConfigKey accompanyOptimalMatchingUrl = new ConfigKey("ktv.accompany.url.optimal_matching");
    
    //伴奏缺失上报url
    public static final ConfigKey songAudioNotFoundReportUrl = new ConfigKey("ktv.song.url.audionotfound_report");

    //听歌转唱歌配置url
    public static final ConfigKey listen2SingConfigUrl = new ConfigKey("ktv.listenguide.url.listen_2_sing_config.do");
    
    //麦克风红点数url
    public static final ConfigKey microphoneRedPointNumUrl = new ConfigKey("ktv.listenguide.url.get_microphone_red_point_num");
  //html5活动链接
    public static final ConfigKey html5ActivityLinkUrl = new ConfigKey("ktv.html5.activity.link");
    
  //热门主题列表
    public static final ConfigKey songPopularThemeListCdnUrl = new ConfigKey("ktv.song.url.popular_theme_list_cdn");
    //附近主题和兴趣标签的演唱量
    public static final ConfigKey songNearbySingNumCdnUrl = new ConfigKey("ktv.song.url.nearby_sing_num_cdn");
    //排行榜首页信息
    public static final ConfigKey rankHomepageInfoUrl = new ConfigKey("ktv.rank.url.homepage_info");
    
  //获取播放鉴权信息
    public static final ConfigKey liveRoomPlayerAuthInfoUrl = new ConfigKey("ktv.liveroom.url.get_player_auth_info");
    
//  获取短链
    public static final ConfigKey appShortUrl = new ConfigKey("ktv.app.url.shorturl");
    /**
     * Shares the short-link block but carries the ktv.relation.url. prefix, so it belongs to a
     * different group.
     */
    public static final ConfigKey relationGetValUrl = new ConfigKey("ktv.relation.url.get_val");
    
//    获取作品数量
    public static final ConfigKey opus8MyOpusNumUrl = new ConfigKey("ktv.opus8.url.get_my_opusnum");
    
//    推荐用户列表
    public static final ConfigKey playerRecommendListUrl = new ConfigKey("ktv.player.url.recommend_list");

//   送礼
    public static final ConfigKey giftSendGiftV3Url = new ConfigKey("ktv.gift.url.send_gift_v3");
    
//    获取我的比赛结果
    public static final ConfigKey competitionMyResultUrl = new ConfigKey("ktv.competition.url.get_my_competition_result");
    
//  获取比赛时间信息
    public static final ConfigKey competitionTimeUrl = new ConfigKey("ktv.competition.url.get_competition_time");
    
    // 获取选拔结果信息
    public static final ConfigKey competitionMySelectResultUrl = new ConfigKey("ktv.competition.url.get_my_select_result");
    
    /**
     * Sits with the other ktv.competition.url. keys; the canvass-info key below uses the same
     * prefix, while the single-match canvass key further down uses ktv.singlematch.url. and is a
     * distinct string.
     */
    public static final ConfigKey competitionStartPkRemindUrl = new ConfigKey("ktv.competition.url.start_pk_remind");
    // 拉票信息
    public static final ConfigKey competitionCanvassInfoUrl = new ConfigKey("ktv.competition.url.get_canvass_info");
    // 拉票评判
    public static final ConfigKey competitionCanvassToJudgeUrl = new ConfigKey("ktv.competition.url.canvass_to_judge");
    // 比赛规则页
    public static final ConfigKey staticGameRuleClassUrl = new ConfigKey("ktv.static.url.game_rule_class");
    // 获取比赛配置
    public static final ConfigKey competitionConfigUrl = new ConfigKey("ktv.competition.url.get_competition_config");
    // 文件上传
    public static final ConfigKey commonFileUploadUrl = new ConfigKey("ktv.common.url.fileupload");
    // 上传位置
    public static final ConfigKey commonUploadPositionUrl = new ConfigKey("ktv.common.url.uploadposition");
    // 排行榜初始化
    public static final ConfigKey rankInitUrl = new ConfigKey("ktv.rank.url.init");
    /**
     * Shares the init wording of the rank init key above but lives under ktv.app.url., so the two
     * hold separate values.
     */
    public static final ConfigKey appInitUrl = new ConfigKey("ktv.app.url.init");
    // 排行榜顶部banner
    public static final ConfigKey rankBannerListUrl = new ConfigKey("ktv.rank.url.get_banner_list");
    // 赛事精唱top10 
    public static final ConfigKey rankCompOpusTop10Url = new ConfigKey("ktv.rank.url.get_comp_opus_top_10");
    // 附近作品top4
    public static final ConfigKey rankNearbyOpusTop4Url = new ConfigKey("ktv.rank.url.get_nearby_opus_top_4");
    // 同城财富top3
    public static final ConfigKey rankCityWealthTop3Url = new ConfigKey("ktv.rank.url.get_city_wealth_top_3");
    
    /**
     * Recommended-opus key in the ktv.rank.url. group, next to the top-N rank keys above it.
     */
    public static final ConfigKey rankRecommendOpusUrl = new ConfigKey("ktv.rank.url.get_recommend_opus");
    
    /**
     * Both homepage keys here share the ktv.homepage.url. prefix with the block that follows.
     */
    public static final ConfigKey homepageCityGiftPlayerListTop3Url = new ConfigKey("ktv.homepage.url.get_city_gift_player_list_top3");
    public static final ConfigKey homepageTabNumByTabTypeUrl = new ConfigKey("ktv.homepage.url.get_tab_num_by_tab_type");

    // 首页K歌直播
    public static final ConfigKey homepageKtvLiveUrl = new ConfigKey("ktv.homepage.url.get_ktv_live");
    
    /**
     * This run of homepage keys also contains a rank key and ends with activity and stats keys, so
     * grouping by position does not match grouping by prefix.
     */
    public static final ConfigKey homepageTangUrl = new ConfigKey("ktv.homepage.url.get_homepage_tang");
    public static final ConfigKey homepageSettingUrl = new ConfigKey("ktv.homepage.url.get_homepage_setting");
    public static final ConfigKey homepageCleanFriendRedpointNumUrl = new ConfigKey("ktv.homepage.url.clean_friend_redpoint_num");
    public static final ConfigKey homepageFriendRedpointNumUrl = new ConfigKey("ktv.homepage.url.get_friend_redpoint_num");
    public static final ConfigKey homepageBannerListV02Url = new ConfigKey("ktv.homepage.url.get_banner_list_v02");
    public static final ConfigKey homepageKNumUrl = new ConfigKey("ktv.homepage.url.get_k_num");
    public static final ConfigKey homepageHotOpusUrl = new ConfigKey("ktv.homepage.url.get_hot_opus");
    public static final ConfigKey homepageLatestOpusUrl = new ConfigKey("ktv.homepage.url.get_latest_opus");
    /**
     * A separate key from the top-4 nearby opus variant declared earlier; both live under
     * ktv.rank.url. and hold independent values.
     */
    public static final ConfigKey rankNearbyOpusTop10Url = new ConfigKey("ktv.rank.url.get_nearby_opus_top_10");
    public static final ConfigKey activityHomepageSpreadListUrl = new ConfigKey("ktv.activity.url.homepage_get_spread_list");
    /**
     * Belongs to ktv.stats.url., the same group as the stats keys near the top of the interface.
     */
    public static final ConfigKey statsApmPagekeyListUrl = new ConfigKey("ktv.stats.url.apm_get_pagekey_list");

    
    
    // 提现额度
    public static final ConfigKey rechargeWithdrawQuotaUrl = new ConfigKey("ktv.recharge.url.withdraw_quota");
    // 提现任务列表
    public static final ConfigKey rechargeWithdrawTaskListUrl = new ConfigKey("ktv.recharge.url.withdraw_task_list");
    // 提现任务记录
    public static final ConfigKey rechargeWithdrawTaskRecordListUrl = new ConfigKey("ktv.recharge.url.withdraw_get_task_record_list");
    // 上报任务完成状态
    public static final ConfigKey rechargeWithdrawReportTaskUrl = new ConfigKey("ktv.recharge.url.withdraw_report_task");
    
    // 送礼的动态
    public static final ConfigKey eventFriendGiftListV05Url = new ConfigKey("ktv.event.url.friend_gift_listv05");
    /**
     * Player and friend event lists carry different version suffixes (v06, v07) from the gift list
     * (v05); each is a separate key.
     */
    public static final ConfigKey eventPlayerEventListV06Url = new ConfigKey("ktv.event.url.player_event_listv06");
    public static final ConfigKey eventFriendEventListV07Url = new ConfigKey("ktv.event.url.friend_event_listv07");
    
    // 作品评论
    public static final ConfigKey opusCommentListV03Url = new ConfigKey("ktv.opus.url.comment_listv03");
    
    // 评论点赞
    public static final ConfigKey opusCommentPraiseAddPraiseUrl = new ConfigKey("ktv.opus.url.commentpraise_addpraise");
    
    // 新版搜索
    public static final ConfigKey accompanyAccsongSearchV3Url = new ConfigKey("ktv.accompany.url.accsong_search_v3");
    // 歌曲品质
    public static final ConfigKey songHqVisibleBitrateSizeKey = new ConfigKey("ktv.song.hq_visiable_bitrate_size");
    // 新版搜索开关
    public static final ConfigKey songSearchVersionSwitchKey = new ConfigKey("ktv.song.search_version_switch");
    /**
     * The key text is spelled competiton, so these two keys fall under ktv.competiton. and not the
     * ktv.competition. group that the other contest keys use.
     */
    public static final ConfigKey competitonPostListPlayerJudgePrivilegeUrl = new ConfigKey("ktv.competiton.url.post_list_player_judge_privilege");
    public static final ConfigKey competitonPostListPlayerJudgeMissionUrl = new ConfigKey("ktv.competiton.url.post_list_player_judge_mission");
    /**
     * Rule-page key in the ktv.static.url. group, like the game-rule and mask-singer pages.
     */
    public static final ConfigKey staticCmtRuleUrl = new ConfigKey("ktv.static.url.cmtrule");
    /**
     * The clue-card keys from here cover getting, demanding, sending, showing off and receiving
     * cards, each as its own competition key.
     */
    public static final ConfigKey competitionMyClueCardUrl = new ConfigKey("ktv.competition.url.get_my_clue_card");
    public static final ConfigKey competitionMaskedSingerListUrl = new ConfigKey("ktv.competition.url.get_masked_singer_list");
    public static final ConfigKey competitionDemandClueCardUrl = new ConfigKey("ktv.competition.url.demand_clue_card");
    public static final ConfigKey competitionSendClueCardUrl = new ConfigKey("ktv.competition.url.send_clue_card");
    public static final ConfigKey competitionShowOffClueCardUrl = new ConfigKey("ktv.competition.url.show_off_clue_card");
    public static final ConfigKey competitionReceiveClueCardUrl = new ConfigKey("ktv.competition.url.receive_clue_card");
    public static final ConfigKey staticMaskSingerUrl = new ConfigKey("ktv.static.url.mask_singer");
    /**
     * Sharing a mask-clue message goes through the ktv.chat.url. group, not ktv.competition.url.
     */
    public static final ConfigKey chatShareMaskClueMessageUrl = new ConfigKey("ktv.chat.url.share_mask_clue_message");
    public static final ConfigKey competitionJudgeRankUrl = new ConfigKey("ktv.competition.url.get_judge_rank");
    public static final ConfigKey competitionJudgeHallOfFameUrl = new ConfigKey("ktv.competition.url.get_judge_hall_of_fame");
    /**
     * A separate hall-of-fame key with a 3 in its text sits beside the plain one; both exist as
     * distinct strings.
     */
    public static final ConfigKey competition3JudgeHallOfFameUrl = new ConfigKey("ktv.competition.url.get_3_judge_hall_of_fame");
    /**
     * Video file key in the ktv.common.url. group, alongside the file-upload and upload-position
     * keys.
     */
    public static final ConfigKey commonVideoFileUrl = new ConfigKey("ktv.common.url.video_file");
    public static final ConfigKey staticMaskSingerRuleUrl = new ConfigKey("ktv.static.url.mask_singer_rule");
    /**
     * Single-match keys begin here and share the ktv.singlematch.url. prefix, split by blank lines
     * into activity info, participant sign-up, personal competition pages, and organization ranks
     * and voting.
     */
    public static final ConfigKey singleMatchActivityConfigInfoUrl = new ConfigKey("ktv.singlematch.url.activity_config_info");
    
    public static final ConfigKey singleMatchGetActivityPhraseUrl = new ConfigKey("ktv.singlematch.url.get_activity_phrase");
    public static final ConfigKey singleMatchGetActivityInfoUrl = new ConfigKey("ktv.singlematch.url.get_activity_info");
    public static final ConfigKey singleMatchGetActivityInfoOrgHomeUrl = new ConfigKey("ktv.singlematch.url.get_activity_info_orghome");
    public static final ConfigKey singleMatchGetOrganizationZipByActUrl = new ConfigKey("ktv.singlematch.url.get_organization_zip_by_act");
    
    public static final ConfigKey singleMatchCheckParticipantInfoUrl = new ConfigKey("ktv.singlematch.url.check_participant_info");
    public static final ConfigKey singleMatchAddPlayerOrgUrl = new ConfigKey("ktv.singlematch.url.add_player_org");
    public static final ConfigKey singleMatchAddParticipantInfoUrl = new ConfigKey("ktv.singlematch.url.add_participant_info");
    
    public static final ConfigKey singleMatchMyCompetitionHeadUrl = new ConfigKey("ktv.singlematch.url.my_competition_head");
    public static final ConfigKey singleMatchMyCompetitionPageUrl = new ConfigKey("ktv.singlematch.url.my_competition_page");
    
    public static final ConfigKey singleMatchOrganizationNewestUrl = new ConfigKey("ktv.singlematch.url.organization_newest");
    
    public static final ConfigKey singleMatchGetGroupListUrl = new ConfigKey("ktv.singlematch.url.get_group_list");
    public static final ConfigKey singleMatchOrganizationParticipantNumRankUrl = new ConfigKey("ktv.singlematch.url.organization_participant_num_rank");
    public static final ConfigKey singleMatchOrganizationParticipantRankUrl = new ConfigKey("ktv.singlematch.url.organization_participant_rank");
    public static final ConfigKey singleMatchOrganizationFinalistUrl = new ConfigKey("ktv.singlematch.url.organization_finalist");
    public static final ConfigKey singleMatchToJudgeUrl = new ConfigKey("ktv.singlematch.url.to_judge");
    public static final ConfigKey singleMatchMyVoteRecordUrl = new ConfigKey("ktv.singlematch.url.my_vote_record");
    public static final ConfigKey singleMatchJudgeVoteUrl = new ConfigKey("ktv.singlematch.url.judge_vote");
    /**
     * Distinct from the competition canvass-info key, whose text uses ktv.competition.url.; the
     * two can be given different values.
     */
    public static final ConfigKey singleMatchGetCanvassInfoUrl = new ConfigKey("ktv.singlematch.url.get_canvass_info");
    
    /**
     * Competition main-page keys interleave with two more single-match keys; their prefixes, not
     * their position, tell which group each belongs to.
     */
    public static final ConfigKey competitionMainpageMyInfoUrl = new ConfigKey("ktv.competition.url.get_competition_mainpage_myinfo");
    public static final ConfigKey competitionMainpageUrl = new ConfigKey("ktv.competition.url.get_competition_mainpage");
    public static final ConfigKey competitionMainpageBannerListUrl = new ConfigKey("ktv.competition.url.get_mainpage_banner_list");
    public static final ConfigKey singleMatchGetGroupRankUrl = new ConfigKey("ktv.singlematch.url.get_group_rank");
    public static final ConfigKey singleMatchSendFailOpusPlayUrl = new ConfigKey("ktv.singlematch.url.send_fail_opus_play");
    
    /**
     * Single-match setting key kept in the ktv.homepage.url. group rather than ktv.singlematch.
     */
    public static final ConfigKey homepageSinglematchSettingUrl = new ConfigKey("ktv.homepage.url.get_singlematch_setting");
    
    // 音质搜索开关
    public static final ConfigKey songSearchQualitySwitchKey = new ConfigKey("ktv.song.search_quality_switch");
    /**
     * The v01 player event list key coexists with the v06 one declared earlier as two distinct
     * strings, so the two versions are configured separately.
     */
    public static final ConfigKey eventPlayerEventListV01Url = new ConfigKey("ktv.event.url.player_event_listv01");
    // 附近tang的高德id是否为towncode格式
    public static final ConfigKey neighborTangGaodeIdIsTownCodeKey = new ConfigKey("ktv.neighbor.tang_gaode_id_is_towncode");

    // 专属表情开关
    public static final ConfigKey commonExclusiveExpressionSwitchKey = new ConfigKey("ktv.common.exclusive_expression_switch");
    // ktv专属表情
    public static final ConfigKey commonGetKtvEmojiUrl = new ConfigKey("ktv.common.url.get_ktv_emoji");
    /**
     * Nearby-info key in the ktv.neighbor. area, the same area as the towncode key above it.
     */
    public static final ConfigKey neighborGetNearbyInfoUrl = new ConfigKey("ktv.neighbor.url.get_nearby_info");
    
    /**
     * A ktv.common. key without a .url. segment, like the expression switch key above it.
     */
    public static final ConfigKey commonChangTabReddotSwitchKey = new ConfigKey("ktv.common.chang_tab_reddot_switch");

    /**
     * The last key, again without a .url. segment; any unit for its value is set by whatever code
     * reads it.
     */
    public static final ConfigKey commonFriendReddotRequestTimeoutKey = new ConfigKey("ktv.common.friend_reddot_request_timeout");

}
