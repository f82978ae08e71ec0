/*
 * Runs the recent-play screen: a swipe-tab host with three child HistoryBaseFragment tabs (songs,
 * playlists, albums) whose titles show a count for each. onFragmentInit starts loadTrackCounts,
 * which counts rows on an io thread and then refreshes the tab titles on the main thread;
 * onActivityCreated then builds the title bar, the tabs and the child fragments. The shared field
 * currentTab selects which child receives lifecycle forwarding, title taps, the clear-list menu
 * and the back key, and onPageSelected is the only place that moves it. PlaylistChangedEvent
 * deliveries retitle a single tab, and the static save and add helpers write history rows on a
 * TaskExecutor thread.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.widget.CheckableQuickActionWindow;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.mymusic.model2.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.widget.MineTabView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.uiframe.AnimationAccelerate(titleText = "最近播放")
public class HistoryMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener, TitleBarDelegate.MenuListener {

    /**
     * Index of the visible tab into fragments, fragmentTags and trackCounts; onPageSelected only
     * assigns positions between 0 and fragments.length - 1.
     */
    public int currentTab = 0;
    /**
     * Order matters: index 0 songs, 1 playlists, 2 albums, matching fragmentTags, trackCounts and
     * the title order in updateTabTitles. Each class is created through newInstance, so it needs
     * an accessible no-argument constructor.
     */
    private Class<? extends HistoryBaseFragment>[] fragmentClasses = new Class[]{
            HistoryListFragment.class,
            HistoryPlayListFragment.class,
            HistoryAlbumFragment.class};
    /**
     * Filled by initFragments; an entry stays null if creating it threw, which is why callers
     * null-check before use.
     */
    private HistoryBaseFragment[] fragments = new HistoryBaseFragment[fragmentClasses.length];

    /**
     * Child fragment tags; after a state restore initFragments finds the existing children by
     * these tags instead of creating duplicates.
     */
    private final String[] fragmentTags = {"history_music_fragment", "history_list_fragment", "history_album_fragment"};

    /**
     * Written on an io thread by loadTrackCounts and read on the main thread by updateTabTitles;
     * until that load finishes every tab shows 0.
     */
    private int[] trackCounts = {0, 0, 0};

    /**
     * Kept so onDestroyView can cancel a count load that is still running.
     */
    private Subscription subscription;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Counting starts here, before the view exists; its result is applied only later, through
        // updateTabTitles on the main thread.
        loadTrackCounts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_history_main_fragment, container, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the visible child is resumed; the other tabs get no resume callback here.
        HistoryBaseFragment historyBaseFragment = fragments[currentTab];
        if (historyBaseFragment != null) {
            historyBaseFragment.onFragmentResume();
        }
        reportPageStart(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true makes reportPageStart skip the page start when another fragment is the
        // current one, so an activity resume underneath it records nothing.
        reportPageStart(true);
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        HistoryBaseFragment historyBaseFragment = fragments[currentTab];
        if (historyBaseFragment != null) {
            historyBaseFragment.onFragmentPause();
        }
        reportPageEnd();
    }


    @Override
    public void onPause() {
        super.onPause();
        reportPageEnd();
        UmengUtils.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Starts the "History" statistics page; it is ended by reportPageEnd from both onFragmentPause
     * and onPause.
     */
    private void reportPageStart(boolean isActivityResume) {
        if (isActivityResume && getCurrentFragment() != this) {
            return;
        }
        StatisticsManager.getInstance().startPage("History", EasyTraceIds.HISTORY_PAGE);
    }

    private void reportPageEnd() {
        StatisticsManager.getInstance().endPage("History");
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Unlike resume and pause, first start goes to every child that was created, not only the
        // visible one.
        for (int i = 0; i < fragments.length; i++) {
            HistoryBaseFragment historyBaseFragment = fragments[i];
            if (historyBaseFragment != null) {
                historyBaseFragment.onFragmentFirstStart();
            }
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe delegate must be enabled before initFragments, which calls getSwipeDelegate()
        // throughout; any exception from event registration is swallowed, so the screen still
        // opens without event delivery.
        enableSwipeDelegate(this);
        initDelegates();
        initViews();
        initFragments(savedInstanceState);

        try {
            EventBusKeys.register(getContext().getClassLoader(), HistoryMainFragment.class.getName(), this);
        } catch (Exception e) {

        }
    }

    private void initViews() {
        DisplayUtils.setStatusBarHeight(findViewById(R.id.v_statusbar), getActivity());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(true);
            }
        });
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on each tap through onMenuPrepared, so its clear-list title
                // follows the tab visible at that moment.
                Menu menu = DisplayUtils.createMenu(getContext());
                onMenuPrepared(menu);
                int itemCount = menu.size();
                CheckableQuickActionWindow menuWindow = new CheckableQuickActionWindow(getContext(), new TitleQuickActionWindow.TitleMenuItemClickListener2() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                    }

                    @Override
                    public void onMenuItemClickInWindow(TitleQuickActionWindow quickActionWindow, MenuItem item) {
                        // Clicks are handled here rather than in onMenuItemClick, which does
                        // nothing; the item goes to onMenuItemSelected, then the window is
                        // dismissed.
                        HistoryMainFragment.this.onMenuItemSelected(item);
                        quickActionWindow.dismiss();
                    }

                });
                // Copies the prepared Menu into the popup in menu order, one ActionItem per item.
                menuWindow.clearActionItems();
                for (int i = 0; i < itemCount; i++) {
                    ActionItem actionItem = new ActionItem(menu.getItem(i));
                    menuWindow.addActionItem(actionItem);
                }
                menuWindow.showAt(view);
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.recent_play);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls the visible tab to its top: a ListView through
                // setSelection(0), a KGRecyclerView through its layout manager; other container
                // types, a null container or a null child are ignored.
                if (fragments[currentTab] != null) {
                    View listContainer = fragments[currentTab].getListContainer();
                    if (listContainer == null) {
                        return;
                    }
                    if (listContainer instanceof ListView) {
                        ((ListView) listContainer).setSelection(0);
                    } else if (listContainer instanceof KGRecyclerView) {
                        LinearLayoutManager linearLayoutManager = ((KGRecyclerView) listContainer).getLinearLayoutManager();
                        if (linearLayoutManager != null) {
                            linearLayoutManager.scrollToPosition(0);
                        }
                    }
                }
            }
        });

        findViewById(R.id.iv_custom).setVisibility(View.GONE);
    }

    private void initTabIndicator() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The indicator drawable is scaled to 24dp by 2dp and sits 8dp above the tab bar's bottom;
        // nothing is set if the fragment has no context.
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_viper_icon_tab_indicator);
        Bitmap bitmap = Bitmap.createScaledBitmap(src, DisplayUtils.dip2px(24), DisplayUtils.dip2px(2), true);
        src.recycle();
        getSwipeDelegate().getTabView().setIndicatorBitmap(bitmap);
        getSwipeDelegate().getTabView().setIndicatorPaddingBottom(DisplayUtils.dip2px(8));
    }

    private void initTabViews() {
        getSwipeDelegate().getTabView().setTabViewProvider(new TabViewProvider() {
            @Override
            public TabView createTabView(ViewParent parent, SwipeTabView.TabItem item) {
                // Returns no tab view when the fragment is detached; otherwise each tab is a
                // MineTabView showing the item's title text.
                AbsBaseActivity context = HistoryMainFragment.this.getContext();
                if (context == null) {
                    return null;
                }
                MineTabView tabView = new MineTabView(context);
                tabView.setTabItem(item.title.toString());
                return tabView;
            }
        });
        getSwipeDelegate().getTabView().setTabContainerGravity(Gravity.BOTTOM);
    }


    /**
     * On a restore, children are looked up by tag; missing ones are created and given this
     * fragment's own arguments. Each tab's id is its index as text, e.g. "0". A failed
     * instantiation is printed and its tab is skipped. Titles are set from trackCounts right away,
     * possibly still zeros, and then tab 0's trace event is recorded.
     */
    private void initFragments(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder swipeTabBuilder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < fragments.length; i++) {
            try {
                if (savedInstanceState != null) {
                    fragments[i] = (HistoryBaseFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[i]);
                }
                if (fragments[i] == null) {
                    fragments[i] = fragmentClasses[i].newInstance();
                    fragments[i].setArguments(this.getArguments());
                }
                swipeTabBuilder.addTab(fragments[i], i + "", fragmentTags[i]);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        initTabViews();

        getSwipeDelegate().setTabsEnabled(true);
        getSwipeDelegate().setTabs(swipeTabBuilder);

        updateTabTitles();
        getSwipeDelegate().getTabView().refreshTabs();

        initTabIndicator();
        reportTabEvent(0);
    }

    /**
     * Builds label/count titles from trackCounts; e.g. counts {12, 5, 100} give "单曲/12", "歌单/5",
     * "专辑/100". The null check matters because this also runs from the asynchronous count
     * callback.
     */
    private void updateTabTitles() {
        if (getSwipeDelegate() != null) {
            List<String> titles = new ArrayList<>();
            titles.add("单曲/" + trackCounts[0]);
            titles.add("歌单/" + trackCounts[1]);
            titles.add("专辑/" + trackCounts[2]);
            getSwipeDelegate().setTabTitles(titles);
            updateMenuVisibility(fragments[currentTab]);
        }
    }


    /**
     * Retitles one tab from the event: type picks the label (0 songs, 1 playlists, 2 albums, 3
     * videos), and any other type falls back to the song label. E.g. type 1 with count 7 sets tab
     * 1 to "歌单/7".
     */
    public void onEventMainThread(PlaylistChangedEvent event) {
        int type = event.getType();
        int trackCount = event.getCount();
        String title = "单曲";
        switch (type) {
            case 0:
                title = "单曲";
                break;
            case 1:
                title = "歌单";
                break;
            case 2:
                title = "专辑";
                break;
            case 3:
                title = "视频";
                break;
        }
        updateMenuVisibility(fragments[currentTab]);
        getSwipeDelegate().getTabView().setTabTitle(type, title + "/" + trackCount);

        // The index check stops types outside fragments (such as 3) from reaching the array; a tab
        // is scrolled to the top only under the same condition that hides the menu in
        // updateMenuVisibility.
        if (type >= 0 && type < fragments.length) {
            if (fragments[type].getContentViewId() == 0) {
                fragments[type].scrollToPosition(0);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Out-of-range positions and the already visible tab are ignored, so a repeated selection
        // records no second trace event.
        if (position < 0 || position >= fragments.length || position == currentTab) {
            return;
        }
        reportTabEvent(position);
        // The tab being left gets onListLoaded, the same call the back key makes when that tab is
        // in edit mode, before currentTab moves on.
        HistoryBaseFragment historyBaseFragment = fragments[currentTab];
        if (historyBaseFragment != null) {
            historyBaseFragment.onListLoaded();
        }
        currentTab = position;
        updateMenuVisibility(fragments[currentTab]);
    }

    /**
     * Maps a tab position to its trace id, defaulting to the song id; position 3 adds its from and
     * type fields and returns early, so only one task is tracked.
     */
    private void reportTabEvent(int position) {
        EasyTraceIds easyTraceIds = EasyTraceIds.HISTORY_TAB_SONG;
        switch (position) {
            case 0:
                easyTraceIds = EasyTraceIds.HISTORY_TAB_SONG;
                break;
            case 1:
                easyTraceIds = EasyTraceIds.HISTORY_TAB_PLAYLIST;
                break;
            case 2:
                easyTraceIds = EasyTraceIds.HISTORY_TAB_ALBUM;
                break;
            case 3:
                easyTraceIds = EasyTraceIds.HISTORY_TAB_VIDEO;
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), easyTraceIds).setFo("/最近播放").setFt("视频tab"));
                return;
        }
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), easyTraceIds));
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onMenuOpen(View titleView) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HISTORY_TITLE_CLICK));
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // Item id 9 is the id that onMenuItemSelected acts on; the title names the list of the
        // visible tab.
        String menuTitle = "清空单曲列表";
        if (currentTab == 1) {
            menuTitle = "清空歌单列表";
        } else if (currentTab == 2) {
            menuTitle = "清空专辑列表";
        } else if (currentTab == 3) {
            menuTitle = "清空视频列表";
        }
        menu.add(0, 9, 0, menuTitle).setIcon(R.drawable.audio_list_item_rightmenu_delete_default);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        // The per-tab trace is recorded when the dialog opens, before the user confirms; a
        // positive click calls refreshContent on whichever tab is current at click time, not at
        // the time the dialog opened.
        if (item.getItemId() == 9) {
            String messageTitle = "清空最近播放的单曲列表？";
            if (currentTab == 1) {
                messageTitle = "清空最近播放的歌单列表？";
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HISTORY_CLEAR_PLAYLIST));
            } else if (currentTab == 2) {
                messageTitle = "清空最近播放的专辑列表？";
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HISTORY_CLEAR_ALBUM));
            } else if (currentTab == 3) {
                messageTitle = "清空最近播放的视频列表？";
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HISTORY_CLEAR_SONG));
            }

            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage(messageTitle);
            dialog.setTitleVisible(false);
            dialog.setPositiveText("清空");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (fragments[currentTab] != null) {
                        fragments[currentTab].refreshContent();
                    }
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HISTORY_CLEAR_DIALOG));
        }
    }

    /**
     * Builds a TYPE_PLAYLIST row in which songId serves as both list id and global id, hash is
     * stored as the name, pay_type as the count and the current login user as the owner. On a
     * TaskExecutor thread the row is inserted or updated, then the owner's profile is fetched and,
     * if that returns non-null, its nickname is written as the author name for this list id.
     */
    public static void saveRecentSong(String songName, int songId, String hash, String album_huaz_url, int atype, long audioId, int pay_type) {
        final AlbumItem albumItem = new AlbumItem();
        albumItem.setListId(songId);
        albumItem.setSongName(songName);
        albumItem.setName(hash);
        albumItem.setFlag(2);
        albumItem.setCategory(3);
        albumItem.setImageUrl(album_huaz_url);
        albumItem.setSubType(atype);
        albumItem.setAudioId(audioId);
        albumItem.setUserId(UserVipHelper.getLoginUserId());
        albumItem.setCount(pay_type);
        albumItem.setPlayTime(System.currentTimeMillis());
        albumItem.setType(AlbumItem.TYPE_PLAYLIST);
        albumItem.setGlobalId(songId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
                UserPrivateInfoResultInfo fetchOtherUserInfo = new UserInfoFetcher2().fetchOtherUserInfo(KGCommonApplication.getContext(), albumItem.getUserId());
                if (fetchOtherUserInfo != null) {
                    albumItem.setAuthorName(fetchOtherUserInfo.getNickName());
                    PlaylistDao.updateSingerNameByListId(albumItem.getListId(), albumItem.getAuthorName());
                }
            }
        });
    }

    /**
     * Stores a TYPE_ALBUM row for the login user, time-stamped now; flag becomes 1 for any nonzero
     * type and is left at its default for 0. Saved on a TaskExecutor thread, with no profile
     * lookup.
     */
    public static void saveRecentList(int playlistId, String playlistName, String url, String authorName, int trackCount, int type) {
        final AlbumItem albumItem = new AlbumItem();
        albumItem.setListId(playlistId);
        albumItem.setName(playlistName);
        albumItem.setImageUrl(url);
        albumItem.setAuthorName(authorName);
        albumItem.setUserId(UserVipHelper.getLoginUserId());
        albumItem.setCount(trackCount);
        albumItem.setPlayTime(System.currentTimeMillis());
        albumItem.setType(AlbumItem.TYPE_ALBUM);
        if (type != 0) {
            albumItem.setFlag(1);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaylistDao.save(albumItem, true);
            }
        });
    }

    /**
     * An album played from a list page (the tag page's album tab): stored as saveRecentList stores
     * it, without a track count, as the discovery page stores an album it plays. The list's tag is
     * not kept (the history rows have no tag column).
     */
    public static void addAlbumHistory(int albumId, String albumName, String url, String singerName, String tag, int type) {
        // The tag parameter is never read, and the track count is always stored as 0.
        saveRecentList(albumId, albumName, url, singerName, 0, type);
    }

    /**
     * A playlist played from a list page (a similar playlist): stored as a playlist history row,
     * as the web page's playlist play stores it through saveRecentSong (special id, name, image,
     * list id, the owner's user id, the playable count), without a global collection id.
     */
    public static void addPlaylistHistory(int specialId, String name, String imageUrl, int listId, long userId, int count) {
        // The arguments map in order onto saveRecentSong's parameters: the song name is null, name
        // lands in the hash slot, listId in atype, userId in audioId and count in pay_type. The
        // row's owner is still the login user, and the global id is also specialId.
        saveRecentSong(null, specialId, name, imageUrl, listId, userId, count);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistration errors are ignored; cancelling the count load below stops its
            // callback from running updateTabTitles after the view is gone.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }

    /**
     * The menu button is hidden when the child's content view id is 0 and shown otherwise; a null
     * child leaves it unchanged.
     */
    private void updateMenuVisibility(HistoryBaseFragment historyBaseFragment) {
        if (historyBaseFragment != null) {
            if (historyBaseFragment.getContentViewId() == 0) {
                findViewById(R.id.iv_menu).setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    /**
     * Counts come from the database on an io thread: songs are uncapped, while albums and
     * playlists for the login user are capped at 100 (e.g. 250 becomes 100, 37 stays 37). The
     * emitted value is not used; the subscriber reads the shared array through updateTabTitles.
     */
    private void loadTrackCounts() {
        subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        trackCounts[0] = RecentPlayDao.getRecentPlayCount();
                        // counts shown on the album and playlist tabs are capped at 100
                        int recentAlbumCount = PlaylistDao.countPlaylists(AlbumItem.TYPE_ALBUM, UserVipHelper.getLoginUserId());
                        trackCounts[2] = recentAlbumCount > 100 ? 100 : recentAlbumCount;
                        int recentPlaylistCount = PlaylistDao.countPlaylists(AlbumItem.TYPE_PLAYLIST, UserVipHelper.getLoginUserId());
                        trackCounts[1] = recentPlaylistCount > 100 ? 100 : recentPlaylistCount;
                        // Runs after counting on the io thread, so the main-thread title update is
                        // emitted only after this call returns.
                        waitForFragmentFirstStart();
                        return trackCounts;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object trackCounts) {
                        updateTabTitles();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the visible tab is in edit mode calls onListLoaded and consumes the key; in
        // any other case the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HistoryBaseFragment historyBaseFragment = fragments[currentTab];
            if (historyBaseFragment != null && historyBaseFragment.getRecyclerEditModeDelegate() != null && historyBaseFragment.getRecyclerEditModeDelegate().isEditMode()) {
                if (DebugLog.isDebug) {
                    DebugLog.e("HistoryMainFragment>>", "onKeyDown()>>按鍵返回 且为 编辑模式 》》" + historyBaseFragment.getRecyclerEditModeDelegate().isEditMode());
                }
                historyBaseFragment.onListLoaded();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
