/*
 * Hosts the radio screen as a swipeable set of tabs: a radio list tab and, when a config switch
 * enables it, an FM tab. onActivityCreated turns on the title and swipe delegates, builds or
 * restores the tab fragments into subFragments, and then selects the start tab passed in the
 * arguments. Tab changes arrive through onTabSelected and go through selectTab, which tracks
 * currentTab, reports a statistics event and asks the chosen sub-fragment to initialize its view.
 * Refresh clicks, skin changes and the first-start event are forwarded to the sub-fragments held
 * in subFragments.
 */
package com.zaltatro.android.netmusic.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.monthlyproxy.MonthlyProxyHelper;
import com.zaltatro.android.netmusic.radio.channel.FmCacheManager;
import com.zaltatro.android.netmusic.radio.search.RadioSearchMainFragment;
import com.zaltatro.android.netmusic.radio.ui.RadioSubFragmentBase;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.common.business.unicom.config.UnicomStateManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class RadioMainFragment extends DelegateFragment implements View.OnClickListener, DelegateListener.OnDelegateListener, RadioSubFragmentBase.RadioHost {
    private ViewGroup contentLayout;

    /**
     * Index of the visible tab. It stays -1 until selectTab accepts a first tab, and getSubPage
     * reports -1 before then.
     */
    private int currentTab = -1;

    private Class<RadioSubFragmentBase>[] tabClasses = new Class[]{
            RadioListNewFragment.class,
            RadioFMFragment.class,
    };
    /**
     * Sized once from the FM switch when the fragment is built, so every index check against its
     * length treats tab 1 as absent when FM is off.
     */
    private RadioSubFragmentBase[] subFragments = new RadioSubFragmentBase[isFmEnabled() ? 2 : 1];

    private int[] containerIds = new int[]{R.id.content_container1, R.id.content_container2};

    private int tabTitleResIds[] = new int[]{
            R.string.kg_radio_nav_radio, R.string.kg_radio_nav_fm
    };

    private final String[] tabTags = {"kg_radio_nav_radio", "kg_radio_nav_fm",};

    @Override
    public void onTabSelected(int radioType) {
        selectTab(radioType);
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    @Override
    public int getSubPage() {
        return currentTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_radio_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindContentLayout(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInt yields 0 when the key is absent, and values outside 0..1 are reset to 0.
        // Arguments must be present, because getArguments() is dereferenced directly.
        int startTab = getArguments().getInt("key_radio_main_start_tab");
        if (startTab < 0 || startTab > 1) {
            startTab = 0;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.init(getContext());
        }

        // The delegates must be on before setupTabs reaches getSwipeDelegate(). setupTabs must
        // also fill subFragments before selectTab reads them, or the chosen tab would be found
        // null and skip initView.
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        setupTabs(savedInstanceState);
        selectTab(startTab);

        getTitleDelegate().setTitle(getContext().getString(R.string.radio_title));
        // Search opens the search fragment on its second tab (start tab 1) and reports a search
        // click event.
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_radio_main_start_tab", 1);
                startFragment(RadioSearchMainFragment.class, bundle);
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_RADIO_SEARCH));
            }
        });
        MonthlyProxyHelper.check(getContext());

        UnicomStateManager.getInstance(getContext()).release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FmCacheManager.getInstance().clearCache();
    }

    private boolean isFmEnabled() {
        return ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamFmRadioTab);
    }

    private void setupTabs(Bundle savedInstanceState) {
        // The limit equals the number of titles (2), so both tab pages stay alive offscreen once
        // created.
        getSwipeDelegate().setOffscreenPageLimit(tabTitleResIds.length);
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(getTabFragment(savedInstanceState, 0), getString(tabTitleResIds[0]), tabTags[0]);
        if (isFmEnabled()) {
            builder.addTab(getTabFragment(savedInstanceState, 1), getString(tabTitleResIds[1]), tabTags[1]);
        } else {
            // 只有一个tab时隐藏tab栏
            findViewById(R.id.tab_view).setVisibility(View.GONE);
        }
        getSwipeDelegate().setTabs(builder);

        AudioSettingsPreferences.getInstance().setSendFmStartApm(false);
    }

    /**
     * After a restore, the tab fragment is looked up by its tag in the child fragment manager and
     * may come back null. Otherwise a new one is made and given this fragment's own arguments, so
     * both tabs see the start-tab value.
     */
    private DelegateFragment getTabFragment(Bundle savedInstanceState, int index) {
        if (savedInstanceState != null) {
            subFragments[index] = (RadioSubFragmentBase) getChildFragmentManager().findFragmentByTag(tabTags[index]);
        } else {
            switch (index) {
                case 0:
                    subFragments[index] = new RadioListNewFragment();
                    break;
                case 1:
                    subFragments[index] = new RadioFMFragment();
                default:
                    break;
            }
            subFragments[index].setArguments(getArguments());
        }
        return subFragments[index];
    }

    private void bindContentLayout(View fragmentView) {
        contentLayout = (ViewGroup) fragmentView.findViewById(R.id.radio_content_layout);
        // Bottom padding equal to the navigation bar height keeps the content above that bar.
        contentLayout.setPadding(0, 0, 0, NavigationBarCompat.getNavigationBarHeight());
    }

    private void selectTab(int newTab) {
        // Rejects indexes outside subFragments and reselection of the current tab, so repeated
        // taps neither report nor reinitialize. Debug builds log both cases with the same message.
        if (newTab < 0 || newTab >= subFragments.length || newTab == currentTab) {
            if (DebugLog.isDebug) {
                DebugLog.logTagged("jdoe log", "RadioMainFragment switching to a unknown tab");
            }
            return;
        }

        // Stats go out before currentTab changes. initView runs each time a tab becomes current,
        // e.g. switching from 0 to 1 and back calls it on tab 0 twice.
        reportTabStats(newTab);
        currentTab = newTab;

        RadioSubFragmentBase subFragment = subFragments[newTab];
        if (subFragment != null) {
            subFragment.initView();
        } else {
            if (DebugLog.isDebug) {
                DebugLog.logTagged("BLUE", "null DiscoverySubFragment");
            }
        }
    }

    private void reportTabStats(int newTab) {
        CommonEasyTraceIds cid = null;
        EasyTraceIds eid = null;

        // Tab 0 is reported through the background service as an EasyTraceTask, and tab 1 through
        // the common service as an ExtendedItemTask; any other index reports nothing.
        switch (newTab) {
            case 0:// 电台
                eid = EasyTraceIds.CLICK_RADIO_TAB;
                break;
            case 1:// FM
                cid = CommonEasyTraceIds.CLICK_FM_TAB;
                break;
        }
        if (cid != null)
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getContext(), cid));
        if (eid != null)
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), eid));
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if(DebugLog.isDebug)
            DebugLog.logMessage("jdoe log 电台换肤了");

        // After a full skin change, each existing sub-fragment rebinds its listeners; null slots,
        // such as tabs not found on restore, are skipped.
        for (int i = 0; i < subFragments.length; i++) {
            if (subFragments[i] != null)
                subFragments[i].bindListeners();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh: {
                if(DebugLog.isDebug)
                    DebugLog.logMessage("jdoe log 电台页点击刷新按钮");

                // Refresh reaches a tab only when it is selected and present, and it loads data
                // only when the network check passes.
                if (currentTab < 0 || currentTab >= subFragments.length || subFragments[currentTab] == null) return;
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    subFragments[currentTab].loadData();
                }
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (subFragments == null || subFragments.length == 0) return;
        // The loop returns at the first null slot, so a missing tab 0 also stops tab 1 from being
        // told of the first start.
        for (RadioSubFragmentBase monthlyPackageBaseFragment : subFragments) {
            if (monthlyPackageBaseFragment == null) return;
            monthlyPackageBaseFragment.onFragmentFirstStart();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public int getThisPage() {
        return 43;
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

}
