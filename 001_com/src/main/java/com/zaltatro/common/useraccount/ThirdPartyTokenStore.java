/*
 * Saves and loads third-party login credentials in the shared settings preferences under fixed
 * keys: a Weibo token with its uid, a QQ zone token, and a WeChat open id. Each save gathers its
 * values into one PreferenceValues batch and writes them with a single save call. The loaders read
 * the same keys, with "" and 0 as defaults.
 */
package com.zaltatro.common.useraccount;

import android.content.Context;

import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.settings.CommonSettingPrefs;

public class ThirdPartyTokenStore {
	/**
	 * The uid is stored under its own key next to the token and its expiry.
	 */
	public static void saveSinaToken(Context context, com.zaltatro.common.useraccount.utils.AccessToken token, String uid) {
		PreferenceValues values=new PreferenceValues();
		values.put("sina_token", token.getAccessToken());
		values.put("sina_expires_time", token.getExpiresAt());
		values.put("sina_uid", uid);
		CommonSettingPrefs.getInstance().save(values);
	}
	
	/**
	 * Both the absolute expiry and the duration are stored. The loader can then restore them as
	 * saved instead of recomputing expiry from the current time.
	 */
	public static void saveQqZoneToken(Context context, AccessToken tokenInfo) {
		PreferenceValues values=new PreferenceValues();
		values.put("new_qq_zone_token", tokenInfo.getToken());
		values.put("new_qq_zone_open_id", tokenInfo.getOpenId());
		values.put("new_qq_zone_expires_time", tokenInfo.getExpiresTime());
		values.put("new_qq_zone_duration_time", tokenInfo.getDurationTime());
		CommonSettingPrefs.getInstance().save(values);
	}
	
	public static void saveWechatOpenId(String openId){
	    PreferenceValues values=new PreferenceValues();
        values.put("wechat_open_id", openId);
        CommonSettingPrefs.getInstance().save(values);
	}

	/**
	 * Missing entries load as an empty token and open id with expiry and duration 0. A token
	 * object is always returned.
	 */
	public static AccessToken loadQqZoneToken(Context context) {
		String token = CommonSettingPrefs.getInstance().getString("new_qq_zone_token", "");
		String openId = CommonSettingPrefs.getInstance().getString("new_qq_zone_open_id", "");
		AccessToken tokenInfo = new AccessToken(token, openId);
		tokenInfo.setExpiresTime(CommonSettingPrefs.getInstance().getLong("new_qq_zone_expires_time", 0L));
		tokenInfo.setDurationTime(CommonSettingPrefs.getInstance().getLong("new_qq_zone_duration_time", 0L));

		return tokenInfo;
	}
	
	/**
	 * The Weibo token saved by saveSinaToken. Missing entries load as an empty token with expiry 0,
	 * so a token object is always returned; isValid tells whether it can be used.
	 */
	public static com.zaltatro.common.useraccount.utils.AccessToken loadSinaToken(Context context) {
		com.zaltatro.common.useraccount.utils.AccessToken token = new com.zaltatro.common.useraccount.utils.AccessToken(
				CommonSettingPrefs.getInstance().getString("sina_token", ""), null);
		token.setExpiresAt(CommonSettingPrefs.getInstance().getLong("sina_expires_time", 0L));
		token.setUid(CommonSettingPrefs.getInstance().getString("sina_uid", ""));
		return token;
	}

	/**
	 * Returns "" when no open id was saved.
	 */
	public static String loadWechatOpenId(){
	    return CommonSettingPrefs.getInstance().getString("wechat_open_id", "");
	}
}
