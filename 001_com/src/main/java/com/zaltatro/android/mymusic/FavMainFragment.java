/*
 * Shows the user's favorites as four swipeable tabs (audio, album, playlist, followed singers),
 * each backed by a child fragment stored in tabFragments at the index its tag has in tabTags. Tab
 * titles carry counts that arrive as event-bus events: updateTabTitles builds the title list once,
 * updateTabTitle rewrites one entry, and the tab bar stays hidden until four such rewrites have
 * happened. The title-bar menu's refresh syncs the current tab: tab 0 goes through RefreshHandler
 * on the work looper to syncCloudList, whose listener posts results to ToastHandler, while the
 * other tabs call the child's onCloudSync. onActivityCreated must fill tabFragments before
 * setAlbumEditMode casts slot 1, and onDestroyView releases what it set up.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.CheckableQuickActionWindow;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.mymusic.model2.AlbumCountEvent;
import com.zaltatro.android.mymusic.model2.FlagTimeHolder;
import com.zaltatro.android.mymusic.model2.IntHolder;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistHolder;
import com.zaltatro.android.mymusic.widget.MineTabView;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.mymusic.ViperFavAlbumListFragment;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hosts the tab children, forwards framework lifecycle callbacks to each non-null child, and
 * reacts to login broadcasts, menu choices and back presses.
 */
