/*
 * Obtains an oaid value through an external provider object, stores its MD5 hash in
 * SettingPreferences and reads it back on request. fetchOaid does nothing unless the process is
 * the foreground one or debug logging is on, so loadOaid returns whatever the callback last saved,
 * or the earlier stored value if none was saved.
 */
package com.zaltatro.common.datacollect;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class OaidFetcher {
    static OaidFetcher INSTANCE;

    public static OaidFetcher getInstance(){
        if( INSTANCE==null ){
            synchronized( OaidFetcher.class ){
                if( INSTANCE==null ){
                    INSTANCE = new OaidFetcher();
                }
            }
        }
        return INSTANCE;
    }

    public void fetchOaid(){
    	boolean isSub = KGCommonApplication.isForeProcess();
    	// Returns early unless isForeProcess is true or debug logging is enabled.
    	if(!isSub && !DebugLog.isEnabled()){
    		return ;
    	}
        com.ixtatix.qmsp.oaid2.a_2 callback = new com.ixtatix.qmsp.oaid2.a_2() {
            @Override
            public void a(boolean state, String from, String oaid) {
                DebugLog.log("siganid-oaid", "oaid:"+ oaid);
                // The hash, not the raw value, is what saveOaid stores; the state and from
                // arguments are not used.
                String astr = Md5Helper.md5(oaid);
                DebugLog.log("siganid-oaid", "oaid md5:"+ astr);
                saveOaid( astr );
            }
        };
        com.ixtatix.qmsp.oaid2.b_2 oaidProvider = new com.ixtatix.qmsp.oaid2.b_2();
        // Only the context and callback are passed here; a value is stored only when the
        // callback's a method runs.
        oaidProvider.a(KGCommonApplication.getContext(), callback);
    }

    public void saveOaid(String astr) {
        SettingPreferences.getInstance().setTencentOaid(astr);
    }

    public String loadOaid( String from ){
        // Returns the hashed value from saveOaid, or whatever SettingPreferences held before any
        // save.
        String oaid = SettingPreferences.getInstance().getTencentOaid();
        DebugLog.log("siganid-oaid", from+" get oaid:"+ oaid);
        return oaid;
    }
}
