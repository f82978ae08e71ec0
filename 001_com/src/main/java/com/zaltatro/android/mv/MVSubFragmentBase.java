package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;

/**
 * Base for the tabs of the MV main page (recommended, new, library). The host tells the tab it
 * enters and leaves, resumes it with the page, hands it the page's arguments and asks it to
 * refresh, or to show its refresh bar when there is no network.
 */
public abstract class MVSubFragmentBase extends DelegateFragment {

    /** The page that hosts the MV tabs. */
    public interface HostCallback {
        DelegateFragment getDelegateFragment();
    }

    /** A part of a tab that loads its own list and acts through the tab's fragment. */
    public interface ViewDelegate {
        DelegateFragment getFragment();

        void onPageChanged(int position);

        void waitForFragmentFirstStart();

        void downloadMusicWithSelector(KGSong song, String text);

        void startFragment(Class<? extends Fragment> cls, Bundle data);

        void addIgnoredView(View view);

        void removeIgnoredView(View view);
    }

    /** The bar offering a retry when there is no network; a tab sets it once its views exist. */
    protected View refreshBar;

    public void showRefreshBar(boolean show) {
        if (refreshBar != null) {
            refreshBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Loads the tab's data for the page that has just switched to it. */
    public abstract void refresh();

    public void onTabEnter() {
    }

    public void onTabLeave() {
    }

    /** The hosting page has resumed with this tab showing. */
    public void onParentResume() {
    }

    /** The page's own arguments, handed to the tab it opens on. */
    public abstract void applyArguments(Bundle arguments);

    /** The tab's list, which a title tap scrolls to the top; null for a tab without one. */
    public abstract ListView getListView();

    public abstract int getTab();

    public abstract void setTab(int index);

    /** This tab's position in the host page. */
    public abstract int getTabIndex();

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }
}
