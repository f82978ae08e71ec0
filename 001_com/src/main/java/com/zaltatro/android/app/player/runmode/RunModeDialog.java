/*
 * Shows a two-button message dialog telling the user they are still in run mode and cannot go on,
 * and later dismisses it.
 */
package com.zaltatro.android.app.player.runmode;

import android.app.Activity;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

public class RunModeDialog {
	private MessageDialog dialog;
	public boolean showDialog(Activity activity, DialogClickListener listener) {
		// A null or finishing activity cannot host a dialog, so nothing is shown and false is
		// returned.
		if (activity == null || activity.isFinishing()) {
			return false;
		}

		dialog = new MessageDialog(activity);
		dialog.setMessage("你仍在跑步模式，无法进入酷群");
		dialog.setButtonMode(2);
		dialog.setPositiveText("再想想");
		dialog.setNegativeText("去结束跑步");
		dialog.setTitleVisible(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.setClickListener(listener);

		return true;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

}
