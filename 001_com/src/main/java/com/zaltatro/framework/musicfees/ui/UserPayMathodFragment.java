/*
 * Runs a payment screen that either buys a membership package or recharges the in-app wallet,
 * chosen by the is_wallet_recharge extra. A click on a payment row shows a progress dialog and
 * posts a message to workHandler, which makes the blocking calls: order request, wallet pay or
 * recharge. Results return as messages to uiHandler on the main looper, which launches the chosen
 * payer, shows errors or switches to the success layout. Payer outcomes come back three ways: a
 * result string to uiHandler, extras in onActivityResult, or a local broadcast matched against
 * stored prepay ids. After success, delayed work messages refresh account data and compare it with
 * the snapshot taken in onCreate, and onBackPressed waits for that check before finishing.
 */
package com.zaltatro.framework.musicfees.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.protocol.balance.WalletBalanceProtocol;
import com.zaltatro.common.musicfees.protocol.pay.WalletPayResult;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.dialog.ActivityWrapper;
import com.zaltatro.framework.common.utils.dialog.DialogHelper;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.FeeDialogs;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.VipPaymentTask;
import com.zaltatro.framework.useraccount.requests.PayOrderApi;
import com.zaltatro.viper.R;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started as an Activity through KGSwipeBackActivity; this instance is the click listener for
 * every payment row and both back buttons.
 */
