/*
 * Phone-number verification dialog built on BaseDialog's phone field, code field and request
 * button. A request click validates state, then workHandler makes the network call and posts
 * outcomes to uiHandler on the main looper. On success uiHandler starts a one-second Timer whose
 * ticks drive countdownHandler's button relabeling. Submit in bind mode verifies the code on
 * workHandler and stores the bind token and number; otherwise it saves the number and confirms at
 * once. dismiss cancels the timer.
 */
package com.zaltatro.ringtone.dialog;

import com.zaltatro.android.app.login.LoginManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.ringtone.util.ToastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LooperHelper;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.model.VerifyResult;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.protocol.VerifyCodeRequest;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码对话
 *
 */
public class VerifyCodeDialog extends BaseDialog {

	/**
	 * Message codes for uiHandler and workHandler, which share this what space; countdownHandler
	 * is a separate handler, so its what value 1 does not meet MSG_CODE_FAILED.
	 */
	protected static int MSG_CODE_SENT = 0;
	protected static int MSG_CODE_FAILED = 1;

	public VerifyCodeDialog(Context context) {
		super(context);
		codeSent = false;
	}
	
	public VerifyCodeDialog(Context context, boolean bind) {
		super(context);
		codeSent = false;
		bindMode = bind;
	}

	private static int MSG_VERIFY_OK = 3;
	private static int MSG_VERIFY_FAILED = 4;
	private static int MSG_VERIFY_REQUEST = 11;
	protected static int MSG_REQUEST_CODE = 10;
	protected static int MSG_BUTTON_ENABLE = 20;
	protected static int MSG_BUTTON_DISABLE = 21;
	
	protected VerifyCallback verifyListener;
	protected String phoneNumber;
	boolean codeSent = false;
	boolean bindMode = false;
	
	/**
	 * Countdown trace: it starts at 61, and each tick above 1 decrements first, so the first label
	 * reads 60 and the 60th tick reaches 1; the next tick re-enables the input and button.
	 */
	protected static int COUNTDOWN_SECONDS = 61;
	int countdown = COUNTDOWN_SECONDS;
	Timer timer;
	
