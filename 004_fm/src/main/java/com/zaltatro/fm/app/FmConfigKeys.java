/*
 * Gathers the FM module's configuration keys in one place. Fields in an interface are implicitly
 * public static final, so each ConfigKey is built once when the interface is first used and is
 * then shared by every reader. Any class can reach them through FmConfigKeys without implementing
 * the interface.
 */
package com.zaltatro.fm.app;

import com.zaltatro.common.config.ConfigKey;

/**
 * Config key names for the FM module. Each string is the name looked up in configuration, so
 * editing one changes which entry is read.
 */
public interface FmConfigKeys {

    /**
     * FmRequestHelper.GetRequest always reports this key, whatever key array it was given.
     */
    ConfigKey defaultChannelKey = new ConfigKey("listen.fm.channel.default");
    ConfigKey backupChannelKey = new ConfigKey("listen.fm.channel.backup");
    ConfigKey resDownloadKey = new ConfigKey("listen.fm.res.download");
    ConfigKey logoImageKey = new ConfigKey(
            "listen.fm.image.logopre");
    ConfigKey rankLocationKey = new ConfigKey("listen.fm.rank.location");
    ConfigKey rankListKey = new ConfigKey("listen.fm.rank.list");
    ConfigKey programListKey = new ConfigKey("listen.fm.program.list");
    ConfigKey soundhoundListKey = new ConfigKey("listen.fm.soundhound.list");
    ConfigKey channelDateListKey = new ConfigKey("listen.fm.program.channeldatelist");
    ConfigKey statsKpiKey = new ConfigKey("listen.fm.stats.kpi");
    ConfigKey singerSongUrlKey = new ConfigKey("listen.fm.url.singersong");
    ConfigKey programInfoListKey = new ConfigKey("listen.fm.program.info.list");
    ConfigKey channelSearchKey = new ConfigKey("listen.fm.channel.search");
    ConfigKey channelShareKey = new ConfigKey("listen.fm.url.channel_share");
    ConfigKey allRadioKeysKey = new ConfigKey("listen.fm.radio.all_keys");
    ConfigKey radioInfoKey = new ConfigKey("listen.fm.radio.info");

}
