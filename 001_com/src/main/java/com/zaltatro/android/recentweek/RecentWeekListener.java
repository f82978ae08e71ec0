package com.zaltatro.android.recentweek;

/**
 * The listen-ranking switch as the Viper settings page hears it from RecentWeekHelper: the
 * switch's state, or which action failed (0 reading, 1 setting); on the main thread.
 */
public interface RecentWeekListener {

    void onWeekChanged(boolean isOpened);

    void onActionClicked(int which);
}
