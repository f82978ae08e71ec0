package com.zaltatro.framework.statistics.easytrace;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * Catalog of the click and page events that the main screens trace (player page, side menu,
 * settings, desk lyric, play modes). The callers show no codes for these entries, so each takes a
 * distinct code from 32001 on (after EasyTraceIds' 30001-31211) and its own name as payload.
 */
public class TraceEvents extends TraceEvent {

    public static final TraceEvents ACCOUNT_FLAG_SET = new TraceEvents(32001, "ACCOUNT_FLAG_SET");
    public static final TraceEvents AUTO_DOWNLOAD_AVATAR_OFF = new TraceEvents(32002, "AUTO_DOWNLOAD_AVATAR_OFF");
    public static final TraceEvents BANNER_PLAYLIST_CLICK = new TraceEvents(32003, "BANNER_PLAYLIST_CLICK");
    public static final TraceEvents BOOT_SOUND_CLICK = new TraceEvents(32004, "BOOT_SOUND_CLICK");
    public static final TraceEvents CLICK_COMMENT = new TraceEvents(32005, "CLICK_COMMENT");
    public static final TraceEvents CLICK_CUSTOM_SKIN_APPLY = new TraceEvents(32006, "CLICK_CUSTOM_SKIN_APPLY");
    public static final TraceEvents CLICK_CUSTOM_SKIN_SELECT_PIC = new TraceEvents(32007, "CLICK_CUSTOM_SKIN_SELECT_PIC");
    public static final TraceEvents CLICK_DOWNLOAD = new TraceEvents(32008, "CLICK_DOWNLOAD");
    public static final TraceEvents CLICK_FAVORITE_LOGIN = new TraceEvents(32009, "CLICK_FAVORITE_LOGIN");
    public static final TraceEvents CLICK_PLAY_ALL = new TraceEvents(32010, "CLICK_PLAY_ALL");
    public static final TraceEvents CLICK_RANDOM_PLAY = new TraceEvents(32011, "CLICK_RANDOM_PLAY");
    public static final TraceEvents CLOUD_ADD_FAIL = new TraceEvents(32012, "CLOUD_ADD_FAIL");
    public static final TraceEvents CLOUD_ADD_SUCCESS = new TraceEvents(32013, "CLOUD_ADD_SUCCESS");
    public static final TraceEvents DESK_LYRIC_LOCK = new TraceEvents(32014, "DESK_LYRIC_LOCK");
    public static final TraceEvents DESK_LYRIC_OFF = new TraceEvents(32015, "DESK_LYRIC_OFF");
    public static final TraceEvents DESK_LYRIC_ON = new TraceEvents(32016, "DESK_LYRIC_ON");
    public static final TraceEvents DESK_LYRIC_UNLOCK = new TraceEvents(32017, "DESK_LYRIC_UNLOCK");
    public static final TraceEvents DLNA_FUNCTION_NOT_NEW = new TraceEvents(32018, "DLNA_FUNCTION_NOT_NEW");
    public static final TraceEvents EXIT_CLICK = new TraceEvents(32019, "EXIT_CLICK");
    public static final TraceEvents EXIT_SIMILAR_SONG = new TraceEvents(32020, "EXIT_SIMILAR_SONG");
    public static final TraceEvents FEATURE_OFF = new TraceEvents(32021, "FEATURE_OFF");
    public static final TraceEvents FULLSCREEN_AVATAR_SHOW = new TraceEvents(32022, "FULLSCREEN_AVATAR_SHOW");
    public static final TraceEvents HEADSET_NOT_ALLOWED = new TraceEvents(32023, "HEADSET_NOT_ALLOWED");
    public static final TraceEvents HEAD_CLICK_LOGINED = new TraceEvents(32024, "HEAD_CLICK_LOGINED");
    public static final TraceEvents HEAD_CLICK_LOGOUT = new TraceEvents(32025, "HEAD_CLICK_LOGOUT");
    public static final TraceEvents LOCAL_SORT_TYPE = new TraceEvents(32026, "LOCAL_SORT_TYPE");
    public static final TraceEvents LOCK_SCREEN_LYRIC_OFF = new TraceEvents(32027, "LOCK_SCREEN_LYRIC_OFF");
    public static final TraceEvents LOCK_SCREEN_LYRIC_ON = new TraceEvents(32028, "LOCK_SCREEN_LYRIC_ON");
    public static final TraceEvents LOGIN_CLICK = new TraceEvents(32029, "LOGIN_CLICK");
    public static final TraceEvents LYRIC_PAGE_VIEW = new TraceEvents(32030, "LYRIC_PAGE_VIEW");
    public static final TraceEvents MONTHLY_TRAFFIC_CLICK = new TraceEvents(32031, "MONTHLY_TRAFFIC_CLICK");
    public static final TraceEvents MSG_CENTER_CLICK = new TraceEvents(32032, "MSG_CENTER_CLICK");
    public static final TraceEvents MUSIC_ALARM_CLICK = new TraceEvents(32033, "MUSIC_ALARM_CLICK");
    public static final TraceEvents MUSIC_ALARM_DAILY = new TraceEvents(32034, "MUSIC_ALARM_DAILY");
    public static final TraceEvents MUSIC_CLOUD_CLICK = new TraceEvents(32035, "MUSIC_CLOUD_CLICK");
    public static final TraceEvents MUSIC_SCAN_CLICK = new TraceEvents(32036, "MUSIC_SCAN_CLICK");
    public static final TraceEvents MUSIC_TRANSFER_CLICK = new TraceEvents(32037, "MUSIC_TRANSFER_CLICK");
    public static final TraceEvents MY_FRIEND_CLICK = new TraceEvents(32038, "MY_FRIEND_CLICK");
    public static final TraceEvents NO_AVATAR_SHOW = new TraceEvents(32039, "NO_AVATAR_SHOW");
    public static final TraceEvents OFFLINE_CLOUD_LIST_ON = new TraceEvents(32040, "OFFLINE_CLOUD_LIST_ON");
    public static final TraceEvents ONLY_WIFI_OFF = new TraceEvents(32041, "ONLY_WIFI_OFF");
    public static final TraceEvents ONLY_WIFI_ON = new TraceEvents(32042, "ONLY_WIFI_ON");
    public static final TraceEvents PLAYER_MORE_TRACE = new TraceEvents(32043, "PLAYER_MORE_TRACE");
    public static final TraceEvents PLAYER_PAGE_EXIT = new TraceEvents(32044, "PLAYER_PAGE_EXIT");
    public static final TraceEvents PLAYER_PAGE_SHOW = new TraceEvents(32045, "PLAYER_PAGE_SHOW");
    public static final TraceEvents PLAYER_SLIDE_FINISH = new TraceEvents(32046, "PLAYER_SLIDE_FINISH");
    public static final TraceEvents PLAY_MODE_RANDOM = new TraceEvents(32047, "PLAY_MODE_RANDOM");
    public static final TraceEvents PLAY_MODE_REPEAT_ALL = new TraceEvents(32048, "PLAY_MODE_REPEAT_ALL");
    public static final TraceEvents PLAY_MODE_SINGLE = new TraceEvents(32049, "PLAY_MODE_SINGLE");
    public static final TraceEvents QUALITY_SELECT = new TraceEvents(32050, "QUALITY_SELECT");
    public static final TraceEvents RING_CLICK = new TraceEvents(32051, "RING_CLICK");
    public static final TraceEvents SETTING_CLICK = new TraceEvents(32052, "SETTING_CLICK");
    public static final TraceEvents SET_CUSTOM_DOWNLOAD_PATH = new TraceEvents(32053, "SET_CUSTOM_DOWNLOAD_PATH");
    public static final TraceEvents SKIN_CENTER_CLICK = new TraceEvents(32054, "SKIN_CENTER_CLICK");
    public static final TraceEvents SKIN_CENTER_ENTER = new TraceEvents(32055, "SKIN_CENTER_ENTER");
    public static final TraceEvents SONG_MENU_CLICK = new TraceEvents(32056, "SONG_MENU_CLICK");
    public static final TraceEvents SOUND_EFFECT_CLICK = new TraceEvents(32057, "SOUND_EFFECT_CLICK");
    public static final TraceEvents TOOLS_CLICK = new TraceEvents(32058, "TOOLS_CLICK");
    public static final TraceEvents USER_CENTER_CLICK = new TraceEvents(32059, "USER_CENTER_CLICK");
    public static final TraceEvents VIP_CENTER_CLICK = new TraceEvents(32060, "VIP_CENTER_CLICK");

    /** A song, list, MV or custom content was shared; ShareTraceTask adds the details. */
    public static final TraceEvents SHARE = new TraceEvents(32061, "SHARE");

    /**
     * The ringtone screens: a category opened, a ringtone played, set or its menu opened, the
     * ringtone app opened, the ringtone record opened, a hot word searched, a colour ring back
     * tone operation.
     */
    public static final TraceEvents RINGTONE_CATEGORY_HOT = new TraceEvents(32062, "RINGTONE_CATEGORY_HOT");
    public static final TraceEvents RINGTONE_CATEGORY_HIPHOP = new TraceEvents(32063, "RINGTONE_CATEGORY_HIPHOP");
    public static final TraceEvents RINGTONE_CATEGORY_FILM = new TraceEvents(32064, "RINGTONE_CATEGORY_FILM");
    public static final TraceEvents RINGTONE_CATEGORY_DJ = new TraceEvents(32065, "RINGTONE_CATEGORY_DJ");
    public static final TraceEvents RINGTONE_CATEGORY_POPULAR = new TraceEvents(32066, "RINGTONE_CATEGORY_POPULAR");
    public static final TraceEvents RINGTONE_CATEGORY_SMS = new TraceEvents(32067, "RINGTONE_CATEGORY_SMS");
    public static final TraceEvents RINGTONE_CATEGORY_ALARM = new TraceEvents(32068, "RINGTONE_CATEGORY_ALARM");
    public static final TraceEvents RING_PLAY = new TraceEvents(32069, "RING_PLAY");
    public static final TraceEvents RING_SET_CALL = new TraceEvents(32070, "RING_SET_CALL");
    public static final TraceEvents RING_SET_SMS = new TraceEvents(32071, "RING_SET_SMS");
    public static final TraceEvents RING_SET_ALARM = new TraceEvents(32072, "RING_SET_ALARM");
    public static final TraceEvents RINGTONE_MORE = new TraceEvents(32073, "RINGTONE_MORE");
    public static final TraceEvents OPEN_RINGTONE_APP = new TraceEvents(32074, "OPEN_RINGTONE_APP");
    public static final TraceEvents RING_MEMORY = new TraceEvents(32075, "RING_MEMORY");
    public static final TraceEvents RING_MANAGE_PLAY = new TraceEvents(32076, "RING_MANAGE_PLAY");
    public static final TraceEvents RINGTONE_HOT_WORD_SEARCH = new TraceEvents(32077, "RINGTONE_HOT_WORD_SEARCH");
    public static final TraceEvents COLOR_RINGTONE_OPERATION = new TraceEvents(32078, "COLOR_RINGTONE_OPERATION");

    /**
     * The FM screens: a channel played (from a category page, the recent or collected list), a
     * category or near-page choice opened, the all-page search, the collected and recent lists
     * edited or their menus opened, the play page's menu and share.
     */
    public static final TraceEvents FM_PLAY_CHANNEL = new TraceEvents(32079, "FM_PLAY_CHANNEL");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_0 = new TraceEvents(32080, "FM_PLAY_IN_CATEGORY_0");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_1 = new TraceEvents(32081, "FM_PLAY_IN_CATEGORY_1");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_2 = new TraceEvents(32082, "FM_PLAY_IN_CATEGORY_2");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_3 = new TraceEvents(32083, "FM_PLAY_IN_CATEGORY_3");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_4 = new TraceEvents(32084, "FM_PLAY_IN_CATEGORY_4");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_5 = new TraceEvents(32085, "FM_PLAY_IN_CATEGORY_5");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_6 = new TraceEvents(32086, "FM_PLAY_IN_CATEGORY_6");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_7 = new TraceEvents(32087, "FM_PLAY_IN_CATEGORY_7");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_8 = new TraceEvents(32088, "FM_PLAY_IN_CATEGORY_8");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_9 = new TraceEvents(32089, "FM_PLAY_IN_CATEGORY_9");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_10 = new TraceEvents(32090, "FM_PLAY_IN_CATEGORY_10");
    public static final TraceEvents FM_PLAY_IN_CATEGORY_11 = new TraceEvents(32091, "FM_PLAY_IN_CATEGORY_11");
    public static final TraceEvents CATEGORY_THREE_CHANNEL_PLAY = new TraceEvents(32092, "CATEGORY_THREE_CHANNEL_PLAY");
    public static final TraceEvents OTHER_CATEGORY_CHANNEL_PLAY = new TraceEvents(32093, "OTHER_CATEGORY_CHANNEL_PLAY");
    public static final TraceEvents CLICK_CATEGORY_HOT = new TraceEvents(32094, "CLICK_CATEGORY_HOT");
    public static final TraceEvents CLICK_CATEGORY_NEWS = new TraceEvents(32095, "CLICK_CATEGORY_NEWS");
    public static final TraceEvents CLICK_CATEGORY_ENTERTAINMENT = new TraceEvents(32096, "CLICK_CATEGORY_ENTERTAINMENT");
    public static final TraceEvents CLICK_CATEGORY_SPORTS = new TraceEvents(32097, "CLICK_CATEGORY_SPORTS");
    public static final TraceEvents CLICK_CATEGORY_EMOTION = new TraceEvents(32098, "CLICK_CATEGORY_EMOTION");
    public static final TraceEvents CLICK_CATEGORY_FINANCE = new TraceEvents(32099, "CLICK_CATEGORY_FINANCE");
    public static final TraceEvents CLICK_CATEGORY_MUSIC = new TraceEvents(32100, "CLICK_CATEGORY_MUSIC");
    public static final TraceEvents CLICK_CATEGORY_FOREIGN_LANGUAGE = new TraceEvents(32101, "CLICK_CATEGORY_FOREIGN_LANGUAGE");
    public static final TraceEvents CLICK_CATEGORY_TRAFFIC = new TraceEvents(32102, "CLICK_CATEGORY_TRAFFIC");
    public static final TraceEvents CLICK_CATEGORY_LIFE = new TraceEvents(32103, "CLICK_CATEGORY_LIFE");
    public static final TraceEvents CLICK_CATEGORY_DIALECT = new TraceEvents(32104, "CLICK_CATEGORY_DIALECT");
    public static final TraceEvents CLICK_CATEGORY_NETWORK = new TraceEvents(32105, "CLICK_CATEGORY_NETWORK");
    public static final TraceEvents CLICK_NEAR_CHOICE_NEWS = new TraceEvents(32106, "CLICK_NEAR_CHOICE_NEWS");
    public static final TraceEvents CLICK_NEAR_CHOICE_ENTERTAINMENT = new TraceEvents(32107, "CLICK_NEAR_CHOICE_ENTERTAINMENT");
    public static final TraceEvents CLICK_NEAR_CHOICE_EMOTION = new TraceEvents(32108, "CLICK_NEAR_CHOICE_EMOTION");
    public static final TraceEvents CLICK_NEAR_CHOICE_MUSIC = new TraceEvents(32109, "CLICK_NEAR_CHOICE_MUSIC");
    public static final TraceEvents CLICK_NEAR_CHOICE_LIFE = new TraceEvents(32110, "CLICK_NEAR_CHOICE_LIFE");
    public static final TraceEvents CLICK_FM_ALL_SEARCH = new TraceEvents(32111, "CLICK_FM_ALL_SEARCH");
    public static final TraceEvents FM_COLLECT_EDIT = new TraceEvents(32112, "FM_COLLECT_EDIT");
    public static final TraceEvents FM_COLLECT_CANCEL = new TraceEvents(32113, "FM_COLLECT_CANCEL");
    public static final TraceEvents FM_COLLECT_MORE = new TraceEvents(32114, "FM_COLLECT_MORE");
    public static final TraceEvents FM_RECENT_EDIT = new TraceEvents(32115, "FM_RECENT_EDIT");
    public static final TraceEvents FM_RECENT_DELETE = new TraceEvents(32116, "FM_RECENT_DELETE");
    public static final TraceEvents FM_RECENT_MORE = new TraceEvents(32117, "FM_RECENT_MORE");
    public static final TraceEvents FM_MENU_OPEN_FLOW = new TraceEvents(32118, "FM_MENU_OPEN_FLOW");
    public static final TraceEvents FM_PLAY_PAGE_SHARE = new TraceEvents(32119, "FM_PLAY_PAGE_SHARE");
    public static final TraceEvents FRAGMENT_EXIT = new TraceEvents(32120, "FRAGMENT_EXIT");
    // The full-screen avatar preview (FullAvatarPreviewActivity).
    public static final TraceEvents CLICK_ADD_CUSTOM_AVATAR = new TraceEvents(32121, "CLICK_ADD_CUSTOM_AVATAR");
    public static final TraceEvents CLICK_OK = new TraceEvents(32122, "CLICK_OK");
    public static final TraceEvents CLICK_SELECT_ALL = new TraceEvents(32123, "CLICK_SELECT_ALL");
    public static final TraceEvents CLICK_BACK = new TraceEvents(32124, "CLICK_BACK");
    public static final TraceEvents CLICK_SEARCH = new TraceEvents(32125, "CLICK_SEARCH");
    public static final TraceEvents SEARCH_OTHER_ARTIST = new TraceEvents(32126, "SEARCH_OTHER_ARTIST");
    public static final TraceEvents ADD_AVATARS = new TraceEvents(32127, "ADD_AVATARS");
    public static final TraceEvents REMOVE_AVATARS = new TraceEvents(32128, "REMOVE_AVATARS");
    public static final TraceEvents CHANGE_AVATARS = new TraceEvents(32129, "CHANGE_AVATARS");
    public static final TraceEvents CUSTOM_AVATAR_ADDED = new TraceEvents(32130, "CUSTOM_AVATAR_ADDED");
    public static final TraceEvents CUSTOM_AVATAR_SAVE_ADD = new TraceEvents(32131, "CUSTOM_AVATAR_SAVE_ADD");
    public static final TraceEvents CUSTOM_AVATAR_SAVE_UPDATE = new TraceEvents(32132, "CUSTOM_AVATAR_SAVE_UPDATE");
    public static final TraceEvents CUSTOM_AVATAR_SAVE_DELETE = new TraceEvents(32133, "CUSTOM_AVATAR_SAVE_DELETE");
    // The player page's more menu (ViperPlayerMenuHandler).
    public static final TraceEvents PHOTO_SEARCH_CLICK = new TraceEvents(32135, "PHOTO_SEARCH_CLICK");
    public static final TraceEvents SET_RINGTONE_CLICK = new TraceEvents(32136, "SET_RINGTONE_CLICK");
    public static final TraceEvents MV_CLICK = new TraceEvents(32137, "MV_CLICK");
    public static final TraceEvents SINGER_DETAIL_CLICK = new TraceEvents(32138, "SINGER_DETAIL_CLICK");
    public static final TraceEvents LYRIC_SETTING_CLICK = new TraceEvents(32139, "LYRIC_SETTING_CLICK");
    public static final TraceEvents ALBUM_DETAIL_CLICK = new TraceEvents(32140, "ALBUM_DETAIL_CLICK");
    public static final TraceEvents PHOTO_REVERT = new TraceEvents(32141, "PHOTO_REVERT");
    public static final TraceEvents PHOTO_CLOSE = new TraceEvents(32142, "PHOTO_CLOSE");
    public static final TraceEvents SAVE_PHOTO = new TraceEvents(32143, "SAVE_PHOTO");
    public static final TraceEvents PHOTO_FULL_SCREEN = new TraceEvents(32144, "PHOTO_FULL_SCREEN");
    public static final TraceEvents BG_MODE_CLICK = new TraceEvents(32145, "BG_MODE_CLICK");
    public static final TraceEvents BG_MODE_SWITCH_CLICK = new TraceEvents(32146, "BG_MODE_SWITCH_CLICK");
    public static final TraceEvents SIMILAR_SONG_CLICK = new TraceEvents(32147, "SIMILAR_SONG_CLICK");
    public static final TraceEvents ADD_TO_LIST_CLICK = new TraceEvents(32148, "ADD_TO_LIST_CLICK");
    // The player page (PlayerFragment).
    public static final TraceEvents CUSTOM_SINGER_PHOTO_SHOW = new TraceEvents(32149, "CUSTOM_SINGER_PHOTO_SHOW");
    public static final TraceEvents SOUND_EFFECT_ENTER = new TraceEvents(32150, "SOUND_EFFECT_ENTER");
    // The playlist page (OldSpecialDetailFragment).
    public static final TraceEvents SPECIAL_AD_CLICK = new TraceEvents(32151, "SPECIAL_AD_CLICK");
    // The message notifications (MsgInterceptStatistics).
    public static final TraceEvents MSG_INTERCEPT = new TraceEvents(32152, "MSG_INTERCEPT");

    protected TraceEvents(int code, String payload) {
        super(code, payload);
    }
}
