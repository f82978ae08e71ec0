/*
 * Tracks when the user left the main page or its tab 0 and, on return, decides whether to refresh
 * follow data. Leaving (onCreate, onPause, onFragmentPause, or a switch to a non-zero tab) stamps
 * leaveTime through initLeaveTime. The leaveTimeSet flag keeps the first stamp until a return
 * clears it. Returning (resume of the current page, or a switch back to tab 0) calls
 * checkRefreshForBack. For a logged-in user while created is true, that method posts a refresh
 * event and a trace task unless the follow count dialog is showing, and refreshes follow data
 * after two minutes away. One lazily built instance holds this state.
 */
package com.zaltatro.common.fxdialog;

import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.dialog.FxDialogRefreshEvent;
import com.zaltatro.common.fxdialog.data.FollowDataSource;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class LeaveTimeTracker {
	/**
	 * Two minutes in milliseconds, the same unit as SystemClock.elapsedRealtime.
	 */
	private final int REFRESH_INTERVAL = 2 * 60 * 1000;

	private static volatile LeaveTimeTracker instance;

	private long leaveTime; // 添加留开时间
	private boolean created = false;
	private int currentMainTab = 0;
	private boolean leaveTimeSet = false;

	private static final String TAG = "m";

	private LeaveTimeTracker() {
	}

	/**
	 * Double-checked locking; volatile on instance makes the fully built object visible to other
	 * threads.
	 */
	public static LeaveTimeTracker getInstance() {
		if (instance == null) {
			synchronized (LeaveTimeTracker.class) {
				if (instance == null) {
					instance = new LeaveTimeTracker();
				}
			}
		}
		return instance;
	}

	public void onMainTabChanged(int tab) {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onMainTabChanged[" + tab + "," + currentMainTab
					+ "]");
		// Only a real tab change acts. For example, 0 to 2 stamps the leave time and 2 to 0 checks
		// for a refresh. A move from 2 to 3 calls initLeaveTime, which keeps the earlier stamp.
		if (tab != currentMainTab) {
			if (tab == 0) {
				checkRefreshForBack();
			} else {
				initLeaveTime();
			}
		}
		currentMainTab = tab;
	}

	public void onCreate() {
		created = true;
		initLeaveTime();
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onCreate");
	}

	public void onResume(boolean isCurrentPage) {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onResume[" + isCurrentPage + "]");
		// A resume of a page that is not current neither clears leaveTimeSet nor triggers a
		// refresh.
		if (!isCurrentPage) {
			return;
		}
		checkRefreshForBack();
	}

	public void onFragmentResume(boolean isCurrentPage) {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onFragmentResume[" + isCurrentPage + "]");
		if (!isCurrentPage) {
			return;
		}
		checkRefreshForBack();
	}

	public void onPause() {
		initLeaveTime();
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onPause");
	}

	public void onFragmentPause() {
		initLeaveTime();
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onFragmentPause");
	}

	public void onDestroyView() {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onDestroyView");
	}

	public void onDestroy() {
		created = false;
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "onDestroy");
	}

	public void resetLeaveTime() {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "resetLeaveTime[" + leaveTimeSet + ","
					+ (leaveTime) + "]");
		// Moves the stamp forward only while the user is away; once a return has cleared the flag,
		// this does nothing.
		if (!leaveTimeSet) {
			return;
		}
		leaveTime = SystemClock.elapsedRealtime();
	}

	private void checkRefreshForBack() {
		// The flag is cleared first, even with no logged-in user, so the next leave records a
		// fresh time.
		leaveTimeSet = false;
		if (!UserVipHelper.hasLoginUser()) {
			return;
		}
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "checkRefreshForBack["
					+ (SystemClock.elapsedRealtime() - leaveTime) / 1000 + ","
					+ leaveTime + "]");
		if (created) {
			if (!FollowCountHolder.getInstance().isShowing()) {
				BackgroundServiceUtil
						.trackTask(new EasyTraceTask(
								KGCommonApplication.getContext(),
								EasyTraceIds.fxFollowBack));
				EventBus.getDefault().post(new FxDialogRefreshEvent());
			}
			// leaveTime still holds the last stamp here. For example, leaving at 10,000 ms and
			// returning at 130,000 ms gives exactly 120,000, which triggers the refresh.
			if ((SystemClock.elapsedRealtime() - leaveTime) >= REFRESH_INTERVAL) {
				FollowDataSource.refresh();
			}
		}
	}

	private void initLeaveTime() {
		if (DebugLog.isEnabled())
			DebugLog.error(TAG, "initLeaveTime[" + leaveTimeSet + "," + leaveTime
					+ "]");
		// Keeps the earliest stamp, so a second pause in a row does not shorten the measured
		// absence.
		if (leaveTimeSet) {
			return;
		}
		leaveTime = SystemClock.elapsedRealtime();
		leaveTimeSet = true;
	}
}
