/*
 * Base activity for the account screens: it hosts one fragment in a fixed container and handles
 * toasts, the soft keyboard and back presses for it. On create it inflates the shared layout and
 * has the subclass build the fragment, using the cloud login fragment if none is returned. It then
 * registers one receiver for incoming SMS, the verification-code action and the finish action;
 * onDestroy unregisters it. Matching SMS become a verification-code broadcast carrying a
 * six-character code, and the finish broadcast closes the activity.
 */
package com.zaltatro.common.useraccount.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.AbsPromptActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;

public abstract class CommonBaseAccountActivity extends AbsPromptActivity {
	private static final String className = CommonBaseAccountActivity.class
			.getName();
	/**
	 * Container view that every hosted fragment is replaced into.
	 */
	private int layoutId = R.id.kg_reg_layout;

	protected FragmentManager fragmentManager;
	private AbsFrameworkFragment currentFragment;

	protected abstract AbsFrameworkFragment createFragment();
	
	private Toast customToast;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.kg_account_activity_layout);
		// Runs after setContentView so the container exists, and before the receiver is
		// registered.
		initFragment();
		// 注册监听短信,及发送短信key
		IntentFilter complatedFilter = new IntentFilter();
		// 监听接收短信
		complatedFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// 发送短信key
		complatedFilter.addAction("com.zaltatro.android.action.ACTION_USER_REG_SMS_VCODE");
		// 收到后finish账号操作activity
		complatedFilter.addAction(RegBaseFragment.BROADCAST_ACTION);
		BroadcastUtils.registerAll(smsReceiver, complatedFilter);
	}

	private void initFragment() {
		currentFragment = createFragment();
		// A subclass may return null; the login fragment is then shown instead.
		if (currentFragment == null) {
			currentFragment = new CloudLoginFragment();
		}
		fragmentManager  = getSupportFragmentManager();
		try{
			// A failed commit is only printed, which leaves the container empty while
			// currentFragment still refers to the new fragment.
			fragmentManager.beginTransaction().replace(layoutId, currentFragment).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public RegBaseFragment getCurrentFragment() {
		// Throws ClassCastException if the hosted fragment is not a RegBaseFragment.
		return (RegBaseFragment) currentFragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销短信网络监听
		BroadcastUtils.unregisterAll(smsReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭toast
		CustomToast.cancelAndClear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called before the login check, and the method returns false, so the key is
			// reported as not handled.
			finish();
			//判断是否有登录用户，没有登录用户则finish登录界面
			if(!UserVipHelper.hasLoginUser()){
				BroadcastUtils.send(new Intent("action_login_activity_finish"));
			}
		}
		return false;
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 当前可能没有获得焦点的控件，为null
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows, so calling it while the keyboard is open hides it.
		imm.toggleSoftInput(1, 0);
	}
	
	/**
	 * 短信广播接收器
	 */
	@SuppressLint("NewApi") 
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				// The raw PDUs arrive as an Object array under pdus, one per message part.
				Object messages[] = (Object[]) bundle.get("pdus");
				SmsMessage smsMessage[] = new SmsMessage[messages.length];
				for (int n = 0; n < messages.length; n++) {
					smsMessage[n] = SmsMessage
							.createFromPdu((byte[]) messages[n]);
					String strPhoneNumber = smsMessage[n]
							.getDisplayOriginatingAddress();
					String strMsgBody = smsMessage[n].getDisplayMessageBody();
					// The code is taken from characters 14 to 19 of the body, and the length check
					// of 20 keeps substring from throwing; each matching part in the batch sends
					// its own broadcast.
					if (strPhoneNumber.contains("106") && strMsgBody.contains("酷狗音乐")
							&& strMsgBody.length() >= 20) {
						Intent intentphone = new Intent(
								"com.zaltatro.android.action.ACTION_USER_REG_SMS_VCODE");
						intentphone.putExtra("reg_sms",
								strMsgBody.substring(14, 20));
						BroadcastUtils.send(intentphone);
					}
				}
			} else if (intent
					.getAction()
					.equals(RegBaseFragment.BROADCAST_ACTION)) {
				// 收到广播后finish当前页面
				finish();
			}
		}
	};

	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// An arg1 of 1 shows the toast_tv view and 2 hides it; any other value does nothing.
			switch (message.arg1) {
			case 1:
				try {
					TextView textview = (TextView) findViewById(R.id.toast_tv);
					textview.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					TextView textview = (TextView) findViewById(R.id.toast_tv);
					textview.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 显示普通成功的toast
	 */
	public void showDefaultCustomToast(final int message) {
		// Runs on the UI thread, so worker threads can call it. Both overloads share one toast
		// field, created anew on each call.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				CustomToast.cancelCurrent();
				customToast = CustomToast.showCustomToastById(getApplicationContext(), R.drawable.common_default_success_customtoast_icon, message, R.drawable.common_default__customtoast_bg, 0);
				customToast.show();
			}});
		
	}
	
	public void showDefaultCustomToast(final String message) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				CustomToast.cancelCurrent();
				customToast = CustomToast.showCustomToast(getApplicationContext(), R.drawable.common_default_success_customtoast_icon, message, R.drawable.common_default__customtoast_bg, 0);
				customToast.show();
			}});
	}
	
	public boolean checkIsQuickLoginFrg(){
		boolean flag = (currentFragment instanceof OneKeyLoginFragment);
		if(DebugLog.enabled){
			DebugLog.log("zzm-log", "checkIsQuickLoginFrg:"+flag);
		}
		return flag;
	}
	
	public void replaceFragment(AbsFrameworkFragment fragment){
		// Acts only after initFragment has set a fragment; before that the call is ignored.
		if(currentFragment == null){
			return;
		}
		currentFragment = fragment;
		fragmentManager  = getSupportFragmentManager();
		try{
			fragmentManager.beginTransaction().replace(layoutId, currentFragment).commit();
		}catch(Exception e){
			DebugLog.logException(e);
		}
	}
}
