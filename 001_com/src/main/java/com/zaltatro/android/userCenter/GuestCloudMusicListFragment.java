/*
 * Shows another user's cloud playlist as a guest and lets the viewer play, download, share or
 * favourite it. onActivityCreated reads the arguments, builds the delegates, the header views and
 * the list, then sends three jobs to WorkHandler: check the favourite state, load the owner's
 * name, and fetch the first page. WorkHandler runs on the work looper and does the network and
 * database calls. It posts its results to UiHandler, which appends each page to the shared `songs`
 * list, refreshes the adapter and switches between the loading, content, empty and failed views.
 * Scrolling to the bottom asks for the next page, and scrolling also drives the header blur and
 * title fade. Local broadcasts and EventBus events trigger rescans, favourite updates and name
 * changes until onDestroyView clears the handlers and unregisters.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.playlist.AudioListAdapter;
import com.zaltatro.android.mymusic.playlist.PlayLaterHelper;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDialog;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.userCenter.event.GuestPlaylistEvent;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester;
import com.zaltatro.android.userCenter.protocol.PlayCountRequester;
import com.zaltatro.android.userCenter.protocol.PlaylistAddRequester;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.mymusic.cloud.CloudPlaylistFetcher;
import com.zaltatro.framework.mymusic.cloud.CloudSongEntry;
import com.zaltatro.framework.mymusic.cloud.SongListData;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteActionTrace;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.glide.ColorFilterTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives the click ids of both header copies and the slide head, the location button through
 * LocationViewHost, and the title-bar share button through ShareListener.
 */
public class GuestCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener {

    /**
     * Passed as the caller tag when a song is added to a playlist from the row menu.
     */
    private static String logTag = "GuestCloudMusicListFragment";

    // 工作线程消息
    private static final int MSG_LOADING_USER_INFO = 1;
    /**
     * Message codes for WorkHandler, dispatched in handleWorkMessage. sendWorkMessage removes a
     * pending message with the same code before sending, so a burst of identical requests leaves
     * one queued.
     */
    private static final int MSG_LOAD_NEXT_PAGE = 3;
    private static final int MSG_LOAD_DATA = 4;
    private static final int MSG_LOCAL_FAVORITE = 6;
    private static final int MSG_SCAN = 13;
    private static final int MSG_SCAN_LOCAL = 14;
    private static final int MSG_CHECK_PLAYLIST = 15;
    private static final int MSG_GET_PLAYCOUNT = 17;

    // 主线程消息
    private static final int UI_MSG_LOADING_FOOTER_VIEW = 1;
    /**
     * Codes for UiHandler, dispatched in handleUiMessage. They number separately from the work
     * codes, and the overlap does not matter because each set goes to its own handler.
     */
    private static final int UI_MSG_REFRESH_CHANGE_LIST = 2;
    private static final int UI_MSG_SHOW_FAVORITE_BUTTON = 3;
    private static final int UI_MSG_SHOW_LIST_IMAGE = 4;
    private static final int UI_MSG_SHOW_USER_NAME = 5;
    private static final int UI_MSG_UPDATE_SUCCESS = 6;
    private static final int UI_MSG_SHOWTIP = 7;
    private static final int UI_MSG_LOAD_FAILED = 9;
    private static final int UI_MSG_NOTIFY_ADAPTER = 14;
    private static final int UI_MSG_CHANGE_STATE = 18;
    private static final int UI_MSG_GET_PLAYCOUNT = 19;
    private static final int UI_MSG_SCAN_DONE = 20;
    private static final int UI_MSG_PLAY_LATER = 21;

    /**
     * Shown in the creator line when listUserName is empty. unknownSinger is used when listSource
     * is 2 and unknownUser otherwise.
     */
    private final String unknownUser = "未知用户";
    private final String unknownSinger = "未知歌手";
    /**
     * Two more work-handler codes kept as instance fields. Their values, 5 and 8, do not collide
     * with the static work codes above.
     */
    private final int MSG_LOADING_LIST_DATA = 5;
    private final int MSG_REFRESH_LIST = 8;

    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    /**
     * List positions queued by the "play later" row menu item. UI_MSG_PLAY_LATER drains them in
     * order and then clears the list, so positions queued while an earlier animation runs go out
     * in the same batch.
     */
    private List<Integer> queuedPositions = new ArrayList<>();

    private Context appContext;

    /**
     * Created in onActivityCreated with the no-argument Handler constructor, so it is bound to the
     * main looper. It holds the fragment weakly, so queued messages do not keep it in memory.
     * Messages that arrive after isAlive() turns false are dropped.
     */
    private static class UiHandler extends Handler {

        private WeakReference<GuestCloudMusicListFragment> fragmentRef;

