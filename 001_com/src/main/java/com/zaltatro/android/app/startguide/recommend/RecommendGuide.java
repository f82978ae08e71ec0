/*
 * Picks one not-yet-installed app from a fetched recommendation list, loads its picture and icon,
 * downloads its APK behind a progress notification and follows it to installation, reporting each
 * stage. requestItem posts a load to a handler on the activity's work looper, which chooses the
 * item and hands off to a main handler that fills the shared static image fields and posts a
 * RecommendEvent on EventBus. Local broadcasts then drive the flow: a start broadcast shows the
 * notification and starts the download. Progress and completion come back as handler messages, and
 * completion arms a package-added receiver before launching the installer. currentItem is written
 * on the work looper and read by the main handler and both receivers.
 */
package com.zaltatro.android.app.startguide.recommend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.startguide.GuideActivity;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.report.RecommendAppReporter;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/** 推荐一个未安装的应用，并负责其图片加载、下载与安装提示
 */
public class RecommendGuide
{
	private Activity activity;
	private WorkHandler workHandler;
	private MainHandler mainHandler;
	
	/**
	 * Shared notification singleton that shows download progress and the app logo.
	 */
	private DownloadNotification top;
	private RecommendAppReporter reporter;
	
	/**
	 * Static, so every instance shares these fields and other code can read them without a
	 * reference; MSG_UPDATE_IMAGE sets them and recycleBitmap clears image.
	 */
	public static Bitmap image = null;
	public static boolean isRoundIcon;
	/**
	 * Id returned by downloadApk, -1 until a download is queued; toggleReceiver looks up its task
	 * state through DownloadFacade.
	 */
	public static long downloadId = -1;
	public static boolean imageReady = false;
	public static String currentKey;
	
	/**
	 * MSG_LOAD_ITEM goes to workHandler; the other codes go to mainHandler.
	 */
	private static final int MSG_LOAD_ITEM = 0x00;
	private static final int MSG_UPDATE_IMAGE = 0x01;
	private static final int MSG_UPDATE_PROGRESS = 0x02;
	private static final int MSG_SHOW_VIEWS = 0x04;
	private static final int MSG_START_DOWNLOAD = 0x05;

	/**
	 * stateDone travels as arg2 of MSG_UPDATE_PROGRESS on completion and is matched there as type
	 * 2; progress updates use arg2 1.
	 */
	private final int stateInstalling = 1;
	private final int stateDone = 2;

	private RecommendItem currentItem;
	
	/**
	 * Both start true, so the display and download-start broadcasts are ignored until the owner
	 * clears them through the setters.
	 */
	private boolean pendingDisplay = true;
	private boolean pendingDownload = true;
	
	public interface DismissCallback {
		void dismissCallBack();
	}
	
