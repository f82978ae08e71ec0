/*
 * Refreshes the logged-in user's account and VIP data and announces the outcome by broadcast.
 * refreshUserInfo fetches the full user record, stores it, and reports through broadcasts and an
 * optional callback. The refreshVipMusicInfo methods snapshot the stored VIP type, music package
 * type and end times, run a VIP fetch through ViperVipInfoUtils that may overwrite them, then pass
 * the snapshot to notifyVipStateChanges to compare with the new values. isVip reads only locally
 * stored settings.
 */
package com.zaltatro.android.useraccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.ResultCallback;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.UserInfoFetcher;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.UserDataUtil;

import java.util.List;

/**
 * @ClassName: UserVipManager
 * @File: UserVipManager.java
 * @Description: VIP相关管理方法类。
 */
public class UserVipManager {

	/**
	 * 是否正在刷新用户信息
	 */
	public static boolean isRefreshing = false;

	private static boolean vipFlag = false;

	@Deprecated
	public static void refreshUserInfo(Context context) {

		refreshUserInfo(context, null);

	}

	/**
	 * One refresh runs at a time: while isRefreshing is true, or with a null context, the call
	 * returns at once without calling back. Both the token-error return and the normal end clear
	 * the flag.
	 */
	@Deprecated
	public static void refreshUserInfo(Context context, ResultCallback<UserData> callback) {

		if (isRefreshing || context == null) {
			return;
		}
		isRefreshing = true;

		UserInfo info = UserVipHelper.getLoginInfo();

		UserInfoFetcher fetcher = new UserInfoFetcher();
		// The fetch returns its result directly, so the callback below runs on the calling thread.
		final UserData data = fetcher.fetchUserInfo(context, info.userId, info.token);

		if (data != null) {

			// Token errors end the refresh here: nothing is saved and onSuccess is not called.
			if (data.getErrorCode() == 20018 || data.getErrorCode() == 20017) {
				Intent intent = new Intent("login_token_err");
				BroadcastUtils.send(intent);

				if (callback != null) {
					callback.onError(2, "Token Error");
				}
				isRefreshing = false;
				return;
			}

			// Both stores are written before the success broadcast, so receivers that read them
			// see the new data.
			UserDataUtil.saveUserData(data);

			UserVipHelper.saveUserDataFull(data);

			Intent intent = new Intent("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
			BroadcastUtils.send(intent);

			if (callback != null) {
				callback.onSuccess(data);
			}

		} else {
			// A null result sends the failure broadcast and onError code 1; token errors use code
			// 2.
			Intent intent = new Intent("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
			BroadcastUtils.send(intent);
			if (callback != null) {
				callback.onError(1, "user data null");
			}
		}

		isRefreshing = false;
	}

	/**
	 * 比较刷新前后的VIP与音乐包状态，有变化时发送广播
	 */
	private static boolean notifyVipStateChanges(String originVipLevel, int originMusicLevel, String vipEndMinute, String musicEndMinute) {

		// Returns true when either broadcast is sent; both can be sent in one call. The original
		// values must be non-null because equals is called on them.
		boolean vipStateChanged = false;

		// A raw level of 1 to 4 also starts BuyRequester.requestRemain.
		if (UserVipHelper.getVipLevelRaw() > 0 && UserVipHelper.getVipLevelRaw() < 5) {

			new BuyRequester().requestRemain();
		}

		//VIP状态是否发生改变
		if (!originVipLevel.equals("" + UserVipHelper.getVipLevel()) || !vipEndMinute.equals(UserVipHelper.getVipEndOrZero())) {
			if (DebugLog.isDebug) {
				DebugLog.e("musicfees", "sendBroadcast ACTION_USER_VIP_STATE_CHANGED");
			}
			Intent intent = new Intent("com.zaltatro.viper.action.vip_state_change");
			BroadcastUtils.send(intent);
			vipStateChanged = true;
		}
		//Music包是否发生改变
		String musicEndNow = CommonSettingPrefs.getInstance().getUserMusicEndTime();
		if (CommonSettingPrefs.getInstance().getUserMusicType() != originMusicLevel
				|| !musicEndMinute.equals(TextUtils.isEmpty(musicEndNow) ? "0" : musicEndNow)) {
			if (DebugLog.isDebug) {
				DebugLog.e("musicfees", "sendBroadcast ACTION_USER_MUSIC_PACKAGE_STATE_CHANGED");
			}
			Intent intent = new Intent("com.zaltatro.viper.action.music_package_state_change");
			BroadcastUtils.send(intent);
			vipStateChanged = true;
		}

		return vipStateChanged;
	}

	/**
	 * Runs the fetch in ViperVipInfoUtils and returns that fetch's task info.
	 */
	public static NetTaskInfo getVipInfo(boolean isSuc) {
		NetTaskInfo list = ViperVipInfoUtils.getVipInfo();
		return list;
	}

	/**
	 * True only when the auto-login setting is on and the stored type parses to 1–4 or 6: && binds
	 * tighter than ||, so "6" passes and "5" fails. A non-numeric string makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public static boolean isVip() {
		if (CommonSettingPrefs.getInstance().isLoveAutoLogin())
			if (Integer.valueOf(CommonSettingPrefs.getInstance().getLocalVipTypeString()) > 0
					&& Integer.valueOf(CommonSettingPrefs.getInstance().getLocalVipTypeString()) < 5 || Integer
					.valueOf(CommonSettingPrefs.getInstance().getLocalVipTypeString()) == 6)
				return true;
			else
				return false;
		else
			return false;
	}

	/**
	 * list must be non-null and accept add; the fetch's task info is appended to it.
	 */
	public static boolean refreshVipMusicInfo(List<NetTaskInfo> list) {
		
		if (DebugLog.isDebug) {
			DebugLog.e("vipdev", "refreshVIPMusicInfo");
		}
		
		// The snapshot is taken before the fetch, because a successful fetch rewrites the VIP type
		// and end time it is later compared against.
		String originVipLevel = CommonSettingPrefs.getInstance().getLocalVipTypeString();
		int originMusicLevel = CommonSettingPrefs.getInstance().getUserMusicType();
		String vipEndMinuteTmp = CommonSettingPrefs.getInstance().getString("user_vip_end_time", "0");
		String musicEndMinuteTmp = CommonSettingPrefs.getInstance().getString("user_music_end_time", "0");
		// Empty stored end times count as "0", matching the default used when the key is absent.
		String vipEndMinute = TextUtils.isEmpty(vipEndMinuteTmp) ? "0" : vipEndMinuteTmp;
		String musicEndMinute = TextUtils.isEmpty(musicEndMinuteTmp) ? "0" : musicEndMinuteTmp;

		list.add(getVipInfo(true));
		return notifyVipStateChanges(originVipLevel, (int)originMusicLevel, vipEndMinute, musicEndMinute);
	}

	/**
	 * Same snapshot, fetch and compare steps as refreshVipMusicInfo, but the task info is
	 * discarded; the change broadcasts are still sent.
	 */
	public static boolean refreshVipMusicInfoQuietly() {

		if (DebugLog.isDebug) {
			DebugLog.e("vipdev", "refreshVIPMusicInfo");
		}
		String originVipLevel = CommonSettingPrefs.getInstance().getLocalVipTypeString();
		int originMusicLevel = CommonSettingPrefs.getInstance().getUserMusicType();
		String vipEndMinuteTmp = CommonSettingPrefs.getInstance().getString("user_vip_end_time", "0");
		String musicEndMinuteTmp = CommonSettingPrefs.getInstance().getString("user_music_end_time", "0");
		String vipEndMinute = TextUtils.isEmpty(vipEndMinuteTmp) ? "0" : vipEndMinuteTmp;
		String musicEndMinute = TextUtils.isEmpty(musicEndMinuteTmp) ? "0" : musicEndMinuteTmp;
		getVipInfo(true);

		return notifyVipStateChanges(originVipLevel, originMusicLevel, vipEndMinute, musicEndMinute);
	}
}
