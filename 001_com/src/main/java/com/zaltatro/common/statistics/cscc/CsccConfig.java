package com.zaltatro.common.statistics.cscc;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

/**
 * The server's settings for the CSCC statistics channel: whether trace files go through it
 * ({@link #isEnabled()}, then sent as raw text instead of zlib data) and how each statistics
 * request is uploaded ({@link #getUploadMethod(ConfigKey)}, see {@link CsccSwitch}).
 */
public final class CsccConfig {

    public static final ConfigKey ENABLE_KEY = new ConfigKey("listen.statsmodule.cscc_enable");

    private CsccConfig() {
    }

    /** True when the server turned the CSCC channel on for traces; off when it says nothing. */
    public static boolean isEnabled() {
        try {
            return ConfigManager2.getInstance().getBoolean(ENABLE_KEY, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 0 to send the request directly, 1 through CSCC only, 2 both ways; 0 for a null key.
     */
    public static int getUploadMethod(ConfigKey key) {
        return key == null ? CsccSwitch.DIRECT : CsccSwitch.getInstance().getValue(key.value);
    }
}
