package com.zaltatro.android.update;

import com.zaltatro.common.config.ConfigKey;

/**
 * 版本更新相关配置key集合
 */
public interface UpdateConfigKeys {

    /**
     * 版本更新轮询间隔
     */
    ConfigKey UPDATE_INTERVAL = new ConfigKey("listen.otherparam.viper_update_interval");

    /**
     * update Url
     */
    ConfigKey CHECK_URL_V2 = new ConfigKey("listen.updatemodule.url.check_v2");

    /**
     * 超时时间
     */
    ConfigKey UPDATE_URL_TIMEOUT = new ConfigKey("listen.otherparam.update_version_url_overtime");

    /**
     * 版本更新轮询间隔时间
     * 实时配置
     */
    ConfigKey CHECK_UPDATE_INTERVAL = new ConfigKey("realtime.listen.otherparam.check_update_version_interval");
}
