/*
 * Drives the in-app update prompt: it checks for an update, shows the update dialog and, on
 * confirmation, either installs an APK already on disk whose hash matches the stored update info
 * or starts a download through AppUpdater. The AppUpdater from createUpdateManager reports
 * download start, progress, completion and errors. Its listener toggles
 * ViperAboutActivity.isDownLoading and then installs the APK or shows an error dialog. Methods
 * that build dialogs cast the Context to Activity and return early when it is destroyed or
 * finishing. Small helpers keep the last notification day and an update strategy in preferences,
 * so callers can tell whether the calendar day changed since the last notice.
 */
package com.zaltatro.hw.app.util;

import com.zaltatro.common.utils.PreferenceUtils;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.zaltatro.common.lifecycle.ActivityTracker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.hw.app.fragment.listenslide.AppUpdater;
import com.zaltatro.hw.app.fragment.listenslide.ViperAboutActivity;
import com.zaltatro.hw.biz.update.FileHashUtil;
import com.zaltatro.hw.biz.update.UpdateSettings;
import com.zaltatro.viper.R;
import com.zaltatro.viper.config.SafeConfigHolder;

import java.io.File;
import java.util.Calendar;

@Deprecated
public class ViperUpdateHelper {

	/**
	 * The showUpdateDialog parameter of the same name shadows this field, so that method and its
	 * listeners read the argument rather than this value.
	 */
	public static boolean isForceUpdate;

