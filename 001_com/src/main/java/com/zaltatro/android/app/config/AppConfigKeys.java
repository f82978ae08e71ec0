/*
 * Declares the ConfigKey constants that the app uses to name its configuration settings. Each
 * constant is built once from a dotted key string such as listen.radiomodule.url.song. The
 * interface has no methods, and every field is implicitly public, static and final. These fields
 * are not compile-time constants, so reading any one of them first initializes the whole interface
 * and builds every ConfigKey here at once. Most key strings read area, module, kind and name,
 * where the kind is a segment such as url, switchparam, otherparam, sampleparam, static or
 * templateparam. Code that uses a constant instead of the raw string gets the key from this one
 * place, so editing a literal here changes the key for every user of that constant.
 */
package com.zaltatro.android.app.config;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

/**
 * Extends ListenConfigKeys, so code can reach the inherited constants through AppConfigKeys as
 * well. A field declared here with the same name as an inherited one hides it for lookups through
 * this type. The compiler checks only field names, never the key strings, so two constants may
 * carry the same string.
 */
public interface AppConfigKeys extends ListenConfigKeys
{
    /**
     * Each key string is written out as a full literal with no shared prefix constant. For
     * example, listen.configmodule.appconfig.index splits into listen, configmodule, appconfig and
     * index, and a typo in any segment yields a different key with no compile-time error.
     */
    static ConfigKey LISTEN_CONFIGMODULE_APPCONFIG_INDEX = new ConfigKey("listen.configmodule.appconfig.index");
    /**
     * The two vip_page switches share every segment except the last one, exit_clear_cache against
     * info_async_refresh. Each has its own ConfigKey, so they are looked up by different strings.
     */
    static ConfigKey LISTEN_SWITCHPARAM_VIP_PAGE_EXIT_CLEAR_CACHE = new ConfigKey("listen.switchparam.vip_page_exit_clear_cache");
    static ConfigKey LISTEN_SWITCHPARAM_VIP_PAGE_INFO_ASYNC_REFRESH = new ConfigKey("listen.switchparam.vip_page_info_async_refresh");
    static ConfigKey LISTEN_SWITCHPARAM_EXPIRE_RENEW_ALERT = new ConfigKey("listen.switchparam.expire_renew_alert");
    /**
     * This key puts a dot between vip and expire_alert, while the keys around it join words with
     * underscores. Because of this, a constant name cannot be turned into its key by lowercasing
     * it and swapping characters. Copy the literal when searching for the key.
     */
    static ConfigKey LISTEN_SWITCHPARAM_VIP_EXPIRE_ALERT = new ConfigKey("listen.switchparam.vip.expire_alert");
    /**
     * Both viper switches sit in the same switchparam group as the vip ones above.
     * LISTEN_SWITCHPARAM_VIP_EXPIRE_ALERT and LISTEN_SWITCHPARAM_VIPER_VIP_OUT_OF_DATE_ALERT are
     * separate strings and so separate keys.
     */
    static ConfigKey LISTEN_SWITCHPARAM_VIPER_VIP_ACTIVITY_ALERT = new ConfigKey("listen.switchparam.viper_vip_activity_alert");
    static ConfigKey LISTEN_SWITCHPARAM_VIPER_VIP_OUT_OF_DATE_ALERT = new ConfigKey("listen.switchparam.viper_vip_out_of_date_alert");
    /**
     * The switch and the interval below share the stem mv_match_fx_live but sit under different
     * kinds, switchparam and otherparam. The interval has its own key and is not derived from the
     * switch.
     */
    static ConfigKey LISTEN_SWITCHPARAM_MV_MATCH_FX_LIVE = new ConfigKey("listen.switchparam.mv_match_fx_live");
    static ConfigKey LISTEN_OTHERPARAM_MV_MATCH_FX_LIVE_INTERVAL = new ConfigKey("listen.otherparam.mv_match_fx_live_interval");
    /**
     * The three perform url keys differ only in their name segment: update_need_status,
     * publish_need and need_list. LISTEN_PERFORM_URL_GET_BY_PERFORMER and the get_by_city group
     * further down share the same listen.perform.url prefix.
     */
    static ConfigKey LISTEN_PERFORM_URL_UPDATE_NEED_STATUS = new ConfigKey("listen.perform.url.update_need_status");
    static ConfigKey LISTEN_PERFORM_URL_PUBLISH_NEED = new ConfigKey("listen.perform.url.publish_need");
    static ConfigKey LISTEN_PERFORM_URL_NEED_LIST = new ConfigKey("listen.perform.url.need_list");

    /**
     * The key listen.ringtone.stats.kpi has stats where most keys have a kind such as url.
     * Grouping keys by their third segment therefore puts it on its own.
     */
    static ConfigKey LISTEN_RINGTONE_STATS_KPI = new ConfigKey("listen.ringtone.stats.kpi");

    static ConfigKey LISTEN_RECOMMENDMODULE_URL_YUEKU = new ConfigKey("listen.recommendmodule.url.yueku");
    /**
     * The two fx_notification switches differ only in their suffix, float_layout against
     * lock_screen, and have separate key strings.
     */
    static ConfigKey LISTEN_SWITCHPARAM_FX_NOTIFICATION_FLOAT_LAYOUT = new ConfigKey("listen.switchparam.fx_notification_float_layout");
    static ConfigKey LISTEN_SWITCHPARAM_FX_NOTIFICATION_LOCK_SCREEN = new ConfigKey("listen.switchparam.fx_notification_lock_screen");

    /**
     * The key is listen.bannermodule.url.yueku. BANNERMODULE_URL_YUEKU further down is built from
     * bannermodule.url.yueku, without the listen area, so the two constants hold different strings
     * even though their names differ only by LISTEN_.
     */
    static ConfigKey LISTEN_BANNERMODULE_URL_YUEKU = new ConfigKey("listen.bannermodule.url.yueku");

    /**
     * The six categorymodule url keys differ only in their last segment. tagrecommend, taglist,
     * tagspecial and tagsong run their words together, unlike tag_all and tag_info later in this
     * interface, so copy each spelling exactly.
     */
    static ConfigKey LISTEN_CATEGORYMODULE_URL_ALLLIST = new ConfigKey("listen.categorymodule.url.alllist");
    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAGRECOMMEND = new ConfigKey("listen.categorymodule.url.tagrecommend");
    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAGLIST = new ConfigKey("listen.categorymodule.url.taglist");
    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAGSPECIAL = new ConfigKey("listen.categorymodule.url.tagspecial");
    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAGSONG = new ConfigKey("listen.categorymodule.url.tagsong");
    static ConfigKey LISTEN_CATEGORYMODULE_URL_ALBUMLIST = new ConfigKey("listen.categorymodule.url.albumlist");

    //电台
    static ConfigKey LISTEN_RADIOMODULE_URL_ONLINEUSER = new ConfigKey("listen.radiomodule.url.onlineuser");

    /**
     * Radio keys are split between two modules, radiomodule and fm. For example,
     * listen.radiomodule.url.onlineuser and listen.fm.url.online_user differ in both module and
     * underscore, so they are two keys.
     */
    static ConfigKey LISTEN_RADIOMODULE_URL_CATEGORY = new ConfigKey("listen.radiomodule.url.category");

    static ConfigKey LISTEN_RADIOMODULE_URL_SONG = new ConfigKey("listen.radiomodule.url.song");

    /**
     * The fm keys mix underscore names such as class_fm_song and son_list with run-together names
     * such as classlist and songlistfmclass. Each spelling is part of its own key.
     */
    static ConfigKey LISTEN_FM_URL_CLASS_FM_SONG = new ConfigKey("listen.fm.url.class_fm_song");

    static ConfigKey LISTEN_FM_URL_ONLINE_USER = new ConfigKey("listen.fm.url.online_user");

    /**
     * recommendlist here and rcmdlist a few keys down are both radiomodule url keys. They have
     * distinct strings, so each is looked up on its own.
     */
    static ConfigKey LISTEN_RADIOMODULE_URL_RECOMMENDLIST = new ConfigKey("listen.radiomodule.url.recommendlist");

    static ConfigKey LISTEN_FM_URL_SON_LIST = new ConfigKey("listen.fm.url.son_list");

    static ConfigKey LISTEN_RADIOMODULE_URL_RCMDLIST = new ConfigKey("listen.radiomodule.url.rcmdlist");

    static ConfigKey LISTEN_FM_URL_CLASSLIST = new ConfigKey("listen.fm.url.classlist");

    static ConfigKey LISTEN_FM_URL_SONGLISTFMCLASS = new ConfigKey("listen.fm.url.songlistfmclass");

    static ConfigKey LISTEN_RADIOMODULE_URL_SONGLISTOFFSET = new ConfigKey("listen.radiomodule.url.songlistoffset");

    /**
     * The fm search key lives under searchmodule rather than fm or radiomodule, so look for it
     * with the other search keys.
     */
    static ConfigKey LISTEN_SEARCHMODULE_URL_FM_SEARCH = new ConfigKey("listen.searchmodule.url.fm_search");

    /**
     * The two song.related keys have no url segment. Their third segment, related, takes the place
     * of the kind.
     */
    static ConfigKey LISTEN_SONG_RELATED_AUDIO_COLLECTION = new ConfigKey("listen.song.related.audio_collection");
    static ConfigKey LISTEN_SONG_RELATED_AUDIO_ALBUM = new ConfigKey("listen.song.related.audio_album");

    /**
     * The key is listen.albummodule.album_audio.audio. LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO_ALT
     * later in this interface is built from the identical string, so two ConfigKey objects carry
     * the same key.
     */
    static ConfigKey LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO = new ConfigKey("listen.albummodule.album_audio.audio");

    static ConfigKey LISTEN_RECOMMENDMODULE_URL_SPECIAL_ALBUM = new ConfigKey("listen.recommendmodule.url.special_album");

    /**
     * The cloudlistmodule url keys here and those near the end, get_collect_user_list and its _v2,
     * all share the listen.cloudlistmodule.url prefix. The get_ext_list_song pair near the end is
     * in the same group.
     */
    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_ADD_OTHER_COLLECT_LIST = new ConfigKey("listen.cloudlistmodule.url.add_other_collect_list");
    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_SONG_COLLECT_STATUS = new ConfigKey("listen.cloudlistmodule.url.get_song_collect_status");

    // 歌单播放量统计
    static ConfigKey LISTEN_SPECIALMODULE_URL_GET_PLAY_COUNT = new ConfigKey("listen.specialmodule.url.get_play_count");
    /**
     * This is the write half of the get/incr play-count pair. PLAY_COUNT_SIGN_KEY near the end of
     * this interface is in the same specialmodule but has no url segment.
     */
    static ConfigKey LISTEN_SPECIALMODULE_URL_INCR_PLAY_COUNT = new ConfigKey("listen.specialmodule.url.incr_play_count");

    /**
     * This is a three-part key with no url kind, like listen.admodule.adtrackver below. Four-part
     * keys such as listen.admodule.url.mobile_live are the other form in this module.
     */
    static ConfigKey LISTEN_ADMODULE_ALLOW_EVERYDAY_APPEAR_CD_TIMES = new ConfigKey("listen.admodule.allow_everyday_appear_cd_times");
    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_LIVE = new ConfigKey("listen.admodule.url.mobile_live");

    /**
     * adtrackconfig is a url key, while adtrackver just below sits directly under admodule. Their
     * names look alike, but their strings differ in more than the suffix.
     */
    static ConfigKey LISTEN_ADMODULE_URL_ADTRACKCONFIG = new ConfigKey("listen.admodule.url.adtrackconfig");

    static ConfigKey LISTEN_ADMODULE_ADTRACKVER = new ConfigKey("listen.admodule.adtrackver");

    //评论系统
    static ConfigKey LISTEN_COMMENT_URL_INDEX = new ConfigKey("listen.comment.url.index");
    /**
     * The three comment url keys share listen.comment.url. Keys such as comment.static.rule and
     * comment.static.report further down use the static kind instead.
     */
    static ConfigKey LISTEN_COMMENT_URL_SONG_COMMENTS_COUNT = new ConfigKey("listen.comment.url.song_comments_count");
    static ConfigKey LISTEN_COMMENT_URL_HANDLE_LIKE = new ConfigKey("listen.comment.url.handle_like");

