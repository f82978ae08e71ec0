/*
 * Hosts three tab fragments in a swipe pager, with a header whose buttons open the menu, open
 * search or return to tab 0. Tab indices are fixed by setupTabs: 0 is the repo fragment, 1 the
 * record fragment and 2 the main fragment, and selectTab, notifyTabSelected and the
 * PresenterConfig switch all rely on that order. A ContainerHandler on the work looper refreshes
 * the tab dot and runs the listen-duration check, hopping back to the UI thread for view changes.
 * EventBus events update the task panel's margin and state, and PresenterConfig events carry
 * tab-switch requests whose size field chooses the action.
 */
package com.zaltatro.hw.app.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.base.MainFragmentContainer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.avatar.MineTabSelectedEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.maincontainer.PresenterConfig;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.state.FeeFlag;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.callback.Callback2;
import com.zaltatro.hw.app.pair.IntPair;
import com.zaltatro.hw.app.ui.view.HiFiMainFragmentTabView;
import com.zaltatro.hw.app.ui.view.TaskStatusPanel;
import com.zaltatro.hw.app.util.ViperListenDurationChecker;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * HiFi 主 Fragment 容器，包含三个标签页
 */

public class HiFiMainFragmentContainer extends MainFragmentContainer implements View.OnClickListener {

    /**
     * Message codes for ContainerHandler; UPDATE_PANEL is 4.
     */
    private static final int UPDATE_TAB_DOT = 1;
    private static final int HIDE_TAB_DOT = 2;
    private static final int UPDATE_PANEL = 4;

    private ViperRepoFragment repoFragment;
    private ViperMainFragment mainFragment;
    private ViperRecordFragment recordFragment;
    /**
     * Static, so it is shared by all instances; it holds the last index selected through a size-1
     * PresenterConfig and starts at 0.
     */
    public static int currentTab;

    /**
     * Tags in the same order as the fragments list: NET_NUSIC pairs with the repo fragment, RECORD
     * with the record fragment, MY_MUSIC with the main fragment.
     */
    private final String[] tabTags = {"HIFI_MAIN_BOARD_NET_NUSIC", "HIFI_MAIN_BOARD_RECORD", "HIFI_MAIN_BOARD_MY_MUSIC"};
    private HiFiMainFragmentTabView tabView;
    private TaskStatusPanel taskPanel;
    /**
     * Filled by setupTabs in pager order; getCurrentTabFragment indexes it by the pager's current
     * item.
     */
    private ArrayList<AbsFrameworkFragment> fragments = new ArrayList<>();
    private int currentIndex = -1;
    private boolean pendingTabDot = false;
    /**
     * Read by updateTabDot; starts false and is only ever set false, by HIDE_TAB_DOT.
     */
    private boolean tabDotVisible = false;
    private View moreView, searchView, backView;

    private ContainerHandler handler;

