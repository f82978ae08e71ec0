/*
 * Static helpers for the fee flow. They map a FeeTask to the delegate task that handles it, test
 * fee and source conditions, refresh VIP and user info, and open the login screen. The rest are
 * null-tolerant list and dialog checks and debug-only logging of fee task lists. The class holds
 * no state, so each method works only on its arguments and the helpers it calls.
 */
package com.zaltatro.framework.musicfees.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.framework.musicfees.CloudPlaylistFeesTask;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListFeesTask;
import com.zaltatro.framework.musicfees.LocalEncryptListenFeeTask;
import com.zaltatro.framework.musicfees.LoginFeeTask;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.musicfees.SingleSongFeeTask;
import com.zaltatro.framework.musicfees.SingleSongFeeTask2;
import com.zaltatro.framework.musicfees.ListenPartFeeTask;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.CloudPlaylistDownloadTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.CommonFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.DelegateDownloadFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.DownloadFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.DownloadManagerDelegateTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.ListFeesDelegateTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.ListenLocalEncryptFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.LoginDelegateTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.MusicFeeDelegateTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.SingleSongDownloadTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.download.SingleSongDelegateTask2;
import com.zaltatro.viper.R;

import java.util.List;

public class MusicFeeUiUtils {
	/**
	 * Branch order decides the delegate. The first matching check wins, so the four types tested
	 * before the name check never reach DownloadManagerDelegateTask. A null task gives null.
	 * Tasks that reach the name check need a non-null getInfo().
	 */
	public static DelegateTaskBase createDelegateTask(FeeTask task) {
		if (task == null) {
			return null;
		}
		if (task instanceof ListFeesTask) {
			return new ListFeesDelegateTask((ListFeesTask) task);
		} else if (task instanceof ListenPartFeeTask) {
			return new MusicFeeDelegateTask((ListenPartFeeTask) task);
		} else if (task instanceof DownloadFeeParams) {
			return new DelegateDownloadFeeTask((DownloadFeeParams) task);
		} else if (task instanceof CloudPlaylistFeesTask) {
			return new CloudPlaylistDownloadTask((CloudPlaylistFeesTask) task);
		} else if ("DownloadManager".equals(task.getInfo().getName())) {
			return new DownloadManagerDelegateTask(task);
		} else if (task instanceof LocalEncryptListenFeeTask) {
			return new ListenLocalEncryptFeeTask((LocalEncryptListenFeeTask) task);
		} else if (task instanceof LoginFeeTask) {
			return new LoginDelegateTask(task);
		} else if (task instanceof SingleSongFeeTask) {
			return new SingleSongDownloadTask((SingleSongFeeTask) task);
		} else if (task instanceof SingleSongFeeTask2) {
			return new SingleSongDelegateTask2(task);
		} else if (task instanceof PlayFeeTask) {
			return new DownloadFeeTask((PlayFeeTask) task);
		} else {
			return new CommonFeeTask(task);
		}
	}

	/**
	 * Both strings are compared case-sensitively against literals, so null values give false, but
	 * fee itself must be non-null.
	 */
	public static boolean isAlbumSource(FeeSong fee, String source) {
		return "album".equals(fee.getSourceType()) && "Album".equals(source);
	}

	/**
	 * isPayable is consulted only when isFeeEnabled is true.
	 */
	public static boolean isFeeAllowed(FeeSong fee) {
		return FeeChecker.isFeeEnabled(fee) && FeeChecker.isPayable(fee);
	}

	/**
	 * Both refresh calls are made in order on the calling thread. The time until they return, in
	 * milliseconds, is logged only in debug builds.
	 */
	public static void refreshUserInfo(Context context) {
		final long start = System.currentTimeMillis();
		ViperVipInfoUtils.refreshVipInfo();
		UserVipManager.refreshUserInfo(context);
		if (DebugLog.isDebug) {
			DebugLog.logTrace("refreshUserInfo", "time = " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Starts the login activity from the given Activity with extras for the login screen,
	 * including its localized title.
	 */
	public static void openUserLogin(final Activity context) {
		Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
		intent.putExtra("extra_return", true);
		intent.putExtra("activity_index_key", 18);// key：指定activityIndex
		intent.putExtra("title_key", context.getString(R.string.user_login));
		intent.putExtra("go_to_cloud_key", false);
		intent.putExtra("from_net_list", true);
		context.startActivity(intent);
	}

	/**
	 * Parses the stored string with Double.valueOf, so "12.5" gives 12.5. A non-numeric value
	 * throws NumberFormatException and null throws NullPointerException.
	 */
	public static double getStoredDouble() {
		return Double.valueOf(UserVipHelper.getString36()).doubleValue();
	}

	/**
	 * Two nulls give false, unlike Objects.equals.
	 */
	public static boolean equalsNonNull(String a, String b) {
		return a != null && b != null && b.equals(a);
	}

	public static boolean isDialogShowing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Null and size zero both count as empty, so callers need no separate null check.
	 */
	public static boolean isListEmpty(List datas) {
		return datas == null || datas.size() <= 0;
	}
	public static boolean isListNotEmpty(List datas) {
		return !isListEmpty(datas);
	}
	public static void clearList(List datas) {
		if (datas != null) {
			datas.clear();
		}
	}

	/**
	 * Debug-only, and an empty or null list logs nothing. Items without a song are skipped but
	 * still counted in the header and footer size, so three items with one null song log [3]
	 * around two song lines.
	 */
	public static void logFeeTasksDetail(String tag, String prefix, List<FeeTaskItem<?>> datas) {
		if (!DebugLog.isDebug) {
			return;
		}
		if (isListEmpty(datas)) {
			return;
		}
		DebugLog.logDetail(tag, prefix + "/////////start====[" + datas.size() + "]");
		for (FeeTaskItem<?> item : datas) {
			if (item.getSong() == null) {
				continue;
			}
			DebugLog.logDetail(tag, prefix + "/[" + item.getSong().getSongName() + "; " + item.getSong().getHash() + "]");
		}
		DebugLog.logDetail(tag, prefix + "//////////end====[" + datas.size() + "]");
	}

	/**
	 * Unlike logFeeTasksDetail, an empty list logs a note. Each non-null song is logged through
	 * FeeEntityUtils.logSong.
	 */
	public static void logFeeTypes(String tag, List<FeeTaskItem<?>> datas) {
		if (!DebugLog.isDebug) {
			return;
		}
		if (isListEmpty(datas)) {
			DebugLog.logDetail(tag, "logFeesType datas is empty");
			return;
		}
		DebugLog.logDetail(tag, "logFeesType/////////start====[" + datas.size() + "]");
		for (FeeTaskItem<?> item : datas) {
			FeeSong fee = item.getSong();
			if (fee == null) {
				continue;
			}
			FeeEntityUtils.logSong(tag, fee);
		}
		DebugLog.logDetail(tag, "logFeesType//////////end====[" + datas.size() + "]");
	}

}
