/*
 * View contract for a music-zone user list: it receives loaded users with a type code, empty
 * states, and range updates given as a start cursor and item count.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.adapter.MusicZoneUserAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;

import java.util.List;

public interface MusicZoneUserView extends LoadingState {
    MusicZoneUserAdapter getAdapter();

    void setEmptyState(int state);

    void onUsersLoaded(List<MusicZoneUserBean> beans, int type);

    void setRefreshing(boolean isRefreshing);

    void onRangeChanged(int cursor, int itemCount);

    void notifyRangeChanged(int cursor, int itemCount);
}
