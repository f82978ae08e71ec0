/*
 * Decides whether this device is in a configured sample. It compares a per-device bucket, parsed
 * from the last two characters of the device uuid, with a percentage read from configuration. A
 * single lazily created instance keeps the bucket once it has been computed.
 */
package com.zaltatro.common.datacollect.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**取uuid字符串的后2位,转换为10进制数,大于配置的百分比则过滤
 **/

public class SamplingGate {

    /**
     * Being volatile lets the double-checked lock in getInstance hand every thread the one fully
     * built instance.
     */
    private volatile static SamplingGate instance = null;

    /**
     * A value of 100 lies outside 0 to 99 and marks the bucket as not yet computed.
     */
    private int sampleBucket = 100;

    private SamplingGate()
    {
    }


    public static SamplingGate getInstance()
    {
        if (instance == null)
            synchronized (SamplingGate.class)
            {
                if (instance == null)
                    instance = new SamplingGate();
            }
        return instance;
    }
    public boolean isInSample() {
        float p = ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSwitchparamPlayClearMusicCache, 0);
        // A percentage at or below 0 excludes every device, and one at or above 100 includes every
        // device. In between, bucket 37 is in the sample when p is 50 and out when p is 30.
        if (p<=0){
            return false;
        } else if (p>= 100){
            return true;
        }
        if(getBucket() <= p) {
            return true;
        }

        return false;
    }

    public int getBucket(){
        // The last two uuid characters are parsed as decimal. A missing or too short uuid returns
        // 100 without caching it, and a parse failure is logged and leaves 100, so both cases are
        // retried on the next call and count as outside any sample below 100.
        if (sampleBucket > 99 || sampleBucket < 0) {
            String uuid = DisplayUtils.getUuid(KGCommonApplication.getContext());
            if (uuid == null || uuid.length() < 2) {
                return 100;
            }
            try {
                sampleBucket = Integer.parseInt(uuid.substring(uuid.length() - 2));
                if(DebugLog.isDebug){
                    DebugLog.log("DataPickUpByUUID",uuid + ",getMidEndResult:" + sampleBucket );
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return sampleBucket;
    }
}
