package com.zaltatro.android.common.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;

/**
 * A page of swipe tabs: once its view exists it sets up its title bar, then shows the tabs that
 * buildTabs makes in its SwipeTabView and SwipeViewPage, and tells onPositionChanged of each page
 * the pager selects. Its pages report their item counts through the count hooks.
 */
public abstract class BaseSwipeTabFragment extends DelegateFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableSwipeDelegate(new DelegateListener.OnDelegateListener() {
            @Override
            public void onPageSelected(int position) {
                onPositionChanged(position);
            }
        });
        initDelegates();
        initTitleBar();
        setupSwipeTabs();
    }

    /** The page's own title bar, set up once the view exists. */
    public void initTitleBar() {
    }

    /** Shows the tabs that buildTabs makes. */
    protected void setupSwipeTabs() {
        getSwipeDelegate().setTabs(buildTabs());
    }

    public abstract SwipeDelegate.SwipeTabBuilder buildTabs();

    /** The pager has selected the tab at position. */
    public void onPositionChanged(int position) {
    }

    /** A tab's page reports how many songs it holds. */
    public void onSongCountChanged(int count) {
    }

    /** A tab's page reports how many albums it holds. */
    public void onAlbumCountChanged(int count) {
    }

    /** A tab's page has finished loading its items. */
    public void onLoadFinished() {
    }

    /**
     * The child page kept under tag (after the page was recreated), or a new one of type: the
     * pager adds each page under its tag.
     */
    protected Fragment findOrCreateFragment(Class<? extends Fragment> type, String tag) {
        Fragment page = getChildFragmentManager().findFragmentByTag(tag);
        if (page == null) {
            try {
                page = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
        }
        return page;
    }
}
