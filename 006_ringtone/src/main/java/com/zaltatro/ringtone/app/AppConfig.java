package com.zaltatro.ringtone.app;

import com.zaltatro.common.config.ConfigKey;

/** Config entries of the ringtone module: the addresses of its search and colour ring requests. */
public interface AppConfig {
    ConfigKey RINGTONE_SEARCH_URL = new ConfigKey("listen.ringtone.url.search");
    ConfigKey RINGTONE_HOT_WORDS_URL = new ConfigKey("listen.ringtone.url.hot_words");
    ConfigKey COLOR_CATEGORIES_URL = new ConfigKey("listen.ringtone.url.color_categories");
    ConfigKey COLOR_LIST_URL = new ConfigKey("listen.ringtone.url.color_list");
    ConfigKey TOPIC_COLOR_LIST_URL = new ConfigKey("listen.ringtone.url.topic_color_list");
    ConfigKey TOPIC_RINGTONES_URL = new ConfigKey("listen.ringtone.url.topic_ringtones");
    ConfigKey USER_COLOR_LIST_URL = new ConfigKey("listen.ringtone.url.user_color_list");
    ConfigKey UNICOM_COLOR_LIST_URL = new ConfigKey("listen.ringtone.url.unicom_color_list");
    ConfigKey MONTHLY_LIST_URL = new ConfigKey("listen.ringtone.url.monthly_list");
    ConfigKey FREE_LIST_URL = new ConfigKey("listen.ringtone.url.free_list");
    ConfigKey COLOR_SERVICE_URL = new ConfigKey("listen.ringtone.url.color_service");
    ConfigKey MONTHLY_STATUS_URL = new ConfigKey("listen.ringtone.url.monthly_status");
    ConfigKey COLOR_DEFAULT_URL = new ConfigKey("listen.ringtone.url.color_default");
    ConfigKey COLOR_SET_URL = new ConfigKey("listen.ringtone.url.color_set");
    ConfigKey COLOR_DELETE_URL = new ConfigKey("listen.ringtone.url.color_delete");
    ConfigKey VERIFY_CODE_URL = new ConfigKey("listen.ringtone.url.verify_code");
    ConfigKey BIND_CODE_URL = new ConfigKey("listen.ringtone.url.bind_code");
    ConfigKey BIND_VERIFY_URL = new ConfigKey("listen.ringtone.url.bind_verify");
    ConfigKey PLAY_COUNT_URL = new ConfigKey("listen.ringtone.url.play_count");
    ConfigKey RINGTONE_INFO_URL = new ConfigKey("listen.ringtone.url.ringtone_info");
}
