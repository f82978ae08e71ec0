/*
 * Hosts two swipeable song-list pages, new songs at index 0 and hot songs at index 1, under a
 * custom title bar holding two tab labels. selectedTab is the shared index: it comes from the
 * "tagIndex" argument, changes on tab clicks and page swipes, picks which page receives forwarded
 * resume and pause calls, and drives the tab colors. onActivityCreated sets up the delegates, then
 * the tab views, then the pages, then the tab style, and updateTabStyle needs the tab views found
 * first. After recreation, page instances are reused from the child fragment manager.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.viper.R;

public class ViperSingleSongMainFragment extends DelegateFragment implements View.OnClickListener, DelegateListener.OnDelegateListener {
    public int selectedTab = 0;
    private TextView newSongTab;
    private TextView hotSongTab;
    /**
     * fragmentClasses, fragments and fragmentTags are parallel arrays indexed by tab; indexes 0
     * and 1 must match the values onClick writes into selectedTab.
     */
    private Class<ViperSingleSongBaseFragment>[] fragmentClasses = new Class[]{
            ViperNewSongListFragment.class,
            ViperHotSongListFragment.class};
    private ViperSingleSongBaseFragment[] fragments = new ViperSingleSongBaseFragment[2];
    private final String[] fragmentTags = {
            "viper_new_music_fragment",
            "viper_hot_music_fragment"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_single_song_main_fragment, container, false);
        FrameLayout titleFrame = view.findViewById(R.id.common_title_bar_text_frame);
        View newSongTitle = inflater.inflate(R.layout.new_song_list_title, titleFrame, false);
        // The frame's existing children are removed, so only the inflated tab title layout is
        // shown.
        titleFrame.removeAllViews();
        titleFrame.addView(newSongTitle);
        return view;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the visible page is resumed; the other page gets no call here.
        DelegateFragment cur_fragment = this.fragments[this.selectedTab];
        if (cur_fragment != null) {
            cur_fragment.onFragmentResume();
        }

        this.updateVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateVisibility(true);
        UmengUtils.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        DelegateFragment cur_fragment = this.fragments[this.selectedTab];
        if (cur_fragment != null) {
            cur_fragment.onFragmentPause();
        }

        this.onPausePage();
    }

    private void updateVisibility(boolean isResume) {
        if (isResume && this.getCurrentFragment() != this) {
            return;
        }
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        // Unlike resume and pause, first start goes to every page that exists.
        for (int i = 0; i < this.fragments.length; ++i) {
            if (this.fragments[i] != null) {
                this.fragments[i].onFragmentFirstStart();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getArguments() != null) {
            // Bundle.getInt returns 0 when "tagIndex" is missing, so the new-song page is the
            // default.
            this.selectedTab = this.getArguments().getInt("tagIndex");
        }

        // Both delegates are enabled before initDelegates runs, and the title delegate is
        // configured only after it.
        this.enableTitleDelegate();
        this.enableSwipeDelegate(this);
        this.initDelegates();
        this.getTitleDelegate().setBackVisibility(android.view.View.GONE);
        this.getTitleDelegate().setSearchVisible(false);
        this.getTitleDelegate().setTitleBarStyle(0);
        this.getTitleDelegate().setTitle(R.string.recent_play);
        this.initTabViews();
        this.initSwipePages(savedInstanceState);
        this.updateTabStyle();
    }

    private void initTabViews() {
        this.newSongTab = this.findViewById(R.id.new_song_tab);
        this.hotSongTab = this.findViewById(R.id.hot_song_tab);
        this.newSongTab.setOnClickListener(this);
        this.hotSongTab.setOnClickListener(this);
    }

    private void initSwipePages(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();

        for (int i = 0; i < this.fragments.length; ++i) {
            try {
                // restore the pages the fragment manager kept across recreation
                if (savedInstanceState != null) {
                    // The lookup uses the same tag the page is added with in builder.addTab, so it
                    // finds that index's page or returns null.
                    this.fragments[i] = (ViperSingleSongBaseFragment)this.getChildFragmentManager().findFragmentByTag(this.fragmentTags[i]);
                }

                if (this.fragments[i] == null) {
                    // A fresh page gets the host's own arguments, so it sees the same "tagIndex"
                    // bundle.
                    this.fragments[i] = this.fragmentClasses[i].newInstance();
                    this.fragments[i].setArguments(this.getArguments());
                }

                builder.addTab(this.fragments[i], "" + i, this.fragmentTags[i]);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        this.getSwipeDelegate().getTabView().setTabIndicatorVisible(false);
        this.getSwipeDelegate().setTabs(builder);
        // A limit of 3 exceeds the two pages, so neither page is destroyed while swiping between
        // them.
        this.getSwipeDelegate().getViewPager().setOffscreenPageLimit(3);
        this.getSwipeDelegate().setCurrentItem(this.selectedTab, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.onPausePage();
        UmengUtils.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores out-of-range positions and reselection of the current tab. Before switching, the
        // page being left is refreshed: swiping from 0 to 1 calls fragments[0].refreshData() and
        // then sets selectedTab to 1.
        if (position >= 0 && position < this.fragments.length && position != this.selectedTab) {
            ViperSingleSongBaseFragment sub_fragment = this.fragments[this.selectedTab];
            if (sub_fragment != null) {
                sub_fragment.refreshData();
            }

            this.selectedTab = position;
            this.updateTabStyle();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageRestored(int position) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hot_song_tab) {
            // selectedTab is updated before setCurrentItem; if the delegate then reports the page
            // through onPageSelected, the position already equals selectedTab, so that path skips
            // refreshing the page being left.
            this.selectedTab = 1;
            this.updateTabStyle();
            this.getSwipeDelegate().setCurrentItem(this.selectedTab, true);
            // Both tabs report the same event id.
            BackgroundServiceUtil.trackTask(new ItemTask(this.getContext(), EasyTraceEvent.EVENT_520289));
        } else if (id == R.id.new_song_tab) {
            this.selectedTab = 0;
            this.updateTabStyle();
            this.getSwipeDelegate().setCurrentItem(this.selectedTab, true);
            BackgroundServiceUtil.trackTask(new ItemTask(this.getContext(), EasyTraceEvent.EVENT_520289));
        }

    }

    private void updateTabStyle() {
        // Index 0 gives the new-song tab the select color and background; any other value gives
        // them to the hot-song tab, and the other tab gets the white_40alpha color and a
        // transparent background.
        this.newSongTab.setTextColor(this.getContext().getResources().getColor(this.selectedTab == 0 ? R.color.viper_new_song_select_color : R.color.white_40alpha));
        this.hotSongTab.setTextColor(this.getContext().getResources().getColor(this.selectedTab == 0 ? R.color.white_40alpha : R.color.viper_new_song_select_color));
        this.newSongTab.setBackground(this.getContext().getResources().getDrawable(this.selectedTab == 0 ? R.drawable.viper_new_song_select_tab_bg : R.drawable.transparent));
        this.hotSongTab.setBackground(this.getContext().getResources().getDrawable(this.selectedTab == 0 ? R.drawable.transparent : R.drawable.viper_new_song_select_tab_bg));
    }

    private void onPausePage() {
    }
}
