package com.zaltatro.fanxing.config;

import com.zaltatro.common.config.ConfigKey;

/**
 * The configuration entries of the live (fanxing) screens: the addresses of their requests and a
 * few lists, looked up by these strings.
 */
public interface FanxingConfigKeys {
    // ============================================
    // prefix fanxing.url.: request addresses
    // ============================================
    ConfigKey LIVE_ROOM_LIST = new ConfigKey("fanxing.url.live_room_list");
    ConfigKey OPEN_LIVE_ROOM_LIST = new ConfigKey("fanxing.url.open_live_room_list");
    ConfigKey RECOMMEND_ROOM_LIST = new ConfigKey("fanxing.url.recommend_room_list");
    ConfigKey FOLLOW_ROOM_LIST = new ConfigKey("fanxing.url.follow_room_list");
    ConfigKey STAR_LIST = new ConfigKey("fanxing.url.star_list");
    ConfigKey FIRST_SONG_SQUARE = new ConfigKey("fanxing.url.first_song_square");
    ConfigKey TOPIC_UNION = new ConfigKey("fanxing.url.topic_union");
    ConfigKey MY_LIVE_ROOM_COUNT = new ConfigKey("fanxing.url.my_live_room_count");
    ConfigKey USER_COIN = new ConfigKey("fanxing.url.user_coin");
    ConfigKey LOGIN = new ConfigKey("fanxing.url.login");
    ConfigKey USER_INFO = new ConfigKey("fanxing.url.user_info");
    ConfigKey UPDATE_PROFILE = new ConfigKey("fanxing.url.update_profile");
    ConfigKey PICTURE_UPLOAD = new ConfigKey("fanxing.url.picture_upload");
    ConfigKey SAME_TITLE_MV = new ConfigKey("fanxing.url.same_title_mv");
    ConfigKey HOUR_RANK_FIRST = new ConfigKey("fanxing.url.hour_rank_first");
    ConfigKey liveList = new ConfigKey("fanxing.url.live_list");
    ConfigKey roomSongStatus = new ConfigKey("fanxing.url.room_song_status");
    ConfigKey KUGOU_LIVE_COLUMNS_URL = new ConfigKey("fanxing.url.live_columns");
    ConfigKey KUGOU_LIVE_CONCERT_URL = new ConfigKey("fanxing.url.live_concert");
    ConfigKey CONCERT_WEB_URL = new ConfigKey("fanxing.url.concert_web");
    ConfigKey CONCERT_PLAYBILL = new ConfigKey("fanxing.url.concert_playbill");
    ConfigKey CONCERT_STATUS = new ConfigKey("fanxing.url.concert_status");
    ConfigKey HOME_BANNER = new ConfigKey("fanxing.url.home_banner");
    ConfigKey SWITCH_CONFIG = new ConfigKey("fanxing.url.switch_config");
    ConfigKey SYSTEM_CONFIG = new ConfigKey("fanxing.url.system_config");
    ConfigKey ACTIVITY_ROOM_IDS = new ConfigKey("fanxing.url.activity_room_ids");
    ConfigKey UMS_DEVICE_URL = new ConfigKey("fanxing.ums.url.device");
    ConfigKey UMS_EVENT_URL = new ConfigKey("fanxing.ums.url.event");

    // ============================================
    // prefix fanxing.: lists and cache keys
    // ============================================
    /** live room entries 1 to 7 */
    ConfigKey liveRoomConfigKey1 = new ConfigKey("fanxing.live_room.1");
    ConfigKey liveRoomConfigKey2 = new ConfigKey("fanxing.live_room.2");
    ConfigKey liveRoomConfigKey3 = new ConfigKey("fanxing.live_room.3");
    ConfigKey liveRoomConfigKey4 = new ConfigKey("fanxing.live_room.4");
    ConfigKey liveRoomConfigKey5 = new ConfigKey("fanxing.live_room.5");
    ConfigKey liveRoomConfigKey6 = new ConfigKey("fanxing.live_room.6");
    ConfigKey liveRoomConfigKey7 = new ConfigKey("fanxing.live_room.7");
    /** room ids of the running activity, comma separated */
    ConfigKey activityRoomIds = new ConfigKey("fanxing.activity_room_ids");
    ConfigKey firstClassifyCacheKey = new ConfigKey("fanxing.first_classify_cache_key");
}
