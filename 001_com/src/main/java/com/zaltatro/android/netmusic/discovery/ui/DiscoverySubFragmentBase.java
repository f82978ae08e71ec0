package com.zaltatro.android.netmusic.discovery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base for the tabs of a discovery page. When the parent page names itself through HostProvider
 * or SubFragmentListener, hostFragment wraps it, and the tab and its adapters navigate through
 * it; a tab that stands alone keeps hostFragment null. The host tells every tab of a tab change
 * (onTabChanged) and the tab it leaves (onTabUnselected); the base hands that on to the hooks
 * its tabs declare.
 */
public abstract class DiscoverySubFragmentBase extends DelegateFragment {

    /** A page hosting discovery tabs (the discovery main page). */
    public interface HostProvider {
        DelegateFragment getHostFragment();
    }

    /** A page hosting discovery tabs (the playlist square). */
    public interface SubFragmentListener {
        DelegateFragment getDelegateFragment();
    }

    /** The hosting page, as the tabs and their adapters use it. */
    public static class FragmentHost {
        private final DelegateFragment fragment;

        public FragmentHost(DelegateFragment fragment) {
            this.fragment = fragment;
        }

        public DelegateFragment getFragment() {
            return fragment;
        }

        public void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
            fragment.startFragment(cls, bundle);
        }

        public void addIgnoredView(View view) {
            fragment.addIgnoredView(view);
        }

        public void removeIgnoredView(View view) {
            fragment.removeIgnoredView(view);
        }
    }

    protected FragmentHost hostFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        DelegateFragment host = null;
        if (parent instanceof HostProvider) {
            host = ((HostProvider) parent).getHostFragment();
        } else if (parent instanceof SubFragmentListener) {
            host = ((SubFragmentListener) parent).getDelegateFragment();
        }
        hostFragment = host == null ? null : new FragmentHost(host);
    }

    /** The page hosting this tab; null before attach or without a host. */
    public DelegateFragment getHostFragment() {
        return hostFragment == null ? null : hostFragment.getFragment();
    }

    /** The tab's list, which the host jumps to the top of; null for a tab without one. */
    public ListView getListView() {
        return null;
    }

    /** Scrolls a tab without a list back to its top. */
    public void scrollToTop() {
    }

    /** The host page came back to the front with this tab showing. */
    public void onPageVisible() {
    }

    /** This tab's index in its host, or -1; tabs answer under one of the three names. */
    public int getTabIndex() {
        return -1;
    }

    public int getPageIndex() {
        return getTabIndex();
    }

    public int getPageType() {
        return getPageIndex();
    }

    /** The host switched to tab {@code tab}, which may be this one. */
    public void onTabChanged(int tab) {
        onPageSelected(tab);
        onParentScrollStateChanged(tab);
        if (tab == getPageType()) {
            onSelected();
            onPageShown();
        }
    }

    /** The host leaves this tab for another one. */
    public void onTabUnselected() {
        onPageDeselected();
        onHide();
        onPageHidden();
    }

    /** Tab {@code position} of the host is now selected. */
    public void onPageSelected(int position) {
    }

    /** Tab {@code tab} of the host is now selected; a tab pauses its own work when it is not it. */
    public void onParentScrollStateChanged(int tab) {
    }

    /** This tab was selected. */
    public void onSelected() {
    }

    public void onPageShown() {
    }

    public void onPageDeselected() {
    }

    public void onHide() {
    }

    public void onPageHidden() {
    }

    /** The most pages of data the tab loads while scrolling down (no limit unless a tab sets one). */
    public int getPageLimit() {
        return Integer.MAX_VALUE;
    }

    /** Redraws the tab's data as it stands. */
    public void onDataRefresh() {
    }

    /** Loads the tab's data again, as when it shows embedded or after an error. */
    public void onRetry() {
    }
}
