/*
 * Offers, as a dialog-styled activity, to switch the download folder to a suggested directory
 * after a download fails. showDlg is the entry point: it throttles and deduplicates requests
 * through two static fields and starts the activity with the directory as an extra. onCreate
 * builds the title, buttons, message and skin background. The positive button stores the new
 * folder and broadcasts the change, both buttons finish the activity, and onDestroy reopens the
 * throttle window.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.background.SkinBackground;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;

public final class DialogChangeDownloadDir extends AbsBaseActivity
		implements View.OnClickListener {

	public static final String INTENT_TRY_DIR = "intent.try.downloag.dir";

	private TextView titleView;
	private String tryDir;

	/**
	 * Shared by every launch in the process; set before startActivity and in onCreate, cleared in
	 * onDestroy.
	 */
	private static boolean isShowing = false;
	private static long lastDismissTime = 0;// 上次结束的时间,超过1min才开始弹框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set again here so a launch that bypassed showDlg still blocks further showDlg calls.
		isShowing = true;
		super.onCreate(savedInstanceState);

		tryDir = getIntent().getStringExtra(INTENT_TRY_DIR);

		setContentView(R.layout.base_pop_dialog_layout);
		initVolumeWindow();
		// Builds the message from tryDir, so it must run after the extra is read above.
		supportsVolumeWindow();

		getDownloadHandler();
	}

	private void initVolumeWindow() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("下载失败");
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog8_margin_top);
		titleView.setLayoutParams(layoutParams);

		Button negativeBtn = (Button) findViewById(R.id.negativeBtn);
		negativeBtn.setText("取消");

		Button positiveBtn = (Button) findViewById(R.id.positiveBtn);
		positiveBtn.setText("一键设置");

		negativeBtn.setOnClickListener(this);
		positiveBtn.setOnClickListener(this);

	}

	private void supportsVolumeWindow() {
		TextView tv = new TextView(this);
		tv.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
		String msg = "你的下载路径无效，改为新下载路径（"+tryDir+"），即可下载";
		tv.setText(msg);
		ViewGroup body = (ViewGroup) findViewById(R.id.bodyArea);
		body.addView(tv);
	}

	private void getDownloadHandler() {
		View rl = findViewById(R.id.ll_pop_dialog);
		SkinBackground bg = SkinEngine.getInstance().getPageBackground(SkinPage.DIALOG);
		// setBackground exists only from API 16; older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			rl.setBackground(bg);
		} else {
			rl.setBackgroundDrawable(bg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		// Starts the one-minute quiet period checked in showDlg.
		lastDismissTime = System.currentTimeMillis();
	}

	protected void onPositiveClick(View vPositive) {
		// An empty directory changes nothing and only logs in debug builds; the activity still
		// closes.
		if (!TextUtils.isEmpty(tryDir)) {
			requestLoginForResult(tryDir);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.logInfo("vz-DialogChangeDownloadDir" + "onOKButtonClick", "failed mTryDir " + tryDir);
			}
		}
		hideSoftInput();
		finish();
	}

	protected void onNegativeClick(View vNegative) {
		hideSoftInput();
		finish();
	}

	public static void showDlg(String tryDirStr) {
		if (DebugLog.isDebug) {
			DebugLog.logTrace("vz-DialogChangeDownloadDir", "showDlg begin");
		}

		// Example: with lastDismissTime = t, a call at t + 30,000 ms returns here and one at t +
		// 65,000 ms goes on; the initial value 0 lets the first call through.
		if (System.currentTimeMillis() - lastDismissTime < 60 * 1000) {
			if (DebugLog.isDebug) {
				DebugLog.logTrace("vz-DialogChangeDownloadDir", "showDlg in 1min");
			}
			return;
		}

		if (isShowing) {
			return;
		}

		if (TextUtils.isEmpty(tryDirStr)) {
			if (DebugLog.isDebug) {
				DebugLog.logInfo("vz-DialogChangeDownloadDirshowDlg", "show failed because tryDir is " + tryDirStr);
			}
			return;
		}

		Intent intent = new Intent(KGCommonApplication.getContext(), DialogChangeDownloadDir.class);
		intent.putExtra(INTENT_TRY_DIR, tryDirStr);
		// Needed because the activity is started from the application context, which has no task
		// of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Marked before startActivity so calls arriving before onCreate runs are dropped.
		isShowing = true;
		KGCommonApplication.getContext().startActivity(intent);
	}

	private static void requestLoginForResult(String tryDir) {
		// Persists the folder, tags it as the download holder in DownloadFacade, then broadcasts
		// the new path under the downloaded_folder extra.
		AudioSettingsPreferences.getInstance().setDownloadedFolder(tryDir);
		DownloadFacade.setHolderTag(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(),tryDir);
		BroadcastUtils.send(new Intent("com.zaltatro.viper.setting_downloaded_changed").putExtra("downloaded_folder",tryDir));
	}

	@Override
	public void onClick(View v) {

		int i = v.getId();
		if (i == R.id.positiveBtn) {
			onPositiveClick(v);

		} else if (i == R.id.negativeBtn) {
			onNegativeClick(v);

		}
	}
}
