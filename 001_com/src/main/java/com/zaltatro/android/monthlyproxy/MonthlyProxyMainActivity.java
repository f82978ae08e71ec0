/*
 * Runs a subscription screen for a proxy service. It loads the stored subscription and proxy
 * status from UnicomSettings, shows one of three layouts, and runs the open, reactivate and cancel
 * flows against remote requests. Network and settings work runs on workHandler, which is bound to
 * the base activity's work looper. Each result comes back as a message to uiHandler, which
 * dismisses the progress dialog before it updates views or opens dialogs. Both handlers share
 * fields such as phoneNumber, subscribeState, openId and the savings texts, so a message's outcome
 * depends on what earlier messages or clicks stored there. Local broadcasts refresh this screen
 * and tell other screens to refresh after a status change.
 */
package com.zaltatro.android.monthlyproxy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.base.ButtonDialog.ButtonCallback;
import com.zaltatro.android.app.dialog.confirmdialog.ClearConfirmDialog;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.UnicomTrafficStats;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.entity.ActivityData;
import com.zaltatro.common.business.unicom.entity.ActivityResult;
import com.zaltatro.common.business.unicom.entity.UnicomBannerResult;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.business.unicom.protocol.UnicomActivityRequest;
import com.zaltatro.common.business.unicom.request.UnicomBannerRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomNumberRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomOpenRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomOrderRequest;
import com.zaltatro.common.business.unicom.protocol.UnicomReasonSubmitter;
import com.zaltatro.common.business.unicom.protocol.UnicomStatusLoader;
import com.zaltatro.common.business.unicom.protocol.UnicomStatusRequest;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MonthlyProxyMainActivity extends KGSwipeBackActivity implements View.OnClickListener, ButtonCallback {
	
	public static final int RESULTCODE = 1;
	public static final String QUERY_UNICOM = "query_unicom";
	public static final String QUERY_VALUE = "query";
	/**
	 * Savings strings built by msgRefreshStatus on the work looper and shown by msgUpdateSaveText
	 * on the main thread.
	 */
	private String trafficSaveString;
	private String monthTrafficSaveString;

	/**
	 * Message codes for both handlers. Each switch acts only on its own subset: request and
	 * settings steps go to workHandler, and view updates and dialogs go to uiHandler.
	 */
	private final int msgQueryNumber = 240;
	private final int msgLoadSimNumber = 241;
	private final int msgRefreshStatus = 3861;
	private final int msgQueryOpenStatus = 242;
	private final int msgOpenSuccess = 3856;
	private final int msgOpenFailed = 3857;
	private final int msgShowOpenResult = 3858;
	private final int msgAlreadyOpened = 3859;
	private final int msgShowEmptyToast = 3863;
	private final int msgStartOpenActivity = 3860;
	private final int msgUpdateSaveText = 3862;
	private final int msgFreeTrialUsed = 3864;
	private final int msgUnused = 3865;
	private final int msgProvinceNotSupported = 3872;
	private final int msgToastEmpty = 3873;
	private final int msgShowCancelDialog = 3875;
	private final int msgRefreshPage = 3876;
	private final int msgAfterUnsub = 3877;
	private final int msgCancelUnsub = 3878;
	private final int msgNotOpened = 3879;
	private final int msgCheckSubscription = 3880;
	private final int msgShowActivityNotice = 3881;
	private final int msgStartRefresh = 3888;
	private final int msgConfirmUnsub = 3889;
	private final int msgShowOpenDialog = 3890;
	private final int msgShowChoiceDialog = 3891;
	private final int msgShowErrorText = 3892;
	private final int msgShowProgress = 3893;
	private final int msgAlreadyFreeTrial = 3895;
	private final int msgShowAlreadyOpenedDialog = 3896;
	private final int msgLoadNotice = 3920;
	private final int msgNoticeLoaded = 3921;
	/**
	 * Cached copies of the settings' sub and proxy status. refreshStatus(true, ...) reloads them,
	 * and onClick, switchMode and showResultDialog branch on these copies rather than reading
	 * settings again.
	 */
	private int subStatus;
	private int proxyStatus;
	private Spanned moneySaveSpanned;
	private Spanned monthMoneySaveSpanned;
	/**
	 * Holds which of the three layouts switchMode last showed. Back handling and the open buttons
	 * branch on it.
	 */
	private int currentMode = 1;
	private final int modeUnsubscribed = 1;
	private final int modeOpenNumber = 2;
	private final int modeSubscribed = 3;
	/**
	 * Flow marker shared by both handlers and forwarded to MonthlyProxyOpenCloseActivity as
	 * subscribe_info. Opening sets 1, reopening from the subscribed layout sets 5, the refresh and
	 * reactivate paths set 10, and a submitted cancel reason sets 2. The confirm path treats 1, 3
	 * and 5 as opening and 10 as reactivation.
	 */
	private int subscribeState = 0;
	/**
	 * The user's number, taken from the IMSI or looked up on an executor thread. It is written off
	 * the main thread and read by both handlers. It is distinct from the SIM value that
	 * PeriodUtils.getSim returns.
	 */
	private String phoneNumber;
	private TextView moneySaveText;
	private TextView trafficSaveText;
	private TextView monthMoneySaveText;
	private TextView monthTrafficSaveText;
	private String simNumber;
	/**
	 * Only ever waited on with a 250 ms timeout in onCreate and never notified in this class, so
	 * each wait is a plain 250 ms pause on the executor thread.
	 */
	private byte[] waitLock = new byte[0];
	/**
	 * Set by msgRefreshPage from the remote status and read by updateNewUserPanel once
	 * msgAfterUnsub reaches the main thread.
	 */
	boolean isNewUser = false;
	boolean isOldUser = false;

	/**
	 * Intent extras read in onCreate. unicomSourceKey is attached to several reports and to the
	 * service details screen. pathAccessToUnicom selects the report code after a successful open
	 * and is forwarded to the open/close screen. actionKey picks the startup flow.
	 */
	private int unicomSourceKey = -1;
	private int pathAccessToUnicom = 0;
	private int actionKey = -1;
	/**
	 * Selects the request in msgQueryOpenStatus: 2 for openFast, 1 for openTrial, anything else
	 * for a plain status fetch. Only the fast and new-user buttons and the already-opened dialog
	 * set it, so the other open buttons reuse the last value.
	 */
	private int openId = 0;

	/**
	 * Filled on the work looper by msgLoadNotice. msgNoticeLoaded reads the keys open, active and
	 * intro, and does nothing while the map is null or empty.
	 */
	private HashMap<String, Spanned> noticeMap;

	TextView noticeTitle;
	TextView noticeContent;
	/**
	 * One Toast instance, created lazily and reused by showToast.
	 */
	private Toast toast;
	private ProgressDialog progressDialog;

	private ImageView bannerImage;
	private TextView unicomLink1;
	private TextView moreServiceText;
	private TextView unicomFunctionText;
	private TextView unicomExplainText;

	private TextView confirmDialogContent;
	private TextView confirmDialogContent2;
	private Button modifyBtn;
	private Button sureBtn;
	private Button subUnsubButton;
	private Button modifyButton;
	private CommonDialog alreadyOpenedDialog;
	private LinearLayout openProxyLayout;
	private LinearLayout closeProxyLayout;
	private LinearLayout confirmNumberLayout;
	private RelativeLayout unsubMarkLayout;
	private TextView unsubMarkText;
	
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		// Handles the three local actions registered in onCreate. The main-refresh action reloads
		// status and forwards a settings refresh. The activity action shows the notice text from
		// its activity_key extra.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.android.notification_unicom_main_refresh".equals(action)){
				refreshView(true);
				BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
			} else if ("com.zaltatro.android.notification_unicom_activity_refresh".equals(action)){
				String key = intent.getStringExtra("activity_key");
				showActivityNotice(key);
			} else if ("unicom_cancel_unsub".equals(action)) {
				// The cancel action starts the cancel flow only when unsub_cancel is true, and
				// passes the whole extras bundle on.
				if (intent.getBooleanExtra("unsub_cancel", false)){
					Bundle bundle = intent.getExtras();
					onCancelButtonClick(bundle);
				}
			}
		}
	};

	// Runs the unicom requests on the work looper
	private final Handler workHandler = new Handler(getWorkLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every case runs on the work looper, so blocking requests here stay off the main
			// thread. Results go back through uiHandler because Android views may only be touched
			// on the main thread.
			switch (msg.what) {
			// Recomputes the savings shown in the subscribed layout. With a network type value
			// above 2 the counter is synced only while the proxy is on; otherwise it is synced
			// from settings.
			case msgRefreshStatus: {
				UnicomSettings localSettings = UnicomSettings.getInstance();
				UnicomTrafficStats helper = UnicomTrafficStats.getInstance();

				long saveTraffic = helper.getTraffic();
				if (DisplayUtils.getNetworkTypeValue(MonthlyProxyMainActivity.this) > 2){
					if (UnicomProxyHelper.isUnicomProxyOn()){
						helper.syncTraffic(saveTraffic, localSettings);
					}
				} else {
					helper.syncTraffic(localSettings);
				}

				// Stores the counter value read before the sync, not after it, as the temporary
				// traffic.
				localSettings.setTempTraffic(saveTraffic);

				long trafficPackageAllMoney = localSettings.getTotalTraffic();
				long allTraffic = localSettings.getMonthTraffic();
				long activeMoney = localSettings.getActiveTotalTraffic();
				long activeTraffic = localSettings.getActiveMonthTraffic();

				// When PeriodUtils accepts the two start times, the active amount is subtracted
				// from the total. For example, a total of 500 with 120 active leaves 380, and that
				// figure feeds both the money text and the traffic text.
				if (PeriodUtils.inTotalPeriod(localSettings.getTotalStart(), localSettings.getActiveTotalStart())) {
					trafficPackageAllMoney -= activeMoney;
				}
				if (PeriodUtils.inMonthPeriod(localSettings.getMonthStart(), localSettings.getActiveMonthStart())) {
					allTraffic -= activeTraffic;
				}

				// Each total yields a money text and a traffic text; the month money text is built
				// from allTraffic. The money strings lose their last character before going into
				// the HTML resource, so a result of n characters keeps its first n-1. formatMoney
				// must therefore return at least one character.
				String money = PeriodUtils.formatMoney(trafficPackageAllMoney, 1);
				String traffic = PeriodUtils.formatMoney(allTraffic, 1);

				moneySaveSpanned = Html.fromHtml(getResources().getString(R.string.unicom_unsub_new_text_save_money_count,
						money.substring(0, money.length() - 1)));
				monthMoneySaveSpanned = Html
						.fromHtml(getResources().getString(R.string.unicom_unsub_new_text_save_money_count,
								traffic.substring(0, traffic.length() - 1)));
				trafficSaveString = PeriodUtils.formatTraffic(trafficPackageAllMoney, 1);
				monthTrafficSaveString = PeriodUtils.formatTraffic(allTraffic, 1);

				// The views are filled on the main thread once this message arrives. uiHandler
				// also dismisses any progress dialog first.
				uiHandler.sendEmptyMessage(msgUpdateSaveText);
				break;
			}
			// Needs a phone number; with none set, nothing is posted. Bind info must be non-empty
			// and must not be the literal text null before any request is made. Otherwise the
			// open/close screen is started.
			case msgQueryOpenStatus:
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (!TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())
							&& !UnicomSettings.getInstance().getBindInfo().equals("null")) {
						UnicomResult result;
						if (openId == 2) {
							result = new UnicomOpenRequest().openFast();
						} else if (openId == 1) {
							result = new UnicomOpenRequest().openTrial();
						} else {
							UnicomStatusLoader loader = new UnicomStatusLoader();
							result = loader.fetchUnicomStatus(null, phoneNumber, null, true);
						}
						// handleUnicomResult runs here on the work looper, so its own network call
						// and statistics also stay off the main thread.
						handleUnicomResult(result);
						// This break skips the fallback below, so the open/close screen starts
						// only when bind info is missing.
						break;
					}
					uiHandler.sendEmptyMessage(msgStartOpenActivity);
				}
				break;
			// Resolves the user's number in up to three steps: the IMSI via
			// PeriodUtils.toPhoneNumber, then UnicomProxyHelper.getUnicomNumber, then the number
			// stored in settings. The last two steps run on a TaskExecutor thread.
			case msgLoadSimNumber:
				phoneNumber = PeriodUtils.toPhoneNumber(DisplayUtils.getImsi(getApplicationContext()));
				if (TextUtils.isEmpty(phoneNumber)) {
					TaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							phoneNumber = UnicomProxyHelper.getUnicomNumber();
							if (TextUtils.isEmpty(phoneNumber))
								phoneNumber = UnicomSettings.getInstance().getPhoneNumber();

							if (DebugLog.isDebug){
								DebugLog.debug("unicom", "getUnicomNumber  =  " + phoneNumber);
							}

							// With no number from any source, the user is sent to the open/close
							// screen.
							if (TextUtils.isEmpty(phoneNumber)) {
								uiHandler.sendEmptyMessage(msgStartOpenActivity);
								return;
							}

							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 21));

							// With capture true, checkUnicomStatus returns false only when the
							// query fails and no bind info is stored. Status 1, 4 or 6 returns
							// true without touching settings, so the confirm layout appears.
							if (checkUnicomStatus(1, true))
								uiHandler.sendEmptyMessage(msgShowOpenResult);
							else
								uiHandler.sendEmptyMessage(msgStartOpenActivity);
						}

					});
				} else {
					// A number from the IMSI goes straight to the confirm layout without any
					// remote check.
					StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 21));
					uiHandler.sendEmptyMessage(msgShowOpenResult);
				}

				// actionKey 1 also refreshes the banner here, on the work looper, whichever lookup
				// path ran.
				if (actionKey==1)
					refreshBannerImage();
				
				break;
			// Gate before opening. An invalid or empty number posts msgOpenFailed. A valid number
			// continues only for subscribeState 1, 3 or 5, and any other state posts nothing.
			case msgQueryNumber:
				if (!TextUtils.isEmpty(phoneNumber) && DisplayUtils.isValidPhone(phoneNumber)) {
					if (subscribeState == 1
							|| subscribeState == 5
							|| subscribeState == 3) {
						workHandler.sendEmptyMessage(msgQueryOpenStatus);
					}
				} else {
					uiHandler.sendEmptyMessage(msgOpenFailed);
				}
				break;
			// Same number lookup as msgLoadSimNumber, but checkUnicomStatus runs with capture
			// false. Statuses 1, 4 and 6 therefore store the result in settings and show the
			// choice dialog instead of returning true.
			case msgStartRefresh:
				phoneNumber = PeriodUtils.toPhoneNumber(DisplayUtils.getImsi(getApplicationContext()));
				if (TextUtils.isEmpty(phoneNumber)) {
					TaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							phoneNumber = UnicomProxyHelper.getUnicomNumber();
							if (TextUtils.isEmpty(phoneNumber))
								phoneNumber = UnicomSettings.getInstance().getPhoneNumber();

							if (DebugLog.isDebug){
								DebugLog.debug("unicom", "getUnicomNumber  =  " + phoneNumber);
							}

							if (TextUtils.isEmpty(phoneNumber)) {
								uiHandler.sendEmptyMessage(msgStartOpenActivity);
								return;
							}

							StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 21));

							// A false result with bind info present can only come from the status
							// 1, 4 or 6 branch, which has already posted the choice dialog.
							if (checkUnicomStatus(2, false))
								uiHandler.sendEmptyMessage(msgShowOpenResult);
							else if (TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo()))
								uiHandler.sendEmptyMessage(msgStartOpenActivity);
						}

					});
					// Leaves the rest of the lookup to the executor thread.
					break;
				}
				// When the number came from the IMSI, the check runs right here on the work
				// looper. A false result posts nothing further, unlike the executor path, which
				// may start the open/close screen.
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 21));
				if (checkUnicomStatus(2, false))
					uiHandler.sendEmptyMessage(msgShowOpenResult);
				break;
			// Fetches the remote status for the SIM and rewrites local state before the page is
			// redrawn. A missing or null bind info first triggers getUnicomNumber, whose return
			// value is not used here.
			case msgRefreshPage: {
				if (TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())
						|| UnicomSettings.getInstance().getBindInfo().equals("null"))
					UnicomProxyHelper.getUnicomNumber();
					
				// Cleared on each refresh so that only the current response can set it.
				isNewUser=false;
				UnicomStatusRequest statusLoader = new UnicomStatusRequest();
				try {
					String softSimNumber = PeriodUtils.getSim();

					// An active result is saved through resetUnicomProxyStatus, and other screens
					// are told to refresh. A 000000 result that is not active clears the proxy
					// record. A 40307 code falls to the last branch, which also clears it.
					UnicomResult remoteStatusResult = statusLoader.request(softSimNumber, true);
					isOldUser = remoteStatusResult.isOldUser();
					if(remoteStatusResult.isActive()){
						UnicomProxyHelper.resetUnicomProxyStatus(softSimNumber, remoteStatusResult);
						if (DebugLog.isDebug)
							DebugLog.debug("unicom", "notification_setting_refresh");
						BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
					} else if (!"".equals(remoteStatusResult.getResultCode())
							&& !"".equals(remoteStatusResult.getResultCode())
							&& !"".equals(remoteStatusResult.getResultCode())
							&& !"".equals(remoteStatusResult.getResultCode())
							&& !"40307".equals(remoteStatusResult.getResultCode())
							&& !"".equals(remoteStatusResult.getResultCode())) {
						if ("000000".equals(remoteStatusResult.getResultCode()) && !remoteStatusResult.isActive()) {
							UnicomProxyHelper.resetUnicomProxy(softSimNumber, "");
						}
					} else {
						if ("".equals(remoteStatusResult.getResultCode())){
							isNewUser = true;
						}
						UnicomProxyHelper.resetUnicomProxy(softSimNumber, "");
					}
				} catch (Exception e) {
				}
				uiHandler.sendEmptyMessage(msgAfterUnsub);
				// Runs after the status update, so refreshBannerImage sees the new proxy and sub
				// status.
				refreshBannerImage();
				
				break;
			}
			// Reactivation request through UnicomOrderRequest, reached when subscribeState is 6 or
			// 10. The result is tagged with the user's number before it is saved. Code 000000
			// saves the new status; status 1 then reports success, and any other status offers the
			// open dialog. Other codes except 40307 show a toast, and 40307 posts no message.
			case msgConfirmUnsub:
				if (!TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())
						&& !UnicomSettings.getInstance().getBindInfo().equals("null")){
        			UnicomOrderRequest api = new UnicomOrderRequest();
        			String softSimNumber = PeriodUtils.getSim();
        			UnicomResult result = api.request(phoneNumber, softSimNumber,"");
        			result.setPhoneNumber(phoneNumber);
        			String resultCode = result.getResultCode();

        			if ("000000".equals(resultCode)) {
        				UnicomProxyHelper.resetUnicomProxyStatus(softSimNumber, result);
        				if (DebugLog.isDebug) {
        					DebugLog.debug("unicom", "notification_setting_refresh");
        				}
        				BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
        				
        				if(result.getStatus()==1){
            				uiHandler.sendEmptyMessage(msgOpenSuccess);
            				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
									47, unicomSourceKey));
        				}else{
            				uiHandler.sendEmptyMessage(msgShowOpenDialog);
        				}
        			} else	if(!"".equals(result.getResultCode())
            				&& !"".equals(result.getResultCode())){
           				if (!"40307".equals(result.getResultCode())){
            				uiHandler.sendEmptyMessage(msgToastEmpty);
            			}
            		} else {
            			uiHandler.sendEmptyMessage(msgShowOpenDialog);
            		}
				} else {
					uiHandler.sendEmptyMessage(msgStartOpenActivity);
				}
				break;
			// Reads the reasons from the bundle that onCancelButtonClick attached and submits them
			// before any status change. Setting subscribeState to 2 makes showResultDialog pick
			// the unsubscribe text.
			case msgCancelUnsub: {
				Bundle data = msg.getData();
				String reasonId = data.getString("radiobutton_reason");
				String reasonContent = data.getString("edittext_reason");
				if (DebugLog.isDebug) {
					DebugLog.debug("tester", "radioStrId = " + reasonId + "  editContent = " + reasonContent);
				}
				new UnicomReasonSubmitter().submitReason(UnicomSettings.getInstance().getPhoneNumber(), reasonId, reasonContent);
				subscribeState = 2;
				// The status fetch runs only when the captcha switch is off and bind info exists.
				// Otherwise the open/close screen is started with subscribeState 2.
				if (!ConfigManager2.getInstance().getBoolean(AppConfigKeys.listenSwitchparamUnsubunicomcaptcha)
						&& !TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())) {
					String number = UnicomSettings.getInstance().getPhoneNumber();
					UnicomResult result = new UnicomStatusLoader().fetchUnicomStatus(null, number, null, false);
					String resultCode = result.getResultCode();
					// An empty code shows a toast. Code 000000 saves the returned status, filling
					// in the number when it is missing, and reports success. Other codes show the
					// server message.
					if (TextUtils.isEmpty(resultCode)) {
						uiHandler.sendEmptyMessage(msgToastEmpty);
					} else if ("000000".equals(resultCode)) {
						if (TextUtils.isEmpty(result.getPhoneNumber()))
							result.setPhoneNumber(number);
						DebugLog.debug("MonthlyProxyMainActivity", "phoneNumber = " + (number == null ? "null" : number));
						UnicomProxyHelper.resetUnicomProxyStatus(PeriodUtils.getSim(), result);
						uiHandler.sendEmptyMessage(msgOpenSuccess);
						StatisticsDispatcher.dispatch(new TrafficStatsReport(getApplicationContext(), 18));
					} else if ("".equals(resultCode)) {
						UnicomProxyHelper.unicomProxyOff2(PeriodUtils.getSim(), number, result.getEndTime());
						uiHandler.sendEmptyMessage(msgNotOpened);
					} else {
						String errorMsg = result.getMessage();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "";
						}
						Message errorMessage = uiHandler.obtainMessage(msgShowErrorText);
						errorMessage.obj = errorMsg;
						uiHandler.sendMessage(errorMessage);
					}
				} else {
					uiHandler.sendEmptyMessage(msgStartOpenActivity);
				}
				// A page refresh is queued after every cancel attempt and runs on this same looper
				// afterwards, reloading statuses and the new-user panel.
				workHandler.sendEmptyMessage(msgRefreshPage);
				break;
			}
			// Cancels a trial. On 000000 it records the trial's start and end through
			// unicomProxyCancelTry and reports success. When the server message is missing, a
			// built-in text is shown instead.
			case msgCheckSubscription:
				if (!TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())
						&& !UnicomSettings.getInstance().getBindInfo().equals("null")) {
					UnicomResult result = new UnicomStatusLoader()
							.fetchUnicomStatus(null, UnicomSettings.getInstance().getPhoneNumber(), null, false);
					String resultCode = result.getResultCode();
					if (TextUtils.isEmpty(resultCode)) {
						uiHandler.sendEmptyMessage(msgToastEmpty);
					} else if ("000000".equals(resultCode)) {
						StatisticsDispatcher.dispatch(new TrafficStatsReport(getApplicationContext(), 20));
						UnicomProxyHelper.unicomProxyCancelTry(PeriodUtils.getSim(),
								UnicomSettings.getInstance().getPhoneNumber(), result.getStartTime(), result.getEndTime());
						uiHandler.sendEmptyMessage(msgOpenSuccess);
					} else {
						String errorMsg = result.getMessage();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "\u53d6\u6d88\u8bd5\u7528\u51fa\u9519";
						}
						Message errorMessage = uiHandler.obtainMessage(msgShowErrorText);
						errorMessage.obj = errorMsg;
						uiHandler.sendMessage(errorMessage);
					}
				} else {
					uiHandler.sendEmptyMessage(msgStartOpenActivity);
				}
				break;
			// Loads the notice texts off the main thread; msgNoticeLoaded applies them.
			case msgLoadNotice:
				NoticeTextProvider provider = new NoticeTextProvider();
				noticeMap = provider.load(context);
				uiHandler.sendEmptyMessage(msgNoticeLoaded);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns an open or status response into statistics, stored state and one or more UI messages.
	 * It is called on the work looper from msgQueryOpenStatus. An empty code falls back to
	 * syncUnicomProxy, whose boolean decides between success and failure.
	 */
	private void handleUnicomResult(UnicomResult result){
		String code = result.getResultCode();
		if (TextUtils.isEmpty(code)){
			if (UnicomProxyHelper.syncUnicomProxy()) {
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 16));
				uiHandler.sendEmptyMessage(msgOpenSuccess);
			} else {
				uiHandler.sendEmptyMessage(msgOpenFailed);
			}
		} else if (code.equals("") || code.equals("") || code.equals("")) {
			uiHandler.sendEmptyMessage(msgShowAlreadyOpenedDialog);
		} else if ("000000".equals(code)) {
			// For code 000000 the report code depends on the entry path and on whether status 6
			// marked a trial. For example, path 2 with status 6 gives 77, and path 2 with any
			// other status gives 78. Path 0 sends no extra report, while a nonzero path outside 1
			// to 4 sends report code 0.
			int trialFlag = 0;
			int caseCode = 0;
			if(6==result.getStatus()){
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 73));
				trialFlag=1;
			} else if(1==result.getStatus()){
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 74));
			}
			switch (pathAccessToUnicom) {
			case 1:
				caseCode=trialFlag>0?75:76;
				break;
			case 2:
				caseCode=trialFlag>0?77:78;
				break;
			case 3:
				caseCode=trialFlag>0?83:84;
				break;
			case 4:
				caseCode=trialFlag>0?88:89;
				break;
			default:
				break;
			}
			if(pathAccessToUnicom!=0){
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, caseCode));
			}

			// The number is filled in from the field when the response omits it, before the status
			// is saved.
			if (TextUtils.isEmpty(result.getPhoneNumber()))
				result.setPhoneNumber(phoneNumber);
			
			String softSimNumber = PeriodUtils.getSim();
			UnicomProxyHelper.resetUnicomProxyStatus(softSimNumber, result);

			uiHandler.sendEmptyMessage(msgOpenSuccess);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 16));

			UnicomProxyHelper.notifyProxyOn(this);
			
			// If an activity entity is enabled, its notice is requested for the user's number and
			// shown when the request succeeds. The entity is cleared afterwards whether or not the
			// request succeeded.
			if(UnicomProxyHelper.getUnicomEntity()!=null && UnicomProxyHelper.getUnicomEntity().isEnabled()){
				UnicomActivityRequest request = new UnicomActivityRequest();
				ActivityResult acResult = request.request(this.phoneNumber);

				if (acResult.isSuccess()) {
					Message msg = new Message();
					msg.what = msgShowActivityNotice;
					msg.obj = acResult.getContent();
					uiHandler.sendMessage(msg);
				}

				UnicomProxyHelper.setUnicomEntity((ActivityData) null);
			}

		} else if ("".equals(code)) {
			String softSimNumber = PeriodUtils.getSim();
			UnicomProxyHelper.saveOpenState(softSimNumber, phoneNumber, result.getStartTime(), result.getEndTime());
			uiHandler.sendEmptyMessage(msgAlreadyOpened);
		} else if("1601".equals(code) ||code.startsWith("16")){
			String errorMsg = result.getMessage();
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = "";
			}
			Message msg = uiHandler.obtainMessage(msgShowErrorText);
			msg.obj = errorMsg;
			uiHandler.sendMessage(msg);
		} else {
			uiHandler.sendEmptyMessage(msgShowOpenResult);
			uiHandler.sendEmptyMessage(msgOpenFailed);
		}
	}

	// Loads the banner from the server and caches its image
	private void refreshBannerImage() {
		// Runs its network request on the calling thread; both callers are on the work looper. A
		// banner is fetched only when proxy and sub status are both 2 or both 0, because && binds
		// tighter than ||.
		UnicomSettings settings = UnicomSettings.getInstance();
		int proxy = settings.getProxyStatus();
		int sub = settings.getSubStatus();
		if (proxy == 2 && sub == 2 || proxy == 0 && sub == 0) {
			UnicomBannerResult bannerResult = new UnicomBannerRequest().request();
			if (bannerResult.isSuccess()) {
				// The banner data is saved even when it has no image URL. An empty URL clears the
				// cached name and shows the default icon.
				UnicomProxyHelper.saveBanner(bannerResult.getBanner());
				String imageUrl = bannerResult.getBanner().getImageUrl();
				if (TextUtils.isEmpty(imageUrl)) {
					settings.setBannerName("");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bannerImage.setImageResource(R.drawable.default_icon);
						}
					});
				} else {
					// The cache file name is stored before the download, so loadBannerFromCache
					// can find the file on a later launch. The loaded bitmap gets density 240 and
					// is set on the main thread.
					String fullUrl = DisplayUtils.getImageUrl(this, imageUrl);
					ImageLoader imageLoader = new ImageLoader(getActivity(), 1);
					String fileName = StringUtils.getCacheName(fullUrl);
					String filePath = CommonConstants.UNICOM_BANNER_DIR + fileName;
					settings.setBannerName(fileName);
					imageLoader.loadBitmap(fullUrl, filePath, new ImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(final Bitmap bitmap, String path) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bitmap.setDensity(240);
									bannerImage.setImageBitmap(bitmap);
								}
							});
						}
					});
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread after msgRefreshPage has set isNewUser and isOldUser. A new user
	 * sees the offer panel only when isUnitry3daysOn is true. For a user who is not new, the
	 * second check replaces the first and shows the panel only for an old user with isOldOn true.
	 * Example: isNewUser false, isOldUser true and the old-user switch at 0 leave the panel
	 * hidden.
	 */
	private void updateNewUserPanel() {
		Button openServiceBtn = ((Button) findViewById(R.id.btn_new_user_open_service));
		TextView openIphoneBtn = ((TextView) findViewById(R.id.txt_first));
		if (isNewUser && isUnitry3daysOn()) {
            openServiceBtn.setText("\u65b0\u7528\u6237\u8d60\u9001\u4e09\u5929");
			openIphoneBtn.setText("");
            findViewById(R.id.open_proxy_first_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.open_proxy_center_divider).setVisibility(View.VISIBLE);
		} else {
            findViewById(R.id.open_proxy_first_layout).setVisibility(View.GONE);
            findViewById(R.id.open_proxy_center_divider).setVisibility(View.GONE);
        }
		if (!isNewUser) {
			if(isOldUser && isOldOn()){
				openServiceBtn.setText("");
				openIphoneBtn.setText("");
	            findViewById(R.id.open_proxy_first_layout).setVisibility(View.VISIBLE);
	            findViewById(R.id.open_proxy_center_divider).setVisibility(View.VISIBLE);
			} else {
	            findViewById(R.id.open_proxy_first_layout).setVisibility(View.GONE);
	            findViewById(R.id.open_proxy_center_divider).setVisibility(View.GONE);
	        }
		}
	}

	/**
	 * Each switch counts as on only for the config value 1.
	 */
	public boolean isUnitry3daysOn() {
		return ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamUnicomtrial) == 1 ;
	}
	
	public boolean isOldOn() {
		return ConfigManager2.getInstance().getInt(AppConfigKeys.UNICOM_OLD_USER) == 1 ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initBanner, which inserts the banner into openProxyLayout.
		// Both must run before the intent extras pick a flow.
		super.onCreate(savedInstanceState);
		setContentView (R.layout.monthly_proxy_main_activity);
		
		initViews();
		initBanner();
		unicomSourceKey = getIntent().getIntExtra("unicom_source_key", -1);
		actionKey = getIntent().getIntExtra("action_key", -1);
		pathAccessToUnicom = getIntent().getIntExtra("path_access_to_unicom", 0);
		
		// actionKey 1 or 2 starts the open flow after a 250 ms pause on an executor thread.
		// subscribeState is set to 1 before msgLoadSimNumber is queued.
		if (1 == actionKey || 2 == actionKey ) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					synchronized (waitLock) {
						try {
							waitLock.wait(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					Message msg = uiHandler.obtainMessage(msgShowProgress,
							R.string.progress_text_content_sub_proxy, 0);
					uiHandler.sendMessage(msg);
					subscribeState = 1;
					workHandler.sendEmptyMessage(msgLoadSimNumber);
				}
			});

		} else if (3 == actionKey) {
			// actionKey 3 starts the reactivation check at once with subscribeState 10.
			showProgressDialog(R.string.progress_text_refresh_try);
			subscribeState = 10;
			workHandler.sendEmptyMessage(msgStartRefresh);

		} else {
			// Any other key shows the cached banner and stored status at once, without view
			// reports. With a SIM and a network, it then queues a remote refresh after the same
			// pause.
			loadBannerFromCache();
			refreshStatus(true,true);
			simNumber = PeriodUtils.getSim();
			if (!TextUtils.isEmpty(simNumber)&&DisplayUtils.isNetworkAvailable(this)) {
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						synchronized (waitLock) {
							try {
								waitLock.wait(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Message msg = uiHandler.obtainMessage(msgShowProgress,
								R.string.progress_text_refresh_try, 0);
						uiHandler.sendMessage(msg);
						workHandler.sendEmptyMessage(msgRefreshPage);
					}
				});

			}
		}

		// The receiver is registered last and removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.notification_unicom_main_refresh");
		filter.addAction("com.zaltatro.android.notification_unicom_activity_refresh");
		filter.addAction("unicom_cancel_unsub");
		BroadcastUtils.registerLocal(statusReceiver, filter);

		if (DebugLog.isDebug) {
			DebugLog.debug("unicom", "subStatus = " + subStatus + "  proxyStatus  = " + proxyStatus
					+ " Sim number = " + simNumber);
		}
	}

	private void loadBannerFromCache(){
	    // Falls back to the default icon when no name is stored, the file is missing, or the file
	    // fails to decode.
	    String bannerPath = UnicomSettings.getInstance().getBannerName();
	    if (!TextUtils.isEmpty(bannerPath) && FileUtils.exists(CommonConstants.UNICOM_BANNER_DIR + bannerPath)) {
	        Bitmap bitmap = ImageUtil.decodeFile(CommonConstants.UNICOM_BANNER_DIR + bannerPath);
	       
	        if (bitmap != null) {
	            bitmap.setDensity(240);
	            bannerImage.setImageBitmap(bitmap);
	        } else {
	            bannerImage.setImageResource(R.drawable.default_icon);
	        }
	    } else {
	        bannerImage.setImageResource(R.drawable.default_icon);
	    }
	}
	
	private void refreshStatus(boolean refreshStatus,boolean isFromShowRefresh) {
		// With refreshStatus true, the cached statuses are reloaded from settings first. Proxy 1
		// or sub 7 queues a savings recalculation. Sub 0, sub 7, or sub and proxy both 2 pick the
		// unsubscribed layout; anything else picks the subscribed one. Example: sub 4 with proxy 1
		// queues the recalculation and shows the subscribed layout with the valid-through date.
		if (refreshStatus) {
			subStatus = UnicomSettings.getInstance().getSubStatus();
			proxyStatus = UnicomSettings.getInstance().getProxyStatus();
		}
		
		if(proxyStatus==1 ||  subStatus==7){
			workHandler.sendEmptyMessage(msgRefreshStatus);
		}
		if (subStatus == 0 || (subStatus==2 && proxyStatus==2)||subStatus==7) {
				switchMode(modeUnsubscribed,isFromShowRefresh);
		} else {
			switchMode(modeSubscribed,isFromShowRefresh);
		}
	}
	
	private void refreshView(boolean refreshStatus) {
		// Passes false for isFromShowRefresh, so the mode switch sends its view-shown report.
		refreshStatus(refreshStatus,false);
	}

	private void initViews() {
		findViewById(R.id.btn_fast_open_service).setOnClickListener(this);
		findViewById(R.id.btn_new_user_open_service).setOnClickListener(this);
		openProxyLayout = (LinearLayout) findViewById(R.id.open_proxy);
		confirmNumberLayout = (LinearLayout) findViewById(R.id.confirm_number_layout);
		closeProxyLayout = (LinearLayout) findViewById(R.id.close_proxy_layout);

		enableTitleDelegate();
		initDelegates();
		
		getTitleDelegate().setTitle(R.string.unicom_unsub_new_title);
		getTitleDelegate().setRightButtonVisible(false);
		getTitleDelegate().setExtraLeftVisible(false);

		findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
		unicomLink1 = (TextView) findViewById(R.id.unicom_link1);
		unicomLink1.setOnClickListener(this);
		
		moreServiceText = (TextView) findViewById(R.id.text_more_service);
		moreServiceText.setOnClickListener(this);
		
		unicomFunctionText = (TextView) findViewById(R.id.unicom_function);
		unicomFunctionText.setText(Html.fromHtml(getResources().getString(
						R.string.unicom_unsub_new_traffic_content)));
		unicomExplainText=(TextView) this.findViewById(R.id.unicom_explain1);
		
		unicomExplainText.setText(Html.fromHtml(getResources().getString(
				R.string.unicom_unsub_new_html_explain)));

		// Posted before noticeTitle and noticeContent are bound. The result still reaches
		// uiHandler through the main queue, which runs only after onCreate returns.
		workHandler.sendEmptyMessage(msgLoadNotice);

		unsubMarkLayout = (RelativeLayout) findViewById(R.id.title_text_unsub_mark_layout);
		unsubMarkText = (TextView) findViewById(R.id.title_text_unsub_mark);

		confirmDialogContent = (TextView) findViewById(R.id.confirm_dialog_content);
		confirmDialogContent2 = (TextView) findViewById(R.id.confirm_dialog_content2);
		modifyButton = (Button) findViewById(R.id.btn_try_modify);
		subUnsubButton = (Button) findViewById(R.id.btn_sub_unsub_proxy);
		modifyButton.setOnClickListener(this);
		subUnsubButton.setOnClickListener(this);

		findViewById(R.id.btn_text_reactive_init).setOnClickListener(this);
		findViewById(R.id.text_more_notice).setOnClickListener(this);
		findViewById(R.id.btn_open_service).setOnClickListener(this);

		noticeTitle = (TextView) findViewById(R.id.notice_title);
		noticeContent = (TextView) findViewById(R.id.notice_content);

		modifyBtn = ((Button) findViewById(R.id.confirm_dialog_modify_btn));
		sureBtn = ((Button) findViewById(R.id.confirm_dialog_sure_btn));
		modifyBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		// The already-opened dialog's OK retries with openId 2, which means openFast, through
		// msgQueryNumber. Its cancel returns to the unsubscribed layout.
		alreadyOpenedDialog = new CommonDialog(context);
		alreadyOpenedDialog.setContentText(getString(R.string.unicom_dialog_already_opened));
		alreadyOpenedDialog.setContainerMinHeight(0);
		alreadyOpenedDialog.setOkButtonLabel(getString(R.string.confirm_services));
		alreadyOpenedDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.progress_text_content_sub_proxy);
				openId = 2;
				workHandler.sendEmptyMessage(msgQueryNumber);
				alreadyOpenedDialog.dismiss();
			}
		});
		alreadyOpenedDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(modeUnsubscribed,true);
				alreadyOpenedDialog.dismiss();
			}
		});

	}

	private void initBanner() {
		  // Inserts the banner at index 0 of openProxyLayout, so openProxyLayout must already be
		  // set by initViews. An OutOfMemoryError while inflating is caught and printed.
		  try {
		      LayoutInflater layoutInflater = LayoutInflater.from(context);  
		        View contentView = layoutInflater.inflate(R.layout.kg_unicom_banner, null);
		        openProxyLayout.addView(contentView, 0);
					bannerImage = (KGImageView) contentView.findViewById(R.id.banner_image);
		        bannerImage.setBackgroundResource(R.drawable.default_icon);
		    } catch (OutOfMemoryError e) {
		        e.printStackTrace();
		    }
	}
	
	private void switchMode(int mode,boolean isFromShowRefresh) {
		// Shows one of three layouts and sends view statistics. isFromShowRefresh true suppresses
		// the numeric reports for the unsubscribed and subscribed layouts, but the trace tasks are
		// sent either way.
		currentMode = mode;
		switch (mode) {

		case modeUnsubscribed:
			if (!isFromShowRefresh)
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 4));
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
				EasyTraceIds.UNICOM_OPEN_VIEW_SHOW));
			
			openProxyLayout.setVisibility(View.VISIBLE);
			confirmNumberLayout.setVisibility(View.GONE);
			closeProxyLayout.setVisibility(View.GONE);
			findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
			break;
		case modeOpenNumber: {
			// The confirm-number layout reposts msgNoticeLoaded so the notice text matches the
			// current subscribeState. It labels the buttons for opening (1 or 3) or reactivation
			// (10).
			openProxyLayout.setVisibility(View.GONE);
			confirmNumberLayout.setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessage(msgNoticeLoaded);
			
			closeProxyLayout.setVisibility(View.GONE);
			findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
			
			modifyButton.setText(R.string.modify_phone);
			modifyButton.setVisibility(View.VISIBLE);
			String actionString = getString(R.string.confirm_services);
			if (subscribeState == 1
					|| subscribeState == 3) {
				subUnsubButton.setText(R.string.confirm_services);
				actionString = getString(R.string.confirm_services);
				sureBtn.setText(R.string.confirm_services);
				noticeTitle.setText("");
			} else if (subscribeState == 10) {
				subUnsubButton.setText(R.string.confirm_validate);
				actionString = getString(R.string.confirm_validate);
				sureBtn.setText(R.string.confirm_validate);
				noticeTitle.setText("");
			}
			String content = phoneNumber;
			Spanned trafficFunctionSpanned = Html.fromHtml(getResources().getString(
					R.string.dialog_confirm_phonenumber_content2, actionString));
			confirmDialogContent.setText(content);
			confirmDialogContent2.setText(trafficFunctionSpanned);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 92));
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
					EasyTraceIds.UNICOM_CONFIRM_VIEW_SHOW));
			
			break;
		}
		case modeSubscribed: {
			// The subscribed layout's wording depends on subStatus. Statuses 1 and 6 show the
			// subscription date. Statuses 4 and 7 show the first day of the month after the
			// unsubscribe time, plus a reactivate button. Other values leave those views as they
			// were.
			openProxyLayout.setVisibility(View.GONE);
			confirmNumberLayout.setVisibility(View.GONE);
			closeProxyLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.scrollview).setVisibility(View.GONE);
			long subTime = UnicomSettings.getInstance().getSubTime();
			long validThrough = UnicomSettings.getInstance().getUnsubTime();
			
			if (!isFromShowRefresh)
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 7));
			
			TextView subStatusText = (TextView) findViewById(R.id.text_sub_status);
			TextView validThroughText = (TextView) findViewById(R.id.text_package_valid_through);
			TextView subTimeText = (TextView) findViewById(R.id.text_package_sub_time);
			TextView reactiveBtn = (TextView) findViewById(R.id.btn_open_service);
			TextView serviceDetailText = (TextView) findViewById(R.id.text_more_service);
			
			switch (subStatus) {
			case 1:
			case 6:
				subStatusText.setText(R.string.unicom_unsub_new_text_sub_succeed);
				serviceDetailText
						.setText(R.string.unicom_unsub_new_link_service_detail_and_unsub);
				validThroughText.setVisibility(View.GONE);
				subTimeText.setVisibility(View.VISIBLE);
				subTimeText.setText(getString(R.string.unicom_unsub_new_text_sub_time,
						formatDate(subTime)));
				reactiveBtn.setVisibility(View.GONE);
				
				BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
						EasyTraceIds.UNICOM_SUBSCRIBED_VIEW_SHOW));

				break;
			case 4:
			case 7:
				subStatusText.setText(R.string.unicom_unsub_new_text_unsub_succeed);
				serviceDetailText
						.setText(R.string.unicom_unsub_new_link_service_detail);
				validThroughText.setVisibility(View.VISIBLE);

				validThroughText
						.setText(getString(R.string.unicom_unsub_new_text_package_valid_through,
								formatDate(nextMonthMillis(validThrough))));
				subTimeText.setVisibility(View.GONE);
				reactiveBtn.setVisibility(View.VISIBLE);
				
				BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
						EasyTraceIds.UNICOM_UNSUBSCRIBED_VIEW_SHOW));
				
				break;
			default:
				break;

			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_bar_btn_back) {
			// Back from the confirm layout returns to the stored mode instead of closing.
			if(currentMode == modeOpenNumber){
				refreshView(true);
			}else{
				finish();
			}
		}else if(id ==R.id.unicom_link1 || id == R.id.text_more_service){
			if(!DisplayUtils.isNetworkAvailable(MonthlyProxyMainActivity.this)){
				showToast("");
				return;
			}

			// True for any subStatus other than 0, 4 and 7, except when sub and proxy are both 2.
			// For example, sub 1 gives true and sub 4 gives false.
			boolean isUnsub = subStatus != 0 && (subStatus != 2 || proxyStatus != 2)
									&& subStatus != 7
									&& subStatus != 4;
			startActivity(new Intent(this,MonthlyServiceDetailsActivity.class).putExtra("unsub", isUnsub).putExtra("unicom_source_key", unicomSourceKey));
			if(currentMode == modeSubscribed && id == R.id.text_more_service){
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
						57, unicomSourceKey));
				if (subStatus == 1 || subStatus == 6) {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
							EasyTraceIds.UNICOM_DETAIL_UNSUB_CLICK));
				} else if (subStatus == 4 || subStatus == 7) {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
							EasyTraceIds.UNICOM_SERVICE_DETAIL_CLICK));
				}
			} else if(currentMode == modeUnsubscribed && id == R.id.unicom_link1){
				BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
						EasyTraceIds.UNICOM_SERVICE_DETAIL_CLICK));
			}
		} else if(id ==R.id.btn_new_user_open_service
				|| id ==R.id.btn_sub_unsub_proxy
				|| id ==R.id.btn_open_service 
				|| id ==R.id.btn_fast_open_service
				){
			// All four open buttons share the login, network and SIM checks before branching on
			// the current layout.
			if(!LoginManager.isLogin()){
				DisplayUtils.showLoginDialog(this.getActivity());
				return;
			}
			if (!DisplayUtils.isNetworkAvailable(MonthlyProxyMainActivity.this)) {
				showToast("");
				return;
			}

            if (!PeriodUtils.isUnicomSim()){
				showToast("");
				return;
			}

			if (currentMode == modeUnsubscribed) {
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
						66, unicomSourceKey));
				if(subStatus == 6 && proxyStatus==1){
					StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 
							43, unicomSourceKey));
				}
				showProgressDialog(R.string.progress_text_content_sub_proxy);
				subscribeState = 1;
				
				if(id == R.id.btn_fast_open_service)
				{
					openId = 2;
					
					BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
							EasyTraceIds.UNICOM_FAST_OPEN_CLICK));
					
				} else if (id==R.id.btn_new_user_open_service)
				{
					openId = 1;
					
					BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
							EasyTraceIds.UNICOM_NEW_USER_OPEN_CLICK));
				}

				workHandler.sendEmptyMessage(msgLoadSimNumber);

			} else if (currentMode == modeOpenNumber) {
				// In the confirm layout the number must pass isValidPhone. States 1, 3 and 5 open,
				// and 10 reactivates. Any other state still queues msgQueryNumber, which then
				// posts nothing for it.
				if (DisplayUtils.isValidPhone(phoneNumber)) {
					if (subscribeState == 1
							|| subscribeState == 5
							|| subscribeState == 3) {
						showProgressDialog(R.string.progress_text_content_sub_proxy);
						workHandler.sendEmptyMessage(msgQueryNumber);
						StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 68));
						
						BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
								EasyTraceIds.UNICOM_CONFIRM_CLICK));
						
					} else if (subscribeState == 10) {
						showProgressDialog(R.string.progress_text_refresh_try);
						workHandler.sendEmptyMessage(msgConfirmUnsub);
						StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
								46, unicomSourceKey));
					} else {
						showProgressDialog(R.string.progress_text_refresh_try);
						workHandler.sendEmptyMessage(msgQueryNumber);
					}
				} else if (!TextUtils.isEmpty(phoneNumber)) {
					showToast("\u624B\u673A\u53F7\u4E0D\u5B58\u5728, \u8BF7\u8F93\u5165\u6B63\u786E\u624B\u673A\u53F7\u3002");
				} else {
					showToast("");
				}
			} else if (currentMode == modeSubscribed) {
				// Only sub and proxy both 1 lead to the reason screen, whose result returns
				// through onActivityResult with request code 10010. Otherwise the open flow
				// restarts with subscribeState 5.
				if (subStatus == 1 && proxyStatus==1) {
					Intent i = new Intent(MonthlyProxyMainActivity.this, MonthlyProxyUnsubReasonActivity.class);
					startActivityForResult(i,10010);
				} else {
					showProgressDialog(R.string.progress_text_content_sub_proxy);
					subscribeState = 5;
					workHandler.sendEmptyMessage(msgLoadSimNumber);
					
					BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
							EasyTraceIds.UNICOM_REOPEN_CLICK));
				}

			}

		} else if (id == R.id.btn_text_reactive_init) {
			// Reactivation skips the SIM check the open buttons make and goes through
			// msgStartRefresh with subscribeState 10.
			if(!LoginManager.isLogin()){
				DisplayUtils.showLoginDialog(this.getActivity());
				return;
			}else if(!DisplayUtils.isNetworkAvailable(MonthlyProxyMainActivity.this)){
				showToast("");
				return;
			}
			showProgressDialog(R.string.progress_text_refresh_try);
			subscribeState = 10;
			workHandler.sendEmptyMessage(msgStartRefresh);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
					46, unicomSourceKey));
			if (currentMode == modeUnsubscribed){
				StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 
						55, unicomSourceKey));
				
				BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
						EasyTraceIds.UNICOM_REACTIVE_CLICK));
			}
			
		} else if(id == R.id.text_more_notice){
			Intent intent = new Intent(this, MonthyProxyNoticeActivety.class);
			startActivity(intent);
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
					EasyTraceIds.UNICOM_NOTICE_CLICK));
			
		} else if (id == R.id.confirm_dialog_sure_btn) {
			if(!LoginManager.isLogin()){
				DisplayUtils.showLoginDialog(this.getActivity());
				return;
			}else if(!DisplayUtils.isNetworkAvailable(MonthlyProxyMainActivity.this)){
				showToast("");
				return;
			}
			
			if (!PeriodUtils.isUnicomSim()){
				showToast("");
				return;
			}
			// performClick reruns onClick for the open button, so its login, network and SIM
			// checks and the current layout decide what happens. States 6 and 10 send the
			// reactivation request only from the confirm layout; elsewhere they click the
			// reactivate button.
			if (subscribeState == 1 
					|| subscribeState == 5	
					|| subscribeState == 3) {
				subUnsubButton.performClick();
				BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
						EasyTraceIds.UNICOM_CONFIRM_CLICK));
			} else if (subscribeState == 6 || subscribeState == 10) {
				if (currentMode == modeOpenNumber) {
					showProgressDialog(R.string.progress_text_refresh_try);
					workHandler.sendEmptyMessage(msgConfirmUnsub);
					StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this,
							46, unicomSourceKey));
				} else {
					findViewById(R.id.btn_text_reactive_init).performClick();
				}
			}
		} else if (id == R.id.confirm_dialog_modify_btn || id == R.id.btn_try_modify) {
			// Both modify buttons start the open/close screen through msgStartOpenActivity with
			// the current subscribeState.
			StatisticsDispatcher.dispatch(new TrafficStatsReport(MonthlyProxyMainActivity.this, 67));
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getApplicationContext(),
					EasyTraceIds.UNICOM_MODIFY_PHONE_CLICK));
			
			uiHandler.sendEmptyMessage(msgStartOpenActivity);
		}
	}

	@Override
	public void showToast(CharSequence msg) {
		// Reuses one Toast, created on first use, and updates its text on each call.
		if (toast == null) {
			toast = Toast.makeText(MonthlyProxyMainActivity.this, "", Toast.LENGTH_SHORT);
		}
		ToastUtils.setText(toast, msg);
		toast.show();
	}

	// Shows the results of the work handler on the main thread
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, so any result ends the current
			// wait. This includes msgShowProgress, which then shows the dialog again.
			dismissProgressDialog();
			switch (msg.what) {
			case msgOpenSuccess:
				showResultDialog(subscribeState);
				break;
			case msgOpenFailed:
				showToast("\u6B64\u6B21\u64CD\u4F5C\u5931\u8D25\u3002");
				break;
			case msgShowOpenResult:
				switchMode(modeOpenNumber,false);
				break;
			case msgAlreadyOpened: {
				Dialog dialog = buildConfirmDialog("\u60a8\u7684\u624b\u673a\u53f7\u6b64\u524d\u5df2\u5f00\u901a\u672c\u670d\u52a1\uff0c\u65e0\u9700\u91cd\u590d\u5f00\u901a(\u91cd\u590d\u5f00\u901a\u4e0d\u4f1a\u91cd\u590d\u6263\u8d39)\u3002",
						R.string.dialog_ok);
				// Closing this dialog reloads status and tells other screens to refresh.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						refreshView(true);
						BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
					}
				});
				dialog.show();
				break;
			}
			case msgStartOpenActivity: {
				if (DebugLog.isDebug) {
					DebugLog.debug("unicom", "MSG_START_ACTIVITY = " + subscribeState);
				}
				// Forwards subscribeState, pathAccessToUnicom and openId to the open/close screen
				// as extras.
				Intent intent = new Intent(MonthlyProxyMainActivity.this, MonthlyProxyOpenCloseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("subscribe_info", subscribeState);
				bundle.putInt("path_access_to_unicom", pathAccessToUnicom);
				bundle.putInt("openId", openId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case msgUpdateSaveText:
				// The views are looked up on each update and filled from the fields that
				// msgRefreshStatus set.
				moneySaveText = (TextView) findViewById(R.id.text_money_save);
				moneySaveText.setText(moneySaveSpanned);
				trafficSaveText = (TextView) findViewById(R.id.text_traffic_save);
				trafficSaveText.setText(trafficSaveString);
				monthMoneySaveText = (TextView) findViewById(R.id.month_text_money_save);
				monthMoneySaveText.setText(monthMoneySaveSpanned);
				monthTrafficSaveText = (TextView) findViewById(R.id.month_text_traffic_save);
				monthTrafficSaveText.setText(monthTrafficSaveString);
				break;
			case msgShowEmptyToast:
				showToast("");
				refreshView(true);
				break;
			case msgFreeTrialUsed:
				buildConfirmDialog(
						"\u60A8\u7684\u624B\u673A\u53F7\u66FE\u5F00\u901A\u514D\u8D39\u8BD5\u7528\u6216\u6B63\u5F0F\u670D\u52A1\uFF0C\u4E0D\u80FD\u518D\u4EAB\u53D7\u514D\u8D39\u8BD5\u7528\u3002",
						R.string.dialog_ok).show();
				refreshView(true);
				break;
			case msgProvinceNotSupported:
				buildConfirmDialog(
						"\u62B1\u6B49\uFF0C\u60A8\u7684\u624B\u673A\u53F7\u6240\u5C5E\u7701\u4EFD\u8FD0\u8425\u5546\u6682\u672A\u5F00\u653E\u6B64\u670D\u52A1\u3002",
						R.string.btn_iknow).show();
				break;
			case msgToastEmpty:
				showToast("");
				break;
			case msgShowOpenDialog:
				Dialog openDialog = buildOpenDialog();
				openDialog.show();
				break;
			case msgShowChoiceDialog:
				new MonthlyProxyStatusDialog(getActivity(), phoneNumber, msg.arg1).show();
				break;
			case msgShowErrorText: {
				String content;
				// Accepts only a String payload; anything else shows empty content.
				if (msg.obj != null && msg.obj instanceof String)
					content = (String) msg.obj;
				else
					content = "";
				MonthlyProxyDialog.showMessage(MonthlyProxyMainActivity.this, content);
				break;
			}
			case msgShowProgress:
				// arg1 carries a string resource id. A value of 0 shows nothing, so the dialog
				// stays dismissed.
				if (msg.arg1 != 0)
					showProgressDialog(msg.arg1);
				break;
			case msgAlreadyFreeTrial:
				buildConfirmDialog(
						"\u60a8\u5df2\u5f00\u901a\u8fc7\u8bd5\u7528\u6216\u6b63\u5f0f\u670d\u52a1,\u65e0\u6cd5\u5f00\u901a\u8bd5\u7528\u3002",
						R.string.btn_iknow).show();
				break;
			case msgShowAlreadyOpenedDialog:
				alreadyOpenedDialog.show();
				break; 
			case msgShowCancelDialog: {
				String content = "";
				if (subscribeState == 3)
					content = "";
				else if (subscribeState == 4) {
					content = "";
				}
				Dialog cancelDialog = buildConfirmDialog(content, R.string.dialog_ok);
				cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						refreshView(true);
					}
				});
				cancelDialog.show();
				break;
			}
			case msgAfterUnsub:
				// Sent by msgRefreshPage after the remote status is stored. It redraws the
				// new-user panel and the layout, and tells other screens to refresh.
				updateNewUserPanel();
				refreshView(true);
				BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
				break;
			case msgNotOpened:
				// Passes 9 as the state, so showResultDialog reaches setMessageId(9).
				showResultDialog(9);
				break;
			case msgShowActivityNotice:
				String key = (String) msg.obj;
				showActivityNotice(key);
				break;
			case msgNoticeLoaded:
				// Returns early while noticeMap is null or empty. Otherwise it resets the notice
				// content to the default resource text, then replaces it with the open entry for
				// states 1, 3 and 5 or with the active entry for 10. The intro entry always goes
				// into the explain text.
				if (noticeMap == null || noticeMap.size() == 0){
					return;
				}
				Spanned fengge = Html.fromHtml(context.getResources().getString(R.string.unicom_sub_notice));
				noticeContent.setText(fengge);
				if (subscribeState == 1
						|| subscribeState == 5
						|| subscribeState == 3) {
					noticeTitle.setText("");
					noticeContent.setText(noticeMap.get("open"));
				} else if (subscribeState == 10) {
					noticeTitle.setText("");
					noticeContent.setText(noticeMap.get("active"));
				}
				unicomExplainText.setText(noticeMap.get("intro"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCancelButtonClick(Bundle data) {

		// Entry point for a cancellation, called by the receiver and from onActivityResult. The
		// bundle travels as message data to msgCancelUnsub. A null bundle reaches it as an empty
		// Bundle from Message.getData, so both reasons read as null.
		showProgressDialog(R.string.progress_text_content_unsub_proxy);
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = msgCancelUnsub;
		workHandler.sendMessage(msg);

	}

	@Override
	public void onOKButtonClick(Bundle data) {
		
	}

	public void showProgressDialog(int string) {
		// Reuses one ProgressDialog and updates its message, showing it only if it is not already
		// showing. Any exception while showing is discarded.
		try {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(string));
			if (!progressDialog.isShowing())
				progressDialog.show();
		} catch (Exception e) {
		}

	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate and closes any open progress dialog, ignoring
		// errors.
		BroadcastUtils.unregisterReceiver(statusReceiver);
		try {
			dismissProgressDialog();
		} catch (Exception e) {
		}
	}

	long nextMonthMillis(long from) {
		// Moves to day 1 before adding a month, so the result is the first day of the next month
		// at the same time of day. For example, 31 January gives 1 February, and any December date
		// gives 1 January of the next year. Without setting the day first, adding a month to 31
		// January would clamp to the end of February.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis();
	}

	private String formatDate(long date) {
		// A long is accepted because DateFormat.format treats a Number as epoch milliseconds,
		// formatted in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	private Dialog buildConfirmDialog(String content, int btnResource) {
		// Single-button dialog with cancel hidden, a fixed title and an OK label from btnResource;
		// callers show it.
		ClearConfirmDialog dialog = new ClearConfirmDialog(this.getActivity(), null);
		dialog.setMessage(content);
		dialog.setCancelVisible(false);
		dialog.setTitleText(R.string.download_tips_title);

		dialog.setOkText(btnResource);
		return dialog;
	}
	
	private void showActivityNotice(String content){
		// Shows the notice bar with the given text and a clear button that hides it again, and
		// hides the warning view.
		unsubMarkLayout.setVisibility(View.VISIBLE);
		unsubMarkText.setText(content);

		ImageButton clearBtn = (ImageButton) findViewById(R.id.unicom_activity_clear_button);
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unsubMarkLayout.setVisibility(View.GONE);
			}
		});

		(findViewById(R.id.unicom_warning)).setVisibility(View.GONE);
	}
	
	private void showResultDialog(int subscribeState) {
		// Reloads statuses and broadcasts a refresh before choosing the message, so subStatus
		// below is the freshly stored value. State 10 picks an active text, including the number
		// when subStatus is 4. State 2 picks an unsubscribe text, with a separate text for
		// subStatus 7. Any other state goes to setMessageId unchanged.
		refreshView(true);
		BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
		MonthlyProxyDialog dialog = new MonthlyProxyDialog(MonthlyProxyMainActivity.this,
				new ButtonCallback() {
					@Override
					public void onCancelButtonClick(Bundle bundle) {

					}

					@Override
					public void onOKButtonClick(Bundle bundle) {

					}
				});
		if(subscribeState == 10 ){
			String content ;
			if(subStatus == 4){
				content = getString(R.string.unicom_dialog_new_active_ok_content1,phoneNumber==null?"":phoneNumber);
			}else{
				content = getString(R.string.unicom_dialog_new_active_ok_content2);
			}
			
			dialog.setMessage(content);
		} 
		else{
			if(subscribeState == 2){
				if(subStatus == 7 || subStatus == 7){
					dialog.setMessage(getString(R.string.unicom_dialog_new_unsub_before_72_content));
				}else{
					dialog.setMessage(getString(R.string.sucess_unsub));
				}
				
			}else{
				dialog.setMessageId(subscribeState);
			}
		}
		
		dialog.setCancelVisible(false);
		dialog.setOkText(R.string.btn_iknow);
		dialog.show();
	}

	private Dialog buildOpenDialog() {
		// Building the dialog also refreshes the view and broadcasts a settings refresh. Its OK
		// sets subscribeState 1 and shows the confirm layout.
		MonthlyProxyDialog dialog = new MonthlyProxyDialog(this, new ButtonCallback() {

			@Override
			public void onOKButtonClick(Bundle arg0) {
				subscribeState = 1;
				switchMode(modeOpenNumber,false);
			}

			@Override
			public void onCancelButtonClick(Bundle arg0) {
				
			}
		});

		refreshView(true);
		BroadcastUtils.send(new Intent("com.zaltatro.android.notification_setting_refresh"));
		dialog.setMessage("\u4f60\u7684\u624b\u673a\u53f7\u7801\u672a\u5f00\u901a\u4e50\u542c\u514d\u6d41\u91cf\u7545\u542c\u5305\u3002");
		dialog.setOkText(R.string.open_service);
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is consumed. Back goes through the title back button, so the confirm layout steps
		// back instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			findViewById(R.id.common_title_bar_btn_back).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Returns true when the number may go on to the confirm page
	private boolean checkUnicomStatus(int type,boolean capture){
		// This local phoneNumber holds the SIM value and shadows the field; this.phoneNumber is
		// the user's number sent with it.
		String phoneNumber = PeriodUtils.getSim();
		UnicomNumberRequest loader = new UnicomNumberRequest();
		
    	UnicomResult result = loader.query(phoneNumber, this.phoneNumber);
    	// Only code 000000 with status 1, 4 or 6 is handled here. With capture true it returns
    	// true before anything is stored. With capture false it saves the status and maps status
    	// 6, 1 and 4 to dialog types 0, 1 and 2, overwriting the type argument. It then posts the
    	// choice dialog and returns false; for example, status 4 gives arg1 2 and false.
    	if(result!=null && !TextUtils.isEmpty(result.getResultCode()) && result.getResultCode().equals("000000"))
    	{
    		if(result.getStatus()==1 || result.getStatus()==4 || result.getStatus()==6){
    			
    			if(capture){
    				return true;
    			}

    			if (TextUtils.isEmpty(result.getPhoneNumber()))
    				result.setPhoneNumber(this.phoneNumber);
    			
        		UnicomProxyHelper.resetUnicomProxyStatus(phoneNumber, result);
        		Message msg = new Message();
				msg.what = msgShowChoiceDialog;
				if (result.getStatus() == 6) {
					type = 0;
				} else if (result.getStatus() == 1) {
					type = 1;
				} else if (result.getStatus() == 4) {
					type = 2;
				}
        		msg.arg1 = type;
        		uiHandler.sendMessage(msg);
        		
        		if(UnicomProxyHelper.isUnicomProxyOn()){
                    UnicomProxyHelper.notifyProxyOn(this);
                }
        		return false;
    		}
    	}else if (TextUtils.isEmpty(UnicomSettings.getInstance().getBindInfo())) {
			return false;
		}
    	
		return true;
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Request 10010 is the reason screen started from the subscribed layout. Its extras go to
		// the cancel flow, and a null Intent is caught as a NullPointerException.
		if(requestCode==10010)
		{
			try
			{
				Bundle bundle=new Bundle();
				onCancelButtonClick(data.getExtras());
			}catch(NullPointerException e)
			{
				
			}
		}
	}
	
	public boolean hasPlayingBar() {
		return false;
	}
	
	public boolean hasMenu() {
		return false;
	}
	
}
