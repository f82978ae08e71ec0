package com.zaltatro.common.statistics.cscc;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

import org.json.JSONObject;

/**
 * How each statistics request is uploaded, as the server config says: a JSON object under
 * {@link #SWITCH_KEY} that maps a request's config key to 0 (its own HTTP request only), 1 (the
 * CSCC channel only) or 2 (both). A key that the object does not name, or a missing or broken
 * object, gives 0. The object is parsed again whenever the config value changes.
 */
public final class CsccSwitch {

    public static final ConfigKey SWITCH_KEY = new ConfigKey("listen.statsmodule.cscc_switch");

    public static final int DIRECT = 0;
    public static final int CSCC = 1;
    public static final int BOTH = 2;

    private static final CsccSwitch INSTANCE = new CsccSwitch();

    private String lastRaw;
    private JSONObject table;

    private CsccSwitch() {
    }

    public static CsccSwitch getInstance() {
        return INSTANCE;
    }

    /** The upload mode for the request whose config key is key. */
    public synchronized int getValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return DIRECT;
        }
        String raw;
        try {
            raw = ConfigManager2.getInstance().getString(SWITCH_KEY);
        } catch (Exception e) {
            return DIRECT;
        }
        if (!TextUtils.equals(raw, lastRaw)) {
            lastRaw = raw;
            table = null;
            if (!TextUtils.isEmpty(raw)) {
                try {
                    table = new JSONObject(raw);
                } catch (Exception e) {
                    table = null;
                }
            }
        }
        if (table == null) {
            return DIRECT;
        }
        int value = table.optInt(key, DIRECT);
        return value == CSCC || value == BOTH ? value : DIRECT;
    }

    /** True when the mode sends through the CSCC channel (alone or with the request). */
    public static boolean isOpen(int value) {
        return value == CSCC || value == BOTH;
    }
}