@AnimationAccelerate(viewType = 3)
public class FavMainFragment extends DelegateFragment implements View.OnClickListener, TitleBarDelegate.MenuListener,
        DelegateListener.OnDelegateListener, FavAudioSubFragmentBase.ParentFragmentCallback {
    /**
     * Message code handled only by RefreshHandler; WHAT_TOAST and WHAT_ERR below are handled by
     * ToastHandler.
     */
    private static final int WHAT_REFRESH = 0x2;
    private static final int WHAT_TOAST = 0x1;
    private static final int WHAT_ERR = 0x0;
    /**
     * Initial tab, also used as the case label for the audio tab in refreshCurrentTab.
     */
    private static final int DFL_TAB_POS = 0x0;
    /**
     * Index order here matches the tabFragments slots and the order of addTab calls; after
     * recreation each tag is used to find the restored child.
     */
    private final String[] tabTags = new String[]{
            "fav_audio_list_fragment",
            "fav_album_list_fragment",
            "fav_playlist_fragment",
            "fav_focus_singer_fragment"};

    /**
     * Stays null until updateTabTitles first builds it; updateTabTitle does nothing while it is
     * null.
     */
    private ArrayList<String> tabTitles;
    /**
     * Slot 0 audio, 1 album, 2 playlist, 3 singer; each slot is filled by its obtain method during
     * initSwipeTabs.
     */
    private FavAudioSubFragmentBase tabFragments[] = new FavAudioSubFragmentBase[tabTags.length];
    private View loadingView;
    private View emptyView;
    private int currentTab = DFL_TAB_POS;
    private View loginLayout;
    /**
     * Created in onActivityCreated and released in onDestroyView.
     */
    private RequestManager cloudManager;
    private ToastHandler toastHandler = null;
    private RefreshHandler refreshHandler;
    /**
     * A count of -1 means not yet known; updateTabTitles shows "/-" for any negative count.
     */
    private int audioCount = -1;
    private int albumCount = -1;
    private int playlistCount = -1;
    private int singerCount = -1;
    private boolean refreshPending = false;
    /**
     * Counts updateTabTitle calls so the tab bar can be revealed on the fourth one.
     */
    private int tabUpdateCount = 0;
    /**
     * Registered as a local receiver in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // Login changes the login prompt's visibility and re-applies the album tab's
                // pending-refresh flag.
                updateLoginLayout();
                setAlbumEditMode(currentTab);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                updateLoginLayout();
                setAlbumEditMode(currentTab);
                // After logout the current tab's title is reset to a count of 0, e.g. with tab 2
                // selected it becomes the playlist label followed by "/0".
                updateTabTitle(0, currentTab);
            } else if ("com.zaltatro.android.fav_audio_REFRESH".equals(action)) {
                setAlbumEditMode(currentTab);
            }
        }
    };
    /**
     * Passed to the playlist child's onCloudSync in refreshCurrentTab; every callback is a no-op
     * here.
     */
    private CloudLoadCallback.CloudLoadListener playlistSyncListener = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(boolean success) {
        }

        @Override
        public void onCancel() {
        }

    };
    /**
     * Used by syncCloudList; every outcome is reported through toastHandler, so toasts show on
     * that handler's thread even when this listener is called elsewhere.
     */
    private CloudLoadCallback.CloudLoadListener cloudSyncListener = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onStart() {
            // A drawable id of -1 makes ToastHandler show a text-only toast, since it uses the
            // drawable only when arg2 is positive.
            sendToastMessage(R.string.cloud_music_syncing, -1);
        }

        @Override
        public void onFinish(boolean finish) {
            if (finish) {
                sendToastMessage(R.string.kg_cloud_music_updat_finish, -1);
            } else {
                // Dropping any queued error first means repeated failures leave only one pending
                // error toast.
                toastHandler.removeMessages(WHAT_ERR);
                toastHandler.sendEmptyMessage(WHAT_ERR);
            }
        }

        @Override
        public void onCancel() {
        }

    };

    /**
     * Passed to the album child's onCloudSync; its callbacks do nothing.
     */
    private CloudLoadCallback.CloudLoadListener albumSyncListener = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish(boolean success) {

        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Passed to the singer child's onCloudSync; its callbacks do nothing.
     */
    private CloudLoadCallback.CloudLoadListener singerSyncListener = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish(boolean success) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.kg_fav_audio_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserVipHelper.setInt10082(2004);
        // Registers this fragment so the onEventMainThread methods below receive events;
        // onDestroyView unregisters it from EventBus.getDefault().
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The steps below run in order: initSwipeTabs must fill tabFragments before
        // setAlbumEditMode casts slot 1 and before any child method is called.
        cloudManager = RequestManager.create();
        initTitleBar();
        initSwipeTabs(savedInstanceState);
        initLoginLayout(getView());
        setAlbumEditMode(currentTab);
        // Sync requests run on the work looper, while toastHandler is bound to the thread running
        // this method.
        refreshHandler = new RefreshHandler(getWorkLooper(), this);
        toastHandler = new ToastHandler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.android.fav_audio_REFRESH");
        BroadcastUtils.registerLocal(loginReceiver, filter);
        // Reports the initial tab, which is tab 0 unless currentTab was changed earlier.
        reportTabSelected(currentTab);
    }

    private void initTitleBar() {
        // Without a context none of the title bar is wired, including the swipe delegate that
        // initSwipeTabs uses next.
        if (getContext() == null) {
            return;
        }
        enableSwipeDelegate(FavMainFragment.this);
        initDelegates();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A temporary Menu is filled by onMenuPrepared, so the popup always holds refresh
                // and, on tab 0 only, download.
                Menu menu = DisplayUtils.createMenu(getContext());
                onMenuPrepared(menu);
                final int size = menu.size();
                CheckableQuickActionWindow window = new CheckableQuickActionWindow(getContext(), new TitleQuickActionWindow.TitleMenuItemClickListener2() {
                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {

                    }

                    @Override
                    public void onMenuItemClickInWindow(TitleQuickActionWindow window, MenuItem item) {
                        onMenuItemSelected(item);
                        window.dismiss();
                    }
                });
                window.clearActionItems();
                for (int i = 0; i < size; i++) {
                    window.addActionItem(new ActionItem(menu.getItem(i)));
                }
                window.showAt(v);
            }
        });
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title calls onPlayStarted on the current tab's child, if that slot
                // is set.
                if (tabFragments[currentTab] != null) {
                    tabFragments[currentTab].onPlayStarted();
                }
            }
        });
        DisplayUtils.fitStatusBar(findViewById(R.id.v_statusbar), getActivity());
        // The empty listener makes the title bar clickable, so taps on it are taken by the bar
        // instead of reaching views below it.
        findViewById(R.id.common_title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initLoginLayout(View view) {
        loginLayout = view.findViewById(R.id.fav_head_login_layout);
        // Starts hidden; updateLoginLayout then shows it only when no user is logged in.
        loginLayout.setVisibility(View.GONE);
        loginLayout.setOnClickListener(this);
        updateLoginLayout();
    }

    private void initSwipeTabs(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(obtainAudioFragment(savedInstanceState), getString(R.string.kg_my_fav_tab_audio_list), tabTags[0]);
        builder.addTab(obtainAlbumFragment(savedInstanceState), getString(R.string.viper_my_fav_tab_album_list), tabTags[1]);
        builder.addTab(obtainPlaylistFragment(savedInstanceState), getString(R.string.kg_my_fav_tab_collect_playlist), tabTags[2]);
        builder.addTab(obtainSingerFragment(savedInstanceState), getString(R.string.kg_my_fav_tab_focus_singer), tabTags[3]);
        // Each obtain call above guarantees its slot is non-null, so this loop can call every
        // child without a null check.
        for (FavAudioSubFragmentBase fragment : tabFragments) {
            fragment.notifyFragmentInit();
        }
        // The provider must be set before setTabs so each tab is built as a MineTabView.
        initTabViewProvider();
        getSwipeDelegate().setTabs(builder);
        // The tab bar is hidden here and shown by updateTabTitle after four title updates.
        getSwipeDelegate().getTabView().setVisibility(View.GONE);
        getSwipeDelegate().getTabView().refreshTabs();
        initIndicator();
        // Passing true lets any already known counts appear in the first titles.
        updateTabTitles(true);
    }

    private void initTabViewProvider() {
        getSwipeDelegate().getTabView().setTabViewProvider(new TabViewProvider() {

            @Override
            public TabView createTabView(ViewParent viewParent, SwipeTabView.TabItem tabItem) {
                AbsBaseActivity context;
                if ((context = getContext()) == null) {
                    // Returning null when the context is gone means no tab view is created for
                    // that item.
                    return null;
                }
                MineTabView mineTabView = new MineTabView(context);
                mineTabView.setTabItem(tabItem.title.toString());
                return mineTabView;
            }
        });
        getSwipeDelegate().getTabView().setTabContainerGravity(80);
    }

    private void initIndicator() {
        Context context;
        if ((context = getContext()) == null) {
            return;
        }
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.hw_viper_icon_tab_indicator);
        // The decoded indicator image is scaled to 24 x 2 dp before it is given to the tab view,
        // with 8 dp padding below it.
        Bitmap bm = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dip2px(24.0F), DisplayUtils.dip2px(2.0F), true);
        bitmap.recycle();
        getSwipeDelegate().getTabView().setIndicatorBitmap(bm);
        getSwipeDelegate().getTabView().setIndicatorPaddingBottom(DisplayUtils.dip2px(8.0F));
    }

    private AbsFrameworkFragment obtainAlbumFragment(Bundle savedInstanceState) {
        // After recreation the child restored by the framework under this tag is reused so a
        // second copy is not added; otherwise a new child gets this fragment's arguments.
        if (savedInstanceState != null) {
            tabFragments[1] = (FavAudioSubFragmentBase) getChildFragmentManager().findFragmentByTag(tabTags[1]);
        }
        if (tabFragments[1] == null) {
            tabFragments[1] = new ViperFavAlbumListFragment();
            tabFragments[1].setArguments(getArguments());
        }
        return tabFragments[1];
    }

    private DelegateFragment obtainAudioFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabFragments[0] = (FavAudioSubFragmentBase) getChildFragmentManager().findFragmentByTag(tabTags[0]);
        }
        if (tabFragments[0] == null) {
            tabFragments[0] = new FavAudioListFragment();
            tabFragments[0].setArguments(getArguments());
        }
        return tabFragments[0];
    }

    private DelegateFragment obtainPlaylistFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabFragments[2] = (FavAudioSubFragmentBase) getChildFragmentManager().findFragmentByTag(tabTags[2]);
        }
        if (tabFragments[2] == null) {
            tabFragments[2] = new FavCloudPlayListFragment();
            tabFragments[2].setArguments(getArguments());
        }
        return tabFragments[2];
    }

    private DelegateFragment obtainSingerFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabFragments[3] = (FavAudioSubFragmentBase) getChildFragmentManager().findFragmentByTag(tabTags[3]);
        }
        if (tabFragments[3] == null) {
            tabFragments[3] = new FavFocusSingerFragment();
            tabFragments[3].setArguments(getArguments());
        }
        // The singer child is marked embedded whether it was restored or newly created.
        if (tabFragments[3] instanceof FavFocusSingerFragment) {
            ((FavFocusSingerFragment) tabFragments[3]).setEmbedded(true);
        }
        return tabFragments[3];
    }

    /**
     * Event type doubles as the tab index: 1 album, 2 playlist, 3 singer. For example, type 2 with
     * count 7 sets the playlist title to its label plus "/7" and stores 7 in playlistCount; other
     * types update only the title at that index.
     */
    public void onEventMainThread(AlbumCountEvent event) {
        if (event == null) {
            return;
        }
        if (getSwipeDelegate() != null) {
            updateTabTitle(event.getCount(), event.getType());
        }
        switch (event.getType()) {
            case 1:
                albumCount = event.getCount();
                break;
            case 2:
                playlistCount = event.getCount();
                break;
            case 3:
                singerCount = event.getCount();
                break;
            default:
                break;
        }
    }

    /**
     * Audio count update: updateTabTitles(false) builds the list only if it does not exist yet,
     * then the audio title is rewritten, e.g. a value of 12 gives the audio label plus "/12".
     */
    public void onEventMainThread(IntHolder intHolder) {
        audioCount = intHolder.value;
        if (intHolder != null && getSwipeDelegate() != null) {
            updateTabTitles(false);
        }
        updateTabTitle(audioCount, 0);
    }

    /**
     * A true flag only clears refreshPending; a false flag goes through hideLoadingViews, which
     * also hides the loading and empty views.
     */
    public void onEventMainThread(FlagTimeHolder event) {
        if (event != null) {
            if (event.getFlag() == true) {
                resetRefreshPending(event.getTimestamp());
            } else {
                hideLoadingViews();
            }
        }
    }

    public void onEventMainThread(PlaylistHolder holder) {
        // Closes this screen when there is no logged-in user id, i.e. the id is zero or negative.
        if (UserVipHelper.getLoginUserId() <= 0) {
            finish();
        }
    }

    private void hideLoadingViews() {
        // Work is done only while a refresh is pending, and the flag is cleared first so a second
        // call does nothing.
        if (refreshPending) {
            refreshPending = false;
            if (loadingView != null && emptyView != null) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs its body only on the first call. With updateCount true, audioCount 12 and albumCount
     * -1, the first two titles become the audio label followed directly by 12 and the album label
     * followed by "/-".
     */
    private void updateTabTitles(boolean updateCount) {
        if (tabTitles == null) {
            tabTitles = new ArrayList<String>();
            tabTitles.add(getString(R.string.kg_my_fav_tab_audio_list) + (updateCount && audioCount >= 0 ? audioCount : "/-"));
            tabTitles.add(getString(R.string.viper_my_fav_tab_album_list) + (updateCount && albumCount >= 0 ? albumCount : "/-"));
            tabTitles.add(getString(R.string.kg_my_fav_tab_collect_playlist) + (updateCount && playlistCount >= 0 ? playlistCount : "/-"));
            tabTitles.add(getString(R.string.kg_my_fav_tab_focus_singer) + (updateCount && singerCount >= 0 ? singerCount : "/-"));
            getSwipeDelegate().setTabTitles(tabTitles);
        }
    }

    private void updateTabTitle(int count, int index) {
        if (tabTitles != null) {
            // The entry is removed and re-inserted at the same index so the list keeps its four
            // positions in tab order.
            tabTitles.remove(index);
            // Index 0 and any index other than 1, 2 or 3 use the audio label; for example count 5
            // at index 1 gives the album label plus "/5".
            String text = getString(R.string.kg_my_fav_tab_audio_list);
            if(index == 3) {
                text = getString(R.string.kg_my_fav_tab_focus_singer);
            } else if(index == 1) {
                text = getString(R.string.viper_my_fav_tab_album_list);
            } else if(index == 2) {
                text = getString(R.string.kg_my_fav_tab_collect_playlist);
            }
            tabTitles.add(index, text + "/" + count);
            // The whole list goes to the delegate and the one changed title goes straight to the
            // tab view.
            getSwipeDelegate().setTabTitles(tabTitles);
            getSwipeDelegate().getTabView().setTabTitle(index, text + "/" + count);
            // The tab bar is shown once the fourth count update arrives
            if (tabUpdateCount++ == 3) {
                getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateLoginLayout() {
        // Visibility follows UserVipHelper's login state, not LoginManager's.
        boolean isLogin = UserVipHelper.hasLoginUser();
        if (!isLogin) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_head_login_layout) {
            // Opens the login screen and records the click with this page's source path.
            KGSystemUtil.startLoginFragment(getContext(), true, false);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.FAV_CLICK_LOGIN).setSource(getSourcePath()));
        }
    }

    public void shareCurrentSong() {
        // Sharing needs a network (otherwise a toast) and a LoginManager login (otherwise the
        // offline dialog); the playlist comes from the audio child.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }
        boolean needLogin = !LoginManager.isLoggedIn();
        if (needLogin) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        Playlist playlist = tabFragments[0].getPlaylist();
        if (playlist != null) {
            String picUrl = playlist.getIconUrl(0);
            // The thumbnail is derived from the same first icon URL as picUrl, resized through
            // StringUtils.
            String thumbPicUrl = StringUtils.resizeImageUrl(playlist.getIconUrl(0), 0);
            // Sharing and its trace happen only when UserVipHelper also reports a logged-in user.
            if (UserVipHelper.hasLoginUser()) {
                CounterSignSharer.shareSongs(getContext(), new CounterSignPlaylist(playlist.getPlaylistId(), playlist.getCreateUserId(), playlist.getGlobalId(), playlist.getName()), ShareHelper.buildMyPlaylistShareList(getContext(), "我喜欢", picUrl, thumbPicUrl, UserVipHelper.getLoginUserId(), playlist.getPlaylistId(), getSourcePath(), playlist.getListType(),
                                !UserVipHelper.hasLoginUser() ? getString(R.string.ku_user_name_guest) : UserVipHelper.getNickname()).setShareType("2").setSourceType("2"), null, 0, 1, false);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAV_SHARE_SONGS).setSource("/收藏/单曲"));
            }
        }
    }

    private void refreshCurrentTab() {
        // Recreates the handlers if they are missing, so scheduleCloudRefresh and the sync
        // callbacks always have one to post to.
        ensureHandlers();
        switch (currentTab) {
            // Every tab first passes checkNetworkAvailable, which shows its own feedback when it
            // fails; the audio tab syncs through the refresh handler and the others ask their
            // child to sync.
            case DFL_TAB_POS:
                if (checkNetworkAvailable()) {
                    scheduleCloudRefresh(true);
                }
                break;
            case 1:
                if (checkNetworkAvailable()) {
                    tabFragments[1].onCloudSync(albumSyncListener);
                }
                break;
            case 2:
                if (checkNetworkAvailable()) {
                    tabFragments[2].onCloudSync(playlistSyncListener);
                }
                break;
            case 3:
                if (checkNetworkAvailable()) {
                    tabFragments[3].onCloudSync(singerSyncListener);
                }
                break;
        }
    }

    private void scheduleCloudRefresh(boolean forceRefresh) {
        if (forceRefresh) {
            // A forced refresh resets the stored favorite playlist version to 0 before the sync is
            // queued.
            CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
        }
        Message cloudRefreshMessage = new Message();
        cloudRefreshMessage.arg1 = 1;
        cloudRefreshMessage.what = WHAT_REFRESH;
        // Removing any queued refresh first keeps repeated requests from queueing more than one
        // sync.
        refreshHandler.removeMessages(WHAT_REFRESH);
        refreshHandler.sendMessage(cloudRefreshMessage);
    }

    private boolean checkNetworkAvailable() {
        // Checks run in order: no network gives a toast, a cleared service flag gives the offline
        // dialog, and only when both pass does this return true.
        if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            showToast(R.string.kg_no_available_network);
            return false;
        }
        boolean serviceAvailable = UserVipHelper.isServiceFlag();
        if (!serviceAvailable) {
            DisplayUtils.showOfflineDialog(getContext());
            return false;
        }
        return true;
    }

    private void showCloudListFailed() {
        showToast(R.string.kg_get_fav_cloud_list_fail);
    }

    private void sendToastMessage(int resId, int drawableId) {
        // The text resource travels in arg1 and the drawable in arg2; ToastHandler reads them back
        // the same way.
        Message message = toastHandler.obtainMessage(WHAT_TOAST);
        message.arg1 = resId;
        message.arg2 = drawableId;
        toastHandler.sendMessage(message);
    }

    private void syncCloudList() {
        // Runs on the work looper via RefreshHandler; without a logged-in user it posts the error
        // toast instead of loading.
        if (UserVipHelper.hasLoginUser()) {
            CloudLoadCallback.load(cloudSyncListener, false);
        } else {
            toastHandler.removeMessages(WHAT_ERR);
            toastHandler.sendEmptyMessage(WHAT_ERR);
        }
    }

    private void setAlbumEditMode(int tabPosition) {
        // Slot 1 is cast directly, so it must hold a ViperFavAlbumListFragment, which
        // obtainAlbumFragment creates; the flag is true only while the album tab is current.
        ViperFavAlbumListFragment albumListFragment = (ViperFavAlbumListFragment) tabFragments[1];
        albumListFragment.setPendingRefresh(tabPosition == 1);
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // Refresh is offered on every tab; download only on the audio tab.
        menu.add(0, R.id.pop_menu_refresh, 0, R.string.kg_my_fav_refresh).setIcon(R.drawable.pop_menu_cloud_refresh);
        if (currentTab == 0) {
            menu.add(0, R.id.pop_menu_download, 0, R.string.kg_my_fav_download).setIcon(R.drawable.pop_menu_btn_download);
        }
    }

    @Override
    public void onMenuOpen(View view) {

    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pop_menu_refresh:
                refreshCurrentTab();
                break;
            case R.id.pop_menu_download:
                // Download and share both depend on the audio child's supportsDownload; when it is
                // false a toast is shown instead.
                if (tabFragments[0].supportsDownload()) {
                    tabFragments[0].onDataChanged();
                } else {
                    showToast("当前无歌曲可下载");
                }
                break;
            case R.id.pop_menu_share:
                if (tabFragments[0].supportsDownload()) {
                    shareCurrentSong();
                } else {
                    showToast("当前无歌曲可分享");
                }
                break;
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Indexes outside 0..3 are ignored before currentTab is changed.
        if (index < 0 || index >= tabFragments.length) {
            return;
        }
        // The selected child gets pauseUpdates and every other child gets resumeUpdates.
        for (int i = 0; i < tabFragments.length; i++) {
            if (index == i) {
                tabFragments[i].pauseUpdates();
            } else {
                tabFragments[i].resumeUpdates();
            }
        }
        currentTab = index;
        setAlbumEditMode(currentTab);
        // Leaving any edit mode on the audio list keeps it from staying in edit mode after a tab
        // switch.
        if (tabFragments[0] != null
                && tabFragments[0].getRecyclerEditModeDelegate() != null) {
            if (tabFragments[0].getRecyclerEditModeDelegate().isEditMode()) {
                tabFragments[0].getRecyclerEditModeDelegate().exitEditMode();
            }
        }
    }

    @Override
    public void onTabLeave(int tab) {
        if (tab < 0 && tab >= tabFragments.length) {
            return;
        }
        // Album and singer children get onPageEnter for the tab passed in.
        if (tab == 1 || tab == 3) {
            if (tabFragments[tab] != null) {
                tabFragments[tab].onPageEnter();
            }
        }
        // An active search on the audio list is closed before the tab is reported.
        if (tabFragments[0] != null && tabFragments[0].getSearchDelegate() != null) {
            if (tabFragments[0].getSearchDelegate().isSearchMode()) {
                tabFragments[0].getSearchDelegate().exitSearchMode();
            }
        }
        reportTabSelected(tab);
    }

    private void reportTabSelected(int tab) {
        // Only the audio tab sends a trace, but the play mode is set for every tab index.
        if (tab == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceIds.FAV_AUDIO_TAB));
        }
        ViperUtils.setPlayMode(tab);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentPause();
            }
        }
        // Pausing also hides any pending loading views and ends the "Fav" page timing.
        hideLoadingViews();
        stopStatistics();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopStatistics();
        // Ends the Umeng page started in onResume under the same class name.
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    private void reportPageStatistics(boolean report) {
        // With report false timing always starts; with report true it starts only when this
        // fragment is the current one, which is the case onResume uses.
        if ((!report || getCurrentFragment() == this)) {
            StatisticsManager.getInstance().startPage("Fav", EasyTraceIds.FAV_PAGE_DURATION);
        }
    }

    private void stopStatistics() {
        StatisticsManager.getInstance().endPage("Fav");
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentRestart();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
        // Passing false means timing restarts on every framework resume.
        reportPageStatistics(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageStatistics(true);
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentFirstStart();
            }
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentStop();
            }
        }
    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onPersistentFragmentRestart();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        for (AbsFrameworkFragment fragment : tabFragments) {
            // Only children whose isAlive returns true receive the screen state.
            if (fragment != null && fragment.isAlive()) {
                fragment.onScreenStateChanged(screenState);
            }
        }
    }

    /**
     * Only clears the pending flag; the timestamp passed in is not read.
     */
    private void resetRefreshPending(long flag) {
        refreshPending = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown releases the request manager, unregisters the receiver, destroys the live
        // children's views and empties both handler queues so no queued message calls back into
        // this fragment afterwards.
        cloudManager.release();
        UserVipHelper.setInt10082(2006);
        BroadcastUtils.unregisterReceiver(loginReceiver);
        for (AbsFrameworkFragment fragment : tabFragments) {
            if (fragment != null && fragment.isAlive()) {
                fragment.onDestroyView();
            }
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (toastHandler != null) {
            toastHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        // Also cancels any cloud favorite work still running in the shared tool.
        CloudFavoriteTool.getInstance().cancel();
    }

    private void ensureHandlers() {
        // Same construction as in onActivityCreated, used when refreshCurrentTab runs and a
        // handler is missing.
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler(getWorkLooper(), this);
        }
        if (toastHandler == null) {
            toastHandler = new ToastHandler(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the current child is in edit mode leaves edit mode and consumes the key; any
        // other key or state goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FavAudioSubFragmentBase page = tabFragments[currentTab];
            if (page != null && page.getRecyclerEditModeDelegate() != null) {
                if (page.getRecyclerEditModeDelegate().isEditMode()) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("FavMainFragment>>", "onKeyDown()>>按鍵返回 且为 编辑模式 》》" + page.getRecyclerEditModeDelegate().isEditMode());
                    }
                    page.getRecyclerEditModeDelegate().exitEditMode();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the fragment weakly, so queued toasts do not keep it reachable; if it is gone,
     * messages are dropped. WHAT_ERR shows the list-failed toast and WHAT_TOAST shows arg1's text,
     * with arg2's drawable only when arg2 is positive.
     */
    public static class ToastHandler extends Handler {
        private WeakReference<FavMainFragment> fragmentRef = null;

        public ToastHandler(FavMainFragment fragment) {
            fragmentRef = new WeakReference<FavMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ERR:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().showCloudListFailed();
                    }
                    break;
                case WHAT_TOAST:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        if (msg.arg2 > 0) {
                            fragmentRef.get().showToast(KGApplication.getContext().getResources().getDrawable(msg.arg2), msg.arg1);
                        } else {
                            fragmentRef.get().showToast(msg.arg1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the looper given at construction (the work looper here) and turns each WHAT_REFRESH
     * message into a syncCloudList call while the fragment is still reachable.
     */
    public static class RefreshHandler extends Handler {
        private WeakReference<FavMainFragment> fragmentRef = null;

        public RefreshHandler(Looper looper, FavMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<FavMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_REFRESH) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().syncCloudList();
                }
            }
        }
    }
}