    //个人中心
    static ConfigKey LISTEN_UCENTER_URL_GET_RECOMMEND = new ConfigKey("listen.ucenter.url.get_recommend");
    /**
     * dynamic_info sits in ucenter alongside get_dynamic, get_dynamic_v2, get_f_dynamic and
     * del_dynamic further down. Each of these is its own key string.
     */
    static ConfigKey LISTEN_UCENTER_URL_DYNAMIC_INFO = new ConfigKey("listen.ucenter.url.dynamic_info");

    /**
     * The bss keys use bss as their kind: get_url here, and file_auth and image_auth later. The
     * image_auth key sits under the image module, not utilmodule.
     */
    static ConfigKey LISTEN_UTILMODULE_BSS_GET_URL = new ConfigKey("listen.utilmodule.bss.get_url");

    static ConfigKey LISTEN_RELATION_URL_GET_VAL = new ConfigKey("listen.relation.url.get_val");

    /**
     * This key and LISTEN_SPECIALMODULE_URL_COLLECTION_SIMILAR below differ by the collection_
     * prefix on the name segment.
     */
    static ConfigKey LISTEN_SPECIALMODULE_URL_SIMILAR = new ConfigKey("listen.specialmodule.url.similar");

    /**
     * Both otherparam keys serve the fx family. fx_tip_interval_days names its unit in the key,
     * while fx_bubble_request_interval does not, so its unit cannot be read from the key string.
     */
    static ConfigKey LISTEN_OTHERPARAM_FX_BUBBLE_REQUEST_INTERVAL = new ConfigKey("listen.otherparam.fx_bubble_request_interval");
    static ConfigKey LISTEN_OTHERPARAM_FX_TIP_INTERVAL_DAYS = new ConfigKey("listen.otherparam.fx_tip_interval_days");


    static ConfigKey LISTEN_SWITCHPARAM_CALL_FX_ANCHOR_SINGING_API = new ConfigKey("listen.switchparam.call_fx_anchor_singing_api");

    static ConfigKey LISTEN_SPECIALMODULE_URL_COLLECTION_SIMILAR = new ConfigKey("listen.specialmodule.url.collection_similar");

    static ConfigKey LISTEN_RADIOMODULE_URL_FMINFO = new ConfigKey("listen.radiomodule.url.fminfo");

    /**
     * The key switchparam.invalidlyric has no area segment, so it is one segment shorter than the
     * listen.switchparam keys. The constant name drops LISTEN_ to match.
     */
    static ConfigKey SWITCHPARAM_INVALIDLYRIC = new ConfigKey("switchparam.invalidlyric");

    /**
     * The musichunter switch and the sampleparam key below share a stem but differ in kind and
     * spelling, musichunteruploader against musichunterupload.
     */
    static ConfigKey LISTEN_SWITCHPARAM_MUSICHUNTERUPLOADER = new ConfigKey("listen.switchparam.musichunteruploader");
    static ConfigKey LISTEN_SAMPLEPARAM_MUSICHUNTERUPLOAD = new ConfigKey("listen.sampleparam.musichunterupload");

    /**
     * The searchmodule fingerprint keys (fppostradarpcm, fingerprint, fpstoprequest, fppostpcm)
     * run parallel to the listen.fingerprint.url keys just below (postpcm, stoprequest). The two
     * sets have distinct strings.
     */
    static ConfigKey LISTEN_SEARCHMODULE_URL_FPPOSTRADARPCM = new ConfigKey("listen.searchmodule.url.fppostradarpcm");
    static ConfigKey LISTEN_SEARCHMODULE_URL_FINGERPRINT = new ConfigKey("listen.searchmodule.url.fingerprint");
    static ConfigKey LISTEN_SEARCHMODULE_URL_FPSTOPREQUEST = new ConfigKey("listen.searchmodule.url.fpstoprequest");
    static ConfigKey LISTEN_SEARCHMODULE_URL_FPPOSTPCM = new ConfigKey("listen.searchmodule.url.fppostpcm");

    /**
     * These three listen.fingerprint.url keys, along with report_ret_incorrect and report_ret_fail
     * near the end, form the fingerprint module group.
     */
    static ConfigKey LISTEN_FINGERPRINT_URL_MUSIC_TRACKID = new ConfigKey("listen.fingerprint.url.music_trackid");
    static ConfigKey LISTEN_FINGERPRINT_URL_STOPREQUEST = new ConfigKey("listen.fingerprint.url.stoprequest");
    static ConfigKey LISTEN_FINGERPRINT_URL_POSTPCM = new ConfigKey("listen.fingerprint.url.postpcm");

    /**
     * This is the only yueku banner key without the listen area. LISTEN_BANNERMODULE_URL_YUEKU
     * carries the listen.-prefixed string.
     */
    static ConfigKey BANNERMODULE_URL_YUEKU = new ConfigKey("bannermodule.url.yueku");

    /**
     * songcompletion sits under the qukumodule module, while multi_audio on the next line is under
     * song.url.
     */
    static ConfigKey LISTEN_QUKUMODULE_URL_SONGCOMPLETION = new ConfigKey("listen.qukumodule.url.songcompletion");
    static ConfigKey LISTEN_SONG_URL_MULTI_AUDIO = new ConfigKey("listen.song.url.multi_audio");

    static ConfigKey LISTEN_UTILMODULE_URL_ERRORREPORT = new ConfigKey("listen.utilmodule.url.errorreport");

    /**
     * The statsmodule pair differs only in its last segment, searchvalid against game_search.
     */
    static ConfigKey LISTEN_STATSMODULE_URL_SEARCHVALID = new ConfigKey("listen.statsmodule.url.searchvalid");
    static ConfigKey LISTEN_STATSMODULE_URL_GAME_SEARCH = new ConfigKey("listen.statsmodule.url.game_search");

    static ConfigKey LISTEN_UTILMODULE_URL_REPORTSING = new ConfigKey("listen.utilmodule.url.reportsing");
    static ConfigKey LISTEN_SWITCHPARAM_SONG_COMMENT_REPORT = new ConfigKey("listen.switchparam.song_comment_report");

    /**
     * The running song list is an fm url key. The running share and online keys further down sit
     * under utilmodule.running.
     */
    static ConfigKey LISTEN_FM_URL_GET_SINGER_SONG_LIST = new ConfigKey("listen.fm.url.get_singer_song_list");

    static ConfigKey LISTEN_FM_URL_RUNNING_SONG_LIST = new ConfigKey("listen.fm.url.running_song_list");

    /**
     * listen.utilmodule.running.share_info here and listen.utilmodule.running.share near the end
     * are two keys. They differ only by the _info suffix.
     */
    static ConfigKey LISTEN_UTILMODULE_RUNNING_SHARE_INFO = new ConfigKey("listen.utilmodule.running.share_info");

    /**
     * The telecom switch and the telecom intro page key share the telecomintro/intropage stem but
     * live in two modules, switchparam and telecom.
     */
    static ConfigKey LISTEN_SWITCHPARAM_TELECOMINTRO = new ConfigKey("listen.switchparam.telecomintro");
    static ConfigKey LISTEN_TELECOM_URL_INTROPAGE = new ConfigKey("listen.telecom.url.intropage");

    static ConfigKey LISTEN_SEARCHMODULE_URL_LYRICSONG = new ConfigKey("listen.searchmodule.url.lyricsong");

    /**
     * The mvmodule keys use two kinds, url (detail, hotword, tag) and video (authors,
     * multi_quality, channel, list). The kind segment has to match when you look one up.
     */
    static ConfigKey LISTEN_MVMODULE_URL_DETAIL = new ConfigKey("listen.mvmodule.url.detail");
    static ConfigKey LISTEN_MVMODULE_VIDEO_AUTHORS = new ConfigKey("listen.mvmodule.video.authors");

    static ConfigKey LISTEN_MVMODULE_URL_HOTWORD = new ConfigKey("listen.mvmodule.url.hotword");

    /**
     * tag and tagmv have later versions tagv2 and tagmvv2. The suffix is joined without an
     * underscore, unlike personal_v2 or everyday_song_v2.
     */
    static ConfigKey LISTEN_MVMODULE_URL_TAG = new ConfigKey("listen.mvmodule.url.tag");
    static ConfigKey LISTEN_MVMODULE_URL_TAGMV = new ConfigKey("listen.mvmodule.url.tagmv");

    /**
     * The skin url keys list, check and inc are spread through this interface but share the
     * listen.skin.url prefix.
     */
    static ConfigKey LISTEN_SKIN_URL_LIST = new ConfigKey("listen.skin.url.list");

    static ConfigKey LISTEN_MVMODULE_URL_TAGV2 = new ConfigKey("listen.mvmodule.url.tagv2");
    static ConfigKey LISTEN_MVMODULE_URL_TAGMVV2 = new ConfigKey("listen.mvmodule.url.tagmvv2");

    /**
     * The two unicom banner keys are default and second. They have no url segment; banner fills
     * the kind position.
     */
    static ConfigKey LISTEN_UNICOM_BANNER_DEFAULT = new ConfigKey("listen.unicom.banner.default");
    static ConfigKey LISTEN_UNICOM_BANNER_SECOND = new ConfigKey("listen.unicom.banner.second");

    static ConfigKey LISTEN_SKIN_URL_CHECK = new ConfigKey("listen.skin.url.check");

    /**
     * theme.point, update_tips and announce here, and url.theme, get_lastest, info and category
     * later, all belong to utilmodule. Only url.theme uses url as its kind.
     */
    static ConfigKey LISTEN_UTILMODULE_THEME_POINT = new ConfigKey("listen.utilmodule.theme.point");

    static ConfigKey LISTEN_UTILMODULE_THEME_UPDATE_TIPS = new ConfigKey("listen.utilmodule.theme.update_tips");
    static ConfigKey LISTEN_UTILMODULE_THEME_ANNOUNCE = new ConfigKey("listen.utilmodule.theme.announce");

    static ConfigKey LISTEN_RADIOMODULE_URL_SONGRECOMMEND = new ConfigKey("listen.radiomodule.url.songrecommend");

    /**
     * similar and similar_author are two singermodule url keys. Adding _author makes a different
     * string.
     */
    static ConfigKey LISTEN_SINGERMODULE_URL_SIMILAR = new ConfigKey("listen.singermodule.url.similar");
    static ConfigKey LISTEN_SINGERMODULE_URL_SIMILAR_AUTHOR = new ConfigKey("listen.singermodule.url.similar_author");

    static ConfigKey LISTEN_SINGERMODULE_URL_VIDEOXYF = new ConfigKey("listen.singermodule.url.videoxyf");

    /**
     * The first and second versions here use different key strings, personal and personal_v2, so
     * each is looked up by its own string.
     */
    static ConfigKey LISTEN_RECOMMENDMODULE_URL_PERSONAL = new ConfigKey("listen.recommendmodule.url.personal");
    static ConfigKey LISTEN_RECOMMENDMODULE_URL_PERSONAL_V2 = new ConfigKey("listen.recommendmodule.url.personal_v2");
    /**
     * The fm.personal keys report_history and report_repeated use personal where most keys put a
     * kind.
     */
    static ConfigKey LISTEN_FM_PERSONAL_REPORT_HISTORY = new ConfigKey("listen.fm.personal.report_history");
    static ConfigKey LISTEN_FM_PERSONAL_REPORT_REPEATED = new ConfigKey("listen.fm.personal.report_repeated");

    static ConfigKey LISTEN_SEARCHMODULE_URL_RECOMMEND = new ConfigKey("listen.searchmodule.url.recommend");

    static ConfigKey LISTEN_UTILMODULE_URL_HTML5UPLOADFILE = new ConfigKey("listen.utilmodule.url.html5uploadfile");

    /**
     * Area common with kind switch, not switchparam. The constant name starts with COMMON_SWITCH_
     * to match the string.
     */
    static ConfigKey COMMON_SWITCH_GOOGLEPLAYGRADE = new ConfigKey("common.switch.googleplaygrade");

    static ConfigKey LISTEN_SWITCHPARAM_SHOW_SHORT_FILM_TAB = new ConfigKey("listen.switchparam.show_short_film_tab");

    static ConfigKey LISTEN_SWITCHPARAM_SHARE_LYRIC_SELECT_LOCAL_PIC = new ConfigKey("listen.switchparam.share_lyric_select_local_pic");

    /**
     * show_recommend_sort_refresh_times is an otherparam key. Its name ends in _times.
     */
    static ConfigKey LISTEN_OTHERPARAM_SHOW_RECOMMEND_SORT_REFRESH_TIMES = new ConfigKey("listen.otherparam.show_recommend_sort_refresh_times");

