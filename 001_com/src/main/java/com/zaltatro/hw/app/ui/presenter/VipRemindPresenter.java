/*
 * Shows a VIP expiry reminder dialog to the logged-in user at most once in any 30-day window. One
 * shared presenter holds the fragment weakly. showDialog checks the fragment, the info and the
 * last reminder time, records the new time, and then builds and shows a dialog whose listeners
 * either close it or open the VIP page.
 */
package com.zaltatro.hw.app.ui.presenter;

import android.text.Html;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.useraccount.entity.VipRemindInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.app.ui.dialog.VipRemindDialog;

import java.lang.ref.WeakReference;

public class VipRemindPresenter {
	private final String tag = "ViperVipRemindPresenter";
	private VipRemindDialog dialog;
	private WeakReference<AbsFrameworkFragment> fragmentRef;
	private volatile static VipRemindPresenter instance;

	private VipRemindPresenter(AbsFrameworkFragment fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	/**
	 * Double-checked locking on the volatile field creates a single instance; only the fragment
	 * passed on the first call is kept, and later arguments are ignored.
	 */
	public static VipRemindPresenter getInstance(AbsFrameworkFragment fragment) {
		if (instance == null) {
			synchronized (VipRemindPresenter.class) {
				if (instance == null) {
					instance = new VipRemindPresenter(fragment);
				}
			}
		}
		if (DebugLog.isEnabled()) {
			DebugLog.log("ViperVipRemindPresenter", "getInstance");
		}
		return instance;
	}

	/**
	 * 显示dialog
	 */
	public void showDialog(VipRemindInfo vipInfo) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("ViperVipRemindPresenter", "showDialog.start");
		}
		if (fragmentRef.get() == null) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("ViperVipRemindPresenter", "wrFragment.get() is null");
			}
			return;
		}
		if (!vipInfo.isEnabled()) {
			return;
		}
		// If daysBetween reports 20 days since the stored time, the method returns; at 31 days, or
		// when nothing has been stored (0), the dialog is shown.
		long lastRemindDay = System.currentTimeMillis();
		long lastRemindTime = CommonSettingPrefs.getInstance().getLastVipRemindTime(UserVipHelper.getLoginUserId());
		if (lastRemindTime != 0 && DateCheckUtils.daysBetween(lastRemindTime, lastRemindDay) <= 30) {
			return;
		}

		dismissDialog();
		// The time is saved before the dialog appears, so the reminder counts even if the user
		// closes it at once.
		CommonSettingPrefs.getInstance().setLastVipRemindTime(UserVipHelper.getLoginUserId(), lastRemindDay);
		dialog = new VipRemindDialog(fragmentRef.get().getContext());
		dialog.setCanceledOnTouchOutside(true);

		int remainDays = vipInfo.getRemainDays();

		// Zero days gets a fixed title; otherwise the title is HTML with remainDays inside a
		// coloured font tag.
		if (remainDays == 0) {
			dialog.setTitleText("您的会员权益 今日到期");
		} else {
			String hS = "您的会员权益 还有" + "<font color='#EC6C6C'>" + remainDays + "";
			dialog.setTitleSpanned(Html.fromHtml(hS));
		}
		dialog.setVipRemindListener(new VipRemindDialog.VipRemindListener() {
			@Override
			public void onPay() {
				dismissDialog();
				ViperChargeSource.setSourceId("");
				NavigationUtils.startHiFiVipInfoDefault(fragmentRef.get().getContext());
			}

			@Override
			public void onDismissed() {
				if (DebugLog.isEnabled()) {
					DebugLog.log("ViperVipRemindPresenter", "dismiss");
				}
				VipRemindPresenter.this.dismissDialog();
			}
		});
		dialog.show();
	}


	/**
	 * Clears the reference even when the dialog is not showing, so the next showDialog always
	 * builds a fresh dialog.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
