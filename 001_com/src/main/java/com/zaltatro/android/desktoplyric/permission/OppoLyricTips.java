/*
 * Shows OPPO and ColorOS desktop lyric tips: permissionType picks the text, blur is off, and
 * releaseBlur probes a fixed list of floating-window and permission-top activities, returning the
 * first one canHandleIntent accepts or null. Showing the dialog and tapping its negative button
 * each send a tracking task through BackgroundServiceUtil.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

/**
 * 类描述：oppo的桌面歌词提示
 */
public class OppoLyricTips extends LyricPermissionDialog {

	public OppoLyricTips(Context context, int type) {
		super(context,type);
	}

	@Override
	protected String getPathToastText() {
	    // Type 12 selects the 2.x text, type 13 the 3.x text, and any other type falls back to the
	    // MIUI text; getActToastText applies the same mapping to the second string.
	    if (permissionType == 12)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt1);
		else if (permissionType == 13)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_oppo_3x_secondary_txt1);
        else
            return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
	}

	@Override
	protected boolean applyBlur() {
		return false;
	}

	@Override
	protected String getActToastText() {
		if (permissionType == 12)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
		else if (permissionType == 13)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_oppo_3x_secondary_txt2);
        else
	        return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
	}

	@Override
	protected Intent releaseBlur() {

		// One intent is mutated through every attempt, so the packageName extra set here carries
		// into each candidate while action and component are overwritten.
		Intent intent = new Intent();
		intent.putExtra("packageName", context.getPackageName());

		String fullPathName = "com.oppo.safe";
		String simpleAppPermissionActivity = null;
		String colorOsSimplePackageName = "com.color.safecenter";

		// Each candidate sets its action to the package name it targets before setting the
		// explicit class.
		intent.setAction(fullPathName);

		intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity");
		if(canHandleIntent(intent)) {
		    return intent;
		}

		intent.setAction(colorOsSimplePackageName);

		intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
		if(canHandleIntent(intent)) {
			return intent;
 		}


		// The two coloros candidates differ only in the activity path, sysfloatwindow first and
		// then permission.floatwindow.
		intent.setAction("com.coloros.safecenter");
		intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
		if(canHandleIntent(intent)) {
			return intent;
		}

		intent.setAction("com.coloros.safecenter");
		intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
		if(canHandleIntent(intent))
			return intent;

		//need enable overlay permission in permission top
		simpleAppPermissionActivity = "com.oppo.safe.permission.PermissionTopActivity";
		// For the permission-top screens the action is replaced with an empty string, so the
		// earlier safecenter action does not carry over.
		intent.setAction("");
		intent.setClassName(fullPathName, simpleAppPermissionActivity);
		if(canHandleIntent(intent)) {
			return intent;
		}

		simpleAppPermissionActivity = "com.color.safecenter.permission.PermissionTopActivity";
		intent.setAction("");
		intent.setClassName(colorOsSimplePackageName, simpleAppPermissionActivity);
		if(canHandleIntent(intent)) {
			return intent;
		}

		// Reached only when none of the six components resolves.
		return null;
	}

	@Override
	protected void onNegativeButtonClick() {
		// The negative-click event is queued before the parent handles the click.
		BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.OPPO_LYRIC_TIPS_NEGATIVE_CLICK));
		super.onNegativeButtonClick();
	}

	@Override
	public void show() {
		// The show event is queued only after the parent's show has run.
		super.show();
		BackgroundServiceUtil.trackTask(new EasyTraceTask(context,EasyTraceIds.OPPO_LYRIC_TIPS_SHOW));
	}
}