    /**
     * The survey keys entryswitch and entrytext have no kind segment. listen.survey.url.default
     * further down has one.
     */
    static ConfigKey LISTEN_SURVEY_ENTRYSWITCH = new ConfigKey("listen.survey.entryswitch");
    static ConfigKey LISTEN_SURVEY_ENTRYTEXT = new ConfigKey("listen.survey.entrytext");

    /**
     * localmatch, localmatchv2 and localmatchv3 are three separate strings. Changing one does not
     * change the others.
     */
    static ConfigKey LISTEN_ALBUMMODULE_URL_LOCALMATCH = new ConfigKey("listen.albummodule.url.localmatch");
    static ConfigKey LISTEN_ALBUMMODULE_URL_LOCALMATCHV2 = new ConfigKey("listen.albummodule.url.localmatchv2");
    static ConfigKey LISTEN_ALBUMMODULE_URL_LOCALMATCHV3 = new ConfigKey("listen.albummodule.url.localmatchv3");

    static ConfigKey LISTEN_ALBUMMODULE_URL_ALBUM_HASH = new ConfigKey("listen.albummodule.url.album_hash");

    static ConfigKey LISTEN_SURVEY_URL_DEFAULT = new ConfigKey("listen.survey.url.default");

    static ConfigKey LISTEN_RECOMMENDMODULE_URL_SPECIAL = new ConfigKey("listen.recommendmodule.url.special");

    /**
     * The utilmodule url key everyday_recommend_feedback and the static url key
     * everyday_recommend_fb just below differ in both module and name.
     */
    static ConfigKey LISTEN_UTILMODULE_URL_EVERYDAY_RECOMMEND_FEEDBACK = new ConfigKey("listen.utilmodule.url.everyday_recommend_feedback");

    static ConfigKey LISTEN_STATIC_URL_EVERYDAY_RECOMMEND_FB = new ConfigKey("listen.static.url.everyday_recommend_fb");

    /**
     * info and detail_info are two albummodule url keys, distinguished only by the detail_ prefix.
     */
    static ConfigKey LISTEN_ALBUMMODULE_URL_INFO = new ConfigKey("listen.albummodule.url.info");

    static ConfigKey LISTEN_ALBUMMODULE_URL_DETAIL_INFO = new ConfigKey("listen.albummodule.url.detail_info");

    static ConfigKey LISTEN_UTILMODULE_URL_TEXTLINK = new ConfigKey("listen.utilmodule.url.textlink");

    static ConfigKey LISTEN_PERFORM_URL_GET_BY_PERFORMER = new ConfigKey("listen.perform.url.get_by_performer");

    //根据音频文件名获取伴奏
    static ConfigKey KTV_ACCOMPANY_URL_BYFILENAME = new ConfigKey("ktv.accompany.url.byfilename");

    /**
     * Area ktv instead of listen, shared with the byfilename key above.
     */
    static ConfigKey KTV_ACCOMPANY_URL_OPTIMAL_MATCHING_ACCOMPANY_2_LISTEN = new ConfigKey("ktv.accompany.url.optimal_matching_accompany_2_listen");

    //乐库
    static ConfigKey LISTEN_MUSICSTORE_URL_RECOMMEND = new ConfigKey("listen.musicstore.url.recommend");
    /**
     * The musicstore url keys cover songs, albums and singers. The utilmodule key uploadndk sits
     * among them but belongs to a different module.
     */
    static ConfigKey LISTEN_MUSICSTORE_URL_SONGLIST = new ConfigKey("listen.musicstore.url.songlist");
    static ConfigKey LISTEN_MUSICSTORE_URL_SONGDETAIL = new ConfigKey("listen.musicstore.url.songdetail");
    static ConfigKey LISTEN_MUSICSTORE_URL_ALBUMLIST = new ConfigKey("listen.musicstore.url.albumlist");
    static ConfigKey LISTEN_MUSICSTORE_URL_ALBUMDETAIL = new ConfigKey("listen.musicstore.url.albumdetail");
    static ConfigKey LISTEN_MUSICSTORE_URL_SINGERLIST = new ConfigKey("listen.musicstore.url.singerlist");
    static ConfigKey LISTEN_UTILMODULE_URL_UPLOADNDK = new ConfigKey("listen.utilmodule.url.uploadndk");

    static ConfigKey LISTEN_MUSICSTORE_URL_PRICELIST = new ConfigKey("listen.musicstore.url.pricelist");

    /**
     * The vip order https switch comes before the vip payment keys. The _v2 keys come first:
     * recharge_v2, wxpay_v2 and alisign_v2 pair with recharge, wxpay and alisign below them.
     */
    static ConfigKey LISTEN_SWITCHPARAM_VIP_ORDER_USE_HTTPS = new ConfigKey("listen.switchparam.vip_order_use_https");
    static ConfigKey LISTEN_VIPMODULE_URL_RECHARGE_V2 = new ConfigKey("listen.vipmodule.url.recharge_v2");
    static ConfigKey LISTEN_VIP8_MOBILE_WXPAY_V2 = new ConfigKey("listen.vip8.mobile.wxpay_v2");
    static ConfigKey LISTEN_VIP8_MOBILE_ALISIGN_V2 = new ConfigKey("listen.vip8.mobile.alisign_v2");
    static ConfigKey LISTEN_VIPMODULE_URL_RECHARGE = new ConfigKey("listen.vipmodule.url.recharge");
    static ConfigKey LISTEN_VIP8_MOBILE_WXPAY = new ConfigKey("listen.vip8.mobile.wxpay");
    static ConfigKey LISTEN_VIP8_MOBILE_ALISIGN = new ConfigKey("listen.vip8.mobile.alisign");
    /**
     * wxunsign and aliunsign have no _v2 counterpart in this interface.
     */
    static ConfigKey LISTEN_VIP8_MOBILE_WXUNSIGN = new ConfigKey("listen.vip8.mobile.wxunsign");
    static ConfigKey LISTEN_VIP8_MOBILE_ALIUNSIGN = new ConfigKey("listen.vip8.mobile.aliunsign");
    /**
     * getupgradefee is a musicstore url key grouped with the vip payment keys but carrying the
     * musicstore module.
     */
    static ConfigKey LISTEN_MUSICSTORE_URL_GETUPGRADEFEE = new ConfigKey("listen.musicstore.url.getupgradefee");

    /**
     * vspecial and vspecialdetail differ only by the detail suffix. They are mvmodule url keys,
     * like banner, multbanner and recommend below.
     */
    static ConfigKey LISTEN_MVMODULE_URL_VSPECIAL = new ConfigKey("listen.mvmodule.url.vspecial");
    static ConfigKey LISTEN_MVMODULE_URL_VSPECIALDETAIL = new ConfigKey("listen.mvmodule.url.vspecialdetail");

    static ConfigKey LISTEN_SEARCHMODULE_URL_HOT = new ConfigKey("listen.searchmodule.url.hot");

    static ConfigKey LISTEN_MVMODULE_URL_BANNER = new ConfigKey("listen.mvmodule.url.banner");
    static ConfigKey LISTEN_MVMODULE_URL_MULTBANNER = new ConfigKey("listen.mvmodule.url.multbanner");
    static ConfigKey LISTEN_MVMODULE_URL_RECOMMEND = new ConfigKey("listen.mvmodule.url.recommend");

    /**
     * The lyricmodule keys search and download share listen.lyricmodule.url.
     */
    static ConfigKey LISTEN_LYRICMODULE_URL_SEARCH = new ConfigKey("listen.lyricmodule.url.search");
    static ConfigKey LISTEN_LYRICMODULE_URL_DOWNLOAD = new ConfigKey("listen.lyricmodule.url.download");

    static ConfigKey LISTEN_UTILMODULE_URL_FXHOTSONGLIST = new ConfigKey("listen.utilmodule.url.fxhotsonglist");
    static ConfigKey LISTEN_UTILMODULE_URL_FXSONGROOMQUERY = new ConfigKey("listen.utilmodule.url.fxsongroomquery");

    /**
     * The show area has its own module names, song and live. Here url follows the module, and
     * infiltrate takes the kind position for the live keys.
     */
    static ConfigKey SHOW_SONG_URL_MOBQUERY_V2 = new ConfigKey("show.song.url.mobquery_v2");
    static ConfigKey SHOW_LIVE_INFILTRATE_SINGER_NAME = new ConfigKey("show.live.infiltrate.singer_name");

    //声海接口
    static ConfigKey LISTEN_SAMPLEPARAM_SOUNDHOUNDRECORD = new ConfigKey("listen.sampleparam.soundhoundrecord");
    /**
     * soundhoundrecord and soundhound_humming_pcm are both sampleparam keys. One runs its words
     * together and the other uses underscores.
     */
    static ConfigKey LISTEN_SAMPLEPARAM_SOUNDHOUND_HUMMING_PCM = new ConfigKey("listen.sampleparam.soundhound_humming_pcm");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILEFMBANNER = new ConfigKey("listen.admodule.url.mobilefmbanner");

    //音效
    static ConfigKey LISTEN_UTILMODULE_SOUND_BANNER = new ConfigKey("listen.utilmodule.sound.banner");

    /**
     * Besides url.sound_list, the sound keys here use sound as the kind: banner, point and, later,
     * use_count, info and index.
     */
    static ConfigKey LISTEN_UTILMODULE_URL_SOUND_LIST = new ConfigKey("listen.utilmodule.url.sound_list");

    static ConfigKey LISTEN_UTILMODULE_SOUND_POINT = new ConfigKey("listen.utilmodule.sound.point");
    static ConfigKey LISTEN_UTILMODULE_EARPHONE_ADD = new ConfigKey("listen.utilmodule.earphone.add");

    /**
     * get_brand and get_model each exist under two modules, utilmodule.earphone and hifi.earphone.
     * That makes four separate keys.
     */
    static ConfigKey LISTEN_UTILMODULE_EARPHONE_GET_BRAND = new ConfigKey("listen.utilmodule.earphone.get_brand");
    static ConfigKey LISTEN_HIFI_EARPHONE_GET_BRAND = new ConfigKey("listen.hifi.earphone.get_brand");

    static ConfigKey LISTEN_UTILMODULE_EARPHONE_GET_MODEL = new ConfigKey("listen.utilmodule.earphone.get_model");
    static ConfigKey LISTEN_HIFI_EARPHONE_GET_MODEL = new ConfigKey("listen.hifi.earphone.get_model");

    /**
     * The earphone_sound keys save, get_url, update_comment_id, is_replied and del use
     * earphone_sound as their kind. They are distinct from the earphone keys above.
     */
    static ConfigKey LISTEN_UTILMODULE_EARPHONE_SOUND_SAVE = new ConfigKey("listen.utilmodule.earphone_sound.save");

    static ConfigKey LISTEN_UTILMODULE_EARPHONE_SOUND_GET_URL = new ConfigKey("listen.utilmodule.earphone_sound.get_url");

    static ConfigKey LISTEN_UTILMODULE_EARPHONE_SOUND_UPDATE_COMMENT_ID = new ConfigKey("listen.utilmodule.earphone_sound.update_comment_id");

    static ConfigKey LISTEN_UTILMODULE_EARPHONE_SOUND_IS_REPLIED = new ConfigKey("listen.utilmodule.earphone_sound.is_replied");

    static ConfigKey LISTEN_UTILMODULE_BSS_FILE_AUTH = new ConfigKey("listen.utilmodule.bss.file_auth");

    static ConfigKey LISTEN_SWITCHPARAM_SOUND_COMMUNITY_DOWNLOAD = new ConfigKey("listen.switchparam.sound_community_download");

    static ConfigKey LISTEN_UTILMODULE_EARPHONE_SOUND_DEL = new ConfigKey("listen.utilmodule.earphone_sound.del");

    /**
     * car_sound.get_brand has the same last segment as the earphone get_brand keys but is a third,
     * separate key.
     */
    static ConfigKey LISTEN_UTILMODULE_CAR_SOUND_GET_BRAND = new ConfigKey("listen.utilmodule.car_sound.get_brand");

    static ConfigKey LISTEN_UTILMODULE_SOUND_USE_COUNT = new ConfigKey("listen.utilmodule.sound.use_count");

    /**
     * The switchparam entry switch and the static index key share the baojitools stem across two
     * kinds.
     */
    static ConfigKey LISTEN_SWITCHPARAM_BAOJITOOLS_ENTRY = new ConfigKey("listen.switchparam.baojitools_entry");

