/*
 * Runs the playlist detail page, which has a collapsing header with covers and a blurred
 * background over a song list that SpecialDetailPresenter builds and owns. onCreate reads the
 * arguments. onViewCreated then sets up the title bar, adds the presenter's list view, builds the
 * header, creates the header, loader and favorite controllers, and starts loading. Load callbacks
 * pass the playlist, songs and play-count or favorite results to the presenter and the header.
 * KtvScrollableLayout scroll events keep the header, the second title and the presenter's
 * head-scroll and location state in step. Local broadcasts and EventBus events refresh the list,
 * and the header's thumbnail bitmap is blurred off the main thread to make the backdrop.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.CoverUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.netmusic.bills.bitmap.ThumbBitmapHolder;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialSongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.controller.SpecialDetailLoader;
import com.zaltatro.android.netmusic.bills.special.superior.controller.SpecialFavoriteController;
import com.zaltatro.android.netmusic.bills.special.superior.controller.SpecialHeaderController;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailBase;
import com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SongListCallback;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialBarHolder;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialHeadView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单详情页面
 */
public class SpecialDetailFragment extends BaseSpecialDetailFragment
        implements LocationViewDelegate.LocationViewHost,
                TitleBarDelegate.ShareListener,
                SpecialDetailLoader.LoadCallback,
                SongListCallback, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {

    /**
     * Created by createPresenter from onViewCreated and null before then, which is why most
     * methods here check it before delegating.
     */
    private SpecialDetailPresenter presenter;

    /**
     * Outer scroll container that collapses the header; its scroll callbacks arrive in onScroll
     * and onAction.
     */
    private KtvScrollableLayout scrollLayout;

    private ViewGroup headLayout;
    /**
     * Cleared in onDestroyView, so a load callback that arrives later returns early or skips the
     * header.
     */
    private SpecialHeadView headView;
    /**
     * Scroll limit set in initHeader: the header's scroll range less the user info bar height and
     * 30 more pixels.
     */
    private int maxY;
    private ImageView blurBgView;
    private Subscription blurSubscription;//模糊任务


    private TextView subTextView;
    private TextView secondTextView;
    /**
     * Switches between the normal title and the second title as the header scrolls past its
     * offset.
     */
    private SpecialSwitchLayout switchLayout;


    /**
     * Starts true and is checked with tab 0 before a song change moves the location view.
     */
    private boolean isFirstTab = true;
    private SpecialHeaderController headerController;
    /**
     * Fetches the play count and favorite data that come back through onLoadResult or onError.
     */
    private SpecialDetailLoader loader;
    private SpecialFavoriteController favoriteController;
    /**
     * The "key_custom_identifier" argument, read once by getSourcePath.
     */
    private String customIdentifier;
    /**
     * Set once the custom identifier argument has been read, so a null value is not read again on
     * every getSourcePath call.
     */
    private boolean customIdentifierLoaded;

    /**
     * 接受广播
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        // Handles each local action registered in registerActionReceiver by refreshing the
        // favorite state, the list or the login state.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // 收藏网络歌单
                if (presenter == null)
                    return;
                // The presenter's favorite flag disagrees with the local table, so the cached
                // count moves by one in the table's direction, for example 10 becomes 11 once the
                // list is collected.
                if (isFavorite() != isCollected()) {
                    long cachecount = getFavCount();
                    boolean iscollected = isCollected();
                    long fav = iscollected ? (cachecount + 1) : (cachecount - 1);
                    presenter.setFavState(iscollected, fav);
                }
                // Refreshed even when the favorite state did not change, so the rows show the new
                // state.
                presenter.refreshList();
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // Local files, cache or downloads changed, so the presenter reloads its favorite
                // status.
                presenter.loadFavStatus();
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                if (presenter != null) {
                    presenter.refreshList();
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                onUserLogin();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (presenter.getAdapter() != null) {
                    // In edit mode only the rows are redrawn; outside it, and only on tab 0, the
                    // location view gets a copy of the items so later changes to the adapter list
                    // do not affect it.
                    if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) { // 编辑模式下 重绘列表
                        presenter.getAdapter().notifyDataSetChanged();
                    } else if (getTab() == 0 && isFirstTab && getLocationViewDeleagate() != null) {

                        getLocationViewDeleagate().updateLocation(new ArrayList<>(presenter.getAdapter().getItems()));
                    }
                }
                // The next song change is again not one a tap here started; the rows are redrawn so
                // the playing mark moves.
                setItemClicked(false);
                if (presenter != null) {
                    presenter.notifyAdapterChanged();
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // Reads the cached search snapshot and compares its query with this fragment's
                // class name.
                SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                if (snapshot != null) {
                    String query = snapshot.getQuery();
                    String name = getFragment().getClass().getName();
                    query.equals(name);
                }
            } else if (TextUtils.equals(intent.getAction(), "com.zaltatro.viper.cloud_music_delete_success")) {
                if (presenter != null) {
                    presenter.refreshList();
                }
            } else if ("com.zaltatro.android.music.avatarchanged".equals(intent.getAction())) {
                // An avatar change redraws the rows.
                if (presenter.getAdapter() != null) {
                    presenter.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Read from the "is_guess_special" argument in getThisPage and chooses which page number it
     * returns.
     */
    private boolean isGuessSpecial = false;

    @Override
    public List<KGMusicForUI> getSongs() {
        SpecialDetailPresenter presenter = this.presenter;
        return presenter == null ? null : presenter.getSongs();
    }

    @Override
    public SpecialSongListAdapter createAdapter() {
        SpecialDetailPresenter presenter = this.presenter;
        return presenter == null ? null : presenter.getAdapter();
    }

    /**
     * Counts the songs whose trans parameter is on, for example 2 of 5 songs gives 2; with no
     * presenter or no songs it returns 0.
     */
    public int countTransParamSongs() {
        if (presenter != null && presenter.getSongs() != null) {
            int count = 0;
            for (KGMusicForUI song : presenter.getSongs()) {
                if (MusicTransParamUtils.isTransParamOn(song.getMusicTransParamEnenty())) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    @Override
    public ListDelegate getListDelegate() {
        return presenter == null ? null : presenter.getListDelegate();
    }

    @Override
    public EditModeDelegate getEditModeDelegate() {
        return presenter == null ? null : presenter.getEditDelegate();
    }

    @Override
    public void onDestroyView() {
        // Cancels the header's loads and drops the header first, so loader callbacks that arrive
        // after this skip the header.
        super.onDestroyView();
        if (headView != null) {
            headView.cancelLoad();
            headView = null;
        }
        // Unregisters the receiver and the EventBus subscription that registerActionReceiver sets
        // up.
        BroadcastUtils.unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.onDestroyView();
        }
        if (headerController != null) {
            headerController.release();
        }
    }

    @Override
    public void onDestroy() {
        // The blur job is unsubscribed here so that a finished blur cannot set a bitmap on the
        // view after the fragment is gone.
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (presenter != null) {
            presenter.onFragmentPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible it reports its funnel source; when it is hidden it sets a
        // fixed value instead.
        super.setUserVisibleHint(isVisibleToUser);
        if (DebugLog.isDebug) {
            DebugLog.e("zzm-log", "isVisibleToUser:" + isVisibleToUser + "--funnelSourceId:" + sourceId);
        }
        if (isVisibleToUser) {
            reportFunnelSource();
        } else {
            UserVipHelper.setInt10082(2006);
        }
    }

    /**
     * 漏斗统计
     */
    private void reportFunnelSource() {
        // A missing or non-positive sourceId falls back to a fixed default value.
        if (sourceId <= 0) {
            UserVipHelper.setInt10082(2001);
        } else {
            UserVipHelper.setInt10082(sourceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments before any view exists, so the title, ids and page type are ready
        // for onViewCreated.
        initArguments();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        initFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the scroll container, the header slot, the blur backdrop and the frame
        // that the list goes into.
        View contentView = inflater.inflate(R.layout.kg_superior_special_tab_fragment, container, false);
        return contentView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: the title bar and the presenter's list come first, then the header,
        // the controllers that the load callbacks use, and only then the load.
        initBaseViews();
        initTitleBar();

        addContentView(savedInstanceState);
        initHeader();
        initControllers();
        loadData();

        reportPageVisit();
    }

    private void reportPageVisit() {
        reportFunnelSource();
    }

    private void initTitleBar() {
        // The delegates are enabled before initDelegates, so it can build them; the calls after
        // this use getTitleDelegate.
        enableTitleDelegate();
        enableDownFeeSongFinishDelegate();
        initDelegates();

        getTitleDelegate().setTitleMarquee(true);
        if (getTitleDelegate().getTitleTextView() != null)
            getTitleDelegate().getTitleTextView().setSingleLine(true);
        getTitleDelegate().setTitleBarStyle(0);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (presenter != null) {
                    // A multi-tap on the title lets the presenter reset its list scroll, then
                    // scrolls the outer layout back to the top so the header is fully shown again.
                    presenter.postAndResetScroll(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollLayout != null) {
                                scrollLayout.scrollTo(0, 0);
                            }
                        }
                    });
                }
            }
        });
        // -1 is Color.WHITE: a white back arrow and title over the header image.
        getTitleDelegate().setBackTint(-1);
        getTitleDelegate().setTitleColor(-1);
        // The share button listener is set only for page type 1.
        if (pageType == 1) {
            getTitleDelegate().setShareListener(this);
        }

        if (getView() == null) {
            return;
        }
        // With the view present, the subtitle is set to one line and its marquee to repeat without
        // limit; a TextView marquee only runs while it is selected.
        subTextView = (TextView) getView().findViewById(R.id.common_title_bar_sub_text);

        subTextView.setSingleLine();
        subTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subTextView.setMarqueeRepeatLimit(-1);
        subTextView.setFocusable(true);
        subTextView.setFocusableInTouchMode(true);
        subTextView.setSelected(true);


        initSecondTitle();
    }

    /**
     * 第二标题栏
     */
    private void initSecondTitle() {
        // Looks up the switch layout and the marquee text used for the collapsed title, then shows
        // the current title in it.
        switchLayout = (SpecialSwitchLayout) findViewById(R.id.kg_special_detail_title_switch);
        secondTextView = (MarqueeTextView) findViewById(R.id.common_title_bar_second_view_text);
        secondTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        secondTextView.setMarqueeRepeatLimit(-1);
        secondTextView.setFocusable(true);
        secondTextView.setFocusableInTouchMode(true);
        secondTextView.setSelected(true);

        setSecondTitle(getTitle());
    }

    /** Shows the loaded playlist's name in the second title (the arguments' name until then). */
    private void refreshTitleInfo() {
        if (secondTextView != null) {
            setSecondTitle(getTitle());
        }
    }

    private void setSecondTitle(String title) {
        secondTextView.setText(title);
    }

    private void addContentView(Bundle savedInstanceState) {
        // The presenter's root view goes into the content frame below the header.
        View contentView = createPresenter(savedInstanceState, 0).getRootView();

        FrameLayout contentContainer = (FrameLayout) findViewById(R.id.special_list_content);
        contentContainer.addView(contentView);
    }

    public void exitEditModeIfActive() {
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
    }

    /**
     * Only page type 0 creates a presenter; for any other type this returns null and the presenter
     * field is left unchanged.
     */
    private SpecialDetailBase createPresenter(Bundle savedInstanceState, int currentPageType) {
        SpecialDetailBase content = null;

        if (currentPageType == 0) {
            presenter = new SpecialDetailPresenter(this);
            content = presenter;
            // Passes the visibleCount from the arguments on to the presenter.
            presenter.setVisibleCount(visibleCount);
        }

        return content;
    }


    /**
     * 歌单头部
     */
    private void initHeader() {
        headLayout = (ViewGroup) findViewById(R.id.kg_superior_special_head_layout);

        // The header slot wraps its content, so its height follows the header view.
        ViewGroup.LayoutParams lp = headLayout.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        headView = new SpecialHeadView(this);

        headLayout.addView(headView.getHeaderView());

        //模糊背景图
        blurBgView = (ImageView) findViewById(R.id.iv_blur_bg);

        scrollLayout = (KtvScrollableLayout) findViewById(R.id.kg_superior_special_scroll_layout);
        // For example, a scroll range of 600 and a bar height of 120 give a maxY of 600 - 120 - 30
        // = 450.
        maxY = headView.getScrollRange() - getContext().getResources().getDimensionPixelOffset(R.dimen.kg_special_user_info_bar_height) - 30;
        scrollLayout.setMaxY(maxY, true);
        // This fragment is the scrollable container, so the layout asks getScrollableView for the
        // presenter's list when it decides between the outer scroll and the list scroll.
        scrollLayout.getHelper().setCurrentScrollableContainer(this);
        scrollLayout.setOnScrollListener(this);
    }

    private void initControllers() {
        headerController = new SpecialHeaderController(this);
        loader = new SpecialDetailLoader(this, this);
        favoriteController = new SpecialFavoriteController(this);
        // The favorite result callback does nothing; favorite changes come back through the
        // broadcast receiver.
        favoriteController.setListener(new SpecialFavoriteController.FavoriteCallback() {

            @Override
            public void onResult(String option) {
            }
        });
    }

    private void onFragmentResumeHeader() {
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    private void resumeHeader() {
        if (presenter != null) {
            presenter.showLoadingView();
        }
    }

    public void loadData() {
        // In load mode 0, the song loader is created once and reused on later calls. A started load
        // shows the loading footer; with no loader it is hidden.
        if (loadMode == 0 && actionListener == null) {
            // Built with the playlist id, tag, creator, name, guest entity, user id and list extra
            // read from the arguments; this fragment receives its callbacks.
            actionListener = new com.zaltatro.android.netmusic.bills.special.superior.loader.SpecialDetailPresenter(this, this, getSpecialId(), getSpecialTag(), listCreator, playlistName, 1,
                    guestListEntity, getSpecialUserId(), getListExtra());
        }
        if (actionListener != null) {
            actionListener.onDismiss();
            resumeHeader();
        } else {
            onFragmentResumeHeader();
        }
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist, boolean isCache) {
        if (playlist == null || headView == null) return;
        setPlaylist(playlist);
        onPlaylistUpdated(playlist);
        headView.refreshInfo();
        if (!isCache) {// 来自服务器的数据
            // Only fresh server data reloads the play count and favorite state; a cached playlist
            // shows what it has without this request.
            if (loader != null) {
                loader.reload();
            }
        }
        // The adapter gets the playlist too, so the rows can draw playlist-specific state before
        // the redraw.
        if (presenter.getAdapter() != null) {
            presenter.getAdapter().setPlaylist(playlist);
            presenter.notifyAdapterChanged();
        }
        //歌单数据加载完成
        updateHeaderVisibility(true);
    }


    @Override
    public void onSongsLoaded(boolean isFirstPage, List<KGMusicForUI> songs, boolean isCache) {
        if (presenter != null) {
            // The presenter receives every page, including empty ones, while the header covers and
            // the title are refreshed only when songs arrived.
            presenter.setSongs(isFirstPage, songs);
        }
        if (CollectionUtils.isNotEmpty(songs)) {
            if (headView != null) {
                headView.loadCovers(songs);
                headView.refreshInfo();
            }
            refreshTitleInfo();
        }
        updateHeaderVisibility(true);
    }

    @Override
    public void onLoadStarted() {
        if (presenter != null) {
            //显示进度条
            presenter.showLoadingView();
        }
        //处理header的隐藏
        updateHeaderVisibility(false);

    }

    @Override
    public void onLoadFinished() {
        if (presenter != null) {
            //隐藏进度条
            presenter.hideLoading();
        }
    }


    @Override
    public View getScrollableView() {
        // Null until the presenter exists.
        return presenter != null ? presenter.getScrollableView() : null;
    }

    @Override
    public String getTitle() {
        // Passes the base title through processTitle, which returns it unchanged.
        return processTitle(super.getTitle());
    }

    private String processTitle(String title) {
        return title;
    }


    /**
     * KtvScrollableLayout滚动监听
     */
    @Override
    public void onScroll(int currentY, int maxY, int moveY) {
        if (DebugLog.isDebug) {
            DebugLog.d("TabSpecialDetailFragment", "currentY " + currentY + " maxY " + maxY + " moveY " + moveY);
        }

        if (headView != null) {
            // If the header's height changed, for example after its text was loaded, maxY is set
            // again from the new scroll range.
            boolean changed = headView.checkHeightChanged();
            if (changed) {
                scrollLayout.setMaxY(headView.getScrollRange(), true);
            }

            headView.onScroll(currentY);
            //设置第二歌单标题
            if (currentY > headView.getScrollOffset()) {
                setSecondTitle(getTitle());
                switchLayout.scrollToBottom();
            } else {
                switchLayout.scrollToTop();
            }
        }

        if (presenter != null) {
            // Head scroll is enabled only strictly between the top and maxY; at 0 or at maxY it is
            // disabled.
            if (currentY > 0 && currentY < maxY) {
                presenter.enableHeadScroll();
            } else {
                presenter.disableHeadScroll();
            }
            // With no edit delegate, or while editing, the list's scrolling flag and the location
            // view's list are left as they are.
            if (getEditModeDelegate() == null || getEditModeDelegate().isEditing()) {
                return;
            }

            if (currentY > 0 && currentY < maxY) {
                presenter.getLocationCallback().setScrolling(true);
            } else {
                presenter.getLocationCallback().setScrolling(false);
            }

            // Passes the adapter's own item list here, while the song-change broadcast passes a
            // copy.
            getLocationViewDeleagate().updateLocation(presenter.getAdapter().getItems());
        }

    }


    /**
     * KtvScrollableLayout事件处理
     */
    @Override
    public void onAction(MotionEvent event, int y, int state, int upOrCancel) {
        // Only a finger lift or a cancel ends the head scroll and passes the gesture to the
        // presenter.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (presenter != null) {
                presenter.disableHeadScroll();
                presenter.onScroll2(event, y, state, upOrCancel);
            }
        }
    }


    public void registerActionReceiver() {
        // Every action that onReceive handles is listed here, and the receiver is registered with
        // the local broadcaster and this fragment with EventBusKeys; both are undone in
        // onDestroyView.
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.viper.action.download_complete");
        f.addAction("com.zaltatro.viper.action.local_audio_change");
        f.addAction("com.zaltatro.viper.action.cache_complete");
        f.addAction("com.zaltatro.viper.add_net_fav_success");
        f.addAction("com.zaltatro.viper.cloud_music_delete_success");
        f.addAction("com.zaltatro.viper.cloud_music_saved");
        f.addAction("com.zaltatro.viper.user_logout");
        f.addAction("com.zaltatro.viper.user_login_success");
        f.addAction("com.zaltatro.viper.clear_song_cache");
        f.addAction("com.zaltatro.viper.action.vip_state_change");
        f.addAction("com.zaltatro.android.music.metachanged");
        f.addAction("com.zaltatro.android.music.avatarchanged");
        // playstatechanged is registered, but no branch in onReceive handles it.
        f.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(actionReceiver, f);
        EventBusKeys.register(getActivity().getClassLoader(), getClass().getName(), this);

    }

    private void onUserLogin() {
        // After login, a list that is not yet collected is favorited through the controller, with
        // no view.
        if (favoriteController != null && !isCollected()) {
            favoriteController.onFavoriteClick(null);
        }
    }

    private void onUserLogout() {
    }


    /**
     * 判断当前歌单是否收藏
     */
    public boolean isCollected() {
        Playlist playlist = getPlaylist();
        if (playlist == null) {
            return false;
        }
        // Collected means the local playlist table holds this list id and the creator's list id, for
        // this list type. With no playlist it is false.
        return KGPlayListDao.hasPlaylistInSource(playlist.getPlaylistId(), playlist.getCreateListId(), playlist.getListType());
    }

    public void onPlaylistUpdated(Playlist playlist) {
    }

    /** The header bar of the song list (its song count), null before the list's views exist. */
    public SpecialBarHolder getHeaderDelegate() {
        return presenter == null ? null : presenter.getHeaderBar();
    }

    public SpecialHeadView getHeadView() {
        return headView;
    }

    /**
     * Integer division: with maxY 450 each step is 150, so pos 0 scrolls to 150 and pos 1 to 300.
     */
    public void scrollToTab(int pos) {
        int y = (pos + 1) * (scrollLayout.getMaxY() / 3);
        scrollLayout.scrollTo(0, y);
    }


    /** Locates the playing song in the list (the play queue bar asks for it too). */
    @Override
    public void onLocationClick(View view) {
        if (presenter != null) {
            presenter.onLocationClick(view);
        }
    }

    @Override
    public String getIdentifier() {
        return "歌单";
    }

    public DelegateFragment getFragment() {
        return this;
    }


    @Override
    public int getThisPage() {
        // The flag stays as it is when the argument is missing.
        if (getArguments().containsKey("is_guess_special")) {
            isGuessSpecial = getArguments().getBoolean("is_guess_special");
        }
        if (isGuessSpecial) {
            return 110;
        }
        return 2;
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.d("zwk", "监听到网络变化");
        }
        // A network change redraws the rows.
        presenter.getAdapter().notifyDataSetChanged();
    }

    @Override
    public String getSourcePath() {
        // A missing "end_fo" argument becomes an empty suffix, so it can always be appended.
        String fo = getArguments().getString("end_fo");
        if (TextUtils.isEmpty(fo)) {
            fo = "";
        }
        // With useIdentifierOnly the path is just the "key_identifier" argument plus the suffix.
        if (useIdentifierOnly) {
            return getArguments().getString("key_identifier") + fo;
        }
        String middle = getArguments().getString("key_middle_identifier", "");
        // A non-empty middle segment gets a trailing slash so it can sit directly before
        // playlistName.
        if (!TextUtils.isEmpty(middle)) {
            middle = middle + "/";
        }
        if (!TextUtils.isEmpty(playlistName)) {
            if (!customIdentifierLoaded) {
                customIdentifier = getArguments().getString("key_custom_identifier");
                customIdentifierLoaded = true;
            }
            if (!TextUtils.isEmpty(customIdentifier)) {
                // For example, custom "A", middle "B" and playlistName "C" give "A/B/C" plus
                // fo.
                return customIdentifier + "/" + middle + playlistName + fo;
            }
            String identity = getArguments().getString("key_identifier");
            if (identity == null) {
                identity = "";
            }
            // The playlist segment is added only if the identifier does not already contain the
            // name; for example "/x" with middle "B/" and name "C" gives "/x/歌单/B/C".
            if (!identity.contains(playlistName)) {
                identity += "/歌单/" + middle + playlistName;
            }
            if (DebugLog.isDebug) {
                DebugLog.d("david", "getSourcePath: " + identity);
            }
            return identity + fo;
        }
        // With no playlist name, one fixed identifier maps to its own path; any other falls back
        // to the base class path.
        if ("/我的动态".equals(getArguments().getString("key_identifier"))) {
            return "/我的动态/歌单详情" + fo;
        }
        return super.getSourcePath() + fo;
    }

    /**
     * The head started the song at position playing; it is marked as the tapped song, as a tap in
     * the list marks it.
     */
    public void onPlayStarted(int position) {
        setSelectedPosition(position);
        setItemClicked(true);
    }

    @Override
    public void onPlayClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    public void turnToEditMode() {
        super.turnToEditMode();
        if (presenter != null) {
            presenter.onEditMode();
        }

    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        String globalCollectionID = bundle.getString("global_collection_id");
        int id = bundle.getInt("specialid");
        // The same playlist, matched either by its global collection id after both ids pass
        // through replaceSuffixWithZero or by a positive numeric id, plays in place; any other
        // opens a new instance of this page.
        if ((!TextUtils.isEmpty(globalCollectionID) && TextUtils.equals(CoverUtils.replaceSuffixWithZero(globalCollectionID), CoverUtils.replaceSuffixWithZero(getSpecialTag())))
                || (id > 0 && id == getSpecialId())) {
            onPlayClick(null);
        } else {
            bundle = new Bundle();
            bundle.putInt("specialid", id);
            bundle.putString("global_collection_id", globalCollectionID);
            bundle.putBoolean("flag_new_instance", true);
            bundle.putBoolean("iscontious", true);
            startFragment(SpecialDetailFragment.class, bundle);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (presenter != null) {
            presenter.onFragmentResume();
        }
    }

    @Override
    public void onFragmentStop() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onShow();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // Runs after onViewCreated, so the presenter exists to restore its saved state.
            presenter.onRestoreState(savedInstanceState);
        }
    }

    /** The song list's content is shown (true) or replaced by the refresh view (false): the header follows. */
    public void setContentShown(boolean shown) {
        updateHeaderVisibility(shown);
    }

    /*
   header控制方法
    */
    private void updateHeaderVisibility(boolean visible) {
        if (headerController != null) {
            headerController.updateVisibility(visible);
        }
    }

    @Override
    public void onLoadResult(SpecialDetailLoader.LoadResult result) {
        if (headView != null) {
            // Called even with a null result; only a status of 1 with user data replaces the
            // favorite flag and count from the server.
            headView.updatePlayCount(result);
        }
        if (result != null && result.userResult != null && result.userResult.status == 1) {
            long num = result.userResult.totalCount;
            boolean isFaved = result.userResult.collected;
            if (presenter != null) {
                presenter.setFavState(isFaved, num);
            }
        }
    }

    /** A failed play count or favorite request leaves the header and favorite state as they are. */
    @Override
    public void onError() {
    }

    public void favorite(View v, boolean state, String path) {
        if (favoriteController != null) {
            favoriteController.favorite(v, state, path);
        }
    }

    @Override
    public void onShareClick(View v) {
        // Throttles repeated taps for 500 ms; offline, with no playlist, or with a cloud id of -1
        // and no songs yet, sharing stops, and the last case shows a waiting toast.
        DisplayUtils.throttleClick(v, 500);
        if (!DisplayUtils.isConnected(getContext())) {
            return;
        }
        if (getPlaylist() == null) {
            return;
        }
        if (getPlaylist() != null && getPlaylist().getCloudId() == -1 &&
                getSongs().size() <= 0) {
            showToast(R.string.waiting);
            return;
        }
        if (getActionListener() != null) {
            getActionListener().onViewClick(v);
        }
    }

    public int getPlaylistSongCount() {
        // 0 until a playlist has loaded.
        return (getPlaylist() != null) ? getPlaylist().getSongCount() : 0;
    }

    @Override
    public void updateSongCount(int count) {
        // Shows the new song count in the presenter's list header.
        presenter.setCountText(count);
    }

    public void onEventMainThread(ThumbBitmapHolder holder) {
        // Skips the blur when the backdrop is gone or the bitmap is missing or recycled.
        if (blurBgView == null ||
                holder == null || holder.getBitmap() == null ||
                holder.getBitmap().isRecycled()) {
            return;
        }

        // Cancels the previous blur, so an older result cannot replace a newer one.
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }

        blurSubscription = Observable.just(holder.getBitmap()).
                map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bmp) {
                        // The blur runs on the IO scheduler; an RGB_565 result has no alpha
                        // channel, so it is converted to ARGB_8888 and the intermediate bitmap is
                        // recycled before the fade alpha is applied.
                        Bitmap blurred = GradientBgUtil.blurScaled(bmp, 30);

                        if (blurred.getConfig() == Bitmap.Config.RGB_565) {
                            Bitmap converted = GradientBgUtil.toArgb8888(blurred);
                            blurred.recycle();
                            blurred = converted;
                        }

                        GradientBgUtil.applyFadeAlpha(blurred);

                        return blurred;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        showBlurBitmap((Bitmap) object);
                    }

                    public void showBlurBitmap(Bitmap blurred) {
                        blurBgView.setImageBitmap(blurred);
                    }
                });
    }

    public boolean isFavorite() {
        // False until the presenter exists.
        return presenter == null ? false : presenter.isFavorite();
    }


    public long getFavCount() {
        // 0 until the presenter exists; the broadcast receiver uses it as the base for its plus or
        // minus one.
        return presenter == null ? 0 : presenter.getFavCount();
    }

}
