/*
 * Shows a message dialog about a VIP present through one shared helper instance. The positive
 * button opens the VIP info page, and the negative button sends message 9000 to the caller's
 * handler. The helper keeps the current dialog so a new call replaces it, and a dismiss listener
 * clears that reference.
 */
package com.zaltatro.android.useraccount;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.viper.R;

public class VipPresentDialogHelper {
	private static VipPresentDialogHelper instance;

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static VipPresentDialogHelper getInstance() {
		if (instance == null) {
			instance = new VipPresentDialogHelper();
		}
		return instance;
	}

	MessageDialog dialog;

	public void showVipPresentDialog(final Context context, final Handler handler) {

		// Dismisses the previous dialog so this helper shows at most one. The new dialog keeps the
		// context until it is dismissed or replaced.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new MessageDialog(context);
		dialog.setTitleVisible(false);
		dialog.setMessageRes(R.string.com_vip_present_info);
		dialog.setNegativeText(context.getResources().getString(R.string.know));
		dialog.setPositiveText(context.getResources().getString(R.string.com_goto_check));
		dialog.setCanceledOnTouchOutside(false);
		// The listener of a replaced dialog may run after dialog already points to its successor;
		// comparing with shown keeps it from clearing the newer reference.
		final MessageDialog shown = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialog == shown) {
					dialog = null;
				}
			}
		});
		dialog.setClickListener(new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				NavigationUtils.startHiFiVipInfoDefault(context);
			}

			@Override
			public void onOptionClick(DialogOption option) {

			}

			@Override
			public void onNegativeClick() {
				// handler must be non-null here.
				handler.sendEmptyMessage(9000);
			}

		});

		dialog.show();
	}
}
