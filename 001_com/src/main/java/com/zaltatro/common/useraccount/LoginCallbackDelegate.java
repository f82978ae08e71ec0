/*
 * Turns a login request into a callback. requestLogin either reports success at once or opens the
 * login page and waits for the login success or cancel broadcast. Each instance shares one
 * callback field and at most one registered receiver. A later requestLogin replaces the callback,
 * so only the most recent one is notified.
 */
package com.zaltatro.common.useraccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;

/**
 * 已登录时直接回调成功, 否则打开登录页并监听登录成功/取消广播,
 * 广播中 source 与自身标识一致时回调 LoginCallback, 之后注销广播接收器
 */
public class LoginCallbackDelegate {
	
	private String sourceTag = "LoginCallBackDelegate"; 
	
	LoginReceiver loginReceiver;
	LoginCallback callback;
	private String loginFragmentLabel="其他";
	
	
	/**
	 * The null check stops repeated requests from registering a second receiver while one is still
	 * waiting.
	 */
	private void registerLoginReceiver() {
		if (loginReceiver != null) {
			return;
		}
		loginReceiver = new LoginReceiver();
		IntentFilter loginFilter = new IntentFilter(); // 登录相关的Receiver
		loginFilter.addAction("com.zaltatro.viper.user_login_success");
		loginFilter.addAction("action_login_activity_cancel");
		BroadcastUtils.registerLocal(loginReceiver, loginFilter);
	}
	/**
	 * 已登录时直接回调成功, 否则打开登录页, 登录结果回调LoginCallback
	 */
	public void requestLogin(Context context,LoginCallback loginCallback){
		// The callback is stored before the login check so the receiver can reach it when the
		// broadcast arrives later.
		callback = loginCallback;
		if(UserVipHelper.hasLoginUser()){
			loginCallback.onLoginSuccess();
		}else{
			registerLoginReceiver();
			KGSystemUtil.startLoginFragment(context, sourceTag, loginFragmentLabel);
        }
	}
	
	private class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action= intent.getAction();
			if("com.zaltatro.viper.user_login_success".equals(action)){
				if(intent.hasExtra("source") ){//判断广播来源是否匹配
					// Only a broadcast whose source extra equals this instance's tag triggers the
					// callback. A success from a login started elsewhere is ignored for the
					// callback but still ends the wait.
					if(sourceTag.equals(intent.getStringExtra("source")) && (callback !=null) ){
						callback.onLoginSuccess();
					}
				}
				// The receiver is one-shot: it unregisters after either action. Clearing the field
				// lets the next requestLogin register a fresh one.
				BroadcastUtils.unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}else if("action_login_activity_cancel".equals(action)){
				if(intent.hasExtra("source") ){//判断广播来源是否匹配
					if(sourceTag.equals(intent.getStringExtra("source")) && (callback !=null) ){
						callback.onLoginCancel();
					}
				}
				BroadcastUtils.unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
		}
	}
	
	
	/***
	 * 相关回调定义
	 */
	public interface LoginCallback{
		//CALLBACK SUCCESS
		void onLoginSuccess();
		
		//LoginActivity 被取消的回调
		void onLoginCancel();
	}
	

}
