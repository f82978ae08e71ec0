/*
 * Shows a row of swipeable record tabs whose list comes from a fetched tab config, and starts or
 * stops banner auto-play in the child pages. onActivityCreated sets up state in a fixed order and
 * ends by posting message 1 to ConfigLoadHandler on the work looper. That handler fetches the
 * config, saves it in tabConfigStore and posts message 1 to TabLoadHandler. TabLoadHandler calls
 * reloadTabs, which rebuilds tabItems and tabFragments and hands them to populateTabs. Page
 * callbacks, lifecycle hooks and PresenterConfig events switch banner auto-play by currentTab, and
 * a local broadcast makes every child refresh its margins.
 */
package com.zaltatro.hw.app.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.base.maincontainer.PresenterConfig;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.callback.Callback2;
import com.zaltatro.hw.app.fragment.record.adapter.RecordAdapter;
import com.zaltatro.hw.app.fragment.record.config.ViperRecordTabConfigUtils;
import com.zaltatro.hw.app.fragment.record.config.ViperRecordTabProtocol;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.fragment.RecordSubFragment;
import com.zaltatro.hw.app.fragment.record.fragment.StyleFragment;
import com.zaltatro.hw.app.fragment.record.fragment.TabConfigProvider;
import com.zaltatro.hw.app.fragment.record.fragment.ViperRecordChildFragment;
import com.zaltatro.hw.app.fragment.widget.RecTabView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page changes come in through OnDelegateListener, invoke (Callback2) re-sends the tab exposure
 * trace, and TabConfigProvider lets children read the cached config.
 */
public class ViperRecordFragment extends DelegateFragment implements DelegateListener.OnDelegateListener, Callback2, TabConfigProvider {
    private ImageButton searchButton;
    private View emptyView;
    /**
     * Reused on every reload; populateTabs clears its tags, titles and fragments before adding
     * tabs again.
     */
    private SwipeDelegate.SwipeTabBuilder swipeConfig = new SwipeDelegate.SwipeTabBuilder();
    private SwipeTabViewScrollContainer tabContainer;
    /**
     * Saved state from onActivityCreated, passed to populateTabs on each reload.
     */
    private Bundle activityBundle;
    /**
     * Parallel to tabItems: slot i holds the fragment for tab i. It stays null until the first
     * reloadTabs, so each reader checks for null first.
     */
    private DelegateFragment[] tabFragments;
    /**
     * Only read in this class, so each rebuild opens the first tab.
     */
    private int selectedIndex = 0;
    /**
     * Tabs in display order; after a reload, index 0 is the added tab with id -1000.
     */
    private final List<ViperRecordTabConfigEntity.RecordTabItem> tabItems = new ArrayList<>();
    /**
     * Created in onActivityCreated, written by ConfigLoadHandler and read by reloadTabs and
     * getTabConfig.
     */
    ViperRecordTabConfigUtils tabConfigStore;
    ListenPartReceiver listenPartReceiver;

    /**
     * Holds the fragment weakly so a registered receiver does not keep it reachable; does nothing
     * once the fragment is collected.
     */
    static class ListenPartReceiver extends BroadcastReceiver {
        private final WeakReference<ViperRecordFragment> fragmentRef;
        public ListenPartReceiver(ViperRecordFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperRecordFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if ("com.zaltatro.android.music.listen_part_changed".equals(intent.getAction())) {
                fragment.updateChildMargins();
            }
        }
    }

