package com.zaltatro.common.datacollect.helper;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;

/**
 * Collection switches. Collection runs for the users that SamplingGate admits; the web hook also
 * needs a hook script address in the config. Hosts listed (comma separated) under
 * listen.statsmodule.js.exclude_hosts are never hooked.
 */
public class CollectConfig {
    private static final ConfigKey excludeHostsKey = new ConfigKey("listen.statsmodule.js.exclude_hosts");
    private static volatile CollectConfig instance;

    private CollectConfig() {
    }

    public static CollectConfig getInstance() {
        if (instance == null) {
            synchronized (CollectConfig.class) {
                if (instance == null) {
                    instance = new CollectConfig();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return SamplingGate.getInstance().isInSample();
    }

    public boolean isHookEnabled() {
        return isEnabled() && !TextUtils.isEmpty(ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleJsKgcollect));
    }

    public String[] getExcludeHosts() {
        String hosts = ConfigManager2.getInstance().getString(excludeHostsKey);
        return TextUtils.isEmpty(hosts) ? null : hosts.split(",");
    }
}