    static ConfigKey LISTEN_STATIC_BAOJITOOLS_INDEX = new ConfigKey("listen.static.baojitools.index");

    static ConfigKey LISTEN_UTILMODULE_SOUND_INFO = new ConfigKey("listen.utilmodule.sound.info");
    /**
     * song.genre.audio and static.effect.index sit among the utilmodule sound keys but carry their
     * own modules.
     */
    static ConfigKey LISTEN_SONG_GENRE_AUDIO = new ConfigKey("listen.song.genre.audio");
    static ConfigKey LISTEN_STATIC_EFFECT_INDEX = new ConfigKey("listen.static.effect.index");
    static ConfigKey LISTEN_UTILMODULE_EARPHONE_GET_SOUND_COUNT = new ConfigKey("listen.utilmodule.earphone.get_sound_count");

    static ConfigKey LISTEN_UTILMODULE_URL_THEME = new ConfigKey("listen.utilmodule.url.theme");
    static ConfigKey LISTEN_UTILMODULE_THEME_GET_LASTEST = new ConfigKey("listen.utilmodule.theme.get_lastest");
    static ConfigKey LISTEN_UTILMODULE_THEME_INFO = new ConfigKey("listen.utilmodule.theme.info");
    static ConfigKey LISTEN_UTILMODULE_THEME_CATEGORY = new ConfigKey("listen.utilmodule.theme.category");

    static ConfigKey LISTEN_SKIN_URL_INC = new ConfigKey("listen.skin.url.inc");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_BANNER = new ConfigKey("listen.admodule.url.mobile_banner");

    static ConfigKey LISTEN_UTILMODULE_URL_WELCOME_LIST = new ConfigKey("listen.utilmodule.url.welcome_list");

    /**
     * ugc_talent_tag is a specialmodule url key. The ugc module keys appear separately later.
     */
    static ConfigKey LISTEN_SPECIALMODULE_URL_UGC_TALENT_TAG = new ConfigKey("listen.specialmodule.url.ugc_talent_tag");

    /**
     * The kuhao keys use a sub-area as their kind: user, tag, activity, feed, banner and, later,
     * video and article.
     */
    static ConfigKey LISTEN_KUHAO_USER_LIST = new ConfigKey("listen.kuhao.user.list");

    static ConfigKey LISTEN_KUHAO_USER_FEED_RECOMMEND = new ConfigKey("listen.kuhao.user.feed_recommend");

    static ConfigKey LISTEN_KUHAO_TAG_LIST = new ConfigKey("listen.kuhao.tag.list");

    static ConfigKey LISTEN_KUHAO_ACTIVITY_POST_VIDEO = new ConfigKey("listen.kuhao.activity.post_video");

    static ConfigKey LISTEN_KUHAO_FEED_INDEX = new ConfigKey("listen.kuhao.feed.index");

    static ConfigKey LISTEN_UCENTER_URL_GET_INFOS = new ConfigKey("listen.ucenter.url.get_infos");

    static ConfigKey LISTEN_KUHAO_BANNER_INDEX = new ConfigKey("listen.kuhao.banner.index");

    static ConfigKey LISTEN_KUHAO_ACTIVITY_POST = new ConfigKey("listen.kuhao.activity.post");

    /**
     * The admodule mobile_* url keys are spread through this interface. msinglist further down and
     * mobile_sing_list here are two different strings.
     */
    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_SING_LIST = new ConfigKey("listen.admodule.url.mobile_sing_list");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_EDITION = new ConfigKey("listen.admodule.url.mobile_edition");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_CHARGER = new ConfigKey("listen.admodule.url.mobile_charger");

    /**
     * Key kind templateparam, used again later by share_songs.
     */
    static ConfigKey LISTEN_TEMPLATEPARAM_MUSIC_PACKAGE_PROMPT_TEXT = new ConfigKey("listen.templateparam.music_package_prompt_text");

    static ConfigKey LISTEN_SWITCHPARAM_SWITCH_TO_WIFI_RESUME_DOWNLOAD = new ConfigKey("listen.switchparam.switch_to_wifi_resume_download");

    static ConfigKey LISTEN_ADMODULE_URL_MSINGLIST = new ConfigKey("listen.admodule.url.msinglist");

    /**
     * mobsearchfx is a listen searchmodule key, while mobsearch_v2 on the next line is in the show
     * area.
     */
    static ConfigKey LISTEN_SEARCHMODULE_URL_MOBSEARCHFX = new ConfigKey("listen.searchmodule.url.mobsearchfx");
    static ConfigKey SHOW_SONG_URL_MOBSEARCH_V2 = new ConfigKey("show.song.url.mobsearch_v2");

    /**
     * vod_search and vod_click are songsets url keys. The songsets switches just below use names
     * without underscores.
     */
    static ConfigKey LISTEN_SONGSETS_URL_VOD_SEARCH = new ConfigKey("listen.songsets.url.vod_search");
    static ConfigKey LISTEN_SONGSETS_URL_VOD_CLICK = new ConfigKey("listen.songsets.url.vod_click");

    static ConfigKey LISTEN_SWITCHPARAM_SONGSETSENTRY = new ConfigKey("listen.switchparam.songsetsentry");
    static ConfigKey LISTEN_SWITCHPARAM_SONGSETSBROADORDER = new ConfigKey("listen.switchparam.songsetsbroadorder");

    //会员与权益
    static ConfigKey LISTEN_SWITCHPARAM_MEMBERCENTER = new ConfigKey("listen.switchparam.membercenter");
    /**
     * unitry3days and unitry3days_olduser are separate switches, told apart only by the _olduser
     * suffix.
     */
    static ConfigKey LISTEN_SWITCHPARAM_USERCENTER = new ConfigKey("listen.switchparam.usercenter");
    static ConfigKey LISTEN_SWITCHPARAM_UNITRY3DAYS = new ConfigKey("listen.switchparam.unitry3days");
    static ConfigKey LISTEN_SWITCHPARAM_UNITRY3DAYS_OLDUSER = new ConfigKey("listen.switchparam.unitry3days_olduser");

    static ConfigKey LISTEN_SWITCHPARAM_YUEKULITTLEBANNER = new ConfigKey("listen.switchparam.yuekulittlebanner");

    static ConfigKey LISTEN_SWITCHPARAM_SPECIAL_DETAIL_COLLECT_ENTRY = new ConfigKey("listen.switchparam.special_detail_collect_entry");

    static ConfigKey LISTEN_SPECIALMODULE_URL_TODAY_SPECIAL = new ConfigKey("listen.specialmodule.url.today_special");

    /**
     * everyday_song and everyday_song_v2 have two key strings.
     */
    static ConfigKey LISTEN_RECOMMENDMODULE_URL_EVERYDAY_SONG = new ConfigKey("listen.recommendmodule.url.everyday_song");

    static ConfigKey LISTEN_RECOMMENDMODULE_URL_EVERYDAY_SONG_V2 = new ConfigKey("listen.recommendmodule.url.everyday_song_v2");

    /**
     * The musichub url keys run from get_followuser_lovesong through get_collector_list. The geo
     * keys later in this module use geo as their kind.
     */
    static ConfigKey LISTEN_MUSICHUB_URL_GET_FOLLOWUSER_LOVESONG = new ConfigKey("listen.musichub.url.get_followuser_lovesong");

    static ConfigKey LISTEN_MUSICHUB_URL_FEEDS = new ConfigKey("listen.musichub.url.feeds");

    static ConfigKey LISTEN_MUSICHUB_URL_STATS = new ConfigKey("listen.musichub.url.stats");

    static ConfigKey LISTEN_MUSICHUB_URL_TRASH = new ConfigKey("listen.musichub.url.trash");

    static ConfigKey LISTEN_MUSICHUB_URL_PLAY = new ConfigKey("listen.musichub.url.play");

    static ConfigKey LISTEN_MUSICHUB_URL_COLLECT = new ConfigKey("listen.musichub.url.collect");

    static ConfigKey LISTEN_MUSICHUB_URL_GET_PLAYER_LIST = new ConfigKey("listen.musichub.url.get_player_list");

    static ConfigKey LISTEN_MUSICHUB_URL_GET_COLLECTOR_LIST = new ConfigKey("listen.musichub.url.get_collector_list");

    static ConfigKey LISTEN_SEARCHMODULE_URL_SONGHASH_MATCH = new ConfigKey("listen.searchmodule.url.songhash_match");

    static ConfigKey LISTEN_SONG_URL_MATCH_BYFILENAME = new ConfigKey("listen.song.url.match_byfilename");

    /**
     * relatedvideo is a url key, while multi_quality on the next listed key uses video as its
     * kind, within the same mvmodule.
     */
    static ConfigKey LISTEN_MVMODULE_URL_RELATEDVIDEO = new ConfigKey("listen.mvmodule.url.relatedvideo");

    static ConfigKey LISTEN_MVMODULE_VIDEO_MULTI_QUALITY = new ConfigKey("listen.mvmodule.video.multi_quality");

    /**
     * The four musicpush url keys share listen.musicpush.url. luren_vote is the only one not
     * starting with fans_.
     */
    static ConfigKey LISTEN_MUSICPUSH_URL_FANS_INDEX = new ConfigKey("listen.musicpush.url.fans_index");
    static ConfigKey LISTEN_MUSICPUSH_URL_FANS_DETAIL = new ConfigKey("listen.musicpush.url.fans_detail");
    static ConfigKey LISTEN_MUSICPUSH_URL_FANS_MORE = new ConfigKey("listen.musicpush.url.fans_more");
    static ConfigKey LISTEN_MUSICPUSH_URL_LUREN_VOTE = new ConfigKey("listen.musicpush.url.luren_vote");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_MV = new ConfigKey("listen.admodule.url.mobile_mv");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_DOWN = new ConfigKey("listen.admodule.url.mobile_down");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_SHOW = new ConfigKey("listen.admodule.url.mobile_show");

    /**
     * The sharemodule url keys include countersign and countersign_parse. The share-text key below
     * drops the url segment.
     */
    static ConfigKey LISTEN_SHAREMODULE_URL_SHORTURL = new ConfigKey("listen.sharemodule.url.shorturl");
    static ConfigKey LISTEN_SHAREMODULE_URL_ZLIST = new ConfigKey("listen.sharemodule.url.zlist");
    static ConfigKey LISTEN_SHAREMODULE_URL_COUNTERSIGN = new ConfigKey("listen.sharemodule.url.countersign");
    static ConfigKey LISTEN_SHAREMODULE_URL_COUNTERSIGN_PARSE = new ConfigKey("listen.sharemodule.url.countersign_parse");
    /**
     * The constant name drops LISTEN_SHAREMODULE_, but the key is
     * listen.sharemodule.countersign_share_text. Search by the string, not by the name.
     */
    static ConfigKey COUNTERSIGN_SHARE_TEXT = new ConfigKey("listen.sharemodule.countersign_share_text");

    static ConfigKey LISTEN_SPECIALMODULE_URL_SPECIAL_INFO = new ConfigKey("listen.specialmodule.url.special_info");

    static ConfigKey LISTEN_KUGROUP2_MEMBER_SETTING = new ConfigKey("listen.kugroup2.member.setting");

    /**
     * This member_group_info key and group_info just below are both kugroup2.group keys,
     * distinguished by the member_ prefix.
     */
    static ConfigKey LISTEN_KUGROUP2_GROUP_MEMBER_GROUP_INFO = new ConfigKey("listen.kugroup2.group.member_group_info");
    /** The info of one group by its id (ChildInfoLoader). */
    static ConfigKey KUQUN_GROUP_INFO_URL = new ConfigKey("listen.kugroup2.group.group_info");

    /**
     * The poi.type key uses module kugroup without the 2 that the keys around it carry.
     */
    static ConfigKey LISTEN_KUGROUP_POI_TYPE = new ConfigKey("listen.kugroup.poi.type");

    static ConfigKey LISTEN_KUGROUP2_MEMBER_JOIN = new ConfigKey("listen.kugroup2.member.join");
    static ConfigKey LISTEN_KUGROUP2_MEMBER_INTO_GROUP = new ConfigKey("listen.kugroup2.member.into_group");

    /**
     * The two kugroup switches differ only in their suffix, allow_add_songs against
     * allow_copyright_songs.
     */
    static ConfigKey LISTEN_SWITCHPARAM_KUGROUP_ALLOW_ADD_SONGS = new ConfigKey("listen.switchparam.kugroup_allow_add_songs");
    static ConfigKey LISTEN_SWITCHPARAM_KUGROUP_ALLOW_COPYRIGHT_SONGS = new ConfigKey("listen.switchparam.kugroup_allow_copyright_songs");