public class UserPayMathodFragment extends KGSwipeBackActivity implements View.OnClickListener {
	/**
	 * Sent as payType to requestOrder; the order-result case in UiHandler uses it to choose which
	 * payer receives the order data.
	 */
	public static final int PAY_TYPE_ALI = 31;
	public static final int PAY_TYPE_CARD = 35;
	public static final int PAY_TYPE_WEIXIN = 39;
	TextView numsText;
	TextView totalFeesText;
	TextView walletBalanceText;
	TextView dateText;
	LinearLayout loadingLayout;
	LinearLayout rechargeLayout;
	LinearLayout successLayout;
	/**
	 * Both handlers are created in initHandlers, before initViews wires the clicks that post to
	 * them; onDestroy clears both queues and quits the work looper.
	 */
	private UiHandler uiHandler;
	private WorkHandler workHandler;
	RelativeLayout walletLayout;
	RelativeLayout alipayLayout;
	RelativeLayout unpayLayout;
	RelativeLayout unpayCreditLayout;
	RelativeLayout wxPayLayout;
	/**
	 * Price from the total_fees extra, compared directly with the wallet balance; PAY_BY_WALLET
	 * sends it in hundredths as an int.
	 */
	private float totalFees;
	private int months;
	/**
	 * 1 when renewType is 1, otherwise 0; set at the end of readIntentExtras.
	 */
	private int autoRenew;
	private int payType;
	/**
	 * 1：普通支付，2：信用卡支付
	 */
	private int payMode;
	/**
	 * Set on each payment click and cleared by dismissProgress, which nulls it so a second dismiss
	 * does nothing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Receives the order data for PAY_TYPE_CARD in the order-result case.
	 */
	private ActivityWrapper cardPayHelper = null;
	/**
	 * Set true on the main looper when a success layout is shown; isPaymentUnsettled,
	 * onBackPressed and the finish broadcast read it.
	 */
	private boolean paySuccess = false;
	/**
	 * Prepay ids of payments started by payByWeixin; payReceiver acts on a result only if its id
	 * is listed, and removes the id on the first match, so a repeated broadcast is ignored.
	 */
	private ArrayList<String> prepayIds = new ArrayList<String>();
	/**
	 * Cached Weixin order JSON, reused on a second click instead of requesting a new order;
	 * cleared when a result broadcast for a tracked id arrives, so the next attempt fetches a
	 * fresh one.
	 */
	private String weixinPayJson = "";
	/**
	 * Registered in onCreate and unregistered in onDestroy; handles both the wallet balance change
	 * and the Weixin result action.
	 */
	private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.viper.action.wallet_balance_change".equals(action)) {
				walletBalanceText.setText(UserVipHelper.getWalletBalance());
			} else if (UserPayMathodFragment.ACTION_ACTION_WXPAY_RESULT.equals(action)) {
				// A missing resultCode defaults to 1, which the check below treats as no result at
				// all.
				int resultCode = intent.getIntExtra("resultCode", 1);
				String prepayId = intent.getStringExtra("prepayId");
				if (resultCode != 1 && !TextUtils.isEmpty(prepayId)
						&& prepayIds.contains(prepayId)) {
					prepayIds.remove(prepayId);
					weixinPayJson = "";
					// 0 is success and -2 a user cancel; -1 and -3 both end in the generic
					// pay_fail text, because showPayError replaces null or empty text.
					switch (resultCode) {
					case 0:
						notifyPayFinished();
						break;

					case -1:
						showPayError((String) null);
						break;
					case -2:
						showCancelToast();
						trackPayStep(stepFour);
						break;
					case -3:
						showPayError("");
						break;
					case -4:
						showPayError("请安装微信后使用");
						break;
					case -5:
						showPayError("请升级微信后使用");
						break;
					}
				}
			}
		}
	};
	/**
	 * The default of 1 holds only when recharge is neither vip nor music; for those two, the
	 * intent values with default 0 replace it.
	 */
	private int vipType = 1;
	private int renewType = 1;
	private String extraText = "";
	private String buyDesc = "";
	private PayOrderApi.OrderResult payResult;
	/**
	 * Step numbers for trackPayStep; steps one to eight are used, odd steps being row clicks and
	 * even steps cancels that carry an order field.
	 */
	private final int stepOne = 1;
	private final int stepTwo = 2;
	private final int stepThree = 3;
	private final int stepFour = 4;
	private final int stepFive = 5;
	private final int stepSix = 6;
	private final int stepSeven = 7;
	private final int stepEight = 8;
	private final int stepNine = 9;
	private final int stepTen = 10;
	private final int stepEleven = 11;
	private final int stepTwelve = 12;
	private final int stepThirteen = 13;

	/**
	 * Picks the stat code range in trackPayStep for purchases: 1 and 2 have codes, and any other
	 * value sends nothing.
	 */
	private int businessType = 0;
	private boolean isWalletRecharge = false;

	/**
	 * "vip" selects vip names, intent fields and the vip branches of getProduct and getType; any
	 * other value takes the else branches of both.
	 */
	private String rechargeType;

	/**
	 * Filled by loadBalanceSnapshot in onCreate; isPaymentUnsettled compares current account
	 * values with these to see whether the payment has reached the account.
	 */
	private double balanceSnapshot = 0;
	private int accountType = 0;
	private String musicExpireSnapshot = "";
	private String vipExpireSnapshot = "";
	/**
	 * True from PAY_COMPLETE until COMPLETE ends; while true, back shows a blocking dialog instead
	 * of leaving.
	 */
	private boolean payPending = false;
	/**
	 * Set by onBackPressed while a check is pending; COMPLETE then sends user_pay_finished and
	 * finishes the activity.
	 */
	private boolean exitRequested = false;
	/**
	 * Limits COMPLETE to one delayed re-check per screen.
	 */
	private boolean queryRetried = false;
	/**
	 * Latest order data or recharge result string; parseOrderField takes a trade number, a prepay
	 * id or the whole text from it for stat events.
	 */
	private String payOrderInfo = "";
	/**
	 * Value of the charge_enter_id extra, 0 when absent; attached to every stat event and to the
	 * recharge success broadcast.
	 */
	private int chargeEnterId = 0;
	private Toast toast;

	/**
	 * Trace event for an EasyTraceIds entry with an optional amount; eventValue stays 0 when the
	 * two-argument constructor is used.
	 */
	class PayEventTask extends EasyTraceTask {

		EasyTraceIds eventId;
		float eventValue;

		public PayEventTask(Context context, EasyTraceIds eventId) {
			super(context);
			this.eventId = eventId;
		}

		public PayEventTask(Context context, EasyTraceIds eventId, float value) {
			super(context);
			this.eventId = eventId;
			this.eventValue = value;
		}

		@Override
		protected void assembleKeyValueList() {
			// Fields are code, payload, then either the amount or the id's detail; for example
			// ALIPAY_SUCCESS with totalFees 12.5 adds "12.5" as the third value.
			mKeyValueList.add("", eventId.getEventCode());
			mKeyValueList.add("", eventId.getPayload());
			// Events are matched by event code; only these three carry the amount instead of the
			// detail.
			if (eventId.getEventCode() == EasyTraceIds.ALIPAY_SUCCESS.getEventCode() ||
					eventId.getEventCode() == EasyTraceIds.UNIONPAY_SUCCESS.getEventCode() ||
					eventId.getEventCode() == EasyTraceIds.UNIONPAY_CREDIT.getEventCode()) {
				mKeyValueList.add("", eventValue + "");
			} else {
				mKeyValueList.add("", eventId.getDetail());
			}
		}
	}

	/**
	 * Order matters: readIntentExtras fills isWalletRecharge, rechargeType and totalFees that
	 * initViews reads, the handlers must exist before any click, and the snapshot is taken before
	 * any payment can change the account.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_user_vip_select_pay_fragment);
		enableTitleDelegate(null);
		initDelegates();
		readIntentExtras();
		getTitleDelegate().setTitle(getTitleText());
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setSearchVisible(false);
		getTitleDelegate().setShareVisible(false);
		getTitleDelegate().setBackVisibility(android.view.View.VISIBLE);
		getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_back_selector);
		initHandlers();
		initViews();
		loadBalanceSnapshot();
		// Registered last, after walletBalanceText exists, because a balance broadcast writes to
		// it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.action.wallet_balance_change");
		filter.addAction(ACTION_ACTION_WXPAY_RESULT);
		BroadcastUtils.registerLocal(payReceiver, filter);
	}

	/**
	 * Clearing the queues stops any delayed PAY_COMPLETE, COMPLETE or WALLET_RECHARGE_COMPLETE
	 * from running after destroy; the work looper is then quit, ending its loop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregisterReceiver(payReceiver);
		this.uiHandler.removeCallbacksAndMessages(null);
		this.workHandler.removeCallbacksAndMessages(null);
		if (this.workHandler.getLooper() != null) {
			this.workHandler.getLooper().quit();
		}
	}

	/**
	 * 获取activity数据
	 */
	private void readIntentExtras() {
		try {
			chargeEnterId = this.getIntent().getIntExtra("charge_enter_id", 0);
			buyDesc = "";
			isWalletRecharge = this.getIntent().getBooleanExtra("is_wallet_recharge", false);
			rechargeType = this.getIntent().getStringExtra("recharge");

			months = this.getIntent().getIntExtra("months", 0);
			totalFees = this.getIntent().getFloatExtra("total_fees", 0);
			businessType = getIntent().getIntExtra("businessType", 0);
			if (!isWalletRecharge) {
				// For purchases the success text is the buyDesc extra plus "!", which showSuccess
				// displays.
				buyDesc += getIntent().getStringExtra("buyDesc") + "!";
			}
			if ("vip".equals(rechargeType)) {
				vipType = this.getIntent().getIntExtra("vipType", 0);
				renewType = this.getIntent().getIntExtra("renewType", 0);


				if (DebugLog.isDebug)
					DebugLog.d("musicfees", "vipType: " + vipType);
				if (DebugLog.isDebug)
					DebugLog.d("musicfees", "renewType: " + renewType);
				if (DebugLog.isDebug)
					DebugLog.d("musicfees", extraText + "");

			} else if ("music".equals(rechargeType)) {
				vipType = this.getIntent().getIntExtra("vipType", 0);
				renewType = this.getIntent().getIntExtra("renewType", 0);
			}
			// For example renewType 1 gives autoRenew 1; renewType 2 or 0 gives 0.
			autoRenew = renewType == 1 ? 1 : 0;


			if (DebugLog.isDebug)
				DebugLog.d("musicfees", "totalfees: " + totalFees);
			if (DebugLog.isDebug)
				DebugLog.d("musicfees", "rechargeType: " + rechargeType);
			if (DebugLog.isDebug)
				DebugLog.d("musicfees", "months: " + months);
			if (DebugLog.isDebug)
				DebugLog.d("musicfees", "type: " + vipType);

		} catch (Exception e) {
			if (DebugLog.isDebug)
				DebugLog.i("musicfees", e.toString());
		}

	}

	private void initHandlers() {
		this.cardPayHelper = new ActivityWrapper(getActivity());
		this.uiHandler = new UiHandler(getActivity().getMainLooper());
		this.workHandler = new WorkHandler(getWorkLooper());
	}

	/**
	 * Finds every view, sets visibility by mode and registers this instance as click listener,
	 * then shows the recharge form.
	 */
	private void initViews() {
		numsText = (TextView) this.findViewById(R.id.kg_user_vip_m_nums);
		totalFeesText = (TextView) this.findViewById(R.id.kg_user_vip_m_total_fees);
		walletBalanceText = (TextView) this.findViewById(R.id.kg_user_vip_m_wallet_balance);
		walletLayout = (RelativeLayout) this.findViewById(R.id.kg_user_vip_m_wallet);
		alipayLayout = (RelativeLayout) this.findViewById(R.id.kg_user_vip_m_alipay);
		wxPayLayout = (RelativeLayout) this.findViewById(R.id.kg_user_vip_m_wx_pay);
		unpayLayout = (RelativeLayout) this.findViewById(R.id.kg_user_vip_m_unpay);
		unpayCreditLayout = (RelativeLayout) this.findViewById(R.id.kg_user_vip_m_unpay_credit);
		loadingLayout = (LinearLayout) this.findViewById(R.id.kg_user_recharge_loading);
		rechargeLayout = (LinearLayout) this.findViewById(R.id.kg_user_recharge_layout);
		successLayout = (LinearLayout) this.findViewById(R.id.kg_user_recharge_success);
		Button feeInfoButton = (Button) this.findViewById(R.id.kg_user_vip_fees_info);
		dateText = (TextView) this.findViewById(R.id.kg_user_vip_date);
		findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
		{
			TextView nameText = (TextView) this.findViewById(R.id.kg_user_recharge_username);
			TextView uivipName = (TextView) this.findViewById(R.id.kg_user_recharge_userid);
			// The user name and id rows are shown only when a user name is present.
			if (!TextUtils.isEmpty(UserVipHelper.getUserName())) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(UserVipHelper.getUserName() + "");
				uivipName.setVisibility(View.VISIBLE);
				uivipName.setText(UserVipHelper.getUserId() + " )");
			} else {
				nameText.setVisibility(View.GONE);
				uivipName.setVisibility(View.GONE);
			}
		}

		// A wallet recharge hides the user info and the wallet payment row, so the wallet is not
		// offered as the way to pay for its own recharge.
		if (isWalletRecharge == true) {
			findViewById(R.id.user_info_container).setVisibility(View.GONE);
			findViewById(R.id.kg_user_vip_m_wallet).setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.kg_user_wallet_info)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VipInfoIntroActivity.class);
					intent.putExtra("url", "http://m.music.example/html/kcoin.html");
					intent.putExtra("title", "");
					UserPayMathodFragment.this.startActivity(intent);
					BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_KCOIN_INFO_CLICK));
				}
			});
			((TextView) findViewById(R.id.kg_user_wallet_blance)).setText("" + UserVipHelper.getWalletBalance());
			findViewById(R.id.kg_user_wallet_balance_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.kg_user_wallet_balance_layout).setVisibility(View.GONE);
			findViewById(R.id.user_info_container).setVisibility(View.VISIBLE);
			findViewById(R.id.kg_user_vip_m_wallet).setVisibility(View.GONE);
			dateText.setVisibility(View.VISIBLE);
		}
		walletLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wxPayLayout.setOnClickListener(this);
		unpayLayout.setOnClickListener(this);
		unpayCreditLayout.setOnClickListener(this);
		walletBalanceText.setText(UserVipHelper.getWalletBalance());
		// The purchase description is set only for vip or music; otherwise numsText keeps its
		// layout text.
		if (isWalletRecharge == false) {
			if ("vip".equals(rechargeType)) {
				numsText.setText(this.getIntent().getStringExtra("buyDesc"));
				numsText.setCompoundDrawables(null, null, null, null);
			} else if ("music".equals(rechargeType)) {
				numsText.setText(this.getIntent().getStringExtra("buyDesc"));
				numsText.setCompoundDrawables(null, null, null, null);
			}
		}
		totalFeesText.setText(FeeChecker.formatPrice(totalFees) + "");
		// The fee info button and date are hidden in both modes, overriding the earlier visibility
		// of dateText.
		feeInfoButton.setVisibility(View.GONE);
		dateText.setVisibility(View.GONE);

		showRechargeForm();

		feeInfoButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Each of the three show methods leaves exactly one of the loading, recharge and success
	 * layouts visible.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		rechargeLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
	}

	private void showRechargeForm() {
		loadingLayout.setVisibility(View.GONE);
		rechargeLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
	}

	private void showSuccess() {
		TextView successTypeText = (TextView) this.findViewById(R.id.kg_user_vip_success_type);
		successTypeText.setText(buyDesc);
		loadingLayout.setVisibility(View.GONE);
		rechargeLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Every payment row checks the network first and returns with a toast when offline, before any
	 * dialog or message is posted.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.kg_user_vip_m_wallet) {
			if (!DisplayUtils.isNetworkAvailable(this)) {
				showToast(R.string.no_network);
				return;
			}
			// The balance string is parsed with Double.valueOf; for example totalFees 15 against
			// "12.0" opens the insufficient-balance dialog.
			if (totalFees
					> Double.valueOf(UserVipHelper.getWalletBalance())) {
				DialogClickListener callback = new DialogClickListener() {
					@Override
					public void onPositiveClick() {
						Intent intent = new Intent(context, WalletRechargeActivity.class);
						UserPayMathodFragment.this.startActivity(intent);
						BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_GO_RECHARGE));
					}

					@Override
					public void onOptionClick(DialogOption dialogOption) {

					}

					@Override
					public void onNegativeClick() {
					}
				};
				FeeDialogs.showPopupDialog(context, "", "您当前的酷币余额不足", "", callback);
				BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_BALANCE_NOT_ENOUGH));
			} else {
				// The progress dialog and the wallet payment start only on the positive button of
				// the confirm dialog.
				DialogClickListener callback = new DialogClickListener() {
					@Override
					public void onPositiveClick() {
						progressDialog = DialogHelper.showProgressDialog(getActivity(), null, "", false, false);
						workHandler.sendEmptyMessage(WorkHandler.PAY_BY_WALLET);
					}

					@Override
					public void onOptionClick(DialogOption dialogOption) {

					}

					@Override
					public void onNegativeClick() {
					}
				};

				if ("vip".equals(rechargeType)) {
					FeeDialogs.showPopupDialog(context, "", totalFees + "" +
									VipLevelUtils.getVipName(vipType) + months + "",
							"", callback);
				} else {
					FeeDialogs.showPopupDialog(context, "", totalFees + "" +
									VipLevelUtils.getPackageName(vipType) + months + "",
							"", callback);
				}
			}
			BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_PAY_CLICK));

		} else if (viewId == R.id.kg_user_vip_m_alipay) {
			if (!DisplayUtils.isNetworkAvailable(this)) {
				showToast(R.string.no_network);
				return;
			}
			progressDialog = DialogHelper.showProgressDialog(getActivity(), null, "", false, false);
			// A wallet recharge calls the recharge path directly; a purchase first requests an
			// order with payType and payMode.
			if (isWalletRecharge) {
				workHandler.sendEmptyMessage(WorkHandler.WALLET_BY_ALIPAY);
				BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_RECHARGE_ALIPAY_CLICK));
			} else {
				payType = PAY_TYPE_ALI;
				payMode = 1;
				workHandler.sendEmptyMessage(WorkHandler.REQUEST_ORDER);
				StatisticsDispatcher.dispatch(new VipPaymentTask(9));
				BackgroundServiceUtil
						.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.ALIPAY_CLICK));
			}

			trackPayStep(stepOne);

		} else if (viewId == R.id.kg_user_vip_m_wx_pay) {
			if (!DisplayUtils.isNetworkAvailable(this)) {
				showToast(R.string.no_network);
				return;
			}
			progressDialog = DialogHelper.showProgressDialog(getActivity(), null, "", false, false);
			if (isWalletRecharge) {
				workHandler.sendEmptyMessage(WorkHandler.FEES_TYPE_WALLET_BY_WEIXIN);
			} else {
				payType = PAY_TYPE_WEIXIN;
				payMode = 1;
				workHandler.sendEmptyMessage(WorkHandler.REQUEST_ORDER);
			}

			trackPayStep(stepThree);

		} else if (viewId == R.id.kg_user_vip_m_unpay) {
			if (!DisplayUtils.isNetworkAvailable(this)) {
				showToast(R.string.no_network);
				return;
			}
			progressDialog = DialogHelper.showProgressDialog(getActivity(), null, "", false, false);
			// payMode is set before the branch so onActivityResult can choose stat codes in either
			// mode.
			payMode = 1;
			if (isWalletRecharge) {
				workHandler.sendEmptyMessage(WorkHandler.WALLET_BY_UNIONPAY);
				BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.WALLET_RECHARGE_UNIONPAY_CLICK));
			} else {
				payType = PAY_TYPE_CARD;
				workHandler.sendEmptyMessage(WorkHandler.REQUEST_ORDER);
				StatisticsDispatcher.dispatch(new VipPaymentTask(12));
				BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(),
						EasyTraceIds.UNIONPAY_CLICK));
			}

			trackPayStep(stepFive);

		} else if (viewId == R.id.kg_user_vip_m_unpay_credit) {
			if (!DisplayUtils.isNetworkAvailable(this)) {
				showToast(R.string.no_network);
				return;
			}
			progressDialog = DialogHelper.showProgressDialog(getActivity(), null, "", false, false);
			payMode = 2;
			if (isWalletRecharge) {
				workHandler.sendEmptyMessage(WorkHandler.WALLET_BY_CREDIT_CARD);
				BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.WALLET_RECHARGE_CREDIT_CARD_CLICK));
			} else {
				payType = PAY_TYPE_CARD;
				workHandler.sendEmptyMessage(WorkHandler.REQUEST_ORDER);
				StatisticsDispatcher.dispatch(new VipPaymentTask(15));
				BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(),
						EasyTraceIds.UNIONPAY_CREDIT));
			}
			trackPayStep(stepSeven);

		} else if (R.id.common_title_bar_btn_back == viewId) {
			onBackPressed();
		} else if (R.id.back == viewId) {
			onBackPressed();
		}
	}

	/**
	 * Reads the pay_result extra: "success", "fail" or "cancel", ignoring case; any other value
	 * does nothing. payMode 1 is the plain card row and 2 the credit card row, each with its own
	 * stat task and step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			if (isWalletRecharge == false) {
				uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_PAY_SUCCESS);
				if (this.payMode == 1) {
					StatisticsDispatcher.dispatch(new VipPaymentTask(13));
					BackgroundServiceUtil.trackTask(new PayEventTask(
							getApplicationContext(), EasyTraceIds.UNIONPAY_SUCCESS, totalFees));
				} else if (this.payMode == 2) {
					StatisticsDispatcher.dispatch(new VipPaymentTask(16));
					BackgroundServiceUtil.trackTask(new PayEventTask(
							getApplicationContext(), EasyTraceIds.UNIONPAY_CREDIT, totalFees));
				}
			} else {
				uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_WALLET_RECHARGE_SUCCESS);
			}
		} else if (payResult.equalsIgnoreCase("fail")) {
			showPayError(getString(R.string.pay_fail));
		} else if (payResult.equalsIgnoreCase("cancel")) {
			showCancelToast();
			if (this.payMode == 1) {
				StatisticsDispatcher.dispatch(new VipPaymentTask(14));
				trackPayStep(stepSix);
			} else if (this.payMode == 2) {
				StatisticsDispatcher.dispatch(new VipPaymentTask(17));
				trackPayStep(stepEight);
			}

		}

	}

	/**
	 * Routes success to the purchase or wallet recharge status message on uiHandler.
	 */
	protected void notifyPayFinished() {
		if (isWalletRecharge) {
			sendWalletRechargeSuccess();
		} else {
			sendVipPaySuccess();
		}
	}

	private void sendVipPaySuccess() {
		uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_PAY_SUCCESS);
	}

	private void sendWalletRechargeSuccess() {
		uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_WALLET_RECHARGE_SUCCESS);
	}

	protected void showCancelToast() {
		showPayCancelToast(getString(R.string.kg_pay_cancel));
	}

	/**
	 * Null or empty text is replaced by the generic pay_fail string.
	 */
	protected void showPayError(String errorText) {
		DialogHelper.showAlertDialog(getActivity(), getString(R.string.dialog_save_title),
				TextUtils.isEmpty(errorText) ? getString(R.string.pay_fail) : errorText);
	}

	/**
	 * The toast is built on the UI thread after cancelling the current one; the PAY_CANCEL event
	 * is tracked at once, outside the runnable.
	 */
	public void showPayCancelToast(final String hint) {
		UserPayMathodFragment.this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CustomToast.cancelCurrent();
				toast = CustomToast.showIconToast(getApplicationContext(), R.drawable.kg_vip_toast_icon, hint,
						0);
				toast.show();
			}
		});
		BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.PAY_CANCEL));
	}

	/**
	 * 记录微信支付的预登记的id，等收到广播的时候用来判断是不是需要更新界面。
	 */
	public void payByWeixin(String weixinPayJson) {
		Intent intent = new Intent(this, WXPayEntryActivity.class);
		intent.putExtra("pay_app_type", "player2");
		intent.putExtra("pay_req_json_str", weixinPayJson);
		startActivity(intent);
		try {
			JSONObject json = new JSONObject(weixinPayJson);
			if (json.has("prepayid")) {
				prepayIds.add(json.getString("prepayid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps recharge kind and vipType to the product sent with the order and used by
	 * isSettlementPending. Examples: ("vip", 5) gives 2, ("music", 3) gives 1, and an unmapped
	 * type such as ("vip", 7) gives 0.
	 */
	public int getProduct(String rechargeType, int type) {
		if ("vip".equals(rechargeType)) {
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					return 0;
				case 5:
				case 6:
					return 2;
			}
		} else {
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					return 1;
				case 5:
				case 6:
					return 2;
			}
		}
		return 0;
	}

	/**
	 * Maps recharge kind and vipType to the order type. Examples: ("music", 4) gives 3, ("vip", 4)
	 * gives 1, and any unmapped type gives 1.
	 */
	public int getType(String rechargeType, int type) {
		if ("vip".equals(rechargeType)) {
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					return 1;
				case 5:
					return 1;
				case 6:
					return 3;
			}
		} else {
			switch (type) {
				case 1:
				case 2:
					return 1;
				case 3:
				case 4:
					return 3;
				case 5:
					return 1;
				case 6:
					return 3;
			}
		}
		return 1;
	}

	/**
	 * Passes uiHandler and 1, the value of UI_STATUS_PAY_RESULT, the case that parses the payer's
	 * result string; always returns true.
	 */
	private boolean startAlipay(String payData) {
		PayManager payer = new PayManager();
		payer.pay(getActivity(), uiHandler, 1, payData);
		return true;
	}

	/**
	 * Exceptions from dismiss are caught and printed.
	 */
	private void dismissProgress() {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Known codes map to string resources; an unknown code or non-numeric text yields an empty
	 * string, which showPayError turns into the generic pay_fail text.
	 */
	public String getErrorString(String errorCode) {
		String errorMsg = "";
		try {
			switch (Integer.parseInt(errorCode)) {

				case 4000:
					errorMsg = getString(R.string.alipay_code_4000);
					break;
				case 4001:
					errorMsg = getString(R.string.alipay_code_4001);
					break;
				case 4003:
					errorMsg = getString(R.string.alipay_code_4003);
					break;
				case 4004:
					errorMsg = getString(R.string.alipay_code_4004);
					break;
				case 4005:
					errorMsg = getString(R.string.alipay_code_4005);
					break;
				case 4006:
					errorMsg = getString(R.string.alipay_code_4006);
					break;
				case 4010:
					errorMsg = getString(R.string.alipay_code_4010);
					break;
				case 6000:
					errorMsg = getString(R.string.alipay_code_6000);
					break;
				case 6001:
					errorMsg = getString(R.string.alipay_code_6001);
					break;
				case 6002:
					errorMsg = getString(R.string.alipay_code_6002);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMsg + "";
	}

	/**
	 * Runs on the main looper and makes all view changes; the outer catch prints any exception so
	 * one bad message cannot end the loop.
	 */
	private class UiHandler extends Handler {
		public UiHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// obj is cast to String for every message; each message sent in this class carries
				// a String or null.
				String result = (String) msg.obj;
				if (DebugLog.isDebug)
					DebugLog.i("test", result);
				switch (msg.what) {
					case UiHandler.UI_STATUS_PAY_RESULT:
						dismissProgress();
						if (DebugLog.isDebug)
							DebugLog.i("test", (String) msg.obj);
						try {
							// Cuts the status code out of the payer's result string, ending at
							// "};memo="; a missing marker makes substring throw, which the catch
							// below shows as a generic error.
							String resultStatus = result.substring(result.indexOf("resultStatus=") + 14, result.indexOf("};memo="));
							// "9000" is success and 6001 a user cancel; any other code shows its
							// mapped text from getErrorString.
							if (resultStatus.equals("9000")) {
								StatisticsDispatcher.dispatch(new VipPaymentTask(10));
								if (isWalletRecharge == false) {
									uiHandler.sendEmptyMessage(UI_STATUS_PAY_SUCCESS);
									BackgroundServiceUtil.trackTask(new PayEventTask(
											getApplicationContext(), EasyTraceIds.ALIPAY_SUCCESS, totalFees));
								} else {
									uiHandler.sendEmptyMessage(UI_STATUS_WALLET_RECHARGE_SUCCESS);
								}

							} else {
								if (Integer.parseInt(resultStatus) == 6001) {
									showCancelToast();
									StatisticsDispatcher.dispatch(new VipPaymentTask(11));
									trackPayStep(stepTwo);
								} else {
									showPayError(getErrorString(resultStatus));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							showPayError("");
						}
						break;
					case UiHandler.UI_STATUS_GET_ORDER_RESULT:
						// payResult is written on the work thread before this message is posted;
						// status "1" means an order was created and data holds the payer payload.
						if (null != payResult) {
							if ("1".equals(payResult.status)) {
								if (payType == PAY_TYPE_ALI) {
									startAlipay(payResult.data);
								} else if (payType == PAY_TYPE_CARD) {
									cardPayHelper.showMessage(payResult.data);
								} else if (payType == PAY_TYPE_WEIXIN) {
									// A cached JSON takes precedence over the new order data, and
									// the chosen one is cached.
									String json = TextUtils.isEmpty(weixinPayJson) ? payResult.data : weixinPayJson;
									weixinPayJson = json;
									payByWeixin(json);
								}
								dismissProgress();
							} else {
								dismissProgress();
								showToast(payResult.msg == null ? getString(R.string.pay_net_error) : payResult.msg);
							}
						} else {
							dismissProgress();
							showToast(getString(R.string.pay_init_order_error));
						}
						break;
					case UiHandler.UI_STATUS_TOTAL_FEES:
						if (renewType == 1) {
							totalFeesText.setText(FeeChecker.formatPrice(totalFees) + "");
						} else if (renewType == 2) {
							totalFeesText.setText(FeeChecker.formatPrice(totalFees) + "");
						}
						break;
					case UiHandler.UI_STATUS_LOADING:
						showLoading();
						break;
					case UiHandler.UI_STATUS_RECHARGE_FORM:
						showRechargeForm();
						break;
					// PAY_COMPLETE runs 500 ms later on the work looper.
					case UiHandler.UI_STATUS_PAY_SUCCESS: {
						paySuccess = true;
						showSuccess();
						workHandler.sendEmptyMessageDelayed(WorkHandler.PAY_COMPLETE, 500);
						break;
					}
					// Shows the failure text and broadcasts buy_vip_success with status "0".
					case UiHandler.UI_STATUS_PAY_FAILED:
						FeeDialogs.showPopupDialog(context, "", (String) msg.obj, "", null);
						Intent intent = new Intent("com.zaltatro.viper.action.buy_vip_success");
						intent.putExtra("status", "0");
						intent.putExtra("renewType", renewType);
						BroadcastUtils.send(intent);
						break;
					case UiHandler.UI_STATUS_MODIFY_DATE:
						dateText.setText("升级后的紫钻VIP到期时间:" + UserVipHelper.getVipEndTimeStr());
						break;
					case UiHandler.UI_STATUS_EXCEPTION_PAY:
						FeeDialogs.showPopupDialog(context, "", "网络异常，购买酷币失败，请再次购买\n(若已扣费，再次购买相同商品不会重复扣费，请放心)", "", null);
						break;
					// Broadcasts the recharge with chargeEnterId, shows success and refreshes the
					// balance 2500 ms later on the work looper.
					case UI_STATUS_WALLET_RECHARGE_SUCCESS:
						Intent rechargeIntent = new Intent("com.zaltatro.viper.action.wallet_recharge_success");
						rechargeIntent.putExtra("charge_enter_id", chargeEnterId);
						BroadcastUtils.send(rechargeIntent);
						paySuccess = true;
						showSuccess();
						workHandler.sendEmptyMessageDelayed(WorkHandler.WALLET_RECHARGE_COMPLETE, 2500);
						BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.WALLET_RECHARGE_SUCCESS, totalFees));
						break;
					case UI_HIDE_DIALOG_PROGRESS:
						dismissProgress();
						break;
					case UI_CERT_EXCEPTION_TIP: {
						MessageDialog dialog = new MessageDialog(context);
						dialog.setTitleVisible(false);
						dialog.setButtonMode(0);
						dialog.setPositiveText("");
						dialog.setMessage("该网站的安全证书存在问题（可能由于客户端时间不正确导致，请先校准客户端时间）");
						dialog.show();

						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public final static int UI_STATUS_PAY_RESULT = 1;
		public final static int UI_STATUS_GET_ORDER_RESULT = 2;
		public final static int UI_STATUS_TOTAL_FEES = 101;
		public final static int UI_STATUS_LOADING = 102;
		public final static int UI_STATUS_RECHARGE_FORM = 103;
		public final static int UI_STATUS_MODIFY_DATE = 104;
		public final static int UI_STATUS_PAY_SUCCESS = 105;
		public final static int UI_STATUS_PAY_FAILED = 106;
		public final static int UI_STATUS_TITLE = 107;
		public final static int UI_STATUS_EXCEPTION_PAY = 108;
		public final static int UI_STATUS_WALLET_RECHARGE_SUCCESS = 109;
		public final static int UI_HIDE_DIALOG_PROGRESS = 110;
		public final static int UI_CERT_EXCEPTION_TIP = 111;
	}

	/**
	 * Makes blocking calls off the main thread and reports back only through uiHandler messages;
	 * it writes payResult, payOrderInfo and weixinPayJson, which the main thread also reads.
	 */
	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case WorkHandler.REQUEST_ORDER:
					PayOrderApi payOrderApi = new PayOrderApi(null, -1);

					// For example "music" with vipType 3 orders type 3 and product 1.
					payResult = payOrderApi.requestOrder(payType, payMode, months, UserPayMathodFragment.this.getType(rechargeType, vipType), UserPayMathodFragment.this.getProduct(rechargeType, vipType));
					uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_GET_ORDER_RESULT);

					// Kept for the stat fields that parseOrderField reads.
					if (payResult != null) {
						payOrderInfo = payResult.data;
					}

					break;
				case WorkHandler.PAY_BY_WALLET: {
					// Fee in hundredths: 12.5 becomes 1250, and the cast drops any remainder.
					int totalFees = (int) (UserPayMathodFragment.this.totalFees * 100);

					ListUtils listUtils = new ListUtils();
					WalletPayResult order = listUtils.payByWallet(months, totalFees, null, null);
					// A null order posts no result; only the progress dialog is hidden.
					if (order != null) {
						if (order.getStatus() == 1) {
							uiHandler.sendEmptyMessage(UiHandler.UI_STATUS_PAY_SUCCESS);
							BackgroundServiceUtil.trackTask(new PayEventTask(context, EasyTraceIds.WALLET_PAY_SUCCESS));
						} else {
							// 31401 shows the balance text; every other error code gives the
							// failure dialog empty text.
							if (order.getErrorCode() == 31401) {
								uiHandler.obtainMessage(UiHandler.UI_STATUS_PAY_FAILED, "酷币余额不足").sendToTarget();
							} else if (order.getErrorCode() == 31402) {
								uiHandler.obtainMessage(UiHandler.UI_STATUS_PAY_FAILED, "").sendToTarget();
							} else if (order.getErrorCode() == 31403) {
								uiHandler.obtainMessage(UiHandler.UI_STATUS_PAY_FAILED, "").sendToTarget();
							} else {
								uiHandler.obtainMessage(UiHandler.UI_STATUS_PAY_FAILED, "").sendToTarget();
							}
						}
					}
					// Sent after any result message, so the progress dialog closes in every case.
					uiHandler.sendEmptyMessage(UiHandler.UI_HIDE_DIALOG_PROGRESS);
					break;
				}
				case WorkHandler.FETCH_BALANCE: {
					ListUtils listUtils = new ListUtils();
					listUtils.fetchWalletBalance(getBaseContext());
					try {
						uiHandler.obtainMessage(UiHandler.UI_STATUS_TITLE, UserVipHelper.getWalletBalance() + "").sendToTarget();
					} catch (Exception e) {
						uiHandler.obtainMessage(UiHandler.UI_STATUS_TITLE, "0.0").sendToTarget();
					}
					break;
				}
				// The returned string becomes payOrderInfo; the value "certificate_exception" adds
				// the certificate tip dialog.
				case WorkHandler.WALLET_BY_UNIONPAY: {
					ListUtils listUtils = new ListUtils();
					payOrderInfo = listUtils.rechargeByUnionPay(getActivity(), totalFees, UserVipHelper.getUserId(), null, null);
					uiHandler.sendEmptyMessage(UiHandler.UI_HIDE_DIALOG_PROGRESS);

					if ("certificate_exception".equals(payOrderInfo)) {
						uiHandler.sendEmptyMessage(UiHandler.UI_CERT_EXCEPTION_TIP);
					}

					break;
				}
				case WorkHandler.WALLET_BY_CREDIT_CARD: {
					ListUtils listUtils = new ListUtils();
					payOrderInfo = listUtils.rechargeByCreditCard(getActivity(), totalFees, UserVipHelper.getUserId(), null, null);
					uiHandler.sendEmptyMessage(UiHandler.UI_HIDE_DIALOG_PROGRESS);

					if ("certificate_exception".equals(payOrderInfo)) {
						uiHandler.sendEmptyMessage(UiHandler.UI_CERT_EXCEPTION_TIP);
					}

					break;
				}
				case WorkHandler.WALLET_BY_ALIPAY: {
					ListUtils listUtils = new ListUtils();
					payOrderInfo = listUtils.rechargeByAlipay(getActivity(), totalFees, UserVipHelper.getUserId(), null, null, uiHandler);

					uiHandler.sendEmptyMessage(UiHandler.UI_HIDE_DIALOG_PROGRESS);

					if ("certificate_exception".equals(payOrderInfo)) {
						uiHandler.sendEmptyMessage(UiHandler.UI_CERT_EXCEPTION_TIP);
					}

					break;
				}
				// Reuses the cached JSON and requests a new recharge order only when the cache is
				// empty.
				case WorkHandler.FEES_TYPE_WALLET_BY_WEIXIN: {
					String json;
					if (TextUtils.isEmpty(weixinPayJson)) {
						json = new ListUtils().rechargeByWeixin(getActivity(), totalFees, UserVipHelper.getUserId(), null, null);
						weixinPayJson = json;
						if ("certificate_exception".equals(weixinPayJson)) {
							uiHandler.sendEmptyMessage(UiHandler.UI_CERT_EXCEPTION_TIP);
						}
					} else {
						json = weixinPayJson;
					}
					payOrderInfo = json;
					if (!TextUtils.isEmpty(json)) {
						payByWeixin(json);
					}
					uiHandler.sendEmptyMessage(UiHandler.UI_HIDE_DIALOG_PROGRESS);
					break;
				}
				// Requests the balance and broadcasts the change, which makes payReceiver refresh
				// walletBalanceText.
				case WorkHandler.WALLET_RECHARGE_COMPLETE: {
					new WalletBalanceProtocol().requestBalance(context);
					BroadcastUtils.send(new Intent("com.zaltatro.viper.action.wallet_balance_change"));
					break;
				}
				case WorkHandler.FETCH_DATE: {
					UserVipManager.refreshVipMusicInfoQuietly();
					break;
				}
				// Blocks back via payPending, refreshes account info, schedules COMPLETE in 1000
				// ms and broadcasts buy_vip_success with status "1".
				case WorkHandler.PAY_COMPLETE: {
					payPending = true;
					UserVipManager.refreshVipMusicInfoQuietly();
					workHandler.sendEmptyMessageDelayed(WorkHandler.COMPLETE, 1000);

					Intent intent = new Intent();
					intent.setAction("com.zaltatro.viper.action.buy_vip_success");
					intent.putExtra("status", "1");
					intent.putExtra("renewType", renewType);
					BroadcastUtils.send(intent);
					if (DebugLog.isDebug)
						DebugLog.e("musicfees", "status: 1 renewType:　" + renewType);
					BackgroundServiceUtil.trackTask(new PayEventTask(getApplicationContext(), EasyTraceIds.VIP_PAY_COMPLETE, totalFees));

					break;
				}
				// isPaymentUnsettled is false only when success was seen but the account still
				// matches the snapshot, and only then is another refresh made.
				case WorkHandler.COMPLETE: {
					// account info not updated yet: refresh once more before closing
					if (!isPaymentUnsettled()) {
						// A wallet recharge refreshes once and does not wait.
						if (isWalletRecharge) {
							new WalletBalanceProtocol().requestBalance(context);
							BroadcastUtils.send(new Intent("com.zaltatro.viper.action.wallet_balance_change"));
							queryRetried = true;
						} else {
							UserVipManager.refreshVipMusicInfoQuietly();
							// A purchase re-posts COMPLETE once, 3000 ms later, while the account
							// still matches; queryRetried stops a second retry.
							if (!isPaymentUnsettled() && !queryRetried) {
								sendEmptyMessageDelayed(COMPLETE, 3000);
								queryRetried = true;
								return;
							}
						}
					}
					// All other paths clear payPending and the blocking dialog; the activity
					// finishes only if back was pressed meanwhile.
					payPending = false;
					dismissProgressDialog();

					if (exitRequested) {
						Intent intent = new Intent("com.zaltatro.viper.action.user_pay_finished");
						intent.putExtra("is_pay_success", paySuccess);
						intent.putExtra("is_wallet_recharge", isWalletRecharge);
						BroadcastUtils.send(intent);
						finish();
					}
					break;
				}
			}
		}

		public final static int REQUEST_ORDER = 1;
		public final static int FETCH_BALANCE = 4;
		public final static int PAY_BY_WALLET = 5;
		public final static int WALLET_BY_ALIPAY = 6;
		public final static int WALLET_BY_UNIONPAY = 7;
		public final static int WALLET_BY_CREDIT_CARD = 8;
		public final static int WALLET_RECHARGE_COMPLETE = 11;
		public final static int COMPLETE = 12;
		public final static int FETCH_DATE = 9;
		public final static int PAY_COMPLETE = 10;
		public final static int FEES_TYPE_WALLET_BY_WEIXIN = 13;
	}

	/**
	 * 获得界面左上角标题显示内容
	 */
	private String getTitleText() {
		String title = "";
		return title;
	}

	/**
	 * True when the snapshot level was 1 and the current raw level is 3.
	 */
	private boolean isAccountUpgraded() {
		return this.accountType == 1 && UserVipHelper.getVipLevelRaw() == 3;
	}

	/**
	 * Both values must be decimal millisecond strings, or Long.parseLong throws
	 * NumberFormatException; a positive difference means the end time moved later.
	 */
	private boolean isVipExpiryExtended() {
		return Long.parseLong(UserVipHelper.getVipEndTimeMillis()) - Long.parseLong(this.vipExpireSnapshot) > 0;
	}

	private boolean isMusicExpiryExtended() {
		return Long.parseLong(UserVipHelper.getMusicEndTimeMillis()) - Long.parseLong(this.musicExpireSnapshot) > 0;
	}

	/**
	 * Records balance, raw level and both end times before any payment; all later change checks
	 * compare against these.
	 */
	private void loadBalanceSnapshot() {
		this.balanceSnapshot = Double.valueOf(UserVipHelper.getWalletBalance());
		this.accountType = UserVipHelper.getVipLevelRaw();
		this.musicExpireSnapshot = UserVipHelper.getMusicEndTimeMillis();
		this.vipExpireSnapshot = UserVipHelper.getVipEndTimeMillis();
	}

	/**
	 * Returns true when no success was seen, or when the account already differs from the
	 * snapshot: a changed balance for a wallet recharge, or a moved expiry or level per
	 * isSettlementPending for a purchase.
	 */
	private boolean isPaymentUnsettled() {
		if (!paySuccess) {
			return true;
		}
		if (isWalletRecharge && balanceSnapshot != Double.valueOf(UserVipHelper.getWalletBalance())) {
			return true;
		}
		return !isWalletRecharge && isSettlementPending();
	}

	/**
	 * Product 0 checks music expiry. Product 1 checks vip expiry, except type 3 with snapshot
	 * level 1, which checks the level. Product 2 checks the level only when music expiry moved,
	 * snapshot level was 1 and type is 3, else vip expiry. Example: "music", vipType 3 gives
	 * product 1, type 3, so a level-1 account is tested for level 3.
	 */
	private boolean isSettlementPending() {
		int product = getProduct(rechargeType, vipType);
		int type = getType(rechargeType, vipType);
		if (product == 0) {
			return isMusicExpiryExtended();
		} else if (product == 1) {
			if (type == 1) {
				return isVipExpiryExtended();
			} else if (type == 3) {
				if (accountType == 1) {
					return isAccountUpgraded();
				}
				return isVipExpiryExtended();
			}
		} else if (product == 2) {
			if (!isMusicExpiryExtended() || !(accountType == 1 && type == 3)) {
				return isVipExpiryExtended();
			}
			return isAccountUpgraded();
		}
		return false;
	}

	/**
	 * A wallet recharge leaves at once unless success was seen and the account still matches;
	 * user_pay_finished is sent only after success. Otherwise the pending 11
	 * (WALLET_RECHARGE_COMPLETE) is dropped, 12 (COMPLETE) runs now, and exitRequested makes
	 * COMPLETE finish. A purchase is blocked while payPending.
	 */
	@Override
	public void onBackPressed() {
		if (isWalletRecharge) {
			if (!paySuccess || isPaymentUnsettled()) {
				if (paySuccess) {
					Intent intent = new Intent("com.zaltatro.viper.action.user_pay_finished");
					intent.putExtra("is_pay_success", paySuccess);
					intent.putExtra("is_wallet_recharge", isWalletRecharge);
					BroadcastUtils.send(intent);
					super.onBackPressed();
				} else {
					super.onBackPressed();
				}
				return;
			}
			this.workHandler.removeMessages(11);
			this.workHandler.sendEmptyMessage(12);
			showCannotCacenlProgressDialog();
			exitRequested = true;
			return;
		}
		if (payPending) {
			showCannotCacenlProgressDialog();
			exitRequested = true;
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Wallet recharges use codes 4004 to 4011, businessType 1 uses 3030 to 3037 and businessType 2
	 * uses 3010 to 3017; for example a recharge cancel at step four sends 4007 with the prepay id.
	 */
	private void trackPayStep(int step) {
		if (isWalletRecharge) {
			switch (step) {
				case stepOne:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4004));
					break;
				case stepTwo:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4005, parseOrderField(1)));
					break;
				case stepThree:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4006));
					break;
				case stepFour:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4007, parseOrderField(2)));
					break;
				case stepFive:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4008));
					break;
				case stepSix:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4009, parseOrderField(3)));
					break;
				case stepSeven:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4010));
					break;
				case stepEight:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 4011, parseOrderField(3)));
					break;
			}
		} else if (businessType == 1) {
			switch (step) {
				case stepOne:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3030));
					break;
				case stepTwo:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3031, parseOrderField(1)));
					break;
				case stepThree:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3032));
					break;
				case stepFour:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3033, parseOrderField(2)));
					break;
				case stepFive:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3034));
					break;
				case stepSix:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3035, parseOrderField(3)));
					break;
				case stepSeven:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3036));
					break;
				case stepEight:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3037, parseOrderField(3)));
					break;
			}
		} else if (businessType == 2) {
			switch (step) {
				case stepOne:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3010));
					break;
				case stepTwo:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3011, parseOrderField(1)));
					break;
				case stepThree:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3012));
					break;
				case stepFour:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3013, parseOrderField(2)));
					break;
				case stepFive:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3014));
					break;
				case stepSix:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3015, parseOrderField(3)));
					break;
				case stepSeven:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3016));
					break;
				case stepEight:
					CsccStatisticsSender.sendChargeStat(new ChargeStatParams(getChargeEnterId(), 3017, parseOrderField(3)));
					break;
			}
		}
	}

	/**
	 * type 1：支付宝订单号，2：微信prepayid，3：完整订单信息
	 */
	private String parseOrderField(int type) {
		if (TextUtils.isEmpty(this.payOrderInfo)) {
			return "";
		}
		String result = "";
		try {
			if (type == 1) {
				int start = this.payOrderInfo.indexOf("out_trade_no=") + 13;
				int end = this.payOrderInfo.indexOf("&partner");
				return this.payOrderInfo.substring(start, end);
			} else if (type == 2) {
				return new JSONObject(this.payOrderInfo).optString("prepayid", "");
			} else if (type == 3) {
				return this.payOrderInfo;
			} else {
				return result;
			}
		} catch (Exception e) {
			return result;
		}
	}

	public int getChargeEnterId() {
		return chargeEnterId;
	}

	/**
	 * Local broadcast action for Weixin results; payReceiver reads its resultCode and prepayId
	 * extras.
	 */
	private final static String ACTION_ACTION_WXPAY_RESULT = "com.zaltatro.android.action.wxpay.result";
}
