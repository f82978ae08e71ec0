package com.zaltatro.android.recentweek;

/**
 * Another user's 听歌排行, opened from that user's center ("isMySelf" false): the same ranking as
 * RecentWeekRankListFragment, seen by a guest.
 */
public class GuestRecentWeekRankListFragment extends RecentWeekRankListFragment {
}
