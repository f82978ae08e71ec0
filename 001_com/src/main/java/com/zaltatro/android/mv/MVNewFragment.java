/*
 * Shows newly released MVs in three category lists: Chinese (category 1), Japan (3) and Europe
 * (2). It runs in one of two modes, chosen by isEmbedded. Inside a DelegateFragment parent it
 * hides its own title bar and uses plain TextViews as tabs, and the parent drives it through
 * refresh, onTabLeave and onParentResume. Standalone, a SkinTabView indicator drives the tabs and
 * the initial tab comes from the "type" argument. Each list's MvListDelegate is built the first
 * time its tab is selected and added to that tab's ViewAnimator, and updateTabVisibility then
 * shows only the chosen container.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.download.DownloadedMVFragment;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * MV首播
 */
public class MVNewFragment extends MVSubFragmentBase implements View.OnClickListener,
        SkinTabView.OnTabSelectedListener {
    /**
     * Each delegate stays null until its tab is first selected. The matching created flag stops a
     * second delegate and view from being added to the same container.
     */
    private MvListDelegate chineseDelegate, usaDelegate, japanDelegate;
    private boolean chineseCreated = false, usaCreated = false,
            japanCreated = false;
    /**
     * Applied only in standalone mode, in onActivityCreated.
     */
    private int initialTab = 0;
    private int currentTab = 0;

    /**
     * Sets the index order used everywhere in this file: 0 is chinese_tv, 1 is japanse_tv, 2 is
     * usa_tv.
     */
    private int[] tabViewIds = new int[]{R.id.chinese_tv, R.id.japanse_tv, R.id.usa_tv};

    /**
     * The embedded tab to restore. It starts at Chinese, is updated by onTabLeave and is
     * re-selected by refresh.
     */
    private int selectedViewId = R.id.chinese_tv;
    private SkinTabView tabIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.mv_media_tab_activity, container, false);
        // When embedded, the parent already has a title bar and navigation, so this page hides its
        // own and makes its background transparent.
        if (isEmbedded()) {// 嵌套fragment需要屏蔽titlebar
            main.findViewById(R.id.common_title_bar).setVisibility(View.GONE);
            main.findViewById(R.id.nav_container_type1).setVisibility(View.GONE);
            main.findViewById(R.id.mv_media_tab_ly).setBackgroundColor(getResources().getColor(R.color.transparent));
        } else
            main.findViewById(R.id.nav_container_type2).setVisibility(View.GONE);
        return main;
    }


    @Override
    public void onParentResume() {
        super.onParentResume();
        // When the parent resumes, every list that exists reloads its adapter through
        // onFragmentRestart.
        onFragmentRestart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialTab = args.getInt("type");
        } else {
            initialTab = 0;
        }
        setupTitle();
        initViews(view);
    }

    @Override
    public void refresh() {
        // The refresh bar is hidden only when the network is available. refreshBar is set in
        // initViews.
        if (DisplayUtils.isNetworkAvailable(getActivity()) && refreshBar != null) {
            refreshBar.setVisibility(View.GONE);
        }
        // Only embedded mode re-selects a tab here, which builds the remembered tab's list on the
        // first refresh.
        if (isEmbedded())
            selectTabById(selectedViewId);
    }

    @Override
    public void onTabLeave() {
        // Saves the current tab as a view id so a later refresh can restore it. For example,
        // currentTab 2 saves usa_tv, and refresh calls onTabSelected(2).
        selectedViewId = tabViewIds[currentTab];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleDelegate().setTitleRes(R.string.kg_mv_new_title);
        // In standalone mode the initial tab is selected and loaded here. In embedded mode this
        // waits for the parent's refresh.
        if (!isEmbedded()) {
            tabIndicator.setCurrentItem(initialTab);
            onTabSelected(initialTab);
            currentTab = initialTab;
        }
    }

    private boolean isEmbedded() {
        // Embedded mode means the parent fragment is a DelegateFragment. Every mode-dependent
        // branch in this file relies on this check.
        return getParentFragment() instanceof DelegateFragment;
    }

    private void setupTitle() {
        enableTitleDelegate();
        getTitleDelegate().setMvListener(new TitleBarDelegate.MvListener() {
            @Override
            public void onMvClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_DOWNLOAD_MANAGER_CLICK));
                startFragment(DownloadedMVFragment.class, null);
            }
        });
        initDelegates();
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // A multi-tap scrolls the current tab's list to its first row. The branch is
                // chosen by currentTab in tabViewIds order.
                if (currentTab == 0) {
                    if (chineseDelegate.getListView() != null && chineseDelegate.getListView().getCount() > 0)
                        chineseDelegate.getListView().setSelection(0);
                } else if (currentTab == 1) {
                    if (japanDelegate.getListView() != null && japanDelegate.getListView().getCount() > 0)
                        japanDelegate.getListView().setSelection(0);
                } else if (currentTab == 2) {
                    if (usaDelegate.getListView() != null && usaDelegate.getListView().getCount() > 0)
                        usaDelegate.getListView().setSelection(0);
                }
            }
        });
    }

    /**
     * One container per tab, in tabViewIds order. A tab's list view is added to its container the
     * first time the tab is selected.
     */
    private ViewAnimator[] tabViewAnimators;

    private void initViews(View main) {
        refreshBar = main.findViewById(R.id.refresh_bar);
        // The refresh bar's button runs the same refresh that the parent calls.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        tabViewAnimators = new ViewAnimator[3];
        tabViewAnimators[0] = (ViewAnimator) main
                .findViewById(R.id.net_media_tab_view_chinese);
        tabViewAnimators[1] = (ViewAnimator) main
                .findViewById(R.id.net_media_tab_view_japan);
        tabViewAnimators[2] = (ViewAnimator) main
                .findViewById(R.id.net_media_tab_view_europe);
        if (isEmbedded()) {
            // Embedded tabs are plain TextViews, so their clicks go to onClick.
            for (int i = 0; i < tabViewIds.length; i++) {
                TextView chineseTv = (TextView) findViewById(tabViewIds[i]);
                chineseTv.setOnClickListener(this);
            }
        } else {
            // Standalone tabs use the indicator, which reports choices through onTabSelected.
            tabIndicator = (SkinTabView) main.findViewById(R.id.mv_tab_indicator);
            ArrayList<Integer> tabTitles = new ArrayList<>();
            tabTitles.add(R.string.mv_media_tab_sub_chinese);
            tabTitles.add(R.string.mv_media_tab_sub_japan);
            tabTitles.add(R.string.mv_media_tab_sub_europe);
            tabIndicator.setTabArrays(tabTitles);
            tabIndicator.setOnTabSelectedListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The three tab ids select their tab. Clicks from any other view are ignored.
        switch (viewId) {
            case R.id.chinese_tv:
            case R.id.japanse_tv:
            case R.id.usa_tv:
                selectTabById(viewId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onFragmentRestart();
    }

    @Override
    public void onDestroyView() {
        // Each list that was created gets onShow before the view is torn down.
        if (chineseDelegate != null) {
            chineseDelegate.onShow();
        }
        if (japanDelegate != null) {
            japanDelegate.onShow();
        }
        if (usaDelegate != null) {
            usaDelegate.onShow();
        }
        super.onDestroyView();
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    @Override
    public void onFragmentRestart() {
        // Reloads the adapter of each list that has been created.
        if (chineseDelegate != null) {
            chineseDelegate.refreshAdapter();
        }
        if (usaDelegate != null) {
            usaDelegate.refreshAdapter();
        }
        if (japanDelegate != null) {
            japanDelegate.refreshAdapter();
        }
        super.onFragmentRestart();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateTabVisibility(int selectedIndex) {

        // Shows only the selected container. Embedded text tabs get the headline colour when
        // selected and the primary text colour otherwise, while standalone mode marks the matching
        // indicator child as selected.
        for (int i = 0; i < tabViewAnimators.length; i++) {
            if (selectedIndex == i) {
                tabViewAnimators[i].setVisibility(View.VISIBLE);
            } else {
                tabViewAnimators[i].setVisibility(View.GONE);
            }
            if (isEmbedded()) {
                TextView tabView = (TextView) findViewById(tabViewIds[i]);
                tabView.setTextColor(SkinEngine.getInstance().getColorByType(
                        selectedIndex == i ? SkinColorType.HEADLINE_TEXT
                                : SkinColorType.PRIMARY_TEXT));
            } else {
                tabIndicator.getChildAt(i).setSelected(selectedIndex == i);
            }
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Set first so that the title multi-tap and a later onTabLeave see the new tab.
        currentTab = index;
        switch (index) {
            case 0:
                // The first selection of each tab builds its delegate with the right category and
                // adds its view to the container. Later selections only switch visibility.
                if (!chineseCreated) {
                    chineseDelegate = new MvListDelegate(this);
                    chineseDelegate.setCategory(1);
                    chineseDelegate.initDelegate(null);
                    chineseCreated = true;
                    tabViewAnimators[0].addView(chineseDelegate.getView());
                }
                break;
            case 1:
                if (!japanCreated) {
                    japanDelegate = new MvListDelegate(this);
                    japanDelegate.setCategory(3);
                    japanDelegate.initDelegate(null);
                    japanCreated = true;
                    tabViewAnimators[1].addView(japanDelegate.getView());
                }
                break;
            case 2:
                if (!usaCreated) {
                    usaDelegate = new MvListDelegate(this);
                    usaDelegate.setCategory(2);
                    usaDelegate.initDelegate(null);
                    usaCreated = true;
                    tabViewAnimators[2].addView(usaDelegate.getView());
                }
                break;
            default:
                break;
        }
        // The tab index is reported through a different trace call in each mode.
        if (isEmbedded())
            EasyTraceTask.reportEmbeddedTabIndex(index);
        else
            EasyTraceTask.reportTabIndex(index);
        updateTabVisibility(index);
    }

    public void selectTabById(int viewId) {
        // Maps a tab view id to its index. Unknown ids change nothing.
        switch (viewId) {
            case R.id.chinese_tv:
                onTabSelected(0);
                break;
            case R.id.japanse_tv:
                onTabSelected(1);
                break;
            case R.id.usa_tv:
                onTabSelected(2);
                break;
            default:
                break;
        }
    }

    @Override
    public int getTab() {
        return currentTab;
    }

    @Override
    public void setTab(int index) {
        onTabSelected(index);
    }

    @Override
    public void applyArguments(Bundle arguments) {

    }

    @Override
    public void onTabEnter() {

    }

    @Override
    public ListView getListView() {
        // Returns null, so a title multi-tap in the parent fragment does nothing for this page.
        return null;
    }

    @Override
    public int getTabIndex() {
        return 1;
    }
}