	private BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looked up for every action but used only by the toggle and outer-download branches;
			// it may be null when downloadId has no task.
			KGDownloadingInfo info = DownloadFacade.getDownloadingInfo(downloadId);
			if (intent.getAction().equals("com.zaltatro.android.recommend.download.toggle")) {
				if (info != null)
				{
					DownloadState state = info.getState();
					// A running or unfinished download makes the notification refresh its state
					// after 600 ms.
					if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING)
					{
						DownloadFacade.isDownloaded(downloadId);
						Message message = mainHandler.obtainMessage();
						message.what = MSG_START_DOWNLOAD;
						mainHandler.sendMessageDelayed(message, 600);
					}
					else if (state != DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
							&& state != DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED)
					{
						DownloadFacade.hasTask(downloadId);
						Message message = mainHandler.obtainMessage();
						message.what = MSG_START_DOWNLOAD;
						mainHandler.sendMessageDelayed(message, 600);	
					}
					else
					{
						// A finished download shows the notification again after 500 ms, which
						// reruns downloadApk for currentItem.
						mainHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEWS, 500);
						top.update();
					}
				}

			} else if (intent.getAction().equals("com.zaltatro.android.recommend.download.start")) {
				if (pendingDownload) return;
				if (currentItem == null) return;
				reporter.reportDownloadStart(String.valueOf(currentItem.id));
				mainHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEWS, 500);
				// Frees and nulls the shared picture once the download starts; imageReady is left
				// as it was.
				recycleBitmap();

			} else if (intent.getAction().equals("unregister.toggle.receiver")) {
				// Sent by the completion path, so this receiver stops listening once the APK is
				// handed to the installer.
				BroadcastUtils.unregisterReceiver(this);
			} else if (intent.getAction().equals("app.event.displayed")) {
				if (pendingDisplay) return;
				if (currentItem == null) return;
				reporter.reportDisplayed(String.valueOf(currentItem.id));
				return;
			} else if (intent.getAction().equals("app.download.from.outer")) {
				// A running download of downloadId blocks any download requested from outside.
				if (info != null && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
					ToastUtils.show(activity, "其他任务下载中，稍后请重试！");
					return;
				}
				// The item is reused or created and then overwritten with the broadcast URL, id 0
				// and an empty package name.
				if (currentItem == null) {
					currentItem = new RecommendItem();
				}
				currentItem.level = 0;
				currentItem.url = intent.getStringExtra("download_url");
				currentItem.name = ":推荐应用";
				currentItem.packageName = "";
				currentItem.id = 0;
				mainHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEWS, 500);
			}
		}
	};
	
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String data = intent.getDataString();
				// Data looks like "package:com.example.app"; dropping the 8-character prefix
				// leaves "com.example.app", and shorter strings carry no name.
				if (data == null || data.length() <= 8) return;
				String packageName = data.substring(8);
				// Reports at most once per arming: the first match clears the preference and
				// unregisters this receiver.
				if (packageName.equals(currentItem.packageName)
						&& AudioSettingsPreferences.getInstance().isRecommendAppInstallChecked())
				{
					reporter.reportInstalled(String.valueOf(currentItem.id));
					AudioSettingsPreferences.getInstance().setRecommendAppInstallChecked(false);
					BroadcastUtils.unregisterGlobal(this);
				}
			}
		}
	};
	
	public RecommendGuide(Activity activity)
	{
		this.activity = activity;
		// The work looper comes from the hosting activity; for any other activity type workHandler
		// stays null.
		if (activity instanceof AbsBaseActivity) {
			workHandler = new WorkHandler(((AbsBaseActivity) activity).getWorkLooper());	
		}
		else if (activity instanceof GuideActivity) {
			workHandler = new WorkHandler(((GuideActivity) activity).getWorkLooper());
		}

		// A no-argument Handler binds to the looper of the thread that builds this object.
		mainHandler = new MainHandler(); 
		reporter = new RecommendAppReporter();
		top = DownloadNotification.getInstance();
		
		IntentFilter filter = new IntentFilter();
		
		// The toggle action is only registered when DownloadNotification reports old Android.
		if (DownloadNotification.isOldAndroid())
		{
			filter.addAction("com.zaltatro.android.recommend.download.toggle");
		}
		filter.addAction("com.zaltatro.android.recommend.download.start");
		filter.addAction("unregister.toggle.receiver");
		filter.addAction("app.event.displayed");
		filter.addAction("app.download.from.outer");
		BroadcastUtils.registerLocal(toggleReceiver, filter);
	}
	
	private class WorkHandler extends Handler
	{
		public WorkHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_LOAD_ITEM:
				// Runs the fetch and the installed-app checks on the work looper, then switches to
				// mainHandler for the image work.
				currentItem = chooseRecommendItem();
				if (currentItem != null)
				{
					mainHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
				}
			}
		}
	}
	
	private class MainHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_UPDATE_IMAGE:
				// currentKey and isRoundIcon are set first, so they describe the item whose
				// picture arrives.
				currentKey = String.valueOf(currentItem.id);
				isRoundIcon = currentItem.defaultChecked == 1;
				String filePath = CommonConstants.APP_ROOT_PATH + File.separator + ".appimage" + File.separator;
				ImageLoader imageLoader = new ImageLoader(activity);
				Bitmap bitmap = null;
				// loadBitmap can return a bitmap directly or deliver one later through the
				// callback; both paths set image, set imageReady and post RecommendEvent.
				try {
					bitmap = imageLoader.loadBitmap(
							currentItem.imgUrl, 
							filePath + StringUtils.toFileName(currentItem.imgUrl),
							new ImageLoader.BitmapCallback() {
								@Override
								public void onBitmapLoaded(Bitmap loadedBitmap, String imagePath) {
									if (loadedBitmap != null) {
										image = loadedBitmap;
										imageReady = true;
										EventBus.getDefault().post(new RecommendEvent());
									}
								}
							});
				} catch (Exception e) {
					// A failed picture load is only logged, and the icon load still runs.
					e.printStackTrace();
				}
				if (bitmap != null) {
					image = bitmap;
					imageReady = true;
					EventBus.getDefault().post(new RecommendEvent());
				}
				try {
					// The icon goes to the notification logo, not to the shared image.
					bitmap = imageLoader.loadBitmap(
							currentItem.iconUrl,
							filePath + StringUtils.toFileName(currentItem.iconUrl), 
							new ImageLoader.BitmapCallback() {
								@Override
								public void onBitmapLoaded(Bitmap loadedBitmap, String imagePath) {
									if (loadedBitmap != null) {
										top.setLogo(loadedBitmap);
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					top.setLogo(bitmap);
				}
				break;

			case MSG_UPDATE_PROGRESS:
				int progress = msg.arg1;
				int type = msg.arg2;
				// Type 1 carries a percentage in arg1 and only repaints the notification.
				if (type == 1)
				{
					top.setProgress(progress);
					top.update(); // 通知栏有进度，直接update
				}
				else if (type == 2
						&& activity != null
						&& currentItem != null)
				{
					// Order matters: report, drop the notification, arm installReceiver before
					// starting the installer so the PACKAGE_ADDED that follows is caught, then
					// tell toggleReceiver to unregister.
					reporter.reportDownloadComplete(String.valueOf(currentItem.id));
					top.cancel();
					IntentFilter armForInstallFilter = new IntentFilter();
					armForInstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
					armForInstallFilter.addDataScheme("package");
					BroadcastUtils.registerReceiver2(installReceiver, armForInstallFilter);
					BroadcastUtils.send(new Intent("unregister.toggle.receiver"));
					String apkPath = (String) msg.obj;
					DisplayUtils.installApk(activity, apkPath);
				}
				break;

			case MSG_SHOW_VIEWS:
				// Shows the notification and queues a new download, replacing downloadId; error
				// retries also come through here.
				top.show(currentItem, RecommendGuide.this);
				downloadId = downloadApk(currentItem);
				break;
				
			case MSG_START_DOWNLOAD:
				top.refreshState();
				break;
			}
		}
	}
	
	private RecommendItem chooseRecommendItem()
	{
		RecommendFetcher fetcher = new RecommendFetcher(activity);
		ArrayList<RecommendItem> items = fetcher.fetchRecommendApps();
		if (items != null && items.size() > 0)
		{
			ArrayList<RecommendItem> filterInstalled = filterInstalled(items);
			// An empty list yields Integer.MAX_VALUE, so filterByPriority finds nothing and null
			// is returned.
			int priority = minPriority(filterInstalled);
			ArrayList<RecommendItem> filterPriority = filterByPriority(filterInstalled, priority);
			if (filterPriority.size() > 0)
			{
				// Uniform pick: with 3 candidates Math.random()*3 lies in [0,3), so the index is
				// 0, 1 or 2.
				int index = (int) (Math.random() * filterPriority.size());
				RecommendItem item = filterPriority.get(index);
				return item;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	private ArrayList<RecommendItem> filterInstalled(ArrayList<RecommendItem> items)
	{
		ArrayList<RecommendItem> filterees = new ArrayList<RecommendItem>();
		for (RecommendItem item : items)
		{
			if (!DisplayUtils.isAppInstalled(activity, item.packageName)) {
				filterees.add(item);
			}
		}
		return filterees;
	}

	/**
	 * Lower level means higher priority; levels 2, 1, 1 give 1 and leave two candidates.
	 */
	private int minPriority(ArrayList<RecommendItem> items)
	{
		int min = Integer.MAX_VALUE;
		for (RecommendItem item : items)
		{
			min = Math.min(min, item.level);
		}
		return min;
	}
	
	private ArrayList<RecommendItem> filterByPriority(ArrayList<RecommendItem> itemsInstalledFiltered, int priority)
	{
		ArrayList<RecommendItem> filterees = new ArrayList<RecommendItem>();
		for (RecommendItem recItem : itemsInstalledFiltered)
		{
			if (recItem.level == priority)
			{
				filterees.add(recItem);
			}
		}
		return filterees;
	}
	
	/**
	 * Reports the item as installed if it is present now, without the preference check used by
	 * installReceiver.
	 */
	public void checkInstalled()
	{
		if (currentItem != null)
		{
			if (DisplayUtils.isAppInstalled(activity, currentItem.packageName)) {
				reporter.reportInstalled(String.valueOf(currentItem.id));
			}
		}
	}
	
	private long downloadApk(final RecommendItem currentItem) {
		long downloadId = -1;
		// The callbacks only post messages to mainHandler, so notification changes run on its
		// looper whatever thread DownloadManager calls from.
		downloadId = DownloadManager.getInstance().download(
				1010,
				String.valueOf(currentItem.id),
				"",
				currentItem.url,
				new DownloadManager.DownloadCallback() {
			@Override
			public void onStart(String key) {
				if (DebugLog.isDebug)
					DebugLog.e("downloadApkFile", "onStart key:" + key);
			}

			@Override
			public void onProgress(String key, int progress) {
				if (DebugLog.isDebug)
					DebugLog.e("downloadApkFile", "onProgress key:" + key
							+ " progress:" + progress);
				Message message = mainHandler.obtainMessage();
				message.what = MSG_UPDATE_PROGRESS;
				message.arg1 = progress;
				message.arg2 = 1;
				mainHandler.sendMessage(message);
			}

			@Override
			public void onError(String key, int errorCode) {
				if (DebugLog.isDebug)
					DebugLog.e("downloadApkFile", "onError key:" + key
							+ " errorCode:" + errorCode);
				// The listed codes retry by showing again after 5 s, which cancelDelayedShow can
				// stop; code 7 shows the no-space message and cancels; any other code just
				// cancels.
				if (errorCode == 103
						|| errorCode == 126
						|| errorCode == 127
						|| errorCode == 128
						|| errorCode == 129
						|| errorCode == 102
						|| errorCode == 109)
				{
					mainHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEWS, 5000);
				}
				else if (errorCode == 7)
				{
					((MediaActivity) activity).showToast("下载失败，"
							+ activity.getResources().getString(
									R.string.no_enough_space));
					top.cancel();
				}
				else
				{
					top.cancel();
				}
			}

			@Override
			public void onComplete(String key, String path) {
				if (DebugLog.isDebug)
					DebugLog.e("downloadApkFile", "onComplete key:" + key
							+ " path:" + path);
				Message message = mainHandler.obtainMessage();
				message.what = MSG_UPDATE_PROGRESS;
				// arg1 is not set here; the handler uses only the path in obj.
				message.arg2 = stateDone;
				message.obj = path;
				mainHandler.sendMessage(message);
			}

			@Override
			public void onStop(String key) {
			}
		});
		return downloadId;
	}
	
	public void cancelDelayedShow()
	{
		// Removes queued shows, including the 5 s error retries.
		if (mainHandler != null) 
		{
			mainHandler.removeMessages(MSG_SHOW_VIEWS);
		}
	}
	
	public void requestItem()
	{
		// Posts MSG_LOAD_ITEM to the work looper only when logged in, on Wi-Fi and isShowAllowed
		// returns false.
		if (LoginManager.isLoggedIn() && !isShowAllowed()
				&& NetworkUtils.isWifiActive(KGApplication.getContext()))
		{
			workHandler.sendEmptyMessage(MSG_LOAD_ITEM);
		}
	}
	
	public boolean isShowAllowed()
	{
		// False when the activity is no longer alive or the VIP service flag is set.
		if (!DisplayUtils.isActivityAlive(activity)) return false;
		if (UserVipHelper.isServiceFlag()) return false;
		return true;
	}
	
	public void recycleBitmap()
	{
		// The isRecycled check and nulling make repeated calls do nothing.
		if (activity != null && image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
	}
	
	public void unregisterReceivers()
	{
		// Each receiver is released the way it was registered: toggleReceiver locally,
		// installReceiver globally.
		BroadcastUtils.unregisterReceiver(toggleReceiver);
		BroadcastUtils.unregisterGlobal(installReceiver);
	}

	/**
	 * Empty marker posted on EventBus once image is ready; subscribers read the static fields.
	 */
	public class RecommendEvent
	{	
	}
	
	/**
	 * Chainable; false lets the display broadcast be reported.
	 */
	public RecommendGuide setPendingDisplay(boolean state)
	{
		this.pendingDisplay = state;
		return this;
	}
	
	/**
	 * Chainable; false lets the download-start broadcast report and show the notification.
	 */
	public RecommendGuide setPendingDownload(boolean state)
	{
		this.pendingDownload = state;
		return this;
	}
}