    /**
     * Runs on the work looper, so the config fetch and save stay off the thread that handles
     * TabLoadHandler.
     */
    private static class ConfigLoadHandler extends Handler {
        private final WeakReference<ViperRecordFragment> fragmentRef;
        public ConfigLoadHandler(Looper looper, ViperRecordFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperRecordFragment fragment = fragmentRef.get();
            // Skips the work once the fragment is gone or no longer alive, so no config is saved
            // and no reload is posted for a dead screen.
            if (fragment == null || !fragment.isAlive()) return;
            switch (msg.what) {
                case 1:
                    // The fetch runs synchronously on this looper thread; reloadTabs ignores a
                    // null result or null tab list.
                    ViperRecordTabConfigEntity config = new ViperRecordTabProtocol().fetchConfig();
                    if (fragment.tabConfigStore != null) {
                        fragment.tabConfigStore.saveConfig(config);
                    }
                    // Removing before sending keeps at most one pending reload, however many
                    // fetches finish close together.
                    fragment.tabLoadHandler.removeMessages(1);
                    fragment.tabLoadHandler.sendEmptyMessage(1);
                    break;
                default:
                   break;
            }
        }
    }
    
    /**
     * Built with the no-argument Handler constructor in onActivityCreated, so it uses that
     * thread's looper, and reloadTabs and the view work in populateTabs run there.
     */
    private static class TabLoadHandler extends Handler {
        private final WeakReference<ViperRecordFragment> fragmentRef;

        public TabLoadHandler(ViperRecordFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperRecordFragment fragment = fragmentRef.get();
            // Guards against a message handled after the fragment died.
            if (fragment == null || !fragment.isAlive()) return;
            switch (msg.what) {
                case 1:
                    fragment.reloadTabs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both handlers are null until onActivityCreated, which is why requestTabConfig checks for
     * null.
     */
    private TabLoadHandler tabLoadHandler;
    private ConfigLoadHandler configLoadHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_record_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for event callbacks such as onEventMainThread(PresenterConfig).
        EventBusKeys.register(getApplicationContext().getClassLoader(), ViperRecordFragment.class.getName(), this);
        activityBundle = savedInstanceState;
        enableSwipeDelegate(this);
        // The handlers, store, delegates, views and receiver are all set up before
        // requestTabConfig sends the first message, so the save and the reload find them in place.
        tabLoadHandler = new TabLoadHandler(this);
        configLoadHandler = new ConfigLoadHandler(getWorkLooper(), this);
        tabConfigStore = new ViperRecordTabConfigUtils();
        initDelegates();
        initViews();
        registerListenPartReceiver();
        requestTabConfig();
    }

    private void registerListenPartReceiver() {
        listenPartReceiver = new ListenPartReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        BroadcastUtils.registerLocal(listenPartReceiver, filter);
    }

    /**
     * Does nothing if the stored config or its item list is null, so the previous tabs stay.
     * Example: stored ids [89, 5, 7] give tabItems [-1000, 5, 7] and a tabFragments array of
     * length 3.
     */
    public void reloadTabs() {
        ViperRecordTabConfigEntity config = tabConfigStore.loadConfig();
        if (config != null && config.getRecordTabItems() != null) {
            List<ViperRecordTabConfigEntity.RecordTabItem>  list = config.getRecordTabItems();
            tabItems.clear();
            for (ViperRecordTabConfigEntity.RecordTabItem item : list) {
                // Items with tab id 89 are left out of the tab row.
                if (item.getTabId() != 89) {
                    tabItems.add(item);
                }
            }
            // A tab not taken from the config is put first; populateTabs shows StyleFragment for
            // its id -1000.
            ViperRecordTabConfigEntity.RecordTabItem item = new ViperRecordTabConfigEntity.RecordTabItem();
            item.setTabId(-1000);
            item.setTabName(getContext().getString(R.string.kg_viper_tab_rec));
            tabItems.add(0, item); // 添加到第一个
            // A new array is sized to match tabItems on every reload, so indexes line up with the
            // pager positions.
            tabFragments = new DelegateFragment[tabItems.size()];
            populateTabs(activityBundle);
        }
    }

    private void initViews() {
        // The search button opens the search screen with this fragment as the starting point.
        searchButton = (ImageButton) findViewById(R.id.search_icon);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.startSearchFragment(ViperRecordFragment.this);
            }
        });

