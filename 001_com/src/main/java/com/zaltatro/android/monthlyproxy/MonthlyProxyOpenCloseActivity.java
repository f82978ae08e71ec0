/*
 * Lets the user enter a phone number, get an SMS verification code, and submit that code to
 * subscribe to, unsubscribe from, try, cancel or refresh a carrier's monthly proxy service. Clicks
 * on the UI thread post request codes to workHandler, which runs on the looper from
 * getWorkLooper(), makes each request in sequence and posts an outcome code to uiHandler, which
 * shows toasts and dialogs. subUnicomStatus comes from the launching intent and sets the button
 * label, which request follows a verified code and which result dialog appears. A code must first
 * be sent (workSendVcode stores UnicomProxyHelper.phoneNum) and then verified by requestVerifyCode
 * before any open, query or refresh request is posted.
 */
package com.zaltatro.android.monthlyproxy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.data.AccountInfo;
import com.zaltatro.common.business.carrier.LoginCodeSender;
import com.zaltatro.common.business.carrier.TokenAuthQuery;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.entity.LoginCodeResult;
import com.zaltatro.common.business.unicom.entity.ActivityResult;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.business.unicom.protocol.UnicomActivityRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomOpenRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomOrderRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomStatusLoader;
import com.zaltatro.common.business.unicom.protocol.UnicomTimeRequest;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for a single proxy action whose kind is fixed by the status passed in the launching
 * intent; the status can change while a request runs.
 */
public class MonthlyProxyOpenCloseActivity extends DelegateActivity {
	
	/**
	 * Intent extra read in onCreate and given to applyStatus; it defaults to 0, which matches no
	 * status branch, so the button keeps the label from the layout.
	 */
	public final static String SUBSCRIBEINFO = "subscribe_info";
	/**
	 * Compared with openIdType in workOpen. OPEN_NO_TRY is also written into subUnicomStatus,
	 * where its value 2 makes showResultDialog take its result == 2 branch.
	 */
	public final static int OPEN_TRY=1;
	public final static int OPEN_NO_TRY =2;
	
	/**
	 * Read from the "openId" extra. 1 and 2 pick the two UnicomOpenRequest calls; any other value
	 * makes workOpen fall back to UnicomStatusLoader.fetchUnicomStatus. The already-opened dialog
	 * sets it to 2.
	 */
	private int openIdType = 0;
	
	/**
	 * Current action status: 1 or 5 routes a verified code to workOpen, 2 and 4 to workQueryTime,
	 * 3 to workQueryTry, 10 to workRefreshStatus; request results may overwrite it before the
	 * result dialog reads it.
	 */
	private int subUnicomStatus = 0;
	

	private Context context ;
	private String phoneNumber;
	Button getVcodeButton;
	TextView noticeTitleView;
	TextView noticeContentView;
	Button openProxyButton;

	private EditText phoneNumEdit, vcodeEdit;
	
	private ProgressDialog progressDialog;
	private CommonDialog alreadyOpenDialog;
	
	private final int maxRetries = 5;
	
	/**
	 * Derived from subUnicomStatus by isOpenStatus in applyStatus; passed to fetchUnicomStatus,
	 * and in workOpen it decides whether a success code records the proxy as on or off.
	 */
	private boolean isSubscribing = true;
	
	/**
	 * The countdown handler decrements before it displays, so starting at 31 the button shows 30
	 * on the first tick and counts down to 1.
	 */
	private static int defaultCountdownSeconds = 31;
	/**
	 * Read from the "path_access_to_unicom" extra; after a successful subscribe it selects which
	 * pair of statistics events is sent, and 0 sends none.
	 */
	private int pathAccessToUnicom = 0;
	// for count down
	Timer timer;

	// messages handled on the work looper
	private static final int workOpen = 1;
	private static final int workQueryTime = 3;
	private static final int workRequestVcode = 5;
	private static final int workRefreshStatus = 8;
	private static final int workSendVcode = 9;
	private static final int workLoadNotice = 10;
	private static final int workQueryTry = 3863;
	
