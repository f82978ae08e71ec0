/*
 * Runs the last step of registration by mobile number: the user picks a sex and enters a nickname,
 * and the complete button checks both and then registers on a background thread. The mobile
 * number, code and password come in as fragment arguments. Checks are spread over the checkbox,
 * focus and text listeners and a final submit check, and all of them write the shared
 * nickNameError text and the input's tip icon. The worker thread turns the server result into a
 * message code and posts it to messageHandler3, which shows the toast or dialog and, on success,
 * closes the activity and broadcasts completion.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.android.app.about.AbsCopyrightFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.account.RegisterTask;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.statistics.easytrace.task.RegisterTraceTask;
import com.zaltatro.common.statistics.entity.RegisterData;
import com.zaltatro.common.statistics.task.LoginRequest;
import com.zaltatro.common.statistics.task.RegisterStatTask;
import com.zaltatro.common.useraccount.entity.CampusCardResult;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.CallNumberQuery;
import com.zaltatro.common.useraccount.login.CheckPwdProtocol;
import com.zaltatro.common.useraccount.login.RegUserProtocol;
import com.zaltatro.common.useraccount.utils.NickNameValidator;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class RegByMobileCompleteFragment extends CommonBaseAccountFragment {
	public static int retryCount = 3;
	private RelativeLayout maleLayout;
	private LinearLayout maleContainer;
	/** 电话号码 */
	String mobileNumber;
	/** 验证码 */
	String verifyCode;
	/** 密码 */
	private String password;

	int commonWidgetColor;
	int secondaryTextColor;
	KGInputEditText nicknameInput; // 昵称控件
	CheckBox manCheckBox;
	CheckBox womanCheckBox;
	private TextView manLabel;
	private TextView womanLabel;
	private TextView userAgreementLink;
	Button completeButton;
	private String nickNameError;
	private ImageView tipImage;
	private CheckPwdProtocol registerManager;

	// 1为男性，0为女性，默认为未选择为22
	int sexType = 22;
	boolean forceRegByMobileCode;

	public static String ARG_FORCE_REG_BY_MOBILE_CODE = "_arg_force_reg_by_mobile_code";
	/** Extra key under which the rebind page passes the nickname on (made-up value, no source). */
	public static String ARG_NICKNAME = "_arg_nickname";
	/**
	 * Read once when the class loads, so a config change made later is not seen by this field.
	 */
	private static final String userAgreementUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipAgreement);
	private static final TaskCallback webEventHandler = null;
	private boolean isEmbeddedPage = false;;

	/** 注册结果消息处理 */
	public Handler messageHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 注册成功
					// The worker calls setCurrentUserData before it sends code 0, so this already
					// holds the new account. The user name is shown when the nickname is empty.
					if (TextUtils.isEmpty(RegBaseFragment.currentUserData.getNickName())) {
						showDefaultToast("欢迎你\n" + currentUserData.getUserName());
					} else {
						showDefaultToast("欢迎你\n" + currentUserData.getNickName());
					}
					if (getActivity() != null) {
						getActivity().finish();
					}
					hideKeyboard(findView(R.id.common_title_bar_text));

					// 发送注册完成广播
					BroadcastUtils.send(new Intent(RegBaseFragment.BROADCAST_ACTION));

					StatisticsDispatcher.dispatch(new LoginRequest(KGCommonApplication.getContext(), 7));
					break;
				case 101:
					showToast(msg.obj.toString());
					break;
				case 1:// 注册失败
					showToast("注册失败");
					break;
				case 2:// 网络异常
					showToast("网络访问失败");
					break;
				case 9:// 该账号已注册
					showToast("该账号已注册");
					break;
				case 13:// 邮箱已注册
					showToast("邮箱已注册");
					break;
				case 16:// 创建新账号失败
					showToast("创建新账号失败");
					break;
				case 21: // 验证码错误
					showToast("验证码错误");
					break;
				case 19: // 验证码失效
					showToast("验证码失效");
					CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_VERIFY_CODE_EXPIRED));
					break;
				case 20: // 包含违规词汇
					showToast("您输入的内容包含违规词汇，请检查");
					break;
				case 14:// 提示用户手机号已注册
					try {
						// If the dialog cannot be shown, a plain toast gives the same news.
						RegBaseFragment.showMessageDialog(getActivity(), (String) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("手机号已注册");
					}
					break;
				case 15: // 注册次数太多
					showToast("注册次数太多");
					break;
				case 102:
					showToast("服务器繁忙，请稍后重试");
					break;
				case vipNoticeWhat://tips提示
					showToast("VIP及音乐包将在2-3天内生效！");
					break;
			}
		}

	};
	/**
	 * Final with a constant initializer, so it is a compile-time constant and can serve as a case
	 * label above even though it is declared after the handler.
	 */
	public final int vipNoticeWhat = 1001;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_reg_mobile_complete_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The checkbox listeners set up in initViews read these two colour fields whenever a box
		// changes state.
		commonWidgetColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		secondaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);

		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(nicknameInput.getEditText());
				finish();
			}
		});
		// Resets the countdown state held by the base class.
		isCountdownStopped = true;
		countdown = 0;
		registerManager = new CheckPwdProtocol();
		CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_COMPLETE_PAGE_SHOWN));
	}

	private void initViews() {
		setTitleText("填写资料");
		setBackButtonIcon();
		// This starts as the length message. The empty and invalid-character checks replace it,
		// the submit length check restores it, and the other length checks show whatever text it
		// holds at that time.
		nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_1);

		// All four values come from the arguments; with no arguments Bundle, these calls throw a
		// NullPointerException.
		mobileNumber = getArguments().getString(REG_MOBILE);
		verifyCode = getArguments().getString(REG_BY_MOBILE_CODE);
		password = getArguments().getString(REG_PASSWORD);
		forceRegByMobileCode = getArguments().getBoolean(ARG_FORCE_REG_BY_MOBILE_CODE);

		nicknameInput = (KGInputEditText) findView(R.id.kg_reg_mobile_nickname);
		//避免默认获取输入
		nicknameInput.getLinearLayout().setFocusable(false);
		nicknameInput.getLinearLayout().setFocusableInTouchMode(false);

		manCheckBox = (CheckBox) findView(R.id.kg_reg_complete_man);
		womanCheckBox = (CheckBox) findView(R.id.kg_reg_complete_woman);
		manLabel = (TextView) findView(R.id.kg_reg_tv_man);
		womanLabel = (TextView) findView(R.id.kg_reg_tv_woman);
		userAgreementLink = (TextView) findView(R.id.kg_reg_complete_mobile_user_agreement);
		completeButton = (Button) findView(R.id.kg_reg_complete);
		tipImage = (ImageView) findView(R.id.kg_reg_input_tip_img);
		maleLayout = (RelativeLayout) findView(R.id.kg_reg_rl_male);
		maleContainer = (LinearLayout) findView(R.id.kg_reg_ll_male);
		manCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_SELECT_MALE));
					manLabel.setTextColor(commonWidgetColor);
					if (nicknameInput.hasFocus()) {
						validateNickname();
					}
					// Unchecking the other box fires its own listener with isChecked false, which
					// greys that label, so the two boxes act as a pair where at most one is
					// checked.
					womanCheckBox.setChecked(!isChecked);
					sexType = 1;

					// Taken together, the three branches dismiss the popup when the nickname tip
					// icon is showing or the sex tip image is visible.
					if (nicknameInput.isShowTipIcon()) {
						dismissPopup();
					} else if (!nicknameInput.isShowTipIcon() && tipImage.getVisibility() == View.VISIBLE) {
						dismissPopup();
					} else if (tipImage.getVisibility() == View.VISIBLE) {
						dismissPopup();
					}
					tipImage.setVisibility(View.GONE);

					if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
						if (sexType != 0 || sexType != 1) {
							tipImage.setVisibility(View.VISIBLE);
							showPopupRes(maleLayout, R.string.kg_reg_toast_no_sex);
						}
					}
				} else {
					manLabel.setTextColor(secondaryTextColor);
				}
				hideKeyboard(manCheckBox);
			}
		});
		manLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a label toggles its box. Tapping the label of a box that is already
				// checked unchecks it and leaves neither box checked. validateInput catches that
				// as no sex chosen because it reads the boxes, not sexType.
				manCheckBox.performClick();
			}
		});
		womanLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				womanCheckBox.performClick();
			}
		});
		womanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_SELECT_FEMALE));
					womanLabel.setTextColor(commonWidgetColor);
					if (nicknameInput.hasFocus()) {
						validateNickname();
					}
					manCheckBox.setChecked(!isChecked);
					sexType = 0;
					if (nicknameInput.isShowTipIcon()) {
						dismissPopup();
					} else if (!nicknameInput.isShowTipIcon() && tipImage.getVisibility() == View.VISIBLE) {
						dismissPopup();
					} else if (tipImage.getVisibility() == View.VISIBLE) {
						dismissPopup();
					}
					tipImage.setVisibility(View.GONE);
					if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
						if (sexType != 0 || sexType != 1) {
							tipImage.setVisibility(View.VISIBLE);
							showPopupRes(maleLayout, R.string.kg_reg_toast_no_sex);
						}
					}
				} else {
					womanLabel.setTextColor(secondaryTextColor);
				}
				hideKeyboard(womanCheckBox);
			}
		});
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!NetworkUtils.isAvailable(context)) {
					showToast(R.string.kg_no_network);
					return;
				}
				if (NetworkUtils.isBlockedByOfflineMode(context)) {
					DisplayUtils.showOfflineDialog(context);
					return;
				}

				// Statistics are sent only after both network checks pass.
				StatisticsDispatcher.dispatch(new RegisterStatTask(6));
				CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_COMPLETE_CLICK));
				LoginStatistics.reportSimpleEvent("40026");
				validateInput();
			}
		});

		nicknameInput.getEditText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (nicknameInput.isShowTipIcon()) {
					// Shows whichever message the last check stored in nickNameError.
					showPopupText(nicknameInput, nickNameError);
				}
			}
		});

		nicknameInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
			@Override
			public void onFocusChanged(final View v, final boolean hasFocus) {
				if (hasFocus && nicknameInput.isShowTipIcon()) {
					showPopupText(nicknameInput, nickNameError);
				}
				if (!TextUtils.isEmpty(nicknameInput.getText())) {
					// Allowed length is 1 to 24 as counted by GlobalUserManager.getWeightedLength. The length is
					// checked before the content check, so an over-long name gets the length
					// message.
					if (GlobalUserManager.getWeightedLength(nicknameInput.getText()) > 24 || GlobalUserManager.getWeightedLength(nicknameInput.getText()) < 1) {
						nicknameInput.setShowTipIcon(true);
						showPopupText(nicknameInput, nickNameError);
					} else if (NickNameValidator.isInvalid(nicknameInput.getText())) {
						nicknameInput.setShowTipIcon(true);
						nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_3);
						showPopupText(nicknameInput, nickNameError);
					} else if (!nicknameInput.isShowTipIcon()) {
						nicknameInput.setShowTipIcon(false);
						if (tipImage.getVisibility() == View.VISIBLE) {
							dismissPopup();
						}
					}

				} else {
					nicknameInput.isShowTipIcon();
				}
			}
		});

		nicknameInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				if (!TextUtils.isEmpty(text)) {
					// While typing, content is checked before length, the reverse of the focus and
					// submit order. An over-long name gets no tip here; it is flagged on a focus
					// change or on submit. For example, with the tip showing, text of weighted
					// length 25 keeps the tip, and cutting it to 24 clears it.
					if (NickNameValidator.isInvalid(text)) {
						nicknameInput.setShowTipIcon(true);
						nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_3);
						showPopupText(nicknameInput, nickNameError);
					} else if (!(GlobalUserManager.getWeightedLength(text) > 24 || GlobalUserManager.getWeightedLength(text) < 1)
							&& nicknameInput.isShowTipIcon()) {
						nicknameInput.setShowTipIcon(false);
						dismissPopup();
					}
				} else {
					// Clearing the text removes the tip. The empty-name message comes only from
					// validateInput.
					if (nicknameInput.isShowTipIcon()) {
						nicknameInput.setShowTipIcon(false);
						dismissPopup();
					}
				}
			}
		});
		// Underlines the agreement text. The tap opens the configured URL with a title.
		userAgreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userAgreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(nicknameInput.getEditText());
				Intent intent = new Intent(getActivity(), AbsCopyrightFragment.class);
				intent.putExtra("url", userAgreementUrl);
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
		});

		// The focus is set now, and the keyboard is shown 500 ms later by a delayed post.
		nicknameInput.getEditText().requestFocus();
		nicknameInput.getEditText().postDelayed(new Runnable() {
			public void run() {
				showKeyboard(nicknameInput.getEditText());
			}
		}, 500);
	}

	private void validateInput() {
		// No check returns early, so each failing check shows its own popup. Registration starts
		// only when every check passes.
		boolean isValid = true;
		if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
			if (sexType != 0 || sexType != 1) {
				isValid = false;
				tipImage.setVisibility(View.VISIBLE);
				showPopupRes(maleLayout, R.string.kg_reg_toast_no_sex);
			}
		}

		final String nickName = nicknameInput.getText();
		// A name made only of spaces counts as empty, for example "   " trims to "". The length
		// checks below use the untrimmed name, so surrounding spaces count toward the limit of 24.
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickName.trim())) {
			isValid = false;
			nicknameInput.setShowTipIcon(true);
			nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_empty);
			showPopupText(nicknameInput, nickNameError);
		} else if (!(TextUtils.isEmpty(nickName))) {
			// Length is tested first, so a name of weighted length 25 that also holds invalid
			// characters gets the length message.
			if (GlobalUserManager.getWeightedLength(nickName) > 24 || GlobalUserManager.getWeightedLength(nickName) < 1) {
				isValid = false;
				nicknameInput.setShowTipIcon(true);
				nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_1);
				showPopupText(nicknameInput, nickNameError);
			}

			else if (NickNameValidator.isInvalid(nickName)) {
				isValid = false;
				nicknameInput.setShowTipIcon(true);
				nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_3);
				showPopupText(nicknameInput, nickNameError);
			}
		}
		if (isValid) {
			startCountdown();
		}
	}

	/**
	 * 注册子线程
	 */
	protected void startCountdown() {

		// 启动线程提交手机号，验证码，昵称，密码，性别
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// From here on, the code runs on the executor's thread, not the thread that owns
				// messageHandler3.
				sendErrorMessage(getString(R.string.register_loading));// 显示注册中提示
				showClearState((ImageView) findView(R.id.img_01), completeButton);
				RegUserProtocol regUserProtocol = new RegUserProtocol();

				RegisterData registerData = new RegisterData();
				registerData.setSourcePath(KgUserLoginAndRegActivity.sSourcePath);
				registerData.setRegisterType(2);

				// The name is trimmed before it is sent, while validation measured it untrimmed.
				String nickName = nicknameInput.getText();
				if (!TextUtils.isEmpty(nickName)) {
					nickName = nickName.trim();
				}

				// A null result is treated as a network failure (code 2). Status 1 is success,
				// status 0 is mapped by error code, and any other status also gives code 2.
				UserData data = regUserProtocol.registerMobile(mobileNumber, sexType, password, nickName, verifyCode, forceRegByMobileCode);


				// 请求失败
				if (data == null) {
					// Removing any queued message with the same code before sending keeps at most
					// one pending, so repeated failures do not stack toasts.
					messageHandler3.removeMessages(2);
					messageHandler3.sendEmptyMessage(2);

					// This branch returns early, so it does its own hide and cleanup and sends no
					// trace.
					hideClearState((ImageView) findView(R.id.img_01), completeButton);
					sendCleanupMessage();
					return;
				} else if (data.getStatus() == 1) {

					// Must come before code 0 is sent, because the handler reads currentUserData
					// to build the welcome text.
					setCurrentUserData(data);

					// Runs on this worker thread, and the success message is posted only after it
					// returns.
					logUserRights(data);

					messageHandler3.removeMessages(0);
					messageHandler3.sendEmptyMessage(0);

					if (getActivity() != null && getActivity().getIntent() != null && isEmbeddedPage && webEventHandler != null) {
						if (DebugLog.isDebug) DebugLog.log("WuHT", "内嵌页注册成功");
						webEventHandler.onPause(getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
					}

					// Success traces carry the source path and register type set above.
					StatisticsDispatcher.dispatch(new RegisterStatTask(7));
					CommonServiceUtil2.submitEasyTrace(new RegisterTraceTask(getActivity(), registerData));
					CommonServiceUtil2.submitEasyTrace(new RegisterTask(getActivity(), registerData), getActivity());
				}
				//注册失败
				else if (data.getStatus() == 0) {
					// Each known server error code maps to one handler code, with some pairs of
					// codes sharing a message.
					if (data.getErrorCode() == 30710 || data.getErrorCode() == 30501) {
						messageHandler3.removeMessages(9);
						messageHandler3.sendEmptyMessage(9);// 9: 该账号已注册
					} else if (data.getErrorCode() == 30711) {
						messageHandler3.removeMessages(13);
						messageHandler3.sendEmptyMessage(13);// 13：邮箱已注册
					} else if (data.getErrorCode() == 30712 || data.getErrorCode() == 20010) {
						// 手机号已注册，弹窗提示
						Message msg = new Message();
						msg.what = 14;
						msg.obj = mobileNumber;
						messageHandler3.sendMessage(msg);
					} else if (data.getErrorCode() == 30713) {
						messageHandler3.removeMessages(102);
						messageHandler3.sendEmptyMessage(102);//服务器繁忙
					} else if (data.getErrorCode() == 20020) {
						messageHandler3.removeMessages(19);
						messageHandler3.sendEmptyMessage(19);// 19: 验证码已失效
					} else if (data.getErrorCode() == 20021) {
						messageHandler3.removeMessages(21);
						messageHandler3.sendEmptyMessage(21);// 21: 验证码错误
					} else if (data.getErrorCode() == 30714) {
						// 创建新账号失败
						messageHandler3.removeMessages(16);
						messageHandler3.sendEmptyMessage(16);
					} else if (data.getErrorCode() == 30715) {
						// 注册次数太多
						messageHandler3.removeMessages(15);
						messageHandler3.sendEmptyMessage(15);
					} else if (data.getErrorCode() == 20022) {
						// 包含违规词汇
						messageHandler3.removeMessages(20);
						messageHandler3.sendEmptyMessage(20);
					} else {
						// Codes not listed above show the server's own error text through code 101
						// when there is one, or the generic failure message when there is not.
						if (TextUtils.isEmpty(data.getErrorMessage())) {
							messageHandler3.removeMessages(1);
							messageHandler3.sendEmptyMessage(1);// 1:注册失败
						} else {
							// obtainMessage takes a pooled Message already aimed at
							// messageHandler3, so sendToTarget delivers it there.
							Message m = messageHandler3.obtainMessage(101, data.getErrorMessage());
							m.sendToTarget();
						}
					}
					// Failures are traced too, with the server error code added.
					registerData.setSourcePath(KgUserLoginAndRegActivity.sSourcePath);
					registerData.setErrorCode(data.getErrorCode());
					CommonServiceUtil2.submitEasyTrace(new RegisterTraceTask(getActivity(), registerData));
					CommonServiceUtil2.submitEasyTrace(new RegisterTask(getActivity(), registerData), getActivity());
				} else {
					// 网络异常
					messageHandler3.removeMessages(2);
					messageHandler3.sendEmptyMessage(2);
				}

				// Runs for every non-null result, after the matching message has been posted.
				sendCleanupMessage();
				hideClearState((ImageView) findView(R.id.img_01), completeButton);
			}
		});
	}

	/**
	 * 查询校园卡及VIP权益并打印日志.
	 */
	private void logUserRights(UserData userData) {
		// With no mobile number there is nothing to query. The query also uses the new account's
		// user id.
		if (TextUtils.isEmpty(mobileNumber))
			return;
		// The result is only logged, and only when debug logging is on. Nothing is shown to the
		// user or returned, and this method sends no message to messageHandler3.
		CallNumberQuery query = new CallNumberQuery();
		CampusCardResult campusCardResult = query.queryCallNumber(mobileNumber, userData.getUserId());
		if (campusCardResult != null) {
			campusCardResult.getMessage();
			if (campusCardResult.isNotCampusCard()) {
				if (DebugLog.isDebug)
					DebugLog.print("不是校园卡");
			}
			if (campusCardResult.isVipCard()) {
				if (DebugLog.isDebug)
					DebugLog.print("VIP及音乐包将在2-3天内生效");
			}

		}
	}

	/**
	 * Called from the checkbox listeners when the nickname input has focus, so choosing a sex
	 * rechecks the name. Unlike validateInput, it leaves an empty name alone and does not put the
	 * length text back into nickNameError.
	 */
	private void validateNickname() {
		if (!(TextUtils.isEmpty(nicknameInput.getText()))) {
			if (GlobalUserManager.getWeightedLength(nicknameInput.getText()) > 24 || GlobalUserManager.getWeightedLength(nicknameInput.getText()) < 1) {
				nicknameInput.setShowTipIcon(true);
				showPopupText(nicknameInput, nickNameError);
			}

			else if (NickNameValidator.isInvalid(nicknameInput.getText())) {
				nicknameInput.setShowTipIcon(true);
				nickNameError = context.getString(R.string.v8_kg_user_nick_name_error_3);
				showPopupText(nicknameInput, nickNameError);
			}
		}
	}
}
