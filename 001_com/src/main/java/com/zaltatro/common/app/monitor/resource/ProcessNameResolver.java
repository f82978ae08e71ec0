/*
 * Derives a one-string label from a network request's server address through one static method
 * that keeps no state.
 */
package com.zaltatro.common.app.monitor.resource;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.util.ArrayList;
import java.util.List;

public class ProcessNameResolver {

    /**
     * Returns the first server URL for a request, or "KNOWN" when there is none or anything
     * throws. Config requests use the first distinct non-empty URL from ConfigManager2.
     */
    public static String resolveName(NetworkRequest2 protocol) {
        try {
            String[] servers = null;
            if (protocol instanceof ProtocolRequest) {
                ConfigKey key = ((ProtocolRequest) protocol).getConfigKey();
                servers = ConfigManager2.getInstance().getStringArray(key);
                // Example: ["", "a", "a", "b"] becomes ["a", "b"] and resolves to "a"; since only
                // the first entry is returned, the filtering matters by skipping leading empty or
                // null entries.
                if (servers != null) {
                    // 去除空值与重复项
                    List<String> unified = new ArrayList<>();
                    for (String s : servers) {
                        if (!TextUtils.isEmpty(s) && !unified.contains(s)) {
                            unified.add(s);
                        }
                    }

                    // When every entry is empty or null the raw array is kept, so its first entry,
                    // null or empty, is returned rather than "KNOWN".
                    if (unified.size() > 0) {
                        servers = new String[unified.size()];
                        for (int i = 0; i < unified.size(); i ++) {
                            servers[i] = unified.get(i);
                        }
                    }
                }
            } else {
                // Any other request is labelled with its URL as is, without the filtering applied
                // above.
                servers = new String[] {protocol.getUrl()};
            }

            return servers != null && servers.length > 0 ? servers[0] : "KNOWN";
        } catch (Throwable e) {
            e.printStackTrace();
            return "KNOWN";
        }
    }
}
