package com.zaltatro.android.recentweek;

/**
 * The listen-ranking switch (whether others see the user's recent week), as RecentWeekHelper reads
 * or sets it; on the main thread.
 */
public interface RecentWeekSwitchCallback {

    void onSwitchResult(boolean open);

    /** 0: reading the switch failed; 1: setting it failed, so it keeps its old state. */
    void onFail(int failType);
}
