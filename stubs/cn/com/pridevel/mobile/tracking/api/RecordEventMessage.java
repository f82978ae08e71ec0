// Stand-in for the ad exposure monitoring SDK's event message: only the members this app uses. It keeps the device values it is given; no exposure is ever sent with them.
package cn.com.pridevel.mobile.tracking.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordEventMessage {

    /** Device values by name, e.g. "WIFI" and the network type code. */
    public static final Map<String, String> deviceInfoParams = new ConcurrentHashMap<>();

    /** When each device value was last updated, in epoch milliseconds. */
    public static final Map<String, Long> updateInfoParams = new ConcurrentHashMap<>();
}
