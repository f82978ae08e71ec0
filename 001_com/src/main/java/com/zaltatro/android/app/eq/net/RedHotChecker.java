/*
 * Asks the ViperEQ module whether its sound data version has changed and reports the answer as a
 * boolean. checkRedHot builds a GET request carrying the platform and version code, and runs it
 * through RequestExecutor2 with RedHotParser as the callback. It then has the parser fill a
 * RedHotResult. The parser compares the server's "time" string with the version kept in
 * SettingPreferences, raises red-dot flags when they differ, and stores the new version, refresh
 * frequency and current time for the next check.
 */
package com.zaltatro.android.app.eq.net;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.utils.RedHotUtil;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RedHotChecker{

	/**
	 * Returns false when the request throws, when status is not 1, or on a first check with no
	 * stored version, because only the parser can set changed to true.
	 */
	public boolean checkRedHot() {
		final RedHotResult result = new RedHotResult();
		final RedHotRequest request = new RedHotRequest();
		final RedHotParser parser = new RedHotParser();
		try {
			RequestExecutor2.create().request(request, parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.isChanged();
	}

	public class RedHotRequest extends ProtocolRequest {

		public RedHotRequest() {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
			params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_SOUND_POINT;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		// GET method
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "ViperEQ";
		}
	}

	public class RedHotParser extends AbsResponseCallback<RedHotResult> {

		@Override
		public void getResponseData(RedHotResult responseData) {
			 try {
				JSONObject json = new JSONObject(responseString);	
		        if (json.getInt("status") != 1) {
		            return;
		        }
		        
		        JSONObject data = json.getJSONObject("data");
		        JSONObject info = data.getJSONObject("info");
		        long newFrequency = info.getLong("frequency");
		        String oldVersion = SettingPreferences.getInstance().getViperEqVersion();
		        String version = info.getString("time");
		        if (!TextUtils.isEmpty(version)) {
                    // An empty stored version means this is the first check, so the new version is
                    // saved without flagging. Example: stored "a" and server "b" flags ids 1 and 2
                    // and sets changed; stored "" and server "b" only saves "b".
                    if (!version.equals(oldVersion) && !TextUtils.isEmpty(oldVersion)) {
                    	RedHotUtil.setRedHots(new int[]{1,2}, true);
                    	responseData.setChanged(true);
                    }
                    // Runs whenever time is non-empty, even if it is unchanged, so frequency and
                    // refresh time always follow the latest successful check.
                    SettingPreferences.getInstance().setViperEqRefreshFrequence(newFrequency);
                    SettingPreferences.getInstance().setViperEqVersion(version);
                    SettingPreferences.getInstance().setViperEqRefreshTime(System.currentTimeMillis());
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class RedHotResult {

		boolean changed;

		public RedHotResult() {

		}

		public void setChanged(boolean changed) {
			this.changed = changed;
		}

		public boolean isChanged() {
			return changed;
		}
	}
}
