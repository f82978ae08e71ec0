/*
 * Hosts the playlist screen as a two-tab swipe container, with a recommendation page and a
 * followed-users page kept in pages by tab index. onViewCreated sets up the title bar, builds or
 * restores the tabs, and registers for event-bus and logout broadcasts. It then starts a
 * background fetch of the logged-in user's follow list. Tab changes record currentTab, call
 * onLoadStart on every page and then onShow on the chosen one; pause, resume and skin changes are
 * forwarded in the same way. Follow-change events and logout clear playlistsLoaded, so the next
 * fetchUserPlaylists call asks the server again instead of returning cachedPlaylists.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.mymusic.playlist.SpecialIdTraceTask;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@AnimationAccelerate(titleText = "歌单")
public class SpecialMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener, TitleBarDelegate.SearchListener, DiscoverySubFragmentBase.SubFragmentListener {

    /**
     * Slot index equals tab index and the index into tabTags: slot 0 is the recommendation page
     * and slot 1 the follow page. A slot stays null if creating its page failed.
     */
    private DiscoverySpecialBaseFragment[] pages =new DiscoverySpecialBaseFragment[2];
    private DiscoverySpecialFragment discoverySpecialFragment;
    private SpecialFollowFragment specialFollowFragment;
    /**
     * Monitor for fetchUserPlaylists, so that the cache check and the server request run as one
     * step.
     */
    private Object lock = new Object();
    /**
     * Volatile because the logout and follow-change handlers write it, while fetchUserPlaylists
     * reads it on an io-scheduler thread.
     */
    private volatile boolean playlistsLoaded;
    private List<FollowUser> cachedPlaylists;
    /**
     * Only onTabSelected(int) changes this; the is*Selected checks compare pages[currentTab]
     * against the page fields.
     */
    private int currentTab = 0;
    /**
     * Used both when adding tabs and when looking pages up after recreation, so its order must
     * match pages.
     */
    private final String[] tabTags = {"SPECIAL_LIST","SPECIAL_FOLLOW"};
    /**
     * Kept so that onDestroyView can cancel a fetch still running.
     */
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_special_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initSwipeTabs(savedInstanceState);
        // Makes onEventMainThread receive FollowChangedEvent2; paired with the unregister in
        // onDestroyView.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        registerLogoutReceiver();
        // Runs last, after the tabs exist.
        loadPlaylistsAsync();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unregisterLogoutReceiver();
        // 取消正在异步执行的加载任务
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in onReceive.
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        BroadcastUtils.unregisterReceiver(logoutReceiver);
    }

    private void onUserLogout() {
        // Only marks the cache stale. cachedPlaylists keeps its old list until the next successful
        // fetch replaces it.
        playlistsLoaded = false;
    }

    private void initTitle() {
        enableTitleDelegate();
        enableDownFeeSongFinishDelegate();
        enableSwipeDelegate(this);
        initDelegates();

        // Arguments must be present here. The identifier picks the title: containing the
        // hot-playlist path gives "歌单推荐", the banner path gives "歌单", and anything else uses the
        // string resource. The hot check wins if both paths appear.
        String identifier = getArguments().getString("key_identifier");
        boolean isHotSpecial = !TextUtils.isEmpty(identifier) && (identifier.contains("推荐/热门歌单"));
        boolean isBannerSpecial = !TextUtils.isEmpty(identifier) && (identifier.contains("推荐/banner小图"));
        if (isHotSpecial) {
            getTitleDelegate().setTitle("歌单推荐");
        } else if (isBannerSpecial) {
            getTitleDelegate().setTitle("歌单");
        } else {
            getTitleDelegate().setTitleRes(R.string.kg_discovery_nav_playlist);
        }
        getTitleDelegate().setSearchImage(R.drawable.comm_ic_yueku_playlist_search);
        getTitleDelegate().setSearchListener(this);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                // Multi-tapping the title scrolls whichever page is visible back to its top.
                if (isDiscoverySpecialSelected()) {
                    discoverySpecialFragment.scrollToTop();
                } else if (isFollowSpecialSelected()) {
                    specialFollowFragment.scrollToTop();
                }
            }
        });
        initPostButton();
    }


    // 初始化投稿按钮
    private void initPostButton() {
        getTitleDelegate().setCustomText("投稿");
        getTitleDelegate().setCustomTextVisible(true);
        TextView postButton = getTitleDelegate().getCustomTextButton();
        // Size is set in raw pixels taken from the dimension resource, so no further scaling is
        // applied.
        postButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textMinSize));
        postButton.setBackgroundResource(R.drawable.kg_special_posting_playlist_btn_bg);
        ViewGroup.LayoutParams layoutParams = postButton.getLayoutParams();
        // A fixed 46×24 dp box, so the background drawable keeps its size whatever the text
        // length.
        layoutParams.width = DeviceUtils.dpToPx(getContext(), 46);
        layoutParams.height = DeviceUtils.dpToPx(getContext(), 24);
        postButton.setLayoutParams(layoutParams);

        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {
            @Override
            public void onCustomTextClick(View view) {
                openPostPlaylistPage();
            }
        });
    }

    private void initSwipeTabs(Bundle savedInstanceState) {
        getSwipeDelegate().setSwipeEnabled(true);
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < pages.length; ++i) {
            try {
                // After recreation the child fragment manager already holds the pages under their
                // tags. Reusing them avoids adding duplicates; if a lookup returns null, the code
                // falls through to create a new page.
                if (savedInstanceState!=null){
                    pages[i] = (DiscoverySpecialBaseFragment) getChildFragmentManager().findFragmentByTag(tabTags[i]);
                    if (i == 0){
                        discoverySpecialFragment = (DiscoverySpecialFragment) pages[0];
                    }
                    if (i == 1){
                        specialFollowFragment = (SpecialFollowFragment) pages[1];
                    }
                }
                if (pages[i] == null) {
                    switch (i) {
                        case 0:
                            // Reflective creation. InstantiationException and
                            // IllegalAccessException are only printed, which leaves the slot null
                            // so the check below skips that tab.
                            discoverySpecialFragment = (DiscoverySpecialFragment) DiscoverySpecialFragment.class.newInstance();
                            pages[0] = discoverySpecialFragment;
                            Bundle bundle = getArguments();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            // The child gets its own Bundle holding a copy of this fragment's
                            // arguments, or an empty one when there are none.
                            Bundle unAliveBundle = new Bundle(bundle);
                            pages[0].setArguments(unAliveBundle);
                            break;
                        case 1:
                            // The follow page is given no arguments.
                            specialFollowFragment = (SpecialFollowFragment) SpecialFollowFragment.class.newInstance();
                            pages[1] = specialFollowFragment;
                            break;
                    }
                }

                if (pages[i] != null) {
                    pages[i].setSourcePath(getSourcePath());
                    // The tab id is the index as a string ("0" or "1"), and the tag comes from
                    // tabTags for the later lookup.
                    builder.addTab(pages[i], "" + i, tabTags[i]);
                }


            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        getSwipeDelegate().setTabs(builder);

        ArrayList<String> titles = new ArrayList<>();
        // Title order must match pages: "推荐" for slot 0 and "关注" for slot 1.
        titles.add("推荐");
        titles.add("关注");
        getSwipeDelegate().setTabTitles(titles);
        // Wraps the existing listener. Tapping the tab that is already current calls onHide on
        // that page first, then delegates. For example, with currentTab 0 a tap on tab 0 hides
        // pages[0] and then passes 0 on, while a tap on tab 1 passes straight through.
        final SwipeTabView.TabSelectedListener originalListener = getSwipeDelegate().getSwipeTabView().getOnTabSelectedListener();
        getSwipeDelegate().getSwipeTabView().setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == currentTab) {
                    DiscoverySpecialBaseFragment currentPage = pages[currentTab];
                    if (currentPage != null) {
                        currentPage.onHide();
                    }
                }
                originalListener.onTabSelected(index);
            }
        });

        // Styles both tab titles once, at build time.
        styleTabTitle(getTabTitleView(0));
        styleTabTitle(getTabTitleView(1));
    }

    private void styleTabTitle(TextView titleView) {
        titleView.setMaxWidth(DeviceUtils.dpToPx(getContext(), 126));
        // mutate() gives this title its own drawable state, so the colour filter does not tint
        // other users of the same resource. Selected titles use HEADLINE_TEXT and the others
        // PRIMARY_TEXT, read at call time.
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.kg_discovery_special_tab_arrow).mutate();
        int textColor =
                titleView.isSelected() ? SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT) : SkinEngine
                        .getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        arrowDrawable.setColorFilter(SkinEngine.getInstance().createTintFilter(textColor));
        // Bounds are required because setCompoundDrawables draws using the drawable's own bounds.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        titleView.setCompoundDrawables(null, null, arrowDrawable, null);
        titleView.setCompoundDrawablePadding(DeviceUtils.dpToPx(getContext(), 6));
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                onUserLogout();
            }
        }
    };

    /**
     * Returns null when the tab view is missing or its tab_title child is not a TextView.
     */
    public TextView getTabTitleView(int index) {
        View tab = getSwipeDelegate().getSwipeTabView().getTabView(index);
        View titleView = tab == null ? null : tab.findViewById(R.id.tab_title);
        return titleView != null && titleView instanceof TextView ? (TextView) titleView : null;
    }

    @Override
    public void onTabSelected(int index) {
        // This must be set before the is*Selected checks below, since they read pages[currentTab].
        currentTab = index;
        stopAllPages();
        if (isFollowSpecialSelected()){
            specialFollowFragment.onShow();
        }else if (isDiscoverySpecialSelected()){
            discoverySpecialFragment.onShow();
            // Only selecting the recommendation tab logs this trace event.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),EasyTraceIds.XE));
        }


    }

    private void loadPlaylistsAsync() {
        // just(null) moved onto the io scheduler runs fetchUserPlaylists off the main thread. Its
        // return value is discarded, so the useful effect is filling cachedPlaylists; errors are
        // only logged.
        loadSubscription = Observable.just((Object)null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        fetchUserPlaylists();
                        return null;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    private void handleError(Throwable throwable) {
                        DebugLog.logThrowable("dev", throwable);
                    }
                });
    }

    private void stopAllPages() {
        // Calls onLoadStart on each existing page; used before a tab is shown and when this
        // fragment pauses.
        for (DiscoverySpecialBaseFragment page : pages) {
            if (page != null) {
                page.onLoadStart();
            }
        }
    }

    @Override
    public void onSearchClick(View v) {
        NavigationUtils.startSearchFragment(this, "/歌单/搜索");
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopAllPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScreenStateChanged(int screen) {
        super.onScreenStateChanged(screen);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Forwards skin changes only to pages that are still alive.
        if (discoverySpecialFragment != null && discoverySpecialFragment.isAlive()) {
            discoverySpecialFragment.onSkinAllChanged();
        }
        if (specialFollowFragment != null && specialFollowFragment.isAlive()) {
            specialFollowFragment.onSkinAllChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the recommendation page is forwarded the resume call.
        if (isDiscoverySpecialSelected()){
            discoverySpecialFragment.onFragmentResume();
        }
    }

    /**
     * 是否正在显示歌单推荐
     */
    private boolean isDiscoverySpecialSelected() {
        return discoverySpecialFragment != null && pages[currentTab] == discoverySpecialFragment;
    }

    private boolean isFollowSpecialSelected() {
        return specialFollowFragment != null && pages[currentTab] == specialFollowFragment;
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


    private void openPostPlaylistPage() {
        // With no network, nothing opens and no trace is logged.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "http://mlist.example/intro.html");
        // Web page options: show the playing bar, hide both menus, and take the title from a
        // string resource.
        bundle.putBoolean("felxo_fragment_has_playing_bar", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putString("web_title", getString(R.string.kg_discovery_special_post_playlist_msg_title));
        startFragment(KGFelxoWebFragment.class, bundle);
        BackgroundServiceUtil.trackTask(new SpecialIdTraceTask(EasyTraceIds.Xo));
    }


    public void onEventMainThread(FollowChangedEvent2 eventMsg) {
        // Every page gets the event before the cache decision. Type 0 returns early and leaves the
        // cache valid; any other type marks it stale.
        for (DiscoverySpecialBaseFragment page : pages) {
            if (page!=null) {
                page.onUserChanged(eventMsg);
            }
        }

        if (eventMsg.getType() == 0) {
            return;
        }
        playlistsLoaded = false;
    }

    // 获取并缓存当前登录用户的关注列表
    public List<FollowUser> fetchUserPlaylists() {
        // The check and the request both run under lock. A second caller therefore waits, then
        // gets the cache the first one filled.
        synchronized (lock) {
            // With no logged-in user, null is returned and the cache is left alone.
            if (!UserVipHelper.hasLoginUser()) {
                return null;
            }
            // A cache hit needs the loaded flag and a non-null list; after logout or a follow
            // change the flag is false, so the server is asked again.
            if (playlistsLoaded && cachedPlaylists != null) {
                return cachedPlaylists;
            }
            UserListApi2 protocol = new UserListApi2();
            FollowListResult result = protocol.fetchList(0);
            // Only status 1 counts as success. Any other result returns null and leaves
            // playlistsLoaded false, so the next call retries.
            if (result != null && result.getStatus() == 1) {
                playlistsLoaded = true;
                cachedPlaylists = result.getFollowUsers();
                return cachedPlaylists;
            }
        }
        return null;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }
}
