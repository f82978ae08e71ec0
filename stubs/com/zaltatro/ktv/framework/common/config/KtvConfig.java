// Stand-in for the karaoke (KTV) plug-in's config: the plug-in is not in this program and holds no config, so each key answers the default given.
package com.zaltatro.ktv.framework.common.config;

public class KtvConfig {

    public static int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
