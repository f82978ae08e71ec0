/*
 * Hosts the tag detail page with one swipe tab per entry of the static tabList. onActivityCreated
 * registers a local broadcast receiver, then copies arguments into instance fields and into the
 * static sortType, showSortBar and secondTagId, which each child reads in its own onViewCreated.
 * It then enables the title and swipe delegates, finds views in a and builds the child pages in b.
 * When the listen-part broadcast arrives, d asks each child to update its bottom margins.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagDetailSwipeTabView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordTagDetailFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {
    public String title;
    private View emptyView;
    private Bundle savedState;
    public String pageKey;
    private int selectPos = 0;
    /**
     * Filled by b in tabList order. It stays null when there are no tabs, and d then returns at
     * once.
     */
    private RecordTagDetailChildFragment[] childFragments;
    ListenPartReceiver receiver;
    /**
     * 排序类型
     */
    public static int sortType = 2;

    /**
     * 是否显示排序行
     */
    public static boolean showSortBar = true;
    /**
     * 二级分类分类ID
     */
    public static int secondTagId = 0;
    private SwipeTabViewScrollContainer tabContainer;
    private RecordTagDetailSwipeTabView tabView;
    private SwipeDelegate.SwipeTabBuilder swipeItems = new SwipeDelegate.SwipeTabBuilder();

    /**
     * Shared across instances; setTabList stores the given list reference and must run before
     * onActivityCreated for the tabs to appear.
     */
    private static List<ViperRecordTabConfigEntity.RecordTabItem> tabList = new ArrayList<>();

    public static void setTabList(List<ViperRecordTabConfigEntity.RecordTabItem> list) {
        tabList = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_record_tag_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageKey = ViperUtils.getPlayPath();
        savedState = savedInstanceState;
        c();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            title = bundle.getString("key_title");
            // A missing sort type defaults to 3. A missing show flag means false, so children then
            // use this sortType instead of stored preferences.
            sortType = bundle.getInt("key_sort_type", 3);
            selectPos = bundle.getInt("key_select_pos");
            showSortBar = bundle.getBoolean("key_sort_type_show");
            secondTagId = bundle.getInt("key_second_tag_id");
        }
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitle(title);
        a();
        // The tab strip is hidden when there is no tab or only one tab named "ALL". Child pages
        // are built only for a non-empty list.
        if (tabList != null && tabList.size() > 0) {
            if (tabList.size() == 1 && "ALL".equals(tabList.get(0).getTabName())) {// 为All 移除滚动条
                tabContainer.setVisibility(View.GONE);
            } else {
                tabContainer.setVisibility(View.VISIBLE);
            }
            b();
        } else {// 没有其他单独显示当前各自的专辑列表
            tabContainer.setVisibility(View.GONE);
        }
    }

    private void a() {
        emptyView = findViewById(R.id.root_empty_view);
        tabContainer = (SwipeTabViewScrollContainer) findViewById(R.id.tab_view_container);
        tabContainer.setCanDrawLeftShadow(false);
        tabContainer.setCanDrawRightShadow(false);
        //ViewPager 配置
        getSwipeDelegate().setSwipeEnabled(true);
        // Keeps up to three pages on each side of the current one alive in the pager.
        getSwipeDelegate().getViewPager().setOffscreenPageLimit(3);
        tabView = (RecordTagDetailSwipeTabView) findViewById(R.id.tab_view);
    }

    /**
     * 构建各tab的子fragment
     */
    private void b() {
        // Clears the builder so a second call does not append duplicate tabs.
        swipeItems.getFragments().clear();
        swipeItems.getTitles().clear();
        swipeItems.getTags().clear();
        childFragments = new RecordTagDetailChildFragment[tabList.size()];
        int i = 0;
        for (ViperRecordTabConfigEntity.RecordTabItem item : tabList) {
            // The tag joins name and id, for example "RecordTagDetailChildFragment:Pop:12". It is
            // used to reuse a child the child fragment manager still holds instead of creating a
            // new one.
            String tag = "RecordTagDetailChildFragment:" + item.getTabName() + ":" + item.getTabId();
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (!(fragment instanceof RecordTagDetailChildFragment)) {
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", item.getTabId());
                bundle.putString("category_name", item.getTabName());
                String route = RecordTagDetailSubFragment.class.getName();
                // New pages are RecordTagDetailSubFragment instances that get the category id and
                // name read in the child's onViewCreated.
                fragment = Fragment.instantiate(getContext(), route, bundle);
            }
            RecordTagDetailChildFragment childFragment = (RecordTagDetailChildFragment) fragment;
            childFragment.setParentFragment(this);
            childFragments[i] = childFragment;
            i++;
            swipeItems.addTab(childFragment, item.getTabName(), tag);
        }
        getSwipeDelegate().setTabs(swipeItems, selectPos);
        getSwipeDelegate().setCurrentItem(selectPos, false);
        // Scrolls the strip to the current tab after a 500ms delay. The run is skipped when the
        // view reference is gone or the fragment is no longer alive.
        getSwipeDelegate().getSwipeTabView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabContainer == null) {
                    return;
                }
                if (isAlive()) {
                    tabContainer.scrollToTab(getSwipeDelegate().getSwipeTabView(),
                            getSwipeDelegate().getCurrentItem(), 0.0F, true);
                }
            }
        }, 500);
    }

    @Override
    public void onTabSelected(int position) {
        tabContainer.scrollToTab(getSwipeDelegate().getSwipeTabView(), position, 0.0f, true);
        // Guards the index before tabList.get, since the strip scroll above runs for any position.
        if (tabList == null || tabList.size() <= position) {
            return;
        }
        // 统计tab点击
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20212)
                .setFt(title)
                .setSvar1(title + "-更多")
                .setSvar2(tabList.get(position).getTabName()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The receiver is registered in c; it is unregistered here only if it exists.
        if (receiver != null) {
            BroadcastUtils.unregisterReceiver(receiver);
        }
    }

    static class ListenPartReceiver extends BroadcastReceiver {
        /**
         * Held weakly so a pending registration does not keep a destroyed fragment alive; a
         * cleared reference makes onReceive return.
         */
        private final WeakReference<RecordTagDetailFragment> fragmentRef;

        public ListenPartReceiver(RecordTagDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RecordTagDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.d();
            }
        }
    }

    /**
     * 注册事件
     */
    private void c() {
        // Unregisters any earlier receiver so a repeated onActivityCreated does not leave two
        // registered.
        if (receiver != null) {
            BroadcastUtils.unregisterReceiver(receiver);
        }
        receiver = new ListenPartReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        BroadcastUtils.registerLocal(receiver, filter);
    }

    /**
     * 更新设置播放器时跟随的margin
     */
    private void d() {
        if (childFragments == null) {
            return;
        }
        for (RecordTagDetailChildFragment fragment : childFragments) {
            // Returns at the first null entry, so children after it are not updated.
            if (fragment == null) {
                return;
            }
            fragment.updateViewMargin();
        }
    }
}
