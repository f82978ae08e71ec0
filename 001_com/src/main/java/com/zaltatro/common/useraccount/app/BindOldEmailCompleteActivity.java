/*
 * Shows the screen that tells the user a change-of-email mail has gone out, and lets them ask for
 * it again. The activity reads the target address from its intent before the base class builds the
 * inner fragment. The fragment then writes the masked address into the tips text. Tapping the
 * resend link posts a message to a handler on the worker looper. That handler queries the account
 * API and forwards the outcome to a second handler, which closes the progress dialog and picks a
 * toast. The main button, like the back button, only closes the screen.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.login.AccountApi;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 更换邮箱
 */
public class BindOldEmailCompleteActivity extends CommonBaseAccountActivity {
	private String userEmail;
	private TextView tipsTextView;
	/**
	 * Has the same value 1 as resendMessageWhat, but the two are sent to different handlers, so
	 * they are never compared in one queue.
	 */
	private final int sendMessageWhat = 1;
	private final int resendMessageWhat = 1;
	/**
	 * Marks a failed resend; arg1 carries the error code, or 0 when the account query gave none.
	 */
	private final int resultMessageWhat = 0;
	/**
	 * Created in onActivityCreated, so it is null until then; the resend listener uses it only
	 * when a click arrives.
	 */
	private EmailCheckHandler emailCheckHandler;

	@Override
	protected AbsFrameworkFragment createFragment() {
		return new BindOldEmailCompleteFragment();
	}

	@SuppressLint("ValidFragment")
	class BindOldEmailCompleteFragment extends CommonBaseAccountFragment {
		private TextView mobileTextView;
		private Button resendEmailButton;

		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.kg_retrieve_email_fragment, container,false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs before the handler below is created; startCountdown only wires listeners and
			// sets text, so nothing touches the handler until a later click.
			startCountdown();
			getBackButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			emailCheckHandler = new EmailCheckHandler(getWorkLooper());
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		/**
		 * 初始化界面：标题、提示文本及重发邮件按钮
		 */
		private void startCountdown() {
			// 改变显示文本内容
			this.setTitleText("更改邮箱");
			mobileTextView = (TextView) findViewById(R.id.kg_retrieve_by_moile);
			resendEmailButton = (Button) findViewById(R.id.kg_retrieve_send_rest_email_btn);

			resendEmailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			
			tipsTextView = (TextView) findViewById(R.id.kg_retrieve_send_rest_email_tips);
			// The masked address begins at index 2 because the prefix before it is two characters
			// long.
			String tip = "已向" + AccountUtils.maskEmail(userEmail) + "发送修改邮箱邮件\n请登录邮箱，点击链接进行修改";
			SpannableString ss = new SpannableString(tip);
			// The size and colour spans cover exactly the masked address; with a masked address of
			// 12 characters they run from index 2 up to 14, exclusive.
			ss.setSpan(new RelativeSizeSpan(1.1f), 2, 2+AccountUtils.maskEmail(userEmail).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan((SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET))), 2, 2+AccountUtils.maskEmail(userEmail).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipsTextView.setText(ss);
			
			mobileTextView.setVisibility(View.GONE);

			TextView resend = (TextView) findViewById(R.id.kg_retrieve_resend_mail);
			SpannableString span = new SpannableString("再发一次邮件");
			// The underline covers all six characters of the link text.
			span.setSpan(new UnderlineSpan(), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			resend.setText(span);

			resend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.RESEND_MAIL_CLICK));
					if (!DisplayUtils.isNetworkConnected(getHostContext())) {
						showToast("您的网络连接不了, 请重试");
						return;
					}
					showProgressDialog();
					// Dropping any pending request first means rapid taps leave at most one query
					// waiting.
					emailCheckHandler.removeMessages(sendMessageWhat);
					emailCheckHandler.sendEmptyMessage(sendMessageWhat);
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, because the base class builds the fragment there and the
		// fragment reads userEmail when its view is set up.
		userEmail = getIntent().getStringExtra("email");
		super.onCreate(savedInstanceState);
	}

	private class EmailCheckHandler extends Handler {
		public EmailCheckHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Message validMesage;
			if (msg.what == sendMessageWhat) {
				AccountApi accountApi = new AccountApi();
				// This blocking query runs on the worker looper, not the UI thread; status 1 leads
				// to the success message and status 0 to one carrying the error code.
				Account userAccount = accountApi.query(3);
				if (userAccount != null && userAccount.getStatus() == 1) {
					// 发送成功
					resultHandler.removeMessages(resendMessageWhat);
					resultHandler.sendEmptyMessage(resendMessageWhat);

				} else if (userAccount != null && userAccount.getStatus() == 0) {
					// 发送失败
					validMesage = new Message();
					validMesage.what = resultMessageWhat;
					validMesage.arg1 = userAccount.getErrorCode();
					resultHandler.removeMessages(resultMessageWhat);
					resultHandler.sendMessage(validMesage);
				} else {
					// A null account or any other status sends an empty message, so arg1 is 0 and
					// the generic failure toast below is shown.
					resultHandler.removeMessages(resultMessageWhat);
					resultHandler.sendEmptyMessage(resultMessageWhat);
				}
			}
		}
	}

	/**
	 * Created with no looper, so it is bound to the thread that constructs the activity, and its
	 * toasts and dialog calls run there.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message validMsg) {
			switch (validMsg.what) {
			case resultMessageWhat:// 重发错误
				dismissProgressDialog();
				// Each listed error code maps to its own toast; any other value, including 0,
				// falls through to the last branch.
				if (validMsg.arg1 == 30752) {
					showToast("未能找到邮箱");
				} else if (validMsg.arg1 == 20010) {
					showToast("系统错误，请稍后重试");
				} else if (validMsg.arg1 == 20015) {
					showToast("验证邮件发送次数过多，请明天重试");
				} else if (validMsg.arg1 == 20017 || validMsg.arg1 == 20018) {
					showToast("密码失效，请重新登录");
				} else if (validMsg.arg1 == 20006) {
					showToast("接口验证失败");
				} else if (validMsg.arg1 == 20014) {
					showToast("当前网络环境绑定次数过多，请更换网络环境后重试");
				} else if (validMsg.arg1 == 30732) {
					showToast("邮箱已占用");
				} else if (validMsg.arg1 == 30753) {
					showToast("请输入正确的邮箱");
				} else {
					showToast("验证邮件未能发送，请稍后重试");
				}
				break;
			case resendMessageWhat:// 重发成功
				dismissProgressDialog();
				showToast("已重新发送邮件，请查收");
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog if the screen is left while a resend is pending; the result toast can
		// still arrive afterwards.
		if (isProgressDialogShowing()) {
			dismissProgressDialog();
		}
	}
}