        emptyView = findViewById(R.id.root_empty_view);
        tabContainer = (SwipeTabViewScrollContainer) findViewById(R.id.tab_view_container);
        tabContainer.setCanDrawLeftShadow(false);
        tabContainer.setCanDrawRightShadow(false);

        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setOffscreenPageLimit(3);
    }

    /**
     * The tag is built from name and id, for example "ViperRecordChildFragment:A:5". A child
     * already held by the child fragment manager under that tag is reused; otherwise a new one is
     * created with the category id and name as arguments.
     */
    private void populateTabs(Bundle savedInstanceState) {
        SwipeTabView tabView = (SwipeTabView) findViewById(R.id.tab_view);
        if (tabView != null) {
            tabView.setBackgroundColor(Color.TRANSPARENT);
        }

        tabContainer.setVisibility(View.VISIBLE);

        // Cleared first so a second reload does not append duplicate tabs.
        swipeConfig.getTags().clear();
        swipeConfig.getTitles().clear();
        swipeConfig.getFragments().clear();

        for (int i = 0; i < tabItems.size(); i++) {
            ViperRecordTabConfigEntity.RecordTabItem tab = tabItems.get(i);
            String fragmentTag = "ViperRecordChildFragment:" + tab.getTabName() + ":" + tab.getTabId();
            Fragment fragment = this.getChildFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment == null) {
                Bundle args = new Bundle();
                args.putInt("category_id", tab.getTabId());
                args.putString("category_name", tab.getTabName());
                // Id -1000 maps to StyleFragment and every other id to RecordSubFragment.
                String className = (tab.getTabId() != -1000) ? RecordSubFragment.class.getName() : StyleFragment.class.getName();
                fragment = Fragment.instantiate(getContext(), className, args);
            }
            // Children are linked back to this fragment, which they can use as their
            // TabConfigProvider.
            if (fragment instanceof ViperRecordChildFragment) {
                ViperRecordChildFragment sub = (ViperRecordChildFragment) fragment;
                sub.setInvokeFragmentFirstStartBySelf();
                sub.setOwnerFragment(this);
            }
            tabFragments[i] = (DelegateFragment) fragment;
            swipeConfig.addTab((DelegateFragment) fragment, tab.getTabName(), fragmentTag);
        }

        // The tab set and the starting page are both set to selectedIndex, and the jump is made
        // without animation.
        getSwipeDelegate().setTabs(swipeConfig, selectedIndex);
        getSwipeDelegate().setCurrentItem(selectedIndex, false);

        // Scrolls the tab strip to the current tab after 500 ms; the check skips it if the
        // container is gone or the fragment has died meanwhile.
        getSwipeDelegate().getTabView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabContainer != null && isAlive()) {
                    tabContainer.scrollToTab(getSwipeDelegate().getTabView(),
                            getSwipeDelegate().getCurrentItem(), 0.0F, true);
                }
            }
        }, 500);

        // setTabs is called a second time here, after setupTabStyles has installed the custom tab
        // view provider.
        setupTabStyles();
        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setTabs(swipeConfig);
        setupIndicator();
        // Sends the exposure trace for the tab shown after the rebuild.
        reportTabStatistics();
    }

    /**
     * Icons are looked up by exact tab title; a title not in the map falls back to the first icon.
     * Three icons get wider fixed sizes, and every other icon keeps the RecTabView default size.
     */
    private void setupTabStyles() {
        Map iconByTitle = new HashMap();
        iconByTitle.put("推荐", R.drawable.hw_viper_icon_rec_tab_rec);
        iconByTitle.put("风格", R.drawable.hw_viper_icon_record_tab_style);
        iconByTitle.put("流行", R.drawable.hw_viper_icon_record_tab_popular);
        iconByTitle.put("轻音乐", R.drawable.hw_viper_icon_record_tab_lite_muisc);
        iconByTitle.put("古典", R.drawable.hw_viper_icon_record_tab_classical);
        iconByTitle.put("影视OST", R.drawable.hw_viper_icon_record_tab_movie_ost);
        iconByTitle.put("ACG", R.drawable.hw_viper_icon_record_tab_acg);
        iconByTitle.put("民族", R.drawable.hw_viper_icon_record_tab_nation);

        getSwipeDelegate().getTabView().setTabViewProvider(new TabViewProvider() {
            @Override
            public TabView createTabView(ViewParent parent, SwipeTabView.TabItem tabInfo) {
                AbsBaseActivity context = ViperRecordFragment.this.getContext();
                // Returns no tab view when the fragment has no context.
                if(context == null) {
                    return null;
                } else {
                    CharSequence title = tabInfo.title;
                    Integer iconResId = (Integer) iconByTitle.get(title);
                    if (iconResId == null) {
                        iconResId = R.drawable.hw_viper_icon_rec_tab_rec;
                    }
                    RecTabView tabView = new RecTabView(context);
                    tabView.setTitleAndIcon(title, iconResId.intValue());
                    if (iconResId.intValue() == R.drawable.hw_viper_icon_record_tab_lite_muisc) {
                        tabView.setIconSize(DisplayUtils.dpToPx(53.0F), DisplayUtils.dpToPx(17.0F));
                    } else if (iconResId.intValue() == R.drawable.hw_viper_icon_record_tab_acg) {
                        tabView.setIconSize(DisplayUtils.dpToPx(42.0F), DisplayUtils.dpToPx(17.0F));
                    } else if (iconResId.intValue() == R.drawable.hw_viper_icon_record_tab_movie_ost) {
                        tabView.setIconSize(DisplayUtils.dpToPx(72.0F), DisplayUtils.dpToPx(17.0F));
                    }

                    return tabView;
                }
            }
        });

        getSwipeDelegate().getTabView().setTabContainerGravity(80);
        getSwipeDelegate().getTabView().setCustomMarginLeftRight(DisplayUtils.dpToPx(15.0F));
    }

    /**
     * Returns early without a context. The indicator resource is decoded and scaled to 36 x 3 dp
     * before it is handed to the tab view.
     */
    private void setupIndicator() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_viper_icon_tab_indicator);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dpToPx(36.0F), DisplayUtils.dpToPx(3.0F), true);
        bitmap.recycle();
        getSwipeDelegate().getTabView().setIndicatorBitmap(scaledBitmap);
        getSwipeDelegate().getTabView().setIndicatorPaddingBottom(DisplayUtils.dpToPx(6.0F));
    }

    /**
     * Last position reported by onPageSelectedAfterAnimation; the lifecycle hooks and events use
     * it to pick which child's banner to start or stop.
     */
    private int currentTab = 0;
    /**
     * Only the child at position keeps otherBannerHolder auto-playing. Example: position 2 with
     * three children turns auto-play on for child 2 and off for children 0 and 1.
     */
    public void updateChildSelection(int position) {
        currentTab = position;
        if (this.tabFragments == null) {
            return;
        } else {
            for (int i = 0; i < this.tabFragments.length; i++) {
                DelegateFragment fragment = this.tabFragments[i];
                if (fragment instanceof ViperRecordChildFragment) {
                    ViperRecordChildFragment childFragment = (ViperRecordChildFragment) fragment;
                    RecordAdapter recordAdapter = childFragment.getAdapter();
                    // A child without an adapter or banner holder is skipped. The other children
                    // are still updated.
                    if (recordAdapter == null || recordAdapter.otherBannerHolder == null) {
                        continue;
                    }
                    if (i == position) {
                        recordAdapter.otherBannerHolder.setAutoPlay(true);
                    } else {
                        recordAdapter.otherBannerHolder.setAutoPlay(false);
                    }
                }
            }
        }
    }

    public void setChildSelected(int position, boolean isSelected) {
        if (this.tabFragments == null || this.tabFragments.length == 0) {
            return;
        }
        // The position must be inside tabFragments. currentTab starts at 0 and is only set from
        // onPageSelectedAfterAnimation.
        DelegateFragment fragment = this.tabFragments[position];
        if (!(fragment instanceof ViperRecordChildFragment)) {
            return;
        }
        ViperRecordChildFragment childFragment = (ViperRecordChildFragment) fragment;
        RecordAdapter recordAdapter = childFragment.getAdapter();
        if (recordAdapter == null) {
            return;
        }
        // Page 0 drives bannerHolder, every other page drives otherBannerHolder, so the two
        // holders are switched separately.
        if (position == 0) {
            if (recordAdapter.bannerHolder != null) {
                recordAdapter.bannerHolder.setAutoPlay(isSelected);
            }
        } else {
            if (recordAdapter.otherBannerHolder != null) {
                recordAdapter.otherBannerHolder.setAutoPlay(isSelected);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip scrolled to match the page.
        tabContainer.scrollToTab(getSwipeDelegate().getTabView(), position, 0F, true);
        reportTabStatistics();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int position) {}

    /**
     * The bounds check covers an empty or not yet built tab list. Otherwise it sends one exposure
     * trace carrying the current tab's name.
     */
    private void reportTabStatistics() {
        int index = getSwipeDelegate().getCurrentItem();
        if (index < 0 || index >= tabItems.size()) {
            return;
        }
        ViperRecordTabConfigEntity.RecordTabItem item = tabItems.get(index);
        EasyTraceTask task = new EasyTraceTask(ViperTraceCodes.viperExploreTabExpose);
        task.setSvar1(item.getTabName());
        TraceDispatcher.runTask(task);
    }

    @Override
    public String getSourcePath() { return "探索"; }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
        updateChildSelection(position);
    }

    /**
     * Makes onResume restart the banner only after a matching onPause, not on the first resume.
     */
    private boolean wasPaused = false;
    @Override
    public void onFragmentResume() {
        // Visibility changes from the delegate also start or stop the current tab's banner.
        super.onFragmentResume();
        setChildSelected(currentTab, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        setChildSelected(currentTab, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.wasPaused = true;
        setChildSelected(currentTab, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.wasPaused) {
            setChildSelected(currentTab, true);
            this.wasPaused = false;
        }
    }

    @Override
    public void onDestroy() {
         // The receiver is unregistered and both handlers' pending messages are dropped, so no
         // fetch or reload starts after destruction.
         super.onDestroy();
         EventBus.getDefault().unregister(this);
        if (listenPartReceiver != null) {
            BroadcastUtils.unregisterReceiver(listenPartReceiver);
        }
        if (configLoadHandler != null) {
            configLoadHandler.removeCallbacksAndMessages(null);
        }
        if (tabLoadHandler != null) {
            tabLoadHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Called from ListenPartReceiver; a no-op before tabs exist.
     */
    private void updateChildMargins() {
        if (this.tabFragments == null) {
            return;
        }
        DelegateFragment[] fragments = this.tabFragments;
        DelegateFragment fragment;
        for (int i = 0; i < fragments.length; i++) {
            fragment = fragments[i];
            if (fragment instanceof ViperRecordChildFragment) {
                ViperRecordChildFragment childFragment = (ViperRecordChildFragment) fragment;
                childFragment.updateViewMargin();
            }
        }
    }

    @Override
    public ViperRecordTabConfigEntity getTabConfig() {
        if (this.tabConfigStore != null) {
            return this.tabConfigStore.loadConfig();
        } else {
            return null;
        }
    }

    @Override
    public void invoke() {
        reportTabStatistics();
    }

    /**
     * Removing before sending means several quick calls lead to one fetch; it does nothing before
     * the handlers exist.
     */
    public void requestTabConfig() {
        if (configLoadHandler != null) {
            configLoadHandler.removeMessages(1);
            configLoadHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A null config is ignored. Index 1 turns the current tab's banner auto-play on, and any other
     * index turns it off.
     */
    public void onEventMainThread(PresenterConfig presenterConfig) {
        if (presenterConfig == null) {
            return;
        }
        if (presenterConfig.getIndex() != 1) {
            setChildSelected(currentTab, false);
        } else {
            setChildSelected(currentTab, true);
        }
    }
}