    static ConfigKey LISTEN_USERMODULE_URL_GET_BIND = new ConfigKey("listen.usermodule.url.get_bind");

    static ConfigKey LISTEN_KUGROUP2_GROUP_ADD_ACTIVE = new ConfigKey("listen.kugroup2.group.add_active");
    static ConfigKey LISTEN_KUGROUP2_GROUP_SET_SNAPSHOT = new ConfigKey("listen.kugroup2.group.set_snapshot");

    /**
     * The kuqun share keys put url last, for example kuqun.share.wx.f.url and
     * kuqun.share.qq.zone.url. This differs from listen keys, where url is the third segment.
     */
    static ConfigKey KUQUN_SHARE_WX_F_URL = new ConfigKey("kuqun.share.wx.f.url");
    static ConfigKey KUQUN_SHARE_WX_URL = new ConfigKey("kuqun.share.wx.url");
    static ConfigKey KUQUN_SHARE_SINA_URL = new ConfigKey("kuqun.share.sina.url");
    static ConfigKey KUQUN_SHARE_QQ_URL = new ConfigKey("kuqun.share.qq.url");
    static ConfigKey KUQUN_SHARE_QQ_ZONE_URL = new ConfigKey("kuqun.share.qq.zone.url");
    static ConfigKey KUQUN_SHARE_MSG_URL = new ConfigKey("kuqun.share.msg.url");

    /**
     * allow_join here and reject_join a few keys below are both kugroup2.group keys.
     */
    static ConfigKey LISTEN_KUGROUP2_GROUP_ALLOW_JOIN = new ConfigKey("listen.kugroup2.group.allow_join");

    static ConfigKey LISTEN_SWITCHPARAM_NAV_GAME_ENTRY = new ConfigKey("listen.switchparam.nav_game_entry");

    static ConfigKey LISTEN_KUGROUP2_GROUP_REJECT_JOIN = new ConfigKey("listen.kugroup2.group.reject_join");

    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAG_ALL = new ConfigKey("listen.categorymodule.url.tag_all");

    /**
     * An image upload key in the common area, not listen.
     */
    static ConfigKey COMMON_IMAGE_URL_STREAM_UPLOAD = new ConfigKey("common.image.url.stream_upload");

    //明星认证
    static ConfigKey LISTEN_IDENTITY_URL_GET_STATUS = new ConfigKey("listen.identity.url.get_status");
    /**
     * The four identity url keys share listen.identity.url. get_id_pic and update_id_pic differ
     * only in their verb.
     */
    static ConfigKey LISTEN_IDENTITY_URL_APPLY = new ConfigKey("listen.identity.url.apply");
    static ConfigKey LISTEN_IDENTITY_URL_GET_ID_PIC = new ConfigKey("listen.identity.url.get_id_pic");
    static ConfigKey LISTEN_IDENTITY_URL_UPDATE_ID_PIC = new ConfigKey("listen.identity.url.update_id_pic");

    //粉丝福袋
    static ConfigKey LISTEN_ALBUMMODULE_RED_GET_DATA_FROM_SINGER = new ConfigKey("listen.albummodule.red.get_data_from_singer");
    /**
     * The red keys under albummodule use red as their kind. The two red_packet switches just below
     * sit under switchparam.
     */
    static ConfigKey LISTEN_ALBUMMODULE_RED_GET = new ConfigKey("listen.albummodule.red.get");
    static ConfigKey LISTEN_ALBUMMODULE_RED_IS_GET_OK = new ConfigKey("listen.albummodule.red.is_get_ok");
    static ConfigKey LISTEN_ALBUMMODULE_RED_SHARE_TO_SINGER_COMMENT_PAGE = new ConfigKey("listen.albummodule.red.share_to_singer_comment_page");
    static ConfigKey LISTEN_ALBUMMODULE_RED_DEL_GET = new ConfigKey("listen.albummodule.red.del_get");
    static ConfigKey LISTEN_SWITCHPARAM_RED_PACKET_SINGER_ENTRY = new ConfigKey("listen.switchparam.red_packet_singer_entry");
    static ConfigKey LISTEN_SWITCHPARAM_RED_PACKET_COMMENT_ENTRY = new ConfigKey("listen.switchparam.red_packet_comment_entry");

    /**
     * get_by_city, get_count_by_province and get_by_item_id are perform url keys, like
     * get_by_performer earlier.
     */
    static ConfigKey LISTEN_PERFORM_URL_GET_BY_CITY = new ConfigKey("listen.perform.url.get_by_city");
    static ConfigKey LISTEN_PERFORM_URL_GET_COUNT_BY_PROVINCE = new ConfigKey("listen.perform.url.get_count_by_province");
    static ConfigKey LISTEN_PERFORM_URL_GET_BY_ITEM_ID = new ConfigKey("listen.perform.url.get_by_item_id");

    /**
     * keyword_recommend and keyword_recommend_multi have separate strings. The _multi suffix makes
     * the second key.
     */
    static ConfigKey LISTEN_SEARCHMODULE_URL_KEYWORD_RECOMMEND = new ConfigKey("listen.searchmodule.url.keyword_recommend");
    static ConfigKey LISTEN_SEARCHMODULE_URL_KEYWORD_RECOMMEND_MULTI = new ConfigKey("listen.searchmodule.url.keyword_recommend_multi");

    static ConfigKey LISTEN_SONG_URL_SONG_MUTIL = new ConfigKey("listen.song.url.song_mutil");

    static ConfigKey LISTEN_CATEGORYMODULE_URL_TAG_INFO = new ConfigKey("listen.categorymodule.url.tag_info");

    /**
     * The mediastore albumrack keys recommend, wellsell and monthly use albumrack as their kind.
     * album_banner between them is a bannermodule key.
     */
    static ConfigKey LISTEN_MEDIASTORE_ALBUMRACK_RECOMMEND = new ConfigKey("listen.mediastore.albumrack.recommend");

    static ConfigKey LISTEN_BANNERMODULE_URL_ALBUM_BANNER = new ConfigKey("listen.bannermodule.url.album_banner");

    static ConfigKey LISTEN_MEDIASTORE_ALBUMRACK_WELLSELL = new ConfigKey("listen.mediastore.albumrack.wellsell");

    static ConfigKey LISTEN_MEDIASTORE_ALBUMRACK_MONTHLY = new ConfigKey("listen.mediastore.albumrack.monthly");
    static ConfigKey LISTEN_UTILMODULE_URL_LIST_GET = new ConfigKey("listen.utilmodule.url.list_get");

    static ConfigKey LISTEN_SWITCHPARAM_HARDWARE_ENTRY = new ConfigKey("listen.switchparam.hardware_entry");

    static ConfigKey LISTEN_ADMODULE_URL_FM_BANNER = new ConfigKey("listen.admodule.url.fm_banner");

    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_SHARE = new ConfigKey("listen.admodule.url.mobile_share");

    /**
     * static.feedback is the page key, and feedback_switch (documented below) is a separate key in
     * the same searchmodule.
     */
    static ConfigKey LISTEN_SEARCHMODULE_STATIC_FEEDBACK = new ConfigKey("listen.searchmodule.static.feedback");
    /** Switch for the song search tab's "no right song? tell us" banner; on only when the config sends 1. */
    static ConfigKey LISTEN_SEARCHMODULE_FEEDBACK_SWITCH = new ConfigKey("listen.searchmodule.feedback_switch");

    static ConfigKey LISTEN_UGC_URL_INDEX = new ConfigKey("listen.ugc.url.index");

    /**
     * The kugroup2 keys get_friends and judge_member are group keys, while invite and reply_invite
     * are member keys.
     */
    static ConfigKey LISTEN_KUGROUP2_GROUP_GET_FRIENDS = new ConfigKey("listen.kugroup2.group.get_friends");
    static ConfigKey LISTEN_KUGROUP2_GROUP_JUDGE_MEMBER = new ConfigKey("listen.kugroup2.group.judge_member");
    static ConfigKey LISTEN_KUGROUP2_MEMBER_INVITE = new ConfigKey("listen.kugroup2.member.invite");
    static ConfigKey LISTEN_KUGROUP2_MEMBER_REPLY_INVITE = new ConfigKey("listen.kugroup2.member.reply_invite");

    static ConfigKey LISTEN_USERMODULE_URL_GET_MOBILE_USER_LIST = new ConfigKey("listen.usermodule.url.get_mobile_user_list");

    static ConfigKey LISTEN_MVMODULE_VIDEO_CHANNEL = new ConfigKey("listen.mvmodule.video.channel");

    static ConfigKey LISTEN_MVMODULE_VIDEO_RECOMMEND = new ConfigKey("listen.mvmodule.video.recommend");

    static ConfigKey LISTEN_MVMODULE_VIDEO_LIST = new ConfigKey("listen.mvmodule.video.list");

    /** One user's short videos, page by page, with the user's name, avatar and description. */
    static ConfigKey LISTEN_MVMODULE_VIDEO_USER_LIST = new ConfigKey("listen.mvmodule.video.user_list");

    /**
     * localuploadfile is a song url key. The locallist url keys that follow (get_version,
     * get_all_file, delete_songs) are a separate module.
     */
    static ConfigKey LISTEN_SONG_URL_LOCALUPLOADFILE = new ConfigKey("listen.song.url.localuploadfile");

    static ConfigKey LISTEN_LOCALLIST_URL_GET_VERSION = new ConfigKey("listen.locallist.url.get_version");
    static ConfigKey LISTEN_LOCALLIST_URL_GET_ALL_FILE = new ConfigKey("listen.locallist.url.get_all_file");
    static ConfigKey LISTEN_LOCALLIST_URL_DELETE_SONGS = new ConfigKey("listen.locallist.url.delete_songs");

    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_COLLECT_USER_LIST = new ConfigKey("listen.cloudlistmodule.url.get_collect_user_list");

    /**
     * srecommend is a video key, while brecommend_v5 and list_v5 below are singermodule url keys
     * with a _v5 suffix.
     */
    static ConfigKey LISTEN_MVMODULE_VIDEO_SRECOMMEND = new ConfigKey("listen.mvmodule.video.srecommend");

    static ConfigKey LISTEN_SINGERMODULE_URL_BRECOMMEND_V5 = new ConfigKey("listen.singermodule.url.brecommend_v5");
    static ConfigKey LISTEN_SINGERMODULE_URL_LIST_V5 = new ConfigKey("listen.singermodule.url.list_v5");

    static ConfigKey LISTEN_SWITCHPARAM_UPDATE_CACHED_FILE = new ConfigKey("listen.switchparam.update_cached_file");

    static ConfigKey LISTEN_SWITCHPARAM_UGC_DISPLAY_USER_INFO = new ConfigKey("listen.switchparam.ugc_display_user_info");

    static ConfigKey LISTEN_UGC_STATIC_COPYRIGHT = new ConfigKey("listen.ugc.static.copyright");

    static ConfigKey LISTEN_UGC_STATIC_UPLOAD_PLAY_METHOD = new ConfigKey("listen.ugc.static.upload_play_method");

    static ConfigKey LISTEN_SEARCHMODULE_URL_SEARCH_SINGER = new ConfigKey("listen.searchmodule.url.search_singer");

    /**
     * dj_settop and dj_history use radio as their kind under kugroup2.
     */
    static ConfigKey LISTEN_KUGROUP2_RADIO_DJ_SETTOP = new ConfigKey("listen.kugroup2.radio.dj_settop");
    static ConfigKey LISTEN_KUGROUP2_RADIO_DJ_HISTORY = new ConfigKey("listen.kugroup2.radio.dj_history");

    static ConfigKey LISTEN_IMAGE_URL_SINGER_PORTRAIT_PRE = new ConfigKey("listen.image.url.singer_portrait_pre");

    static ConfigKey LISTEN_SWITCHPARAM_LOCK_SCREEN_FX_BUBBLE = new ConfigKey("listen.switchparam.lock_screen_fx_bubble");

    static ConfigKey LISTEN_SWITCHPARAM_PLAY_PAGE_UGC_IMAGE_UPLOAD = new ConfigKey("listen.switchparam.play_page_ugc_image_upload");

