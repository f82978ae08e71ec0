/*
 * Posts and clears system notifications about paused or failed downloads, and forwards taps on
 * them to the app. It is a lazily created singleton. registerListener attaches a stub to
 * FileManager, whose callbacks turn status codes and task events into notifications, a settings
 * refresh or a cache-directory fix. showNotification builds each notification so that tapping it
 * starts KGCommonService with the notify action and the bundle. deliverNotification then opens the
 * splash activity with that bundle and broadcasts it.
 */
package com.zaltatro.common.filemanager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.android.setting.SettingsManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.CacheDirManager;
import com.zaltatro.common.filemanager.FileInteractiveEventListener;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;

public class FileNotifier {
	private static volatile FileNotifier instance = null;

	/**
	 * Double-checked locking on a volatile field, so only one instance is built even when threads
	 * race here.
	 */
	public static FileNotifier getInstance() {
		if (instance == null) {
			synchronized (FileNotifier.class) {
				if (instance == null) {
					instance = new FileNotifier();
				}
			}
		}
		return instance;
	}

	private FileNotifier() {
		initialize();
	}

	private void initialize() {
	}

	/**
	 * The notification id doubles as the PendingIntent request code, so each id keeps its own
	 * intent. FLAG_CANCEL_CURRENT replaces any earlier intent for that id, together with its
	 * extras. The title is also used as the ticker text.
	 */
	private void showNotification(int nid, Bundle bundle, String title) {
		Context context = KGCommonApplication.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, KGCommonService.class);
		intent.setAction("com.zaltatro.android.ACTION_SERVICE_FILE_NOTIFY");
		intent.putExtras(bundle);
		Notification notification = NotificationBuilder.build(context, "提示", title, PendingIntent.getService(context,
				nid, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.stat_notify_musicplayer;
		// Chooses the alternate icon on API 21 and later.
		if (DisplayUtils.getSdkInt() >= 21) {
			notification.icon = R.drawable.stat_notify_musicplayer_for5;
		} else {
			notification.icon = R.drawable.stat_notify_musicplayer;
		}
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		try {
			nm.notify(nid, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses id 2562, which is separate from the network-related notices.
	 */
	public void notifyDiskFull() {
		if (DebugLog.isDebug) {
			DebugLog.log("ACTION_FILE_NOTIFY", "sendClearCacheNotification");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_FILE_NOTIFY_ID", 2562);
		bundle.putString("content", "手机空间不足,下载失败");
		showNotification(2562, bundle, "手机空间不足,下载失败");
	}

	/**
	 * The wifi-only, traffic and no-network notices share id 2561 and the same text. Whichever is
	 * posted last replaces the others.
	 */
	public void notifyWifiOnly() {
		if (DebugLog.isDebug) {
			DebugLog.log("ACTION_FILE_NOTIFY", "sendWifiOnlyNotification");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_FILE_NOTIFY_ID", 2561);
		bundle.putString("content", "网络环境变化，下载已经暂停");
		showNotification(2561, bundle, "网络环境变化，下载已经暂停");
	}

	public void notifyTrafficProtection() {
		if (DebugLog.isDebug) {
			DebugLog.log("ACTION_FILE_NOTIFY", "sendTrafficProectionNotification");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_FILE_NOTIFY_ID", 2561);
		bundle.putString("content", "网络环境变化，下载已经暂停");
		showNotification(2561, bundle, "网络环境变化，下载已经暂停");
	}

	public void notifyNoNetwork() {
		if (DebugLog.isDebug) {
			DebugLog.log("ACTION_FILE_NOTIFY", "sendNoNetworkNotification");
		}

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_FILE_NOTIFY_ID", 2561);
		bundle.putString("content", "网络环境变化，下载已经暂停");
		showNotification(2561, bundle, "网络环境变化，下载已经暂停");
	}

	/**
	 * The launcher intent needs FLAG_ACTIVITY_NEW_TASK because it is started from the application
	 * context. If startActivity throws, the broadcast is skipped, since both steps sit in one try
	 * block.
	 */
	public void deliverNotification(Bundle bundle) {
		try {
			if (DebugLog.isDebug) {
				DebugLog.log("ACTION_FILE_NOTIFY", "deliveryNotification");
			}

			Context context = KGCommonApplication.getContext();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtras(bundle);
			intent.setComponent(new ComponentName(context, "com.zaltatro.android.app.splash.SplashActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			Intent brIntent = new Intent("com.zaltatro.android.ACTION_BROADCAST_FILE_NOTIFY");
			brIntent.putExtras(bundle);
			BroadcastUtils.send(brIntent);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Cancels both notification ids this class posts.
	 */
	public void clearNotifications() {
		if (DebugLog.isDebug) {
			DebugLog.log("ACTION_FILE_NOTIFY", "clearNotifications");
		}

		Context context = KGCommonApplication.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(2562);
		nm.cancel(2561);
		nm.cancel(2561);
		nm.cancel(2561);
	}

	/**
	 * Hooks the listener stub into FileManager's progress callbacks. Nothing is posted until this
	 * is called.
	 */
	public void registerListener() {
		FileManager.getInstance().addProgressListener(listener);
	}

	private FileInteractiveEventListener.Stub listener = new FileInteractiveEventListener.Stub() {

		// Status 116 shows the wifi-only notice, 118 the traffic notice and 109 the no-network
		// notice. Any other code is only logged.
		@Override
		public void onStatusCode(final int statusCode) throws RemoteException {
			if (statusCode == 116) {
				notifyWifiOnly();
			} else if (statusCode == 118) {
				notifyTrafficProtection();
			} else if (statusCode == 109) {
				notifyNoNetwork();
			}
			if (DebugLog.isDebug) {
				DebugLog.log("ACTION_FILE_NOTIFY", "onStopByNetworkChanged(" + statusCode + ")");
			}
		}

		// The event text is ignored. Settings are refreshed on the TaskExecutor rather than on the
		// calling thread.
		@Override
		public void onFileEvent(final String event) throws RemoteException {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					SettingsManager.refreshSettings();
				}
			});
		}

		// Asks CacheDirManager to handle a target location that cannot be written.
		@Override
		public void onTaskFinished() throws RemoteException {
			if (DebugLog.isDebug) {
				DebugLog.log("ACTION_FILE_NOTIFY", "onCantCreateTargetFile()");
			}
			CacheDirManager.getInstance().processUnwritableTarget();
		}

		// Posts the storage-full notification with id 2562.
		@Override
		public void onTaskStarted() throws RemoteException {
			notifyDiskFull();
			if (DebugLog.isDebug) {
				DebugLog.log("ACTION_FILE_NOTIFY", "onDiskFull()");
			}
		}
	};
}
