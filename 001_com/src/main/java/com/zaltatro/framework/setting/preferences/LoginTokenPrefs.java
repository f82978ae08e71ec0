package com.zaltatro.framework.setting.preferences;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.preferences.BasePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login token store of LoginHelper: the token with its user id as one JSON object
 * {"token","userId"} under "key_token_uid" (clearToken removes that key), and whether a user is
 * logged in.
 */
public class LoginTokenPrefs extends BasePreferences {
	private static final String KEY_TOKEN_UID = "key_token_uid";
	private static final String KEY_LOGGED_IN = "key_logged_in";
	private static volatile LoginTokenPrefs instance;

	private LoginTokenPrefs(String prefKey) {
		super(prefKey);
	}

	public static synchronized LoginTokenPrefs getInstance() {
		if (instance == null) {
			instance = new LoginTokenPrefs("login_token");
		}
		return instance;
	}

	public void saveTokenJson(String json) {
		putString(KEY_TOKEN_UID, json);
	}

	public String getTokenJson() {
		return getString(KEY_TOKEN_UID, "");
	}

	public void saveUserToken(String token, long userId) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("token", token);
		obj.put("userId", userId);
		saveTokenJson(obj.toString());
	}

	/** The stored token and user id, or null when none is stored. */
	public Pair<String, Long> getTokenPair() throws JSONException {
		String json = getTokenJson();
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		JSONObject obj = new JSONObject(json);
		return new Pair<String, Long>(obj.optString("token", ""), obj.optLong("userId", 0));
	}

	public void setLoggedIn(boolean loggedIn) {
		putBoolean(KEY_LOGGED_IN, loggedIn);
	}

	public boolean isLoggedIn() {
		return getBoolean(KEY_LOGGED_IN, false);
	}
}