    /**
     * audio_file and audio_group are song url keys. listen.albummodule.url.audio_group near the
     * end is a different string with the same last segment.
     */
    static ConfigKey LISTEN_SONG_URL_AUDIO_FILE = new ConfigKey("listen.song.url.audio_file");
    static ConfigKey LISTEN_SONG_URL_AUDIO_GROUP = new ConfigKey("listen.song.url.audio_group");

    /**
     * The mobile_window url key pairs with the allow_everyday_window_pop_times count below, which
     * has no url segment.
     */
    static ConfigKey LISTEN_ADMODULE_URL_MOBILE_WINDOW = new ConfigKey("listen.admodule.url.mobile_window");

    static ConfigKey LISTEN_ADMODULE_ALLOW_EVERYDAY_WINDOW_POP_TIMES = new ConfigKey("listen.admodule.allow_everyday_window_pop_times");

    /**
     * The four collect url keys share listen.collect.url. collect_list_mv and get_version are the
     * other two.
     */
    static ConfigKey LISTEN_COLLECT_URL_COLLECT = new ConfigKey("listen.collect.url.collect");
    static ConfigKey LISTEN_COLLECT_URL_CANCEL_COLLECT = new ConfigKey("listen.collect.url.cancel_collect");
    static ConfigKey LISTEN_COLLECT_URL_COLLECT_LIST_MV = new ConfigKey("listen.collect.url.collect_list_mv");
    static ConfigKey LISTEN_COLLECT_URL_GET_VERSION = new ConfigKey("listen.collect.url.get_version");

    static ConfigKey LISTEN_SWITCHPARAM_LOCAL_MUSIC_FX_BUBBLE = new ConfigKey("listen.switchparam.local_music_fx_bubble");

    static ConfigKey LISTEN_SWITCHPARAM_HANDLE_FX_ARTIST_LIVE_MSG = new ConfigKey("listen.switchparam.handle_fx_artist_live_msg");
    static ConfigKey LISTEN_UTILMODULE_RUNNING_ONLINE = new ConfigKey("listen.utilmodule.running.online");
    static ConfigKey LISTEN_UTILMODULE_RUNNING_SHARE = new ConfigKey("listen.utilmodule.running.share");

    /**
     * The key is listen.image.bss.image_auth. LISTEN_IMAGE_BSS_IMAGE_AUTH_ALT3 below is built from
     * the identical string.
     */
    static ConfigKey LISTEN_IMAGE_BSS_IMAGE_AUTH = new ConfigKey("listen.image.bss.image_auth");

    static ConfigKey LISTEN_SWITCHPARAM_HIFI_SOUND_EFFECT_PAY = new ConfigKey("listen.switchparam.hifi_sound_effect_pay");

    /** Whether HifiFeeUtil.tryActivateHifi may switch HiFi on by itself (EqManager.isHifiSwitchOn). */
    static ConfigKey LISTEN_SWITCHPARAM_HIFI_AUTO_OPEN = new ConfigKey("listen.switchparam.hifi_auto_open");

    /**
     * king_card is a plain switchparam key. The utilmodule sound index and rankmodule keys follow
     * it.
     */
    static ConfigKey LISTEN_SWITCHPARAM_KING_CARD = new ConfigKey("listen.switchparam.king_card");

    static ConfigKey LISTEN_UTILMODULE_SOUND_INDEX = new ConfigKey("listen.utilmodule.sound.index");

    static ConfigKey LISTEN_RANKMODULE_SINGLE_BESTSELLERS_RANKID = new ConfigKey("listen.rankmodule.single_bestsellers_rankid");

    /**
     * Carries the same string as LISTEN_IMAGE_BSS_IMAGE_AUTH above, so both constants hold
     * ConfigKey objects for one key string.
     */
    static ConfigKey LISTEN_IMAGE_BSS_IMAGE_AUTH_ALT3 = new ConfigKey("listen.image.bss.image_auth");

    static ConfigKey LISTEN_MUSICSTORE_MUSICMALL_CPYAPPEAL_SUBMIT_ALT = new ConfigKey("listen.musicstore.musicmall.cpyappeal_submit");

    //通讯录
    static ConfigKey LISTEN_UTILMODULE_ADDR_LIST_UPLOAD = new ConfigKey("listen.utilmodule.addr.list_upload");

    /**
     * The addr keys list_upload, list_add and list_download and the follow keys share
     * listen.utilmodule.addr. contact_register and contact_upload near the end share it too.
     */
    static ConfigKey LISTEN_UTILMODULE_ADDR_LIST_ADD = new ConfigKey("listen.utilmodule.addr.list_add");

    static ConfigKey LISTEN_UTILMODULE_ADDR_LIST_DOWNLOAD = new ConfigKey("listen.utilmodule.addr.list_download");
    static ConfigKey LISTEN_UTILMODULE_ADDR_NOT_FOLLOW = new ConfigKey("listen.utilmodule.addr.not_follow");
    static ConfigKey LISTEN_UTILMODULE_ADDR_FOLLOW_ALL = new ConfigKey("listen.utilmodule.addr.follow_all");
    /**
     * kuhao_recommend_addrlist_friend is a sampleparam key, not under the kuhao area keys.
     */
    static ConfigKey LISTEN_SAMPLEPARAM_KUHAO_RECOMMEND_ADDRLIST_FRIEND = new ConfigKey("listen.sampleparam.kuhao_recommend_addrlist_friend");

    static ConfigKey LISTEN_KUHAO_VIDEO_LIST = new ConfigKey("listen.kuhao.video.list");
    static ConfigKey LISTEN_KUHAO_ARTICLE_LIST = new ConfigKey("listen.kuhao.article.list");

    static ConfigKey LISTEN_UCENTER_URL_GET_COMMENTID = new ConfigKey("listen.ucenter.url.get_commentid");
    static ConfigKey LISTEN_UCENTER_URL_DEL_DYNAMIC = new ConfigKey("listen.ucenter.url.del_dynamic");
    static ConfigKey LISTEN_UCENTER_URL_GET_DYNAMIC = new ConfigKey("listen.ucenter.url.get_dynamic");
    static ConfigKey LISTEN_UCENTER_URL_GET_DYNAMIC_V2 = new ConfigKey("listen.ucenter.url.get_dynamic_v2");

    static ConfigKey LISTEN_MUSICSTORE_MUSICMALL_SINGER_ALBUM_PROMOTION = new ConfigKey("listen.musicstore.musicmall.singer_album_promotion");

    /**
     * version_survey_alert exists as a sampleparam key here and as utilmodule version_survey.alert
     * next. The second splits the name with a dot.
     */
    static ConfigKey LISTEN_SAMPLEPARAM_VERSION_SURVEY_ALERT = new ConfigKey("listen.sampleparam.version_survey_alert");
    static ConfigKey LISTEN_UTILMODULE_VERSION_SURVEY_ALERT = new ConfigKey("listen.utilmodule.version_survey.alert");

    static ConfigKey LISTEN_UTILMODULE_FAQ_COMMON = new ConfigKey("listen.utilmodule.faq.common");

    static ConfigKey LISTEN_SWITCHPARAM_COMMENT_LONG_PRESS_COPY_MENU = new ConfigKey("listen.switchparam.comment_long_press_copy_menu");

    /**
     * The switchparam appeal switch and the static remove_binding page key share the
     * remove_binding stem.
     */
    static ConfigKey LISTEN_SWITCHPARAM_REMOVE_BINDING_MOBILE_APPEAL = new ConfigKey("listen.switchparam.remove_binding_mobile_appeal");
    static ConfigKey LISTEN_STATIC_MOBILE_REMOVE_BINDING = new ConfigKey("listen.static.mobile.remove_binding");

    static ConfigKey LISTEN_COMMENT_STATIC_RULE = new ConfigKey("listen.comment.static.rule");

    /**
     * The geo keys position, neighbor, hideposition and hidestat use geo as their kind. The
     * musichub url keys follow, and the lbs tab switch closes the group.
     */
    static ConfigKey LISTEN_MUSICHUB_GEO_POSITION = new ConfigKey("listen.musichub.geo.position");
    static ConfigKey LISTEN_MUSICHUB_GEO_NEIGHBOR = new ConfigKey("listen.musichub.geo.neighbor");
    static ConfigKey LISTEN_MUSICHUB_GEO_HIDEPOSITION = new ConfigKey("listen.musichub.geo.hideposition");
    static ConfigKey LISTEN_MUSICHUB_GEO_HIDESTAT = new ConfigKey("listen.musichub.geo.hidestat");
    static ConfigKey LISTEN_MUSICHUB_URL_CREATE_COMMENTID = new ConfigKey("listen.musichub.url.create_commentid");
    static ConfigKey LISTEN_MUSICHUB_URL_GET_COMMENTIDS = new ConfigKey("listen.musichub.url.get_commentids");
    static ConfigKey LISTEN_MUSICHUB_URL_SYNC_SHAREINFO = new ConfigKey("listen.musichub.url.sync_shareinfo");
    static ConfigKey LISTEN_MUSICHUB_URL_SETBLACKLIST = new ConfigKey("listen.musichub.url.setblacklist");
    static ConfigKey LISTEN_MUSICHUB_URL_SETPRIVACY = new ConfigKey("listen.musichub.url.setprivacy");
    static ConfigKey LISTEN_MUSICHUB_URL_GETUSERSETTING = new ConfigKey("listen.musichub.url.getusersetting");
    static ConfigKey LISTEN_MUSICHUB_URL_GET_DYNAMIC_DETAIL = new ConfigKey("listen.musichub.url.get_dynamic_detail");
    static ConfigKey LISTEN_SWITCHPARAM_MUSICHUB_LBS_TAB = new ConfigKey("listen.switchparam.musichub_lbs_tab");

    static ConfigKey LISTEN_STATIC_ACCOUNT_HELP = new ConfigKey("listen.static.account.help");

    /**
     * Carries the same string as LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO near the top, so there are
     * two ConfigKey objects for one key.
     */
    static ConfigKey LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO_ALT = new ConfigKey("listen.albummodule.album_audio.audio");

    static ConfigKey LISTEN_UCENTER_URL_UNREAD_COUNT = new ConfigKey("listen.ucenter.url.unread_count");
    static ConfigKey LISTEN_UCENTER_URL_GET_F_DYNAMIC = new ConfigKey("listen.ucenter.url.get_f_dynamic");

    static ConfigKey LISTEN_UTILMODULE_T_SHARE = new ConfigKey("listen.utilmodule.t.share");

    static ConfigKey LISTEN_COMMENT_STATIC_REPORT = new ConfigKey("listen.comment.static.report");

    /**
     * The chosen-songlist entry switch and the categorymodule special.selected key are two keys in
     * different modules.
     */
    static ConfigKey LISTEN_SWITCHPARAM_SPECIAL_CHOSEN_SONGLIST_ENTRY = new ConfigKey("listen.switchparam.special_chosen_songlist_entry");
    static ConfigKey LISTEN_CATEGORYMODULE_SPECIAL_SELECTED = new ConfigKey("listen.categorymodule.special.selected");

    static ConfigKey LISTEN_SWITCHPARAM_MV_QUALITY_DEFAULT_HD = new ConfigKey("listen.switchparam.mv_quality_default_hd");

    /**
     * These show.config.switch keys put switch in the kind-like third position. nav_tab and
     * nav_tab_homepage are separate.
     */
    static ConfigKey SHOW_CONFIG_SWITCH_NAV_TAB = new ConfigKey("show.config.switch.nav_tab");
    static ConfigKey SHOW_CONFIG_SWITCH_NAV_TAB_HOMEPAGE = new ConfigKey("show.config.switch.nav_tab_homepage");
    /** 1: the live list asks which songs its rooms sing (KanRecFragment). */
    static ConfigKey LOAD_ROOM_SONG_NAME = new ConfigKey("show.config.switch.load_room_song_name");
    /**
     * singer_id and singer_names here, and singer_name with show.song.url.mobquery_v2 earlier,
     * share the show.live.infiltrate prefix.
     */
    static ConfigKey SHOW_LIVE_INFILTRATE_SINGER_ID = new ConfigKey("show.live.infiltrate.singer_id");
    static ConfigKey SHOW_LIVE_INFILTRATE_SINGER_NAMES = new ConfigKey("show.live.infiltrate.singer_names");

    static ConfigKey LISTEN_OTHERPARAM_REPORT_VALID_MUSIC_ASSETS = new ConfigKey("listen.otherparam.report_valid_music_assets");

    static ConfigKey LISTEN_COMMENT_STATIC_SONG_REPORT = new ConfigKey("listen.comment.static.song_report");

