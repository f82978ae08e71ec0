package com.zaltatro.fm.preference;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fm.app.FmConfigKeys;

/**
 * The addresses a radio's stream is fetched from again when playback fails: the configured channel
 * addresses in order, then the backup one. The radio's id is appended to each.
 */
public class CachePathManager {

    private static final CachePathManager INSTANCE = new CachePathManager();

    private CachePathManager() {
    }

    public static CachePathManager getInstance() {
        return INSTANCE;
    }

    /** The channel addresses, as the config lists them ("|"-separated); null when it has none. */
    public String[] getCachedPaths() {
        return ConfigManager2.getInstance().getStringArray(FmConfigKeys.defaultChannelKey);
    }

    /** The backup channel address; null when the config has none. */
    public String getCachePath() {
        return ConfigManager2.getInstance().getString(FmConfigKeys.backupChannelKey);
    }
}
