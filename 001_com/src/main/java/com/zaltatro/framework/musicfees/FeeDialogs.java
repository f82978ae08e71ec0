/*
 * Builds and shows two fee-related dialogs. One is a message popup whose buttons depend on whether
 * a click listener is given. The other is a one-button notice that VIP speed-up download is
 * unavailable, and showing it also records in settings that the notice was shown.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class FeeDialogs {
	public static void showPopupDialog(
			Context context, 
			String title, 
			String message,
			String okText,
			final DialogClickListener dialogClickListener) {
		
		 final MessageDialog dialog = new MessageDialog(context);
		 dialog.setTitle(title);
		 dialog.setMessage(message);
		 dialog.setNegativeText("取消");
		 dialog.setCanceledOnTouchOutside(false);
		 // With a listener the dialog has a cancel button plus an okText positive button wired to
		 // the listener; without one, the negative button is relabelled with okText and button
		 // mode 0 is set.
		 if (dialogClickListener != null) {
			 dialog.setPositiveText(okText);
			 dialog.setClickListener(dialogClickListener);
		 } else {
			 dialog.setNegativeText(okText);
			 dialog.setButtonMode(0);
		 }
		dialog.show();
	}
	
	
	public static void showVipSpeedUpDialog(Context context) {
		SettingPreferences.getInstance().setShowVipSpeedDownloadOffDialog(true);
		final CommonDialog dialog = new CommonDialog(context);
		dialog.showTitle("提示");
		dialog.setContentText("VIP加速下载系统升级中\n您可用普通下载");
		dialog.setOkButtonLabel("知道了");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelButtonVisibility(android.view.View.GONE);
		dialog.setOkButtonVisibility(android.view.View.VISIBLE);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.show();
	}
}