    static ConfigKey LISTEN_STATIC_BUYSONG_INDEX = new ConfigKey("listen.static.buysong.index");
    static ConfigKey LISTEN_STATIC_SOUND_HIFI = new ConfigKey("listen.static.sound.hifi");

    /**
     * The static user_data_service page key and its switchparam switch share the kuhao
     * user_data_service stem.
     */
    static ConfigKey LISTEN_STATIC_KUHAO_USER_DATA_SERVICE = new ConfigKey("listen.static.kuhao.user_data_service");
    static ConfigKey LISTEN_SWITCHPARAM_KUHAO_USER_DATA_SERVICE = new ConfigKey("listen.switchparam.kuhao_user_data_service");

    static ConfigKey LISTEN_ADMODULE_POLL_REQ_SPLASH_INTERVAL = new ConfigKey("listen.admodule.poll_req_splash_interval");

    static ConfigKey LISTEN_SAMPLEPARAM_PERSNFM_SURVEY_ALERT = new ConfigKey("listen.sampleparam.persnfm_survey_alert");

    static ConfigKey LISTEN_TEMPLATEPARAM_SHARE_SONGS = new ConfigKey("listen.templateparam.share_songs");

    /**
     * ui_render_rom_list is an otherparam key, while enable_ui_render is the switch just below.
     */
    static ConfigKey LISTEN_OTHERPARAM_UI_RENDER_ROM_LIST = new ConfigKey("listen.otherparam.ui_render_rom_list");
    static ConfigKey LISTEN_SWITCHPARAM_ENABLE_UI_RENDER = new ConfigKey("listen.switchparam.enable_ui_render");

    /**
     * The vip8 coupon discount key shares the vip8 module with the mobile payment keys, with
     * coupon as its kind.
     */
    static ConfigKey LISTEN_VIP8_COUPON_DISCOUNT = new ConfigKey("listen.vip8.coupon.discount");
    static ConfigKey LISTEN_SWITCHPARAM_DOWNLOAD_SONGS_TOP_TOAST = new ConfigKey("listen.switchparam.download_songs_top_toast");

    static ConfigKey LISTEN_STATIC_FLOW_INDEX = new ConfigKey("listen.static.flow.index");

    static ConfigKey LISTEN_COMMENT_RECOMMEND_WITHLIKE = new ConfigKey("listen.comment.recommend.withlike");

    static ConfigKey LISTEN_SWITCHPARAM_PLAY_PAGE_BPM_ENTRY = new ConfigKey("listen.switchparam.play_page_bpm_entry");

    static ConfigKey LISTEN_SAMPLEPARAM_MUSICHUB_RECOMMEND_TAB = new ConfigKey("listen.sampleparam.musichub_recommend_tab");

    static ConfigKey LISTEN_HIFI_MAGAZINE_RELATION = new ConfigKey("listen.hifi.magazine.relation");

    /**
     * pay_page is an albummodule static key, while user_coupon_page is a hifi key with no kind
     * segment.
     */
    static ConfigKey LISTEN_ALBUMMODULE_STATIC_PAY_PAGE = new ConfigKey("listen.albummodule.static.pay_page");
    static ConfigKey LISTEN_HIFI_USER_COUPON_PAGE = new ConfigKey("listen.hifi.user_coupon_page");

    static ConfigKey LISTEN_VIPER_OPEN_VIP_H5 = new ConfigKey("listen.viper.open.vip_h5");

    /**
     * The hifi keys use a range of third segments: yueku, special, album, collection, kmr,
     * audio_group and album_type, among others. Most have no url segment.
     */
    static ConfigKey LISTEN_HIFI_YUEKU_NEW_ALBUM = new ConfigKey("listen.hifi.yueku.new_album");
    static ConfigKey LISTEN_VIPERHIFI_YUEKU_RECOMMEND = new ConfigKey("listen.viperhifi.yueku.recommend");
    static ConfigKey LISTEN_HIFI_SPECIAL_LIST = new ConfigKey("listen.hifi.special.list");
    static ConfigKey LISTEN_HIFI_ALBUM_BEST = new ConfigKey("listen.hifi.album.best");
    static ConfigKey LISTEN_HIFI_ALBUM_HIRES = new ConfigKey("listen.hifi.album.hires");
    static ConfigKey LISTEN_HIFI_ALBUM_OTHER = new ConfigKey("listen.hifi.album.other");
    static ConfigKey LISTEN_HIFI_COLLECTION_OTHER = new ConfigKey("listen.hifi.collection.other");
    static ConfigKey LISTEN_HIFI_KMR_ALBUM_AUDIO = new ConfigKey("listen.hifi.kmr.album_audio");

    static ConfigKey LISTEN_STATIC_ALBUM_SONG_LIST = new ConfigKey("listen.static.album_song_list");
    static ConfigKey LISTEN_HIFI_KMR_COLLECTION_AUDIO = new ConfigKey("listen.hifi.kmr.collection_audio");
    static ConfigKey LISTEN_HIFI_AUDIO_GROUP_AUTHOR = new ConfigKey("listen.hifi.audio_group.author");
    static ConfigKey LISTEN_HIFI_ALBUM_AUTHOR = new ConfigKey("listen.hifi.album.author");
    /**
     * Both the name and the key string use krm, so searching for the kmr keys around it does not
     * find this one.
     */
    static ConfigKey LISTEN_HIFI_KRM_ALBUM_TAG = new ConfigKey("listen.hifi.krm.album_tag");
    static ConfigKey LISTEN_HIFI_KMR_AUTHOR = new ConfigKey("listen.hifi.kmr.author");
    static ConfigKey LISTEN_HIFI_COLLECTION_DETAIL = new ConfigKey("listen.hifi.collection.detail");
    static ConfigKey LISTEN_HIFI_ALBUM_TYPE_AUTHOR = new ConfigKey("listen.hifi.album_type.author");
    static ConfigKey LISTEN_HIFI_ALBUM_AUDIO = new ConfigKey("listen.hifi.album.audio");
    static ConfigKey LISTEN_HIFI_ALBUM_TA = new ConfigKey("listen.hifi.album.ta");
    /**
     * cancel_account, cancel_account_v2 and cancel_account_v3 are three hifi static keys. Each
     * version has its own string.
     */
    static ConfigKey LISTEN_HIFI_STATIC_CANCEL_ACCOUNT = new ConfigKey("listen.hifi.static.cancel_account");
    static ConfigKey LISTEN_HIFI_STATIC_CANCEL_ACCOUNT_V2 = new ConfigKey("listen.hifi.static.cancel_account_v2");
    static ConfigKey LISTEN_HIFI_STATIC_CANCEL_ACCOUNT_V3 = new ConfigKey("listen.hifi.static.cancel_account_v3");


    /**
     * The viper push_popup and umeng_push_message switches sit under switchparam.
     * comment_guide_pop_times is under the viper module.
     */
    static ConfigKey LISTEN_SWITCHPARAM_VIPER_PUSH_POPUP = new ConfigKey("listen.switchparam.viper_push_popup");

    static ConfigKey LISTEN_SWITCHPARAM_VIPER_UMENG_PUSH_MESSAGE = new ConfigKey("listen.switchparam.viper_umeng_push_message");
    static ConfigKey LISTEN_VIPER_COMMENT_GUIDE_POP_TIMES = new ConfigKey("listen.viper.comment_guide_pop_times");

    static ConfigKey LISTEN_CLOUDLISTMODULE_STATIC_OTHER_SONGLIST = new ConfigKey("listen.cloudlistmodule.static.other_songlist");
    /**
     * get_ext_list_song and get_ext_list_song_v2 are separate cloudlistmodule url keys. The import
     * entry switch follows.
     */
    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_EXT_LIST_SONG = new ConfigKey("listen.cloudlistmodule.url.get_ext_list_song");
    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_EXT_LIST_SONG_V2 = new ConfigKey("listen.cloudlistmodule.url.get_ext_list_song_v2");
    static ConfigKey LISTEN_SWITCHPARAM_IMPORT_SONGLIST_ENTRY = new ConfigKey("listen.switchparam.import_songlist_entry");

    // 新搜索API
    static ConfigKey LISTEN_SEARCHMODULE_COMPLEX_SONG = new ConfigKey("listen.searchmodule.complex.song");
    /**
     * search_album and search_special are searchmodule url keys. complex.song above uses complex
     * as its kind.
     */
    static ConfigKey LISTEN_SEARCHMODULE_URL_SEARCH_ALBUM = new ConfigKey("listen.searchmodule.url.search_album");
    static ConfigKey LISTEN_SEARCHMODULE_URL_SEARCH_SPECIAL = new ConfigKey("listen.searchmodule.url.search_special");

    //如果为是则取新协议，其他和否取老协议
    static ConfigKey LISTEN_SWITCHPARAM_GET_PLAYLIST_BY_NEW_PROTOCOL = new ConfigKey("listen.switchparam.get_playlist_by_new_protocol");

    /**
     * song_v3 comes before song_v2 here, but neither replaces the other since their strings
     * differ.
     */
    static ConfigKey LISTEN_SPECIALMODULE_URL_SONG_V3 = new ConfigKey("listen.specialmodule.url.song_v3");

    static ConfigKey LISTEN_SPECIALMODULE_URL_SONG_V2 = new ConfigKey("listen.specialmodule.url.song_v2");

    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_COLLECT_USER_LIST_V2 = new ConfigKey("listen.cloudlistmodule.url.get_collect_user_list_v2");

    /**
     * The common unicom switch pairs with a timeoutparam key, the only timeoutparam kind in this
     * interface.
     */
    static ConfigKey COMMON_SWITCH_UNICOM_ONEKEY_GET_NUMBER = new ConfigKey("common.switch.unicom_onekey_get_number");
    static ConfigKey LISTEN_TIMEOUTPARAM_LOGIN_SDK_QUERY_MOBILE = new ConfigKey("listen.timeoutparam.login_sdk_query_mobile");

    static ConfigKey LISTEN_WEBVIEW_SCHEME_WHITE_LIST_REG = new ConfigKey("listen.webview.scheme_white_list_reg");

    static ConfigKey SHOW_USER_URL_RETRIEVE_ACCOUNT = new ConfigKey("show.user.url.retrieve_account");

    /**
     * zone.batch_get puts url third and splits the rest into two more segments. The themespecial
     * keys below do the same, giving five segments after listen.
     */
    static ConfigKey LISTEN_HIFI_URL_ZONE_BATCH_GET = new ConfigKey("listen.hifi.url.zone.batch_get");
    static ConfigKey LISTEN_RECOMMENDMODULE_URL_THEMESPECIAL_GET_THEME_LIST_V2 = new ConfigKey("listen.recommendmodule.url.themespecial.get_theme_list_v2");
    static ConfigKey LISTEN_RECOMMENDMODULE_URL_THEMESPECIAL_GET_SONG_LIST_V2 = new ConfigKey("listen.recommendmodule.url.themespecial.get_song_list_v2");

    /**
     * The teenager_mode keys split into one otherparam value and two switchparam switches.
     * youngmode_trigger_status below is another otherparam key.
     */
    static ConfigKey LISTEN_OTHERPARAM_TEENAGER_MODE_DAILY_PLAY_TIME = new ConfigKey("listen.otherparam.teenager_mode_daily_play_time");
    static ConfigKey LISTEN_SWITCHPARAM_TEENAGER_MODE_ALERT_TIMING = new ConfigKey("listen.switchparam.teenager_mode_alert_timing");
    static ConfigKey LISTEN_SWITCHPARAM_TEENAGER_MODE_ALERT_FOR_NONAGE = new ConfigKey("listen.switchparam.teenager_mode_alert_for_nonage");

    static ConfigKey LISTEN_OTHERPARAM_YOUNGMODE_TRIGGER_STATUS = new ConfigKey("listen.otherparam.youngmode_trigger_status");
    static ConfigKey LISTEN_UTILMODULE_BLUETOOTH_LIST = new ConfigKey("listen.utilmodule.bluetooth.list");

    /**
     * The key listen.ssa.limit_toast has only three segments, with no kind between module and
     * name.
     */
    static ConfigKey LISTEN_SSA_LIMIT_TOAST = new ConfigKey("listen.ssa.limit_toast");

    // 获取合辑中其他歌曲的封面
    static ConfigKey LISTEN_CLOUDLISTMODULE_URL_GET_ALBUM_AUDIO_COVER = new ConfigKey("listen.cloudlistmodule.url.get_album_audio_cover");

