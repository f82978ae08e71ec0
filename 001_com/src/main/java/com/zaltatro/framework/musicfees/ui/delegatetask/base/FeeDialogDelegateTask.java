/*
 * Connects fee-related local broadcasts to the dialogs a fee task shows. On each resume it
 * registers one receiver for login, logout, VIP, package, payment, recharge, favourite, cloud and
 * ad-jump actions. ActionReceiver passes each action first to the two catch-all hooks and then to
 * at most one specific handler. The handlers dismiss, re-show or refresh the dialog fields that
 * subclasses fill in, and set shared state such as loggedIn, pendingRefresh and feeStats that
 * later handlers read. onDestroy releases the task, unregisters the receiver and dismisses the
 * listed dialogs that are still up.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.widget.AlbumBuyDialog;
import com.zaltatro.android.common.widget.musicselect.MusicSelectDialog;
import com.zaltatro.android.common.widget.wheel.WheelDialog;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.dialog.CoinFeeDialog;
import com.zaltatro.framework.musicfees.vip.VipDialog;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.ui.MusicFeeBuyDialog;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.MusicPackageDownloadDialog;
import com.zaltatro.hw.app.ui.dialog.VipPayTipDialog;

import java.lang.ref.WeakReference;

public abstract class FeeDialogDelegateTask extends PlaybackHelper {
	protected static final String TAG = "g";
	/**
	 * Only one receiver is kept at a time: registerReceivers unregisters the previous one before
	 * making a new one, so repeated onResume calls never stack registrations.
	 */
	private BroadcastReceiver receiver;
	protected MusicPackageDownloadDialog adDialog;
	protected WheelDialog buyAlbumDialog;
	protected AlbumBuyDialog tipDialog;
	protected VipPayTipDialog payDialog;
	protected VipPayTipDialog pendingDialog;
	protected VipPayTipDialog accountDialog;
	protected CoinFeeDialog packageDialog;
	protected MessageDialog walletPopDialog;
	protected MessageDialog coinPopDialog;
	protected MessageDialog cardPopDialog;
	protected VipDialog couponDialog;
	protected MusicFeeBuyDialog rechargeDialog;
	protected MusicSelectDialog loadingDialog;

	/** When the pay dialogs last reported a pay status, a finished payment and a recharge. */
	protected final PayStats feeStats = new PayStats();

	/**
	 * Each record method overwrites its timestamp with the current wall-clock time in
	 * milliseconds, so only the latest event is kept. A field stays 0 until its event first
	 * happens.
	 */
	protected static class PayStats {
		long payStatusTime;
		long payFinishedTime;
		long rechargeTime;

		void recordPayStatus() {
			payStatusTime = System.currentTimeMillis();
		}

		void recordPayFinished() {
			payFinishedTime = System.currentTimeMillis();
		}

		void recordRecharge() {
			rechargeTime = System.currentTimeMillis();
		}
	}
	/**
	 * Read by isCurrentAlbumBuy together with the buy-album dialog's visibility. The flag is not
	 * checked against any wallet dialog's actual state.
	 */
	protected boolean walletShown = false;
	protected float progressRatio;
	protected int pendingCount;
	protected boolean hasPendingTask = false;
	protected boolean hasShownDialog = false;
	protected boolean finishedDelegate = false;
	protected boolean pendingAction = false;
	/**
	 * onReceivePayFinished divides this by 100f and compares it with a stored fraction, so it is
	 * used as a percentage.
	 */
	protected int percent = 0;
	protected String pendingTag = null;
	/**
	 * Set by onReceiveLoginSuccess and cleared on resume when no user is logged in.
	 * onReceivePayStatusChange reads it to decide whether the account dialog closes
	 * unconditionally.
	 */
	protected boolean loggedIn = false;
	protected boolean resumed = false;
	protected int lastState = -1;

	public FeeDialogDelegateTask(FeeTask task) {
		super(task);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because registerReceivers replaces any earlier receiver, calling onResume twice still
		// leaves a single registration.
		registerReceivers();
		pendingTag = null;
		// Clears loggedIn if the user logged out while paused. Setting it back to true is left to
		// the login-success broadcast.
		if (!UserVipHelper.hasLoginUser()) {
			loggedIn = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task is released first, then broadcasts stop. receiver is null if onResume never
		// ran, hence the check.
		getTask().release();
		if (receiver != null) {
			BroadcastUtils.unregisterReceiver(receiver);
		}
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		if (buyAlbumDialog != null && buyAlbumDialog.isShowing()) {
			buyAlbumDialog.dismiss();
		}
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}
		if (accountDialog != null && accountDialog.isShowing()) {
			accountDialog.dismiss();
		}
		if (adDialog != null && adDialog.isShowing()) {
			adDialog.dismiss();
		}
		if (packageDialog != null && packageDialog.isShowing()) {
			packageDialog.dismiss();
		}
		if (coinPopDialog != null && coinPopDialog.isShowing()) {
			coinPopDialog.dismiss();
		}
		if (rechargeDialog != null && rechargeDialog.isShowing()) {
			rechargeDialog.dismiss();
		}
		if (couponDialog != null && couponDialog.isShowing()) {
			couponDialog.dismiss();
		}
	}

	@Override
	public int getPercent() {
		return percent;
	}

	@Override
	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public void setProgressRatio(float ratio) {
		progressRatio = ratio;
	}

	@Override
	public void onProgressChanged(int percent) {
	}

	/**
	 * 钱包对话框或购买专辑对话框是否显示
	 */
	@Override
	public boolean isCurrentAlbumBuy() {
		// True if either the buy-album dialog is showing or the walletShown flag is set.
		boolean result = MusicFeeUiUtils.isDialogShowing(buyAlbumDialog)
				|| walletShown;
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "isCurrentAlbumBuy/isShownWalletDialog="
					+ walletShown + "; buyAlbumDialog.isShowing()="
					+ MusicFeeUiUtils.isDialogShowing(buyAlbumDialog));
		}
		return result;
	}

	@Override
	public void bindAdInfo(MusicPackageAdInfo ad) {
		// The ad image goes to at most one dialog. adDialog takes precedence when both are
		// showing, and the ad is dropped when neither is.
		if (adDialog != null && adDialog.isShowing()) {
			adDialog.loadAdImage(ad);
		} else if (packageDialog != null && packageDialog.isShowing()) {
			packageDialog.loadAdImage(ad);
		}
	}

	/**
	 * Checks only buyAlbumDialog and tipDialog; other dialogs being visible do not make this true.
	 */
	protected boolean isAnyDialogShowing() {
		return (buyAlbumDialog != null && buyAlbumDialog.isShowing())
				|| (tipDialog != null && tipDialog.isShowing());
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

	private void registerReceivers() {
		// Twelve actions, each matched by a branch in ActionReceiver.onReceive. An action added
		// here without a branch there reaches only the two catch-all hooks.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.user_login_success");
		filter.addAction("com.zaltatro.viper.user_logout");
		filter.addAction("com.zaltatro.viper.action.vip_state_change");
		filter.addAction("com.zaltatro.viper.action.music_package_state_change");
		filter.addAction("com.zaltatro.viper.action.user_pay_finished");
		filter.addAction("action_has_recharge");
		filter.addAction("action_login_activity_finish");
		filter.addAction("com.zaltatro.viper.add_net_fav_success");
		filter.addAction("android.intent.action.cloudmusic.success");
		filter.addAction("com.zaltatro.viper.action.start_coin_pay");
		filter.addAction("com.zaltatro.viper.action.buy_music_success");
		filter.addAction("music.download.dialog.jump.ad");
		if (receiver != null) {
			BroadcastUtils.unregisterReceiver(receiver);
		}
		// The receiver holds the activity weakly but this delegate strongly.
		receiver = new ActionReceiver(activity, this);
		BroadcastUtils.registerLocal(receiver, filter);
	}

	protected void onReceiveLogout(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveLogout");
		}
		if (accountDialog != null && accountDialog.isShowing()) {
			accountDialog.dismiss();
		}
	}

	protected void onReceiveLoginSuccess(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveLoginSucess");
		}
		loggedIn = true;
		// When the loading dialog is showing over an empty item list, only its download type
		// switches. The buy-album and pay dialogs are left as they are.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& getItems().size() == 0) {
			loadingDialog.setDownloadType(true);
		} else {
			if (buyAlbumDialog != null && buyAlbumDialog.isShowing()) {
				buyAlbumDialog.dismiss();
			}
			// Unless the VIP level is low, the pay dialog is dismissed (or else a showing loading
			// dialog is re-shown via show2). A refresh is then scheduled with an 800 ms delay, and
			// the controller gets the same delay.
			if (!UserVipHelper.isVipLevelLow()) {
				if (payDialog != null && payDialog.isShowing()) {
					payDialog.dismiss();
				} else if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.show2();
				}
				scheduleRefresh(true, 800L);
				controller.setDelay(800L);
			}
		}
	}

	protected void onReceiveLoginActivityFinish(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveLoginActivityFinish/isLogin="
					+ UserVipHelper.hasLoginUser());
		}
		if (!UserVipHelper.hasLoginUser()) { // 在用户放弃登陆的前提下
			// If any of these four dialogs is already up, showPendingDialog is skipped, so a
			// second prompt never stacks on top of it.
			if (MusicFeeUiUtils.isDialogShowing(adDialog)
					|| MusicFeeUiUtils.isDialogShowing(accountDialog)
					|| MusicFeeUiUtils.isDialogShowing(couponDialog)
					|| (pendingDialog != null && pendingDialog.isShowing())) {
				return;
			}
			showPendingDialog();
		}
	}

	protected void onReceivePayStatusChange(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceivePayStatusChange");
		}
		// Only the first showing dialog in this chain is acted on, in this order: pay, loading
		// (re-shown), buy-album, ad, package, account, recharge. In every case pendingRefresh is
		// set afterwards and the pay-status time is recorded.
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.show2();
		} else if (buyAlbumDialog != null && buyAlbumDialog.isShowing()) {
			buyAlbumDialog.dismiss();
		} else if (adDialog != null && adDialog.isShowing()) {
			adDialog.dismiss();
		} else if (packageDialog != null && packageDialog.isShowing()) {
			packageDialog.dismiss();
		} else if (accountDialog != null && accountDialog.isShowing()) {
			// After a login broadcast, the account dialog closes only if the new quality level
			// grants the privilege: listen tasks check the listen privilege (list 0), other tasks the
			// download privilege with no trans params. Without
			// that flag the dialog is always dismissed.
			if (loggedIn) {
				int qualityLevel = accountDialog.getQualityLevel();
				// Exact, case-sensitive match; any other task name takes the download-privilege
				// check.
				if (getTaskInfo().getName().equals("Listen")) {
					if (QualityPrivilege.hasListenQualityPrivilege(qualityLevel, 0)) {
						accountDialog.dismiss();
					}
				} else {
					if (QualityPrivilege.hasDownloadQualityPrivilege(qualityLevel, null)) {
						accountDialog.dismiss();
					}
				}
			} else {
				accountDialog.dismiss();
			}
		} else if(rechargeDialog!= null && rechargeDialog.isShowing()){
			rechargeDialog.dismiss();
		}
		pendingRefresh = true;
		feeStats.recordPayStatus();
	}

	protected void onReceivePayFinished(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceivePayFinished/onReceiveStartCoinPay");
		}
		// The finish time is recorded before anything else, even when no dialog is showing and no
		// refresh follows.
		feeStats.recordPayFinished();
		if (adDialog != null && adDialog.isShowing()) {
			adDialog.dismiss();
		}
		// The refresh runs unless the stored fraction is below percent/100. Example: stored 0.5
		// with percent 40 gives 0.5 < 0.4 false, so it refreshes; with percent 60, 0.5 < 0.6 is
		// true, so it does not. A NaN stored value also refreshes, because NaN < x is false.
		if (!(MusicFeeUiUtils.getStoredDouble() < getPercent() / 100f)) {
			scheduleRefresh(false, null);
		}
	}

	protected void onReceiveHasRecharge(Context context, Intent intent) {
		boolean hasrecharge = intent.getBooleanExtra("hasrecharge", false);
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveHasRecharge/isActivityResumed="
					+ activity.isActivityResumed());
		}
		// Stops if the extra already says a recharge happened (it defaults to false when missing),
		// or if the activity is finishing or not resumed.
		if (hasrecharge || activity.isFinishing() || !activity.isActivityResumed()) {
			return;
		}
		// Any one of these twelve dialogs being visible suppresses both the tip and the recharge
		// timestamp.
		if (MusicFeeUiUtils.isDialogShowing(loadingDialog)
				|| MusicFeeUiUtils.isDialogShowing(buyAlbumDialog)
				|| MusicFeeUiUtils.isDialogShowing(walletPopDialog)
				|| MusicFeeUiUtils.isDialogShowing(cardPopDialog)
				|| MusicFeeUiUtils.isDialogShowing(payDialog)
				|| MusicFeeUiUtils.isDialogShowing(adDialog)
				|| MusicFeeUiUtils.isDialogShowing(accountDialog)
				|| MusicFeeUiUtils.isDialogShowing(packageDialog)
				|| MusicFeeUiUtils.isDialogShowing(coinPopDialog)
				|| MusicFeeUiUtils.isDialogShowing(couponDialog)
				|| (pendingDialog != null && pendingDialog.isShowing())
				|| MusicFeeUiUtils.isDialogShowing(rechargeDialog)) {
			return;
		}
		// While a progress dialog shows, only the stats are recorded; otherwise the tip dialog shows.
		if (isProgressShowing()) {
			// While progress is shown, the tip is held back and only the recharge time is
			// recorded.
			feeStats.recordRecharge();
		} else {
			showTipDialog();
		}
	}

	/**
	 * Subclasses report whether their progress UI is visible; onReceiveHasRecharge uses this to
	 * choose between recording the time and showing the tip.
	 */
	protected abstract boolean isProgressShowing();

	/** Called for every broadcast received, before the action's own handler. */
	protected void onBroadcastReceived(Context context, Intent intent) {
	}

	/** The download delegate's hook for every broadcast: runs after onBroadcastReceived. */
	protected void onReceiveAction(Context context, Intent intent) {
	}

	/**
	 * The download delegate's hook for a dialog that hands the user on to its ad
	 * ("music.download.dialog.jump.ad"): runs before onCloseReceived.
	 */
	protected void onReceiveTransfer(Context context, Intent intent) {
	}

	protected void onReceiveAddNetFavSuccess(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveAddNetFavSucess");
		}
	}

	protected void onReceiveCloudMusicSuccess(Context context, Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onReceiveCloudMusicSucess");
		}
	}

	/**
	 * A fee dialog closed to follow its ad ("music.download.dialog.jump.ad"): the fee flow ends
	 * with it.
	 */
	protected void onCloseReceived(Context context, Intent intent) {
		// Every dialog goes through dismissAllDialogs, not just the one that sent the jump.
		dismissAllDialogs();
	}

	/**
	 * Static nested class, so it keeps no implicit reference to an outer instance. The activity is
	 * held through a WeakReference so a pending broadcast does not keep it alive.
	 */
	private static class ActionReceiver extends BroadcastReceiver {
		private WeakReference<AbsFrameworkActivity> activityRef;
		private FeeDialogDelegateTask delegate;

		public ActionReceiver(AbsFrameworkActivity activity,
				FeeDialogDelegateTask delegate) {
			this.activityRef = new WeakReference<>(activity);
			this.delegate = delegate;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AbsFrameworkActivity activity = activityRef.get();
			// A collected or finishing activity drops the broadcast before any hook runs,
			// including the catch-all ones.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			String action = intent.getAction();
			if (DebugLog.enabled) {
				DebugLog.log(delegate.logTag, "onReceive:action=" + action);
			}

			// Both catch-all hooks run for every action, in this order and before the specific
			// branch; after them at most one branch matches.
			delegate.onBroadcastReceived(context, intent);
			delegate.onReceiveAction(context, intent);
			if ("com.zaltatro.viper.user_logout".equals(action)) {
				delegate.onReceiveLogout(context, intent);
			} else if ("com.zaltatro.viper.user_login_success".equals(action)) {
				delegate.onReceiveLoginSuccess(context, intent);
			} else if ("action_login_activity_finish".equals(action)) {
				delegate.onReceiveLoginActivityFinish(context, intent);
			} else if ("com.zaltatro.viper.action.music_package_state_change"
					.equals(action)
					|| "com.zaltatro.viper.action.vip_state_change".equals(action)
					|| "com.zaltatro.viper.action.buy_music_success".equals(action)) {
				delegate.onReceivePayStatusChange(context, intent);
			} else if ("com.zaltatro.viper.action.user_pay_finished".equals(action)
					|| "com.zaltatro.viper.action.start_coin_pay".equals(action)) {
				delegate.onReceivePayFinished(context, intent);
			} else if ("action_has_recharge".equals(action)) {
				delegate.onReceiveHasRecharge(context, intent);
			} else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
				delegate.onReceiveAddNetFavSuccess(context, intent);
			} else if ("android.intent.action.cloudmusic.success"
					.equals(action)) {
				delegate.onReceiveCloudMusicSuccess(context, intent);
			} else if ("music.download.dialog.jump.ad".equals(action)) {
				// For the ad jump the transfer hook runs first, then every dialog is dismissed.
				delegate.onReceiveTransfer(context, intent);
				delegate.onCloseReceived(context, intent);
			}
		}
	}
}