	public static void checkUpdate(Context paramContext, final AppUpdater paramAppUpdater) {
		DebugLog.e("yuqinger", "checkUpdate");
		// The check is skipped when there is no network or when the safe config carries the
		// "oldCheckUpdate" flag.
		if (!DisplayUtils.isNetworkAvailable(paramContext) || !SafeConfigHolder.getSafeConfig().isFlagAbsent("oldCheckUpdate")) {
			return;
		}
		paramAppUpdater.checkForUpdate();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showUpdateDialog(final Context paramContext, final AppUpdater paramAppUpdater, final boolean isForceUpdate) {
		UpdateSettings localUpdateSettings = AppUpdater.loadUpdateInfo();
		final MessageDialog paramUpdateDialog;
		// Missing update info or a negative ratio ends here with a log entry and no dialog.
		if ((localUpdateSettings != null)&&(!(localUpdateSettings.getRatio()<0))) {
			// A destroyed or finishing activity gets no dialog and no log entry.
			if ((paramContext != null) && (!((Activity) paramContext).isDestroyed()) && !((Activity) paramContext).isFinishing()) {
				paramUpdateDialog = new MessageDialog(paramContext);
				paramUpdateDialog.setTitleVisible(true);
				paramUpdateDialog.setTitle("更新提醒");
				paramUpdateDialog.setButtonMode(2);
				paramUpdateDialog.setPositiveText("立即更新");
				// On a forced update the negative button exits the whole application instead of
				// closing the dialog.
				if (isForceUpdate) {
					paramUpdateDialog.setNegativeText("退出APP");
				} else {
					paramUpdateDialog.setNegativeText("以后再说");
				}
				paramUpdateDialog.setClickListener(new DialogClickListener() {
					public void onNegativeClick() {
						if (isForceUpdate) {
							KGCommonApplication.exit();
						} else {
							paramUpdateDialog.dismiss();
						}
					}

					@Override
					public void onOptionClick(DialogOption paramDialogOption) {

					}

					// Left empty because the positive button gets its own View click listener
					// below, and that listener does the real work.
					@Override
					public void onPositiveClick() {
					}

				});
				paramUpdateDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						long l = DisplayUtils.getAvailableSpaceMb();
						DebugLog.d("yuqinger", "剩余空间space:" + l);
						// With less than 50 MB free, the click only shows a toast and returns,
						// leaving the update dialog open.
						if (l < 50L) {
							ToastUtils.show(paramContext, "存储空间不足，请清理空间后重试！");
							return;
						}
						// Any running download is cancelled and the downloading notification is
						// shown before the code decides whether to install or download.
						paramAppUpdater.setDownloadUrl("VIPER_HiFi.apk");
						paramAppUpdater.cancelDownload();
						paramAppUpdater.showDownloadingNotification();
						DebugLog.d("yuqinger", "onPositiveClick");
						String apkPath = AppUpdater.defaultApkPath;
						File file = new File(apkPath);
						String hash = null;
						hash = FileHashUtil.getFileHash(file);
						// An APK already at defaultApkPath is installed directly, with no
						// download, when its file hash equals the value returned by getSavePath()
						// on the stored update info.
						if (file.exists() && file.isFile() && hash != null && hash.equals(AppUpdater.loadUpdateInfo().getSavePath())) {
							DebugLog.i("yuqinger", "executeUpdate");
							paramAppUpdater.cancelDownload();
							AppUpdater.installDownloadedApk(paramContext);
						} else {
							if (!DisplayUtils.isNetworkAvailable(paramContext)) {
								ToastUtils.showRes(paramContext, R.string.app_update_no_network);
							} else if ("wifi".equals(DisplayUtils.getNetworkType(paramContext))) {
								DebugLog.i("yuqinger", "startDownload");
								paramAppUpdater.startDownload();
								ToastUtils.showRes(paramContext, R.string.hw_about_new_version_app_downloading);
							} else {
								paramAppUpdater.cancelDownload();
								DebugLog.i("yuqinger", "appUpdateNetWorkTip");
								showNetworkTipDialog(paramUpdateDialog, paramContext, paramAppUpdater);
							}
						}
						// Every branch after the space check reaches this line, so the update
						// dialog closes whether the code is installing, downloading or waiting for
						// the network confirmation.
						paramUpdateDialog.dismiss();
						if (isForceUpdate) {
							// A forced update then shows a dialog with no title that cannot be
							// cancelled; its only action is the exit button handled below.
							final MessageDialog	downloadingDialog = new MessageDialog(paramContext);
							downloadingDialog.setTitleVisible(false);
							downloadingDialog.setButtonMode(0);
							downloadingDialog.setMessage("正在下载安装VIPER HiFi最新版中");
							downloadingDialog.setNegativeText("退出");
							downloadingDialog.setClickListener(new DialogClickListener() {

													@Override
													public void onPositiveClick() {
													}

													@Override
													public void onOptionClick(DialogOption paramDialogOption) {
													}

													@Override
													public void onNegativeClick() {
											                // The exit button does not close the dialog: it
											                // calls show() on it again and moves the top tracked
											                // activity's task to the back.
											                if(downloadingDialog != null) {
											                	downloadingDialog.show();
											    			}
															Activity activity = ActivityTracker.getInstance().getTopActivity();
															if (activity != null)
																activity.moveTaskToBack(false);
													}
												});
							downloadingDialog.show();
							downloadingDialog.setCanceledOnTouchOutside(false);
							downloadingDialog.setCancelable(false);
						}
					}
				});
				// The dialog body is the string returned by getHash() on the update settings.
				paramUpdateDialog.setMessage(localUpdateSettings.getHash());
				paramUpdateDialog.show();
				// Cancel on touch and cancel by back key are turned off only after show(), and
				// only for forced updates.
				if (isForceUpdate) {
					paramUpdateDialog.setCanceledOnTouchOutside(false);
					paramUpdateDialog.setCancelable(false);
				}
			}
		} else {
			DebugLog.d("yuqinger", "获取升级包信息出错!");
			return;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void showNetworkTipDialog(MessageDialog paramUpdateDialog, final Context paramContext, final AppUpdater paramAppUpDater) {
		// The update dialog is closed first, so only the mobile-network confirmation is on screen.
		if ((paramUpdateDialog != null) && (paramUpdateDialog.isShowing()))
			paramUpdateDialog.dismiss();
		if ((paramContext == null) || (((Activity) paramContext).isDestroyed()) || ((Activity) paramContext).isFinishing())
			return;
		final MessageDialog localMessageDialog = new MessageDialog(paramContext);
		localMessageDialog.setTitleVisible(false);
		localMessageDialog.setButtonMode(2);
		localMessageDialog.setPositiveText(paramContext.getString(R.string.hw_about_new_version_download_network_tip_button));
		localMessageDialog.setNegativeText(paramContext.getString(R.string.dialog_cancle));
		localMessageDialog.setMessage(paramContext.getString(R.string.hw_about_new_version_download_network_tip_content));
		localMessageDialog.setCanceledOnTouchOutside(false);
		localMessageDialog.setClickListener(new DialogClickListener() {
			public void onNegativeClick() {
			}

			public void onOptionClick(DialogOption paramAnonymousDialogOption) {
			}

			// Confirming starts the download over the current non-Wi-Fi network; the negative
			// handler does nothing.
			public void onPositiveClick() {
				paramAppUpDater.startDownload();
				ToastUtils.showRes(paramContext, R.string.hw_about_new_version_app_downloading);
			}
		});
		localMessageDialog.show();
	}

	public static String currentDate() {
		Calendar localCalendar = Calendar.getInstance();
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, and
		// the parts are joined with no separators or padding, so the string serves for equality
		// checks rather than display.
		int i = localCalendar.get(1);
		int j = localCalendar.get(2);
		int k = localCalendar.get(5);
		String str = new com.badlogic.gdx.utils.StringBuilder().append(i).append(j).append(k).toString();
		return str;
	}

	public static String getNotifyDay(Context paramContext) {
		// Returns the empty default when no day has been saved yet.
		String str = PreferenceUtils.getString(paramContext, "notify_day", "");
		return str;
	}

	public static void setNotifyDay(Context paramContext, String saveDay) {
		PreferenceUtils.putString(paramContext, "notify_day", saveDay);
	}

	public static boolean isDayChanged(Context context) {
		String saveDay = getNotifyDay(context);
		String today = currentDate();
		DebugLog.e("yuqinger", "saveDay:" + saveDay + " today:" + today);
		// A day never saved reads as the empty default, which no value from currentDate can equal
		// because the year is always appended, so it counts as changed.
		if (saveDay.equals(today)) {
			return false;
		} else {
			return true;
		}
	}

	public static String getStrategy(Context context) {
		// Stored as free text under the strategy key; nothing here checks its value.
		String Strategy = PreferenceUtils.getString(context, "strategy", "");
		return Strategy;
	}

	public static void setStrategy(Context context, String Strategy) {
		DebugLog.e("yuqinger", "setStrategy Strategy:" + Strategy);
		PreferenceUtils.putString(context, "strategy", Strategy);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void showDownloadErrorDialog(Context paramContext) {
		// Same Activity precondition as the update dialog: a gone activity gets no error dialog.
		if ((paramContext == null) || (((Activity) paramContext).isDestroyed()) || ((Activity) paramContext).isFinishing())
			return;
		MessageDialog localMessageDialog = new MessageDialog(paramContext);
		localMessageDialog.setTitleVisible(true);
		localMessageDialog.setTitle(paramContext.getString(R.string.app_update_download_error_title));
		// There is a single acknowledge button, and touching outside also dismisses the dialog.
		localMessageDialog.setButtonMode(1);
		localMessageDialog.setPositiveText(paramContext.getString(R.string.btn_iknow));
		localMessageDialog.setMessage(paramContext.getString(R.string.app_update_download_error));
		localMessageDialog.setCanceledOnTouchOutside(true);
		localMessageDialog.show();
	}
	
	public static AppUpdater createUpdateManager(final Context context) {
		// A null context yields null, so callers must check the result before using it.
		if (context != null) {
	        AppUpdater appUpdater = new AppUpdater(context);
	        appUpdater.setListener(new AppUpdater.UpdateListener() {
	            @Override
	            public void onDownloadStart(String storeId) {
	                // The start event and every progress tick set the shared flag, so it reads
	                // true while download events keep arriving.
	                ViperAboutActivity.isDownLoading = true;
	            }

	            @Override
	            public void onDownloadProgress(String storeId, int progress) {
	                ViperAboutActivity.isDownLoading = true;
	                DebugLog.e("yuqinger", "onProgress:" + progress);
	            }

	            @Override
	            public void onDownloadComplete(String storeId, String savePath) {
	                // Completion clears the flag and installs the APK using the context captured
	                // when the updater was built.
	                ViperAboutActivity.isDownLoading = false;
	                AppUpdater.installDownloadedApk(context);
	            }

	            @Override
	            public void onDownloadError(String storeId, int errorCode) {
	                // Errors clear the flag and show the error dialog, which does nothing if the
	                // captured activity is destroyed or finishing.
	                ViperAboutActivity.isDownLoading = false;
	                // 更新失败提醒
	                showDownloadErrorDialog(context);
	            }
	        });
			return appUpdater;
		}
		return null;

	}
}
