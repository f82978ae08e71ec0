package com.zaltatro.android.mymusic.playlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.KGPullListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGProgressDialog;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.helper.TitleAlphaHelper;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.SongPool;
import com.zaltatro.android.mymusic.widget.CenterImageSpan;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.trace.FeeLogger;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCloudMusicListFragment extends DelegateFragment implements
        View.OnClickListener,
        LocationViewDelegate.LocationViewHost,
        TitleBarDelegate.ShareListener,
        PlaylistContract.View2,
        Selectable,
        FragmentHost
{

    private int playlistId;
    private String playlistName;
    private View headerView;
    private View emptyHintView;
    private ImageView coverImage;
    private View editModeBar;
    private View coverMaskView;
    private KGProgressDialog loadingDialog;
    private int headerHeight;
    private int titleBarHeight;
    private Playlist playlist;
    public TextView titleView;
    private int localMusicCount;
    private View bottomBar;
    private View createNewView;
    public View headerView2;
    private View emptyView;
    private TextView localUpdateTipView;
    private TextView countLabel;
    private View localMusicImage;
    private TextView editTitleView;
    private CheckBox selectAllCheckBox;
    private View footTipContainer;
    private TextView footTipText;
    public TextView countView;
    private WeakMessageHandler dataHandler;
    private SkinMainFramLyout headerLayout;
    private HeadImgView headImgView;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker statistics;
    private PlaylistSongAdapter adapter;
    private View loadingBar;
    private LinearLayout listContainer;
    private View contentView;
    private View commonEmptyView;
    private Button retryButton;
    private int cloudListId;
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedList;
    private List<KGMusicForUI> displayList;
    private boolean headerHidden;
    private int fromType;
    private long lastLoadTime;
    private int listType;
    private boolean hasSortChange;
    private boolean canShare;
    private boolean hasPlayMode;
    private boolean isAddingSongs;
    private boolean hasLoaded;
    private boolean fromDiscovery;
    private boolean isEditSorted;
    private int mDeleteCount;
    private TitleAlphaHelper coverHelper;
    private boolean isSearchMode;
    private String searchKeyword;
    private boolean isOwnerView;
    private boolean allLoaded;
    private int checkedCount;
    String sourceName;
    private KGPullListDelegate.KGPullListDelegateCallback itemClickListener;
    private SearchDelegate.SearchQueryListener searchCallback;
    private SearchDelegate.SearchStateListener mDeleteCallback;
    private SearchDelegate.SearchCallback mShareCallback;

    private static class DragStateListener implements DragSortListView.LongPressListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void onLongPress(int position) {
            // The listener holds the fragment only weakly so the list view cannot keep it alive.
            // Calls are dropped once the fragment is collected or no longer alive.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(position);
            }
        }

        @Override
        public void onDisableSlide() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void drop(int from, int to) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }
    }

    private static class DragScrollHandler implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragScrollHandler(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public float getSpeed(float slideRegionFraction, long timeSinceEntered) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().scaleAlpha(slideRegionFraction, timeSinceEntered);
            }
            // With no live fragment the drag auto-scroll speed is 0, so the list does not scroll.
            return 0;
        }
    }

    private static class WeakMessageHandler extends Handler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(msg);
            }
        }
    }

    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike WeakMessageHandler, this handler does not check isAlive. Load messages reach
            // the fragment as long as the object is still reachable.
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                fragmentRef.get().handleLoadMessage(msg);
            }
        }
    }

    private void setCoverDrawable(Drawable drawable) {
        // The drawable must be a BitmapDrawable or null. A null passes the cast and is skipped,
        // while any other Drawable type throws ClassCastException here.
        BitmapDrawable d = (BitmapDrawable) drawable;
        if (d != null)
            setCoverBitmap(d.getBitmap());
    }

    private void setCoverBitmap(Bitmap bmp) {
        // A recycled bitmap cannot be drawn, so it is ignored and the current cover is kept.
        if (bmp != null && !bmp.isRecycled()) {
            Drawable d = coverHelper.createDrawable(bmp);
            headImgView.setImg(d);
            blurHeadBackground(bmp);
        }
    }

    private boolean isFavoriteList() {
        // The favourites list is recognised only by fromType 0, listType 0 and the exact name
        // "我喜欢".
        return fromType == 0 && listType == 0 && "我喜欢".equals(playlistName);
    }

    private void refreshTitleState() {
        localMusicCount = 0;
        for (KGMusicForUI song : musicList) {
            if (song == null) {
                // Counting stops at the first null entry, so local songs after it are not counted.
                break;
            }
            if (song.getLocalMusicId() > 0) {
                localMusicCount++;
            }
        }

        if (musicList != null && musicList.size() > 0 && fromType == 0 && UserVipHelper.hasLoginUser()) {
            getTitleDelegate().setShareVisible(false);
        }
        else {
            getTitleDelegate().setShareVisible(false);
        }
    }

    /**
     * 加载完歌单后调用此方法，填充数据
     */
    private void setMusicList(List<KGMusicForUI> list2) {
        if (adapter == null || musicList == null || list2 == null)
            return;

        // musicList is final and is refilled in place. Its contents are replaced, not the list
        // object.
        musicList.clear();
        musicList.addAll(list2);
        // In search mode only the keyword filter runs. The adapter, list state and count headers
        // are not refreshed here. An empty keyword, or a search type other than 1 (singer) or 2
        // (name), leaves the shown results unchanged.
        if (isSearchMode) {
            int currentMode = getSearchDelegate().getSearchType();
            if (!TextUtils.isEmpty(searchKeyword)) {
                if (currentMode == 1) {
                    filterBySinger(searchKeyword);
                }
                else if (currentMode == 2) {
                    filterByName(searchKeyword);
                }
            }
        }
        else {
            // The returned count is kept as checkedCount and later appears in the foot tip as the
            // number of filtered songs.
            checkedCount = adapter.partitionSongs(musicList, allLoaded);
            getKGPullListDelegate().setAdapter(adapter);
            showListState();
            dismissProgressDialog();
            refreshTitleState();

            refreshSongCountHeader();
            refreshSongCountLabel();
        }
    }

    private void refreshLocalUpdateTip() {
        // The flag is keyed by playlist name and introduction. Each local song is counted only
        // once, because setWhichSongFlag marks it and later passes skip it.
        if (playlist != null && SettingPreferences.getInstance().hasWhichFlag(playlist.getName(), playlist.getIntroduction())) {
            int num = 0;
            for (KGMusicForUI song : musicList) {
                if (song.getLocalMusicId() > 0 && !SettingPreferences.getInstance().hasWhichSongFlag(song.getHashValue())) {
                    num++;
                    SettingPreferences.getInstance().setWhichSongFlag(song.getHashValue());
                }
            }
            if (num > 0) {
                localUpdateTipView.setVisibility(View.VISIBLE);
                localUpdateTipView.setText(this.getString(com.zaltatro.viper.R.string.my_playlist_local_music_cant_update, num));

                // 当某个歌曲无法更新时，显示歌曲数量的地方更改文字
                countLabel.setVisibility(View.VISIBLE);
                countLabel.setText(this.getString(
                        com.zaltatro.viper.R.string.my_playlist_local_music_cant_update2, num));
                localMusicImage.setVisibility(View.VISIBLE);

                // The playlist flag is cleared after the tip is shown, so the same tip does not
                // reappear on the next refresh.
                SettingPreferences.getInstance().clearWhichFlag(
                        playlist.getName(), playlist.getIntroduction());

                // 消息 15 隐藏更新提示
                dataHandler.sendEmptyMessageDelayed(15, 5000L);
                SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            }
        } else if (SettingPreferences.getInstance().hasPlaylistSongUpdateFlag() && SettingPreferences.getInstance().isPlaylistSongHasUpdate()
                && playlist != null
                && SettingPreferences.getInstance().getWhichValue().equals(playlist.getName()) && !fromDiscovery) {
            localUpdateTipView.setVisibility(View.VISIBLE);
            localUpdateTipView.setText(com.zaltatro.viper.R.string.my_playlist_local_music_has_update);
            SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            // This "has update" tip is hidden by message 15 after 3 s. The "cannot update" tip
            // above stays for 5 s.
            dataHandler.sendEmptyMessageDelayed(15, 3000L);
        }

        refreshTitleState();
        refreshSongCountHeader();
        refreshSongCountLabel();
    }

    private void showContentView() {
        listContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }

        if (getLocationViewDeleagate() != null)
            getLocationViewDeleagate().hideLocationView();

        updateFavEntryVisibility();

        contentView.setVisibility(View.VISIBLE);

        headerLayout.setVisibility(View.GONE);
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitleVisibility(View.GONE);
    }

    private void showFavEmptyView() {
        emptyView.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        setupFavEmptyTip();

        bottomBar.setVisibility(View.VISIBLE);

        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitleVisibility(View.GONE);
    }

    private void setupFavEmptyTip() {
        TextView showTips = (TextView) bottomBar.findViewById(com.zaltatro.viper.R.id.show_tips_fav_empty);
        String text = "听到喜欢的歌曲点击 收藏吧";
        SpannableString spannableString = new SpannableString(text);
        // 在“点击”后的空格处插入收藏图标
        CenterImageSpan innerImageSpan = new CenterImageSpan(this.getContext(), com.zaltatro.viper.R.drawable.kg_fav_play_list_empty_like, DisplayUtils.dip2px(this.getContext(), 3.0f));
        // The span covers index 9 to 10, which is the space after "点击" (听0 到1 喜2 欢3 的4 歌5 曲6 点7
        // 击8, space 9). The icon replaces that one character. Changing the text means moving these
        // offsets.
        spannableString.setSpan(innerImageSpan, 9, 1 + 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        showTips.setText(spannableString);
        updateFavEntryVisibility();

        createNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddToPlaylist(true);
            }
        });
    }

    private void updateFavEntryVisibility() {
        // The add entry and retry button are shown only when a user is logged in and SongPool
        // holds at least one song.
        if (UserVipHelper.hasLoginUser() && SongPool.getSongs().size() > 0) {
            createNewView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            createNewView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        setStatisticsPaused(false);
        emptyView.setVisibility(View.VISIBLE);
        commonEmptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        isAddingSongs = false;
    }

    /**
     * called when listview is shown
     */
    private void showListState() {
        // Passing true commits the tracker as a success when the list is shown. showLoadingState
        // passes false. Either way it commits at most once.
        setStatisticsPaused(true);
        headerLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        updateHeaderState();
        updateSearchVisibility();

        if (hasSortChange)
            showHeaderBar();
        // For an empty list there are three outcomes. The loading bar appears if songs are being
        // added after the first load. The favourites empty view appears for "我喜欢" with listType 0,
        // regardless of fromType. Otherwise the plain content view is shown.
        if (musicList == null || musicList.size() == 0) {
            if (isAddingSongs && hasLoaded) {
                showLoadingBar();
            }
            else if ("我喜欢".equals(playlistName) && listType == 0) {
                showFavEmptyView();
            }
            else {
                showContentView();
            }
        } else {
            // The foot tip is requested only while not all songs are loaded.
            refreshFootViewTip(!allLoaded, checkedCount);
        }

        // Both flags are set on every pass, so the loading-bar branch above is possible only after
        // at least one earlier pass.
        isAddingSongs = false;
        hasLoaded = true;
    }

    /**
     * 刷新脚提示版权歌曲被屏蔽的提示文字
     */
    private void refreshFootViewTip(boolean showTip, int checkedCount) {
        DebugLog.e("DEVX-MyCloudMusicListFragment", "refreshFootViewTip>> into");
        // The tip stays hidden for an empty list, when no tip is requested, when no song was
        // filtered, and in search mode. For example, checkedCount 3 shows "已过滤3首暂无版权歌曲".
        if (musicList == null || musicList.size() == 0 || !showTip || checkedCount == 0 || isSearchMode) {
            DebugLog.e("DEVX-MyCloudMusicListFragment", "refreshFootViewTip>> 不显示 隐藏无版权歌曲提示");
            footTipContainer.setVisibility(View.GONE);
        } else {
            DebugLog.e("DEVX-MyCloudMusicListFragment", "refreshFootViewTip>> 显示 隐藏无版权歌曲提示 " + checkedCount + "首");
            String temp = "已过滤" + String.valueOf(checkedCount) + "首暂无版权歌曲";
            footTipContainer.setVisibility(View.VISIBLE);
            TextView footTipText = this.footTipText;
            if (footTipText != null) {
                footTipText.setText(temp);
            }
        }
    }

    private void setStatisticsPaused(boolean statisticsPaused) {
        ApmDataTracker tracker = statistics;
        // The tracker commits state 21 once and is then deactivated, so later calls do nothing.
        if (tracker != null && tracker.isActive()) {
            statistics.setSuccess(statisticsPaused);
            statistics.setState(21);
            statistics.commit();
            statistics.setActive(false);
        }
    }

    /**
     * called when user is loading songs
     */
    private void showLoadingBar() {
        contentView.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        loadingBar.setVisibility(View.VISIBLE);
    }

    private void startEditMode() {
        this.turnToEditMode();
    }

    @Override
    public void turnToEditMode() {
        // The fragment's header bar is hidden while editing. onEditModeExit makes it visible
        // again.
        getView().findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);

        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hideLocationView();

        // Source type 1 is used only when the header is hidden and listType is 0. All other cases
        // use 4.
        if (headerHidden && listType == 0)
            getEditModeDelegate().setSourceType(1);
        else
            getEditModeDelegate().setSourceType(4);

        getEditModeDelegate().setPlaylistTitle(playlistName);
        getEditModeDelegate().onTitleChanged(getSourcePath());

        getEditModeDelegate().bindAdapter(adapter, getKGPullListDelegate().getListView());

        adapter.setEditMode(true);
        headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
        headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);

        // Snapshot of the order before editing starts. saveSortedPlaylist sends it as the initial
        // list next to the new order. It saves nothing while this list is empty.
        this.cachedList.clear();
        this.cachedList.addAll(musicList);

        LoginManager.setEditing(true);
    }

    private List<KGPlaylistMusic> loadPlaylistMusics(int listId) {
        final String playlistUUID = getSourcePath();

        // 读取数据
        List<KGPlaylistMusic> playlistMusics = PlaylistSongDao.getPlaylistMusics(
                listId,
                true,
                isOwnerView ? playlistUUID + "$%&" + "主态" : playlistUUID,
                true
        );

        PlaylistSongDao.fillMusicInfo(playlistMusics);

        if (DebugLog.isDebug) {
            FeeLogger.start("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity");
        }

        // Fee information is refreshed for every song read above before the list is returned.
        FeesDataUpdater.newTaskFactory()
                .refreshAll(playlistMusics)
                .execute(true);

        if (DebugLog.isDebug) {
            FeeLogger.end("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity", "end");
        }

        if (adapter != null) {
            adapter.loadPlaylist(listId);
        }

        return playlistMusics;
    }

    /**
     * @param from 为 true 时上报点击统计
     */
    private void openAddToPlaylist(boolean from) {
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", playlistId);
        bundle.putString("playlist_name", playlistName);
        // The list is flagged as a cloud playlist only when a logged-in user id is greater than 0.
        bundle.putBoolean("is_cloud_playlist", UserVipHelper.getLoginUserId() > 0L);
        startFragment(AddToPlaylistFragment.class, bundle);
        if (from) {
            // The trace is reported only for the call from the favourites empty tip, which passes
            // true.
            PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 29);
        }
    }

    private void removeMusicFromPlaylist(int position) {
        // A position with no song does nothing. Otherwise a one-item list is handed to
        // removeMusics with a confirmation text naming the playlist.
        KGMusicForUI kgSong = adapter.getSong(position);

        if (kgSong == null) {
            return;
        }

        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();

        KGPlaylistMusic song = new KGPlaylistMusic();
        song.setMusicId(kgSong.getMusicId());
        song.setMusic(kgSong);

        list.add(song);

        CloudFavoriteTool.getInstance().removeMusics(getContext(), list, playlistId, String.format("确定将该歌曲从“%s”中移除?", playlistName));
    }

    private boolean isPlaylistSourceMatch(int listType, long userId) {
        int sType = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long sUserId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        // A match needs both the stored list type and the stored user id to be equal.
        return sType == listType && sUserId == userId;
    }

    private void initDelegates4() {

        if (hasPlayMode) {
            enablePlayModeDelegate();
            getPlayModeDelegate().initViews();
        }

        enableTitleDelegate(null);
        getTitleDelegate().initViews();
        getTitleDelegate().setShareListener((TitleBarDelegate.ShareListener) this);
        if (fromType != 3) {
            getTitleDelegate().setShareVisible(false);
        }
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitleVisibility(View.GONE);

        enableKGPullListDelegate(itemClickListener);
        getListDelegate().initListView();
        getListDelegate().setFastScrollEnabled(false);

        initHeaderViews();
        updateTitleBarHelpers();

        enableSongSourceDelegate();
        getSongSourceDelegate().initViews();

        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onEditModeExit() {
                // Restores the header bar hidden by turnToEditMode and swaps the edit bar back
                // out.
                getView().findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);

                if (headerLayout != null) {
                    headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                    headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_editmodebar_id).setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                }

                // Any drag still in progress is stopped before the adapter leaves edit mode.
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null)
                    getKGPullListDelegate().getListView().stopDrag();

                adapter.setEditMode(false);
                // This must run before isEditSorted is reset below. saveSortedPlaylist returns
                // early when isEditSorted is false, so swapping the two lines would skip the save.
                saveSortedPlaylist();
                isEditSorted = false;

                LoginManager.setEditing(false);

                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isLocationEnabled())
                    getLocationViewDeleagate().showLocationView();
            }

            @Override
            public void onAllCheckedChanged(boolean isChecked) {
                selectAllCheckBox.setChecked(isChecked);
            }

            @Override
            public void onCheckToggled() {
                selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
            }

            @Override
            public void onTitleChanged(String title) {
                editTitleView.setText(title);
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String name) {
            }
        });

        getEditModeDelegate().initViews();

        getEditModeDelegate().setSearchVisible(true);
        getEditModeDelegate().setSearchIcon(com.zaltatro.viper.R.drawable.local_search_icon, getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.search_icon_margin_right));
        getEditModeDelegate().setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug)
                    DebugLog.d("MyCloudMusicListFragment", "getEditModeDelegate() onClick");
                // Search is entered from the edit bar's search icon.
                enterSearchMode(false);
            }
        });

        enableSearchDelegate1(mShareCallback, 33);
        getSearchDelegate().setSearchType(1);
        getSearchDelegate().setSearchStateListener(mDeleteCallback);
        getSearchDelegate().setSearchQueryListener(this.searchCallback);
        getSearchDelegate().initViews();
    }

    private void saveSortedPlaylist() {
        if (!isEditSorted || cachedList.size() == 0) {
            return;
        }

        if (DebugLog.isDebug)
            DebugLog.d("updateSortPlayList", "" + musicList.size());

        ArrayList<KGMusicForUI> initList = new ArrayList<KGMusicForUI>();
        ArrayList<KGMusicForUI> list = new ArrayList<KGMusicForUI>();

        initList.addAll(cachedList);
        // When not all songs are loaded, the trailing songs are appended after the adapter's list.
        // Without them they would drop out of musicList and out of the saved order.
        if (allLoaded) {
            list.addAll(adapter.getSongList());
        }
        else {
            list.addAll(adapter.getSongList());
            list.addAll(adapter.getTrailingSongs());
        }

        // musicList takes the saved order, so later refreshes show the sorted list.
        if (musicList != null) {
            musicList.clear();
            musicList.addAll(list);
        }

        savePlayMode(initList, list);

        // Message 22 is posted only after musicList holds the new order.
        postDataMessage(22);

        Playlist targetPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
        CloudFavoriteTool.getInstance().saveSortedList(getContext(), list, initList, targetPlaylist);
        // Clearing the snapshot means a later exit from edit mode saves nothing until
        // turnToEditMode takes a new one.
        cachedList.clear();
    }

    private void savePlayMode(ArrayList<KGMusicForUI> initList, ArrayList<KGMusicForUI> list) {
        // When canShare is set, play mode 3 is applied to the delegate, stored for this playlist
        // and shown, in that order.
        if (canShare) {
            mDeleteCount = 3;
            getPlayModeDelegate().setPlayMode(mDeleteCount);
            KGPlayListDao.updatePlayMode((long) playlistId, mDeleteCount);
            getPlayModeDelegate().refreshPlayModeView(mDeleteCount);
        }
    }
}
