/*
 * Keeps the device's record of accounts that have logged in, plus the current login token. One
 * preferences file maps each account name to its last login time; lists are read back newest first
 * and filtered by login type. A second file keeps each name's token, uid and avatar under suffixed
 * keys. The current token is kept as JSON in LoginTokenPrefs, behind a cached logged-in flag that
 * setLoginFlag keeps in step with the stored one. Empty tokens and unreadable token JSON are
 * reported through StatisticsDispatcher with the caller's stack trace.
 */
package com.zaltatro.common.userinfo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.useraccount.entity.AccountSdkStatisticsKey;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.LoginTokenPrefs;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	private volatile static LoginHelper instance;

	private final String tag = "LoginHelper";

	private final String loginUsersPrefName = "LOGINUSERS";
	private final String loginUsersInfoPrefName = "LOGINUSERSINFO";
	private final String tokenUidKey = "token_uid";
    private final String uidKey = "uid";
    private final String imgKey = "img";
    private final String openKey = "kgopen";
	private final String tokenUidLegacyKey = "tokenuid";
	private SharedPreferences loginUsersPrefs;
	/**
	 * For an account name abc, the token is stored under abc, the uid under abcuid and the avatar
	 * under abcimg.
	 */
	private SharedPreferences loginUsersInfoPrefs;
	/**
	 * Both editors are created once and reused. Each write path ends with a synchronous commit,
	 * except removeUserToken, which uses apply.
	 */
	private SharedPreferences.Editor loginUsersEditor;
	private SharedPreferences.Editor loginUsersInfoEditor;

	public static synchronized LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}

		return instance;
	}

	private LoginHelper() {
		Context appContext = KGCommonApplication.getContext();

		loginUsersPrefs = appContext.getSharedPreferences(loginUsersPrefName, android.content.Context.MODE_PRIVATE);
		loginUsersInfoPrefs = appContext.getSharedPreferences(loginUsersInfoPrefName, android.content.Context.MODE_PRIVATE);

		loginUsersEditor = loginUsersPrefs.edit();
		loginUsersInfoEditor = loginUsersInfoPrefs.edit();

	}

	/**
	 * 清除登录信息
	 */
	public void clearLoginState() {

		String userName = CommonSettingPrefs.getInstance().getLoveUsername();
		long userid = UserVipHelper.getLoginUserId();

		UserVipHelper.setFlag16(false);
		UserVipHelper.clearUserData();
		DisplayUtils.resetOnLogout();

		if (DebugLog.isDebug) {
			DebugLog.debug(tag, "---clearLoginState---userName:" + userName + "|userid:" + userid);
		}

		// The empty token blanks the account's stored token but keeps its uid, leaves the avatar
		// alone since imgUrl is null, and triggers reportTokenNull. If the stored name is empty,
		// nothing is written.
		saveUserInfo(userName, "", userid, null);

	}

	/**
	 * 记录用户的登录时间，用于在登录界面显示最近登录的用户
	 * @param userName
	 */
	public void markUserLoginTime(String userName) {
		// currentTimeMillis stays below the 10000000000000 threshold used by filterUsersByType, so
		// names recorded here count as password logins. Logging in again overwrites the earlier
		// time.
		loginUsersEditor.putLong(userName, System.currentTimeMillis());
		loginUsersEditor.commit();
	}

	/**
	 * 获取最近登录的十个密码登录用户名
	 */
	public List<String> getRecentLoginUsers() {

		return getLoginUserList(10, 0);
	}

	/** The account name that last logged in with a password, or null when there is none. */
	public String getLoginAccount() {
		List<String> users = getLoginUserList(1, 0);
		return users == null || users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 获取登录用户列表，按登录类型过滤，按登录时间倒序排序
	 */
	@SuppressWarnings("unchecked")
	public List<String> getLoginUserList(int count, int LoginType) {
		Map<String, Long> map = (Map<String, Long>) loginUsersPrefs.getAll();
		Map<String, Long> tempMap =  filterUsersByType(map, LoginType);

		List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(tempMap.entrySet());
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object arg1, Object arg2) {
				return compareEntries((Map.Entry<String, Long>)arg1 , (Map.Entry<String, Long>) arg2);
			}

			public int compareEntries(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
				try {
					// Subtracts the first time from the second so later logins sort first: times
					// 100, 300 and 200 come out as 300, 200, 100. A value that is not a Long is
					// caught here and treated as equal.
					return Long.signum(entry2.getValue() - entry1.getValue());
				} catch (ClassCastException e) {
					return 0;
				}
			}
		});

		List<String> userNameList = new ArrayList<String>();
		// Takes at most count names. A count of 0 or less yields an empty list; if fewer entries
		// are stored, all of them are returned.
		int size = list.size() < count ? list.size() : count;

		for (int i = 0; i < size; i++) {
			Map.Entry<String, Long> entry = list.get(i);
			userNameList.add(entry.getKey());
			if (DebugLog.isDebug) {
				DebugLog.debug(tag, "---getLoginUserList---name" + i + ":" + entry.getKey());
			}
		}

		return userNameList;
	}

	/*过滤用户列表*/
	/**
	 * 超过 10000000000000 的值以末位数字表示登录类型，其余的值视为密码登录
	 */
	private Map<String, Long> filterUsersByType(Map<String, Long> data, int LoginType) {
		// 如果为不过滤，直接返回Map
		if (LoginType == -1) {
			return data;
		}
		Iterator<Long> iterator = data.values().iterator();
		while (iterator.hasNext()) {
			long value = iterator.next();
			// Example: 20000000000003 exceeds the threshold and ends in 3, so it is kept only for
			// LoginType.QQ. A value of 5000 is kept only for LoginType.PASSWORD.
			if (value > 10000000000000L) {
				if (LoginType != value % 10) {
					iterator.remove();
				}
			} else {
				if (LoginType != 0) {
					iterator.remove();
				}
			}
		}
		return data;
	}

	/**
	 * 按用户名移除该用户的登录记录
	 * @param userName
	 */
	public void removeUserByName(String userName) {

		// After this guard, the name's login time is removed from LOGINUSERS, which drops it from
		// the recent-user lists. Its token, uid and avatar entries are removed from
		// LOGINUSERSINFO. Each file is committed on its own.
		if (TextUtils.isEmpty(userName)) {
			return;
		}

		// 具体用户信息从SharePreference XML中删除
		loginUsersEditor.remove(userName);
		loginUsersEditor.commit();

		loginUsersInfoEditor.remove(userName);
		loginUsersInfoEditor.remove(userName + uidKey);
		loginUsersInfoEditor.remove(userName + imgKey);
		loginUsersInfoEditor.commit();

		if (DebugLog.isDebug) {
			DebugLog.debug(tag, "---removeUserByName---name:" + userName);
		}
	}

	public void removeUserIfOpenName(String userName) {

		// Only names containing kgopen are removed; any other name, or an empty one, is left as it
		// is.
		if (!TextUtils.isEmpty(userName) && userName.contains(openKey)) {
			removeUserByName(userName);
			if (DebugLog.isDebug) {
				DebugLog.debug(tag, "---removeUserIfOpenName---name:" + userName);
			}
		}
	}



	/**
	 * 保存登录用户的Token、uid和头像
	 * @param userName
	 * @param uid
	 * @param imgUrl
	 */
	public void saveUserInfo(String userName, String token, long uid, String imgUrl) {

		if (TextUtils.isEmpty(userName))
			return;
		
		// The token and uid are overwritten on every call, even when the token is empty. An empty
		// imgUrl keeps the avatar saved earlier.
		loginUsersInfoEditor.putString(userName, token);
		loginUsersInfoEditor.putLong(userName + uidKey, uid);

		if (!TextUtils.isEmpty(imgUrl)) {
			loginUsersInfoEditor.putString(userName + imgKey, imgUrl);
		}


		loginUsersInfoEditor.commit();
		
		if(TextUtils.isEmpty(token)) {
			reportTokenNull();
		}
	}

	public void saveUserImg(String imgUrl) {
		// Files the avatar under the account name from CommonSettingPrefs, so nothing is saved
		// when that name or imgUrl is empty.
		String userName = CommonSettingPrefs.getInstance().getLoveUsername();

		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(imgUrl))
			return;

		loginUsersInfoEditor.putString(userName + imgKey, imgUrl);
		loginUsersInfoEditor.commit();
	}

	public long getUserIdByName(String userName) {
		if (TextUtils.isEmpty(userName))
			return 0;
		Map<String, ?> map = loginUsersInfoPrefs.getAll();

		long userId = 0;
		if (map != null && map.containsKey(userName + uidKey)) {

			Object obj = map.get(userName + uidKey);
			// getAll returns each value in the type it was written with, so both Integer and Long
			// are accepted. Any other type, or a missing entry, leaves 0.
			if (obj instanceof Integer) {
				userId = (Integer) obj;
			} else if (obj instanceof Long) {
				userId = (Long) obj;
			}
		}

		if (DebugLog.isDebug) {
			DebugLog.debug(tag, "---getUserIdByName---name:" + userName + "|uid:" + userId);
		}

		return userId;
	}

	/**
	 * 通过用户名获取用户Token
	 * @param userName
	 * @return
	 */
	public String getTokenByName(String userName) {

		if (TextUtils.isEmpty(userName))
			return "";

		return loginUsersInfoPrefs.getString(userName, "");
	}

	/**
	 * 通过用户名获取用户头像路径
	 */
	public String getUserImgByName(String userName) {
		if (TextUtils.isEmpty(userName))
			return "";

		return loginUsersInfoPrefs.getString(userName + imgKey, "");
	}

	public void saveToken(String token, long userId) {
		// getLoginInfo reads the token and userId back by these two keys, so renaming a key here
		// means renaming it there. An empty token is still saved and marked logged in, and is
		// reported afterwards.
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", token);
			obj.put("userId", userId);
			LoginTokenPrefs.getInstance().saveTokenJson(obj.toString());
			LoginTokenPrefs.getInstance().setLoggedIn(true);
			setLoginFlag(true);
			UserVipHelper.saveFanxingPrefs(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(token)) {
			reportTokenNull();
		}
	}

	/**
	 * Unbinds the push alias of the account that logs out (MiPushManager.setAlias keeps only the
	 * alias of the logged-in user id on the device), so its pushes stop reaching this device. A
	 * signed-out account ("0" or empty) has none.
	 */
	public void unbindPush(String account) {
		if (TextUtils.isEmpty(account) || "0".equals(account)) {
			return;
		}
		Context context = KGCommonApplication.getContext();
		// The account only gates the call. The loop unsets every alias the push client lists for
		// this app context, passing no category.
		for (String alias : MiPushClient.getAllAlias(context)) {
			MiPushClient.unsetAlias(context, alias, null);
		}
	}

	public void clearToken() {
		// Removes the stored token entry, clears both the cached and stored login flags, empties
		// the fanxing preferences file, and always reports a null token.
		LoginTokenPrefs.getInstance().remove("key_token_uid");
		setLoginFlag(false);
		LoginTokenPrefs.getInstance().setLoggedIn(false);
		clearFanxingPrefs();
		reportTokenNull();
	}

	public UserInfo getLoginInfo(){
		UserInfo result = new UserInfo();
		// When logged out, or when the stored JSON is empty or unparseable, the returned UserInfo
		// keeps its constructor defaults. Missing keys fall back to an empty token and userId 0.
		if(LoginTokenPrefs.getInstance().isLoggedIn()){
			String dataJson = LoginTokenPrefs.getInstance().getTokenJson();
			if(TextUtils.isEmpty(dataJson))
				return result;

			try {
				JSONObject obj = new JSONObject(dataJson);
				result.token = obj.optString("token", "");
				result.userId = obj.optLong("userId", 0);
			} catch (JSONException e) {
				e.printStackTrace();
				reportDataJsonException(dataJson);
			}
		}

		return result;
	}
	
	private void clearFanxingPrefs() {
		KGCommonApplication.getContext().getSharedPreferences("fanxing",
				Context.MODE_PRIVATE).edit().clear().apply();
	}
	
	public void reportDataJsonException(String tokenUid) {
		StatisticsEvent event = new StatisticsEvent(0, 1202001);
		// The Throwable only captures the caller's stack for the report text; it is never thrown.
		event.setContent("DataJsonException---tokenuid:" + tokenUid + "---StackTrace:"
				+ Log.getStackTraceString(new Throwable()));

		StatisticsDispatcher.dispatch(new BaseStatRequest(
				KGCommonApplication.getContext(), event) {

			@Override
			protected boolean checkCondition() {
				return false;
			}

		});
	}

	public void reportDataDiff( long uidOld , long uidNew , String tokenOld , String tokenNew) {
		StatisticsEvent event = new StatisticsEvent(0, 1202001);
		event.setContent("DataHasDiff---oldUserId:" + uidOld + "---newUserId:"
				+ uidNew + "---oldToken:" + tokenOld + "---newToken:" + tokenNew
				+ "---StackTrace:" + Log.getStackTraceString(new Throwable()));

		StatisticsDispatcher.dispatch(new BaseStatRequest(
				KGCommonApplication.getContext(), event) {

			@Override
			protected boolean checkCondition() {
				return false;
			}

		});
	}

	public void reportTokenNull() {
		StatisticsEvent event = new StatisticsEvent(AccountSdkStatisticsKey.SET_TOKEN_NULL);

		String stackTrace = Log.getStackTraceString(new Throwable());

		event.setContent("SetTokenNull---UserId-" + UserVipHelper.getLoginUserId() + "---StackTrace-"
				+ stackTrace);

		StatisticsDispatcher.dispatch(new BaseStatRequest(
				KGCommonApplication.getContext(), event) {
			@Override
			protected boolean checkCondition() {
				return false;
			}
		});
	}

	public void removeUserToken(String userName) {
		// Removes only the token entry and keeps the name's uid, avatar and login time. apply
		// writes asynchronously, unlike the commit used elsewhere here.
		loginUsersInfoEditor.remove(userName);
		loginUsersInfoEditor.apply();

		if (DebugLog.isDebug) {
			DebugLog.debug(tag, "---removeUserTokenByName---name:" + userName);
		}
	}

	public void saveUserToken(long user_id, String token) {
		try {
			// Any exception from LoginTokenPrefs is logged and swallowed, so callers get no sign
			// of a failed save.
			LoginTokenPrefs.getInstance().saveUserToken(token, user_id);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

	}

	public String getCurrentToken() {
		// Returns a token only when five checks pass: the cached flag says logged in, a stored
		// pair exists, its userId is positive, that id equals the current login id, and the token
		// is non-empty. Otherwise it returns "". Example: a pair (t, 42) gives t while user 42 is
		// logged in, but gives "" if the login id is 7.
		if(isLoginFlagCached()) {
			try {
				Pair<String, Long> pair = LoginTokenPrefs.getInstance().getTokenPair();
				if(pair == null) {
					return "";
				}
				long userId = pair.second;
				if(!(userId > 0 && userId == UserVipHelper.getLoginUserId())) {
					return "";
				}
				String token = pair.first;
				if(TextUtils.isEmpty(token)) {
					return "";
				}
				return token;
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
		}
		return "";
	}

	/**
	 * -1 means not yet read, 0 logged out, 1 logged in. The value is loaded from LoginTokenPrefs
	 * only once, so change login state through setLoginFlag; writing LoginTokenPrefs alone leaves
	 * this value stale.
	 */
	private int loginState = -1;

	private boolean isLoginFlagCached() {
		if(loginState < 0) {
			loginState = LoginTokenPrefs.getInstance().isLoggedIn() ? 1 : 0;
		}
		return loginState == 1;
	}

	public void setLoginFlag(boolean isLogin) {
		loginState = isLogin ? 1 : 0;
		LoginTokenPrefs.getInstance().setLoggedIn(isLogin);
	}

	/**
	 * Values for getLoginUserList's type argument. ALL skips filtering and PASSWORD matches times
	 * below the threshold. The others are matched against the last digit of larger stored values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LoginType {
		int ALL = -1;
		int PASSWORD = 0;
		int PHONE = 1;
		int WECHAT = 2;
		int QQ = 3;
		int SINA = 4;
	}

}
