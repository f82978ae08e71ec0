/*
 * Hosts the download-management screen as a container around one song tab, a
 * DownloadManagerFragment kept in slot 0 of fragments and matched by index with fragmentTags and
 * tabTitleRes. onActivityCreated builds the title and swipe delegates, creates or restores the
 * child, starts background count queries and registers for EventBus events and local broadcasts;
 * onDestroyView undoes those registrations. Lifecycle, paging, skin, screen-state and back-key
 * calls are forwarded to the child, mostly only when it is non-null and alive. Download counts
 * from database queries and count events drive the tab's dot and its title text.
 */
package com.zaltatro.android.download;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.download.event.DownloadedCountEvent;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.mv.event.MvDataEvent;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 下载管理(容器)
 *
 */
@AnimationAccelerate(titleText = "下载管理")
public class DownloadManagerMainFragment extends DelegateFragment implements
        DelegateListener.OnDelegateListener, DownloadFragment {

    TitleBarDelegate.MenuListener menuListener;

    /**
     * Index into fragments of the page being shown; it starts at 0 and changes only in
     * onPageSelectedAfterAnimation, so it stays inside the array bounds.
     */
    int currentTab = 0; // 当前tab
    boolean mvFlag;
    boolean mvEventPending;
    DownloadedMVFragment mvFragment;// mv tab
    DownloadedAccompayFragment accompayFragment;//伴奏tab
    /**
     * One slot, filled by createSongFragment; the same index is used for fragmentTags,
     * tabTitleRes, tab titles and the tab dot.
     */
    DownloadManagerBaseFragment[] fragments = new DownloadManagerBaseFragment[1]; // 0歌曲
    Timer timer;
    private ArrayList<String> tabTitles;
    int[] tabTitleRes = new int[] {
            R.string.kg_dm_tab_song
    };
    private final String[] fragmentTags = new String[] {
            "down_song_fragment"
    };
    /**
     * Last song count taken from a DownloadedCountEvent; -1 means no event has arrived yet.
     */
    private int downloadedSongCount = -1;
    private int pendingActiveCount = -1;
    private int pendingFinishedCount = -1;
    private boolean pendingLoginNavigation = false;
    /**
     * Handles two local broadcasts registered in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String act = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(act)) {
                // A login user id of 0 is treated as not logged in, so navigation happens only
                // once a real user id exists.
                boolean logged = UserVipHelper.getLoginUserId() != 0L;
                if (logged && pendingLoginNavigation) {
                    NavigationUtils.startDownloadHistory(DownloadManagerMainFragment.this);
                    // Cleared after navigating so a later login broadcast does not open the
                    // history page again.
                    pendingLoginNavigation = false;
                }
            }

            //后台服务连接成功
            else if ("com.zaltatro.viper.action.background_service_connected".equals(act)) {
                // Refreshes the visible child once the background service connects; the bounds and
                // null checks cover a broadcast arriving before the child exists.
                if (fragments != null && fragments.length > currentTab && fragments[currentTab] != null) {
                    fragments[currentTab].refreshContent();
                }
            }
        }
    };
    private int pageState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_dm_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for the onEventMainThread handlers below; removal happens through EventBus in
        // onDestroyView.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getSimpleName(), this);

        // Delegates must be set up first: the swipe setup, the count callbacks and the title tap
        // listener below all use getSwipeDelegate or getTitleDelegate.
        setupDelegates();
        setupSwipeDelegate(savedInstanceState);

        loadDownloadingCount();
        loadDownloadedCount();

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (currentTab < fragments.length && currentTab >= 0) {
                    DownloadManagerBaseFragment baseFragment = fragments[currentTab];
                    if (baseFragment != null && baseFragment instanceof TitleBarDelegate.TitleTapListener) {
                        ((TitleBarDelegate.TitleTapListener) baseFragment).onTitleMultiTap(v);
                    }
                }
            }
        });

        IntentFilter ift = new IntentFilter();
        ift.addAction("com.zaltatro.viper.user_login_success");
        ift.addAction("com.zaltatro.viper.action.background_service_connected");
        BroadcastUtils.registerLocal(loginReceiver, ift);
    }


    @Override
    public void onSlideCallback(boolean open) {
        super.onSlideCallback(open);
        // Reposts the MV data event each time the slide opens while the pending flag is set;
        // nothing here clears the flag.
        if (open && mvEventPending) {
            EventBus.getDefault().post(new MvDataEvent(
                    1, mvFlag));
        }
    }

    /**
     * 初始化SwipeDelegate,TitleBarDelegate委托代理
     */
    private void setupDelegates() {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle(getContext().getString(R.string.kg_title_download_media));
    }

    /**
     * 初始化stripe,viewPager委托代理
     */
    private void setupSwipeDelegate(final Bundle savedInstanceState) {
        // Builds a single-tab pager; the tab strip and its indicator are hidden, so the child
        // fills the page with no visible tabs.
        getSwipeDelegate().setOffscreenPageLimit(2);
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(createSongFragment(savedInstanceState),
                getString(tabTitleRes[0]), fragmentTags[0]);
        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setTabs(builder);
        // At this point downloadedSongCount is still -1, so the title becomes the song label
        // followed by "/-".
        initTabTitles(true);
        getSwipeDelegate().getTabView().setTabIndicatorVisible(false);

        getSwipeDelegate().getTabView().setVisibility(View.GONE);
        // Safe only because createSongFragment, called above, has just put the child into
        // fragments[0].
        fragments[0].refreshContent();
    }

    //下载的音频
    private DelegateFragment createSongFragment(final Bundle savedInstanceState) {
        DownloadManagerFragment inner = null;
        // After a restore the child manager may already hold the fragment under its tag; reusing
        // it avoids adding a second copy.
        if (savedInstanceState != null) {
            inner = (DownloadManagerFragment) getChildFragmentManager()
                    .findFragmentByTag(fragmentTags[0]);
        }
        if (inner == null) {
            inner = new DownloadManagerFragment();
            // Passes this container's own arguments through to the song list unchanged.
            inner.setArguments(getArguments());
        }
        fragments[0] = inner;
        // Shares the child's menu listener so the container can reach the same menu handling.
        menuListener = inner.menuListener;

        return inner;
    }


    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        if (mvFragment != null) {
            mvFragment.onSkinColorChanged();
        }
        if (accompayFragment != null) {
            accompayFragment.onSkinColorChanged();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        for (DownloadManagerBaseFragment fragment : fragments) {
            // The check is on this container, not the child, so every slot is called while the
            // container is alive.
            if (isAlive()) {
                fragment.onSkinAllChanged();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onScreenStateChanged(screenState);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onDestroyView();
            }
        }
        EventBus.getDefault().unregister(this);
        if (loginReceiver != null)
            BroadcastUtils.unregisterReceiver(loginReceiver);
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onFragmentResume();
            }
        }
        // After forwarding the resume, the visible tab reloads its content so changes made while
        // away appear.
        if (fragments != null && fragments.length > currentTab && fragments[currentTab] != null) {
            fragments[currentTab].refreshContent();
        }

        // Passing false starts the statistics page without the current-fragment check used by
        // onResume.
        reportDownloadStat(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportDownloadStat(true);

        UmengUtils.onPageStart(getClass().getSimpleName());
    }


    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onFragmentPause();
            }
        }

        reportPageEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageEnd();

        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    private void reportDownloadStat(boolean framgentCreate) {
        if (framgentCreate) {
            // From onResume the page is counted only when this fragment is the one on top, so a
            // covered instance does not start it.
            if (getCurrentFragment() != this)
                return;
        }
        StatisticsManager.getInstance().startPage("Download", EasyTraceIds.XZ);
    }

    private void reportPageEnd() {
        StatisticsManager.getInstance().endPage("Download");
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onFragmentRestart();
            }
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onFragmentStop();
            }
        }
    }

    @Override
    public void onPageSelectedAfterAnimation(int tabId) {
        // With the one-slot array and currentTab starting at 0, only tabId 0 passes the bounds
        // check and it equals currentTab, so every call returns here.
        if (tabId < 0 || tabId >= fragments.length || tabId == currentTab) {
            return;
        }
        currentTab = tabId;
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                if (i == currentTab) {
                    fragments[i].refreshContent();
                }
            }
        }
        EasyTraceIds ids = null;

        if (tabId == 0) {
            ids = EasyTraceIds.EK;
        }

        if (ids != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), ids));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // These paging callbacks go to the current child only; currentTab is always a valid index,
        // so no bounds check is needed.
        if (fragments[currentTab] != null && fragments[currentTab].isAlive()) {
            fragments[currentTab].onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onTabSelected(int position) {
        if (fragments[currentTab] != null && fragments[currentTab].isAlive()) {
            fragments[currentTab].onTabSelected(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (fragments[currentTab] != null && fragments[currentTab].isAlive()) {
            fragments[currentTab].onPageSelected(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 is passed on to the song child; other results stop at the base
        // class.
        if (resultCode == 100) {
            forwardActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gives the result to the first DownloadManagerFragment in fragments and returns true, or
     * false when no slot holds one.
     */
    private boolean forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // 让下载歌曲Fragment掌管被转发过来的ActivityResult
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] instanceof DownloadManagerFragment) {
                DownloadManagerFragment fragment = (DownloadManagerFragment)fragments[i];
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return true;
                }
            }
        }
        return false;
    }

    private void initTabTitles(boolean using_temp_number) {
        // Builds the list only once; later calls do nothing because tabTitles is already set.
        if (tabTitles == null) {
            tabTitles = new ArrayList<String>();

            // A known count is appended directly, while an unknown count (or using_temp_number
            // false) shows "/-" after the label.
            tabTitles.add(getString(R.string.kg_dm_tab_song) + (using_temp_number ? (downloadedSongCount >= 0 ? downloadedSongCount : "/-") : "/-"));
            getSwipeDelegate().setTabTitles(tabTitles);
        }
    }

    /**
     * Replaces the title at index with the song label plus "/" and the count, e.g. num 12 at index
     * 0 gives the label followed by "/12"; index must be an existing position in tabTitles, and
     * nothing happens before initTabTitles has run.
     */
    private void updateTabTitle(int num, int index) {
        if (this.tabTitles != null) {
            tabTitles.remove(index);
            String title = getString(R.string.kg_dm_tab_song);
            switch (index) {
                case 0:
                    title = getString(R.string.kg_dm_tab_song);
                    break;

                default:
                    break;
            }
            tabTitles.add(index, title + "/" + num);
            getSwipeDelegate().getTabView().setTabTitle(index, title + "/" + num);

        }
    }


    public void onEventMainThread(DownloadCountEvent event) {
        int type = event.getType();
        int count = event.getCount();
        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_download", "ing " + type + " " + count);
        }

        // Only type 0 toggles the dot on tab 0, showing it while the active count is above zero.
        if (type == 0)
            getSwipeDelegate().getTabView().setTabDotVisible(type, count > 0);
    }

    /**
     * 已下载数目回调
     *
     * @param event count 已下载
     */
    public void onEventMainThread(DownloadedCountEvent event) {
        int type = event.getType();
        int count = event.getCount();
        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_download", type + " " + count);
        }

        if (type == 0) {
            // Repeated events with an unchanged song count are dropped so the title is not rebuilt
            // needlessly.
            if (downloadedSongCount == count) {
                return;
            }
            downloadedSongCount = count;
        }

        // Types other than 0 go straight to updateTabTitle, using the type as the title index.
        updateTabTitle(count, type);
    }

    /**
     * 获得“正在下载歌曲数目”
     */
    private void loadDownloadingCount() {
        // The empty string only starts the chain; the count query runs on the io scheduler and its
        // result comes back on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        return DownloadTaskDao.countActiveTasksByType(0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("zhpu_download", "ing song : " + integer);
                        }
                        // For example 3 active song tasks show the dot on tab 0, and 0 hides it.
                        getSwipeDelegate().getTabView().setTabDotVisible(0, integer > 0);
                    }
                });
    }

    /**
     * “已下载歌曲数目”
     */
    private void loadDownloadedCount() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        // Counts finished song tasks in the background; the result rewrites the
                        // title without changing downloadedSongCount, so a later event with the
                        // same number still updates it.
                        return DownloadTaskDao.countFinishedTasks(0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        updateTabTitle(integer, 0);
                        if (DebugLog.isDebug) {
                            DebugLog.debug("zhpu_download", "ed song : " + integer);
                        }
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DownloadManagerBaseFragment fragment = fragments[currentTab];
            if (fragment != null) {
                // The back key first leaves the child's edit mode and returns true to consume the
                // press; otherwise normal back handling runs.
                if (fragment.getRecyclerEditModeDelegate() != null && fragment.getRecyclerEditModeDelegate().isEditMode()) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("DownloadManagerMainFragment>>", "onKeyDown()>>按鍵返回 且为 编辑模式 》》" + fragment.getRecyclerEditModeDelegate().isEditMode());
                    }
                    fragment.getRecyclerEditModeDelegate().exitEditMode();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
