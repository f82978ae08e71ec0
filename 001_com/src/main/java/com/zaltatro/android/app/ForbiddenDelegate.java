/*
 * Checks whether a service error code marks a restricted service and shows a message dialog for
 * it. isForbidden gates on a user flag and the area code. The first showForbiddenDialog offers
 * membership and opens the VIP page from its positive button. The second sends stop broadcasts
 * chosen by the requesting class, picks a message by type and, for song and MV types, adds a help
 * button. Both return false when the activity is null or finishing, and set the dismiss listener
 * only after the dialog is shown.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import com.zaltatro.android.mv.request.MvUrlFetcher;
import com.zaltatro.common.app.BaseForbiddenDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.viper.R;

public class ForbiddenDelegate extends BaseForbiddenDelegate {

	/**
	 * Always false unless the int94 flag is set and the area code is not "1". Only codes 1000 to 1011
	 * count as forbidden.
	 */
	public static boolean isForbidden(int errCode) {
		if ((!UserVipHelper.isInt94One()) || (UserVipHelper.getAreaCode().equals("1"))) {
			return false;
		}
		switch (errCode) {
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011:
			return true;
		}
		return false;
	}

	public boolean showForbiddenDialog(final Activity activity, int errorCode, final DialogInterface.OnDismissListener listener) {
		if ((activity == null) || (activity.isFinishing())) {
			if (DebugLog.DEBUG) {
				DebugLog.logWarn("vz-ForbiddenDelegate", "showFrobiddenDlg failed act " + activity);
			}
			return false;
		}

		String message = "该服务仅限中国大陆地区使用，开通会员即可使用";
		// Only 1000 to 1005 change the text; 1006 to 1011 and any other code keep the initial
		// message, which the second group sets again.
		switch (errorCode) {
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
			message = "开通会员即可畅享海量曲库，随时随地想听就听";
			break;
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011:
			message = "该服务仅限中国大陆地区使用，开通会员即可使用";
		}

		MessageDialog dialog = new MessageDialog(activity);
		dialog.setMessage(message);
		// Mode 2 shows both the positive and the negative button; only the positive click does
		// anything.
		dialog.setButtonMode(2);
		dialog.setPositiveText("开通会员");
		dialog.setNegativeText("取消");
		dialog.setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				ActivityNavigator.openVipInfoWithFunnel(activity, -1, null, 2064);
			}

			@Override
			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption op) {

			}
		});
		dialog.setTitleVisible(false);
		dialog.show();
		dialog.setOnDismissListener(listener);
		return true;
	}

	public boolean showForbiddenDialog(final Activity activity, int forbiddenType, String proxerImplClassName, final DialogInterface.OnDismissListener listener) {
		if ((activity == null) || (activity.isFinishing())) {
			if (DebugLog.DEBUG) {
				DebugLog.logWarn("vz-ForbiddenDelegate", "showFrobiddenDlg failed act " + activity);
			}
			return false;
		}

		// Broadcasts go out before the type is checked, so they are sent even for an unknown type
		// that returns false.
		sendForbiddenBroadcasts(proxerImplClassName);

		String strMessage;

		final int helpType;
		// helpType -1 gives a one-button dialog; 0 (song) and 1 (MV) are passed to the help
		// screen, e.g. type 1007 shows the MV message with helpType 1.
		switch (forbiddenType) {
		case 3:
		case 5:
		case 6:
		case 13:
		case 15:
		case 16:
			strMessage = activity.getString(R.string.forbidden_net_broken, Integer.valueOf(forbiddenType));
			helpType = -1;
			break;
		case 4:
			strMessage = activity.getString(R.string.network_error_invalid);
			helpType = -1;
			break;
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
			strMessage = activity.getString(R.string.forbidden_message_song);
			helpType = 0;
			break;
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011:
			strMessage = activity.getString(R.string.forbidden_message_mv);
			helpType = 1;
			break;
		default:
			try {
				// An unknown type is only reported, under code 1007, and no dialog is shown.
				CrashReporter.getInstance(KGCommonApplication.getContext())
						.report(null,
								" 看模块可忽略日志[type: " + forbiddenType + " ]", "showForbiddenDlg", 1007, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		MessageDialog dialog = new MessageDialog(activity);
		dialog.setMessage(strMessage);

		if (helpType == -1) {
			dialog.setButtonMode(1);
			dialog.setPositiveText("我知道了");
		} else {
			dialog.setButtonMode(2);
			dialog.setPositiveText("我知道了");
			dialog.setNegativeText("定位有误？");
			// The negative button is looked up by id after its text is set and given the skin's
			// headline color.
			Button negativebutton = (Button) dialog.findViewById(R.id.negativeBtn);
			negativebutton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
			dialog.setClickListener(new DialogClickListener() {
				@Override
				public void onNegativeClick() {
					Intent intent = new Intent(activity, KGForbiddenHelpActivity.class);
					intent.putExtra("canSwipe", true);
					intent.putExtra("help_str", helpType);
					activity.startActivity(intent);
				}

				@Override
				public void onOptionClick(DialogOption op) {

				}

				@Override
				public void onPositiveClick() {

				}
			});
		}

		dialog.setTitleVisible(false);
		dialog.show();
		dialog.setOnDismissListener(listener);

		return true;
	}

	private void sendForbiddenBroadcasts(String proxerImplClassName) {
		if (TextUtils.isEmpty(proxerImplClassName)) {
			return;
		}
		// An MV URL request exits MV playback; any other non-empty class name refreshes the list
		// and stops network song playback.
		if (MvUrlFetcher.UrlRequest.class.getName().equals(proxerImplClassName)) {
			Intent intent = new Intent("com.zaltatro.viper.action_exit_mv_play");
			BroadcastUtils.send(intent);
		} else {
			BroadcastUtils.send(new Intent("com.zaltatro.android.music.listchanged"));
			BroadcastUtils.send(new Intent("com.zaltatro.android.action_stop_play_net_song"));
		}
	}
}