	Handler uiHandler;
	Handler workHandler;
	/**
	 * Created with no looper, so it handles messages on the thread that constructs the dialog.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( countdown > 1 ) {
				countdown--;
				requestButton.setText(countdown + "秒后重新获取");
				requestButton.setEnabled(false);
			} else if( countdown == 1 ) {
				if( codeSent ) {
					requestButton.setText("重新获取");
					requestButton.setEnabled(true);
				} else {
					requestButton.setText("获取验证码");
				}
				codeInput.setEnabled(true);
				requestButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		
		phoneInput.setHint(context.getResources().getString(R.string.ctm_hint_text));
		
		createHandlers();
		if (!TextUtils.isEmpty(RingtonePrefs.getPhoneNumber(context))) {
			phoneInput.setText(RingtonePrefs.getPhoneNumber(context));
		}
		requestButton.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				// Captured at request time; workHandler later requests and verifies with this
				// value, not the field's current text.
				phoneNumber = phoneInput.getText().toString().trim();
				// Checks run in order, so offline mode, no network or a non-ctm carrier is
				// reported before any problem with the number itself.
				if( !LoginManager.isOnlineMode() ) {
					DisplayUtils.showOfflineDialog(context);
				} else if( !DisplayUtils.isNetworkAvailable(context) ) {
					showToast("请先连接网络");
				} else if (!CarrierUtils.getCarrierType(context).equals("ctm")) {
					showToast("请使用电信sim卡");
				} else if( DisplayUtils.isValidPhone(phoneNumber) ) {
					workHandler.sendEmptyMessage(MSG_REQUEST_CODE);
				} else if (!TextUtils.isEmpty(phoneNumber)) {
					showToast("手机号不存在, 请输入正确手机号");
				} else {
					showToast("请输入手机号, 再获取验证码");
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {}
				handleClick(v);
			}
		});
	}
	
	protected void submit() {
		// 将软键盘隐藏
		hideKeyboard(phoneInput);
		if( TextUtils.isEmpty(phoneInput.getText()) ) {
			ToastUtils.show(context, "请输入手机号");
		} else if( TextUtils.isEmpty(codeInput.getText()) ) {
			ToastUtils.show(context, "请输入验证码");
		} else {
			// Bind mode verifies asynchronously and closes on success; plain mode saves the number
			// and confirms right away without contacting the server here.
			if( bindMode ) {
				workHandler.sendEmptyMessage(MSG_VERIFY_REQUEST);
			} else {
				if (TextUtils.isEmpty(RingtonePrefs.getPhoneNumber(context)) 
						|| !RingtonePrefs.getPhoneNumber(context).equals(phoneInput.getText().toString())) {
					BroadcastUtils.send(new Intent("com.zaltatro.android.boss.ringphonechanged"));
				}
				RingtonePrefs.setPhoneNumber(context, phoneInput.getText().toString());
				dismiss();
				// verifyListener is dereferenced without a null check here and in MSG_VERIFY_OK,
				// so it must be set before submitting; notifyCancel tolerates null.
				verifyListener.onConfirm(phoneInput.getText().toString(), codeInput.getText().toString());
				
			}
		}
	}

	protected void notifyCancel() {
		dismiss();
		if (null != verifyListener ) {
			verifyListener.onCancel();
		}
	}

/******************************************
 * 
 * 工具
 *
 */
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token comes from the focused view rather than v; having no focused view
			// throws, which the catch ignores.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {}
	}
	
	@Override
	public void dismiss() {
		hideKeyboard(codeInput);
		// Cancelling stops further ticks from reaching the dialog once it is closed.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}
		super.dismiss();
	}

	private void createHandlers() {
		uiHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_CODE_SENT) {
					ToastUtils.show(context, "验证码已发送");
					countdown = COUNTDOWN_SECONDS;
					startCountdown();
					codeInput.setText("");
				} else if (msg.what == MSG_CODE_FAILED) {
					ToastUtils.show(context, "获取验证码失败");
					requestButton.setText("重新获取");
					requestButton.setEnabled(true);
					if( timer != null ) {
						timer.cancel();
						timer = null;
					}
				} else if( msg.what == MSG_BUTTON_DISABLE ) {
					requestButton.setEnabled(false);
				} else if( msg.what == MSG_BUTTON_ENABLE ) {
					requestButton.setEnabled(true);
				} else if (msg.what == MSG_VERIFY_OK ) {
					verifyListener.onConfirm(phoneInput.getText().toString(), codeInput.getText().toString());
					dismiss();
				} else if (msg.what == MSG_VERIFY_FAILED ) {
					ToastUtils.show(context, "验证码错误，请重试");
					codeInput.setText("");
					requestButton.setText("重新获取");
					requestButton.setEnabled(true);
					if( timer != null ) {
						timer.cancel();
						timer = null;
					}
				}
			}
		};
		
		
		workHandler = new Handler(LooperHelper.getWorkLooper(this)) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if( msg.what == MSG_REQUEST_CODE ) {
					// The button is disabled during the request, and any earlier countdown is
					// stopped so it cannot relabel the button.
					uiHandler.sendEmptyMessage(MSG_BUTTON_DISABLE);
					if( timer != null ) {
						timer.cancel();
						timer = null;
					}
					String resCode = null;
					if (bindMode) {
						resCode = new ClickStats().requestBindCode(context, phoneNumber, 
								DisplayUtils.getUserId(context));
					} else {
						resCode = new VerifyCodeRequest(phoneNumber).request();
					}
					if( DebugLog.isDebug ) {
						DebugLog.log("ringdev-ringtone", "resCode = " + resCode);
					}
					
					// Only exactly "000000" counts as sent; any other value, including null, is a
					// failure.
					if( "000000".equals(resCode) ) {
						uiHandler.sendEmptyMessage(MSG_CODE_SENT);
					} else {
						uiHandler.sendEmptyMessage(MSG_CODE_FAILED);
					}
					// Set after any attempt, so the countdown's end shows the retry label;
					// MSG_BUTTON_ENABLE follows, though each countdown tick above 1 disables the
					// button again.
					codeSent = true;
					uiHandler.sendEmptyMessage(MSG_BUTTON_ENABLE);
				} else if( msg.what == MSG_VERIFY_REQUEST ) {
					VerifyResult resData = new ClickStats().verifyBindCode(context, 
							phoneNumber, codeInput.getText().toString().trim(), DisplayUtils.getUserId(context));
					// Success needs both a non-null data payload and isSuccess; the bind token and
					// number are stored before the UI is told.
					if( resData.getData() != null && resData.isSuccess()) {
						RingtonePrefs.setBindToken(context, resData.getBindToken());
						RingtonePrefs.setPhoneNumber(context, phoneNumber);
						
						uiHandler.sendEmptyMessage(MSG_VERIFY_OK);
					} else {
						uiHandler.sendEmptyMessage(MSG_VERIFY_FAILED);
					}
				}
			}
		};
	}
	
	protected void showToast(String msg) {
		ToastUtils.show(context, msg);
	}
	
	public interface VerifyCallback {
		public void onCancel();
		public void onConfirm(String phoneNumber, String code);
	}

	
	public void setVerifyListener(VerifyCallback listener) {
		verifyListener = listener;
	}
	
	public void setTitleText(String title) {
		setTitle(title);
	}
	
	protected void startCountdown() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Removing a pending tick first keeps at most one queued, so a delayed handler
				// processes one tick rather than a backlog.
				countdownHandler.removeMessages(1);
				countdownHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}
}
