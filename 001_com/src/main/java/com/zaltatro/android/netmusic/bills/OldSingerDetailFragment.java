/*
 * Shows one singer's page: a collapsing head with the singer image, name, follow button and fan
 * count, over three swipeable tabs indexed 0 to 2 that show the song list, the album list and a
 * detail list. The main thread sends integer-coded messages to two WorkHandler loopers (workThread
 * and songThread) that share one dispatch table; the worker runs the network call and posts the
 * result under another code to UiHandler, which fills the adapters and switches tab views between
 * loading, list, empty and refresh states. The singer is found from the arguments either by id or,
 * in search mode, by name, and the detail or search result must arrive (detailFetched) before any
 * tab loads its own pages. Loading, fetched and clickable flags shared by both threads stop
 * duplicate requests, and paging counters record how many pages each list holds. Local broadcasts
 * and EventBus events keep the play state, login, follow state and fan counts in step with the
 * rest of the app.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.FocusSingerListFetcher;
import com.zaltatro.android.mymusic.event.FavCountEvent;
import com.zaltatro.android.netmusic.album.hbshare.HbShareHelper;
import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareListener;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareConfig;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareEvent;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareInfo;
import com.zaltatro.android.netmusic.bills.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.bills.adapter.InfoAdapter;
import com.zaltatro.android.netmusic.bills.adapter.SingerDetailAdapter;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerDetailPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.view.SingerDetailView;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.netmusic.bills.singer.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.bills.userinfo.SingerBillHelper;
import com.zaltatro.android.netmusic.bills.userinfo.SingerBillPresenter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.mv.ExpandableTextView;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.userCenter.UserStateEvent;
import com.zaltatro.android.userCenter.event.UserFollowEvent;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.userCenter.FollowedSingerStore;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerRelatedItem;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.framework.netmusic.bills.entity.SingerTabResult;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.bills.protocol.SingerInteractionApi;
import com.zaltatro.framework.netmusic.bills.singer2.FansNumFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FansNumResponse;
import com.zaltatro.framework.netmusic.bills.singer2.FocusSingerFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FocusStateFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FocusStateResponse;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;
import com.zaltatro.framework.netmusic.bills.singer2.UnfocusSingerFetcher;
import com.zaltatro.framework.netmusic.bills.singer.SingerKgIdLoader;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.StatisticsDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the callback interfaces that the list, location, title-bar, share, adapter, presenter
 * and requester objects call back into; each callback either updates the head and tabs directly or
 * queues a work message.
 */
