/*
 * Decides whether a phone number earns the VIP music-card privilege and, if so, refetches and
 * stores the login user's data, broadcasts a state-update intent and shows a toast. Control runs
 * from requestCampusCard, which gates on a validity period and a minimum total, to
 * processCardResponse, which queries the number and branches on the result, to
 * onVipMusicActivated.
 */
package com.zaltatro.common.event.vipcard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.useraccount.entity.CampusCardResult;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.CallNumberQuery;
import com.zaltatro.common.useraccount.login.UserInfoFetcher;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;

public class VipMusicCardHandler {
	
	private Context context = null;
	private Handler handler;
	
	/**
	 * Minimum total needed before the number is queried; a total of exactly 600000000 passes,
	 * since the check uses >=.
	 */
	private int threshold = 600000000;
	
	public final int permissionFailedWhat   = 1000;
	
	public final int vipActivatedWhat       = 1001;
	
	public VipMusicCardHandler(Context context){
		
		this.context = context;
		// Posting by what code onto the main looper keeps ToastUtils calls on the UI thread,
		// whichever thread sends the message.
		this.handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case permissionFailedWhat:
					ToastUtils.show(VipMusicCardHandler.this.context, "特权获取失败，重新登陆试一试");
					break;
				case vipActivatedWhat:
					ToastUtils.show(VipMusicCardHandler.this.context, "尊贵的沃派星乐音乐卡用户，畅爽音乐等您发现");
					break;
				}
			}
			
		};
	}
	
	public void requestCampusCard(long total, String number) {
		if (PeriodUtils.isPeriodValid()) {// 判断有效期
			if (total >= threshold) {
				processCardResponse(number, total);
			}
		}
	}
	
	private void processCardResponse(String callNumber, long total) {
		// A null or empty number stops here, with no query and no message.
		if(TextUtils.isEmpty(callNumber))
			return;
		CallNumberQuery callNumberQuery = new CallNumberQuery();
		CampusCardResult result = callNumberQuery.queryCallNumber(callNumber, total);
		// A null result is dropped silently; only the VIP and permission-failure branches produce
		// anything the user sees.
		if (result != null) {
			// 如果是校园卡则处理
			if (result.isVipCard()) {
				onVipMusicActivated();
			} else if (result.isNotCampusCard()) {
				if(DebugLog.enabled){
					DebugLog.print("不是校园卡");
				}
			} else if (result.isPermissionFailed()) {
				handler.sendEmptyMessage(permissionFailedWhat);
				if(DebugLog.enabled){
					DebugLog.print("特权获取失败，重新登陆试一试");
				}
			} else {
				if(DebugLog.enabled){
					DebugLog.print("" + result.getCode());
				}
			}
		}
	}

	private void onVipMusicActivated() {
		// A null fetch result skips saving, the broadcast and the toast, though UserData.clear has
		// already run by then.
		UserData.clear();
		UserInfo info = UserVipHelper.getLoginInfo();
		UserData userData = new UserInfoFetcher().fetchUserInfo(context,
				info.userId, info.token);
		if (userData != null) {
			UserDataUtil.saveUserData(userData);
			UserVipHelper.saveUserDataFull(userData);
			Intent intent = new Intent("com.zaltatro.android.action_update_vipmusic_state");
			BroadcastUtils.send(intent);
			handler.sendEmptyMessage(vipActivatedWhat);
		}
	}
}
