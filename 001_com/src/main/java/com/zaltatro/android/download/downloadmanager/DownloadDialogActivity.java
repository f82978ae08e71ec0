/*
 * Downloads a file through DownloadManager, shows its progress in a dialog and then installs it as
 * an APK. onCreate starts the download with a callback that turns each event into a message for
 * downloadHandler, so all view updates run on the thread that created the activity.
 * downloadHandler stores the latest state in downloadState. The positive button reads that state
 * to choose between installing and cancelling. Whenever autoInstall is set and updateType is 2,
 * the install path, the cancel path and the back key also call KGCommonApplication.exit().
 */
package com.zaltatro.android.download.downloadmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.viper.R;

public class DownloadDialogActivity extends BaseDialogActivity {
	
	public static final String CLASSID_KEY = "classId";
	public static final String FILEHASH_KEY = "fileHash";
	public static final String RESURL_KEY = "resUrl";
	public static final String FILEPATH_KEY = "filePath";
	/**
	 * Read with a default of false; without it an install still starts on its own whenever
	 * updateType is not 2.
	 */
	public static final String AUTO_INSTALL_KEY = "auto_install";
	//下载状态
	private static final int DOWNLOAD_STATE = 1;
	/**
	 * Sent only by onComplete, together with a progress value of 100 and the finished file path.
	 */
	private static final int INSTALL_STATE = 2;
	private TextView introText;
	private ProgressBar progressBar;
	private int downloadState;
	private String downloadDir;
	private String resUrl;
	/**
	 * Stays -1 until download() returns; this id is what the cancel branch of
	 * onPositiveButtonClick passes to DownloadManager.
	 */
	private long downloadTaskId = -1;
	private String installPath;
	private boolean autoInstall;
	private int updateType;
	/**
	 * Message codes for downloadHandler; a progressMsg carries the percent in arg1 and the state
	 * in arg2.
	 */
	private final int progressMsg = 1;
	private final int errorMsg = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog_activity);
		setDialogTitle("");
		setCanceledOnTouchOutside(false);
		setNegativeButtonVisible(false);
		setPositiveButtonText(getString(R.string.dialog_cancel));
		introText = (TextView) findViewById(R.id.intro);
		progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		introText.setText(getString(R.string.download_downloading));
		Intent intent = getIntent();
		String fileHash = intent.getStringExtra(FILEHASH_KEY);
		resUrl = intent.getStringExtra(RESURL_KEY);
		String tmpFilePath = intent.getStringExtra(FILEPATH_KEY);
		autoInstall = intent.getBooleanExtra(AUTO_INSTALL_KEY,false);
		// When the extra is absent, Integer.MIN_VALUE is used, which is not 2, so the APK is
		// installed as soon as the download completes.
		updateType = intent.getIntExtra("updatetype", Integer.MIN_VALUE);
		int classId = 1010;
		downloadTaskId = DownloadManager.getInstance().download(classId, tmpFilePath,
				fileHash, resUrl,new DownloadManager.DownloadCallback() {
					
					@Override
					public void onError(String hashName, int classId) {
						// keep only the part from the last "_" on
						String name = hashName;
						// Keeps the tail from the last underscore, the underscore included, so
						// "a_b_c" becomes "_c"; empty names and names without an underscore pass
						// through unchanged.
						if (!TextUtils.isEmpty(hashName) && hashName.lastIndexOf("_") != -1) {
							name = hashName.substring(hashName.lastIndexOf("_"),
									hashName.length());
						} 
					    downloadHandler.obtainMessage(errorMsg, name).sendToTarget();
					}
					
					@Override
					public void onStop(String arg) {
						
					}
					
					@Override
					public void onProgress(String hashName, int progress) {
						downloadHandler.obtainMessage(progressMsg, progress, DOWNLOAD_STATE).sendToTarget();;
					}
					
					@Override
					public void onStart(String arg) {
					}
					
					@Override
					public void onComplete(String hashName, String path) {
						// Kept for onPositiveButtonClick, which installs later when the dialog
						// waits for confirmation instead of installing at once.
						installPath = path;
						Message msg =  downloadHandler.obtainMessage(progressMsg);
						msg.obj = path;
						msg.arg1 = 100;
						msg.arg2 = INSTALL_STATE;
						downloadHandler.sendMessage(msg);
					}
				});
	}
	
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case progressMsg:
				// Despite its name, classId holds arg1, the download percent, which is shown as
				// text and set on the bar.
				int classId = msg.arg1;
				downloadState = msg.arg2;
				if (downloadState == DOWNLOAD_STATE) {
					introText.setText(getString(R.string.download_downloading) + classId + "%");
					progressBar.setProgress(classId);
				} else if (downloadState == INSTALL_STATE) {
					// Installs at once unless updateType is 2 and autoInstall is off; in that case
					// the dialog waits and relabels its buttons so the positive one triggers the
					// install.
					if (autoInstall || updateType != 2) {
						String path = (String) msg.obj;
						SystemUtils.installApk(getApplicationContext(), path);
						if (autoInstall && updateType == 2)
							KGCommonApplication.exit();;
						finish();
					} else {
						introText.setText(getString(R.string.apk_install_confirm));
						setNegativeButtonVisible(true);
						setPositiveButtonText(getString(R.string.apk_install_tips));
						setNegativeButtonText(getString(R.string.dialog_cancel));
					}
				}
				break;
			case errorMsg:
				// downloadState keeps its earlier value; the positive button is hidden so that
				// only the negative close button remains.
				introText.setText(getString(R.string.download_error_tips, ""));
				setPositiveButtonVisible(false);
				setNegativeButtonVisible(true);
				setNegativeButtonText(getString(R.string.dialog_close));
				break;
			}
		};
	};

	@Override
	protected void onPositiveButtonClick(View v) {
		// downloadState starts at 0, so a press before the first progress message takes the cancel
		// branch.
		if (downloadState == INSTALL_STATE) {
			SystemUtils.installApk(getApplicationContext(), installPath);
			if (autoInstall && updateType == 2)
				KGCommonApplication.exit();;
			finish();
		} else {
			//取消下载
			DownloadManager.getInstance()
					.cancel(downloadTaskId);
			if (autoInstall && updateType == 2)
				KGCommonApplication.exit();;
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// Back always finishes the activity and returns true, consuming the key; every other
			// key goes to the superclass.
			if (autoInstall && updateType == 2) {
				KGCommonApplication.exit();
				finish();
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
