/*
 * Builds the app's message dialogs from resource ids, and a VIP dialog from plain strings.
 * createRadioDialog gives positive and negative buttons, each with a listener.
 * createDismissableDialog gives one positive button plus a dismiss listener, and showDialog shows
 * such a dialog at once. showVipDialog posts to the UI thread; its positive button records a
 * statistic and then opens the VIP info page.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.custom.SingleInstanceDialog;
import com.zaltatro.android.netmusic.radio.runner.dialog.MessageDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

public class DialogHelper {

	public static MessageDialog createRadioDialog(Activity context, int titleId, int msgId,
			int btnTextW, int btnTextL, View.OnClickListener w, View.OnClickListener l) {
		MessageDialog mDialog = new MessageDialog(context);
		mDialog.setTitle(titleId);
		mDialog.setMessage(msgId);
		mDialog.setPositiveTextRes(btnTextW);
		mDialog.setNegativeTextRes(btnTextL);
		mDialog.setButtonListeners(w, l);
		return mDialog;
	}

	public static void showDialog(Activity context, int titleId, int msgId, int btnText, View.OnClickListener clickL,
			DialogInterface.OnDismissListener dismissL) {
		// The dialog is not returned, so the caller can react only through the listeners passed
		// in.
		MessageDialog mDialog = createDismissableDialog(context, titleId, msgId, btnText, clickL, dismissL);
		mDialog.show();
	}

	public static MessageDialog createDismissableDialog(Activity context, int titleId, int msgId, int btnText,
			View.OnClickListener clickL, DialogInterface.OnDismissListener dismissL) {
		MessageDialog mDialog = new MessageDialog(context);
		mDialog.setTitle(titleId);
		mDialog.setMessage(msgId);
		mDialog.setPositiveTextRes(btnText);
		// Only a positive text and listener are set; the negative side gets neither.
		mDialog.setButtonListeners(clickL, null);
		mDialog.setButtonMode(1);
		mDialog.setOnDismissListener(dismissL);
		return mDialog;
	}
	
	/**
	 * 显示Vip弹窗
	 */
	public static void showVipDialog(final Activity context, final String title, final String content){
		// Posting to the UI thread lets callers use this from any thread; the dialog is built when
		// the post runs.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity may have begun finishing between the post and this run; in that
				// case nothing is shown.
				if(context == null || context.isFinishing()){
					return;
				}
				SingleInstanceDialog dlg = new SingleInstanceDialog(context, title + content);
				dlg.setTitle(title);
				dlg.setMessage(content);
				dlg.setButtonMode(2);
				dlg.setNegativeText("取消");
				dlg.setPositiveText("开通VIP");
				dlg.setClickListener(new DialogClickListener() {
					
					@Override
					public void onPositiveClick() {
						// Sends the click to the order funnel statistics before navigating.
						KpiEntity kpiEntity = new KpiEntity();
						kpiEntity.setFamilyId(2018);
						kpiEntity.setSource(3013);
						kpiEntity.setChildId(4001);
						CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
						
						NavigationUtils.startHiFiVipInfoDefault(context);
					}
					
					@Override
					public void onOptionClick(DialogOption option) {
						
					}
					
					@Override
					public void onNegativeClick() {
						
					}
				});
				dlg.show();
			}
		});
	}
}
