/*
 * Fetches the user's VIP status by user id and start time and, when the answer has error code 0,
 * copies it into UserVipHelper, VariableStore and CommonSettingPrefs, then notifies the message
 * center and posts a VipInfoUpdateEvent. refreshVipInfo reports success as a boolean, while
 * getVipInfo runs the same fetch and returns the fetcher's error info, kept in lastResult.
 */
package com.zaltatro.android.useraccount;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.ViperUserDataInfo;
import com.zaltatro.common.useraccount.login.ViperVipInfoFetcher;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TimeUtil;

import de.greenrobot.event.EventBus;

public class ViperVipInfoUtils {
	/**
	 * Replaced by the fetcher's errorInfo on every fetch, whatever the outcome.
	 */
	private static NetTaskInfo lastResult;
	/**
	 * Set only when a non-null result has a non-zero error code; success does not reset it, so it
	 * can hold a code from an earlier failure.
	 */
	public static int lastErrorCode = 0;

	public static boolean refreshVipInfo() {
		return fetchViperVipInfo(TimeUtil.getStartTime());
	}

	private static boolean fetchViperVipInfo(int startTime) {
		ViperUserDataInfo result = null;
		UserInfo info = UserVipHelper.getLoginInfo();
		ViperVipInfoFetcher fetch = new ViperVipInfoFetcher();
		result = fetch.fetchViperVipInfo(info.userId, startTime);
		if (result != null && DebugLog.isDebug)
			DebugLog.d("ViperVipInfoGetUtils", "getViperVipInfo:" + result.toString());
		lastResult = fetch.errorInfo;

		if (result != null && result.getErrorCode() == 0) {
			UserVipHelper.saveUserDataPartial(result);

			// vipStatus 1 maps to type 3 and any other value to 0; the same value goes to
			// VariableStore key 39 and the "localviptype" pref.
			int viperVipTypeString = result.getVipStatus() == 1 ? 3 : 0;
			VariableStore.getInstance().putInt(39, viperVipTypeString);
			CommonSettingPrefs.getInstance().putInt("localviptype", viperVipTypeString);
			CommonSettingPrefs.getInstance().putString("user_vip_begin_time", result.getVipBeginTime());
			CommonSettingPrefs.getInstance().putString("user_vip_end_time", result.getVipEndTime());
			VariableStore.getInstance().putString(102, result.getTipSigned());
			// A non-empty signed value (automatic renewal) sets both 103 and 49 to 1.
			if(TextUtils.isEmpty(result.getSigned())){
				VariableStore.getInstance().putInt(103, 0);
				VariableStore.getInstance().putInt(49, 0);
			}else{
				VariableStore.getInstance().putInt(103, 1);
				VariableStore.getInstance().putInt(49, 1);
			}
			VariableStore.getInstance().putInt(104, result.getHadWelfare());
			VariableStore.getInstance().putInt(105, result.getPriceWelfare());
			// Old and new type get the same value. The event is posted last, after every store
			// write, so subscribers read the updated values.
			MsgCenterUtils.notifyVipTypeChanged(viperVipTypeString, viperVipTypeString, false);
			EventBus.getDefault().post(new VipInfoUpdateEvent(VipInfoUpdateEvent.UPDATE_EVENT_NAME));

			return true;
		} else {

			if (result != null)
				lastErrorCode = result.getErrorCode();
			return false;
		}
	}

	public static NetTaskInfo getVipInfo() {
		fetchViperVipInfo(TimeUtil.getStartTime());
		return lastResult;
	}
}
