package com.zaltatro.ktv.android.common.constant;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.ktv.android.common.misc.UrlUtils;

/**
 * KTV URL 构建器
 * 
 */
public class KtvUrlBuilder {

    /**
     * True only when environment is 0, the first case in KtvUrlPaths.applyServer.
     */
    public static boolean isProduction() {
        return KtvUrlPaths.environment == 0;
    }

    /** The key's value from the early (mini) config, which is readable before the main config loads. */
    public static String getRawValue(ConfigKey key) {
        return MiniConfigManager.getInstance().getString(key);
    }

    /**
     * Prefers ConfigManager2's value and falls back to the raw value when that is null or empty.
     * The build methods below call getRawValue directly and skip this lookup.
     */
    public static String getConfigValueOrDefault(ConfigKey key) {
        // 优先使用ConfigManager的值
        String configValue = ConfigManager2.getInstance().getString(key);
        if (!TextUtils.isEmpty(configValue)) {
            return configValue;
        }
        return getRawValue(key);
    }

    /**
     * 根据key构建log前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildLogUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String baseUrl = isProduction() 
                ? "http://stats.example" 
                : "http://stats.example";
        return UrlUtils.joinUrl(baseUrl, value);
    }

    /**
     * 根据key构建sing7前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildSingUrl(ConfigKey key) {
        // Every build method returns "" rather than null when the key has no value, so callers
        // should test for empty.
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return UrlUtils.joinUrl(KtvUrlPaths.sing7Url, value);
    }

    /**
     * 根据key构建rank前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildRankUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return UrlUtils.joinUrl(KtvUrlPaths.rankUrl, value);
    }

    /**
     * 根据key构建song（.do后缀）前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildSongDoUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // The suffix is added after the empty check, so a missing value still yields "" and not
        // ".do". For example, "search" becomes "search.do" before joining.
        value += ".do";
        return UrlUtils.joinUrl(KtvUrlPaths.songUrl, value);
    }

    /**
     * 根据key构建competition前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildCompetitionUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return UrlUtils.joinUrl(KtvUrlPaths.competitionUrl, value);
    }

    /**
     * 根据key构建homepage前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildHomepageUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return UrlUtils.joinUrl(KtvUrlPaths.homepageUrl, value);
    }

    /**
     * 根据key构建listenGuide前缀的URL
     * @param key 配置KEY
     * @return 拼接的URL
     */
    public static String buildListenGuideUrl(ConfigKey key) {
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return UrlUtils.joinUrl(KtvUrlPaths.listenGuideUrl, value);
    }
}