    /**
     * The key listen.albummodule.url.audio_group shares its last segment with
     * listen.song.url.audio_group, but the strings differ.
     */
    static ConfigKey LISTEN_ALBUMMODULE_URL_AUDIO_GROUP = new ConfigKey("listen.albummodule.url.audio_group");

    // 播放页歌曲hash存在错误的问题
    static ConfigKey LISTEN_SWITCHPARAM_SONG_HASH_FIX = new ConfigKey("listen.switchparam.song_hash_fix");

    //播放页获取歌曲收藏数
    static ConfigKey LISTEN_PLAYERFRAGMENT_GET_SONG_FAV_COUNT = new ConfigKey("listen.playerfragment.get_song_fav_count");
    /**
     * The new storage rate switch and new music cache dir switch are plain switchparam keys, each
     * with its own string.
     */
    static ConfigKey LISTEN_SWITCHPARAM_USE_NEW_STORAGE_RATE = new ConfigKey("listen.switchparam.use_new_storage_rate");

    //同步以及收藏数据校验开关
    static ConfigKey LISTEN_SWITCHPARAM_CHECK_FAV_DATA_VALID = new ConfigKey("listen.switchparam.check_fav_data_valid");
    static ConfigKey LISTEN_SWITCHPARAM_USE_NEW_MUSIC_CACHE_DIR = new ConfigKey("listen.switchparam.use_new_music_cache_dir");

    static ConfigKey LISTEN_FINGERPRINT_URL_REPORT_RET_INCORRECT = new ConfigKey("listen.fingerprint.url.report_ret_incorrect");
    static ConfigKey LISTEN_FINGERPRINT_URL_REPORT_RET_FAIL = new ConfigKey("listen.fingerprint.url.report_ret_fail");

    /**
     * setting_ad_list has no url segment, like the other three-part admodule keys.
     */
    static ConfigKey LISTEN_ADMODULE_SETTING_AD_LIST = new ConfigKey("listen.admodule.setting_ad_list");

    /**
     * common_query_uuid and common_uuid are two switches that differ only by query_.
     */
    static ConfigKey LISTEN_SWITCHPARAM_COMMON_QUERY_UUID = new ConfigKey("listen.switchparam.common_query_uuid");
    static ConfigKey LISTEN_SWITCHPARAM_COMMON_UUID = new ConfigKey("listen.switchparam.common_uuid");

    static ConfigKey LISTEN_SWITCHPARAM_VIPER_CLEAR_ENABLE = new ConfigKey("listen.switchparam.viper_clear_enable");

    /**
     * The key listen.url.viperhifi.album_detail_union puts url second, not third, so it does not
     * group with the hifi url keys by position.
     */
    static ConfigKey LISTEN_URL_VIPERHIFI_ALBUM_DETAIL_UNION = new ConfigKey("listen.url.viperhifi.album_detail_union");
    static ConfigKey LISTEN_SPECIALMODULE_URL_SPECIAL_RECOMMEND_V2 = new ConfigKey("listen.specialmodule.url.special_recommend_v2");

    //单曲卡片推荐
    static ConfigKey LISTEN_HIFI_URL_SINGLE_CARD_RECOMMEND = new ConfigKey("listen.hifi.url.single_card_recommend");//猜我喜欢卡
    static ConfigKey LISTEN_HIFI_URL_SINGLE_CARD_RECOMMEND_BY_SONG = new ConfigKey("listen.hifi.url.single_card_recommend_by_song");//打歌推荐卡

    /**
     * The key listen.otherparam.scan.filter_time shares the otherparam.scan prefix with the
     * competitor folder keys near the end.
     */
    static ConfigKey LISTEN_OTHERPARAM_SCAN_FILTER_TIME = new ConfigKey("listen.otherparam.scan.filter_time");

    /**
     * The explicit public static final changes nothing, because every field of an interface
     * already has these modifiers.
     */
    public static final ConfigKey LISTEN_HIFI_URL_RECOMMEND_PREMIUM_ALBUM = new ConfigKey("listen.hifi.url.recommend_premium_album");//推荐高级专辑

    static ConfigKey LISTEN_HIFI_URL_HOME_PROMOTIONAL_ACTIVITY = new ConfigKey("listen.hifi.url.home_promotional_activity");//首页促销任务

    /**
     * From here the constant names stop following the key strings. For example, shopListUrl holds
     * listen.hifi.url.shop_list, so find these keys by their literal.
     */
    static ConfigKey APP_INSTALL_UPLOAD = new ConfigKey("listen.hifi.url.app_install_upload");
    static ConfigKey SPECIAL_LIST_SONGS = new ConfigKey("listen.hifi.url.special_list_songs");
    static ConfigKey shopListUrl = new ConfigKey("listen.hifi.url.shop_list");
    static ConfigKey tabRecordCollectionUrl = new ConfigKey("listen.hifi.url.tab_record_collection");
    static ConfigKey viperThemePlayListUrl = new ConfigKey("listen.hifi.url.theme_playlist");
    static ConfigKey viperCommonPopupUrl = new ConfigKey("listen.hifi.url.common_popup");
    /**
     * eqCookSwitch and eqCookUrl split one stem across two kinds, switch and url. Here switch
     * comes after hifi, not switchparam.
     */
    static ConfigKey eqCookSwitch = new ConfigKey("listen.hifi.switch.eq_cook");
    static ConfigKey eqCookUrl = new ConfigKey("listen.hifi.url.eq_cook");
    static ConfigKey LISTEN_UTILMODULE_ADDR_CONTACT_REGISTER = new ConfigKey("listen.utilmodule.addr.contact_register");
    static ConfigKey LISTEN_UTILMODULE_ADDR_CONTACT_UPLOAD = new ConfigKey("listen.utilmodule.addr.contact_upload");
    /**
     * The two sign-key keys sit directly under specialmodule, with no url or switchparam segment.
     */
    static ConfigKey PLAY_COUNT_SIGN_KEY = new ConfigKey("listen.specialmodule.play_count_sign_key");
    static ConfigKey SPECIAL_REC_SIGN_KEY = new ConfigKey("listen.specialmodule.special_rec_sign_key");
    /**
     * The constant name TRAFFIC_DOWNLOAD_OPTION_SWITCH holds the key
     * listen.switchparam.traffic_download_option.
     */
    static ConfigKey TRAFFIC_DOWNLOAD_OPTION_SWITCH = new ConfigKey("listen.switchparam.traffic_download_option");
    static ConfigKey LISTEN_SEARCHMODULE_URL_SEARCH = new ConfigKey("listen.searchmodule.url.search");
    static ConfigKey LISTEN_SEARCHMODULE_URL_HINT = new ConfigKey("listen.searchmodule.url.hint");
    static ConfigKey LISTEN_SEARCHMODULE_URL_SEARCHBAR_KEYWORD = new ConfigKey("listen.searchmodule.url.searchbar_keyword");
    /**
     * advertisehome, splash_statistics and ad_statistics are admodule url keys. The last two are
     * named SPLASH_STATISTICS_URL and advertiseStatisticsUrl.
     */
    static ConfigKey LISTEN_ADMODULE_URL_ADVERTISEHOME = new ConfigKey("listen.admodule.url.advertisehome");
    static ConfigKey SPLASH_STATISTICS_URL = new ConfigKey("listen.admodule.url.splash_statistics");
    static ConfigKey advertiseStatisticsUrl = new ConfigKey("listen.admodule.url.ad_statistics");
    /**
     * The constant name does not follow its key string listen.identify.url.fail_report. The
     * identify module here is separate from the identity keys above.
     */
    static ConfigKey FUfunetwork = new ConfigKey("listen.identify.url.fail_report");
    /**
     * Two playermodule keys: x86_code is a url key, while play_max_retry_count sits directly under
     * the module.
     */
    static ConfigKey X86_CODE_URL = new ConfigKey("listen.playermodule.url.x86_code");
    static ConfigKey PLAY_MAX_RETRY_COUNT = new ConfigKey("listen.playermodule.play_max_retry_count");
    /** Browser download page of the app, opened by About when no app market is installed. */
    static ConfigKey DOWNLOAD_URL = new ConfigKey("listen.utilmodule.url.app_download");
    /** The app recommendation list of the start guide (RecommendFetcher). */
    static ConfigKey APP_RECOMMEND_URL = new ConfigKey("listen.recommendmodule.url.app_recommend");
    /** Whether the song info dialog offers the uploader of a song. */
    static ConfigKey UGC_UPLOADER_ENABLED = new ConfigKey("listen.switchparam.ugc_uploader");
    /** The uploader of a song (UgcUploaderProtocol), asked by hash and mix id. */
    static ConfigKey UGC_UPLOADER_URL = new ConfigKey("listen.ugc.url.uploader");
    /** NavigationUtils.isMarketSwitchOn. */
    static ConfigKey MARKET_SWITCH = new ConfigKey("listen.switchparam.market");
    /** Host of the song links that WeixinShareHelper shares (cmd 101, m4a). */
    static ConfigKey SHARE_SONG_URL = new ConfigKey("listen.sharemodule.url.share_song");
    /** HashValueChecker's request. */
    static ConfigKey checkHashValueUrl = new ConfigKey("listen.commentmodule.url.check_hash_value");
    /** MvInfoLoader's search by file name (request type 2). */
    static ConfigKey mvFilenameSearchUrl = new ConfigKey("listen.searchmodule.url.mv_filename");
    /** AccountInfoLoader's request. */
    static ConfigKey ACCOUNT_INFO_URL = new ConfigKey("listen.ucenter.url.account_info");
    /** SongChargeQuery's request (DownloadQualityManager). */
    static ConfigKey SONG_CHARGE_QUERY_URL = new ConfigKey("listen.downloadmodule.url.song_charge");
    /** DownloadStatusQuery's request (DownloadQualityManager). */
    static ConfigKey DOWNLOAD_STATUS_QUERY_URL = new ConfigKey("listen.downloadmodule.url.download_status");
    /** 1: the monthly proxy page offers the old-user entry (MonthlyProxyMainActivity.isOldOn). */
    static ConfigKey UNICOM_OLD_USER = new ConfigKey("listen.switchparam.unicom_old_user");
    /** Percent of logged-in users (by user id) that get the music cloud; MusicCloudUtils defaults it to 100. */
    static ConfigKey MUSIC_CLOUD_PERCENT = new ConfigKey("listen.musiccloud.support_percent");
    /** AddCloudFileProtocol's request; the caller gives its own default address. */
    static ConfigKey musicCloudAddCollectionFiles = new ConfigKey("listen.musiccloud.add_collection_files");
    /** Folders of other music apps that ScanUtil scans, as parseScanPaths reads them. */
    static ConfigKey COMPETITOR_FOLDERS = new ConfigKey("listen.otherparam.scan.competitor_folders");
    /** More such folders, joined to COMPETITOR_FOLDERS with a semicolon. */
    static ConfigKey COMPETITOR_FOLDERS_EXTRA = new ConfigKey("listen.otherparam.scan.competitor_folders_extra");
    /** FeeChecker's switches: each reads as on only when the server config sends 1. */
    static ConfigKey MUSIC_FEE_SWITCH = new ConfigKey("listen.switchparam.music_fee");
    /**
     * Three of FeeChecker's switchparam keys: privilege_count, privilege_tip and fee_config each
     * have their own string.
     */
    static ConfigKey PRIVILEGE_COUNT_SWITCH = new ConfigKey("listen.switchparam.privilege_count");
    static ConfigKey PRIVILEGE_TIP_SWITCH = new ConfigKey("listen.switchparam.privilege_tip");
    /**
     * fee_config is the switch, while FEE_CONFIG_VALUE further down is a separate feeparam key
     * with the _value suffix.
     */
    static ConfigKey FEE_CONFIG_SWITCH = new ConfigKey("listen.switchparam.fee_config");
    /** FeeChecker.isWalletEnabled: the wallet (balance) row of the user page; on only when the config sends 1. */
    static ConfigKey WALLET_SWITCH = new ConfigKey("listen.switchparam.wallet");
    /** FeeChecker.getFeeMode: how listening is sold, 0 (absent) by package/VIP month, 1 by album. */
    static ConfigKey FEE_MODE = new ConfigKey("listen.feeparam.fee_mode");
    /** The value FeeChecker.getFeeConfigValue reads. */
    static ConfigKey FEE_CONFIG_VALUE = new ConfigKey("listen.feeparam.fee_config_value");

}
