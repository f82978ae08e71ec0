package com.zaltatro.android.recentweek;

import com.zaltatro.common.userCenter.UserListEntry;

import java.util.ArrayList;

/** The visitors RecentWeekHelper.requestVisitors found; on the main thread, a null list on failure. */
public interface VisitorLoadCallback {
    void onVisitorsLoaded(int visitorCount, ArrayList<UserListEntry> visitorList);
}