	/**
	 * Each case makes its request synchronously on this looper and reports the outcome to the
	 * screen only by posting a msg* code to uiHandler.
	 */
	private final Handler workHandler = new Handler(getWorkLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every work message is dropped with a toast while there is no network, before any
			// request is made.
			if (!DisplayUtils.isNetworkAvailable(context)) {
				showToast(R.string.no_network);
				return;
			}
			// Results that arrive after the activity starts finishing are not acted on.
			if (isFinishing())
				return;
			
			switch (msg.what) {
			case workOpen: {
				
				// Any workOpen outcome that no returning branch below handles, including a
				// non-matching card, ends at msgOperationFailed.
				if (UnicomProxyHelper.isChinaUnicomCard()) {
					UnicomResult result ;
					// openIdType picks the request: 2 opens without a trial, 1 opens with a trial,
					// anything else only queries the current status with the code stored in
					// UnicomProxyHelper.sim.
					if(openIdType == OPEN_NO_TRY) {
						UnicomOpenRequest request = new UnicomOpenRequest();
						result = request.openNoTry();
					} else if(openIdType == OPEN_TRY) {
						UnicomOpenRequest request = new UnicomOpenRequest();
						result = request.openTry();
					} else {
						UnicomStatusLoader loader = new UnicomStatusLoader();
						result = loader.fetchUnicomStatus(UnicomProxyHelper.sim, UnicomProxyHelper.phoneNum, UnicomProxyHelper.serverSid, isSubscribing);
					}
					
					String code = result.getResultCode();
					// A missing result code is treated as a failed request; when subscribing,
					// syncUnicomProxy is tried instead, and its success still shows the result
					// dialog for the current status.
					if (TextUtils.isEmpty(code)) {
						if (isSubscribing) {
							boolean success = UnicomProxyHelper.syncUnicomProxy();
							if (success) {
								uiHandler.sendEmptyMessage(msgShowResult);
								
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 16));
								return;
							}
							uiHandler.sendEmptyMessage(msgNetworkError);
							return;
						}
						uiHandler.sendEmptyMessage(msgNetworkError);
						return;
					}
					if (code.equals("") || code.equals("") || code.equals("")) {
						uiHandler.sendEmptyMessage(msgShowAlreadyOpened);
						return;
					}
					if ("000000".equals(code)) { // 返回成功
						if (isSubscribing) {
							// set only for status 6, selects the first event of each pair below
							boolean isOn = false;
							if(6 == result.getStatus()) {
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 73));
								isOn = true;
							} else if(1 == result.getStatus()) {
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 74));
							}
							// Example: pathAccessToUnicom 2 sends event 77 when the server status
							// was 6 and 78 otherwise.
							int event = 0;
							switch(pathAccessToUnicom) {
							case 1:
								event = isOn ? 75 : 76;
							break;
							case 2:
								event = isOn ? 77 : 78;
							break;
							case 3:
								event = isOn ? 83 : 84;
							break;
							case 4:
								event = isOn ? 88 : 89;
							break;
							}
							if (pathAccessToUnicom != 0) {
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, event));
							}

							
							// A server status of 4 is recorded as off with its unsubscribe times,
							// and subUnicomStatus becomes 2, so msgShowResult shows the
							// unsubscribe result dialog instead of the subscribe one.
							if (result.getStatus() == 4 && subUnicomStatus != 5) {
								subUnicomStatus = OPEN_NO_TRY;
								UnicomProxyHelper.unicomProxyOffUnsubTime(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum,result.getEndTime(), result.getStartTime());
								uiHandler.sendEmptyMessage(msgShowResult);
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 10));
								return;
							}
							// Records the proxy as on with the server's end and current times
							// before the result dialog is queued, so the dialog reads updated
							// settings.
							UnicomProxyHelper.unicomProxyOn2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum,result.getEndTime(), result.getCurrentTime());
							uiHandler.sendEmptyMessage(msgShowResult);
							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 16));
							
							// The activity content request runs only while an enabled entity is
							// set, and the entity is cleared afterwards, so it runs once per
							// entity even if the request fails.
							if(UnicomProxyHelper.getUnicomEntity() != null && UnicomProxyHelper.getUnicomEntity().isEnabled()) {
								UnicomActivityRequest unicomActivityRequest = new UnicomActivityRequest();
								ActivityResult activityInfo = unicomActivityRequest.request(UnicomProxyHelper.phoneNum);
								if(activityInfo.isSuccess()) {
									Intent intent = new Intent("com.zaltatro.android.notification_unicom_activity_refresh");
									intent.putExtra("activity_key", activityInfo.getContent());
									BroadcastUtils.send(intent);
								}
								UnicomProxyHelper.setUnicomEntity(null);
							}
							UnicomProxyHelper.notifyProxyOn(MonthlyProxyOpenCloseActivity.this);
							return;
						}
						// Success when not subscribing (statuses outside isOpenStatus) records the
						// proxy as off at the server's current time.
						UnicomProxyHelper.unicomProxyOff2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum, result.getCurrentTime());
						uiHandler.sendEmptyMessage(msgShowResult);
						
						StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 18));
						return;
					}
					if ("".equals(code) || "".equals(code)) {
						uiHandler.sendEmptyMessage(msgVcodeError);
						return;
					}
					if (""
							.equals(code)) {
						UnicomProxyHelper.unicomProxyOn2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum, result.getEndTime(),
								result.getCurrentTime());
						
						uiHandler.sendEmptyMessage(msgAlreadyOpen);
						return;
					}
					if ("".equals(code)) {
						// Only the non-subscribing case is handled; when subscribing, control
						// leaves the chain and reaches msgOperationFailed.
						if (!isSubscribing) {
							subUnicomStatus = OPEN_NO_TRY;
							UnicomProxyHelper.unicomProxyOff2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum, result.getCurrentTime());
							uiHandler.sendEmptyMessage(msgShowUnsubResult);
							return;
						}
					} else if ("1601".equals(code) || code.startsWith("16")) {
						String reason = result.getMessage();
						if (TextUtils.isEmpty(reason)) {
							if (isSubscribing) {
								reason = "";
							} else {
								reason = "";
							}
						}
						
						Message msg2 = uiHandler.obtainMessage( msgShowReason);
						msg2.obj = reason;
						uiHandler.sendMessage(msg2);
						return;
					}
				}
				uiHandler.sendEmptyMessage(msgOperationFailed);
				break;
			}
			// Trial request for statuses 3 and 4; the status query is sent with a null third
			// argument, unlike workOpen, and nothing is reported when the card or stored phone
			// number fails the check.
			case workQueryTry: {
				
				if (UnicomProxyHelper.isChinaUnicomCard() && DisplayUtils.isValidPhone(UnicomProxyHelper.phoneNum)) {
					UnicomStatusLoader request = new UnicomStatusLoader();
					UnicomResult result = request.fetchUnicomStatus(UnicomProxyHelper.sim,
							UnicomProxyHelper.phoneNum, null, isSubscribing);
					String code = result.getResultCode();
					if (TextUtils.isEmpty(code)) {
						uiHandler.sendEmptyMessage(msgNetworkError);
					} else if ("000000".equals(code)) { // 返回成功
						// Status 3 records the trial with its current, end and left times, unless
						// the server reports status 4, which is handled as in workOpen.
						if (subUnicomStatus == 3) {

							if (result.getStatus() == 4 && subUnicomStatus != 5) {
								subUnicomStatus = OPEN_NO_TRY;
								UnicomProxyHelper.unicomProxyOffUnsubTime(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum,result.getEndTime(), result.getStartTime());
								uiHandler.sendEmptyMessage(msgShowResult);
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 10));
							} else {
								StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 17));
								UnicomProxyHelper.unicomProxyTry2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum,result.getCurrentTime(),result.getEndTime(),result.getLeftTime());
								uiHandler.sendEmptyMessage(msgShowResult);
								
							}
							// The proxy-on notification follows both the trial and the status-4
							// branch.
							UnicomProxyHelper.notifyProxyOn(MonthlyProxyOpenCloseActivity.this);
						} else if (subUnicomStatus == 4) {
							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 20));
							UnicomProxyHelper.unicomProxyCancelTry(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum, result.getEndTime(), result.getStartTime());
							uiHandler.sendEmptyMessage(msgShowResult);
						}
					} else if ("".equals(code)) {
						uiHandler.sendEmptyMessage(msgRegionUnsupported);
					} else if ("".equals(code)) {
						uiHandler.sendEmptyMessage(msgShowTryResult);
					} else if ("".equals(code) || "".equals(code)) {
						uiHandler.sendEmptyMessage(msgNoTryService);
					} else if ("".equals(code) || "".equals(code)) {
						uiHandler.sendEmptyMessage(msgVcodeError);
					} else if ("".equals(code) && subUnicomStatus == 3) {
						StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 17));
						UnicomProxyHelper.unicomProxyTry2(PeriodUtils.getSim(), UnicomProxyHelper.phoneNum,
								result.getCurrentTime(), result.getEndTime(), result.getLeftTime());
					
						uiHandler.sendEmptyMessage(msgShowResult);
					} else if ("1601".equals(code) || code.startsWith("16")) {
						String reason = result.getMessage();
						if (TextUtils.isEmpty(reason)) {
							if (subUnicomStatus == 3) {
								reason = "";
							} else {
								reason = "取消试用出错";
							}
						}
						Message msg2 = uiHandler.obtainMessage(msgShowReason);
						msg2.obj = reason;
						uiHandler.sendMessage(msg2);
					} else if ("".equals(code)) {
						uiHandler.sendEmptyMessage(msgTryUsed);
					} else {
						uiHandler.sendEmptyMessage(msgOperationFailed);
					}
				}
				break;
			}
			// Reached for statuses 2 and 4 after the code is verified. A successful time query
			// resets the stored status and then posts workOpen (status 2) or workQueryTry (status
			// 4), so a second request runs on this looper.
			case workQueryTime: {
				if (UnicomProxyHelper.isChinaUnicomCard() && DisplayUtils.isValidPhone(UnicomProxyHelper.phoneNum)) {
					UnicomTimeRequest request = new UnicomTimeRequest();
					UnicomResult result = request.request(UnicomProxyHelper.phoneNum);
					String code = result.getResultCode();
					if (TextUtils.isEmpty(code)) {
						uiHandler.sendEmptyMessage(msgNetworkError);
					} else if(code.equals("time_error")) {
						uiHandler.sendEmptyMessage(msgNetworkError);
					} else if (code.equals("000000")) {
						// A success code without isSuccess means the phone has nothing to cancel,
						// shown as the no-service message for the matching status.
						if (result.isSuccess()) {
							UnicomProxyHelper.resetUnicomProxyStatus(PeriodUtils.getSim(), result);
							if (subUnicomStatus == 2) {
								workHandler.sendEmptyMessage(workOpen);
							} else if (subUnicomStatus == 4) {
								workHandler.sendEmptyMessage(workQueryTry);
							} 
						} else if (subUnicomStatus == 2) {
							uiHandler.sendEmptyMessage(msgNoService);
						} else if (subUnicomStatus == 4) {
							uiHandler.sendEmptyMessage(msgNoTryService);
						} 
					} else {
						uiHandler.sendEmptyMessage(msgOperationFailed);
					}

				} else {
					uiHandler.sendEmptyMessage(msgOperationFailed);
				}
				break;
			}
			// Only forwards to workSendVcode; status 10 posts workSendVcode directly, so both
			// paths send the same request.
			case workRequestVcode: {
				workHandler.sendEmptyMessage(workSendVcode);
				break;
			}
			// Status 10 flow: queries the order for the current period with the verified code in
			// UnicomProxyHelper.sim, stores it, and broadcasts a settings refresh before choosing
			// a dialog.
			case workRefreshStatus: {
				if (UnicomProxyHelper.isChinaUnicomCard() && DisplayUtils.isValidPhone(UnicomProxyHelper.phoneNum)) {
					UnicomOrderRequest request = new UnicomOrderRequest();
					String period = PeriodUtils.getSim();
					UnicomResult result = request.request(UnicomProxyHelper.phoneNum, period,
							UnicomProxyHelper.sim);
					result.setPhoneNumber(UnicomProxyHelper.phoneNum);
					String code = result.getResultCode();
					if ("000000".equals(code)) { // 返回成功
						UnicomProxyHelper.resetUnicomProxyStatus(period, result);
						if (DebugLog.enabled) {
							DebugLog.log("unicom", "notification_setting_refresh");
						}
						BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
						// Server status 1 shows the result dialog for status 10; any other status
						// offers to subscribe through the open dialog.
						if(result.getStatus() == 1) {
							uiHandler.sendEmptyMessage(msgShowResult);
							
							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 47));
						} else {
							uiHandler.sendEmptyMessage(msgShowOpenDialog);
						}
						// The notification is sent only if resetUnicomProxyStatus left the proxy
						// marked on.
						if(UnicomProxyHelper.isUnicomProxyOn()) {
							UnicomProxyHelper.notifyProxyOn(MonthlyProxyOpenCloseActivity.this);
						}
					} else if ("".equals(code)
							|| "".equals(code)) {
						uiHandler.sendEmptyMessage(msgShowOpenDialog);
					} else if ("".equals(code)) {
						uiHandler.sendEmptyMessage(msgVcodeError);
					} else if ("".equals(code)) {
						uiHandler.sendEmptyMessage(msgOperationFailed);
					} else if ("".equals(code)
							|| "".equals(code)) {
						uiHandler.sendEmptyMessage(msgVcodeError);
					} else {
						uiHandler.sendEmptyMessage(msgNetworkError);
					}
				
			} else {
				uiHandler.sendEmptyMessage(msgOperationFailed);
			}
			break;
			}
			// Does nothing when no phone number was read from the field. On success the number
			// becomes UnicomProxyHelper.phoneNum, which the open button later requires to match
			// the field.
			case workSendVcode: {
				if (!TextUtils.isEmpty(phoneNumber)) {
					LoginCodeSender sender = new LoginCodeSender();
					LoginCodeResult result = sender.sendLoginCode(context, phoneNumber);
					String status = result.getReturnCode();
					if ("000000".equals(status)) {
						UnicomProxyHelper.phoneNum = phoneNumber;
						uiHandler.sendEmptyMessage(msgVcodeSent);
					} else if ("".equals(status)) {
						uiHandler.sendEmptyMessage(msgSendCodeFailed);
					} else if ("".equals(status)) {
						uiHandler.sendEmptyMessage(msgShowOpenDialog);
					} else {
						// The raw return code goes into obj, but the msgOperationFailed case shows
						// a fixed toast and does not read it.
						Message msg1 = Message.obtain();
						msg1.what = msgOperationFailed;
						msg1.obj = result.getReturnCode();
						uiHandler.sendMessage(msg1);
					} 
				}
				break;
			}
			case workLoadNotice: {
				HashMap<String, Spanned> texts = new NoticeTextProvider().getNoticeTexts();
				if (texts != null) {
					uiHandler.obtainMessage(msgNoticeTexts, texts).sendToTarget();
				}
				break;
			}
			} // end switch
		} // end message
	};

	// messages handled on the main looper
	private static final int msgVcodeSent = 0;
	private static final int msgOperationFailed = 1;
	private static final int msgAlreadyOpen = 2;
	private static final int msgShowResult = 3;
	private static final int msgFinish = 4;
	private static final int msgNoService = 5;
	private static final int msgVcodeError = 6;
	private static final int msgRegionUnsupported = 7;
	private static final int msgNetworkError = 8;
	
	private static final int msgShowTryResult = 3864;
	private static final int msgNoTryService = 3865;
	
	private static final int msgShowUnsubResult = 3872;
	private static final int msgSendCodeFailed = 3873;
	private static final int msgShowOpenDialog = 3874;
	private static final int msgShowProgress = 3875;
	
	private static final int msgShowReason = 3892;
	private static final int msgNoticeTexts = 3893;
	private static final int msgDismissProgress = 3894;
	private static final int msgTryUsed = 3895;
	private static final int msgShowAlreadyOpened = 3896;

	/**
	 * Created with no looper argument during construction, so it handles messages on the main
	 * thread, where dialogs and views may be used.
	 */
	private final Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Dialog dialog;
			if (isFinishing()) {
				return;
			}
			// Every outcome first removes the progress dialog that was shown before its request
			// was posted.
			dismissProgressDialog();
			switch(msg.what) {
			// Resets the counter and starts the one-second timer that disables the code button
			// until the countdown ends.
			case msgVcodeSent:
				
				showToast("发送成功, 请稍后查收短信。");
				countdownSeconds = defaultCountdownSeconds;
				startCountdown(); //启动按钮倒计时
				break;
			case msgOperationFailed:
				showToast("此次操作失败。");
				break;
			case msgAlreadyOpen: 
			{
				dialog = createMessageDialog("您的手机号此前已开通本服务, 无需重复开通(重复开通不会重复扣费)。",  R.string.dialog_ok);
				// Dismissing the dialog broadcasts a main-screen refresh and closes the activity,
				// whichever way it is dismissed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						BroadcastUtils.send(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
						finish();
					}
				});
				dialog.show();
				break;
			}
			case msgShowResult:
			{
				// Reads subUnicomStatus when the message is handled, so a value changed by the
				// work branch (such as 2) selects the dialog text.
				showResultDialog(subUnicomStatus);
				break;
			}
			case msgFinish: 
				showToast("");
				
				BroadcastUtils.send(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
				finish();
				break;

			case msgNoService: {
				
				createMessageDialog("该手机号没有订购联通包月服务。", R.string.btn_iknow)
						.show();
				break;
			}
			case msgVcodeError: {
				showToast("验证码已过期或者验证码错误。");
				break;
			}
			case msgRegionUnsupported: {
				createMessageDialog("抱歉，您的手机号所属省份运营商暂未开放此服务。",
						R.string.btn_iknow).show();
				break;
			}
			case msgNetworkError: {
				showToast("");
				break;
			}
			case msgShowTryResult: {
				
				showResultDialog(7);
				break;
			}
			case msgNoTryService: {
				
				showToast("该手机号没有试用联通包月服务。" );
				break;
			}
			case msgShowUnsubResult:{
				
				showResultDialog(9);
				break;
			}
			case msgSendCodeFailed: {
				showToast("");
				break;
			}
			case msgShowOpenDialog: {
				createOpenDialog().show();
				break;
			}
			// Falls back to a fixed text when obj is null, not a String, or empty.
			case msgShowReason: {
				Object obj = msg.obj;
				String text;
				if (obj == null || !(obj instanceof String) || TextUtils.isEmpty(text = (String) obj))
					text = "";

				dialog = createMessageDialog(text,R.string.btn_iknow);
				dialog.show();
				break;
			}
			case msgNoticeTexts: {
				@SuppressWarnings("unchecked")
				HashMap<String, Spanned> texts = (HashMap<String, Spanned>) msg.obj;
				if(subUnicomStatus == 1 || subUnicomStatus == 5) {
					openProxyButton.setText(R.string.confirm_services);
					noticeTitleView.setText("");
					noticeContentView.setText(texts.get("open"));
				} else if(subUnicomStatus == 2){
					openProxyButton.setText(R.string.unsub_services);
					noticeTitleView.setVisibility(View.GONE);
					noticeContentView.setVisibility(View.GONE);
				} else if (subUnicomStatus == 3) {
					openProxyButton.setText(R.string.confirm_try);
					noticeTitleView.setText("");
					noticeContentView.setText(texts
							.get(""));
				} else if(subUnicomStatus == 4){
					openProxyButton.setText(R.string.btn_try_cancel);
					noticeTitleView.setVisibility(View.GONE);
					noticeContentView.setVisibility(View.GONE);
				} else if (subUnicomStatus == 10) {
					openProxyButton.setText(R.string.confirm_validate);
					noticeTitleView.setText("");
					noticeContentView.setText(texts.get("active"));
				}
				break;
			}
			case msgDismissProgress:
				dismissProgressDialog();
				break;
			case msgTryUsed: {
				dialog = createMessageDialog("您已开通过试用或正式服务,无法开通试用。", R.string.btn_iknow);
				dialog.show();
				break;
			}
			// Dialog built in onCreate; its OK button repeats workOpen with openIdType 2.
			case msgShowAlreadyOpened:
				alreadyOpenDialog.show();
				break;
			
			}
		}
	};
	/**
	 * sendProgressMessage is also called from the TaskExecutor task, so showing the progress
	 * dialog goes through this main-thread handler.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgShowProgress:
				int textId = msg.arg1;
				showProgressDialog1(textId);
				break;
			}
		}
	};

	/**
	 * setContentView must come before applyStatus, because initViews looks up the views from this
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monthly_proxy_open_activity);

		// context must be set before applyStatus, since initViews reads it while building the
		// notice texts and its listeners use it.
		context = this;
		applyStatus(getIntent().getIntExtra(SUBSCRIBEINFO, 0));
		
		openIdType = getIntent().getIntExtra("openId", 0);
		
		alreadyOpenDialog = new CommonDialog(context);
		alreadyOpenDialog.setContentText(getString(R.string.unicom_dialog_already_opened));
		alreadyOpenDialog.setContainerMinHeight(0);
		alreadyOpenDialog.setOkButtonLabel(getString(R.string.confirm_services));
		alreadyOpenDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendProgressMessage(R.string.progress_text_content_sub_proxy);
				// 2 is OPEN_NO_TRY, so the retry opens without a trial instead of re-querying
				// status.
				openIdType = 2;
				workHandler.sendEmptyMessage(workOpen);
				alreadyOpenDialog.dismiss();
			}
		});
		
		alreadyOpenDialog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alreadyOpenDialog.dismiss();
				
			}
		});
	}
	
	/**
	 * Also called with 1 from the open dialog's OK button, which turns the screen into the
	 * subscribe flow and re-runs initViews; the path extra is re-read with the current value as
	 * default.
	 */
	private void applyStatus(int status) {
		subUnicomStatus = status;
		isSubscribing = isOpenStatus(subUnicomStatus);
		pathAccessToUnicom = getIntent().getIntExtra("path_access_to_unicom", pathAccessToUnicom);
		if (DebugLog.enabled) {
			DebugLog.log("unicom", " subUnicomStatus =  " + subUnicomStatus);
		}
		initViews();
	}
	
	private void initViews(){
		
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle(R.string.verify_mobile_number);
		getTitleDelegate().setMenuVisible(false);
	
		getVcodeButton = (Button) findViewById(R.id.btn_get_vcode);
		phoneNumEdit = (EditText)findViewById(R.id.phone_num_edit);
		phoneNumEdit.setText(UnicomSettings.getInstance().getPhoneNumber());
		getVcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read when clicked; workSendVcode uses this field, so editing the
				// text later does not change a request already posted.
				phoneNumber = phoneNumEdit.getText().toString().trim();
				if (!LoginManager.isLogin()) {
					DisplayUtils.showLoginDialog(getActivity());
					return;
				}
				if (!DisplayUtils.isNetworkAvailable(context)) {
					showToast("");
					return;
				}
				if(!PeriodUtils.isPeriodValid()) {
					showToast("");
					return;
				}
				// A valid number shows progress and posts the send request; status 10 skips the
				// forwarding step but reaches the same workSendVcode.
				if (DisplayUtils.isValidPhone(phoneNumber)) {
					
					sendProgressMessage(R.string.progress_text_content_vcode);
					if (subUnicomStatus == 10) {
						workHandler.sendEmptyMessage(workSendVcode);
					} else {
						workHandler.sendEmptyMessage(workRequestVcode);
					}
					vcodeEdit.requestFocus();
				} else if (!TextUtils.isEmpty(phoneNumber)) {
					showToast("手机号不存在, 请输入正确手机号。");
				} else {
					showToast("");
				}
				// Tracked for every click that passes the login, network and period checks,
				// whether or not the number is valid.
				BackgroundServiceUtil.trackTask(new EasyTraceTask(MonthlyProxyOpenCloseActivity.this.getApplicationContext(), EasyTraceIds.CLICK_GET_VCODE));
			}
		});
		
		// Re-running initViews (applyStatus(1)) stops any running countdown and drops a queued
		// tick, so the button is reset to its enabled label.
		if(timer != null) {
			timer.cancel();
			timer=null;
		}
		countdownHandler.removeMessages(1);
		countdownSeconds = defaultCountdownSeconds;
		getVcodeButton.setText(R.string.love_get_verifiy_code_btn);
		getVcodeButton.setEnabled(true);
		noticeTitleView = (TextView) findViewById(R.id.notice_title);
		noticeContentView = (TextView) findViewById(R.id.notice_content);
		openProxyButton = (Button) findViewById(R.id.btn_real_open_proxy);
		HashMap<String, Spanned> texts = new NoticeTextProvider().getNoticeTexts();
		if(texts == null || texts.size() == 0) {
			if (texts == null) {
				texts = new HashMap<String, Spanned>();
			}
			texts.put("open", Html.fromHtml(context.getResources().getString(R.string.unicom_sub_notice)));
			texts.put("", Html.fromHtml(context.getResources().getString(
					R.string.unicom_try_notice)));
			texts.put("active", Html.fromHtml(context.getResources().getString(R.string.unicom_active_notice)));
		}
		
	
		vcodeEdit = (EditText) findViewById(R.id.vcode_edit);	
		vcodeEdit.setText("");
		// Checks run in order: login, network, a code already sent (UnicomProxyHelper.phoneNum
		// set), a valid number, the same number the code was sent to, and a non-empty code.
		openProxyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 21));
				BackgroundServiceUtil.trackTask(new EasyTraceTask(MonthlyProxyOpenCloseActivity.this.getApplicationContext(), EasyTraceIds.CLICK_OPEN_PROXY));
				
				phoneNumber = phoneNumEdit.getText().toString().trim();
				if (!LoginManager.isLogin()) {
					DisplayUtils.showLoginDialog(getActivity());
					return;
				}
				if (!DisplayUtils.isNetworkAvailable(context)) {
					showToast("");
					return;
				}
				if (UnicomProxyHelper.phoneNum == null) {
					showToast("");
					return;
				}

				if (TextUtils.isEmpty(phoneNumber) || !DisplayUtils.isValidPhone(phoneNumber)) {
					showToast("请输入正确的手机号。");
					return;
				}

				if (!UnicomProxyHelper.phoneNum.equals(phoneNumber)) {
					showToast("");
					return;
				}
				final String vcode = vcodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(vcode)) {
					showToast("");
					return;
				}

				hideKeyboard(v);

				// Verification is a network query, so it runs on TaskExecutor; the progress text
				// depends on the status and is shown through progressHandler.
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						
						if(subUnicomStatus == 1 || subUnicomStatus == 5) {
							sendProgressMessage(R.string.progress_text_content_sub_proxy);
						}
						else if(subUnicomStatus == 2) {
							sendProgressMessage(R.string.progress_text_content_unsub_proxy);
						}
						else if(subUnicomStatus == 3) {
							sendProgressMessage(R.string.progress_text_content_try_proxy);
						}
						else if(subUnicomStatus == 4) {
							sendProgressMessage(R.string.progress_text_content_cancel_try_proxy);
						} else if (subUnicomStatus == 10) {
							sendProgressMessage(R.string.progress_text_refresh_try);
						}
						// The entered code is kept in UnicomProxyHelper.sim, which the status and
						// order requests in workHandler later read.
						UnicomProxyHelper.sim = vcode;
						String resultCode = requestVerifyCode(vcode, UnicomProxyHelper.phoneNum);
						// Example: a verified code with status 2 posts workQueryTime, which on
						// success posts workOpen, giving two requests after verification.
						if (resultCode.equals("000000")) {
							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 91));
							if(subUnicomStatus == 1 || subUnicomStatus == 5 ) {
								workHandler.sendEmptyMessage(workOpen);
							}
							else if (subUnicomStatus == 2) {
								workHandler.sendEmptyMessage(workQueryTime);
							}
							else if (subUnicomStatus == 3) {
								workHandler.sendEmptyMessage(workQueryTry);
							}
							else if (subUnicomStatus == 4) {
								workHandler.sendEmptyMessage(workQueryTime);
							}else if(subUnicomStatus == 10) {
								workHandler.sendEmptyMessage(workRefreshStatus);
							}
							
						} else if (resultCode.equals("") || resultCode.equals("")) {
							uiHandler.sendEmptyMessage(msgVcodeError);
							uiHandler.sendEmptyMessage(msgDismissProgress);
						} else if (resultCode.equals("")) {
							showToast("");
							uiHandler.sendEmptyMessage(msgDismissProgress);
						} else {
							showToast("");
							uiHandler.sendEmptyMessage(msgDismissProgress);
						}
					}
				});

			}
		});
	
		// Statuses other than 1–5 and 10 keep the label from the layout.
		if(subUnicomStatus == 1 || subUnicomStatus == 5) {
			openProxyButton.setText(R.string.confirm_services);
		}
		else if(subUnicomStatus == 2) {
			openProxyButton.setText(R.string.unsub_services);
		}
		else if(subUnicomStatus == 3) {
			openProxyButton.setText(R.string.confirm_try);
		}
		else if(subUnicomStatus == 4) {
			openProxyButton.setText(R.string.btn_try_cancel);
		}
		else if (subUnicomStatus == 10) {
			openProxyButton.setText(R.string.confirm_validate);
		}
		
		ImageView mTitleDel = (ImageView) findViewById(R.id.common_title_bar_btn_back);
		mTitleDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyOpenCloseActivity.this, 90));
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.SHOW_OPEN_PROXY_PAGE));
	}
	
	/**
	 * Created when a refresh finds no subscription; OK switches the screen to status 1 through
	 * applyStatus, Cancel closes the activity. Creating it also broadcasts a main-screen refresh.
	 */
	private Dialog createOpenDialog() {
		
		MonthlyProxyDialog mpProxyDialog = new MonthlyProxyDialog(this,
				new ButtonDialog.ButtonCallback() {
					@Override
					public void onOKButtonClick(Bundle args) {
						applyStatus(1);
					}
					@Override
					public void onCancelButtonClick(Bundle args) {
						finish();
					}
				});
		BroadcastUtils.send(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
		mpProxyDialog.setMessage("你的手机号码未开通酷狗免流量畅听包。"); 
		mpProxyDialog.setOkText(R.string.open_service);
		return mpProxyDialog;
	}
	
	/**
	 * Broadcasts a main-screen refresh, then picks text: result 10 and 2 depend on the sub status
	 * stored in UnicomSettings (for example result 2 with stored status 7 uses the "before 72"
	 * text), and any other result goes to setMessageId. OK closes the activity.
	 */
	private void showResultDialog(int result){
		BroadcastUtils.send(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
		MonthlyProxyDialog mpProxyDialog  = new MonthlyProxyDialog(context,
				new ButtonDialog.ButtonCallback() {
					@Override
					public void onOKButtonClick(Bundle args) {
						finish();
					}
					@Override
					public void onCancelButtonClick(Bundle args) {
					}
				});
		int unicomStatus = UnicomSettings.getInstance().getSubStatus();
		String phoneNum = UnicomSettings.getInstance().getPhoneNumber();
		
		if (result == 10) {
			if(unicomStatus == 4) {
				mpProxyDialog.setMessage(getString(R.string.unicom_dialog_new_active_ok_content1, phoneNum == null? "" : phoneNum));
			} else {
				mpProxyDialog.setMessage(getString(R.string.unicom_dialog_new_active_ok_content2));
			}
		} else if( result == 2) {
			if(unicomStatus == 7) {
				mpProxyDialog.setMessage(getString(R.string.unicom_dialog_new_unsub_before_72_content));
			} else {
				mpProxyDialog.setMessage(getString(R.string.sucess_unsub)); 
			}
		} else {
			mpProxyDialog.setMessageId(result);
		}
		mpProxyDialog.setCancelVisible(false);
		mpProxyDialog.setOkText(R.string.btn_iknow);
		mpProxyDialog.show();
	}
	private Dialog createMessageDialog(String message, int ok) {

		return MonthlyProxyDialog.create(getActivity(), message, ok);
	}
	
	/**
	 * Sends through progressHandler so callers on any thread can show progress; arg1 carries the
	 * string resource id.
	 */
	private void sendProgressMessage(int resourceId) {
		Message msgShowProgressDialog = new Message();
		msgShowProgressDialog.what = msgShowProgress;
		msgShowProgressDialog.arg1 = resourceId;
		progressHandler.sendMessage(msgShowProgressDialog);
	}
	
    /**
     * Reuses one dialog for the activity, updating only its message, so repeated calls do not
     * stack dialogs.
     */
    public void showProgressDialog1(int msgId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
		}

        progressDialog.setMessage(getString(msgId));

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Exceptions while hiding the keyboard or dismissing the dialog are ignored, so teardown goes
	 * on.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			hideSoftInput();
			dismissProgressDialog();
		} catch (Exception e) {
		}
	}
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports it is active for this window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns the account field of the token query as the result code when it is non-empty, so a
	 * successful verification yields the success code the caller checks; a null or empty account
	 * returns the local status value instead.
	 */
	private String requestVerifyCode(String vcode, String phoneNum){
		TokenAuthQuery query = new TokenAuthQuery();
		AccountInfo account =query.queryTokenAuth(KGCommonApplication.getContext(), phoneNum, PeriodUtils.getSim(), vcode);
		String status = "";
		if(account != null && !TextUtils.isEmpty(account.getAccount())){
			return account.getAccount();
		}else if(account != null){
			if(account.getAccount() != null){
				status = "";
			}
		}
		return status;
	}
	
	int countdownSeconds = defaultCountdownSeconds;
	/**
	 * Runs on the main thread; the timer thread only posts message 1 here. Example from 31: ticks
	 * show 30 down to 1 with the button disabled, then the tick that finds 1 re-enables the button
	 * and the code field.
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (countdownSeconds > 1) {
				countdownSeconds--;
				getVcodeButton.setText(countdownSeconds + "秒后重新获取");
				getVcodeButton.setEnabled(false);
			} else {
				if (countdownSeconds == 1) {
					getVcodeButton.setText("");
					getVcodeButton.setEnabled(true);
					vcodeEdit.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Ticks start immediately and repeat every 1000 ms; removing a pending message first keeps at
	 * most one tick queued.
	 */
	private void startCountdown() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.removeMessages(1);
				countdownHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}
	/**
	 * Statuses 1, 3, 5 and 10 count as subscribing; all others, including 2 and 4, make
	 * isSubscribing false.
	 */
	private boolean isOpenStatus(int subStatus) {
		return subStatus == 1 || subStatus == 3
				|| subStatus == 5 || subStatus == 10;
	}
}
