/*
 * Base for local-music tab fragments. After its view is created it picks up a parent fragment
 * implementing ParentCallback and exposes it as the fragment host. It shows a special empty state
 * when fee filtering leaves the list empty, and after each fragment start it clears the play
 * history and broadcasts that clearing.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.viper.R;

public abstract class LocalBaseFragment extends LocalCommonBaseFragment {

    public interface ParentCallback extends LocalCommonBaseFragment.FragmentHost {
        View getContentView();

        void onDataLoaded();

        void onEditFinished();

        void onEditStarted();

        void onSearchStateChanged(boolean z);

        void onSelectionChanged();
    }

    /**
     * Null when the parent does not implement ParentCallback, or before onViewCreated runs; each
     * use checks for null.
     */
    protected ParentCallback parentCallback;

    /** The title bar's back click: true when the tab consumed it (the page then stays). */
    protected boolean onBackClick(View view) {
        return false;
    }

    @Override
    public LocalCommonBaseFragment.FragmentHost getFragmentHost() {
        // The host is the same object as parentCallback and may be null.
        return openScanActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parent = getParentFragment();
        if (parent instanceof ParentCallback) {
            this.parentCallback = (ParentCallback) parent;
        }
    }

    // Returns the parent fragment's callback, if it provides one.
    public final ParentCallback openScanActivity() {
        return this.parentCallback;
    }

    protected void onTopPaddingChanged(int topPadding) {
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // Only a LocalMusicFragment with fees enabled, whose delegate reports an empty filtered
        // list and which is being shown empty, takes this branch. It shows the encrypt bar, clears
        // the invalid-layout padding, hides emptyView and skips the superclass. Every other case
        // hides the bar and defers to the superclass.
        if ((this instanceof LocalMusicFragment) && MusicFeeHelper.isFeeEnabled() && this.delegate.isEmptyFiltered() && visible) {
            findViewById(R.id.local_invalid_empty_layout).setPadding(0, 0, 0, 0);
            getEncryptSongBarDelegate().setBarVisible(true);
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        if (getEncryptSongBarDelegate() != null) {
            getEncryptSongBarDelegate().setBarVisible(false);
        }
        super.setEmptyVisible(visible);
    }

    @Override
    protected void startFragmentOnUIThread(Class<? extends Fragment> fragment, Bundle args, boolean addToBackStack, boolean clearBackStack, boolean noAnim) {
        super.startFragmentOnUIThread(fragment, args, addToBackStack, clearBackStack, noAnim);
        // After each start, a non-empty play history is cleared and the bubble-clearing action is
        // broadcast.
        if (BackgroundServiceUtil.getPlayHistorySize() > 0) {
            BackgroundServiceUtil.clearPlayHistory();
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE"));
        }
    }

    protected void notifyParentCallback(boolean changed) {
        // Without a parent callback the change is not reported anywhere.
        if (this.parentCallback != null) {
            this.parentCallback.onSearchStateChanged(changed);
        }
    }
}
