/*
 * Lazily creates one shared instance that reads the oaid value saved in SettingPreferences,
 * logging it with the caller's from label.
 */
package com.zaltatro.common.datacollect;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class OaidCache {
    static OaidCache INSTANCE;

    public static OaidCache getInstance(){
        if( INSTANCE==null ){
            synchronized( OaidCache.class ){
                if( INSTANCE==null ){
                    INSTANCE = new OaidCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only reads; nothing in this class writes the stored value.
     */
    public String getOaid( String from ){
        String oaid = SettingPreferences.getInstance().getOaid();
        DebugLog.log("siganid-oaid", from+" get oaid:"+ oaid);
        return oaid;
    }
}
