/*
 * Shows the more-effects list with three sort tabs: recent (page 0), newest (page 1) and hottest
 * (page 2). The header tabs, a ViewPager and a hint line above the list show the choice. The last
 * sort choice is read from AudioSettingsPreferences when the view is built and written back in
 * onDestroyView. Tab clicks update sortType, the tab selection state, the hint text and the pager
 * page. The static SortListFragmentAdapter builds a local-recent page for position 0 and
 * server-sorted ViperListFragment pages for the others, all sharing one AttachmentSource.
 * ViperCountEvent updates the count shown in the hint.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.event.ViperCountEvent;
import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ViperReCommendFragment extends DelegateFragment {

    /**
     * The three sort tabs; updateTabSelection keeps exactly one of them selected when given 0, 1
     * or 2.
     */
    private View recentTab, hotTab, newTab;
    private TextView hintView;

    private SwipeViewPage viewPager;

    private SortListFragmentAdapter pagerAdapter;
    /**
     * One shared instance is passed to the adapter and from there to every ViperListFragment it
     * creates.
     */
    private AttachmentSource sortConfig = new AttachmentSource();
    /**
     * Current pager page and sort tab: 0, 1 or 2, matching pager positions.
     */
    private int sortType;
    /**
     * Count shown in the hint for the newest and hottest tabs; it starts from the arguments and is
     * replaced by ViperCountEvent.
     */
    private int recCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_viper_eq_recommend, container,
                false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(
                getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(getContext().getResources().getString(R.string.eq_viper_more));
        // tabTitles is static and drives getCount, so it is cleared before the three entries are
        // added; otherwise each new view would grow the page count.
        tabTitles.clear();
        tabTitles.add("");
        tabTitles.add("");
        tabTitles.add("");
        recCount = getArguments().getInt("key_rec_count");
        // The value saved by onDestroyView on the previous visit picks the starting page.
        sortType = AudioSettingsPreferences.getInstance().getViperRecLocation();// 0最近 1最新 2最热
        viewPager = (SwipeViewPage) findViewById(R.id.viper_list_viewpage);
        pagerAdapter = new SortListFragmentAdapter(getChildFragmentManager(), sortConfig);
        viewPager.setAdapter(pagerAdapter);
        // The pager page index equals sortType, so the restored choice opens the matching list.
        viewPager.setCurrentItem(sortType);
        viewPager.setOffscreenPageLimit(0);
        View header = findViewById(R.id.viper_more_header);
        header.setVisibility(View.VISIBLE);
        hintView = (TextView) header.findViewById(R.id.viper_more_hint);
        // The recent page shows a fixed local label; the other pages show the formatted recCount.
        if (sortType == 0) {
            hintView.setText("本地最近音效");
        } else {
            setHintCount(recCount);
        }

        recentTab = findViewById(R.id.viper_more_recent);
        // Recent click: sets the fixed hint, moves to page 0 without animation and posts
        // ViperRecentEvent(0, null) on the default EventBus.
        recentTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hintView.setText("本地最近音效");
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_SORT_RECENT_CLICK));
                sortType = 0;
                updateTabSelection(sortType);
                viewPager.setCurrentItem(0, false);
                EventBus.getDefault().post(new ViperRecentEvent(0, null));
            }
        });
        hotTab = findViewById(R.id.viper_more_hot);
        // Hot click uses sortType 2 and page 2; the new click below uses 1, so tab order on screen
        // and page order differ.
        hotTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_SORT_HOT_CLICK));
                sortType = 2;
                setHintCount(recCount);
                updateTabSelection(sortType);
                viewPager.setCurrentItem(2, false);
            }
        });
        newTab = findViewById(R.id.viper_more_new);
        newTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_SORT_NEW_CLICK));
                sortType = 1;
                setHintCount(recCount);
                updateTabSelection(sortType);
                viewPager.setCurrentItem(1, false);
            }
        });

        updateTabSelection(sortType);
        EventBusKeys.register(getContext().getClassLoader(), ViperReCommendFragment.class.getName(), this);
    }

    /**
     * Selects the tab for sortType and deselects the other two, but only when the target is not
     * already selected; any value other than 0, 1 or 2 changes nothing. Null checks cover calls
     * before the views are bound.
     */
    private void updateTabSelection(int sortType) {
        if (sortType == 2) {
            if (hotTab != null && !hotTab.isSelected()) {
                hotTab.setSelected(true);
                if (newTab != null && newTab.isSelected()) {
                    newTab.setSelected(false);
                }
                if (recentTab != null && recentTab.isSelected()) {
                    recentTab.setSelected(false);
                }
            }
        } else if (sortType == 1) {
            if (newTab != null && !newTab.isSelected()) {
                newTab.setSelected(true);
                if (hotTab != null && hotTab.isSelected()) {
                    hotTab.setSelected(false);
                }
                if (recentTab != null && recentTab.isSelected()) {
                    recentTab.setSelected(false);
                }
            }
        } else if (sortType == 0) {
            if (recentTab != null && !recentTab.isSelected()) {
                recentTab.setSelected(true);
                if (newTab != null && newTab.isSelected()) {
                    newTab.setSelected(false);
                }
                if (hotTab != null && hotTab.isSelected()) {
                    hotTab.setSelected(false);
                }
            }
        }
    }

    /**
     * Formats count into the viper_more_hint string, for example 20 into its placeholder; it does
     * nothing while hintView is not bound.
     */
    public void setHintCount(int count) {
        if (hintView != null) {
            String template = getResources().getString(R.string.viper_more_hint);
            hintView.setText(String.format(template, count));
        }
    }

    // Maps a pager position to the list sort order requested from the server
    private static int mapSortType(int position) {
        // Position 2 maps to 3, and position 1 and any other value map to 4; getItem only calls
        // this for positions other than 0.
        if (position == 2) {
            return 3;
        } else if (position == 1) {
            return 4;
        }
        return 4;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Static, so it cannot reach instance state; it reads the static tabTitles for its size and
     * gets the shared AttachmentSource through the constructor.
     */
    public static class SortListFragmentAdapter extends FragmentPagerAdapter {

        private AttachmentSource config;

        public SortListFragmentAdapter(FragmentManager fm, AttachmentSource config) {
            super(fm);
            this.config = config;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment exists yet for that
            // position; page 0 is the recent list, and the others are lists created with the fixed
            // arguments 0 and 20 plus the mapped sort type.
            if (position == 0) {
                return new ViperRecentFragment();
            } else {
                return ViperListFragment.newInstance(0,
                        mapSortType(position), 20, config);
            }
        }

        @Override
        public int getCount() {
            // Always 3 after onActivityCreated refills tabTitles.
            return tabTitles.size();
        }
    }

    /**
     * Shared by every instance and by the static adapter; it holds three empty strings whose only
     * effect here is the page count.
     */
    private static List<String> tabTitles = new ArrayList<String>();

    /**
     * Redraws the hint only when the count actually changes, so repeated events with the same
     * count do nothing.
     */
    public void onEvent(ViperCountEvent event) {
        int count = event.getCount();
        if (recCount != count) {
            recCount = count;
            setHintCount(count);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the current sort tab so the next onActivityCreated reopens it.
        AudioSettingsPreferences.getInstance().setViperRecLocation(sortType);
        EventBus.getDefault().unregister(this);
    }
}
