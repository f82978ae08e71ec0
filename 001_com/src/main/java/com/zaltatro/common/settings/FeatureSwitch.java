/*
 * Reports whether a feature is on for a 1-based position by reading the character at that position
 * in a config string of '0' and '1'. The config string is fetched lazily from ConfigManager2, and
 * each answer is cached per position. In test mode, two specific keys are answered from fixed
 * strings instead.
 */
package com.zaltatro.common.settings;

import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureSwitch {

    private ConfigKey key;
    private String configValue = null;
    /**
     * Holds only positions that fell inside the string. Entries are never cleared, so a position
     * keeps its first answer even if the config later changes.
     */
    private Map<Integer, Boolean> cache = new ConcurrentHashMap<>();

    public FeatureSwitch(ConfigKey key) {
        this.key = key;
    }

    public boolean isEnabled(@IntRange(from = Integer.MIN_VALUE) int position) {
        Boolean cacheResult = cache.get(position);
        if (cacheResult != null) {
            return cacheResult;
        }

        // The fetched value is stored for reuse, but it is fetched again on each call while it is
        // still empty, so a config that arrives late is picked up.
        String conf = this.configValue;
        if (TextUtils.isEmpty(conf)) {
            conf = ConfigManager2.getInstance().getString(this.key);
            this.configValue = conf;
        }

        // The fixed test strings replace conf only for this call. They are not written to
        // configValue, though answers derived from them are still cached.
        if (DebugLog.isTestMode) {
            if (this.key == AppConfigKeys.LISTEN_SWITCHPARAM_COMMON_QUERY_UUID) {
                //以下为测试数据
                DebugLog.log("log.test.formatted.uuid",  "listen_switchparam_common_query_uuid");
                conf = "11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111000100001111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
            } else if(this.key == AppConfigKeys.LISTEN_SWITCHPARAM_COMMON_UUID){
                DebugLog.log("log.test.formatted.uuid",  "listen_switchparam_common_uuid");
                conf = "11111101111111111111111111111111111111111111111111111111111111101111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111110011111111111111111111111111111111111111111111111111111111111111111111111111111111111110111111111101000111111011";
            } else {
                DebugLog.log("log.test.formatted.uuid",  "no mem conf found");
            }

        }

        if (!TextUtils.isEmpty(conf)) {
            // Position is 1-based. Position 5 with conf "11010" reads charAt(4) = '0' and returns
            // false. Position 0, a negative position, or one past the string length leaves result
            // null, so false is returned uncached.
            int i = position - 1;
            Boolean result = null;
            if (i >= 0 && i < conf.length()) {
                // Any character other than '1' counts as off.
                if (conf.charAt(i) == '1') {
                    result = true;
                } else {
                    result = false;
                }
            }
            if (DebugLog.isDebug || DebugLog.isTestMode) {
                DebugLog.log("log.test.uuid.ph", "key:" + key.value + "pos:" + (i+1) + " -> " + result);
            }
            if (result != null) {
                cache.put(position, result);
                return result;
            }
        }
        return false;
    }
}