public class OldSingerDetailFragment extends DelegateFragment implements AdapterView.OnItemClickListener,
        LocationViewDelegate.LocationViewHost,
        TitleBarDelegate.ShareListener,
        HbShareListener,
        SingerDetailAdapter.Listener,
        SingerBillHelper.Listener,
        SingerDetailView,
        NetRequestor.RequestCallback {
    private static String TAG = "OldSingerDetailFragment";
    private KGScrollRelateLayout scrollLayout;
    private View editModeHeaderBg;
    private View songHeaderBar;
    private View locationViewContainer;
    private View userInfoLayout;
    private View dividerLine;
    /**
     * Snapshot of the song adapter's array taken when random play is tapped; work message 5 reads
     * it on workThread, so it must be assigned before that message is sent.
     */
    private KGSong[] songs;
    private boolean isSearchByName;
    private String singerSearch;
    /**
     * Fan count passed in under "singer_fans", -1 when the argument is absent; applyFollowCount
     * publishes the fetched count only when this was given (zero or more) and differs from it.
     */
    private long fansCount;
    private int colorLimitTop;
    private int colorLimitSpecial;
    private TextView noResultView;
    private SkinMainFramLyout songEditBar;
    private SkinMainFramLyout albumSortBar;
    private View songSourceLayout;
    private View albumSourceLayout;
    private TextView singerNameText;
    private SingerBillPresenter singerPresenter;
    /**
     * Account id linked to this singer, set by onUserInfoLoaded and 0 when there is none; the
     * user-info row opens a user center only when it is positive, and postFollowEvent posts only
     * for a positive id that is not the current user.
     */
    private long guestUserId;
    private boolean albumSelected;
    private SingerDetailPresenter singerDetailPresenter;
    private View loadingBar;
    private View refreshBar;
    private HbShareHelper hbShareHelper;
    private TextView songSourceText;
    private TextView albumSortText;
    private int headImgHeight;
    private View singerRadioBtn;
    private ImageButton focusBtn;
    private TextView focusNumText;
    /**
     * The loading bar hides only when both flags are true: bodyReady comes from onBodyLoaded,
     * tabReady from onTabShown for the tab on screen, so whichever arrives last hides it.
     */
    private boolean bodyReady;
    private boolean tabReady;
    private LocationViewDelegate.LocalLocationDelegate locationHelper;
    private String sourcePathCache;
    private NetRequestor musicShareHelper;
    private SingerBillInfo singerBillInfo;
    StatisticsDelegate statisticsDelegate;
    private int titleColorLimit;
    private SongSortTypePopup songSortPopup;
    private SingerAlbumSortPopup albumSortPopup;
    private ViewGroup albumBannerLayout;
    private ViewGroup starLiveBannerLayout;
    private PopDialog unfocusDialog;
    private SingerInfo singerInfo;
    private boolean forceRefresh;
    private LinearLayout searchLoadingBar;
    private KGImageView singerHeadImg;
    private ImageView smallHeadImg;
    private SongListAdapter songAdapter;
    private SingerAlbumAdapter albumAdapter;
    private InfoAdapter infoAdapter;
    private SingerDetailAdapter detailAdapter;
    private final int albumTabIndex;
    private final int songTabIndex;
    private boolean followed;
    private long singerId;
    /**
     * Count of song pages appended so far; work message 1 asks for page songPage + 1 and UI
     * message 1 increments it after a successful page, so 0 means the next request is page 1. Sort
     * changes and resetForNewBundle set it back to 0.
     */
    private int songPage;
    private int albumPage;
    private int detailPage;
    private UiHandler uiHandler;
    /**
     * Two background loopers with the same dispatch: songThread carries song and album page
     * requests (codes 1 and 2), so those run on their own queue and not behind the detail, follow
     * and image work on workThread. Both post results to uiHandler.
     */
    private WorkHandler workThread;
    private WorkHandler songThread;
    /**
     * The array index is the tab number: 0 song list, 1 album list, 2 singer info.
     * getTabItemCount, getTabTotalCount, the swipe callbacks and both handlers all rely on that
     * mapping.
     */
    private SingerDetailTabContentViewBase[] tabContentViews;
    /**
     * Each loading flag is set by the worker before its request and cleared when UiHandler gets
     * the result or the worker catches an error, so triggers that arrive while a request runs are
     * dropped. The related, detail and extra loaded flags together gate tryLoadSingerDetail.
     */
    private boolean songLoading;
    private boolean songRefresh;
    private boolean albumLoading;
    private boolean relatedLoading;
    private boolean relatedLoaded;
    private boolean detailLoading;
    private boolean detailLoaded;
    private boolean extraLoading;
    private boolean extraLoaded;
    /**
     * Adapter indexes of the last song played and of the last row whose progress indicator was
     * shown; the item click hides the old row's indicator before showing the new one. -1 means
     * nothing has been played yet.
     */
    private int lastPlayedIndex;
    private int lastClickedIndex;
    /**
     * Integer.MIN_VALUE means no "singer_id_search" argument was given; any other value can supply
     * singerId and, with no SingerInfo argument, switches the page into search mode.
     */
    private int singerIdSearch;
    /**
     * True while the singer info dialog is open; it blocks a second dialog and blocks sharing
     * until the dialog's dismiss listener clears it.
     */
    private boolean dialogOpen;
    /**
     * detailFetched is false until UI message 4 or 5 stores the singer detail; until then
     * loadTabIfNeeded sends only the detail or search request, never per-tab page requests.
     */
    private boolean detailFetched;
    private boolean albumsFetched;
    private boolean tabsFetched;
    private boolean songsFetched;
    private boolean viewsReady;
    public boolean rebinding;
    /**
     * Menu positions queued by play later; playLaterHandler adds them all and empties the list
     * when a fly animation ends.
     */
    private List<Integer> pendingPlayPositions;
    private boolean singerNameLoaded;
    /**
     * Current sort keys 1 to 3 as used by the sort popups; songSortType is sent to the song
     * request unchanged, while work message 2 remaps albumSortType before calling the album API.
     * Both start at 3.
     */
    private int songSortType;
    private int albumSortType;
    /**
     * UiHandler appends each loaded page to the list that matches the current sort type;
     * resetForNewBundle clears the three song lists.
     */
    private List<KGSong> songsHot;
    private List<KGSong> songsNewest;
    private List<KGSong> songsQuality;
    private List<SingerAlbum> albumsHot;
    private List<SingerAlbum> albumsNewest;
    private List<SingerAlbum> albumsQuality;
    private int extraCount;
    /**
     * Whether the sticky edit bar currently draws its background, as decided by
     * HeadScrollListener; onSkinAllChanged redraws that background only when it is true.
     */
    private boolean headerFixed;
    private boolean headLoadPending;
    /**
     * Local fan count, valid only while followCountEnabled is true (after a successful count
     * fetch); follow and unfollow then adjust it locally instead of fetching it again.
     */
    private int followerCount;
    private boolean followCountEnabled;
    /**
     * Set by showDefaultHead when the page opens without a singer id; once a search result
     * supplies an id, resumeLoadAfterError sends the fan-count and follow-state requests and
     * reloadIfPending loads the user info.
     */
    private boolean loadErrorPending;
    /**
     * followClickable blocks repeated taps on the follow button until the dialog is dismissed or a
     * result arrives; followRequestable stays false while a follow or unfollow request is in
     * flight. handleFollowResult sets both back to true.
     */
    private boolean followClickable;
    private boolean followRequestable;
    private boolean showMvTab;
    private boolean reloadPending;
    /**
     * Set after a song tap so the next track-change broadcast redraws the whole list; otherwise
     * that broadcast only moves the location marker.
     */
    private boolean listNeedsRefresh;
    private boolean singerLogSent;
    /**
     * Set when follow is tapped while logged out; on a login broadcast the follow request is then
     * sent automatically.
     */
    private boolean loginPending;
    /**
     * Play path captured in onViewCreated and written back in onFragmentResume, so returning to
     * this page restores this page's path.
     */
    private String pageIdentifier;
    private TitleAlphaHelper titleBarHelper;
    private SingerAlbumSortPopup.SingerAlbumSortListener albumSortListener;
    private SongSortTypePopup.SongSortListener songSortListener;
    private int pendingTab;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment.
     */
    private Handler playLaterHandler;
    /**
     * Time of the last accepted share tap; both the share action and the singer-info click ignore
     * taps that come within 500 ms of it.
     */
    private Long lastClickedTime;
    private View.OnClickListener toolbarClickListener;
    private BroadcastReceiver listChangeReceiver;
    private String pagePath;
    /**
     * bigImageLoaded is set by either Glide target once any head bitmap is shown; the song and
     * detail results keep asking for the head image until it is true. lastImageUrl holds the last
     * URL built by buildImageUrl for the failure log.
     */
    private boolean bigImageLoaded;
    private String lastImageUrl;
    private SimpleTarget bigHeadTarget;
    private SimpleTarget smallHeadTarget;
    /**
     * Tab most recently chosen while in search mode, -1 otherwise.
     */
    private int searchTab;

    /**
     * Sets every default and builds the listener objects that capture this fragment; the workers
     * and uiHandler need loopers that onActivityCreated creates, so they stay null until then.
     */
    public OldSingerDetailFragment() {
        albumTabIndex = 1;
        songTabIndex = 0;
        followed = false;
        singerId = 0L;
        songPage = 0;
        albumPage = 0;
        detailPage = 0;
        uiHandler = null;
        workThread = null;
        songThread = null;
        tabContentViews = new SingerDetailTabContentViewBase[3];
        songLoading = false;
        songRefresh = false;
        albumLoading = false;
        relatedLoading = false;
        relatedLoaded = false;
        detailLoading = false;
        detailLoaded = false;
        extraLoading = false;
        extraLoaded = false;
        lastPlayedIndex = -1;
        lastClickedIndex = 0;
        // Integer.MIN_VALUE is the "not given" marker that onViewCreated and resetForNewBundle
        // compare against.
        singerIdSearch = Integer.MIN_VALUE;
        dialogOpen = false;
        detailFetched = false;
        albumsFetched = false;
        tabsFetched = false;
        songsFetched = false;
        viewsReady = false;
        rebinding = false;
        pendingPlayPositions = new ArrayList<>();
        singerNameLoaded = false;
        // Default sort key 3; onViewCreated replaces it with "singer_song_sort_type" when that
        // argument is present.
        songSortType = 3;
        albumSortType = 3;
        songsHot = new ArrayList<>(0);
        songsNewest = new ArrayList<>(0);
        songsQuality = new ArrayList<>(0);
        albumsHot = new ArrayList<>();
        albumsNewest = new ArrayList<>();
        albumsQuality = new ArrayList<>();
        extraCount = 0;
        headerFixed = false;
        headLoadPending = false;
        followerCount = 0;
        followCountEnabled = false;
        loadErrorPending = false;
        followClickable = true;
        followRequestable = true;
        showMvTab = false;
        reloadPending = false;
        listNeedsRefresh = false;
        singerLogSent = false;
        loginPending = false;
        pageIdentifier = null;
        titleBarHelper = new TitleAlphaHelper();
        // Picking the current sort again does nothing. Otherwise the page counter goes back to 0
        // before reloadAlbumSort, so the worker asks for page albumPage + 1 = 1, and the label
        // changes to match. The network check runs first, so a pick made offline changes nothing.
        albumSortListener = new SingerAlbumSortPopup.SingerAlbumSortListener() {
            @Override
            public void onSortTypeSelected(int sortType) {
                if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
                    return;
                }
                switch (sortType) {
                    case 1:
                        if (albumSortType == 1) {
                            return;
                        }
                        albumPage = 0;
                        albumSortType = sortType;
                        reloadAlbumSort(1);
                        albumSortText.setText(R.string.singer_album_hot);
                        break;
                    case 2:
                        if (albumSortType == 2) {
                            return;
                        }
                        albumPage = 0;
                        albumSortType = sortType;
                        reloadAlbumSort(2);
                        albumSortText.setText(R.string.singer_album_newest);
                        break;
                    case 3:
                        if (albumSortType == 3) {
                            return;
                        }
                        albumPage = 0;
                        albumSortType = sortType;
                        reloadAlbumSort(3);
                        albumSortText.setText(R.string.singer_album_quality);
                        break;
                    default:
                        break;
                }
            }
        };
        // Same flow as the album listener; reloadSongSort also leaves edit mode before the rows
        // are cleared, and the next request asks for page 1 with the new sort.
        songSortListener = new SongSortTypePopup.SongSortListener() {
            @Override
            public void onSortTypeSelected(int sortType) {
                if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
                    return;
                }
                switch (sortType) {
                    case 1:
                        if (songSortType == 1) {
                            return;
                        }
                        songPage = 0;
                        songSortType = sortType;
                        reloadSongSort(1);
                        songSourceText.setText(R.string.singer_songs_hot);
                        break;
                    case 2:
                        if (songSortType == 2) {
                            return;
                        }
                        songPage = 0;
                        songSortType = sortType;
                        reloadSongSort(2);
                        songSourceText.setText(R.string.singer_songs_newest);
                        break;
                    case 3:
                        if (songSortType == 3) {
                            return;
                        }
                        songPage = 0;
                        songSortType = sortType;
                        reloadSongSort(3);
                        songSourceText.setText(R.string.singer_songs_quality);
                        break;
                    default:
                        break;
                }
            }
        };
        pendingTab = 0;
        playLaterHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // When several play-later animations finish close together, the first message adds
                // every queued position and clears the list, so later messages find nothing to
                // add.
                if (message.what == 1) {
                    for (Integer position : pendingPlayPositions) {
                        PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position.intValue()),
                                false, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                    pendingPlayPositions.clear();
                }
            }
        };
        lastClickedTime = 0L;
        toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit-mode header taps enter edit mode; random play reads the current song array
                // and queues one shuffle on workThread.
                int id = view.getId();
                ClickEventTrace.reportHeaderSource(view.getId(), getContext(), getSourcePath());
                if (id == R.id.list_common_bar_header_editmode) {
                    turnToEditMode();
                } else if (id == R.id.list_common_bar_header_randomplay) {
                    songs = songAdapter.getSongArray();
                    // Only an array that exists and is empty shows the empty-list toast;
                    // removeMessages keeps at most one shuffle request queued.
                    if (songs != null && songs.length == 0) {
                        showToast(R.string.emptyplaylist);
                        return;
                    }
                    workThread.removeMessages(5);
                    workThread.sendEmptyMessage(5);
                }
            }
        };
        listChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered in onActivityCreated for exactly these actions and unregistered in
                // onDestroyView; each branch either updates the song list, re-checks follow state
                // or reopens the add-to-playlist flow.
                String action = intent.getAction();
                if ("com.zaltatro.android.music.listchanged".equals(action)) {
                    // nothing to refresh here
                } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    // Hands the current track's hash and extension to the adapter, which it needs
                    // to mark the playing row once playback stops.
                    String hashValue = intent.getStringExtra("currentplayhashvalue");
                    String extName = intent.getStringExtra("currentplayextname");
                    if (hashValue != null && extName != null && songAdapter != null) {
                        songAdapter.setHashes(hashValue, extName);
                    }
                } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                        || "com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    // Local audio, cache completion or cache clearing all trigger work message 16,
                    // which rescans the song list for local copies and then redraws it.
                    workThread.sendEmptyMessage(16);
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    // nothing to refresh here
                } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    // logged in again: check the follow state
                    if (DebugLog.isDebug) {
                        DebugLog.d("SingerFollow", "\u91cd\u65b0\u767b\u5f55\uff0c\u68c0\u67e5\u5173\u6ce8\u72b6\u6001");
                    }
                    workThread.removeMessages(14);
                    workThread.sendEmptyMessage(14);
                    // A follow tap made while logged out set loginPending; after login, work
                    // message 15 sends the follow request. The flag is cleared either way, so it
                    // fires at most once per login prompt.
                    if (loginPending) {
                        workThread.removeMessages(15);
                        workThread.sendEmptyMessage(15);
                    }
                    loginPending = false;
                } else if ("action_login_activity_finish".equals(action)) {
                    // The login screen closed without a login, so the pending follow is dropped.
                    if (!LoginManager.isLoggedIn()) {
                        loginPending = false;
                    }
                } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                    // A null response makes releaseFollowState show the button as not followed.
                    releaseFollowState((FocusStateResponse) null);
                } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                    // The add-to menu stores a snapshot keyed by this class name; if that snapshot
                    // is still cached when the VIP state changes, the add-to-playlist dialog is
                    // shown for its songs and the cache is cleared so it opens only once.
                    SearchResultCache.SearchSnapshot searchRecord = SearchResultCache.getInstance().getCachedResult();
                    if (searchRecord != null
                            && searchRecord.getQuery().equals(OldSingerDetailFragment.this.getClass().getName())) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), searchRecord.getSongs(), -1L,
                                new CloudDialogCallback() {
                                    @Override
                                    public void onComplete() {}
                                }, "OldSingerDetailFragment");
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // On the song tab, a pending refresh after a tap redraws every row, otherwise
                    // only the location marker moves; on other tabs the adapter always redraws.
                    // The flag is cleared afterwards in every case.
                    if (getTab() == 0) {
                        if (songAdapter != null) {
                            if (listNeedsRefresh) {
                                songAdapter.notifyDataSetChanged();
                            } else {
                                getLocationViewDeleagate().updateLocation(songAdapter.getDatas());
                            }
                        }
                    } else {
                        songAdapter.notifyDataSetChanged();
                    }
                    listNeedsRefresh = false;
                }
            }
        };
        pagePath = "";
        bigImageLoaded = false;
        lastImageUrl = "";
        // Target for the 480-size head image: on success it hides the small head and shows the
        // bitmap full size. On failure UI message 15 runs loadBigHeadImage, which requests the
        // 120-size URL into smallHeadTarget.
        bigHeadTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                onBitmapReady((Bitmap) resource, animation);
            }

            public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                bigImageLoaded = true;
                smallHeadImg.setVisibility(View.GONE);
                singerHeadImg.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "loadBigSingerImage error" + lastImageUrl);
                }
                if (uiHandler != null && isAlive()) {
                    uiHandler.removeMessages(15);
                    uiHandler.sendEmptyMessage(15);
                }
            }
        };
        // Target for the 120-size image: it shows the bitmap in the small head, then sends it to
        // work message 12, which blurs it off the main thread and returns it through UI message
        // 16. removeMessages(12) keeps only the newest bitmap queued.
        smallHeadTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                onBitmapReady((Bitmap) resource, animation);
            }

            public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                bigImageLoaded = true;
                smallHeadImg.setVisibility(View.VISIBLE);
                smallHeadImg.setImageBitmap(bitmap);
                workThread.removeMessages(12);
                workThread.obtainMessage(12, bitmap).sendToTarget();
            }
        };
        searchTab = -1;
    }

    /**
     * Set from "is_from_my_fav" in applyFavArgs and read by work message 1.
     */
    public void setAlbumSelected(boolean isAlbumSelected) {
        this.albumSelected = isAlbumSelected;
    }

    public boolean isAlbumSelected() {
        return albumSelected;
    }

    /**
     * Starts page-load statistics here; the first-start, network and report marks follow in
     * onFragmentFirstStart, work message 1 and updateStatisticsStart. hbShareHelper exists only
     * when the share config is enabled, and every later use checks it for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statisticsDelegate = new StatisticsDelegate(ApmDataEnum.APM_TING_SINGER_SONGLIST);
        statisticsDelegate.start();
        UserVipHelper.setInt10082(2002);
        if (HbShareConfig.isEnabled()) {
            hbShareHelper = new HbShareHelper(getContext(), HbShareHelper.SOURCE_SINGER);
            hbShareHelper.init();
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
    }

    /**
     * Builds the three tab lists before inflating the layout. Tab 0 gets android.R.id.list and a
     * fixed row height; tab 1 passes height 0, so SingerListTabContentView measures its first row;
     * tab 2 is the info view. Only tab 0 goes into the root here, and onActivityCreated removes it
     * again before the swipe delegate gets all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean showPlayingBar = hasPlayingBar();
        Context kgContext = inflater.getContext();
        tabContentViews[0] = new SingerListTabContentView(kgContext, android.R.id.list,
                R.layout.singer_detail_song_empty_layout,
                getResources().getDimensionPixelSize(R.dimen.singer_detail_item_height_song), true,
                !showPlayingBar);
        tabContentViews[1] = new SingerListTabContentView(kgContext, -1, R.layout.singer_detail_song_empty_layout, 0,
                false, showPlayingBar);
        tabContentViews[2] = new SingerInfoTabContentView(kgContext, -1, R.layout.singer_detail_albummv_empty_layout,
                false, showPlayingBar);
        tabContentViews[0].setSelector(SkinEngine.getInstance().getListSelectorDrawable());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.singer_detail_fragment, container, false);
        root.addView(tabContentViews[0]);
        return root;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // In search mode the image URL is known only after the search result arrives, and UI
        // message 5 then calls refreshHeadImage.
        if (!headLoadPending && !isSearchByName) {
            loadHeadImage();
        }
        if (statisticsDelegate != null && statisticsDelegate.isRunning()) {
            statisticsDelegate.markFirstStart();
        }
    }

    /**
     * Reads the arguments, resolves the singer id and search mode, and wires the refresh bar and
     * share helper. It requires non-null arguments. The delegates enabled here must exist before
     * onActivityCreated calls initAdapters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIdentifier = ViperUtils.getPlayPath();
        singerInfo = (SingerInfo) getArguments().getParcelable("singer_info");
        singerSearch = getArguments().getString("singer_search");
        fansCount = getArguments().getLong("singer_fans", -1L);
        if (getArguments().containsKey("singer_song_sort_type")) {
            songSortType = getArguments().getInt("singer_song_sort_type");
        }
        locationViewContainer = view.findViewById(R.id.rl_location_view_container);
        scrollLayout = (KGScrollRelateLayout) view.findViewById(R.id.singer_detail_scroll_layout);
        singerHeadImg = (KGImageView) scrollLayout.findViewById(R.id.singer_detail_head_img);
        smallHeadImg = (ImageView) scrollLayout.findViewById(R.id.singer_detail_small_head_img);
        if (getArguments().containsKey("singer_id_search")) {
            singerIdSearch = getArguments().getInt("singer_id_search");
        }
        showMvTab = getArguments().getBoolean("singer_show_mv_tab", false);
        // Id precedence: SingerInfo.id, then "singer_id", then the search id. For example, with no
        // SingerInfo, no "singer_id" and a search id of 77, singerId becomes 77.
        if (singerInfo != null) {
            singerId = singerInfo.id;
        } else if (getArguments().containsKey("singer_id")) {
            singerId = getArguments().getLong("singer_id");
        } else if (singerIdSearch != Integer.MIN_VALUE) {
            singerId = singerIdSearch;
        }
        // With no usable id the head shows defaults, and showDefaultHead marks the fan-count,
        // follow and user-info loads as pending until a search supplies an id.
        if (singerId <= 0L) {
            showDefaultHead();
        }
        // Search mode means the page has a name or search id but no SingerInfo; UI message 5 turns
        // it off once the singer is found.
        if (singerInfo == null && (!TextUtils.isEmpty(singerSearch) || singerIdSearch != Integer.MIN_VALUE)) {
            isSearchByName = true;
        }
        if (!isSearchByName) {
            smallHeadImg.setImageResource(R.drawable.kg_slide__listen_menu_logout_default);
            loadHeadImage();
        } else {
            smallHeadImg.setImageResource(R.drawable.kg_slide__listen_menu_logout_default);
        }
        enableDelegates();
        rebinding = false;
        singerBillInfo = new SingerBillInfo();
        // Adds a fixed segment to the existing identifier (an empty prefix when it is missing) for
        // the play-bar entry, and replaces it outright for the music-identify entry.
        if (getArguments().getBoolean("from_play_bar")) {
            String identifier = getArguments().getString("key_identifier");
            String prefix = TextUtils.isEmpty(identifier) ? "" : identifier;
            getArguments().putString("key_identifier", prefix + "/\u6b4c\u624b\u5934\u50cf");
        } else if (getArguments().getBoolean("from_music_identify")) {
            getArguments().putString("key_identifier", "/\u542c\u6b4c\u8bc6\u66f2/\u6b4c\u66f2\u4fe1\u606f");
        }
        loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar = findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
                    return;
                }
                // Unlike refreshListener, this also swaps the refresh bar for the loading bar;
                // then it re-fetches the fan count (13) and follow state (14), reloads the user
                // info and force-reloads the current tab.
                loadingBar.setVisibility(View.VISIBLE);
                refreshBar.setVisibility(View.GONE);
                int tab = getSwipeViewDelegate().getCurrentTab();
                // forceRefresh makes the next song request restart the statistics with a separate
                // load type.
                forceRefresh = true;
                if (statisticsDelegate != null) {
                    statisticsDelegate.setForceRefresh(true);
                }
                workThread.removeMessages(13);
                workThread.sendEmptyMessage(13);
                workThread.removeMessages(14);
                workThread.sendEmptyMessage(14);
                loadSingerPageData();
                loadTabIfNeeded(tab, true);
            }
        });
        albumBannerLayout = (ViewGroup) findViewById(R.id.singer_detail_head_banner_album_layout);
        starLiveBannerLayout = (ViewGroup) findViewById(R.id.singer_detail_head_banner_starlive_layout);
        singerPresenter = new SingerBillPresenter(this);
        // Registers for the onEventMainThread handlers below; onDestroyView unregisters through
        // EventBus.getDefault().
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        initTitleBar();
        if (hbShareHelper != null) {
            hbShareHelper.bindView(view);
            hbShareHelper.setSingerId(singerId);
            hbShareHelper.setListener(this);
            hbShareHelper.setLocationDelegate(getLocationViewDeleagate());
        }
    }

    /**
     * Starts the title bar fully transparent; TitleAlphaHelper fades it in over the head content
     * height minus the color-change offset and status bar. Example: content 300 px, limit 80 and
     * status bar 24 give a 196 px range, fed by HeadScrollListener with scrollY minus
     * titleColorLimit.
     */
    private void initTitleBar() {
        getTitleDelegate().setTitleBarAlpha(0);
        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        int maxChangeLimit = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int contentHeight = (int) getResources().getDimension(R.dimen.detail_head_main_content_height);
        titleColorLimit = maxChangeLimit;
        titleBarHelper.setScrollRange(contentHeight - maxChangeLimit - statusBarHeight);
        titleBarHelper.setTargetView(getTitleDelegate().getTitleBar());
        titleBarHelper.setBackgroundView(getTitleDelegate().getTitleBar());
    }

    @Override
    public void onFragmentStop() {
        // Stops image loads while the page is hidden; onFragmentRestart resumes them and redraws
        // the adapters so paused images are requested again.
        Glide.with(this).pauseRequests();
        super.onFragmentStop();
    }

    @Override
    public void onFragmentRestart() {
        Glide.with(this).resumeRequests();
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged();
        }
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
        if (!isSearchByName) {
            refreshHeadImage();
        }
        super.onFragmentRestart();
    }

    /**
     * Creates the adapters and binds the head controls. It needs the list delegate from
     * enableDelegates and the sort bars from initSortBars, so onActivityCreated calls it after
     * both. One click listener serves the head image and the info button.
     */
    private void initAdapters(View view) {
        sourcePathCache = getSourcePath();
        albumAdapter = new SingerAlbumAdapter(this);
        albumAdapter.setFolderPath(ViperUtils.getPlayPath());
        infoAdapter = new InfoAdapter(this);
        detailAdapter = new SingerDetailAdapter(this, this);
        detailAdapter.setExpandListener((ExpandableTextView.Listener) tabContentViews[2]);
        if (singerInfo != null) {
            detailAdapter.setSingerId(singerInfo.id);
        }
        songAdapter = new SongListAdapter(this, false, null, getListDelegate(), null,
                QuickMenuHelper.createEditableSongMenuFromFragment(this), SongListAdapter.MODE_DEFAULT.shortValue());
        songAdapter.disableDownloadStatus();
        // The location marker follows the song adapter on tab 0's list; hbShareHelper gets the
        // delegate again because onViewCreated passed it the delegate before this one was enabled.
        locationHelper = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), songAdapter);
        enableLocationViewDeleagate(locationHelper, this, 3, true);
        getLocationViewDeleagate().init();
        if (hbShareHelper != null) {
            hbShareHelper.setLocationDelegate(getLocationViewDeleagate());
        }
        View singerInfoBtn = scrollLayout.findViewById(R.id.singer_detail_info_btn);
        singerRadioBtn = scrollLayout.findViewById(R.id.play_singer_radio_btn);
        focusBtn = (ImageButton) scrollLayout.findViewById(R.id.play_singer_focus_btn);
        focusNumText = (TextView) scrollLayout.findViewById(R.id.singer_focus_num);
        singerNameText = (TextView) scrollLayout.findViewById(R.id.singer_detail_name);
        View.OnClickListener singerInfoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.singer_detail_info_btn) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_INFO_BTN_CLICK));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_HEAD_CLICK));
                }
                // Taps within 500 ms of the last share tap are ignored; after that the dialog
                // opens only with singer info, a network connection and no dialog already open.
                if (System.currentTimeMillis() - lastClickedTime < 500L) {
                    return;
                }
                if (!dialogOpen && singerInfo != null && SystemUtils.isNetworkConnected(getContext())) {
                    dialogOpen = true;
                    // Intro fallback order: detailIntro, then intro, then a fixed text.
                    String description = "\u8be5\u6b4c\u624b\u6682\u65e0\u4ecb\u7ecd\u8d44\u6599";
                    if (!TextUtils.isEmpty(singerInfo.detailIntro)) {
                        description = singerInfo.detailIntro;
                    } else if (!TextUtils.isEmpty(singerInfo.intro)) {
                        description = singerInfo.intro;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("singer", singerInfo.name);
                    bundle.putString("description", description);
                    // The dialog gets the 480-size image URL.
                    bundle.putString("imageurl", buildImageUrl(singerInfo.imgUrl, false));
                    bundle.putString("path", pagePath);
                    bundle.putInt("type", BillInfoDetailDialog.TYPE_SINGER);
                    BillInfoDetailDialog dialog = new BillInfoDetailDialog(OldSingerDetailFragment.this, bundle,
                            getSourcePath());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            dialogOpen = false;
                        }
                    });
                    dialog.show();
                }
            }
        };
        singerHeadImg.setOnClickListener(singerInfoClick);
        singerInfoBtn.setOnClickListener(singerInfoClick);
        singerRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "clicked");
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_RADIO_CLICK)
                        .setSource(getSourcePath()));
                // Checks run in order: offline mode, no network, the IP check, mobile data
                // confirmation. Confirming continues with work message 9.
                if (singerInfo != null && !TextUtils.isEmpty(singerInfo.name)) {
                    if (!LoginManager.isOnlineMode()) {
                        SystemUtils.showOfflineDialog(getContext());
                        return;
                    }
                    if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
                        KGApplication.showMsg(getString(R.string.no_network));
                        return;
                    }
                    if (!IpCheckHelper.isIpForbidden()) {
                        IpCheckHelper.showForbiddenTip(1001);
                        return;
                    }
                    // Confirming the mobile-data dialog sends the same work message as the direct
                    // path.
                    if (SystemUtils.needMobileDataConfirm(getApplicationContext())) {
                        SystemUtils.showMobileDataDialog(getActivity(), "\u7ee7\u7eed\u64ad\u653e",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        workThread.sendEmptyMessage(9);
                                    }
                                });
                        return;
                    }
                    workThread.sendEmptyMessage(9);
                    return;
                }
                showToast("\u672a\u83b7\u53d6\u5230\u6b4c\u624b\u4fe1\u606f");
            }
        });
        // Logged-out taps open login and mark the follow as pending. Logged-in taps either confirm
        // an unfollow through a dialog or send follow request 15 right away, and the two flags
        // block repeats until a result or dismissal.
        focusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                if (UserVipHelper.getUserId() <= 0L) {
                    KGSystemUtil.startLoginFragment(getContext(), false, false);
                    loginPending = true;
                    return;
                }
                if (singerInfo != null && !TextUtils.isEmpty(singerInfo.name)) {
                    if (followClickable && followRequestable) {
                        followClickable = false;
                        if (followed) {
                            showUnfocusDialog();
                        } else {
                            followRequestable = false;
                            workThread.sendEmptyMessage(15);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                                    EasyTraceIds.SINGER_FOLLOW).setSource(getSourcePath()));
                        }
                    }
                    return;
                }
                showToast("\u672a\u83b7\u53d6\u5230\u6b4c\u624b\u4fe1\u606f");
            }
        });
        // The info tab forwards item clicks to onItemClick.
        tabContentViews[2].setOnItemClickListener(this);
        initUserInfoClick();
        headImgHeight = getResources().getDimensionPixelSize(R.dimen.singer_detail_head_img_height_new);
        // Both color limits are pixel offsets plus the status bar height, so they are measured
        // from the top of the screen.
        colorLimitTop = getResources().getDimensionPixelSize(R.dimen.singer_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
        colorLimitSpecial = getResources().getDimensionPixelSize(R.dimen.special_title_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // One listener serves all three tabs, so scrolling any of them moves the shared head.
        HeadScrollListener listener = new HeadScrollListener(scrollLayout);
        for (SingerDetailTabContentViewBase tab : tabContentViews) {
            tab.setOnScrollListener(listener);
        }
    }

    /**
     * The row works only with a network connection and a positive guestUserId; it opens the user's
     * own center when the linked account is the logged-in user, otherwise that account's center.
     */
    private void initUserInfoClick() {
        userInfoLayout = scrollLayout.findViewById(R.id.kg_singer_userinfo_layout);
        dividerLine = scrollLayout.findViewById(R.id.divider_line);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.ensureNetworkAvailable(getContext()) && guestUserId > 0L) {
                    if (LoginManager.isLoggedIn() && UserVipHelper.getUserId() == guestUserId) {
                        UserCenterNavigator.openUserCenter(OldSingerDetailFragment.this, "\u6b4c\u624b\u9875");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("guest_user_id", guestUserId);
                        bundle.putString("user_info_source_page", "\u6b4c\u624b\u9875");
                        NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) OldSingerDetailFragment.this,
                                bundle);
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                            CommonEasyTraceIds.SINGER_USER_INFO_CLICK));
                }
            }
        });
    }

    /**
     * On confirm it marks a request in flight and sends work message 17, which reports through UI
     * message 19. The dismiss listener restores followClickable, while followRequestable stays
     * false until handleFollowResult.
     */
    private void showUnfocusDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_unfocus_singer, null);
        unfocusDialog = new PopDialog(getContext());
        unfocusDialog.setTitleVisible(true);
        unfocusDialog.setTitleVisible(false);
        unfocusDialog.setButtonMode(2);
        unfocusDialog.onDecorViewShown(view);
        unfocusDialog.setNegativeText(getContext().getString(R.string.unfocus_singer_cancel));
        unfocusDialog.setPositiveText(getContext().getString(R.string.unfocus_singer_btn));
        unfocusDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                followRequestable = false;
                workThread.sendEmptyMessage(17);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                        EasyTraceIds.SINGER_UNFOLLOW).setSource(getSourcePath()));
            }

            @Override
            public void onNegativeClick() {
                unfocusDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        unfocusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                followClickable = true;
            }
        });
        unfocusDialog.show();
    }

    /**
     * Runs on the main thread from UI message 9, after work message 9 has refreshed the singer
     * name; it sets the source path, key and tag on musicShareHelper and starts playByType from
     * the radio button. musicShareHelper is created in onActivityCreated.
     */
    private void shareSinger() {
        if (singerInfo != null) {
            musicShareHelper.setSourceTag(getSourcePath() + "/\u6b4c\u624b\u7535\u53f0");
            musicShareHelper.setRadioKey(singerInfo.name);
            musicShareHelper.setRadioTag(String.valueOf(singerInfo.id));
            musicShareHelper.playByType(singerRadioBtn, -1, 3, 101);
        }
    }

    /**
     * Runs on workThread. It fetches the detail at most once to refresh singerInfo.name; a failure
     * is only printed, and singerNameLoaded is still set, so later radio taps do not retry.
     */
    private void loadSingerInfo() {
        if (!singerNameLoaded) {
            if (singerInfo != null) {
                try {
                    SingerApi.SingerResponse result = SingerApi.getSingerDetail(singerInfo.id);
                    singerInfo.name = result.singer.name;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                singerNameLoaded = true;
            }
        }
    }

    /**
     * Reuses this fragment for another singer: clears every adapter, page counter and fetched
     * flag, puts every tab back into loading, re-reads the arguments and restarts the loads. Id
     * resolution here checks SingerInfo, then the search id, and otherwise uses 0.
     */
    private void resetForNewBundle(Bundle newArguments) {
        if (albumAdapter != null) {
            albumAdapter.clearData();
        }
        if (infoAdapter != null) {
            infoAdapter.clearData();
            infoAdapter.notifyDataSetChanged();
        }
        if (songAdapter != null) {
            songAdapter.clearData();
            songAdapter.notifyDataSetChanged();
        }
        if (detailAdapter != null) {
            detailAdapter.clearData();
            detailAdapter.notifyDataSetChanged();
        }
        if (songsHot != null) {
            songsHot.clear();
        }
        if (songsNewest != null) {
            songsNewest.clear();
        }
        if (songsQuality != null) {
            songsQuality.clear();
        }
        songPage = 0;
        extraCount = 0;
        albumPage = 0;
        detailPage = 0;
        detailFetched = false;
        bigImageLoaded = false;
        relatedLoaded = false;
        tabsFetched = false;
        albumsFetched = false;
        songsFetched = false;
        for (SingerDetailTabContentViewBase tabView : tabContentViews) {
            refreshTab(tabView);
        }
        rebinding = true;
        singerInfo = (SingerInfo) getArguments().getParcelable("singer_info");
        singerSearch = getArguments().getString("singer_search");
        if (getArguments().getBoolean("from_play_bar")) {
            String identifier = getArguments().getString("key_identifier");
            String prefix = TextUtils.isEmpty(identifier) ? "" : identifier;
            getArguments().putString("key_identifier", prefix + "/\u6b4c\u624b\u5934\u50cf");
        } else if (getArguments().getBoolean("from_music_identify")) {
            getArguments().putString("key_identifier", "/\u542c\u6b4c\u8bc6\u66f2/\u6b4c\u66f2\u4fe1\u606f");
        }
        if (getArguments().containsKey("singer_id_search")) {
            singerIdSearch = getArguments().getInt("singer_id_search");
        }
        if (singerInfo != null) {
            singerId = singerInfo.id;
        } else if (singerIdSearch != Integer.MIN_VALUE) {
            singerId = singerIdSearch;
        } else {
            singerId = 0L;
        }
        if (singerInfo == null && (!TextUtils.isEmpty(singerSearch) || singerIdSearch != Integer.MIN_VALUE)) {
            isSearchByName = true;
        }
        // Shows the button as not followed and hides the fan count until work messages 13 and 14
        // report for the new singer.
        releaseFollowState((FocusStateResponse) null);
        focusNumText.setVisibility(View.GONE);
        // With an id, the old fan-count and follow-state requests are dropped before new ones are
        // sent, so only the new singer's answers arrive.
        if (singerId <= 0L) {
            showDefaultHead();
        } else {
            workThread.removeMessages(13);
            workThread.removeMessages(14);
            workThread.sendEmptyMessage(13);
            workThread.sendEmptyMessage(14);
            loadSingerPageData();
        }
        if (isSearchByName) {
            getTitleDelegate().setTitle(singerSearch);
            getTitleDelegate().setMenuVisible(false);
        }
        // Tab 0 loads first; because detailFetched was cleared, this sends the detail or search
        // request before any song page.
        switchTab(0, false);
    }

    // message for the singer detail work: 4 loads by id, 6 searches by name
    private int getPageSize() {
        // Search mode or a missing id picks message 6.
        return !isSearchByName && singerId != 0L ? 4 : 6;
    }

    /**
     * Blanks the head and sets both pending flags, so a search result that supplies an id can
     * fetch the fan count, follow state and user info later.
     */
    private void showDefaultHead() {
        loadErrorPending = true;
        reloadPending = true;
        if (singerNameText != null) {
            singerNameText.setText("");
        }
        if (smallHeadImg != null) {
            smallHeadImg.setImageResource(R.drawable.kg_slide__listen_menu_logout_default);
        }
        if (singerHeadImg != null) {
            singerHeadImg.setDefaultImageResource(R.drawable.kg_singer_detail_default_icon);
        }
    }

    @Override
    public void onNewBundle(Bundle newArguments) {
        // resetForNewBundle needs the adapters, focusNumText and workThread that onActivityCreated
        // creates, so bundles arriving earlier are ignored.
        if (!viewsReady) {
            return;
        }
        resetForNewBundle(newArguments);
        super.onNewBundle(newArguments);
    }

    /**
     * Starts both worker loopers and uiHandler before anything sends to them, then builds the
     * tabs, receivers, sort bars and adapters. viewsReady becomes true only after initAdapters.
     * Tab 0 leaves the root before the swipe delegate takes it, since an Android view can have
     * only one parent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        singerDetailPresenter = new SingerDetailPresenter(this);
        HandlerThread thread = new HandlerThread("work thread", 10);
        thread.start();
        workThread = new WorkHandler(this, thread.getLooper());
        HandlerThread songHandlerThread = new HandlerThread("singer song thread", 10);
        songHandlerThread.start();
        songThread = new WorkHandler(this, songHandlerThread.getLooper());
        uiHandler = new UiHandler(this);
        getTitleDelegate().setTitle(getArguments().getString("title_key"));
        removeViewFromSkinEngine(findViewById(R.id.common_title_bar));
        getTitleDelegate().setSkinEnabled(false);
        searchLoadingBar = (LinearLayout) getView().findViewById(R.id.search_loading_bar);
        // Shared refresh button for all three tabs: re-fetches the fan count and follow state,
        // reloads user info and force-reloads whichever tab is showing.
        View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tab = getSwipeViewDelegate().getCurrentTab();
                if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
                    return;
                }
                forceRefresh = true;
                if (statisticsDelegate != null) {
                    statisticsDelegate.setForceRefresh(true);
                }
                workThread.removeMessages(13);
                workThread.sendEmptyMessage(13);
                workThread.removeMessages(14);
                workThread.sendEmptyMessage(14);
                loadSingerPageData();
                loadTabIfNeeded(tab, true);
            }
        };
        noResultView = (TextView) getView().findViewById(R.id.search_noresult_layout);
        // Must run before the loop below, which passes the scroll layout's limit height to each
        // tab.
        updateLimitHeight();
        for (SingerDetailTabContentViewBase tab : tabContentViews) {
            tab.setRefreshButtonOnClickListener(refreshListener);
            tab.setScrollHeaderLimitHeight(scrollLayout.getLimmitHeight());
            refreshTab(tab);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("action_login_activity_finish");
        BroadcastUtils.registerLocal(listChangeReceiver, filter);
        initSortBars();
        musicShareHelper = new NetRequestor(this, this, getSourcePath() + "/\u6b4c\u624b\u7535\u53f0");
        initAdapters(getView());
        viewsReady = true;
        ((ViewGroup) getView()).removeView(tabContentViews[0]);
        getSwipeViewDelegate().setTabViews(tabContentViews);
        getSwipeViewDelegate().getTabView()
                .setTabArrays(R.string.singer_song, R.string.singer_album, R.string.singer_detail);
        if (isSearchByName) {
            getTitleDelegate().setTitle(singerSearch);
            getTitleDelegate().setMenuVisible(false);
        }
        // "jump_to_tab" is honored only when the MV tab flag is off; otherwise tab 0 opens.
        switchTab(showMvTab || !getArguments().containsKey("jump_to_tab") ? 0 : getArguments().getInt("jump_to_tab"),
                false);
        // The fan count (13) and follow state (14) go on the song queue here, while later
        // refreshes use workThread.
        songThread.sendEmptyMessage(13);
        songThread.sendEmptyMessage(14);
        loadSingerPageData();
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabContentViews[getSwipeViewDelegate().getCurrentTab()].setSelection(0);
            }
        });
        applyFavArgs();
        // Offline at start, the refresh bar replaces the loading bar at once.
        if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
            showRefreshBar();
        }
        // Marks the extra detail part as loaded from the start, so tab 2 waits only for the
        // related and name results.
        markDetailLoaded();
    }

    /**
     * Reads "is_from_my_fav" into albumSelected, which work message 1 checks, and passes it to the
     * album adapter.
     */
    private void applyFavArgs() {
        if (getArguments() != null) {
            boolean isFromMyFavorite = getArguments().getBoolean("is_from_my_fav", false);
            setAlbumSelected(isFromMyFavorite);
            if (albumAdapter != null) {
                albumAdapter.setFromMyFav(isFromMyFavorite);
            }
        }
    }

    /**
     * Binds the song edit bar and album sort bar, shows the label for the current song sort, and
     * wires both sort popups. Random play goes through the play-mode delegate when one exists,
     * otherwise through toolbarClickListener.
     */
    private void initSortBars() {
        songEditBar = (SkinMainFramLyout) scrollLayout.findViewById(R.id.singer_detail_song_edit_bar);
        albumSortBar = (SkinMainFramLyout) scrollLayout.findViewById(R.id.singer_detail_album_sort_bar);
        songHeaderBar = songEditBar.findViewById(R.id.common_bar_header_bg);
        songHeaderBar.findViewById(R.id.common_floater_view_bar_all_favorite).setVisibility(View.GONE);
        View playRandom = songHeaderBar.findViewById(R.id.list_common_bar_header_randomplay);
        songSourceLayout = scrollLayout.findViewById(R.id.singer_detail_song_source_layout);
        albumSourceLayout = scrollLayout.findViewById(R.id.singer_detail_album_source_layout);
        songSourceText = (TextView) scrollLayout.findViewById(R.id.singer_detail_song_source_text);
        albumSortText = (TextView) scrollLayout.findViewById(R.id.singer_detail_album_sort_text);
        songSourceLayout.setVisibility(View.VISIBLE);
        switch (songSortType) {
            case 1:
                songSourceText.setText(R.string.singer_songs_hot);
                break;
            case 2:
                songSourceText.setText(R.string.singer_songs_newest);
                break;
            case 3:
                songSourceText.setText(R.string.singer_songs_quality);
                break;
            default:
                break;
        }
        initSongSortPopup();
        initAlbumSortPopup();
        songSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songSortPopup != null) {
                    songSortPopup.showWithSelection(songSourceLayout, songSortType);
                }
            }
        });
        albumSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumSortPopup != null) {
                    albumSortPopup.showWithSelection(albumSourceLayout, albumSortType);
                }
            }
        });
        songHeaderBar.findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(toolbarClickListener);
        songHeaderBar.findViewById(R.id.list_common_bar_header_line).setVisibility(View.VISIBLE);
        editModeHeaderBg = songEditBar.findViewById(R.id.common_bar_edit_mode_header_bg);
        editModeHeaderBg.setOnClickListener(toolbarClickListener);
        editModeHeaderBg.setVisibility(View.GONE);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(playRandom, getSourcePath());
        } else {
            playRandom.setOnClickListener(toolbarClickListener);
        }
    }

    /**
     * The arrow is highlighted while a finger is down; the touch listener returns false, so the
     * layout's click listener still opens the popup.
     */
    private void initSongSortPopup() {
        songSortPopup = new SongSortTypePopup(getContext(), songSortListener);
        final ImageButton arrow = (ImageButton) findViewById(R.id.singer_song_sort_arrow);
        songSortPopup.setArrowButton(arrow);
        SongSortTypePopup.fixPopupScrollListener(songSortPopup);
        songSourceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrow.setSelected(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        arrow.setSelected(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initAlbumSortPopup() {
        albumSortPopup = new SingerAlbumSortPopup(getContext(), albumSortListener);
        final ImageButton arrow = (ImageButton) findViewById(R.id.singer_album_sort_arrow);
        albumSortPopup.setArrowButton(arrow);
        SingerAlbumSortPopup.fixPopupScrollListener(albumSortPopup);
        albumSourceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrow.setSelected(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        arrow.setSelected(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Clears the shown albums and puts tab 1 into loading before queuing work message 2; the
     * worker then sees an empty adapter and requests page albumPage + 1 with the albumSortType the
     * listener has already set.
     */
    private void reloadAlbumSort(int sortType) {
        albumAdapter.clearData();
        albumAdapter.notifyDataSetChanged();
        refreshTab(tabContentViews[1]);
        songThread.removeMessages(2);
        songThread.sendEmptyMessage(2);
    }

    /**
     * Leaves edit mode first, since the selection refers to rows about to be cleared, then clears
     * the songs and queues one new first-page request.
     */
    private void reloadSongSort(int sortType) {
        getEditModeDelegate().exitEditMode();
        songAdapter.clearData();
        songAdapter.notifyDataSetChanged();
        refreshTab(tabContentViews[0]);
        songThread.removeMessages(1);
        songThread.sendEmptyMessage(1);
    }

    /**
     * SingerDetailView callback; the loading bar stays until the current tab has also reported
     * through onTabShown.
     */
    @Override
    public void onBodyLoaded() {
        bodyReady = true;
        if (tabReady) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void onTabShown(int tab) {
        // Only the tab on screen counts; results for other tabs leave the loading bar as it is.
        if (tab != getTab()) {
            return;
        }
        tabReady = true;
        if (bodyReady) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void showRefreshBar() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets how far the head may scroll: the base height plus the visible banner, minus the status
     * bar on SDK 19 and above, plus 1. Example: base 200, album banner 80 and status bar 24 give
     * 257.
     */
    public void updateLimitHeight() {
        int height;
        if (albumBannerLayout.getVisibility() == View.VISIBLE) {
            height = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.singer_detail_head_limitheight_height_new) + getAlbumBannerHeight();
        } else if (starLiveBannerLayout.getVisibility() == View.VISIBLE) {
            height = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.singer_detail_head_limitheight_height_new)
                    + getStarLiveBannerHeight();
        } else {
            height = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.singer_detail_head_limitheight_height_new);
        }
        if (SystemUtils.getSdkVersion() >= 19) {
            scrollLayout.setLimitHeight(height - SystemUtils.getStatusBarHeight(KGCommonApplication.getContext()) + 1);
        } else {
            scrollLayout.setLimitHeight(height);
        }
    }

    public int getAlbumBannerHeight() {
        return getContext().getResources()
                .getDimensionPixelOffset(R.dimen.discovery_singer_detail_banner_album_height);
    }

    public int getStarLiveBannerHeight() {
        return getContext().getResources()
                .getDimensionPixelOffset(R.dimen.discovery_singer_detail_banner_starlive_height);
    }

    /**
     * The share flow reports a follow; if it is for this singer and the button still shows not
     * followed, the follow success path runs without a network request.
     */
    public void onEventMainThread(HbShareEvent hbShareEvent) {
        if (!followed && hbShareEvent.singerId == getEffectiveSingerId()) {
            setFollowed(true);
            updateFollowerCount(true);
            postFollowEvent(true);
            postFollowStateChange(true);
        }
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (hbShareHelper != null) {
            hbShareHelper.onFragmentPause();
        }
    }

    /**
     * Restores this page's play path whenever the page returns to the foreground.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ViperUtils.setPlayPath(pageIdentifier);
        if (hbShareHelper != null) {
            hbShareHelper.onFragmentResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hbShareHelper != null) {
            hbShareHelper.onResume();
        }
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hbShareHelper != null) {
            hbShareHelper.onPause();
        }
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Tears down what onActivityCreated and onViewCreated set up: the receiver, popups, requester,
     * both loopers and the presenter. uiHandler's queue is emptied before the workers quit, so no
     * queued result reaches a destroyed view.
     */
    @Override
    public void onDestroyView() {
        UserVipHelper.setInt10082(2006);
        BroadcastUtils.unregisterReceiver(listChangeReceiver);
        if (songSortPopup != null && songSortPopup.isShowing()) {
            songSortPopup.dismiss();
            songSortPopup = null;
        }
        if (albumSortPopup != null && albumSortPopup.isShowing()) {
            albumSortPopup.dismiss();
            albumSortPopup = null;
        }
        if (musicShareHelper != null) {
            musicShareHelper.release();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        releaseHandler(workThread);
        releaseHandler(songThread);
        if (songEditBar != null) {
            songEditBar.resetBackground();
        }
        if (albumSortBar != null) {
            albumSortBar.resetBackground();
        }
        if (singerPresenter != null) {
            singerPresenter.release();
        }
        EventBus.getDefault().unregister(this);
        if (hbShareHelper != null) {
            hbShareHelper.onDestroyView();
        }
        ViperUtils.trimPathAfter("/\u6b4c\u624b\u9875");
        ViperUtils.setOverridePath((String) null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hbShareHelper != null) {
            hbShareHelper.onDestroy();
        }
    }

    /**
     * Drops queued messages and quits the looper, which ends its HandlerThread; a request already
     * running finishes, and the isAlive checks in both handlers drop its result.
     */
    public void releaseHandler(WorkHandler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (handler.getLooper() != null) {
                handler.getLooper().quit();
            }
        }
    }

    private boolean isTabVisible() {
        int tab = getSwipeViewDelegate().getCurrentTab();
        // Covers the song and album tabs, plus -1.
        return -1 <= tab && tab <= 1;
    }

    /**
     * The normal song header shows only on the song or album tab, after tab 0 has loaded at least
     * one song, and outside edit mode.
     */
    private void updateEditBar() {
        boolean visible = !tabContentViews[0].isLoading() && getTabItemCount(0) > 0 && isTabVisible()
                && !getEditModeDelegate().isEditing();
        ViewUtils.setVisible(songHeaderBar, visible);
    }

    /**
     * Enables the delegates in order: play mode, title, list (attached to tab 0), edit mode, song
     * source and swipe. The list delegate must exist before initAdapters reads its list view.
     */
    private void enableDelegates() {
        enablePlayModeDelegate();
        enableTitleDelegate(null);
        getTitleDelegate().setShareListener(this);
        getTitleDelegate().setMenuVisible(false);
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View itemView, int position, long id) {
                UserVipHelper.setChargeSourcePath("\u6b4c\u624b");
                boolean hasNetwork = SystemUtils.isNetworkConnected(getApplicationContext());
                boolean isOnline = LoginManager.isOnlineMode();
                boolean playLocalFirst = CommonSettingPrefs.getInstance().isTrafficProtected();
                // With no network, offline mode or the traffic-protection setting on, tapping the
                // current playing song pauses it, and a song that is not local and has no file at
                // the preferred quality stops with a toast or dialog.
                if (!hasNetwork || !isOnline || playLocalFirst) {
                    int songIndex = position - listView.getHeaderViewsCount();
                    if (songIndex < songAdapter.getCount()) {
                        KGSong song = songAdapter.getSong(songIndex);
                        if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }
                        boolean isLocal = song != null && song.isLocalSong();
                        if (LocalSongDao.checkQualityAvailable(song, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1
                                && !isLocal) {
                            if (!hasNetwork) {
                                showToast(R.string.no_network);
                                return;
                            }
                            if (!isOnline) {
                                SystemUtils.showOfflineDialog(getContext());
                                return;
                            }
                            if (SystemUtils.needMobileDataConfirm(getContext())) {
                                SystemUtils.showMobileDataTip(getContext(), "\u7ee7\u7eed\u64ad\u653e");
                                return;
                            }
                        }
                    }
                }
                // List positions include headers; for example, position 5 with 2 header views is
                // adapter index 3.
                final int index = position - listView.getHeaderViewsCount();
                if (index < songAdapter.getCount()) {
                    KGSong song = songAdapter.getSong(index);
                    notifyDataSetChanged(songAdapter);
                    // Tapping the current song toggles play and pause; any other song moves the
                    // progress indicator to the tapped row and plays after the fly animation.
                    if (PlaybackServiceUtil.isCurrentSong(song)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        lastPlayedIndex = index;
                    } else if (lastPlayedIndex == index && PlaybackServiceUtil.isCurrentSong(song)) {
                        View childAt = listView.getChildAt(index - listView.getFirstVisiblePosition()
                                + listView.getHeaderViewsCount());
                        View animView = childAt == null ? itemView : childAt;
                        FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), animView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    } else {
                        // getChildAt counts from the first visible row; for example,
                        // lastClickedIndex 7, 2 headers and first visible position 4 give child 5.
                        // A scrolled-away row returns null and is skipped.
                        View lastChild = listView.getChildAt(lastClickedIndex - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                        if (lastChild != null && lastChild.findViewById(android.R.id.progress) != null) {
                            lastChild.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        if (itemView.findViewById(android.R.id.progress) != null) {
                            itemView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }
                        lastClickedIndex = index;
                        if (song != null) {
                            View childAt = listView.getChildAt(index - listView.getFirstVisiblePosition()
                                    + listView.getHeaderViewsCount());
                            View animView = childAt == null ? itemView : childAt;
                            FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), animView,
                                    new FlyAnimationUtil.AnimationCallback() {
                                        @Override
                                        public void onAnimationFinished() {
                                            // The array is read again when the animation ends;
                                            // every song is tagged with the source type and path,
                                            // and playAll starts the whole list at the tapped
                                            // index.
                                            KGSong[] allSongs = songAdapter.getSongArray();
                                            if (allSongs != null && allSongs.length > 0) {
                                                KGSong[] clicked = new KGSong[1];
                                                clicked[0] = allSongs[index];
                                                BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(
                                                        clicked[0].getHashValue(), "", clicked[0].getMixId()));
                                                if (allSongs.length > index && allSongs[index] != null) {
                                                    allSongs[index].setPlayClicked(true);
                                                }
                                                for (KGSong item : allSongs) {
                                                    item.sourceType = 1016;
                                                    item.setSourcePath(ViperUtils.getPlayPath()
                                                            + "/\u5355\u66f2");
                                                }
                                                PlaybackServiceUtil.playAll(getContext(), allSongs, index, -3L,
                                                        getPagePath(), getContext().getMusicFeesDelegate());
                                            }
                                        }
                                    });
                            lastPlayedIndex = index;
                        }
                    }
                }
                // Makes the next track-change broadcast redraw every row.
                listNeedsRefresh = true;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {
                boolean isBuy = false;
                // Menu actions report with the song tab's source path.
                String sourcePath = getSourcePathWithTab(0);
                ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(), sourcePath);
                int itemId = item.getItemId();
                if (itemId == R.id.pop_rightmenu_addto) {
                    KGSong song = songAdapter.getSong(position);
                    List<KGSong> list = new ArrayList<>();
                    list.add(song);
                    // Stores the song under this class name, so the VIP-change broadcast can show
                    // the playlist dialog again for it.
                    SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                            OldSingerDetailFragment.this.getClass().getName(), KGMusic.toMusicList(list)));
                    KGSystemUtil.addToPlayList(getContext(), song, -1L, "OldSingerDetailFragment");
                } else if (itemId == R.id.pop_rightmenu_shareto) {
                    if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        SystemUtils.showOfflineDialog(getContext());
                        return;
                    }
                    ShareSong shareSong = ShareSong.fromSong(songAdapter.getSong(position));
                    shareSong.statSource = "14";
                    shareSong.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), shareSong, null);
                } else if (itemId != R.id.pop_rightmenu_download
                        && itemId != R.id.pop_rightmenu_single_buy
                        && itemId != R.id.pop_rightmenu_download_fee) {
                    if (itemId == R.id.pop_rightmenu_playlater) {
                        // The position is queued now and added when the fly animation ends,
                        // through playLaterHandler message 1.
                        pendingPlayPositions.add(Integer.valueOf(position));
                        FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                playLaterHandler.sendEmptyMessage(1);
                            }
                        });
                    } else if (itemId == R.id.pop_rightmenu_play) {
                        PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position), true,
                                getPagePath(), getContext().getMusicFeesDelegate());
                    } else if (itemId == R.id.pop_rightmenu_comment) {
                        KGSong song = songAdapter.getSong(position);
                        CommentMenuHelper.openComments(OldSingerDetailFragment.this, song.getHashValue(),
                                song.getDisplayName(), 3, null, "\u64ad\u653e\u5c55\u5f00\u680f", song);
                    } else if (itemId == R.id.pop_rightmenu_info) {
                        ConfirmDialogHelper.showScannedMusicConfirmDialog((KGMusic) songAdapter.getSong(position).getMusic(),
                                (DelegateFragment) OldSingerDetailFragment.this);
                    } else if (itemId == R.id.pop_rightmenu_match_mv) {
                        MvPlaybackHelper mvMatchHelper = new MvPlaybackHelper(OldSingerDetailFragment.this);
                        String path = getSourcePath();
                        mvMatchHelper.playSongs(songAdapter.getDatas(), path, position, 2);
                    } else if (itemId == R.id.pop_rightmenu_accom) {
                        startKtvRecord(position);
                    } else if (itemId == R.id.pop_rightmenu_fav) {
                        MyFavUtils.getInstance().toggleFavorite(getPageKey(), songAdapter.getSong(position).getMusic(),
                                "OldSingerDetailFragment", getContext().getMusicFeesDelegate());
                    }
                } else {
                    KGSong song = songAdapter.getSong(position);
                    if (itemId == R.id.pop_rightmenu_single_buy) {
                        isBuy = true;
                    }
                    if (song != null) {
                        // Before downloading, the song gets a singer-based source path and a fee
                        // source; single purchase sets isBuy.
                        song.setSourcePath("/" + getSingerName() + "/\u5355\u66f2");
                        song.setFeeSource(10007);
                        String downloadPath = CommonConstants.resolvePath("/viper/down_c/default/");
                        downloadMusicWithSelector(song, downloadPath, isBuy);
                        UserVipHelper.setChargeSourcePath("\u6b4c\u624b");
                    }
                }
            }

            // Needs a network connection and online mode; the recording starts from the song's
            // singer, track name and hash, with a media path built from this page's source path.
            private void startKtvRecord(int position) {
                if (!SystemUtils.isNetworkConnected(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    SystemUtils.showOfflineDialog(getActivity());
                    return;
                }
                KGSong song = songAdapter.getSong(position);
                if (song != null) {
                    InterviewLauncher.startKtvRecord(song.getSingerName(), song.getTrackName(), song.getHashValue(),
                            getActivity(), "ktv_ting_yueku_singer_gorecord",
                            MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
                                    .addSegment("\u6b4c\u624b\u8be6\u60c5").toString());
                }
            }

            @Override
            public boolean isItemMenuEnabled(int position) {
                // The row one past the last song (index equal to the count) keeps its menu; song
                // rows lose it only for local songs.
                int index = position - getListDelegate().getListView().getHeaderViewsCount();
                if (index == songAdapter.getCount()) {
                    return true;
                }
                KGSong song = songAdapter.getSong(index);
                return song == null || !song.isLocalSong();
            }

            @Override
            public void onItemSelected(int position) {}
        });
        getListDelegate().attachListView(tabContentViews[0]);
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void downloadMusicWithSelector(KGSong[] selectedSongs, String path) {
                if (DebugLog.isDebug) {
                    DebugLog.i("EditDownload", "\u591a\u9009\u4e0b\u8f7d");
                }
                UserVipHelper.setChargeSourcePath("\u6b4c\u624b");
            }

            // Leaving edit mode hides the edit header, brings back the location marker when
            // available, and recomputes both header and marker visibility.
            @Override
            public void onEditModeExit() {
                if (editModeHeaderBg != null) {
                    editModeHeaderBg.setVisibility(View.GONE);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                    getLocationViewDeleagate().show();
                }
                updateEditBar();
                refreshEditMode();
            }

            @Override
            public void onTitleChanged(String title) {}

            @Override
            public void onAllCheckedChanged(boolean selectAll) {}

            @Override
            public void onCheckToggled() {}
        });
        enableSongSourceDelegate();
        enableSwipeViewDelegate(new DelegateListener.OnDelegateListener() {
            @Override
            public void onTabSelected(int tab) {
                // The album tab shows the album sort bar; the other tabs show the song edit bar.
                if (tab == 1) {
                    songEditBar.setVisibility(View.GONE);
                    albumSortBar.setVisibility(View.VISIBLE);
                } else {
                    albumSortBar.setVisibility(View.GONE);
                    songEditBar.setVisibility(View.VISIBLE);
                }
                switchTab(tab, true);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Slides the song edit bar and location marker with page 0. Example: pager width
                // 1080, position 0 and offset 0.5 give -540, half off screen; on page 1 it is
                // fully off.
                float translation = getSwipeViewDelegate().getPagerView().getWidth() * (0 - position - offset);
                songEditBar.setTranslationX(translation);
                locationViewContainer.setTranslationX(translation);
                // Cancels touches in progress on every tab, then aligns the other tabs with the
                // one being dragged.
                cancelTouches();
                syncOtherTabs(tabContentViews[position]);
            }

            @Override
            public void onPageSelectedAfterAnimation(int tab) {
                // Edit mode only applies to the song tab, so it ends whenever a page settles.
                getEditModeDelegate().exitEditMode();
                updateEditBar();
                refreshEditMode();
                int current = getSwipeViewDelegate().getCurrentTab();
                syncOtherTabs(tabContentViews[current]);
            }

            @Override
            public void onTabReselected(int tab) {}
        });
        initDelegates();
    }

    private void hideLoadingBars() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
    }

    /**
     * Moves a tab from loading to its final state and returns whether every item is loaded. Total
     * 0 shows the empty text. Example: 20 of 50 songs shows the loading footer, passes
     * Integer.MIN_VALUE to the statistics footer and returns false.
     */
    private boolean loadTabPage(int tab, int emptyTextRes) {
        SingerDetailTabContentViewBase tabView = tabContentViews[tab];
        updateEditBar();
        refreshEditMode();
        boolean loadFinished = true;
        updateStatisticsStart(tab, true);
        int totalCount = getTabTotalCount(tab);
        if (totalCount == 0) {
            tabView.showEmpty(emptyTextRes);
            tabView.updateFooterSpace();
            scrollToTop(tabView);
            hideLoadingBars();
            return true;
        }
        int itemCount = getTabItemCount(tab);
        if (itemCount < totalCount) {
            loadFinished = false;
        }
        int statisticsCount = !loadFinished ? Integer.MIN_VALUE : itemCount;
        tabView.setListLoadingFooterViewVisibility(!loadFinished);
        tabView.showList();
        tabView.setListStatisticsFooterVisibility(statisticsCount);
        tabView.updateFooterSpace();
        scrollToTop(tabView);
        return loadFinished;
    }

    private int getTabItemCount(int tab) {
        switch (tab) {
            case 0:
                return songAdapter.getCount();
            case 1:
                return albumAdapter.getCount();
            case 2:
                return detailAdapter.getCount();
            default:
                Preconditions.fail();
                return 0;
        }
    }

    /**
     * With no SingerInfo every total is 0, so loadTabPage shows the empty state. The detail tab
     * always counts as one item.
     */
    private int getTabTotalCount(int tab) {
        if (singerInfo == null) {
            return 0;
        }
        switch (tab) {
            case 0:
                return singerInfo.songCount;
            case 1:
                return singerInfo.albumCount;
            case 2:
                return 1;
            default:
                Preconditions.fail();
                return 0;
        }
    }

    private void loadSongs() {
        getListDelegate().setAdapter(songAdapter);
        // When every song is loaded the location marker is told there are no more pages.
        if (loadTabPage(0, R.string.singer_detail_empty_string_no_song)) {
            getLocationViewDeleagate().setHasMore(false);
        }
    }

    /**
     * Runs after the list has laid out the new rows. The first page locates the playing song and
     * scrolls to it; later pages only update the marker.
     */
    private void postLocationUpdate(final boolean firstPage) {
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                if (firstPage) {
                    getLocationViewDeleagate().locate(songAdapter.getDatas(), true, true);
                } else {
                    getLocationViewDeleagate().updateLocation(songAdapter.getDatas());
                }
            }
        });
    }

    /**
     * Reports statistics only for the song tab while a run is active; succeed goes to
     * setManualRefresh, and the force-refresh mark is cleared after the report.
     */
    private void updateStatisticsStart(int tab, boolean succeed) {
        if (tab == 0) {
            if (statisticsDelegate != null && statisticsDelegate.isRunning()) {
                int from = StatisticsDelegate.fromPageSource(getArguments() != null
                        ? getArguments().getString("apm_from_page_source") : null);
                statisticsDelegate.setManualRefresh(succeed);
                statisticsDelegate.setFromPage(from);
                statisticsDelegate.report();
                statisticsDelegate.setForceRefresh(false);
            }
        }
    }

    private void loadAlbumTab() {
        // Resumes image requests that onFragmentStop may have paused, so album covers load.
        Glide.with(this).resumeRequests();
        tabContentViews[1].setAdapter(albumAdapter);
        loadTabPage(1, R.string.singer_detail_empty_string_no_album);
    }

    private boolean detailAndRelatedLoaded() {
        return extraLoaded && relatedLoaded && detailLoaded;
    }

    /**
     * Synchronized, so the three result paths that call it do not interleave. It sets the bill
     * info only while the adapter is empty, then binds the detail tab and reports it shown.
     */
    private synchronized void tryLoadSingerDetail() {
        if (detailAndRelatedLoaded()) {
            if (detailAdapter.getDatas().size() == 0) {
                detailAdapter.setBillInfo(singerBillInfo);
                detailAdapter.notifyDataSetChanged();
            }
            setDetailAdapter();
            onTabShown(2);
        }
    }

    private void setDetailAdapter() {
        tabContentViews[2].setAdapter(detailAdapter);
        loadTabPage(2, R.string.singer_detail_empty_string_no_detail);
    }

    /**
     * Puts the tab into its refresh state, leaves edit mode and scrolls the tab to line up with
     * the head; for tab 0 it also reports failed statistics.
     */
    private void refreshTabWithError(int tab) {
        updateStatisticsStart(tab, false);
        SingerDetailTabContentViewBase tabView = tabContentViews[tab];
        tabView.showRefresh();
        getEditModeDelegate().exitEditMode();
        updateEditBar();
        refreshEditMode();
        tabView.updateFooterSpace();
        scrollToTop(tabView);
    }

    /**
     * Offline, shows the network tip and the tab's refresh state and returns false.
     */
    private boolean checkNetworkForTab(int tab) {
        if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
            refreshTabWithError(tab);
            return false;
        }
        return true;
    }

    private static void sendSingleMessage(Handler handler, int what) {
        // Removing first keeps at most one pending message of each code.
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    private void refreshAndSend(Handler handler, int tab, int what) {
        refreshAndSendMany(handler, tab, what, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * A null tab is ignored; otherwise the loading state is shown and the list lines up with the
     * head.
     */
    private void refreshTab(SingerDetailTabContentViewBase tabView) {
        if (tabView == null) {
            return;
        }
        tabView.showLoading();
        tabView.updateFooterSpace();
        scrollToTop(tabView);
    }

    /**
     * Integer.MIN_VALUE marks an unused message slot, so the detail tab can queue three codes and
     * other tabs just one.
     */
    private void refreshAndSendMany(Handler handler, int tab, int first, int second, int third) {
        refreshTab(tabContentViews[tab]);
        if (first != Integer.MIN_VALUE) {
            sendSingleMessage(handler, first);
        }
        if (second != Integer.MIN_VALUE) {
            sendSingleMessage(handler, second);
        }
        if (third != Integer.MIN_VALUE) {
            sendSingleMessage(handler, third);
        }
    }

    /**
     * The location marker shows only on the song or album tab when tab 0 has loaded songs, the
     * marker has something to show and edit mode is off.
     */
    private void refreshEditMode() {
        if (isTabVisible() && !tabContentViews[0].isLoading() && getTabItemCount(0) > 0
                && getLocationViewDeleagate().isAvailable() && !getEditModeDelegate().isEditing()) {
            getLocationViewDeleagate().show();
        } else {
            getLocationViewDeleagate().hide();
        }
    }

    private void switchTabLoad(int tab) {
        loadTabIfNeeded(tab, false);
    }

    /**
     * Before the detail is fetched, this only sends message 4 or 6 on workThread (after a network
     * check). Afterwards, a network check applies only when the tab has nothing shown, and a
     * running request blocks a new one. Songs and albums go on songThread as 1 and 2; the detail
     * tab sends 10, 11 and 18 on workThread.
     */
    private void loadTabIfNeeded(int tab, boolean force) {
        if (!detailFetched) {
            if (!checkNetworkForTab(tab)) {
                return;
            }
            refreshAndSend(workThread, tab, getPageSize());
            return;
        }
        SingerDetailTabContentViewBase tabView = tabContentViews[tab];
        int itemCount = getTabItemCount(tab);
        boolean empty = tabView.isLoading() || itemCount <= 0;
        if (empty && !checkNetworkForTab(tab)) {
            return;
        }
        if (isTabLoading(tab)) {
            return;
        }
        if (tab == 0 && (!songsFetched || force)) {
            refreshAndSend(songThread, 0, 1);
        } else if (tab == 1 && (!albumsFetched || force)) {
            refreshAndSend(songThread, 1, 2);
        } else if (tab == 2 && (!detailAndRelatedLoaded() || force)) {
            refreshAndSendMany(workThread, 2, 10, 11, 18);
        }
    }

    /**
     * Needs a network connection, a singer with songs and no open dialog; taps within 500 ms are
     * dropped and the timestamp updates. The share uses the 120-size image and the name from the
     * detail result.
     */
    @Override
    public void onShareClick(View view) {
        if (!SystemUtils.isNetworkAvailableWithTip(getContext())) {
            return;
        }
        if (singerInfo != null && singerInfo.songCount != 0 && !dialogOpen) {
            if (System.currentTimeMillis() - lastClickedTime < 500L) {
                return;
            }
            lastClickedTime = System.currentTimeMillis();
            String imageUrl = buildImageUrl(singerInfo.imgUrl, true);
            ShareHelper.shareSinger(getActivity(), String.valueOf(singerInfo.id), singerBillInfo.singerName,
                    pagePath, imageUrl);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.SINGER_SHARE)
                    .setSource(getSourcePath()));
        }
    }

    @Override
    public void onLocationClick(View view) {
        getLocationViewDeleagate().locate(songAdapter.getDatas(), true, true, true);
    }

    // the extra detail request is not used, so it is always treated as loaded
    private boolean markDetailLoaded() {
        extraLoading = false;
        extraLoaded = true;
        return true;
    }

    /**
     * Prefers the id from SingerInfo; without it only singerId is filled and the name stays unset.
     */
    @Override
    public HbShareInfo getShareInfo() {
        HbShareInfo hbShareInfo = new HbShareInfo();
        hbShareInfo.singerId = singerId;
        if (singerInfo != null) {
            hbShareInfo.singerName = singerInfo.name;
            hbShareInfo.singerId = singerInfo.id;
        }
        return hbShareInfo;
    }

    /**
     * The loading footer shows while fewer items are loaded than the total, for example 30 of 120.
     */
    private void updateTabState(int tab) {
        int itemCount = getTabItemCount(tab);
        int totalCount = getTabTotalCount(tab);
        SingerDetailTabContentViewBase tabView = tabContentViews[tab];
        tabView.setLoadingFooter(itemCount < totalCount, true);
        tabView.updateFooterSpace();
    }

    private boolean isTabLoading(int tab) {
        switch (tab) {
            case 0:
                return songLoading;
            case 1:
                return albumLoading;
            case 2:
                return false;
            default:
                return false;
        }
    }

    /**
     * Loads the next page only when the tab is not in loading state, has fewer items than its
     * total, has no request running and has a network connection. Only tabs 0 and 1 page, with
     * codes 1 and 2; for example, 30 of 120 songs sends 1, while 120 of 120 returns at once.
     */
    private void loadMoreTab(int tab) {
        if (tabContentViews[tab].isLoading()) {
            return;
        }
        if (getTabItemCount(tab) >= getTabTotalCount(tab)) {
            return;
        }
        if (isTabLoading(tab)) {
            return;
        }
        Integer messageType = null;
        switch (tab) {
            case 0:
                messageType = 1;
                break;
            case 1:
                messageType = 2;
                break;
            default:
                break;
        }
        if (messageType != null && checkNetworkForTab(tab)) {
            sendSingleMessage(songThread, messageType.intValue());
        }
    }

    /**
     * The search found nothing: the head, list and tabs are hidden and only the no-result view and
     * a plain title remain.
     */
    private void showSearchNoResult() {
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitle("\u641c\u7d22\u6b4c\u624b");
        getTitleDelegate().setTitleColor(0);
        getTitleDelegate().setSkinEnabled(false);
        noResultView.setVisibility(View.VISIBLE);
        searchLoadingBar.setVisibility(View.GONE);
        songHeaderBar.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);
        getSwipeViewDelegate().hideTabs();
    }

    /**
     * Sends the entry event once per fragment. Its "ech" value starts at 1, or 0 with an image,
     * and adds 2 when the intro is empty or "[]". Example: no image and no intro give 3; image but
     * no intro give 2; image and intro give 0, sent as an empty string.
     */
    private void reportDetailEnter(SingerInfo info) {
        if (info != null && !singerLogSent) {
            int ech = 1;
            singerLogSent = true;
            if (!TextUtils.isEmpty(info.imgUrl)) {
                ech = 0;
            }
            if (TextUtils.isEmpty(info.intro) || "[]".equals(info.intro)) {
                ech += 2;
            }
            String params = ech == 0 ? "" : String.valueOf(ech);
            EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceIds.SINGER_DETAIL_ENTER);
            task.setFt("\u8fdb\u5165\u6b4c\u624b\u8be6\u60c5\u9875");
            task.setIvar4("\u8fdb\u5165\u6b4c\u624b\u8be6\u60c5\u9875");
            task.put("ech", params);
            BackgroundServiceUtil.trackTask(task);
        }
    }

    private void resumeLoadAfterError() {
        if (loadErrorPending) {
            loadErrorPending = false;
            workThread.removeMessages(14);
            workThread.sendEmptyMessage(14);
            workThread.removeMessages(13);
            workThread.sendEmptyMessage(13);
        }
    }

    private void reloadIfPending() {
        if (reloadPending) {
            reloadPending = false;
            loadSingerPageData();
        }
    }

    /**
     * The button shows followed only when the response has status 1 and isFocused is true; a null
     * response, as on logout, shows not followed.
     */
    private void releaseFollowState(FocusStateResponse statusResult) {
        if (statusResult != null && statusResult.getStatus() == 1 && statusResult.isFocused()) {
            setFollowed(true);
            return;
        }
        setFollowed(false);
    }

    private void setFollowed(boolean isFollowed) {
        followed = isFollowed;
        if (followed) {
            focusBtn.setImageResource(R.drawable.kg_singer_followed);
        } else {
            focusBtn.setImageResource(R.drawable.kg_singer_follow);
        }
    }

    /**
     * Re-enables the follow button for every outcome. A status 1 success updates the button and
     * count and posts both events; the first successful follow shows a one-time dialog tracked by
     * the "first_follow_toast" preference. Any other status shows a failure toast, and a null
     * result shows nothing.
     */
    private void handleFollowResult(ResponseBean followResult, boolean follow) {
        followClickable = true;
        followRequestable = true;
        if (followResult != null) {
            if (followResult.getStatus() == 1) {
                if (follow) {
                    setFollowed(true);
                    if (PreferenceUtils.getBoolean(getContext(), "first_follow_toast", true)) {
                        PreferenceUtils.putBoolean(getContext(), "first_follow_toast", false);
                        MessageDialog dialog = new MessageDialog(getContext());
                        dialog.setTitleVisible(false);
                        dialog.setButtonMode(1);
                        dialog.setPositiveText("\u6211\u77e5\u9053\u4e86");
                        dialog.setMessage("\u5173\u6ce8\u6210\u529f\uff0c\u73b0\u5728\u53ef\u4ee5\u5728\"\u559c\u6b22\u00b7\u6536\u85cf\"\u91cc\u9762\u67e5\u770b\u5173\u6ce8\u7684\u6b4c\u624b\u4e86");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        SingerFocusHelper.showFocusSuccess(getContext());
                    }
                    updateFollowerCount(true);
                    String path = getSourcePath();
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_FOLLOW_SUCCESS)
                            .setSource(path)
                            .setIvar4(String.valueOf(getEffectiveSingerId()))
                            .setFt(getSingerName()));
                } else {
                    setFollowed(false);
                    SingerFocusHelper.showUnfocusSuccess(getContext());
                    updateFollowerCount(false);
                }
                postFollowEvent(follow);
                postFollowStateChange(follow);
                return;
            }
            SingerFocusHelper.showFocusFailureToast(getContext(), follow);
        }
    }

    /**
     * Adjusts the count locally when it is known: 5 becomes 6 on follow, and 0 stays 0 on
     * unfollow. Without a known count it fetches one again through message 13.
     */
    private void updateFollowerCount(boolean follow) {
        if (followCountEnabled) {
            if (follow) {
                followerCount++;
            } else if (followerCount > 0) {
                followerCount--;
            }
            if (followerCount > 0) {
                focusNumText.setVisibility(View.VISIBLE);
                focusNumText.setText(formatFansText(followerCount));
            } else {
                focusNumText.setVisibility(View.GONE);
            }
        } else {
            workThread.removeMessages(13);
            workThread.sendEmptyMessage(13);
        }
    }

    /**
     * Stores the fetched count and shows it when positive. When the caller's fansCount was given
     * and differs, for example 100 passed in and 103 fetched, it posts FavCountEvent and queues
     * work message 20 with the singer id in arg1 and the count in arg2.
     */
    private void applyFollowCount(FansNumResponse followCountResult) {
        if (followCountResult != null) {
            if (followCountResult.getStatus() == 1) {
                followCountEnabled = true;
                followerCount = followCountResult.getFirstFansNum().getNum();
                if (followerCount > 0) {
                    focusNumText.setVisibility(View.VISIBLE);
                    int count = followCountResult.getFirstFansNum().getNum();
                    int countSingerId = followCountResult.getFirstFansNum().getId();
                    focusNumText.setText(formatFansText(count));
                    if (fansCount >= 0L && fansCount != count) {
                        postMyMusicEvent(countSingerId, count);
                        workThread.removeMessages(20);
                        Message message = Message.obtain();
                        message.what = 20;
                        message.arg1 = countSingerId;
                        message.arg2 = count;
                        workThread.sendMessage(message);
                    }
                } else {
                    focusNumText.setVisibility(View.GONE);
                }
            } else {
                followCountEnabled = false;
                focusNumText.setVisibility(View.GONE);
            }
        } else {
            followCountEnabled = false;
            focusNumText.setVisibility(View.GONE);
        }
    }

    private void postMyMusicEvent(int eventSingerId, long count) {
        FavCountEvent favCountEvent = new FavCountEvent();
        favCountEvent.setFansCount(count);
        favCountEvent.setSingerId(eventSingerId);
        EventBus.getDefault().post(favCountEvent);
    }

    private String formatFansText(int count) {
        return "\u7c89\u4e1d:" + formatFansCount(count);
    }

    /**
     * Counts below 10000 are shown whole; larger ones are divided by 10000, rounded down to one
     * decimal, and get a unit suffix. Example: 12345 gives 1.2 with the suffix, and negatives show
     * 0.
     */
    private String formatFansCount(int count) {
        if (count <= 0) {
            count = 0;
        }
        StringBuilder fansNumBuilder = new StringBuilder();
        if (count < 10000 && count >= 0) {
            fansNumBuilder.append(count);
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            fansNumBuilder.append(df.format(count / 10000.0));
            fansNumBuilder.append("\u4e07");
        }
        return fansNumBuilder.toString();
    }

    /**
     * Needs at least one song; it hides the location marker and normal header, then binds the
     * edit-mode delegate to the song adapter with the singer name as the title.
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter != null && songAdapter.getCount() > 0) {
            getLocationViewDeleagate().hide();
            songHeaderBar.setVisibility(View.GONE);
            editModeHeaderBg.setVisibility(View.VISIBLE);
            getEditModeDelegate().setSourceType(4);
            getEditModeDelegate().setPlaylistTitle(singerInfo.name);
            getEditModeDelegate().setSource(getSourcePath());
            getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    /**
     * Replaces "{size}" with 120 or 480 and keeps the result in lastImageUrl for the failure log;
     * an empty path gives an empty URL.
     */
    private String buildImageUrl(String imgPath, boolean small) {
        String imageUrl = "";
        if (!TextUtils.isEmpty(imgPath)) {
            if (small) {
                imageUrl = imgPath.replace("{size}", "120");
            } else {
                imageUrl = imgPath.replace("{size}", "480");
            }
        }
        lastImageUrl = imageUrl;
        return imageUrl;
    }

    /**
     * Without an image URL the big head shows the default icon; otherwise the 480-size image loads
     * as ARGB_8888 into bigHeadTarget.
     */
    public void loadHeadImage() {
        if (singerInfo == null || TextUtils.isEmpty(singerInfo.imgUrl)) {
            singerHeadImg.setImageResource(R.drawable.kg_singer_detail_default_icon);
        } else {
            String imageUrl = buildImageUrl(singerInfo.imgUrl, false);
            Glide.with(this).load(imageUrl).asBitmap().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).into(bigHeadTarget);
        }
    }

    /**
     * Requests the 120-size URL into smallHeadTarget; singerInfo must be non-null, which UI
     * messages 14 and 15 check.
     */
    private void loadBigHeadImage() {
        String imageUrl = buildImageUrl(singerInfo.imgUrl, true);
        Glide.with(this).load(imageUrl).asBitmap().into(smallHeadTarget);
    }

    /**
     * Runs on workThread from message 12: it shrinks the bitmap to one eighth per side (480x480
     * becomes 60x60), blurs it and sends it to UI message 16. It is synchronized, and errors or
     * out-of-memory only skip the blur.
     */
    private synchronized void applyBlurredHead(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && !BitmapUtils2.isEmptyBitmap(bitmap)) {
            if (uiHandler != null && isAlive()) {
                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8,
                            bitmap.getHeight() / 8, true);
                    Bitmap blurred = BitmapBlur.blur(getContext(), scaled, 3);
                    uiHandler.removeMessages(16);
                    uiHandler.obtainMessage(16, blurred).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues UI message 14, which reloads the head image; removeMessages keeps only one reload
     * pending.
     */
    private void refreshHeadImage() {
        if (uiHandler != null && isAlive()) {
            uiHandler.removeMessages(14);
            uiHandler.sendEmptyMessage(14);
        }
    }

    private void scrollToTop(ListView listView) {
        // A negative offset equal to the head's scroll keeps row 0 level with the head, so
        // switching tabs shows the same head position.
        listView.setSelectionFromTop(0, -scrollLayout.getScrollY());
    }

    /**
     * Realigns every other tab whose top still touches the head, so a swipe never shows a tab
     * scrolled differently under the head.
     */
    private void syncOtherTabs(AbsListView current) {
        for (SingerDetailTabContentViewBase tabView : tabContentViews) {
            if (tabView != current && needsSync(tabView)) {
                scrollToTop(tabView);
            }
        }
    }

    /**
     * Sends ACTION_CANCEL to every tab, so a gesture that began in one list ends when the pager
     * starts to move.
     */
    private void cancelTouches() {
        for (SingerDetailTabContentViewBase tabView : tabContentViews) {
            if (tabView != null) {
                long now = SystemClock.uptimeMillis();
                tabView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
            }
        }
    }

    /**
     * A tab needs realigning while the head is not fully collapsed. Once it is, only a tab still
     * showing its first row with that row scrolled less than the limit height needs it.
     */
    private boolean needsSync(AbsListView view) {
        int scrollY = scrollLayout.getScrollY();
        int limitHeight = scrollLayout.getLimmitHeight();
        if (scrollY < limitHeight) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View childAt = view.getChildAt(0);
        if (childAt == null) {
            return false;
        }
        return childAt.getScrollY() < limitHeight;
    }

    /**
     * Opens a new instance of this page in search mode by name, unless the name is empty, is the
     * unknown-artist text or ends with the slogan text; those show a toast instead.
     */
    private void startSingerSearch(SingerSongEntity item) {
        String singerName = item.getSingerName();
        if (!TextUtils.isEmpty(singerName) && !singerName.equals(getString(R.string.unknown_artist_name))
                && !singerName.endsWith(getString(R.string.kugou_slogan))) {
            if (!SystemUtils.isNetworkConnected(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title_key", singerName);
            bundle.putString("singer_search", singerName);
            bundle.putBoolean("flag_new_instance", true);
            getArguments().putString("key_custom_identifier", "\u76f8\u4f3c\u6b4c\u624b");
            startFragment(OldSingerDetailFragment.class, bundle);
        } else {
            showToast(R.string.kg_playingbar_no_singer);
        }
    }

    /**
     * Null shows a failure toast and an empty array an empty-radio toast; otherwise the first song
     * is set as the song list and the whole array opens as a playlist.
     */
    @Override
    public void onRadioSongsLoaded(KGSong[] radioSongs, int perPageSize, int page, Channel channel) {
        if (radioSongs == null) {
            showToast("\u83b7\u53d6\u6b4c\u624b\u7535\u53f0\u6570\u636e\u5931\u8d25");
        } else if (radioSongs.length == 0) {
            showToast("\u8be5\u6b4c\u624b\u7535\u53f0\u4e2d\u6ca1\u6709\u6b4c\u66f2");
        } else {
            BackgroundServiceUtil.setSongList(new KGSong[]{radioSongs[0]});
            PlaybackServiceUtil.openPlaylist(getContext(), radioSongs, -4L, getPagePath() + ",91",
                    getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Sends UI message 8 with the tab in arg1, which marks that tab shown and puts it into its
     * refresh state.
     */
    private static void sendTabErrorMessage(Handler handler, int tab) {
        handler.obtainMessage(8, tab, 0).sendToTarget();
    }

    @Override
    public void onKanchangClick(ArrayList<SingerRelatedItem> singerList, SingerRelatedItem singer) {
        postKanchangEvent(singerList, singer);
    }

    @Override
    public void onSimilarSingerClick(SingerSongEntity singer) {
        startSingerSearch(singer);
    }

    /**
     * Builds {"extra":{"kanchangid":1005,"kanchangparams":...}} from the clicked item and launches
     * it; a JSON error leaves the extra object incomplete but still launches.
     */
    private void postKanchangEvent(ArrayList<SingerRelatedItem> singerList, SingerRelatedItem singer) {
        JSONObject json = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            extra.put("kanchangid", 1005);
            extra.put("kanchangparams", singer.kanchangParams);
            json.put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = json.toString();
        InterviewLauncher.launch(getContext(), params);
    }

    /**
     * Reapplies the title alpha as 0 to 255, for example 0.5 gives 127, and redraws the edit bar
     * and tab strip background for the new skin only when the head is fixed or the skin is custom.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitleBarAlpha((int) (titleBarHelper.getAlpha() * 255.0F));
        }
        if (headerFixed) {
            songEditBar.updateBackground();
            getSwipeViewDelegate().getTabView()
                    .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);
        } else if (SkinUtils.isCustomSkin()) {
            getSwipeViewDelegate().getTabView()
                    .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);
        }
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        if (tabContentViews.length > 0 && tabContentViews[0] != null) {
            tabContentViews[0].setSelector(SkinEngine.getInstance().getListSelectorDrawable());
        }
    }

    /**
     * Tabs 0 and 1 add a tab segment to the source path; the detail tab uses the plain path.
     */
    public String getSourcePathWithTab(int tab) {
        String sourcePath = getSourcePath();
        String tabName = "";
        switch (tab) {
            case 0:
                tabName = "\u5355\u66f2";
                break;
            case 1:
                tabName = "\u4e13\u8f91";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(tabName)) {
            return sourcePath + "/" + tabName;
        }
        return sourcePath;
    }

    @Override
    public int getTab() {
        return getSwipeViewDelegate().getCurrentTab();
    }

    /**
     * Records the chosen tab only in search mode, then switches pages and recomputes the header
     * and marker.
     */
    private void setCurrentTab(int tab, boolean smooth) {
        if (isSearchByName) {
            searchTab = tab;
        } else {
            searchTab = -1;
        }
        getSwipeViewDelegate().setCurrentTab(tab, smooth);
        updateEditBar();
        refreshEditMode();
    }

    /**
     * Starts the tab's load before switching pages, so the loading state is set when the page
     * appears.
     */
    public void switchTab(int tab, boolean smooth) {
        EasyTraceTask.traceTabSwitch(tab, sourcePathCache);
        switchTabLoad(tab);
        setCurrentTab(tab, smooth);
        if (hbShareHelper != null) {
            hbShareHelper.onTabChanged(tab);
        }
    }

    @Override
    public void setTab(int tab) {
        setCurrentTab(tab, false);
    }

    /**
     * A result counts only with status 1, a non-empty list and a positive first user id; anything
     * else sets guestUserId to 0.
     */
    @Override
    public void onUserInfoLoaded(SingerKgIdLoader.SingerKgIdResult result) {
        if (result != null && result.status == 1 && CollectionUtils.isNotEmpty(result.entries)
                && result.entries.get(0).userId > 0L) {
            guestUserId = result.entries.get(0).userId;
            userInfoLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            guestUserId = 0L;
            userInfoLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Requests user info for a one-element list holding the current singerId, so it must run after
     * the id is resolved.
     */
    private void loadSingerPageData() {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(Long.valueOf(singerId));
        singerPresenter.loadUserInfo(ids);
    }

    /**
     * Applies follow changes for this singer only and ignores ids of 0 or less.
     */
    public void onEventMainThread(SingerFollowEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.i("singer_event",
                    "OldSingerDetailFragment: onEventMainThread singerId = " + singerId + ", event.getSingerId() = "
                            + event.getSingerId() + ", event.isFocus() = " + event.isFocus());
        }
        if (event != null) {
            long eventSingerId = event.getSingerId();
            long currentSingerId = singerId;
            if (eventSingerId == currentSingerId && currentSingerId > 0L) {
                setFollowed(event.isFocus());
                updateFollowerCount(event.isFocus());
            }
        }
    }

    private void postFollowEvent(boolean follow) {
        if (guestUserId > 0L && guestUserId != UserVipHelper.getUserId() && LoginManager.isLoggedIn()) {
            EventBus.getDefault().post(new UserFollowEvent(singerId, guestUserId, false).setFollowed(follow));
        }
    }

    /**
     * Queues work message 19 with the singer id cast to int in arg1 and the follow flag in obj,
     * and only when logged in; removeMessages keeps only the latest change.
     */
    private void postFollowStateChange(boolean follow) {
        if (LoginManager.isLoggedIn()) {
            workThread.removeMessages(19);
            Message message = workThread.obtainMessage(19);
            message.arg1 = (int) singerId;
            message.obj = follow;
            workThread.sendMessage(message);
        }
    }

    private long getEffectiveSingerId() {
        return singerInfo != null && singerInfo.id > 0L ? singerInfo.id : singerId;
    }

    /**
     * Prefers the SingerInfo name and falls back to the search name; a blank result becomes an
     * empty string.
     */
    private String getSingerName() {
        String name;
        if (singerInfo != null && !StringUtils.isBlank(singerInfo.name)) {
            name = singerInfo.name;
        } else {
            name = singerSearch;
        }
        return StringUtils.isBlank(name) ? "" : name;
    }

    @Override
    public void onSongsLoaded(KGSong[] readySongs) {}

    @Override
    public void onPlaylistSongsLoaded(KGSong[] readySongs, long entityId, int entityVersion) {}

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public int getThisPage() {
        return 25;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    /**
     * Detail tab whose content height is the measured height of its single detail row, kept for
     * both the expanded and collapsed states of the text.
     */
    private final class SingerInfoTabContentView extends SingerDetailTabContentViewBase
            implements ExpandableTextView.Listener {
        private ListAdapter cachedAdapter = null;
        private boolean expanded = true;
        private int expandedHeight = 0;
        private int collapsedHeight = 0;

        public SingerInfoTabContentView(Context context, int id, int emptyViewLayoutId, boolean scrollCache,
                                        boolean playingBar) {
            super(context, id, emptyViewLayoutId, scrollCache, playingBar);
        }

        @Override
        protected int getContentHeight() {
            return expanded ? expandedHeight : collapsedHeight;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
            if (cachedAdapter != adapter) {
                cachedAdapter = adapter;
                expandedHeight = 0;
                collapsedHeight = 0;
            }
        }

        @Override
        public void updateFooterSpace() {
            setFooterSpaceEnabled(getContentHeight() == 0);
        }

        @Override
        public void onCollapsed(View v) {
            expanded = false;
            updateFooterSpace();
        }

        @Override
        public void onExpanded(View v) {
            expanded = true;
            updateFooterSpace();
            scrollToTop(this);
        }

        // measures the detail item once its expand state is known
        public void toggleExpand() {
            if (getContentHeight() > 0) {
                return;
            }
            int headers = getHeaderViewsCount();
            if (getCount() <= getFooterViewsCount() + headers) {
                return;
            }
            int visibleItem = headers - getFirstVisiblePosition();
            View holderView = getChildAt(visibleItem);
            if (holderView == null) {
                return;
            }
            View detailText = holderView.findViewById(R.id.detail_text);
            if (detailText != null && detailText instanceof ExpandableTextView) {
                int height = getChildAt(visibleItem).getHeight();
                expanded = !((ExpandableTextView) detailText).isCollapsed();
                if (expanded) {
                    expandedHeight = height;
                } else {
                    collapsedHeight = height;
                }
                updateFooterSpace();
                return;
            }
            Preconditions.fail();
        }
    }

    /**
     * List tab whose content height is the row height times the item count, excluding headers and
     * footers.
     */
    private static final class SingerListTabContentView extends SingerDetailTabContentViewBase {
        private int itemHeight;

        public SingerListTabContentView(Context context, int id, int emptyViewLayoutId, int itemHeight,
                                        boolean scrollCache, boolean playingBar) {
            super(context, id, emptyViewLayoutId, scrollCache, playingBar);
            this.itemHeight = itemHeight;
        }

        @Override
        protected int getContentHeight() {
            // A row height of 0 is measured once from the first row. Example: 60 px per row and 10
            // rows give 600.
            ListAdapter adapter = getAdapter();
            int headerCount = getHeaderViewsCount();
            int itemCount = getCount() - headerCount - getFooterViewsCount();
            if (itemHeight == 0 && adapter != null && itemCount > 0) {
                itemHeight = measureHeight(adapter.getView(headerCount, null, null));
            }
            return itemHeight * itemCount;
        }

        /**
         * Measures with an unspecified spec both ways, adding match-parent by wrap-content layout
         * params when the row has none, since measure needs them.
         */
        private static int measureHeight(View item) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(spec, spec);
            return item.getMeasuredHeight();
        }
    }

    /**
     * One instance drives the collapsing head for all three tabs: the title alpha, the sticky edit
     * bar background and the tab strip colors.
     */
    private class HeadScrollListener extends KGScrollHeadListener {
        public HeadScrollListener(KGScrollRelateLayout scrollRelateLayout) {
            super(scrollRelateLayout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // title color follows the scroll offset
            if (scrollLayout.getScrollY() > titleColorLimit) {
                titleBarHelper.onScrollChanged(scrollLayout.getScrollY() - titleColorLimit);
            } else {
                titleBarHelper.setAlpha(0.0F);
            }
            // Near the top (first row at position 0 and scrollY below colorLimitSpecial) the edit
            // bar background is cleared and headerFixed becomes false. Otherwise the background is
            // drawn, headerFixed becomes true, and the tab strip is told whether scrollY has
            // reached the limit height.
            if (firstVisibleItem <= 0 && scrollLayout.getScrollY() < colorLimitSpecial) {
                View headerView = view.getChildAt(0);
                if (headerView != null && headerView.getTop() < -colorLimitTop
                        && colorLimitTop != 0
                        && scrollLayout.getScrollY() >= colorLimitSpecial) {
                    if (headerView.getTop() < -colorLimitSpecial && colorLimitSpecial != 0
                            && scrollLayout.getScrollY() >= scrollLayout.getLimmitHeight()) {
                        songEditBar.updateBackground();
                        getSwipeViewDelegate().getTabView()
                                .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);
                    } else {
                        songEditBar.clearBackground();
                        getSwipeViewDelegate().getTabView()
                                .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);
                    }
                    headerFixed = true;
                } else {
                    songEditBar.clearBackground();
                    getSwipeViewDelegate().getTabView()
                            .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);
                    headerFixed = false;
                }
            } else {
                if (scrollLayout.getScrollY() >= scrollLayout.getLimmitHeight()) {
                    songEditBar.updateBackground();
                    getSwipeViewDelegate().getTabView()
                            .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);
                } else {
                    songEditBar.updateBackground();
                    getSwipeViewDelegate().getTabView()
                            .onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);
                }
                headerFixed = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Each scroll-state change on the detail tab tries to measure its row.
            if (view == tabContentViews[2]) {
                ((SingerInfoTabContentView) tabContentViews[2]).toggleExpand();
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                syncOtherTabs(view);
            }
            // load more songs or albums when the list reaches its end
            if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {
                int tab = getSwipeViewDelegate().getCurrentTab();
                if (tabContentViews[tab] == view && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    int tabItemCount = getTabItemCount(tab);
                    int tabTotalCount = getTabTotalCount(tab);
                    if (tabItemCount > 0 && tabItemCount < tabTotalCount) {
                        loadMoreTab(tab);
                    }
                }
            }
            // On the song tab outside edit mode, the location marker is told whether the list is
            // still moving and updated once songs are shown.
            if (!getEditModeDelegate().isEditing() && getTab() == 0) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    locationHelper.setScrolling(false);
                } else {
                    locationHelper.setScrolling(true);
                }
                if (!tabContentViews[0].isLoading()) {
                    getLocationViewDeleagate().updateLocation(songAdapter.getDatas());
                }
            }
        }
    }

    /**
     * Main-thread side of the message loop: it applies worker results to fields and views. It
     * holds the fragment weakly and ignores messages once it is gone or not alive.
     */
    static class UiHandler extends Handler {
        private WeakReference<OldSingerDetailFragment> fragmentRef;

        public UiHandler(OldSingerDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            OldSingerDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (message.what) {
                // Song page result. A successful total of 0 shows the empty tab. Otherwise the
                // page is added to the sort list and the adapter, songPage is incremented, and the
                // first page switches the tab to its list; any failure shows the refresh state.
                case 1: {
                    if (fragment.singerInfo == null) {
                        fragment.singerInfo = new SingerInfo();
                    }
                    HifiProtocol.HifiSongResult songResult = (HifiProtocol.HifiSongResult) message.obj;
                    fragment.songLoading = false;
                    if (songResult != null && songResult.success && songResult.total == 0) {
                        fragment.songsFetched = true;
                        fragment.singerInfo.songCount = 0;
                        fragment.loadSongs();
                        return;
                    }
                    if (songResult != null && songResult.success && songResult.songs != null) {
                        fragment.songsFetched = true;
                        if (songResult.total != fragment.singerInfo.songCount) {
                            fragment.singerInfo.songCount = songResult.total;
                        }
                        fragment.songPage++;
                        SingerDetailTabContentViewBase tabView = fragment.tabContentViews[0];
                        boolean isEmpty = tabView.isLoading();
                        for (KGSong song : songResult.songs) {
                            song.setSingerId(fragment.singerIdSearch);
                        }
                        if (fragment.songSortType == 1) {
                            fragment.songsHot.addAll(songResult.songs);
                        } else if (fragment.songSortType == 2) {
                            fragment.songsNewest.addAll(songResult.songs);
                        } else {
                            fragment.songsQuality.addAll(songResult.songs);
                        }
                        // Appends under the adapter lock that work message 16 also holds, so a
                        // rescan never runs while rows are being added.
                        synchronized (fragment.songAdapter) {
                            fragment.songAdapter.addData(songResult.songs);
                            fragment.songAdapter.notifyDataSetChanged();
                        }
                        int songCount = fragment.songAdapter.getCount();
                        // The statistics footer gets the count only once every song is loaded, for
                        // example 120 of 120.
                        if (songCount >= songResult.total) {
                            tabView.setListStatisticsFooterVisibility(songCount);
                        }
                        if (!fragment.bigImageLoaded) {
                            fragment.refreshHeadImage();
                        }
                        if (isEmpty) {
                            fragment.loadSongs();
                        }
                        fragment.postLocationUpdate(fragment.songPage <= 1);
                        fragment.updateTabState(0);
                    } else {
                        fragment.refreshTabWithError(0);
                    }
                    fragment.onTabShown(0);
                    break;
                }
                // Album page result: updates the total and page counter, appends the albums,
                // switches the tab to its list if it was loading, and updates the footer.
                case 2: {
                    if (fragment.singerInfo == null) {
                        fragment.singerInfo = new SingerInfo();
                    }
                    HifiProtocol.SingerAlbumResult albumResult = (HifiProtocol.SingerAlbumResult) message.obj;
                    fragment.albumLoading = false;
                    fragment.albumsFetched = true;
                    if (albumResult != null && albumResult.success) {
                        fragment.albumsFetched = true;
                        if (albumResult.total != fragment.singerInfo.albumCount) {
                            fragment.singerInfo.albumCount = albumResult.total;
                        }
                        fragment.albumPage++;
                        if (fragment.albumSortType == 1) {
                            fragment.albumsHot.addAll(albumResult.albums);
                        } else if (fragment.albumSortType == 2) {
                            fragment.albumsNewest.addAll(albumResult.albums);
                        } else {
                            fragment.albumsQuality.addAll(albumResult.albums);
                        }
                        fragment.albumAdapter.addData(albumResult.albums);
                        fragment.albumAdapter.notifyDataSetChanged();
                        if (fragment.tabContentViews[1].isLoading()) {
                            fragment.loadAlbumTab();
                        }
                        fragment.updateTabState(1);
                    } else {
                        fragment.refreshTabWithError(1);
                    }
                    fragment.onTabShown(1);
                    break;
                }
                // Detail result by id: fills SingerInfo and the bill info, updates the counts, and
                // loads the head image if this is the first URL seen. It then sets detailFetched
                // and sends 24 to load the current tab. On failure the refresh bar shows, and the
                // whole page fails when there is no id or no songs.
                case 4: {
                    if (fragment.singerInfo == null) {
                        fragment.singerInfo = new SingerInfo();
                    }
                    SingerApi.SingerResponse detailResult = (SingerApi.SingerResponse) message.obj;
                    if (detailResult != null && detailResult.success) {
                        fragment.singerDetailPresenter.loadAlbumBanner(detailResult.singer.id);
                        fragment.singerDetailPresenter.loadStarLive(detailResult.singer.id);
                        fragment.singerInfo.intro = detailResult.singer.intro;
                        fragment.singerInfo.detailIntro = detailResult.singer.detailIntro;
                        fragment.singerInfo.extraInfo = detailResult.singer.extraInfo;
                        fragment.singerBillInfo.intro = detailResult.singer.intro;
                        fragment.singerBillInfo.singerName = detailResult.singer.name;
                        fragment.detailAdapter.setSingerId(detailResult.singer.id);
                        fragment.singerBillInfo.extraInfo = detailResult.singer.extraInfo;
                        fragment.singerBillInfo.detailIntro = detailResult.singer.detailIntro;
                        fragment.singerBillInfo.singerId = detailResult.singer.id;
                        fragment.detailAdapter.notifyDataSetChanged();
                        if (fragment.singerInfo.songCount != detailResult.singer.songCount) {
                            fragment.singerInfo.songCount = detailResult.singer.songCount;
                        }
                        if (fragment.singerInfo.albumCount != detailResult.singer.albumCount) {
                            fragment.singerInfo.albumCount = detailResult.singer.albumCount;
                        }
                        if (fragment.singerInfo.mvCount != detailResult.singer.mvCount) {
                            fragment.singerInfo.mvCount = detailResult.singer.mvCount;
                        }
                        if (TextUtils.isEmpty(fragment.singerInfo.imgUrl)
                                && !TextUtils.isEmpty(detailResult.singer.imgUrl)) {
                            fragment.singerInfo.imgUrl = detailResult.singer.imgUrl;
                            fragment.loadHeadImage();
                        }
                        fragment.singerInfo.name = detailResult.singer.name;
                        fragment.singerInfo.id = detailResult.singer.id;
                        fragment.singerSearch = fragment.singerInfo.name;
                        fragment.singerNameText.setText(fragment.singerInfo.name);
                        fragment.focusBtn.setVisibility(View.GONE);
                        if (!fragment.bigImageLoaded) {
                            fragment.refreshHeadImage();
                        }
                        fragment.detailFetched = true;
                        fragment.albumAdapter.setSingerInfo(fragment.singerInfo);
                        fragment.reportDetailEnter(fragment.singerInfo);
                        fragment.uiHandler.sendEmptyMessage(24);
                        break;
                    }
                    if (fragment.statisticsDelegate != null && fragment.statisticsDelegate.isRunning()) {
                        fragment.statisticsDelegate.markFailed();
                        fragment.statisticsDelegate.finish();
                    }
                    SongListAdapter countAdapter = fragment.songAdapter;
                    if (fragment.uiHandler != null && fragment.isAlive()
                            && (fragment.singerId == 0L || countAdapter == null || countAdapter.getCount() == 0)) {
                        fragment.uiHandler.sendEmptyMessage(23);
                    }
                    fragment.showRefreshBar();
                    break;
                }
                // Search result: adopts the found singer's id, name, counts and image, leaves
                // search mode, and sends the loads that waited for an id (fan count, follow state,
                // user info) before loading the current tab. A failed search shows the no-result
                // view.
                case 5: {
                    SingerApi.SingerResponse searchResult = (SingerApi.SingerResponse) message.obj;
                    if (searchResult != null && searchResult.success) {
                        if (fragment.singerInfo == null) {
                            fragment.singerInfo = new SingerInfo();
                        }
                        fragment.singerDetailPresenter.loadAlbumBanner(searchResult.singer.id);
                        fragment.singerDetailPresenter.loadStarLive(searchResult.singer.id);
                        fragment.singerInfo.detailIntro = searchResult.singer.detailIntro;
                        fragment.singerInfo.extraInfo = searchResult.singer.extraInfo;
                        fragment.singerInfo.id = searchResult.singer.id;
                        fragment.singerBillInfo.intro = searchResult.singer.intro;
                        fragment.singerBillInfo.singerName = searchResult.singer.name;
                        fragment.albumAdapter.setSingerInfo(fragment.singerInfo);
                        fragment.singerInfo.name = searchResult.singer.name;
                        fragment.singerInfo.intro = searchResult.singer.intro;
                        fragment.singerInfo.imgUrl = searchResult.singer.imgUrl;
                        fragment.singerInfo.songCount = searchResult.singer.songCount;
                        fragment.detailAdapter.setSingerId(searchResult.singer.id);
                        fragment.singerInfo.albumCount = searchResult.singer.albumCount;
                        fragment.singerBillInfo.extraInfo = searchResult.singer.extraInfo;
                        fragment.singerBillInfo.detailIntro = searchResult.singer.detailIntro;
                        fragment.singerBillInfo.singerId = searchResult.singer.id;
                        fragment.singerInfo.mvCount = searchResult.singer.mvCount;
                        fragment.isSearchByName = false;
                        fragment.detailFetched = true;
                        fragment.refreshHeadImage();
                        fragment.singerSearch = fragment.singerInfo.name;
                        fragment.singerId = searchResult.singer.id;
                        fragment.singerNameText.setText(fragment.singerInfo.name);
                        fragment.getTitleDelegate().setTitle(fragment.singerInfo.name);
                        fragment.focusBtn.setVisibility(View.GONE);
                        fragment.songLoading = false;
                        fragment.resumeLoadAfterError();
                        fragment.reloadIfPending();
                        fragment.switchTabLoad(fragment.getSwipeViewDelegate().getCurrentTab());
                        fragment.reportDetailEnter(fragment.singerInfo);
                        break;
                    }
                    fragment.showSearchNoResult();
                    break;
                }
                case 6:
                    fragment.showSearchNoResult();
                    break;
                case 8:
                    fragment.onTabShown(message.arg1);
                    fragment.refreshTabWithError(message.arg1);
                    break;
                case 9:
                    fragment.shareSinger();
                    break;
                // Related-singers result: it is stored in the bill info, with intro and name
                // copied from SingerInfo when the bill info has no intro yet, and the detail tab
                // binds once the other results are in.
                case 10: {
                    SingerApi.SimilarSingerResult relatedResult = (SingerApi.SimilarSingerResult) message.obj;
                    fragment.relatedLoading = false;
                    fragment.relatedLoaded = true;
                    if (relatedResult != null && relatedResult.success) {
                        if (TextUtils.isEmpty(fragment.singerBillInfo.intro)) {
                            fragment.singerBillInfo.intro = fragment.singerInfo.intro;
                            fragment.singerBillInfo.singerName = fragment.singerInfo.name;
                        }
                        fragment.singerBillInfo.relatedSingers = relatedResult.singers;
                        fragment.tryLoadSingerDetail();
                        break;
                    }
                    fragment.refreshTabWithError(2);
                    break;
                }
                case 12:
                    fragment.songAdapter.notifyDataSetChanged();
                    break;
                // Name-based singer list for the detail tab; status 1 stores it and tries to bind
                // the tab, anything else shows the refresh state.
                case 13: {
                    SingerApi.NameResult nameResult = (SingerApi.NameResult) message.obj;
                    fragment.detailLoading = false;
                    fragment.detailLoaded = true;
                    if (nameResult != null && nameResult.status == 1) {
                        fragment.singerBillInfo.nameSingers = nameResult.data;
                        fragment.tryLoadSingerDetail();
                        break;
                    }
                    fragment.refreshTabWithError(2);
                    break;
                }
                case 14:
                    if (fragment.singerInfo == null) {
                        return;
                    }
                    fragment.loadHeadImage();
                    break;
                case 15:
                    if (fragment.singerInfo == null) {
                        return;
                    }
                    fragment.loadBigHeadImage();
                    break;
                // Blurred head from work message 12: it shows the small head and places the
                // blurred bitmap behind it, skipping recycled bitmaps.
                case 16:
                    try {
                        Bitmap bitmap = (Bitmap) message.obj;
                        fragment.smallHeadImg.setVisibility(View.VISIBLE);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            fragment.singerHeadImg.setImageBitmap(bitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        // the blurred head is optional
                    }
                    break;
                case 17:
                    if (message.obj != null && message.obj instanceof FansNumResponse) {
                        fragment.applyFollowCount((FansNumResponse) message.obj);
                        break;
                    }
                    fragment.applyFollowCount((FansNumResponse) null);
                    break;
                case 18:
                    if (message.obj != null && message.obj instanceof ResponseBean) {
                        fragment.handleFollowResult((ResponseBean) message.obj, true);
                        break;
                    }
                    fragment.handleFollowResult((ResponseBean) null, true);
                    break;
                case 19:
                    if (message.obj != null && message.obj instanceof ResponseBean) {
                        fragment.handleFollowResult((ResponseBean) message.obj, false);
                        break;
                    }
                    fragment.handleFollowResult((ResponseBean) null, false);
                    break;
                case 20:
                    if (message.obj != null && message.obj instanceof FocusStateResponse) {
                        fragment.releaseFollowState((FocusStateResponse) message.obj);
                        break;
                    }
                    fragment.releaseFollowState((FocusStateResponse) null);
                    break;
                // Extra tab result from work message 18: it stores the tab extra and items on
                // status 1 and always tries to bind the detail tab.
                case 22: {
                    SingerTabResult tabResult = (SingerTabResult) message.obj;
                    fragment.extraLoading = false;
                    fragment.extraLoaded = true;
                    if (tabResult != null && tabResult.status == 1) {
                        fragment.singerBillInfo.tabExtra = tabResult.extra;
                        fragment.detailAdapter.setTabs(tabResult.items);
                    }
                    fragment.tryLoadSingerDetail();
                    break;
                }
                // The whole page failed: the refresh bar shows and all three tabs switch to their
                // refresh state.
                case 23:
                    fragment.showRefreshBar();
                    for (int tab = 0; tab < 3; tab++) {
                        fragment.refreshTabWithError(tab);
                    }
                    break;
                // Detail is ready: the current tab's page request is sent, after re-showing the
                // loading state if the tab is still loading.
                case 24: {
                    int tab = fragment.getSwipeViewDelegate().getCurrentTab();
                    SingerDetailTabContentViewBase tabView = fragment.tabContentViews[tab];
                    if (tabView.isLoading()) {
                        fragment.refreshTab(tabView);
                    }
                    fragment.switchTabLoad(tab);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Background side of the message loop, shared by workThread and songThread. Each code runs a
     * blocking request and posts the result to uiHandler only while the fragment is alive; it
     * holds the fragment weakly.
     */
    static class WorkHandler extends Handler {
        private WeakReference<OldSingerDetailFragment> fragmentRef;

        public WorkHandler(OldSingerDetailFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            OldSingerDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (message.what) {
                case 1:
                    // A running first-page request blocks another. The request goes out before the
                    // detail arrives, on the first page, or while the known total exceeds the
                    // loaded songs.
                    if (fragment.songLoading && fragment.songPage <= 1) {
                        return;
                    }
                    if (fragment.songAdapter != null
                            && (!fragment.detailFetched || fragment.songPage == 0
                            || fragment.singerInfo.songCount > fragment.songAdapter.getCount())) {
                        if (fragment.songLoading && fragment.songPage <= 1) {
                            break;
                        }
                        fragment.songLoading = true;
                        try {
                            if (fragment.getArguments() != null) {
                                fragment.getArguments().getBoolean("statis_from_search_key");
                            }
                            if (fragment.statisticsDelegate != null && fragment.statisticsDelegate.isRunning()) {
                                if (fragment.forceRefresh) {
                                    fragment.forceRefresh = false;
                                    fragment.statisticsDelegate.start();
                                    fragment.statisticsDelegate.markFirstStart();
                                    fragment.statisticsDelegate.markNetStart();
                                    fragment.statisticsDelegate.setLoadType(5);
                                } else {
                                    fragment.statisticsDelegate.markNetStart();
                                    fragment.statisticsDelegate.setRequestType(3);
                                }
                            }
                            Long id = fragment.singerInfo != null && fragment.singerInfo.id != 0L
                                    ? fragment.singerInfo.id : fragment.singerId;
                            if (fragment.singerInfo != null && !TextUtils.isEmpty(fragment.singerInfo.name)) {
                                String singerName = fragment.singerInfo.name;
                            } else {
                                String singerName = fragment.singerSearch;
                            }
                            String sourcePath = fragment.getSourcePath() + "/\u5355\u66f2";
                            if (fragment.isAlbumSelected()) {
                                String favPath = "/" + fragment.getContext().getResources()
                                        .getString(R.string.kg_navigation_my_fav_renamed)
                                        + "/\u6b4c\u624b" + sourcePath;
                            }
                            // Requests page songPage + 1 with the current sort; for example, two
                            // loaded pages request page 3.
                            HifiProtocol.HifiSongResult songResult = HifiProtocol.getAuthorSongs(id.longValue(),
                                    fragment.songPage + 1, fragment.songSortType);
                            if (fragment.statisticsDelegate != null && fragment.statisticsDelegate.isRunning()) {
                                fragment.statisticsDelegate.setNetResult(true,
                                        songResult != null && songResult.songs != null && songResult.songs.size() > 0);
                                fragment.statisticsDelegate.markNetEnd();
                            }
                            // The result is posted only after waitForFragmentFirstStart returns.
                            fragment.waitForFragmentFirstStart();
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                fragment.uiHandler.obtainMessage(1, songResult).sendToTarget();
                            }
                            break;
                        } catch (Exception e) {
                            fragment.songLoading = false;
                            e.printStackTrace();
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                sendTabErrorMessage(fragment.uiHandler, 0);
                            }
                            if (fragment.statisticsDelegate != null && fragment.statisticsDelegate.isRunning()) {
                                fragment.statisticsDelegate.markFailed();
                                fragment.statisticsDelegate.setNetResult(false, false);
                                fragment.statisticsDelegate.markNetEnd();
                            }
                            break;
                        }
                    }
                    return;
                case 2: {
                    // One album request at a time; once albums were fetched and the adapter holds
                    // the known total, nothing is sent.
                    if (fragment.albumLoading) {
                        return;
                    }
                    if (fragment.albumAdapter != null && fragment.albumsFetched && fragment.singerInfo != null
                            && fragment.singerInfo.albumCount <= fragment.albumAdapter.getCount()) {
                        return;
                    }
                    fragment.albumLoading = true;
                    // Remaps the sort for the album API: 1 becomes 3, 2 becomes 1, 3 becomes 2.
                    int sort = fragment.albumSortType != 1 ? (fragment.albumSortType == 2 ? 1 : 2) : 3;
                    try {
                        HifiProtocol.SingerAlbumResult albumResult = HifiProtocol.getSingerAlbums(fragment.singerInfo.id,
                                fragment.albumPage + 1, sort, "");
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(2, albumResult).sendToTarget();
                        }
                        break;
                    } catch (Exception e) {
                        fragment.albumLoading = false;
                        e.printStackTrace();
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            sendTabErrorMessage(fragment.uiHandler, 1);
                        }
                        break;
                    }
                }
                case 4: {
                    // Uses the SingerInfo id when positive, else singerId; with neither there is
                    // nothing to request.
                    long detailSingerId;
                    if (fragment.singerInfo != null && fragment.singerInfo.id > 0L) {
                        detailSingerId = fragment.singerInfo.id;
                    } else {
                        detailSingerId = fragment.singerId;
                    }
                    if (detailSingerId == 0L) {
                        return;
                    }
                    try {
                        SingerApi.SingerResponse detailResult = SingerApi.getSingerDetail(detailSingerId);
                        fragment.waitForFragmentFirstStart();
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(4, detailResult).sendToTarget();
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (fragment.statisticsDelegate != null && fragment.statisticsDelegate.isRunning()) {
                            fragment.statisticsDelegate.markFailed();
                            fragment.statisticsDelegate.finish();
                        }
                        // On failure the whole page fails when there is no id or no songs loaded.
                        fragment.waitForFragmentFirstStart();
                        SongListAdapter countAdapter = fragment.songAdapter;
                        if (fragment.uiHandler != null && fragment.isAlive()
                                && (fragment.singerId == 0L || countAdapter == null || countAdapter.getCount() == 0)) {
                            fragment.uiHandler.sendEmptyMessage(23);
                        }
                        break;
                    }
                }
                // Shuffle-plays the snapshot that the random-play tap stored in songs.
                case 5:
                    PlaybackServiceUtil.playAllRandom(fragment.getApplicationContext(), fragment.songs, 0, -3L,
                            fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                    break;
                // Failure sends 6 (no result) when searching by name, otherwise 23 (whole page
                // failed).
                case 6:
                    try {
                        // without an id the singer is searched by name
                        SingerApi.SingerResponse searchResult = fragment.singerId == 0L
                                ? SingerApi.getSingerDetail(fragment.singerSearch)
                                : SingerApi.getSingerDetail(fragment.singerId);
                        fragment.waitForFragmentFirstStart();
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(5, searchResult).sendToTarget();
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment.waitForFragmentFirstStart();
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.sendEmptyMessage(fragment.singerId == 0L ? 6 : 23);
                        }
                        break;
                    }
                // Refreshes the singer name on this thread, then lets UI message 9 run the radio
                // request on the main thread.
                case 9:
                    fragment.loadSingerInfo();
                    if (fragment.uiHandler != null && fragment.isAlive()) {
                        fragment.uiHandler.obtainMessage(9).sendToTarget();
                    }
                    break;
                // Related singers: skipped while a request runs or with no SingerInfo; errors
                // become a tab 2 error.
                case 10:
                    if (!fragment.relatedLoading && fragment.singerInfo != null) {
                        fragment.relatedLoading = true;
                        try {
                            SingerApi.SimilarSingerResult relatedResult = SingerApi.getRelatedSingers(fragment.getContext(),
                                    fragment.singerInfo.id);
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                fragment.uiHandler.obtainMessage(10, relatedResult).sendToTarget();
                            }
                            break;
                        } catch (Exception e) {
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                fragment.relatedLoading = false;
                                sendTabErrorMessage(fragment.uiHandler, 2);
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    return;
                // Name-based singer list for the detail tab; a stale pending result is dropped so
                // only the newest reaches UI message 13.
                case 11:
                    if (!fragment.detailLoading && fragment.singerInfo != null) {
                        fragment.detailLoading = true;
                        try {
                            SingerApi.NameResult nameResult = SingerApi.getSingerByName(fragment.singerInfo.name);
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                fragment.uiHandler.removeMessages(13);
                                fragment.uiHandler.obtainMessage(13, nameResult).sendToTarget();
                            }
                            break;
                        } catch (Exception e) {
                            if (fragment.uiHandler != null && fragment.isAlive()) {
                                fragment.detailLoading = false;
                                sendTabErrorMessage(fragment.uiHandler, 2);
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    return;
                case 12:
                    fragment.applyBlurredHead((Bitmap) message.obj);
                    break;
                case 13: {
                    // load the fans count
                    if (DebugLog.isDebug) {
                        DebugLog.d("SingerFollow", "\u83b7\u53d6\u6b4c\u624b\u7c89\u4e1d\u6570");
                    }
                    // Without a singer id the UI gets a null count, which hides the fan count.
                    if (fragment.singerId <= 0L && fragment.uiHandler != null) {
                        fragment.uiHandler.obtainMessage(17, null).sendToTarget();
                        return;
                    }
                    FansNumResponse countResult = new FansNumFetcher(fragment.getContext())
                            .fetchFansNum(fragment.singerId);
                    if (fragment.uiHandler != null && fragment.isAlive()) {
                        fragment.uiHandler.obtainMessage(17, countResult).sendToTarget();
                    }
                    break;
                }
                case 14:
                    // check whether the singer is followed
                    if (DebugLog.isDebug) {
                        DebugLog.d("SingerFollow", "\u5224\u65ad\u5173\u6ce8\u6b4c\u624b");
                    }
                    // Checks only with a singer id and a logged-in user; otherwise UI message 20
                    // gets null and the button shows not followed.
                    if (fragment.singerId > 0L && UserVipHelper.getUserId() > 0L || fragment.uiHandler == null) {
                        FocusStateResponse statusResult = new FocusStateFetcher(fragment.getContext())
                                .checkFocusState(fragment.singerId);
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(20, statusResult).sendToTarget();
                        }
                        break;
                    }
                    fragment.uiHandler.obtainMessage(20, null).sendToTarget();
                    return;
                case 15: {
                    // follow the singer
                    if (DebugLog.isDebug) {
                        DebugLog.d("SingerFollow", "\u5173\u6ce8\u6b4c\u624b");
                    }
                    // Without a singer id the UI gets a null result, which re-enables the button
                    // without a toast.
                    if (fragment.singerId <= 0L && fragment.uiHandler != null) {
                        fragment.uiHandler.obtainMessage(18, null).sendToTarget();
                        return;
                    }
                    ResponseBean followResult = new FocusSingerFetcher(fragment.getContext())
                            .focusSinger(fragment.singerId);
                    if (fragment.uiHandler != null && fragment.isAlive()) {
                        fragment.uiHandler.obtainMessage(18, followResult).sendToTarget();
                    }
                    break;
                }
                case 16:
                    // rescan the list after local files changed
                    if (fragment.uiHandler != null && fragment.isAlive() && fragment.songAdapter != null) {
                        // Rescans local copies under the same adapter lock as UI message 1's
                        // append, then asks UI message 12 to redraw.
                        synchronized (fragment.songAdapter) {
                            ScanUtil.addSongsToList(fragment.songAdapter.getDatas(), false);
                        }
                        fragment.uiHandler.sendEmptyMessage(12);
                    }
                    break;
                case 17: {
                    // unfollow the singer
                    if (DebugLog.isDebug) {
                        DebugLog.d("SingerFollow", "\u53d6\u6d88\u5173\u6ce8\u6b4c\u624b");
                    }
                    // Same guard as follow; the unfollow result goes to UI message 19.
                    if (fragment.singerId <= 0L && fragment.uiHandler != null) {
                        fragment.uiHandler.obtainMessage(19, null).sendToTarget();
                        return;
                    }
                    ResponseBean unfollowResult = new UnfocusSingerFetcher(fragment.getContext())
                            .unfocusSinger(fragment.singerId);
                    if (fragment.uiHandler != null && fragment.isAlive()) {
                        fragment.uiHandler.obtainMessage(19, unfollowResult).sendToTarget();
                    }
                    break;
                }
                case 18: {
                    // markDetailLoaded sets the extra flags and returns true, so this message only
                    // marks that part of the detail tab as loaded.
                    if (fragment.markDetailLoaded()) {
                        return;
                    }
                    if (fragment.extraLoading) {
                        return;
                    }
                    fragment.detailLoading = true;
                    try {
                        SingerTabResult tabResult = new SingerInteractionApi(fragment.getContext())
                                .request(1, 3, fragment.singerInfo != null ? fragment.singerInfo.id : fragment.singerId);
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.removeMessages(22);
                            fragment.uiHandler.obtainMessage(22, tabResult).sendToTarget();
                        }
                        break;
                    } catch (Exception e) {
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.extraLoading = false;
                            sendTabErrorMessage(fragment.uiHandler, 2);
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // Refreshes the followed-singer list, then posts SingerFollowEvent (the same type
                // this class handles in onEventMainThread) with the id from arg1 and the flag from
                // obj, and a changed UserStateEvent.
                case 19: {
                    // publish the follow state change
                    new FocusSingerListFetcher().fetchFocusSingers(0);
                    SingerFollowEvent event = new SingerFollowEvent(true);
                    event.setSingerId(message.arg1);
                    event.setFollowed(((Boolean) message.obj).booleanValue());
                    event.setFromDetail(true);
                    EventBus.getDefault().post(event);
                    UserStateEvent stateEvent = new UserStateEvent(true);
                    stateEvent.setChanged(true);
                    EventBus.getDefault().post(stateEvent);
                    break;
                }
                case 20:
                    // Stores the new fan count for the current user, with the count from arg2 and
                    // the singer id from arg1 as applyFollowCount packed them.
                    FollowedSingerStore.updateFansCount(UserVipHelper.getUserId(), message.arg2, message.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
