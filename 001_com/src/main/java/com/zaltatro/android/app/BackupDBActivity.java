/*
 * Runs a database backup-and-restore on a worker thread behind a looping animation, then shows the
 * outcome in a toast and closes itself. onCreate starts upgradeThread, which sets the shared
 * dbUpgraded flag, clears backup state in its finally block and posts message 0 (success) or 2
 * (failure) to BackupHandler. On the main thread the handler shows the toast through finishBackUp
 * and posts message 1 one second later to finish the activity.
 */
package com.zaltatro.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.apm.ApmStartupHandler;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class BackupDBActivity extends Activity {
	private TextView titleText;
	private Toast toast;
	private int toastGravity;
	private int toastXOffset;
	private int toastYOffset;
	private BackupHandler handler = new BackupHandler(this);

	private AnimationDrawable animDrawable;
	/**
	 * Written by upgradeThread and read by finishBackUp; it picks both the cleanup branch and the
	 * toast text.
	 */
	private boolean dbUpgraded = false;

	/**
	 * Holds the activity only weakly, so pending delayed messages do not keep a closed activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	static class BackupHandler extends Handler {
		final WeakReference<BackupDBActivity> activityRef;

		BackupHandler(BackupDBActivity activity) {
			activityRef = new WeakReference<BackupDBActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BackupDBActivity activity = activityRef.get();
			if (activity == null) {
				if (DebugLog.isDebug) {
					DebugLog.w("vz-BackupDBActivity",
							"MyHandler-handlerMessage act is null");
				}
				return;
			}
			switch (msg.what) {
			// Message 0 follows a successful upgrade and message 2 a failed one. Both show the
			// result toast and schedule message 1, so the activity closes about one second after
			// the toast.
			case 0:
				activity.finishBackUp();
				sendEmptyMessageDelayed(1, 1000);
				break;
			case 1:
				activity.finish();
				if (DebugLog.isDebug) {
					DebugLog.e("vz-BackupDBActivity", "handleMessage.finish");
				}
				break;
			case 2:
				activity.finishBackUp();
				sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
			}
		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_db_activity);
		if (DebugLog.isDebug) {
			DebugLog.e("vz-BackupDBActivity", "onCreate.begin");
		}
		if (DisplayUtils.getSdkInt() >= 21){
			findViewById(R.id.backup_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		animDrawable = (AnimationDrawable) getResources().getDrawable(
				R.anim.backup_database_anim);
		ImageView backupAnim = (ImageView) findViewById(R.id.backup_anim);
		backupAnim.setImageDrawable(animDrawable);
		animDrawable.start();

		titleText = (TextView) findViewById(R.id.backup_title_text);
		titleText.setText(R.string.upgrade_db);

		readToastPosition();
		upgradeThread.start();
		ApmStartupHandler.startupCount = 1;
	}

	final Thread upgradeThread = new Thread() {

		@Override
		public void run() {
			try {
				if (DebugLog.isDebug) {
					DebugLog.d("xxxxczf", "BackupDBActivity");
				}
				com.zaltatro.framework.database.utils.DbBackupHelper dbHelper = new com.zaltatro.framework.database.utils.DbBackupHelper(
						getApplicationContext());

				// If restore throws after a successful backup, the catch resets dbUpgraded to
				// false, so the failure cleanup in finally runs instead.
				if (dbHelper.backup()) {
					dbUpgraded = true;
					dbHelper.restore();
				} else { // backup failed
					// The finally block posts nothing more on this path because dbUpgraded stays
					// false, so this is the only result message.
					handler.sendEmptyMessageDelayed(2, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (DebugLog.isDebug) {
					DebugLog.log("删除本地数据库*******************");
				}
				// Any exception from construction, backup or restore ends here, and the listed
				// database files are deleted instead of restored.
				dbUpgraded = false;
				// 直接删除数据库
				deleteDatabase("kugou_music_phone.db");
				deleteDatabase("ShoujiKugouMusic.db");
				deleteDatabase("kugou_music_phone_v6.db");
				deleteDatabase("kugou_music_phone_v7.db");
				deleteDatabase("filemgrdatabase.db");
				handler.sendEmptyMessageDelayed(2, 500);
			} finally {
				// 如果数据库升级失败，删除对应备份文件
				if (!dbUpgraded) {
					FileUtils.deleteFile(CommonConstants.FIRST_DB_BACKUP_PATH);
					FileUtils.deleteFile(CommonConstants.SECOND_DB_BACKUP_PATH);
					FileUtils.deleteFile(CommonConstants.THIRD_DB_BACKUP_PATH);
					FileUtils.deleteFile(CommonConstants.FOURTH_DB_BACKUP_PATH);
					FileUtils.deleteFile(DisplayUtils.getSdcardPath() + "/viper/.backup/");
					com.zaltatro.framework.database.utils.DbBackupHelper
							.cleanUp(BackupDBActivity.this);
					com.zaltatro.framework.database.utils.DbBackupHelper
							.cleanUp(BackupDBActivity.this);
					PreferenceHelper.setDbBackupPending(false);
				} else {
					com.zaltatro.framework.database.utils.DbBackupHelper
							.cleanUp(BackupDBActivity.this);
					PreferenceHelper.setDbBackupPending(false);
					// Only this branch posts message 0, because the failure paths have already
					// posted message 2.
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}
		}
	};

	public void finishBackUp() {
		if (dbUpgraded) {
			showToast("数据库升级成功……");
		} else {
			showToast("数据库升级失败……");
		}
	}

	/**
	 * Copies the default gravity and offsets from a throwaway toast so that the reused toast in
	 * showToast keeps the standard position.
	 */
	private void readToastPosition() {
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toastGravity = toast.getGravity();
		toastXOffset = toast.getXOffset();
		toastYOffset = toast.getYOffset();
	}

	/**
	 * Posts to the UI thread so it can be called from any thread. One Toast is created lazily and
	 * reused, so each new message replaces the previous text.
	 */
	public void showToast(CharSequence msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						toast = Toast
								.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					toast.setDuration(0);
					toast.setGravity(toastGravity, toastXOffset, toastYOffset);
					ToastUtils.setText(toast, msg);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns false without calling super, so the default Activity key handling, including the
	 * back key, is skipped while the upgrade runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
