package com.zaltatro.android.musiccircle.fragment.contract;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter.MusicZoneMediaAdapter;
import com.zaltatro.android.musiccircle.fragment.MusicZoneCallbacks;

/**
 * The music zone list page as its item action handler sees it: the page that opens other pages,
 * its list and its progress and empty states.
 */
public interface MusicZoneFragment {

    DelegateFragment getParentDelegate();

    MusicZoneCallbacks.ZoneCallback getZoneCallback();

    MusicZoneMediaAdapter getAdapter();

    void notifyDataChanged();

    void updateEmptyState(int missState);

    void showProgressDialog();

    void dismissProgressDialog();

    void showPlayerFragment(boolean show);

    AbsBaseActivity getContext();

    String getSourcePath();
}