        public UiHandler(GuestCloudMusicListFragment host) {
            fragmentRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) return;
            fragmentRef.get().handleUiMessage(msg);
        }
    }

    /**
     * Bound to getWorkLooper(), so page fetches, user info, play count and favourite requests run
     * off the main thread. Like UiHandler, it holds the fragment weakly and ignores messages once
     * the fragment is no longer alive.
     */
    private static class WorkHandler extends Handler {

        private WeakReference<GuestCloudMusicListFragment> fragmentRef;

        public WorkHandler(GuestCloudMusicListFragment host, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) return;
            fragmentRef.get().handleWorkMessage(msg);
        }
    }

    /**
     * Adapter index of the song last started by a row tap. onItemClick compares it with a new tap
     * to choose between resuming the current song and starting the list again.
     */
    private int playingIndex = -1;
    private ImageLoader playerWidget;
    /**
     * Accumulates every loaded page. UI_MSG_LOADING_FOOTER_VIEW appends to it on the main thread,
     * and the MSG_SCAN and MSG_SCAN_LOCAL jobs read it on the work thread.
     */
    private final List<KGMusicForUI> songs = new ArrayList<>(0);

    /**
     * Read from the "userid" argument and used with playlistId to fetch pages. When either is 0,
     * loadPlaylistMusic returns null and the load is treated as failed.
     */
    private long userId;

    private int sourceType = 0;
    private long listUserId = 0L;

    /**
     * Id of the local copy of this list found through KGPlayListDao, or 0 if none is found. A
     * positive value means the viewer has already favourited the list. It also lets the song info
     * dialog allow editing.
     */
    private int localPlaylistId = 0;
    private String listUserName;

    /**
     * From the "list_type" argument. Value 0 skips the play-count request, keeps
     * savePlaylistRecord from setting a special id, and makes the store click use ownerNickName.
     * Values 0 and 1 turn on row dividers.
     */
    private int listType = 0;
    private int playType;
    /**
     * From the "list_source" argument, defaulting to 1 in the field. Value 2 switches the creator
     * line to the singer label and fallback, makes the creator click open SingerDetailFragment,
     * takes a 400-size cover URL, and labels the favourite trace as an album.
     */
    private int listSource = 1;
    private int createListId;
    private int cloudListId;
    private long cloudUserId;
    private String listIntro;// 列表介绍
    private int listSize;// 歌曲数
    private String listUserPixPath;
    private String listUserPixPathSource;
    private int versionCode;
    private String tags;// 歌单标签

    /**
     * Local playlist row loaded by loadLocalPlaylist or refreshFavoriteState. Besides giving
     * localPlaylistId, its tag string is preferred over the "tags" argument in the detail dialog.
     */
    private Playlist playlist;

    /**
     * Result of KGPlayListDao.countPlaylistsByListId, later used as the row id for
     * getPlaylistById. loadLocalPlaylist treats 0 as "not yet looked up".
     */
    private int class_list_pos;

    protected MarqueeTextView titleText;
    /**
     * Set when the cover is tapped and cleared when the detail dialog is dismissed, so quick
     * repeated taps open a single dialog.
     */
    private boolean clickLocked = false;

    private boolean isLogined = false;
    /**
     * Set when the store button is tapped while logged out. A login-success broadcast then resumes
     * the favourite request. A login screen closing without a logged-in user clears it.
     */
    private boolean pendingLogin = false;

    private Button refreshButton;
    private View refreshLayout;
    private LayBtnTextView playCountText;

    private View randomPlayView;
    private View commonEmptyView;
    private View addSongView;
    private View emptyView;
    private View favoriteBar;
    private View favoriteImageButton;
    private View favoriteText;
    private View updateListView;
    private View editModeView;

    private int headHeight;
    private AudioListAdapter adapter;

    private View slideHeadView;
    private View headerView;
    private View playlistUpdateLayout;
    private SkinMainFramLyout headerBar;

    private View headRandomPlayView;
    private View headAddSongView;
    private View headEditModeView;
    private View editCheckboxLayout;
    private CheckBox selectAllCheckBox;
    private View headFavoriteBar;
    private View headFavoriteImageButton;
    private View headFavoriteText;
    private View headUpdateListView;
    /**
     * 编辑状态选择个数
     */
    private TextView countText;
    private View cancelView;

    private boolean playModeEnabled = true;

    private TextView userNameText;
    private TextView userNameLabel;
    private View userLayout;
    private int titleBarHeight;
    private int slideBottomHeight;

    private boolean isLocalPlaylist = false;
    private Bundle arguments;

    /**
     * Becomes true only after the remote favourite-status request returns a usable result.
     * onFavoriteClick retries that request once before refusing to favourite.
     */
    private boolean favStateLoaded;
    /**
     * Subscription of the batched scan started by scanInBatches. onDestroyView unsubscribes it.
     */
    private Subscription loadSubscription;

    private int titleChangeLimit;
    private int playlistUpdateHeight;
    /**
     * From the "from_history" argument. When true, getSourcePath reports the recent-play path
     * followed by the current title text.
     */
    private boolean fromHistory = false;

    /**
     * Next page number to request, starting at 1. loadPlaylistMusic advances it only when a page
     * comes back with version 144. A failure while it is still 1 therefore means nothing has
     * loaded yet.
     */
    private int pageIndex = 1;
    /**
     * True from loadNextPage until the page is appended or the load fails. While it is true,
     * reaching the list bottom does not start another fetch, and MSG_SCAN is skipped.
     */
    private boolean loadingMore;
    /**
     * Total song count reported by the server for the list. It drives hasMoreSongs, the "共有N首歌"
     * text and the history record.
     */
    private int totalCount;
    /**
     * Cleared when a fetch returns an empty page, which stops paging even if totalCount is still
     * larger than what has loaded.
     */
    private boolean hasMore = true;
    private LinearLayout contentLayout;
    private View loadingBarView;
    View emptyMyLoveView;

    private HeadImgView headImgView;

    /**
     * headerBlurHelper follows the head image as it scrolls, and titleAlphaHelper fades the title
     * bar in. setupHeadArea gives them their ranges, and the scroll listener feeds them offsets.
     */
    private TitleAlphaHelper headerBlurHelper = new TitleAlphaHelper();
    private TitleAlphaHelper titleAlphaHelper = new TitleAlphaHelper();

    private String ownerNickName;

    private boolean isResumed = true;

    /**
     * Set after a row tap. The next metachanged broadcast then redraws the adapter instead of
     * moving the location marker, and resets the flag.
     */
    private boolean needRefresh = false;

    /**
     * Parcelable from the "personal_center_list_data_" argument. getSourcePath uses its cloud list
     * id and list type to append the id to the path.
     */
    private GuestSpecialListEntity specialListEntity = null;

    /**
     * Blur radius for the header background when no custom skin is active.
     */
    int imageRadius = 40;

    /**
     * Set when a fetch returns version 30203. showLoadFailed then shows the deleted-list text
     * instead of the retry layout.
     */
    private boolean deleted = false;

    ImageView bgImage;

    Subscription blurSubscription;

    /**
     * Last bitmap stored by the blur job: the source image, or the solid favourite-colour bitmap
     * for the "我喜欢" list. onSkinAllChanged reapplies it after a skin change.
     */
    private Bitmap blurredBitmap;

    /**
     * The unfavourite confirmation dialog. showDeleteDialog dismisses one that is still showing
     * before creating a new one.
     */
    MessageDialog dialog;

    TextView songNumText;
    View slideHeadContainer;

    private ImageView storeIcon;
    /**
     * Copy of the current favourite state, written only by updateFavIcon. onFavoriteClick uses it
     * to choose between the unfavourite dialog and the add request.
     */
    private boolean isFav;

    /**
     * List footer created by createLoadingFooter. loadNextPage, hideLoadingFooter and
     * showLoadFailed switch its spinner and text between loading, total count and tap-to-retry.
     */
    private View loadingFooterView = null;
    private View loadingImage;
    private TextView loadingText;

    public int getPlaylistId() {
        return playlistId;
    }

    private int playlistId;
    private String playlistName;

    /**
     * Saves the login flag so that, on recreation, onActivityCreated uses the saved value instead
     * of the fresh UserVipHelper check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isLogined", this.isLogined);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. Lookups and wiring wait for onActivityCreated, where the arguments
     * and delegates are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_love_playlist_activity, container, false);
    }

    /**
     * The order of the steps matters. The arguments are read before anything uses the ids. Both
     * handlers exist before any message is sent. setupDelegates builds headerView before initViews
     * looks up its children. The loading footer is added before loadNextPage touches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        // Starts from the current login user, but a saved instance state overrides it.
        isLogined = UserVipHelper.getLoginUserId() != 0L;
        if (savedInstanceState != null) {
            isLogined = savedInstanceState.getBoolean("isLogined");
        }
        readArguments();
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(this, getWorkLooper());
        playerWidget = new ImageLoader(getContext());
        appContext = getContext().getApplicationContext();

        setupDelegates();

        initViews();
        titleText.setText(playlistName);

        // 8 is the value of View.GONE, so the delegate's own title bar is hidden in favour of the
        // scrolling header.
        getTitleDelegate().setTitleVisibility(8);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle(playlistName);
        registerForContextMenu(getKGPullListDelegate().getListView());

        // register events
        final IntentFilter playlistFilter = new IntentFilter();
        playlistFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        playlistFilter.addAction("com.zaltatro.android.music.listchanged");
        playlistFilter.addAction("com.zaltatro.viper.action.download_complete");
        playlistFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        playlistFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        playlistFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        playlistFilter.addAction("com.zaltatro.viper.playlist_update_success");
        playlistFilter.addAction("com.zaltatro.viper.action.update_list_success_refresh");
        playlistFilter.addAction("com.zaltatro.viper.action.finish_login");
        playlistFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        playlistFilter.addAction("com.zaltatro.viper.user_logout");
        playlistFilter.addAction("com.zaltatro.viper.user_login_success");
        playlistFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        playlistFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        playlistFilter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        playlistFilter.addAction("com.zaltatro.viper.update_playlist");
        playlistFilter.addAction("com.zaltatro.viper.action.cache_complete");
        playlistFilter.addAction("com.zaltatro.android.music.metachanged");
        playlistFilter.addAction("action_login_activity_finish");
        BroadcastUtils.registerLocal(playlistReceiver, playlistFilter);

        LoginManager.setCurrentPage(19);
        // The same item callback is passed for both item roles. createMenu supplies the row menu,
        // and QuickMenuHelper supplies the delete menus.
        adapter = new AudioListAdapter(this, songs
                , getKGPullListDelegate().getItemCallback(), getKGPullListDelegate().getItemCallback()
                , getKGPullListDelegate()
                , createMenu(), QuickMenuHelper.createDeleteMenu(this), QuickMenuHelper.createDeleteMenu(this));
        adapter.setCheckable(true);
        adapter.setSourceType(4);
        adapter.setShowDivider(listType == 0 || listType == 1);
        adapter.loadPlaylist(playlistId);
        adapter.setSourcePath(getSourcePath());
        // The second setCheckable call is the one that takes effect, so row checkability follows
        // isLocalPlaylist.
        adapter.setCheckable(isLocalPlaylist);
        // The location marker needs both the list view and the adapter to find the playing song's
        // row.
        locationDelegate = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), adapter);
        enableLocationViewDeleagate(locationDelegate, this, 7, true);
        getLocationViewDeleagate().init();

        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);
        getKGPullListDelegate().getListView().setSlideEnable(false);
        // The footer is added before setAdapter, as older ListView versions require for footers to
        // appear.
        getKGPullListDelegate().addFooterView(createLoadingFooter());
        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().refreshAdapter(adapter);
        // The scroll listener triggers next-page loads at the bottom and drives the header
        // visibility and fade effects.
        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);
        getKGPullListDelegate().getListView().setDragEnabled(false);

        getTitleDelegate().setMenuVisible(false);
        // Tapping the title several times scrolls the list back to the top.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getListDelegate() != null)
                    getListDelegate().scrollToTop();
            }
        });

        // Shows the spinner, then queues the favourite check, the owner-name lookup (only when no
        // name was passed in) and the first page. All three run one after another on the work
        // looper.
        showLoading();

        sendWorkMessage(MSG_CHECK_PLAYLIST);
        if (TextUtils.isEmpty(listUserName)) sendWorkMessage(MSG_LOADING_USER_INFO);
        loadNextPage();
        // Shows the offline dialog right away when the service flag is off. Loading has already
        // been queued regardless.
        if (!UserVipHelper.isServiceFlag())
            DisplayUtils.showOfflineDialog(this.getActivity());

        // After an edit-mode action, and after an item is added through the adapter, the history
        // record is rewritten with the current totalCount.
        getEditModeDelegate().setItemActionListener(new EditModeDelegate.ItemActionListener() {
            @Override
            public void onItemActionDone() {
                savePlaylistRecord(totalCount);
            }
        });

        adapter.setItemAddListener(new AudioListAdapter.OnItemAddListener() {
            @Override
            public void onItemAdded() {
                savePlaylistRecord(totalCount);
            }
        });

    }

    /**
     * Copies the launch bundle into fields. Missing int and long keys read as 0 and missing
     * strings as null, except "tags", which defaults to "". specialListEntity may be null when no
     * parcel was passed.
     */
    private void readArguments() {
        arguments = getArguments();
        specialListEntity = (GuestSpecialListEntity) this.getArguments().getParcelable("personal_center_list_data_");
        userId = this.getArguments().getLong("userid");
        createListId = this.getArguments().getInt("create_list_id", 0);
        cloudListId = this.getArguments().getInt("cloudListId", 0);
        cloudUserId = this.getArguments().getLong("cloudUserId", 0);
        listIntro = this.getArguments().getString("list_intro");
        listSize = this.getArguments().getInt("list_size");
        playlistName = this.getArguments().getString("playlist_name");
        sourceType = this.getArguments().getInt("source_type");
        listUserId = this.getArguments().getLong("list_user_id");
        listType = this.getArguments().getInt("list_type");
        listSource = this.getArguments().getInt("list_source");
        listUserName = this.getArguments().getString("list_user_name");
        playlistId = this.getArguments().getInt("playlist_id", 0);
        ownerNickName = this.getArguments().getString("list_owner_nick_name");
        listUserPixPath = this.getArguments().getString("list_user_pix_path");
        listUserPixPathSource = this.getArguments().getString("list_user_pix_path_source");
        versionCode = this.getArguments().getInt("versionCode");
        playType = this.getArguments().getInt("type");
        tags = this.getArguments().getString("tags", "");
        fromHistory = this.getArguments().getBoolean("from_history", false);

        if (DebugLog.a) {
            DebugLog.c("guest_test", "传入数据---createListId=" + createListId + ",listUserId=" + listUserId + ",listType=" + listType
                    + ",mPlaylistId=" + playlistId);
        }
    }

    /**
     * Depends on setupDelegates having run, because headerView and headImgView come from
     * initHeaderView and createSlideHeadView. The "我喜欢" list gets the favourite icon and, without
     * a custom skin, a solid background colour. Other lists start with the default album image.
     */
    private void initViews() {
        titleAlphaHelper.setAlpha(0.0F);

        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.refreshButton = (Button) findViewById(R.id.btn_refresh);
        headerBar = (SkinMainFramLyout) findViewById(R.id.common_bar_header_list_edit);
        emptyMyLoveView = findViewById(R.id.empty_my_love);
        bgImage = (ImageView) findViewById(R.id.playlist_bg_img);

        if (isMyLoveList()) {
            setFavHeadDefault();
            if (!SkinPrefs.isCustomSkin())
                bgImage.setBackgroundColor(getResources().getColor(R.color.kg_my_fav_list_detail_bg));
        } else {
            setHeadDrawable(getResources().getDrawable(R.drawable.special_album_head_defaullt_img));
        }

        titleBarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        slideBottomHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);

        // Recomputes titleBarHeight before it is used for the drag limit and the scroll
        // thresholds.
        computeTitleHeight();

        playlistUpdateHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.playlist_update_layout_height);
        int commonHeaderHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height);
        // Drag limit is the title bar plus the list header bar. For example, 216 plus 120 gives
        // 336 px.
        getKGPullListDelegate().getListView().setDragTop(titleBarHeight + commonHeaderHeight);

        this.contentLayout = ((LinearLayout) findViewById(R.id.content));
        this.emptyView = findViewById(R.id.empty);
        this.commonEmptyView = findViewById(R.id.common_empty);

        // Text of the empty view shown when a loaded list has no songs.
        TextView textView = (TextView) commonEmptyView.findViewById(R.id.show_tips);
        textView.setText("暂无歌曲");
        textView.setVisibility(View.VISIBLE);

        this.loadingBarView = findViewById(R.id.loading_bar);
        // In-list copies of the header buttons, which live inside headerView. initFavoriteBar
        // finds the floating copies in headerBar with the same ids.
        this.randomPlayView = headerView.findViewById(R.id.list_common_bar_header_randomplay);
        this.addSongView = headerView.findViewById(R.id.list_common_bar_header_download_addsong);
        this.favoriteBar = headerView.findViewById(R.id.common_floater_view_bar_all_favorite);
        this.favoriteImageButton = headerView.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        this.favoriteText = headerView.findViewById(R.id.common_floater_view_bar_all_favorite_text);

        // Made visible here, but hideFooterBars at the end of this method hides it again along
        // with the add and update buttons.
        this.favoriteBar.setVisibility(View.VISIBLE);
        this.updateListView = headerView.findViewById(R.id.list_common_bar_header_update_list);

        this.editModeView = headerView.findViewById(R.id.list_common_bar_header_editmode);
        this.editModeView.setVisibility(View.VISIBLE);

        this.titleText = (MarqueeTextView) findViewById(R.id.kg_marquee_title);

        findViewById(R.id.kg_special_fragment_collect_view_group).setVisibility(View.GONE);

        this.headerBar.setOnClickListener(this);
        this.randomPlayView.setOnClickListener(this);
        this.editModeView.setOnClickListener(this);
        this.favoriteBar.setOnClickListener(this);
        this.updateListView.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        // Only bound when the play-mode delegate was enabled in setupDelegates.
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroup(randomPlayView, getSourcePath());
        }
        initFavoriteBar();
        hideFooterBars();
    }

    /**
     * kitkat之上手动加上状态栏高度
     */
    private void computeTitleHeight() {
        // For example, a 144 px title bar and a 72 px status bar give 216 px, which the scroll
        // thresholds then use.
        if (DisplayUtils.getSdkInt() >= 19) {
            titleBarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                    + DisplayUtils.getStatusBarHeight(appContext);
        }
    }

    /**
     * The floating headerBar repeats the in-list header buttons. Both sets route to onClick
     * through shared ids. The play-mode group is bound with an arrow here, and the header's add,
     * favourite and update buttons end up hidden.
     */
    public void initFavoriteBar() {
        this.headRandomPlayView = headerBar.findViewById(R.id.list_common_bar_header_randomplay);
        this.headAddSongView = headerBar.findViewById(R.id.list_common_bar_header_download_addsong);
        this.headEditModeView = headerBar.findViewById(R.id.list_common_bar_header_editmode);
        this.headEditModeView.setVisibility(View.VISIBLE);
        this.headAddSongView.setVisibility(View.GONE);
        this.selectAllCheckBox = (CheckBox) headerBar.findViewById(R.id.bar_checkbox);
        this.countText = (TextView) headerBar.findViewById(R.id.common_title_count_text);
        this.cancelView = headerBar.findViewById(R.id.list_common_bar_header_cancel);
        this.editCheckboxLayout = headerBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        this.headFavoriteBar = headerBar.findViewById(R.id.common_floater_view_bar_all_favorite);
        this.headFavoriteImageButton = headerBar.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        this.headFavoriteText = headerBar.findViewById(R.id.common_floater_view_bar_all_favorite_text);
        this.headFavoriteBar.setVisibility(View.VISIBLE);
        this.headUpdateListView = headerBar.findViewById(R.id.list_common_bar_header_update_list);
        this.editCheckboxLayout.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.editCheckboxLayout.setOnClickListener(this);

        this.headRandomPlayView.setOnClickListener(this);
        this.headEditModeView.setOnClickListener(this);
        this.headFavoriteBar.setOnClickListener(this);
        this.headUpdateListView.setOnClickListener(this);

        // With sourceType 0, both cancel labels (in the page and in the floating bar) read
        // "finish".
        if (sourceType == 0) {
            ((TextView) findViewById(R.id.tv_list_common_bar_header_cancel)).setText(R.string.commond_finish);
            ((TextView) headerBar.findViewById(R.id.tv_list_common_bar_header_cancel)).setText(R.string.commond_finish);
        }
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(headRandomPlayView, getSourcePath());
        }
        hideHeaderBarButtons();
    }

    private void hideHeaderBarButtons() {
        this.headAddSongView.setVisibility(View.GONE);
        this.headFavoriteBar.setVisibility(View.GONE);
        this.headUpdateListView.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部的三个按钮
     */
    public void hideFooterBars() {
        this.addSongView.setVisibility(View.GONE);
        this.favoriteBar.setVisibility(View.GONE);
        this.updateListView.setVisibility(View.GONE);
    }

    public void updateFavoriteButton(int listId) {
        // Shown as favourited only with a positive local list id and UserVipHelper.getLoginUserId() above zero.
        // Logout passes 0 and lands in the second branch.
        if (listId > 0 && UserVipHelper.getLoginUserId() > 0) {
            // 已收藏，收藏按钮不可点
            this.headFavoriteText.setVisibility(View.VISIBLE);
            // Both the floating and the in-list copies are updated together so they never
            // disagree. updateFavIcon then records the state in isFav and swaps the store icon.
            this.headFavoriteBar.setClickable(false);
            this.favoriteImageButton.setVisibility(View.GONE);
            this.favoriteText.setVisibility(View.VISIBLE);
            this.favoriteBar.setClickable(false);
            updateFavIcon(true);

        } else {
            // 没收藏过，让收藏按钮亮起
            this.headFavoriteImageButton.setVisibility(View.VISIBLE);
            this.headFavoriteText.setVisibility(View.GONE);
            this.headFavoriteBar.setClickable(true);
            this.favoriteImageButton.setVisibility(View.VISIBLE);
            this.favoriteText.setVisibility(View.GONE);
            this.favoriteBar.setClickable(true);
            updateFavIcon(false);
        }
    }

    /**
     * Refuses without a network or when not in online mode. Otherwise it hands the raw cover path,
     * a StringUtils.b form of it and the list ids to ShareHelper.
     */
    @Override
    public void onShareClick(View view) {
        DisplayUtils.a(view, 500);
        if (!DisplayUtils.isNetworkAvailable(this.getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(this.getContext());
            return;
        }
        String path = StringUtils.b(listUserPixPath, 0);
        ShareHelper.shareMyPlaylist(getContext(), playlistName, listUserPixPath, path, userId, playlistId, getSourcePath(), listType, listUserName);
    }

    @Override
    public void onClick(View v) {// 歌单详情：播放、下载、收藏等

        // Every click is logged with its view id in hex and reported to ClickEventTrace before the
        // switch routes it.
        Log.e("mydebug", String.format("v.id:....%xd", v.getId()));

        ClickEventTrace.reportCouldPlaylist(v.getId(), getSourcePath());

        switch (v.getId()) {
            case R.id.bill_detail_layout_play:
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1001);
                    return;
                }
                // Passes -1 as the position. playSongAt hands it to adapter.toSourcePosition once
                // the fly animation ends.
                playWithAnimation(-1, v);

                break;
            // A fast double tap is ignored. Then an empty list or no network stops with a toast.
            // Otherwise every loaded song is copied into an array and sent to the download
            // selector with the default download folder.
            case R.id.bill_detail_layout_down:// 下载
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                if (songs == null || songs.size() == 0) {
                    showToast(R.string.no_song);
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(this.getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (songs != null && songs.size() > 0) {
                    String path = SDcardManager.resolveFile("/viper/down_c/default/");

                    int size = songs.size();
                    KGMusic[] musics = new KGMusic[size];
                    for (int i = 0; i < size; i++)
                        musics[i] = songs.get(i);
                    downloadMusicWithSelector(musics, path);
                }
                break;
            case R.id.bill_detail_layout_store:
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1003);
                    return;
                }
                // Rewrites a default "my favourites" or "default favourites" name with the owner's
                // nickname first, so the favourite is saved under that name.
                adjustTitle();
                if (listType == 0)
                    listUserName = ownerNickName;
                // When logged out, it marks the favourite as pending and opens login. The
                // login-success broadcast resumes the request.
                if (UserVipHelper.getLoginUserId() == 0) {
                    pendingLogin = true;
                    KGSystemUtil.startLoginFragment(getContext(), true, false);
                    return;
                }
                // Runs onFavoriteClick on the work looper, because it makes blocking network and
                // database calls.
                KuqunUtils.postUniqueMessage(workHandler, MSG_LOCAL_FAVORITE);
                break;
            case R.id.btn_refresh:// 请求异常时的刷新按钮
                onRefreshClick();
                break;
            case R.id.list_common_bar_header_update_list:
                showLoading();
                sendWorkMessage(MSG_LOADING_LIST_DATA);
                break;
            case R.id.list_common_bar_header_editmode:
                onEditModeClick();
                break;
            case R.id.common_editmode_bar_checkbox_layout:
                getEditModeDelegate().onSelectAllClick();
                break;
            case R.id.list_common_bar_header_cancel:
                getEditModeDelegate().exitEditMode();
                break;
            // For listSource 2 the creator is a singer, looked up by name. Otherwise, it stops for
            // a type-0 list without an owner id, opens the viewer's own user center when they own
            // the list, and opens the owner's guest user center on tab 1 in any other case.
            case R.id.playlist_detail_user_layout:
                if (listSource == 2) {// 歌手
                    Bundle bundle = new Bundle();
                    this.getArguments().putString("key_custom_identifier", "歌手");
                    bundle.putString("singer_search", listUserName);
                    startFragment(SingerDetailFragment.class, bundle);
                } else {
                    if (listType == 0 && listUserId <= 0) {
                        return;
                    }
                    if (listUserId == UserVipHelper.getLoginUserId() && UserVipHelper.getLoginUserId() > 0) {
                        UserCenterNavigator.openUserCenterTab(this, "歌单创建者", 1);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", listUserId);
                    bundle.putString("guest_nick_name", listUserName);
                    bundle.putInt("extra_ucenter_jump_tab", 1);
                    NavigationUtils.startNewestUserCenter(this, bundle);

                }
                break;
            default:
                break;
        }

    }

    /**
     * Single-button message dialog without a title. The favourite flow uses it for error code
     * 30235.
     */
    private void showTipDialog(String tip) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(tip);
        dialog.setButtonMode(1);
        dialog.setPositiveText("我知道了");
        dialog.show();
    }

    /**
     * Only the two default names are renamed: nickname plus a suffix, capped at 60 bytes by
     * String.getBytes(). For example, a 55-byte nickname plus a 12-byte suffix gives 67 bytes. If
     * the "more" suffix is 15 bytes, the nickname is cut to 45 bytes and that suffix appended. An
     * empty nickname gives the bare suffix.
     */
    private void adjustTitle() {
        // 针对“我喜欢的”做特殊处理
        if (getString(R.string.navigation_my_fav).equals(playlistName)) {
            if (TextUtils.isEmpty(ownerNickName)) {
                playlistName = getString(R.string.guest_like);
            } else {
                String temp = ownerNickName + getString(R.string.guest_like);
                if (temp.getBytes().length > 60) {
                    String append = getString(R.string.guest_like_more);
                    temp = DisplayUtils.truncateBytes(ownerNickName, 60 - append.getBytes().length) + append;
                }
                playlistName = temp;
            }
        }// 默认收藏
        else if (getString(R.string.fav_default).equals(playlistName)) {
            if (TextUtils.isEmpty(ownerNickName)) {
                playlistName = getString(R.string.guest_fav);
            } else {
                String temp = ownerNickName + getString(R.string.guest_fav);
                if (temp.getBytes().length > 60) {
                    String append = getString(R.string.guest_fav_more);
                    temp = DisplayUtils.truncateBytes(ownerNickName, 60 - append.getBytes().length) + append;
                }
                playlistName = temp;
            }
        }
    }

    private void loadLocalPlaylist() {
        // When UserVipHelper.hasLoginUser() is false nothing is read, and localPlaylistId keeps its previous
        // value. class_list_pos is looked up once and then reused.
        if (!UserVipHelper.hasLoginUser()) return;
        if (class_list_pos == 0) {
            class_list_pos = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
        }
        // Runs on the work thread from checkFavoriteState and on the main thread from
        // onFavoriteClick. Either way, a missing row resets localPlaylistId to 0.
        playlist = KGPlayListDao.getPlaylistById((long) class_list_pos);
        if (playlist != null) {
            localPlaylistId = playlist.getPlaylistId();
        } else {
            localPlaylistId = 0;
        }

    }

    /**
     * 更新收藏图标
     *
     * @param isFav 是否已收藏
     */
    private void updateFavIcon(boolean isFav) {
        if (DebugLog.a) {
            DebugLog.a("tagFav", "is Fav:" + isFav);
        }
        this.isFav = isFav;

        if (storeIcon != null) {
            if (isFav) {
                storeIcon.setImageResource(R.drawable.kg_playlist_func_like);
            } else {
                storeIcon.setImageResource(R.drawable.kg_playlist_func_dislike);
            }
        }
    }

    /**
     * Takes the local playlist id rather than the cloud id. Only when cancelFavoritePlaylist
     * returns true does the icon switch back to unfavourited. A false return leaves the state
     * unchanged.
     */
    private void showDeleteDialog(final int delPlaylistId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new MessageDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(this.getContext().getString(R.string.kg_tip_delete_playlist));
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), delPlaylistId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.fav_unfocus_bill_failed))) {
                    updateFavIcon(false);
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
    }

    /**
     * Uses the same network and online-mode checks as the other actions, then shows the spinner
     * and reloads. pageIndex was not advanced by the failure, so the same page is requested again.
     */
    private void onRefreshClick() {
        if (!DisplayUtils.isNetworkAvailable(this.getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(this.getActivity());
            return;
        }

        showLoading();
        loadNextPage();
    }


    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // ListView counts include headers and the footer. With 35 entries, a last visible
            // position of 34 counts as the bottom. An idle or fling state there loads the next
            // page unless one is already loading or hasMoreSongs says the list is complete.
            if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
                    && (view.getLastVisiblePosition() >= (view.getCount() - 1))) {
                if (loadingMore) {
                    return;
                }
                if (!hasMoreSongs()) {
                    hideLoadingFooter();
                } else {
                    loadNextPage();
                }
            }
            // Outside edit mode, it tells the location delegate whether scrolling is in progress
            // and recomputes the marker from the adapter items.
            if (!getEditModeDelegate().isEditing() && getLocationViewDeleagate() != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    locationDelegate.setScrolling(false);
                } else {
                    locationDelegate.setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(adapter.getItems());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int headCount = getKGPullListDelegate().getListView().getHeaderViewsCount();
            // Takes the last header among the visible children. If it is not laid out, the scroll
            // is ignored.
            View headerView = view.getChildAt(headCount - 1);
            if (headerView == null) {
                return;
            }
            int topY = headerView.getTop();
            int playlistUpdateLayoutHeight = 0;
            if (playlistUpdateLayout != null) {
                if (playlistUpdateLayout.getVisibility() == View.VISIBLE) {
                    playlistUpdateLayoutHeight = playlistUpdateHeight;
                }
            }
            // Example: titleBarHeight 216 with the update layout hidden gives limit 216.
            // slideBottomHeight 120 gives alphaLimit 336. A header top of 150 shows headerBar. A
            // top of 250 with the first item visible hides it. A top of exactly 216 falls to the
            // last branch and shows it.
            int limit = titleBarHeight - playlistUpdateLayoutHeight;
            int alphaLimit = limit + slideBottomHeight;

            if (topY < (titleBarHeight - playlistUpdateLayoutHeight)) {
                headerBar.setVisibility(View.VISIBLE);
            } else if (topY > (titleBarHeight - playlistUpdateLayoutHeight) && firstVisibleItem == 0) {
                headerBar.setVisibility(View.GONE);
            } else {
                headerBar.setVisibility(View.VISIBLE);
            }

            // Above alphaLimit, only the blur follows the scroll and the title stays transparent.
            // Between the limits, both follow, and the title's offset is reduced by
            // titleChangeLimit. Once the head row is scrolled past, the title is fully opaque.
            if (topY > alphaLimit && firstVisibleItem == 0) {
                headerBlurHelper.onScrollChanged(headHeight - topY);
                titleAlphaHelper.setAlpha(0.0F);
            } else if (firstVisibleItem == 0) {
                headerBlurHelper.onScrollChanged(headHeight - topY);
                titleAlphaHelper.onScrollChanged(headHeight - topY - titleChangeLimit);
            } else {
                titleAlphaHelper.setAlpha(1.0F);
            }
        }
    };

    /**
     * Submitted through TaskExecutor.a().a. With sourceType 0, the whole list plays from the
     * tapped row under playlistId. Otherwise the playback key path is set from the tapped song's
     * hash, the discovery playlist is recorded in settings, and playback starts with -3L plus the
     * owner and list ids. Both paths then save the history record.
     */
    private void playSongAt(final int position) {
        TaskExecutor.a().a(new Runnable() {
            @Override
            public void run() {
                if (sourceType == 0) {
                    List<KGMusicForUI> musics = adapter.getItems();
                    PlaybackServiceUtil.playAll(appContext, musics, adapter.toSourcePosition(position),
                            playlistId, getPagePath(),
                            getContext().getMusicFeesDelegate());
                    savePlaylistRecord(totalCount);
                } else {
                    // A failure to set the key path is only logged, so playback still starts.
                    try {
                        KGMusic music = new KGMusic[]{(KGMusic) adapter.getItem(position)}[0];
                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(music.getHashValue(), "", 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<KGMusicForUI> musics = adapter.getItems();
                    SettingPreferences.getInstance().setCurrentDiscoveryPlayList(createListId, listUserId);
                    PlaybackServiceUtil.playAll(appContext, musics, adapter.toSourcePosition(position),
                            -3L, getPagePath(),
                            getContext().getMusicFeesDelegate(), listUserId, playlistId);

                    savePlaylistRecord(totalCount);
                }
            }
        });
    }

    /**
     * Writes this list to the history table with the current time. The playlist id is also stored
     * as the special id only when listType is not 0.
     */
    private void savePlaylistRecord(int totalCount) {
        AlbumItem album = new AlbumItem();
        // The list id goes in as the history key. The list's owner id (userId) and the viewer's
        // login id are stored in separate fields.
        album.setListId(Integer.valueOf(playlistId).intValue());
        album.setListName(playlistName);
        album.setListType(listType);
        album.setSourceType(2);
        album.setListSource(listSource);
        album.setListImg(listUserPixPath);
        album.setMusiclibId(createListId);
        album.setListUserId(userId);
        album.setSingerName(listUserName);
        album.setUserId(UserVipHelper.getLoginUserId());
        album.setListCount(totalCount);
        album.setLastPlayTime(System.currentTimeMillis());
        album.setIsAlbum(AlbumItem.TYPE_PLAYLIST);
        if (listType != 0) {
            album.setSpecialId(playlistId);
        }
        // Called with true, so an existing row for this list is updated rather than duplicated.
        PlaylistDao.insertOrUpdatePlaylist(album, true);
    }

    /**
     * Playback starts only when the fly animation reports that it has finished.
     */
    private void playWithAnimation(final int position, View view) {
        FlyAnimationUtil.flyFromViewPosition(this.getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playSongAt(position);
            }
        });
    }

    /**
     * @see #handleUiMessage(Message)
     */
    private void handleWorkMessage(Message msg) {
        String sourcePath = getSourcePath();
        if (DebugLog.a) {
            DebugLog.a("BLUE-MyCloudMusicListFragment", "DelHandler msg.what is " + msg.what + ", source is " + sourcePath);
        }
        switch (msg.what) {
            case MSG_LOADING_USER_INFO:
                loadUserInfo();
                break;
            case MSG_REFRESH_LIST:
                break;
            case MSG_GET_PLAYCOUNT:// 获取播放量
                // The count is requested only when both ids are positive. A null result, a status
                // other than 1, or missing ids all post 0, which the UI shows as the plain play
                // label.
                if (listUserId > 0 && playlistId > 0) {
                    PlayCountRequester playCountRequester = new PlayCountRequester();
                    PlayCountRequester.PlayCountResult playCount = playCountRequester.requestPlayCount(listUserId, playlistId);
                    if (playCount != null && playCount.status == 1) {
                        sendUiMessageWithObj(UI_MSG_GET_PLAYCOUNT, Long.valueOf(playCount.times));
                    } else {
                        sendUiMessageWithObj(UI_MSG_GET_PLAYCOUNT, Long.valueOf(0L));
                    }
                } else {
                    sendUiMessageWithObj(UI_MSG_GET_PLAYCOUNT, Long.valueOf(0L));// 没有获取到播放量，置为0，让界面显示“播放”
                }
                break;
            case MSG_LOAD_NEXT_PAGE: {
                // loadPlaylistMusic has already advanced pageIndex when it returns a list. A null
                // return means the fetch failed or the list was deleted, and posts
                // UI_MSG_LOAD_FAILED.
                List<KGPlaylistMusic> list = loadPlaylistMusic(pageIndex);
                if (list != null) {
                    // An empty page ends paging, but it is still posted so that the footer and
                    // views update.
                    if (list.size() == 0) {
                        hasMore = false;
                    }
                    List<KGMusicForUI> listForUI = new ArrayList<KGMusicForUI>();
                    for (int i = 0; i < list.size(); i++) {
                        // Each entry is copied into a UI row with its add time, cloud file id,
                        // order weight and MV hash. fillSongInfo then stamps the list identity on
                        // it.
                        KGMusicForUI mus = new KGMusicForUI(list.get(i).getKGMusic());
                        mus.setAddTime(list.get(i).getAddTime());
                        mus.setCloudFileId(list.get(i).getCloudFid());
                        mus.setWeight(list.get(i).getOrderWeight());
                        mus.setMvHash(list.get(i).getMvHash());
                        mus.setAutoLogSource("1");
                        fillSongInfo(mus);
                        listForUI.add(mus);
                        if (DebugLog.a) {
                            DebugLog.a("guest_fav_song1", "kgmusic: + " + mus.getDisplayName());
                        }
                    }

                    // pageIndex has already moved on, so this means the first page. For example,
                    // page 1 with 30 songs leaves pageIndex at 2 and is scanned in batches. Page 2
                    // leaves 3 and is scanned in one call before posting.
                    if (listForUI.size() > 10 && pageIndex <= 2) {

                        scanInBatches(listForUI);

                    } else {
                        ScanUtil.addMusicsForUi(listForUI, false);
                        // Called before each post to the UI from this thread.
                        waitForFragmentFirstStart();
                        sendUiMessageWithObj(UI_MSG_LOADING_FOOTER_VIEW, listForUI);
                        sendUiMessage(UI_MSG_SHOW_LIST_IMAGE);
                    }
                } else {
                    waitForFragmentFirstStart();
                    sendUiMessage(UI_MSG_LOAD_FAILED);
                }
                break;
            }
            case MSG_LOAD_DATA:
                break;
            case MSG_LOADING_LIST_DATA:

                if (DebugLog.a) {
                    DebugLog.c("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                }
                break;
            case MSG_LOCAL_FAVORITE:
                onFavoriteClick();
                break;
            case MSG_SCAN:
                // 扫描歌曲
                if (songs != null && !loadingMore) {
                    ScanUtil.addMusicsForUi(songs, false);
                    sendUiMessage(UI_MSG_CHANGE_STATE);
                }
                break;
            case MSG_SCAN_LOCAL:
                // 扫描本地歌曲
                if (songs != null) {
                    ScanUtil.addMusicsForUi(songs, false);
                    sendUiMessage(UI_MSG_REFRESH_CHANGE_LIST);
                }
                break;
            case MSG_CHECK_PLAYLIST:
                checkFavoriteState();
                break;
            default:
                break;
        }
    }

    /**
     * 10首为一组进行扫描
     */
    private void scanInBatches(List<KGMusicForUI> listForUI) {

        // An empty list still posts an empty page and the header image, so the loading state ends.
        if (listForUI == null || listForUI.isEmpty()) {

            sendUiMessageWithObj(UI_MSG_LOADING_FOOTER_VIEW, new ArrayList<KGMusicForUI>());
            sendUiMessage(UI_MSG_SHOW_LIST_IMAGE);
            return;
        }
        // observeOn(Schedulers.newThread()) moves the scanning onto a fresh thread rather than the
        // work looper.
        loadSubscription = Observable.just(listForUI).observeOn(Schedulers.newThread()).
                subscribe(new Action1<List<KGMusicForUI>>() {
                    @Override
                    public void call(List<KGMusicForUI> list) {
                        int size = list.size();
                        ArrayList<KGMusicForUI> scanList = new ArrayList<>();

                        long coastTime = 0;
                        boolean doScan = true;
                        for (int i = 0; i < size; i++) {
                            // doScan turns false after the first batch, so the page is posted once
                            // and later songs are not split further.
                            if (scanList.size() == 10 && doScan) {
                                coastTime = System.currentTimeMillis();
                                ScanUtil.addMusicsForUi(scanList, false);
                                if (DebugLog.a)
                                    DebugLog.a("scanLog", "scan 10" + " song" + " coast time :" + (System.currentTimeMillis() - coastTime));

                                waitForFragmentFirstStart();
                                sendUiMessageWithObj(UI_MSG_LOADING_FOOTER_VIEW, list);
                                sendUiMessage(UI_MSG_SHOW_LIST_IMAGE);
                                scanList.clear();
                                doScan = false;
                            }
                            scanList.add(list.get(i));
                        }
                        coastTime = System.currentTimeMillis();
                        if (scanList.size() > 0) {
                            ScanUtil.addMusicsForUi(scanList, false);
                            if (DebugLog.a)
                                DebugLog.a("scanLog", "scan " + scanList.size() + " coast time :" + (System.currentTimeMillis() - coastTime));
                            scanList.clear();
                        }

                        waitForFragmentFirstStart();
                        sendUiMessage(UI_MSG_SCAN_DONE);
                    }
                });
    }

    @Override
    public void onLocationClick(View v) {
        // Moves the list to the playing song among the loaded songs.
        getLocationViewDeleagate().locate(songs, true, true, true);
    }

    /**
     * Runs on the work looper through MSG_LOCAL_FAVORITE. When the list is already favourited, the
     * owner check and the dialog run on the UI thread. Otherwise it checks ownership, network,
     * online mode, known favourite state and free space, then sends the add request.
     */
    private void onFavoriteClick() {
        if (isFav) {
            runOnUITread(new Runnable() {

                @Override
                public void run() {

                    if (UserVipHelper.getLoginUserId() == listUserId) {
                        showToast(getString(R.string.fav_bill_is_your));
                        return;
                    }
                    // Reloads the local row so the dialog removes the current local copy.
                    loadLocalPlaylist();
                    // 取消收藏
                    showDeleteDialog(localPlaylistId);
                }
            });
        } else {

            if (UserVipHelper.getLoginUserId() == listUserId) {
                showToast(getString(R.string.fav_bill_is_your));
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            // If the status check at startup failed, it is retried here synchronously. A second
            // failure stops the favourite with a network toast.
            if (!favStateLoaded) {
                checkFavoriteState();
                if (!favStateLoaded) {
                    showToast(getString(R.string.fav_net_error));
                    return;
                }
            }
            // 检测空间是否够用
            if (CloudFavoriteTool.isPlaylistFull(getContext(), listSize)) {
                runOnUITread(new Runnable() {

                    @Override
                    public void run() {
                        showOutOfSpaceDialog();
                    }
                });
                return;
            }
            PlaylistAddRequester request = new PlaylistAddRequester();
            if (DebugLog.a) {
                DebugLog.a("guest_fav_save", "收藏者的uid : " + userId + "  收藏者的lid : " + playlistId);
            }
            PlaylistAddRequester.AddResult result = request.requestAdd(CommonSettingPrefs.getInstance().getLovePlaylistVer(),
                    playlistName, listType, getSourcePath(), userId, playlistId);
            // A null result toasts a network error. When result.done is set, code 30235 goes to
            // the tip dialog and other codes to a toast. Any other result marks the list
            // favourited and starts a cloud sync whose listener only logs.
            if (result == null) {
                showToast(getString(R.string.fav_net_error));
            } else if (result.done) {// error
                if (result.errorCode == 30235) {
                    sendUiMessageWithObj(UI_MSG_SHOWTIP, result.errorMessage);
                } else {
                    showToast(result.errorMessage);// 提示错误信息
                }
                if (DebugLog.a) {
                    DebugLog.a("guest_fav", "收藏失败，错误码： " + result.errorCode + "  错误信息：" + result.errorMessage);
                }
            } else {
                sendUiMessageWithObj(UI_MSG_SHOW_FAVORITE_BUTTON, Boolean.valueOf(true));
                showToast(getString(R.string.kg_collect_guest_playlist_success));
                CloudLoadCallback.load(new CloudLoadCallback.CloudLoadListener() {

                    @Override
                    public void onStart() {
                        if (DebugLog.a) {
                            DebugLog.a("guest_fav", "onStartSync");
                        }
                    }

                    @Override
                    public void onFinish(boolean isSucess) {
                        if (DebugLog.a) {
                            DebugLog.a("guest_fav", "onSyncDone : " + isSucess);
                        }
                    }

                    @Override
                    public void onNewListGot() {
                        if (DebugLog.a) {
                            DebugLog.a("guest_fav", "onNewListGot");
                        }
                    }
                }, true);
                if (DebugLog.a) {
                    DebugLog.a("guest_fav", "收藏成功");
                }
                // The trace labels the source as album for listSource 2 and playlist otherwise,
                // and records the song count and list id.
                String strFavSource = listSource == 2 ? "专辑" : "歌单";
                EasyTraceIds traceIds = new EasyTraceIds(12382, strFavSource, "收藏", "收藏歌单");
                FavoriteActionTrace favoriteActionTrace = new FavoriteActionTrace(KGCommonApplication.getContext(), traceIds);
                favoriteActionTrace.withSource(MusicActionTask.normalizeSourcePath(getSourcePath() + "$%&客态"));
                favoriteActionTrace.setIvar1(String.valueOf(listSize));
                favoriteActionTrace.playlistId = String.valueOf(playlistId);
                TraceDispatcher.runTask(favoriteActionTrace);
            }
        }

    }

    /**
     * The positive button sends a funnel statistic with fixed ids and then opens the VIP page. The
     * negative button just closes the dialog.
     */
    private void showOutOfSpaceDialog() {
        String msg = getString(R.string.kg_fav_out_of_space);
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.common_alert_title);
        dialog.setMessage(msg);
        dialog.setButtonMode(2);
        dialog.setPositiveText("开通VIP");
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                KpiEntity kpiEntity = new KpiEntity();
                kpiEntity.setSourceId(2018);
                kpiEntity.setButtonId(3013);
                kpiEntity.setPageId(4001);
                CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
                VipInfoLauncher.startVipInfoWithFunnelAndEnter(getActivity(), 1, 2, 2, null, 2018);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        dialog.show();
    }

    /**
     * The local database is checked first. Only when no local copy exists is the remote status
     * requested. That request toasts on a null result or when ret.success is set. Otherwise it
     * records favStateLoaded and posts ret.collected.
     */
    private void checkFavoriteState() {// 判断是否收藏了该歌单
        loadLocalPlaylist();
        if (localPlaylistId > 0) {
            if (DebugLog.a) {
                DebugLog.a("guest_fav", "根据数据库判断收藏状态");
            }
            sendUiMessageWithObj(UI_MSG_SHOW_FAVORITE_BUTTON, Boolean.valueOf(true));
        } else {
            if (DebugLog.a) {
                DebugLog.a("guest_fav", "请求接口判断收藏状态");
            }
            FavStatusRequester favStatusRequester = new FavStatusRequester();
            FavStatusRequester.FavStatusResult ret = favStatusRequester.requestFavStatus(listUserId, createListId, listSource);
            if (ret == null) {
                showToast(getString(R.string.fav_net_error));
            } else if (ret.success) {// error
                showToast(getString(R.string.fav_net_error));
            } else {
                favStateLoaded = true;
                sendUiMessageWithObj(UI_MSG_SHOW_FAVORITE_BUTTON, Boolean.valueOf(ret.collected));
            }
        }

    }

    /**
     * Called from the add-favourite broadcast on the main thread, so the database reads here run
     * on that thread. It finishes by redrawing both favourite buttons from the new
     * localPlaylistId.
     */
    private void refreshFavoriteState() {
        isLogined = true;
        // Always looks the local position up again, unlike loadLocalPlaylist, and skips that
        // method's UserVipHelper.hasLoginUser() check.
        class_list_pos = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
        playlist = KGPlayListDao.getPlaylistById((long) class_list_pos);
        if (playlist != null) {
            localPlaylistId = playlist.getPlaylistId();
        } else {
            localPlaylistId = 0;
        }
        updateFavoriteButton(localPlaylistId);
    }

    private void refreshAdapter() {
        // The song count updates right away. The adapter refresh is posted to the activity's UI
        // thread.
        showSongCount();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListDelegate().refreshAdapter(adapter);
            }
        });
    }

    /**
     * Cancels the scan and blur jobs and empties both handler queues, so no pending message or
     * callback reaches the destroyed views. It also resets the editing flag and unregisters the
     * EventBus subscriber and the broadcast receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null) loadSubscription.unsubscribe();
        EventBus.getDefault().unregister(this);
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);

        if (workHandler != null)
            workHandler.removeCallbacksAndMessages(null);
        if (blurSubscription != null) blurSubscription.unsubscribe();

        // Mirrors the setEditing(true) call in turnToEditMode, as onEditModeExit does.
        LoginManager.setEditing(false);
        BroadcastUtils.unregisterReceiver(playlistReceiver);
    }

    /**
     * 网络连接状态变化
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @see #handleWorkMessage(Message)
     */
    private void handleUiMessage(Message msg) {
        if (DebugLog.a) {
            DebugLog.a("BLUE-MyCloudMusicListFragment", "mHandler msg.what is " + msg.what);
        }
        switch (msg.what) {
            case UI_MSG_LOAD_FAILED:
                showLoadFailed();
                break;
            case UI_MSG_NOTIFY_ADAPTER:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case UI_MSG_LOADING_FOOTER_VIEW:
                // This call requests the play count (see loadingFooterView). The page is then
                // appended to songs, shown, and the loading flag cleared. If hasMoreSongs is
                // false, the footer switches to the total count.
                loadingFooterView();
                this.songs.addAll((ArrayList<KGMusicForUI>) msg.obj);
                adapter.setItems(songs);
                getKGPullListDelegate().refreshAdapter(adapter);
                showContent();

                showSongCount();
                loadingMore = false;
                if (!hasMoreSongs())
                    hideLoadingFooter();
                // The last argument tells the locator whether the page was opened from a link
                // source.
                getLocationViewDeleagate().locate(songs, true, true, isFromLinkSource());
                break;
            case UI_MSG_REFRESH_CHANGE_LIST:
                if (songs != null) {
                    if (adapter != null) {
                        adapter.setItems(songs);
                        getKGPullListDelegate().refreshAdapter(adapter);
                    }
                }
                break;
            case UI_MSG_SHOW_FAVORITE_BUTTON:
                updateFavIcon((Boolean) msg.obj);
                break;
            // Builds a Playlist only to format the cover URL. listUserPixPathSource is preferred
            // as the template over listUserPixPath. With a custom skin, the skin-based blur is
            // started first.
            case UI_MSG_SHOW_LIST_IMAGE:

                if (DebugLog.a) {
                    DebugLog.a("BLUE-MyCloudMusicListFragment", "UI_MSG_SHOW_LIST_IMAGE");
                }
                try {
                    if (!TextUtils.isEmpty(listUserPixPath)) {// 歌单图片
                        if (SkinPrefs.isCustomSkin())
                            blurHeadBackground((Bitmap) null);

                        if (DebugLog.a) {
                            DebugLog.a("tagPath", "guest --source + " + listSource + "---path:" + listUserPixPath);
                        }
                        Playlist playlist = new Playlist();
                        if (!TextUtils.isEmpty(listUserPixPathSource)) {
                            playlist.setIconUrlTemplate(listUserPixPathSource);
                        } else {
                            playlist.setIconUrlTemplate(listUserPixPath);
                        }
                        // Albums (listSource 2) take a 400-size URL from the path. Playlists use
                        // getIconUrl(0).
                        String imgUrl = listSource == 2 ? playlist.buildIconUrl(400, true) : playlist.getIconUrl(0);

                        // Loads the image through Glide's bitmap API with two colour filters. A
                        // usable bitmap becomes the head image. A recycled or null bitmap, or a
                        // load failure, falls back to setDefaultHeadBg.
                        com.bumptech.glide.Glide.with(this).load(imgUrl).asBitmap().transform(new com.bumptech.glide.load.Transformation[]{
                                new ColorFilterTransformation(getContext(), Color.parseColor("#40000000")),
                                new ColorFilterTransformation(getContext(), Color.parseColor("#0dffffff"))})
                                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                    @Override
                                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        setHeadBitmap((Bitmap) o, glideAnimation);

                                    }

                                    // Local helper of this Glide target. It wraps the bitmap with
                                    // headerBlurHelper and passes the drawable to the fragment's
                                    // setHeadDrawable.
                                    public void setHeadBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            Drawable mDrawable = headerBlurHelper.createDrawable(bitmap);
                                            setHeadDrawable(mDrawable);
                                        } else
                                            setDefaultHeadBg();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        setDefaultHeadBg();
                                    }
                                });

                    } else {
                        setDefaultHeadBg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UI_MSG_SHOW_USER_NAME:
                // Same fallback rule as createSlideHeadView. This case also shows the name and
                // label, which may have been hidden when the name was missing.
                if (listSource == 2) {
                    userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : unknownSinger);
                } else {
                    userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : unknownUser);
                }
                userNameText.setVisibility(View.VISIBLE);
                userNameLabel.setVisibility(View.VISIBLE);
                break;
            case UI_MSG_UPDATE_SUCCESS:
                if (playlistUpdateLayout != null) {
                    playlistUpdateLayout.setVisibility(View.GONE);
                }
                showContent();
                break;
            case UI_MSG_SHOWTIP:
                String msgTip = (String) msg.obj;
                showTipDialog(msgTip);
                break;
            case UI_MSG_CHANGE_STATE:
                if (songs != null && adapter != null) {
                    adapter.setItems(songs);
                    getKGPullListDelegate().refreshAdapter(adapter);
                    showContent();
                }
                break;
            case UI_MSG_GET_PLAYCOUNT:
                long playCount = (Long) msg.obj;
                // A count of 0 or less shows the plain play label. Otherwise
                // NumberFormatUtils.formatCount abbreviates it.
                playCountText.setText(playCount <= 0 ? "播放" : NumberFormatUtils.formatCount(playCount));
                break;
            case UI_MSG_SCAN_DONE:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case UI_MSG_PLAY_LATER:

                // Rows are looked up when the message arrives, not when they were queued. A failed
                // add is logged, and the remaining positions are still sent.
                for (Integer position : queuedPositions) {
                    KGMusicForUI item = (KGMusicForUI) adapter.getItem(position);

                    PlayLaterHelper.a(item);
                    try {
                        PlaybackServiceUtil.addSong(getContext().getApplicationContext(), item, false,
                                getPagePath(), getContext().getMusicFeesDelegate()
                        );
                    } catch (CommonException e) {

                        e.printStackTrace();

                    }
                }

                queuedPositions.clear();
                break;
            default:
                break;
        }
    }

    /**
     * 非默认列表时请求播放量
     */
    private void loadingFooterView() {
        if (listType != 0) {
            workHandler.removeMessages(MSG_GET_PLAYCOUNT);
            workHandler.sendEmptyMessage(MSG_GET_PLAYCOUNT);
        }
    }

    /**
     * The "我喜欢" list gets its icon and a bitmap built by BitmapUtils3.a from the favourite colour.
     * Other lists use the default background and avatar drawables.
     */
    private void setDefaultHeadBg() {
        if (isMyLoveList()) {
            setFavHeadDefault();
            setHeadBitmap(BitmapUtils3.a(getContext().getResources().getColor(R.color.kg_my_fav_list_detail_bg)));
        } else {
            BitmapDrawable bgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_bg_default);
            BitmapDrawable blurDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_avatar_default);
            if (bgDrawable != null) setHeadDrawable(bgDrawable);
            if (blurDrawable != null)
                headImgView.getmImgView().setImageBitmap(blurDrawable.getBitmap());
        }
    }

    private void setFavHeadDefault() {
        // Guards the call from initViews in case the slide head has not been built.
        if (headImgView != null) {
            Drawable def = getResources().getDrawable(R.drawable.kg_my_fav_list_detail_default_icon);
            def = headerBlurHelper.createDrawable(def);
            headImgView.setImg(def);
        }
    }

    /**
     * Blocking lookup on the work thread. Only result 1 counts as success. It also fills
     * ownerNickName when none was passed. A failed lookup leaves the header as it is.
     */
    private void loadUserInfo() {
        UserInfoProvider userInfoProvider = new UserInfoProvider();
        PersonalInfo user = userInfoProvider.fetchUserInfoSimple(listUserId, 1, 0);

        if (user != null && user.getResult() == 1) {
            listUserName = user.getUserName();
            if (TextUtils.isEmpty(ownerNickName)) {
                ownerNickName = listUserName;
            }
            waitForFragmentFirstStart();
            sendUiMessage(UI_MSG_SHOW_USER_NAME);
        } else {
            if (DebugLog.a) {
                DebugLog.c("test", "获取用户信息是空--" + "listUserId===" + listUserId);
            }
        }
    }

    /**
     * Expects a BitmapDrawable. A null drawable is ignored.
     */
    private void setHeadDrawable(Drawable mDrawable) {
        BitmapDrawable db = (BitmapDrawable) mDrawable;
        if (db != null) setHeadBitmap(db.getBitmap());
    }

    /**
     * For "我喜欢", the head shows the favourite icon and the background a solid colour. Other lists
     * take a non-recycled bitmap for the head and its blurred background. With a custom skin, the
     * background is made transparent and the skin-based blur always runs, even for a null bitmap.
     */
    public void setHeadBitmap(Bitmap bm) {
        if (isMyLoveList()) {
            setFavHeadDefault();
        } else if (bm != null && !bm.isRecycled()) {
            Drawable mDrawable = headerBlurHelper.createDrawable(bm);
            headImgView.setImg(mDrawable);
        }

        if (!SkinPrefs.isCustomSkin()) {
            if (isMyLoveList()) {
                if (bgImage != null) {
                    bgImage.setImageBitmap(null);
                    bgImage.setBackgroundColor(getResources().getColor(R.color.kg_my_fav_list_detail_bg));
                }
            } else if (bm != null && !bm.isRecycled()) {
                headImgView.getmImgView().setImageBitmap(bm);
                blurHeadBackground(bm);
            }
        } else {
            bgImage.setBackgroundColor(getResources().getColor(R.color.transparent));
            blurHeadBackground(bm);
        }
    }

    /**
     * A new request unsubscribes any blur still running, so an older result cannot overwrite a
     * newer one. The bitmap work runs on the io scheduler, and the result is set on the main
     * thread.
     */
    private void blurHeadBackground(final Bitmap bm) {

        if (blurSubscription != null && !blurSubscription.isUnsubscribed())
            blurSubscription.unsubscribe();
        blurSubscription = Observable.just(bm).subscribeOn(Schedulers.io()).
                map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(final Bitmap bitmap) {
                        Bitmap resultBitmap;
                        if (isMyLoveList()) {
                            resultBitmap = BitmapUtils3.a(getContext().getResources()
                                    .getColor(R.color.kg_my_fav_list_detail_bg));
                            // blurredBitmap is written on the io thread and read by
                            // onSkinAllChanged on the main thread.
                            blurredBitmap = resultBitmap;
                        } else {
                            blurredBitmap = bitmap;
                            resultBitmap = null;
                        }

                        if (SkinPrefs.isCustomSkin()) {
                            // With a skin active and CommonSettingPrefs.getInstance().isCustomSkinBlur() false, null is
                            // returned and the subscriber clears the background image.
                            if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) return null;
                            int changeColor;
                            try {
                                // The skin alpha setting is parsed as an int. Text that is not a
                                // number counts as 0, and then no darkening overlay is added.
                                changeColor = Integer.parseInt(SkinPrefs.getCustomSkinAlpha());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                changeColor = 0;
                            }
                            // 取皮肤背景图顶部区域做模糊
                            Bitmap bigBitmap = BitmapUtils3.a(KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg", 2);
                            // Example: a 600 px head on a 2000 px screen gives a scale of 0.3. A
                            // 1920 px skin image then keeps its top 576 rows. Those are quartered
                            // to 270×144, blurred with radius 20, and scaled ×4 back to 1080×576.
                            float scale = getResources().getDimensionPixelSize(R.dimen.singer_detail_head_height) * 1.0F
                                    / DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                            // Only the top strip of the skin background is kept, in proportion to
                            // the head height over DisplayUtils.getScreenHeight(...). At least 4 rows are kept,
                            // so the quarter-size step below always has a row.
                            int cutHeight = (int) (bigBitmap.getHeight() * scale);
                            Bitmap cropBitmap = Bitmap.createBitmap(bigBitmap, 0, 0, bigBitmap.getWidth(),
                                    Math.max(cutHeight, 4));
                            // A positive alpha passes the strip through BitmapUtils3.a with a
                            // black colour at that alpha.
                            if (changeColor > 0) {
                                cropBitmap = BitmapUtils3.a(cropBitmap, Color.argb(changeColor, 0, 0, 0));
                            }
                            Bitmap compressBitmap = Bitmap.createScaledBitmap(cropBitmap, Math.max(cropBitmap.getWidth() / 4, 1),
                                    Math.max(cropBitmap.getHeight() / 4, 1), true);
                            Bitmap blurBitmap = BitmapUtils3.a(BitmapBlur.blur(KGCommonApplication.getContext(),
                                    compressBitmap, 20), Color.parseColor("#26000000"));
                            BitmapUtils3.a(cropBitmap);
                            Bitmap resultBitMap = BitmapUtils3.a(blurBitmap, Color.parseColor("#0Dffffff"));
                            return Bitmap.createScaledBitmap(resultBitMap, Math.max(resultBitMap.getWidth() * 4, 1),
                                    Math.max(resultBitMap.getHeight() * 4, 1), true);
                        } else {
                            if (isMyLoveList())
                                return resultBitmap;
                            // Without a skin, a null source leaves the current background
                            // unchanged.
                            if (bitmap == null) {
                                return null;
                            }
                            int radius = imageRadius;
                            // Each side is capped at 200 px before blurring. For example, 600×600
                            // becomes 200×200, while 150×80 stays as it is.
                            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(Math.min(bitmap.getWidth(), 200), 1),
                                    Math.max(Math.min(bitmap.getHeight(), 200), 1), true);
                            smallBitmap = BitmapUtils3.a(smallBitmap, Color.parseColor("#30000000"));

                            return BitmapBlur.blur(getContext(), smallBitmap, radius);
                        }

                    }
                }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap bitmap) {
                        if (DebugLog.a) {
                            DebugLog.e("dev-playlist", "setHeadbg");
                        }
                        // A null result clears the background only with a skin active and skin
                        // blur off. In the other null cases, the previous image stays.
                        if (bitmap == null) {
                            if (SkinPrefs.isCustomSkin() && !CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                bgImage.setImageBitmap(null);
                            }
                        } else
                            bgImage.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Shows the empty view: everything else is hidden, edit mode is exited, and the title
     * background is restored.
     */
    private void showLoadResult() {
        contentLayout.setVisibility(View.GONE);
        loadingBarView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        emptyMyLoveView.setVisibility(View.GONE);

        if (getEditModeDelegate().isEditing()) getEditModeDelegate().exitEditMode();
        commonEmptyView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);
        getTitleDelegate().restoreTitleBackground();
    }

    private void showLoadFailed() {
        loadingMore = false;
        // pageIndex 1 means no page has loaded. A deleted list shows the empty view with the
        // deleted text. Otherwise the full-screen refresh layout appears.
        if (pageIndex == 1) {
            if (deleted) {
                showLoadResult();
                TextView textView = (TextView) commonEmptyView.findViewById(R.id.show_tips);
                textView.setText("该歌单已被删除");
                return;
            }

            refreshLayout.setVisibility(View.VISIBLE);
            commonEmptyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingBarView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            headerBar.setVisibility(View.GONE);
            emptyMyLoveView.setVisibility(View.GONE);
            getTitleDelegate().restoreTitleBackground();
        } else {
            // After a later page fails, the footer becomes a retry button. The listener removes
            // itself on the first tap, so repeated taps start one load.
            loadingImage.setVisibility(View.GONE);
            loadingText.setText("加载失败，点击重试");
            loadingFooterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loadingFooterView.setOnClickListener(null);
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        return;
                    }
                    loadNextPage();
                }
            });
        }
    }

    private void showContent() {
        headerBar.setVisibility(View.VISIBLE);// 锁住标题
        refreshLayout.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBarView.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        hideFooterBars();
        hideHeaderBarButtons();
        // pageIndex 2 means the first page has just been appended, so the location marker is
        // positioned once here.
        if (pageIndex == 2) {
            getLocationViewDeleagate().updateLocation(songs);
        }

        // An empty list after loading switches to the empty result instead of the content.
        if (songs == null || songs.size() == 0) {
            showLoadResult();
        } else {
            titleAlphaHelper.setAlpha(0.0F);
        }
    }

    /**
     * Hides every other state and shows only the spinner.
     */
    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);

        emptyMyLoveView.setVisibility(View.GONE);

        loadingBarView.setVisibility(View.VISIBLE);
    }

    public Menu createMenu() {
        return DisplayUtils.createMenu(getContext());
    }

    private void onEditModeClick() {
        turnToEditMode();
    }

    /**
     * Uses the same source type 4 as the adapter. It binds the adapter to the edit delegate, swaps
     * the floating header bar for the edit bar, and sets the global editing flag. Exit clears that
     * flag in onEditModeExit and in onDestroyView.
     */
    @Override
    public void turnToEditMode() {
        getView().findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        getLocationViewDeleagate().hide();
        getEditModeDelegate().setPlaylistId((long) playlistId);
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setPlaylistTitle(playlistName);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(adapter, getKGPullListDelegate().getListView());
        adapter.setEditMode(true);
        headerBar.findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        headerBar.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);
        LoginManager.setEditing(true);
    }

    /**
     * Blocking fetch on the work thread. It returns null when either id is 0, when there is no
     * response, or when the version is not 144. In those cases pageIndex is not advanced, so a
     * retry asks for the same page.
     */
    private List<KGPlaylistMusic> loadPlaylistMusic(int pageIndex) {
        List<KGPlaylistMusic> cloudList = null;
        if (userId == 0 || playlistId == 0)
            return null;
        SongListData data = CloudPlaylistFetcher.fetch(userId, playlistId, listType, getSourcePath(), pageIndex);

        if (data != null && data.getVersion() == 144) {
            cloudList = new ArrayList<KGPlaylistMusic>();
            ArrayList list = data.getSongs();
            if (list != null) {
                List kgsonglist = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    // Each entry is tagged with the source path plus a suffix and favourite type
                    // 1012.
                    KGPlaylistMusic mus = new KGPlaylistMusic((CloudSongEntry) list.get(i), getSourcePath() + "$%&客态");
                    mus.getKGMusic().favoriteType = 1012;
                    cloudList.add(mus);
                    kgsonglist.add(mus.getKGMusic());
                }
            }
            totalCount = data.getTotal();
            // 抛出事件
            if (this.pageIndex == 1) {
                GuestPlaylistEvent event = new GuestPlaylistEvent(totalCount, playlistId, userId);
                EventBus.getDefault().post(event);
            }
            this.pageIndex++;
        }
        // Version 30203 returns null but marks the list as deleted for showLoadFailed.
        if (data != null && data.getVersion() == 30203) {
            deleted = true;
        }
        return cloudList;
    }

    /**
     * Stamps every row with this list's ids, type, source, name, creator and cover, so later
     * actions can tell which list the row came from.
     */
    private void fillSongInfo(KGMusicForUI song) {
        song.setListId(playlistId);
        song.setOwnerId(listUserId);
        song.setCreateListId(createListId);
        song.setCloudListId(cloudListId);
        song.setListType(listType);
        song.setListSource(listSource);
        song.setListName(playlistName);
        song.setCreatorName(listUserName);
        song.setAvatarPath(listUserPixPath);
        song.favoriteType = 1012;
    }

    /**
     * True only when the "from" argument is exactly "linksource". A missing or empty value gives
     * false.
     */
    private boolean isFromLinkSource() {
        String from = getArguments().getString("from");
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("linksource")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters. The pull-list delegate must exist before initHeaderView adds headers to
     * its list. setupHeadArea needs headImgView from createSlideHeadView and the title bar from
     * the title delegate.
     */
    private void setupDelegates() {
        if (playModeEnabled) {
            enablePlayModeDelegate();
            getPlayModeDelegate().initPlayModeMenu();
        }

        enableTitleDelegate(null);
        getTitleDelegate().initViews();
        getTitleDelegate().setTitleVisibility(8);

        enableKGPullListDelegate(pullListListener);
        getListDelegate().init();

        initHeaderView();
        setupHeadArea();

        enableSongSourceDelegate();
        getSongSourceDelegate().init();

        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

            // Reverses turnToEditMode: it restores both header bars, unchecks select-all, resets
            // row slide state, clears the editing flag, and shows the location view again if it is
            // available.
            @Override
            public void onEditModeExit() {
                getView().findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                if (headerBar != null) {
                    headerBar.findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                    headerBar.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                }
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().resetSlideState();
                }
                adapter.setEditMode(false);
                LoginManager.setEditing(false);
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                    getLocationViewDeleagate().show();
                }
            }

            @Override
            public void onAllCheckedChanged(boolean isAllChecked) {
                selectAllCheckBox.setChecked(isAllChecked);
            }

            @Override
            public void onCheckToggled() {
                selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
            }

            @Override
            public void onTitleChanged(String title) {
                countText.setText(title);

            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String rootPath) {
            }
        });
        getEditModeDelegate().initViews();
    }

    /**
     * The slide head must be set before the regular header is added. The header is added as not
     * selectable, and its update strip starts hidden.
     */
    public void initHeaderView() {
        slideHeadView = createSlideHeadView();

        getKGPullListDelegate().getListView().setSlideHeaderView(slideHeadView);

        headerView = getContext().getLayoutInflater().inflate(R.layout.kg_love_playlist_activity_header, null);
        playlistUpdateLayout = headerView.findViewById(R.id.playlist_update_layout);
        playlistUpdateLayout.setVisibility(View.GONE);
        playlistUpdateLayout.setOnClickListener(this);

        getKGPullListDelegate().getListView().addHeaderView(headerView, null, false);

        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(
                (int) getContext().getResources().getDimension(R.dimen.singer_detail_head_height));
    }

    private void setupHeadArea() {
        int statusHeight = DisplayUtils.getStatusBarHeight();
        int titleChangeLimit = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int headHeight = (int) getResources().getDimension(R.dimen.singer_detail_head_height);
        this.titleChangeLimit = titleChangeLimit;
        this.headHeight = headHeight;

        View spaceContainer = findViewById(R.id.space_content_layout);

        // The blur helper's range is headHeight minus the status bar height, and the title fades
        // over headHeight - titleChangeLimit minus that value. Example: head 300, limit 60 and 25
        // give 275 and 215.
        headerBlurHelper.setScrollRange(headHeight - statusHeight);
        headerBlurHelper.setTargetView(spaceContainer);
        // The blur's background is the first child of the head image view.
        headerBlurHelper.setBackgroundView(headImgView.getChildAt(0));
        headerBlurHelper.setEffect(new ScrollHeaderEffect());
        int changeDis = headHeight - titleChangeLimit - statusHeight;
        titleAlphaHelper.setScrollRange(changeDis);
        titleAlphaHelper.setBackgroundView(getTitleDelegate().getTitleBar());
    }

    /**
     * Wires play, download and store to onClick. The comment button is disabled. The creator label
     * depends on listSource. The name row is hidden when listUserName is empty or is the text
     * "null".
     */
    public View createSlideHeadView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        slideHeadContainer = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.kg_playlist_detail_slide_head_view, null);
        songNumText = (TextView) slideHeadContainer.findViewById(R.id.playlist_detail_song_num);

        slideHeadContainer.findViewById(R.id.bill_detail_layout_play).setOnClickListener(this);
        slideHeadContainer.findViewById(R.id.bill_detail_layout_down).setOnClickListener(this);
        storeIcon = (ImageView) slideHeadContainer.findViewById(R.id.bill_detail_btn_store);
        storeIcon.setVisibility(View.VISIBLE);
        slideHeadContainer.findViewById(R.id.bill_detail_layout_store).setOnClickListener(this);
        View comment_view = slideHeadContainer.findViewById(R.id.bill_detail_layout_comment);
        comment_view.setEnabled(false);
        comment_view.setClickable(false);
        playCountText = (LayBtnTextView) slideHeadContainer.findViewById(R.id.bill_detail_text_play);
        TextView storeText = (TextView) slideHeadContainer.findViewById(R.id.bill_detail_text_store);
        storeText.setText("收藏");

        headImgView = (HeadImgView) slideHeadContainer.findViewById(R.id.cloud_special_head_img);
        if (isMyLoveList()) {
            headImgView.getmImgView().setImageResource(R.drawable.kg_my_fav_list_detail_default_icon);
        } else {
            headImgView.getmImgView().setImageResource(R.drawable.special_fav_avatar_default);
        }

        this.userNameLabel = (TextView) slideHeadContainer.findViewById(R.id.playlist_username_lab);
        this.userLayout = slideHeadContainer.findViewById(R.id.playlist_detail_user_layout);

        userNameText = (TextView) slideHeadContainer.findViewById(R.id.user_name_text_view);
        headImgView.setOnClickListener(headerClickListener);

        if (listSource == 2) {
            if (DebugLog.a) {
                DebugLog.a("BLUE-MyCloudMusicListFragment", "this is a album -- " + getClass().getName());
            }
            this.userNameLabel.setText(getActivity().getResources().getString(R.string.kg_detail_singer));
            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : unknownSinger);
        } else {
            if (DebugLog.a) {
                DebugLog.a("BLUE-MyCloudMusicListFragment", "this is a gedan -- " + getClass().getName());
            }
            this.userNameLabel.setText(getActivity().getResources().getString(R.string.kg_detail_from));
            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : unknownUser);
        }

        if (TextUtils.isEmpty(listUserName) || "null".equals(listUserName)) {
            userNameText.setVisibility(View.GONE);
            userNameLabel.setVisibility(View.GONE);
        }
        userLayout.setOnClickListener(this);
        return slideHeadContainer;
    }

    private boolean isMyLoveList() {
        // Compares playlistName with a fixed literal. adjustTitle can rename playlistName, so the
        // result depends on whether a store click has happened.
        if ("我喜欢".equals(playlistName)) {
            return true;
        }
        return false;
    }

    private boolean hasMoreSongs() {
        // Example: with 75 songs and 30 per page, two pages give 60 items with pageIndex 3. 75 >
        // 60 and 60 >= 60, so more can load. After the third page, 75 is not > 75. A short page
        // such as 25 songs at pageIndex 2 fails 25 >= 30 and stops paging.
        if (adapter.getCount() > 0 && totalCount > adapter.getCount() && adapter.getCount() >= (pageIndex - 1) * 30 && hasMore) {
            getLocationViewDeleagate().setHasMore(true);
            return true;
        } else {
            getLocationViewDeleagate().setHasMore(false);
            return false;
        }
    }

    protected View createLoadingFooter() {
        // Inflated with the list as layout parent but not attached. addFooterView attaches it.
        loadingFooterView = getContext().getLayoutInflater().inflate(R.layout.common_loading_layout2, getListDelegate().getListView(), false);
        loadingImage = loadingFooterView.findViewById(R.id.scanning_img);

        loadingText = (TextView) loadingFooterView.findViewById(R.id.progress_info);

        return loadingFooterView;
    }

    private void hideLoadingFooter() {
        loadingMore = false;
        // Shows the total in place of the spinner. For example, totalCount 75 gives "共有75首歌".
        String text = String.format("共有%1$d首歌", totalCount);

        loadingImage.setVisibility(View.GONE);
        loadingText.setText(text);
    }

    private void showSongCount() {
        songNumText.setVisibility(View.VISIBLE);
        String text = String.format("共有%1$d首歌", totalCount);
        songNumText.setText(text);
    }

    /**
     * Needs the footer from createLoadingFooter. It marks a load as in progress, shows the footer
     * spinner, and replaces any pending page request with one.
     */
    protected void loadNextPage() {
        loadingMore = true;
        loadingFooterView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.kg_loading_tips);
        workHandler.removeMessages(MSG_LOAD_NEXT_PAGE);
        workHandler.sendEmptyMessage(MSG_LOAD_NEXT_PAGE);
    }

    /**
     * Does nothing before the handler exists. An earlier pending message with the same code is
     * discarded first.
     */
    private void sendWorkMessage(int what) {
        if (workHandler != null) {
            workHandler.removeMessages(what);
            workHandler.sendEmptyMessage(what);
        }
    }

    private void sendUiMessage(int what) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            uiHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Removing a pending message of the same code drops its payload too. For example, an older
     * play count or page list still queued is replaced by the new one.
     */
    private void sendUiMessageWithObj(int what, Object obj) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            uiHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Collects the list's cover, text and ids for BillInfoDetailDialog. The dialog type depends on
     * the "我喜欢" name. Tags come from the local playlist when they are non-empty, and from the
     * "tags" argument otherwise.
     */
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickLocked) {
                return;
            }
            clickLocked = true;
            Bundle bundle = new Bundle();
            bundle.putString("path", StringUtils.b(listUserPixPath, 0));
            bundle.putString("imageurl", listUserPixPath);
            bundle.putString("description", listIntro);
            bundle.putString("mTitle", playlistName);
            bundle.putString("USER_NAME", listUserName);
            if (!"我喜欢".equals(playlistName)) {
                bundle.putInt("type", BillInfoDialog.TYPE_USER_LIST);
            } else {
                bundle.putInt("type", BillInfoDialog.TYPE_MY_FAVORITE);
            }
            bundle.putInt("createListId", createListId);
            bundle.putInt("cloudListId", cloudListId);
            bundle.putLong("cloudUserId", cloudUserId);
            bundle.putInt("playlistId", playlistId);
            bundle.putLong("listUserId", listUserId);
            bundle.putInt("playtype", playType);
            bundle.putInt("listSource", listSource);
            bundle.putInt("listType", listType);
            bundle.putBoolean("fromGuest", true);
            String tagText;
            if (playlist != null) {
                tagText = playlist.getTagStr();
                if (TextUtils.isEmpty(tagText) && !TextUtils.isEmpty(tags)) {
                    tagText = tags;
                }
            } else {
                tagText = tags;
            }
            bundle.putString("tags", tagText);
            BillInfoDetailDialog detailDialog = new BillInfoDetailDialog(GuestCloudMusicListFragment.this,
                    bundle, getSourcePath());
            detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    clickLocked = false;
                }
            });
            detailDialog.show();
        }
    };

    /**
     * Row callbacks. Menu actions take the row at position. Several actions first map the song's
     * hash through ThirdSongHashDao and prefer the SongDao record when the mapping finds one.
     */
    private ListDelegate.ListDelegateCallback pullListListener = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onMenuItemClick(MenuItem it, int position, View v) {
            final KGMusicForUI mus = (KGMusicForUI) adapter.getItem(position);
            ClickEventTrace.reportMenuSource(it.getItemId(), getApplicationContext(), getSourcePath());
            KGMusic music = null;
            switch (it.getItemId()) {
                case R.id.pop_rightmenu_accom:
                    if (mus != null) {
                        // When either ThirdSongHashDao lookup returns a value, the song is read from
                        // SongDao using findNewHashByOldHash's result if it has one, otherwise the list hash. If
                        // nothing is found, the list item itself is used.
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(mus.getHashValue()))) {
                            music = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) ? ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()) : mus.getHashValue());
                        }
                        if (music != null) {
                            if (isLikePath(music.getSourcePath())) {
                                InterviewLauncher.startKtvRecord(music.getSingerName(), music.getTrackName(), music.getHashValue(), getActivity(), "ktv_ting_ilike_gorecord",
                                        MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
                                                .addSegment("客态网络收藏").toString());
                            } else {
                                InterviewLauncher.startKtvRecord(music.getSingerName(), music.getTrackName(), music.getHashValue(), getActivity(), "ktv_ting_isonglist_gorecord",
                                        MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
                                                .addSegment("客态网络收藏").toString());
                            }
                        } else {
                            if (isLikePath(mus.getSourcePath())) {
                                InterviewLauncher.startKtvRecord(mus.getSingerName(), mus.getTrackName(), mus.getHashValue(), getActivity(), "ktv_ting_ilike_gorecord",
                                        MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
                                                .addSegment("客态网络收藏").toString());
                            } else {
                                InterviewLauncher.startKtvRecord(mus.getSingerName(), mus.getTrackName(), mus.getHashValue(), getActivity(), "ktv_ting_isonglist_gorecord",
                                        MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
                                                .addSegment("客态网络收藏").toString());
                            }
                        }
                    }
                    break;
                case R.id.pop_rightmenu_addto:// 添加到
                    if (mus != null) {
                        // Here, unlike the other actions, the row's own hash is overwritten with
                        // the mapped new hash before the lookup, so the list item keeps the new
                        // value.
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(mus.getHashValue()))) {
                            if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()))) {
                                mus.setHashValue(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()));
                            }
                            music = SongDao.findByHash(mus.getHashValue());
                        }

                        if (music != null) {
                            KGSystemUtil.addToPlayList(getContext(), music, -1L, logTag);
                        } else {
                            KGSystemUtil.addToPlayList(getContext(), mus, -1L, logTag);
                        }
                    }
                    break;
                case R.id.pop_rightmenu_comment:
                    CommentMenuHelper.openComments(GuestCloudMusicListFragment.this, mus.getHashValue(),
                            mus.getDisplayName(), 3, null, "播放展开栏", mus);
                    break;
                case R.id.pop_rightmenu_delete:
                    final KGMusicForUI deleteSong = (KGMusicForUI) adapter.getItem(position);
                    if (deleteSong == null) {
                        return;
                    }
                    // Wraps the single row with its add time and asks CloudFavoriteTool to remove
                    // it from this cloud list, after showing a confirmation with the song name.
                    List<KGPlaylistMusic> deleteMusicLists = new ArrayList<KGPlaylistMusic>();
                    KGPlaylistMusic deleteMusic = new KGPlaylistMusic();
                    deleteMusic.setAddTime(deleteSong.getAddTime());
                    deleteMusic.setMusic(deleteSong);
                    deleteMusicLists.add(deleteMusic);

                    CloudFavoriteTool.getInstance().removeMusics(getContext(),
                            deleteMusicLists, playlistId, "你确定删除歌曲\"" + deleteSong.getDisplayName() + "\"?");
                    break;
                case R.id.pop_rightmenu_download_fee:
                case R.id.pop_rightmenu_download:
                case R.id.pop_rightmenu_single_buy:
                    KGMusic downloadSong = (KGMusic) adapter.getItem(position);
                    if (downloadSong != null) {
                        final String downpath = SDcardManager.resolveFile("/viper/down_c/default/");
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(downloadSong.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(downloadSong.getHashValue()))) {
                            String hashStr = downloadSong.getHashValue();
                            music = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(downloadSong.getHashValue())) ? ThirdSongHashDao.findNewHashByOldHash(downloadSong.getHashValue()) : hashStr);
                        }
                        if (music != null) {
                            // The single-buy menu item is passed as a flag. The other two download
                            // items download normally.
                            downloadMusicWithSelector(music, downpath, it.getItemId() == R.id.pop_rightmenu_single_buy);
                        } else {
                            downloadMusicWithSelector(downloadSong, downpath, it.getItemId() == R.id.pop_rightmenu_single_buy);
                        }
                    }
                    break;
                case R.id.pop_rightmenu_info:
                    boolean isCanEdit = false;
                    // The info dialog allows editing only when the list has a local copy and a
                    // user is logged in.
                    if (localPlaylistId > 0 && UserVipHelper.getLoginUserId() > 0) {
                        isCanEdit = true;
                    }

                    if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(mus.getHashValue()))) {
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()))) {
                            mus.setHashValue(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()));
                        }
                        music = SongDao.findByHash(mus.getHashValue());
                    }
                    if (music != null)
                        ConfirmDialogHelper.showMusicConfirmDialog(music, playlistId, GuestCloudMusicListFragment.this, isCanEdit);
                    else
                        ConfirmDialogHelper.showMusicConfirmDialog(mus, playlistId, GuestCloudMusicListFragment.this, isCanEdit);
                    break;
                case R.id.pop_rightmenu_match_mv:// 匹配mv
                    MvPlaybackHelper matchHelper = new MvPlaybackHelper(GuestCloudMusicListFragment.this);
                    ArrayList hashs = new ArrayList();
                    // Collects the hashes of all loaded rows so MV playback can continue from the
                    // tapped position.
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        hashs.add(adapter.getItemArray()[i].getHashValue());
                    }
                    matchHelper.playSongs(hashs, getSourcePath(), position, 2);
                    break;
                case R.id.pop_rightmenu_mv:
                    try {
                        MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(GuestCloudMusicListFragment.this);
                        String temp = getSourcePath();
                        String lastStr = "";
                        // Keeps the last "/" segment of the source path. For example,
                        // "/个人中心/自建歌单;7" gives "自建歌单;7".
                        if (!TextUtils.isEmpty(temp)) {
                            StringTokenizer st = new StringTokenizer(temp, "/");
                            while (st.hasMoreTokens()) {
                                lastStr = st.nextToken();
                                if (!st.hasMoreTokens())
                                    break;
                            }
                        }
                        if (adapter != null) {
                            KGMusicForUI mu = (KGMusicForUI) adapter.getItem(position);
                            if (mu != null) {
                                if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(mus.getHashValue()))) {
                                    music = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) ? ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()) : mus.getHashValue());
                                }
                                if (music != null) {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV mv = new MV(getSourcePath());
                                    mv.setFileName(music.getTrackName());
                                    mv.setSinger(music.getSingerName());
                                    mv.setHash(music.getMvHash());
                                    mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                                    mvList.add(mv);
                                    mvPlaybackHelper.playMvListWithQueue(mvList, getSourcePath(), 0, lastStr, 2);
                                } else {
                                    ArrayList<MV> mvList = new ArrayList<MV>();
                                    MV mv = new MV(getSourcePath());
                                    mv.setFileName(mu.getTrackName());
                                    mv.setSinger(mu.getSingerName());
                                    mv.setHash(mu.getMvHash());
                                    mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                                    mvList.add(mv);
                                    mvPlaybackHelper.playMvListWithQueue(mvList, getSourcePath(), 0, lastStr, 2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.pop_rightmenu_play:
                    try {
                        PlaybackServiceUtil.addSong(getContext().getApplicationContext(),
                                mus, true,
                                getPagePath(), getContext().getMusicFeesDelegate()
                        );
                    } catch (CommonException e) {

                        e.printStackTrace();

                    }
                    break;
                case R.id.pop_rightmenu_playlater:
                    // The position is queued now and sent to playback when the fly animation
                    // finishes.
                    queuedPositions.add(position);
                    FlyAnimationUtil.flyInToPlaylist(getContext(), v, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            uiHandler.sendEmptyMessage(UI_MSG_PLAY_LATER);
                        }
                    });
                    break;
                case R.id.pop_rightmenu_setring:
                    KGSong ringSong = (KGSong) adapter.getItem(position);
                    new RingtoneSetter<>(GuestCloudMusicListFragment.this,
                            getContext().getMusicFeesDelegate(), ringSong).setRingtoneForLocal();
                    break;
                case R.id.pop_rightmenu_shareto:
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }
                    if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(mus.getHashValue()))) {
                        music = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue())) ? ThirdSongHashDao.findNewHashByOldHash(mus.getHashValue()) : mus.getHashValue());
                    }
                    ShareSong shareSong;
                    if (music != null) {
                        shareSong = ShareSong.create(music);
                    } else {
                        shareSong = ShareSong.create(mus);
                    }
                    // The row's privilege is copied over even when the share data came from the
                    // SongDao record.
                    shareSong.s = mus.getPrivilege();
                    shareSong.statSource = "14";
                    shareSong.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), shareSong, null);
                    break;
                case R.id.pop_rightmenu_transfer:
                    if (DebugLog.a) {
                        DebugLog.e("Enter", "transfer");
                    }
                    if (!DisplayUtils.hasSDCard()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }

                    // Loads the transfer plugin and opens its activity through reflection with the
                    // song's file id. If no local file is found, nothing opens. Any failure resets
                    // the plugin loader.
                    try {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.TRANSFER);

                        Class clazz = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent intent = new Intent(getApplicationContext(), clazz);
                        if (adapter != null) {
                            KGMusicForUI mu = (KGMusicForUI) adapter.getItem(position);
                            if (mu != null) {
                                KGFile kgFile = AudioPlaybackUtils.getKGFile(mu.getHashValue(), mu.getDisplayName());
                                if (kgFile == null) {
                                    return;
                                }
                                intent.putExtra("songFileId", kgFile.getFileId());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                    }

                    break;
                default:
                    break;
            }
        }

        // String.split drops trailing empty strings, so "a/我喜欢/" also matches. Only an exact final
        // segment counts.
        private boolean isLikePath(String path) {
            String[] split = path.split("/");
            if (split.length >= 1) {
                String mode = split[split.length - 1];
                if (mode.equals("我喜欢")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onItemSelected(int position) {
            // The row menu opens only outside edit mode.
            if (!getEditModeDelegate().isEditing())
                adapter.showMenuAt(position);
        }

        @Override
        public void onItemClick(ListView listView, View v, int position, long id) {
            // Converts the list position to an adapter index by subtracting the headers. Negative
            // indexes and the footer index are ignored.
            final int index = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
            if (index >= 0 && index != adapter.getDataCount()) {
                final KGMusic music = (KGMusic) adapter.getItem(index);
                if (DebugLog.a) {
                    DebugLog.d("listItemClick");
                }
                getKGPullListDelegate().refreshAdapter(adapter);
                // 点击的是正在播放的歌曲时切换播放/暂停
                if ((!isLocalPlaylist && SettingPreferences.getInstance().getCurrentDiscoveryPlayListId() == playlistId && PlaybackServiceUtil.isCurrentSong(music)) || (isLocalPlaylist && PlaybackServiceUtil.isCurrentSong(music))) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    playingIndex = index;
                } else if (playingIndex == index && PlaybackServiceUtil.isCurrentSong(music)) {
                    View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (view == null) {
                        view = v;
                    }
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (view == null) {
                        view = v;
                    }
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playSongAt(index);
                        }
                    });
                    playingIndex = index;
                }
                needRefresh = true;
            }
        }

        @Override
        public boolean isMenuItemEnabled(int position) {
            // The footer index returns true. A row returns true when it is missing or not
            // playable.
            int index = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
            if (index == adapter.getDataCount()) {
                return true;
            }
            KGMusicForUI mu = (KGMusicForUI) adapter.getItem(index);
            return mu == null || !mu.isPlayable();
        }

    };

    /**
     * Single receiver instance, registered in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver playlistReceiver = new PlaylistBroadcasterReceiver();

    protected class PlaylistBroadcasterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles one action per broadcast. "listchanged" is ignored at once. Scan-type
            // actions are queued on the work looper instead of being handled here.
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                return;
            }
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");
                if (hash != null && extName != null) {
                    adapter.updatePlayingHash(hash);
                }
            } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                int id = intent.getIntExtra("playlist_id", -1);
                if (playlistId == id && playlistId > 0) {
                    sendWorkMessage(MSG_SCAN);
                }
            } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                int id = intent.getIntExtra("playlist_id", -1);
                if (playlistId == id && playlistId > 0) {
                    sendWorkMessage(MSG_SCAN);
                }
            } else if ("com.zaltatro.viper.playlist_update_success".equals(action)) {
                sendUiMessage(UI_MSG_UPDATE_SUCCESS);
                if (adapter != null && playlistId > 0) {
                    sendWorkMessage(MSG_SCAN);
                }
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)) {// 下载或缓存结束
                if (adapter != null) {
                    sendWorkMessage(MSG_SCAN);
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                sendWorkMessage(MSG_SCAN);
            } else if ("com.zaltatro.viper.action.update_list_success_refresh".equals(action)) {
                sendWorkMessage(MSG_REFRESH_LIST);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                sendWorkMessage(MSG_SCAN_LOCAL);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // On logout, passing 0 to updateFavoriteButton forces the unfavourited look.
                isLogined = false;
                updateFavoriteButton(0);
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {// 更换播放的歌曲所对应的mv信息
                if (adapter != null) {
                    boolean changed = false;
                    List<KGMusicForUI> list = adapter.getItems();
                    long sid = intent.getLongExtra("sid", -1L);
                    String hash = intent.getStringExtra("hash");
                    long timelong = intent.getLongExtra("time", -1L);
                    if (list != null) {
                        for (KGMusicForUI mu : list) {
                            if (mu.getSongId() == sid) {
                                mu.setMvHash(hash);
                                mu.setMvTrackTime(timelong);
                                changed = true;
                            }
                        }
                        if (changed) {
                            refreshAdapter();
                        }
                    }
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                isLogined = true;
                // A favourite that was waiting for login is resumed once and the pending flag is
                // cleared.
                if (pendingLogin) {
                    pendingLogin = false;
                    KuqunUtils.postUniqueMessage(workHandler, MSG_LOCAL_FAVORITE);
                }
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                int listId = intent.getIntExtra("playlistId", 0);

                long cloudUserid = intent.getLongExtra("createUserId", 0L);
                int cloudListId = intent.getIntExtra("createListId", 0);
                // The state is refreshed from the database first. If the broadcast names this
                // list's owner and list id, its local id is taken directly and the buttons are
                // redrawn.
                refreshFavoriteState();

                if (playlist != null && cloudUserid > 0 && createListId > 0) {
                    // 已经拉回过来了，提取出列表ID，然后刷新当前的本地数据
                    if (cloudUserid == listUserId && cloudListId == createListId) {
                        localPlaylistId = listId;
                        KuqunUtils.postUniqueMessageWithObj(workHandler, MSG_LOAD_DATA, KGPlayListDao.getPlaylistById((long) class_list_pos));
                        updateFavoriteButton(listId);
                    }
                }
                boolean isDel = intent.getBooleanExtra("is_delete", false);
                boolean iscollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                // 收藏歌单且不是删除时提示结果
                if (!isDel) {
                    if (iscollectPlaylist) {
                        if (cloudResult == 0) {
                            Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (cloudResult == 1) {
                            Toast.makeText(getActivity(),
                                    R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (cloudResult == 2) {
                            Toast.makeText(getActivity(),
                                    R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                }

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (adapter != null) {
                    // After a row tap, the rows are redrawn. Otherwise only the location marker
                    // moves. The flag is reset in both cases.
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    } else {
                        getLocationViewDeleagate().locate(adapter.getItems(), true, true);
                    }
                }
                needRefresh = false;
            } else if ("action_login_activity_finish".equals(action)) {
                // When the login screen closes with UserVipHelper.hasLoginUser() still false, the pending
                // favourite is dropped.
                if (!UserVipHelper.hasLoginUser()) {
                    pendingLogin = false;
                }
            }
        }
    }

    @Override
    public String getSourcePath() {
        // From history, the path ends with the current title text rather than the list type.
        if (fromHistory) {
            return "/最近播放/歌单/他人歌单/" + getTitleDelegate().getTitleText();
        }
        // A non-zero cloud list id with list type 1 appends ";" and that id; 7 gives "/个人中心/自建歌单;7".
        if (specialListEntity != null && specialListEntity.getCloudListId() != 0 && specialListEntity.getListType() == 1) {
            return "/个人中心/自建歌单;" + specialListEntity.getCloudListId();
        } else {
            return "/个人中心/自建歌单";
        }
    }

    public void onEventMainThread(PlaylistRef event) {
        // Updates the creator name when the event's id matches the list owner and the name
        // differs.
        if (event.getId() == listUserId && !TextUtils.equals(listUserName, event.getName())) {
            listUserName = event.getName();
            userNameText.setText(listUserName);
        }
    }

    @Override
    public int getThisPage() {
        return 87;
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isResumed = false;

        // Clears the ImageLoader cache when the fragment stops.
        if (playerWidget != null) {
            playerWidget.clearCache();
        }

    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        // Reloads the header image when the fragment comes back, since the cache was cleared on
        // stop.
        sendUiMessage(UI_MSG_SHOW_LIST_IMAGE);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Converts the 0–1 title alpha to the 0–255 range. For example, 0.5 gives 127.
        getTitleDelegate().setTitleBarAlpha((int) (titleAlphaHelper.getAlpha() * 255.0F));
        headerBar.applySkin();
        // Reapplies the last stored bitmap so the header matches the new skin.
        setHeadBitmap(blurredBitmap);
    }
}
