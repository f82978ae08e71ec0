package com.zaltatro.android.app.msgchat.sharesong;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab of SelectShareSongMainFragment: it names its tab index, hears when its tab is selected or
 * left, and shows its loading state in the host's loading view.
 */
public abstract class SelectSongChildBaseFragment extends DelegateFragment {

    public abstract int getTabIndex();

    public abstract void onTabSelected();

    public abstract void onTabUnselected();

    public abstract ListView getSongListView();

    protected void showLoading() {
        SelectShareSongMainFragment host = getHostScreen();
        if (host != null) {
            host.setLoadingVisible(true);
        }
    }

    protected void hideLoading() {
        SelectShareSongMainFragment host = getHostScreen();
        if (host != null) {
            host.setLoadingVisible(false);
        }
    }

    private SelectShareSongMainFragment getHostScreen() {
        Fragment parent = getParentFragment();
        return parent instanceof SelectShareSongMainFragment ? (SelectShareSongMainFragment) parent : null;
    }
}