    /**
     * Runs on the work looper from getWorkLooper(), so view updates are wrapped in runOnUITread,
     * while the listen-duration check runs on the work thread itself.
     */
    class ContainerHandler extends Handler {
        public ContainerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_TAB_DOT:
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            updateTabDot();
                        }
                    });
                    break;
                case HIDE_TAB_DOT:
                    // Written before posting the UI runnable, so updateTabDot sees the hidden
                    // state.
                    tabDotVisible = false;
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            updateTabDot();
                        }
                    });
                    break;
                case UPDATE_PANEL:
                    // A new checker is built for each UPDATE_PANEL message.
                    ViperListenDurationChecker viperListenDurationChecker = new ViperListenDurationChecker(getActivity());
                    viperListenDurationChecker.checkListenDuration();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_hifi_main_fragment_container, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before scheduleUpdatePanel, which does nothing while handler is
        // null; a resume before this point skips the panel update.
        handler = new ContainerHandler(getWorkLooper());
        initView();
        handler.sendEmptyMessage(UPDATE_TAB_DOT);
        // message 3 has no case in ContainerHandler
        handler.sendEmptyMessage(3);
        scheduleUpdatePanel();
        // Offline mode opens tab 2 without animation; otherwise an app-start default of 1 also
        // opens tab 2, and any other value keeps the pager's initial page.
        if (DisplayUtils.isOfflineMode(getContext())) {
            getSwipeDelegate().setCurrentItem(2, false);
        }else {
            //选择默认页面
            int defaultPage = SettingPreferences.getInstance().getAppStartDefault();
            if(defaultPage == 1){
                getSwipeDelegate().setCurrentItem(2, false);
            }
        }

        EventBusKeys.register(getApplicationContext().getClassLoader(), getActivity().getClass().getName(), this);

    }


    private void initView() {
        moreView = findViewById(R.id.d1_view_more);
        searchView = findViewById(R.id.d1_view_search);
        backView = findViewById(R.id.back_btn);
        taskPanel = (TaskStatusPanel) findViewById(R.id.viper_task_panel);
        // The panel may be absent from the layout; its first state comes from TaskStatusPanel's
        // static type and status getters.
        if (taskPanel != null) {
            taskPanel.updatePanelUI(TaskStatusPanel.getTaskType(), TaskStatusPanel.getViperTaskStatus());
        }
        // The swipe delegate is enabled before setupTabs calls getSwipeDelegate().
        enableSwipeDelegate(swipeListener);
        initDelegates();
        setupTabs();
        tabView = (HiFiMainFragmentTabView) findViewById(R.id.tab_view);
        if (tabView != null) {
            tabView.setBackgroundColor(getResources().getColor(R.color.viper_main_tab_view_bg_color));
            // A color int of 0 is fully transparent in ARGB, which hides the tab indicator.
            tabView.setTabIndicatorColor(0);
        }
        setClickListeners();
    }

    private void setClickListeners() {
        // These views are used without null checks, so the layout must contain all three ids.
        moreView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Every callback is empty, so page scrolls and selections in the pager trigger no work here.
     */
    DelegateListener.OnDelegateListener swipeListener = new DelegateListener.OnDelegateListener() {


        public void onMenuOpened(int menuId) {

        }

        public void onMenuClosed(int menuId) {

        }

        @Override
        public void onPageScrolled(int mTabPosition, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }


    };

    private void setupTabs() {
        // Fragments are created only when absent; each receives the container's own arguments.
        if (mainFragment == null) {
            mainFragment = new ViperMainFragment();
        }
        if (recordFragment == null) {
            recordFragment = new ViperRecordFragment();
        }

        if (repoFragment == null) {
            repoFragment = new ViperRepoFragment();
        }
        mainFragment.setArguments(getArguments());
        recordFragment.setArguments(getArguments());
        repoFragment.setArguments(getArguments());
        // This order defines the tab indices: repo is 0, record is 1, main is 2.
        fragments.add(repoFragment);
        fragments.add(recordFragment);
        fragments.add(mainFragment);


        final String[] titles = {getResources().getString(R.string.hifi_main_board_net_music), getResources().getString(R.string.hifi_main_board_record), getResources().getString(R.string.hifi_main_board_my_music)};
        SwipeDelegate swipe = getSwipeDelegate();
        swipe.resetTabs();
        // A limit equal to the tab count, 3, keeps every page alive off screen.
        swipe.setOffscreenPageLimit(titles.length);
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();


        builder.addTab(fragments.get(0), titles[0], tabTags[0]);
        builder.addTab(fragments.get(1), titles[1], tabTags[1]);
        builder.addTab(fragments.get(2), titles[2], tabTags[2]);
        swipe.setSwipeEnabled(true);
        swipe.setTabs(builder);
    }

    /**
     * The dot exists only on tab index 1, the record tab.
     */
    private void updateTabDot() {
        if (tabView != null) {
            if (tabDotVisible) {
                tabView.setTabDotVisible(1, true);
            } else {
                tabView.setTabDotVisible(1, false);
            }
        }
    }

    private void notifyFragmentFirstStart(AbsFrameworkFragment fragment) {
        // First start fires only once the fragment's activity exists, and marks the fragment so
        // later checks skip it.
        if (fragment != null && fragment.isActivityCreated()) {
            fragment.onFragmentFirstStart();
            fragment.setFragmentFirstStartInvoked();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.d1_view_more) {
            getDelegate().showMenu(true);
        } else if (id == R.id.d1_view_search) {
            UserCenterNavigator.openSearch(this);
        } else if (id == R.id.back_btn) {
            // Back returns to tab 0 with animation.
            getSwipeDelegate().setCurrentItem(0, true);
        }
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        DebugLog.log("HiFiMainFragmentContainer", "onFragmentResume");

        // Only the fragment on the current page is resumed; the others stay untouched.
        for (AbsFrameworkFragment fragment : fragments) {
            if (fragment != null && getCurrentTabFragment() == fragment) {
                fragment.onFragmentResume();
            }
        }
        scheduleUpdatePanel();
        // The play path is cleared on every resume.
        ViperUtils.setPlayPath("");
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        DebugLog.log("HiFiMainFragmentContainer", "onFragmentPause");
        for (AbsFrameworkFragment fragment : fragments) {
            if (fragment != null && getCurrentTabFragment() == fragment) {
                fragment.onFragmentPause();
            }
        }
    }

    @Override
    public int getTypeMenu() {
        return 2;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        DebugLog.log("HiFiMainFragmentContainer", "onFragmentFirstStart ==========");
    }

    private AbsFrameworkFragment getCurrentTabFragment() {
        // Returns null when the pager index is past the list, for example while the list is still
        // empty.
        return fragments != null && getSwipeDelegate().getCurrentItem() < fragments.size() ? fragments.get(getSwipeDelegate().getCurrentItem()) : null;
    }

    private void scheduleUpdatePanel() {
        if (handler != null) {
            // Removing first coalesces requests, so at most one UPDATE_PANEL waits in the queue.
            handler.removeMessages(UPDATE_PANEL);
            handler.sendEmptyMessage(UPDATE_PANEL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FeeFlag paramFeeFlag) {
        // An enabled FeeFlag makes room below the task panel.
        setTaskPanelBottomMargin(paramFeeFlag.isEnabled());
    }

    protected void setTaskPanelBottomMargin(boolean paramBoolean) {
        if (taskPanel != null) {
            ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) taskPanel.getLayoutParams();
            // Base margin is the 320px-height dimension; an enabled flag adds the 68px-height
            // dimension, e.g. 320 + 68 = 388 when those dimens resolve to their named pixels.
            int i = getResources().getDimensionPixelSize(R.dimen.hw_320px_height);
            if (paramBoolean) {
                i += getResources().getDimensionPixelSize(R.dimen.hw_68px_height);
            }
            localMarginLayoutParams.bottomMargin = i;
            taskPanel.requestLayout();
        }
    }

    /**
     * First of the pair is the task type, second the task status, both passed straight to the
     * panel.
     */
    public void onEventMainThread(IntPair eventPairs) {
        if (eventPairs == null)
            return;
        if (taskPanel != null) {
            int type = eventPairs.getFirst();
            int status = eventPairs.getSecond();
            taskPanel.updatePanelUI(type, status);
        }
    }

    /**
     * The size field acts as a command for onEventMainThread(PresenterConfig): 1 selects tab i, 3
     * asks for the current tab to be re-posted, and other sizes are ignored.
     */
    public static void postTabSwitch(int i, int j, boolean flag) {
        EventBus.getDefault().post(new PresenterConfig().setIndex(i).setSize(j).setVisible(flag));
    }

    public void onEventMainThread(PresenterConfig event) {
        if (event == null)
            return;

        if (event.getSize() == 1){

            int index = event.getIndex();
            // Indices outside 0..2 are dropped before any fragment is touched.
            if (index < 0 ||  index >= 3)
                return;
            if (index < 0 ||  index >= 3)
                return;

            switch (index) {
                case 0:
                    if (repoFragment != null && !repoFragment.isFragmentFirstStartInvoked()) {
                        notifyFragmentFirstStart(repoFragment);
                    }
                    // When the container has already had its first start, the child is marked
                    // invoked even if notifyFragmentFirstStart skipped it because its activity was
                    // not yet created, so that child will never receive onFragmentFirstStart
                    // later.
                    if (isFragmentFirstStartInvoked()) {
                        repoFragment.setFragmentFirstStartInvoked();
                    }
                    break;

                case 1:
                    if (recordFragment != null && !recordFragment.isFragmentFirstStartInvoked()) {
                        notifyFragmentFirstStart(recordFragment);
                    }
                    if (isFragmentFirstStartInvoked()) {
                        recordFragment.setFragmentFirstStartInvoked();
                    }
                    break;

                case 2:
                    if (mainFragment != null && !mainFragment.isFragmentFirstStartInvoked()) {
                        notifyFragmentFirstStart(mainFragment);

                    }
                    if (isFragmentFirstStartInvoked()) {
                        mainFragment.setFragmentFirstStartInvoked();
                    }
                    break;
                default:
                    break;
            }
            // The tab is selected after the first-start handling, and currentTab records it for
            // later size-3 requests.
            selectTab(index);
            currentTab = index;
        }else if (event.getSize() == 3){
            // Re-posts the stored tab with size 2, which this handler ignores; with no prior
            // size-1 event currentTab is 0.
            HiFiMainFragmentContainer.postTabSwitch(currentTab, 2, false);
        }
    }

    @Override
    public AbsFrameworkFragment getTingFragment() {
        return mainFragment;
    }

    /**
     * Moves the pager without animation, then logs a tracking event per tab: tab 0 reports the
     * repo page title, tab 1 reports the current label and then clears it, tab 2 also posts
     * MineTabSelectedEvent; finally the tab's fragment is notified.
     */
    @Override
    public void selectTab(int mTabPosition) {
        getSwipeDelegate().setCurrentItem(mTabPosition, false);
        if (mTabPosition == 0) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                    EasyTraceEvent.EVENT_20001).setFo(ViperRepoFragment.pageTitle + ""));
        } else if (mTabPosition == 1) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                    EasyTraceEvent.EVENT_20203).setFo(ViperUtils.getLabel()));
            ViperUtils.setLabel("");
        } else if (mTabPosition == 2) {
            EventBus.getDefault().post(new MineTabSelectedEvent(true));
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                    EasyTraceEvent.EVENT_20036));
        }
        notifyTabSelected(mTabPosition);

    }




    /**
     * Out-of-range positions are ignored; a fragment is called back only if it implements
     * Callback2.
     */
    public void notifyTabSelected(int mTabPosition) {
        if (mTabPosition < 0 || mTabPosition >= fragments.size())
            return;

        AbsFrameworkFragment fragment = fragments.get(mTabPosition);
        if (fragment instanceof Callback2) {
            ((Callback2) fragment).invoke();
        }
    }




}
