package com.zaltatro.android.netmusic.bills;

import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.android.app.login.LoginManager;import com.zaltatro.common.environment.UserVipHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.playlist.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.netmusic.discovery.protocol.AdProtocol;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.delegate.StatisticsDelegate;
import com.zaltatro.hw.app.ui.view.ViperMagazineBottomLayout;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.MagazineRepository;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentDialogHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.drawable.DrawableHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.adapter.AlbumAdapter;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceNamedTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;
import android.content.IntentFilter;
import android.widget.AbsListView;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.SwipeViewDelegate;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.utils.SongListUtils;
import com.zaltatro.android.common.widget.fade.FadeHelper;
import com.zaltatro.android.common.widget.fade.effect.AlphaFadeEffect;
import com.zaltatro.android.netmusic.bills.adapter.SpecialListAdapter;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectAvatarHolder;
import com.zaltatro.android.netmusic.bills.special.comment.SpecialCommentHelper;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.constant.KGConstants;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.framework.statistics.easytrace.task.TraceTask;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.statistics.easytrace.TraceIds;
import com.zaltatro.framework.statistics.easytrace.task.PageTraceTask;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import de.greenrobot.event.EventBus;
import com.zaltatro.android.musiczone.delegate.collect.CollectDelegate;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.common.event.ActionEvent;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.framework.share.helper.PlaylistShareUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.hw.biz.repo.api.MagazineApi;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import java.util.Random;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.discovery.SpecialRecommendResult;
import com.zaltatro.android.netmusic.discovery.ad.AdExposure;
import com.zaltatro.android.netmusic.discovery.ad.AdExposureReporter;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.setting.prefs.SettingPrefs;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.content.DialogInterface;
import android.view.Menu;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDialog;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.api.UserRelationProtocol;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.framework.database.PlaylistSongDao;
import android.os.SystemClock;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol;
import com.zaltatro.android.mymusic.playlist.event.PlaylistCreatorEvent;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.netmusic.bills.comment.event.CommentCloseEvent;
import com.zaltatro.android.netmusic.bills.comment.event.SpecialCountEvent;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountProtocol;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.update.FlowJsonUpdater;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester;
import com.zaltatro.android.userCenter.protocol.ShareCountProtocol;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.CloudMusicListRequest;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import rx.functions.Func3;
import android.os.Looper;
import com.zaltatro.common.utils.PerfTracker;
import com.zaltatro.android.app.ApmHelper;

/**
 * The fragment is the click listener for the header and edit-bar buttons. It is also the
 * location-view host, the edit callback, the collect view, the tab-selection listener and the
 * title bar's share listener, so most callbacks from its delegates arrive as methods of this
 * class.
 */
public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost, EditDelegate.Callback,
        CollectView, SkinTabView.OnTabSelectedListener, TitleBarDelegate.ShareListener {

    /**
     * Drains the "play later" queue. Message 1 is sent from the fly animation's end callback in
     * onMenuItemClick. Each queued index is added to the play queue with the same addSong call as
     * the "play" menu item, but with the flag false instead of true. The fragment is held through
     * a WeakReference, so a message still in the queue does not keep the fragment reachable.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 does anything; other message ids fall through to the base handling.
            if (msg.what == 1) {
                WeakReference<OldSpecialDetailFragment> ref = fragmentRef;
                // When the fragment has been collected, nothing runs and the indexes are not
                // cleared.
                if (ref != null && ref.get() != null) {
                    // Play the pending songs, then clear the queue
                    for (Integer index : fragmentRef.get().pendingPlayIndexes) {
                        // The indexes are adapter positions as the menu received them, so they
                        // point at the rows as they are when the message runs, not when the song
                        // was queued.
                        KGMusicForUI item = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(index);
                        // A CommonException is caught per song, so one failure is logged and the
                        // remaining indexes are still played.
                        try {
                            PlaybackServiceUtil.addSong(
                                    fragmentRef.get().getContext().getApplicationContext(),
                                    item,
                                    false,
                                    fragmentRef.get().getPagePath(),
                                    fragmentRef.get().getContext().getMusicFeesDelegate()
                            );
                        } catch (CommonException e) {
                            e.printStackTrace();
                        }
                    }
                    // The whole list is cleared after one pass. If two play-later taps queue
                    // indexes before the first animation ends, the first message plays both and
                    // the second finds the list empty.
                    fragmentRef.get().pendingPlayIndexes.clear();
                }
            }
        }

        private WeakReference<OldSpecialDetailFragment>
                mFragment;
    }
    /**
     * Static, so it is shared by every instance: it maps a special id to the last cover URL seen
     * for it. MSG_LIST_IMAGE and loadHeadAd write it, and loadHeadImage reads it when no
     * "extra_image_url" argument was passed, so reopening the same special can show a cover before
     * the network answers.
     */
    private static final HashMap<Integer, String> defaultImageUrls = new HashMap<>();
    private static final String TAG = OldSpecialDetailFragment.class.getSimpleName();
    private static final View EMPTY_VIEW = null;
    private ListView listView;
    private ViperMagazineBottomLayout magazineBottomLayout;
    private ListView albumListView;
    private View headerView;
    private View footerView;
    private View emptyView;
    private TextView errorTip;
    private ImageView coverImage;
    private View locationViewLayout;
    private String specialName;
    private int specialId;
    private int cloudListId;
    private long listUserId = 0L;
    private String createTime;
    private String specialCoverImg;
    private String bannerUrl;
    private String fromPage;
    private Playlist playlist;
    protected MagazineRepository repository;
    /**
     * Fallback text for userNameView when creatorName is empty; pageKey is set to this value in
     * the constructor.
     */
    private final String pagePathPrefix = "未知用户";
    private int listType;
    /**
     * 0 is the song list and 1 the similar-playlist tab. switchTab sets it, getSubPage reports it,
     * and refreshSongList and updateListVisibility return early unless it matches their tab.
     */
    private int currentTab = 0;
    private com.zaltatro.framework.netmusic.model.NetMusicModel netMusicModel;
    private boolean forceRefresh = false;
    private MarqueeTextView marqueeTitle;
    private com.zaltatro.android.musiczone.model.MusicZoneModel.Entry musicZoneEntry;
    private com.zaltatro.android.netmusic.bills.special.model.SpecialModel specialModel;
    private int downloadingCount;
    private View bottomBar;
    private View batchPlayView;
    private View collectButtonView;
    private View downloadButton;
    private SkinBasicTransIconBtn collectButton;
    private LayBtnTextView shareButton;
    /**
     * The fields from here to uiHandler are declared for the page, but the methods shown read only
     * some of them; the comments below cover the ones whose values drive behaviour.
     */
    private int cachedTotal;
    private boolean downloading;
    private int currentDownloadSize;
    private boolean adFinished;
    private AdProtocol.AdInfo adInfo;
    private boolean adTimerDone;
    private boolean adTimerStarted;
    private CountDownTimer adCountDownTimer;
    private boolean autoPlay = false;
    private boolean autoRefresh = true;
    private boolean isAutoPlay;
    private KGScrollHeadListener listScrollListener;
    private KGScrollHeadListener alternateScrollListener;
    private DiscoveryBottomAdLayout bottomAdLayout;
    private View batchBar;
    private LinearLayout downloadContainer;
    private TextView commentCountText;
    private int adCount;
    private TextView collectCountText;
    private String creatorName;
    private View deleteButton;
    private TextView editTitleText;
    private View editCheckboxLayout;
    private View cancelButton;
    private View downloadAddButton;
    private View editBar;
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    private View sortButton;
    private View playAllButton;
    private View manageButton;
    private View dividerView;
    private LayBtnTextView commentButton;
    private LayBtnTextView collectTextButton;
    /**
     * Collect count on display. loadDetailData sets it from the server, and refreshFavoriteCount
     * moves it up or down by one after a local favourite change.
     */
    private long favoriteCount;
    private SubscriptionHolder commentPresenter;
    private View commentEntryView;
    private SpecialCollectAvatarHolder collectPresenter;
    private View headerContainer;
    private View headerContent;
    private SpecialDetailView specialDetailView;
    private SpecialDetailView floatingDetailView;
    private View detailDivider;
    private Bitmap cachedBitmap;
    /**
     * Created in onCreate with a count of 1; loadHeadImage counts it down on load success and on
     * load failure.
     */
    private CountDownLatch imageLoadLatch;
    private Subscription loadSubscription;
    private Subscription detailSubscription;
    private ViewGroup adContainer;
    private KGTransTextView transTitleText;
    private boolean headBgReady = false;
    private int colorChangeLimit;
    View contentView;
    MessageDialog popDialog;
    private KGScrollRelateLayout scrollLayout;
    private HeadImgView headImgView;
    private TextView userNameView;
    private View authorLayout;
    private ImageView authorHeadAuth;
    private ImageView arrowIcon;
    private SkinMainFramLyout skinFrameLayout;
    private RelativeLayout titleBarLayout;
    private LinearLayout tagLayout;
    private TextView tagText;
    private ImageView tagIcon;
    private TextView timeText;
    private View moreView;
    private View shadowView;
    private MagazineEntity magazineEntity;
    View rootView;
    private int scrollOffset;
    MessageDialog deleteDialog;
    Subscription songsSubscription;
    Subscription albumSubscription;
    private StatisticsDelegate statisticsHelper;
    private LocationViewDelegate.LocalLocationDelegate loadMoreController;
    private SongListAdapter songAdapter;
    private SpecialListAdapter albumAdapter;
    private View loadingView;

    /** 用于UI线程的消息处理 */
    private final Handler uiHandler;
    /**
     * The work-looper and play-later handlers are created in setupViews, not in the constructor,
     * so they are null until the posted setup runnable has run; postSecondaryMessage checks for
     * that.
     */
    private PlaybackHandler playbackHandler;
    private String sourcePath;
    private int playlistId;
    private String listTitle;
    private String listIntro;
    private Context appContext;
    private View refreshView;
    private final String pageKey;
    private int sortType;
    /**
     * Shared between the work looper, which clears and refills it in message 3, and the main
     * thread, where the song adapter holds this same object. It is a synchronizedList, so single
     * calls are atomic, but showLocalUpdateHint must lock on it while iterating.
     */
    private final List<KGMusicForUI> musicList = Collections.synchronizedList(new ArrayList<KGMusicForUI>(0));
    /**
     * 1 unless the "list_source" argument says otherwise. 2 changes the share path and the creator
     * label; 3 keeps a non-zero listType from being replaced in loadPlaylistInfo.
     */
    private int listSource = 1;
    /**
     * Time of the last download-button tap; share, title and info-dialog taps within 500 ms of it
     * are ignored.
     */
    private long lastActionTime = 0L;
    private int cloudVersion;
    private int versionCode = 0;
    /**
     * Welfare task id from the "welfare_taskid" argument; playPendingSongs completes it after the
     * one-time auto play when fromWelfare is set.
     */
    private int pendingFavoriteId;
    private int specialType;
    /**
     * Set when a logged-out user taps collect. The finish_login broadcast keeps it only on a
     * successful login, and the cloud_music_saved broadcast runs the pending favourite and then
     * clears it.
     */
    private boolean favoriteFlagSet = false;
    private boolean dataLoaded;
    /**
     * True unless the "from_discovery" argument is present and false. It picks loadSongListMusic
     * (true) or loadCloudPlaylistMusic (false) in the worker, and changes how taps and download
     * broadcasts are handled.
     */
    private boolean fromDiscovery = true;
    private boolean isDownloadAll = true;
    private boolean albumFirstLoad = false;
    private NetworkResponse networkRequest;
    /**
     * Volatile because it is set on the main thread and cleared in the RxJava callbacks. While
     * true, blurHeadBackground starts no second blur.
     */
    private volatile boolean headBgBlurring = false;
    private boolean isNewDownload;
    private boolean albumRefreshed = false;
    private GuestSpecialListEntity guestSpecialList = null;
    private String sourceName;
    private int listPosition;
    private LayoutInflater inflater = null;
    private boolean albumPending = false;
    private boolean isPaused;
    private boolean isResumed;
    private boolean headerInflated;
    private boolean songsLoaded;
    private boolean albumLoaded;
    private boolean magazineLoaded;
    private boolean adLoaded;
    private boolean shareEnabled;
    private boolean editMode;
    private int headerHeight;
    private boolean commentLoaded;
    private boolean collectLoaded;
    private boolean collectChanged;
    private boolean imageLoaded;
    private volatile boolean imageLoading;
    private boolean titleShown;
    private boolean guestMode;
    private int titleAlpha;
    private com.zaltatro.android.common.widget.popup.PopupHelper moreMenu;
    private com.zaltatro.android.common.widget.popup.PopupHelper sortMenu;
    /**
     * Listener for the bottom ad layout: closing stores the close time, removes the ad footer and
     * traces the close; showing traces an impression.
     */
    private DiscoveryBottomAdLayout.DiscoveryBottomAdListener adListener = new DiscoveryBottomAdLayout.DiscoveryBottomAdListener() {
        @Override
        public void onCloseClicked() {
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setDiscoveryBottomAdCloseTime(System.currentTimeMillis());
            removeBottomAd();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.BOTTOM_AD_CLOSE));
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onShow() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.BOTTOM_AD_SHOW));
        }
    };
    Long startTime;
    private long adStartTime;
    private final int msgLoadSongs;
    private final int msgLoadAlbum;
    private final int msgLoadDetail;
    private final int msgRefreshHeader;
    private final int msgUpdateCollect;
    private final int msgUpdateComment;
    private final int msgShowAd;
    private final int msgHideAd;
    private ViperMagazineBottomLayout.MagazineBottomListener magazineListener;
    private final BroadcastReceiver broadcastReceiver;
    private final int msgLoadStart;
    private final int msgLoadSuccess;
    private final int msgLoadFail;
    private final int msgLoadEmpty;
    private final int msgRefreshList;
    private final int msgUpdateHeader;
    private final int msgUpdateTitle;
    private final int msgUpdateCover;
    private final int msgUpdateBlur;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgShowError;
    private final int msgUpdateCount;
    private final int msgUpdateFavorite;
    private final int msgShowToast;
    private final int msgUpdateDownload;
    private final int msgUpdateCollectCount;
    private final int msgUpdateCommentCount;
    private final int msgUpdateShareCount;
    private final int msgUpdateMagazine;
    private final int msgUpdateAd;
    private final int msgScrollToTop;
    private final int msgUpdateTag;
    private final int msgUpdateSort;
    private final Handler delayHandler;
    private boolean receiverRegistered;

    /**
     * Indexes queued by the "play later" menu item and drained by PlaybackHandler; both sides run
     * on the main thread.
     */
    public List<Integer> pendingPlayIndexes = new ArrayList<>();
    private TitleBarDelegate.ShareListener titleCallback;
    private long lastClickTime;
    private final View.OnClickListener headerClickListener;
    private List<KGSong> similarSongs = new ArrayList<KGSong>();
    private int recommendIndex;
    private boolean recommendLoaded;
    private com.zaltatro.android.netmusic.bills.adapter.SpecialAlbumAdapter.Callback albumItemListener;
    private TextView createTimeText;
    private View emptySpaceView;
    private String albumIntro;
    private NetRequestor downloadHelper;
    private SpecialCommentHelper commentHelper;
    private LinearLayout playAllLayout;
    private boolean hasHead;
    private boolean hasFooterLoaded;
    private boolean adPending;
    private boolean autoPlay2;
    private TextView focusButton;
    private View divider;
    View contentView3;
    private MessageDialog confirmDialog;
    private KGScrollRelateLayout scrollRelateLayout;
    private View authorHeadLayout;
    private ImageView authorHead;
    private View playlistTagView;
    View bottomBarView;
    private PlaybackHandler playHandler;
    private String coverUrl;
    private String playlistName;
    private String coverUrl2;

    // 实际播放位置
    private int currentPage = -1;
    private int lastPosition = 0;
    private int trackCount = 0;
    /**
     * The "list_type" argument. 0 marks a user-created list in the share and info-dialog branches,
     * and the metachanged and cloud_music_saved broadcasts only reload for 0 or 1.
     */
    private int listType2 = 0;
    /**
     * The "source_type" argument. 0 plays through the local playlist id, 3 enables the title menu
     * and sharing by special id, and 1 always shows the like icon.
     */
    private int sourceType = 0;
    /**
     * While false, message 3 on the work looper looks up the local copy of this playlist before
     * loading songs.
     */
    private boolean hasCollected = false;
    /**
     * Restored from the saved state in setupViews; true after login, refresh and favourite
     * changes, and false after logout.
     */
    private boolean isLoggedIn = false;
    /**
     * The fields up to isAllSongsLoaded are guards for the two tabs' loading; the comments below
     * say which method reads each one.
     */
    private boolean isDownloading = false;
    private String guestName = "";
    private boolean isImageLoaded = false;
    /**
     * Set while message 3 runs on the work looper, so a second message 3 queued meanwhile returns
     * at once.
     */
    private boolean isHeaderShown = false;
    /**
     * True once a song load has finished. switchTab then refreshes from memory instead of loading
     * again.
     */
    private boolean isCollapsed = false;
    /**
     * True after a load whose network result was null, so switchTab shows the loading state
     * instead of the list.
     */
    private boolean isBannerShown = false;
    private boolean albumSelected;
    private boolean hasSongs = false;
    /**
     * True while the similar-playlist list is shown. alignListScroll and the scroll listener skip
     * alignment until both this and hasSongs are set.
     */
    private boolean isListShown = false;
    /**
     * Set after a row tap so that the next metachanged broadcast only redraws the rows instead of
     * moving the location view; that broadcast clears it again.
     */
    private boolean isPrivate = false;
    /**
     * False while the pager is being dragged. metachanged updates the location view only when this
     * is true and tab 0 is shown.
     */
    private boolean isAnimating = true;
    private boolean fromWelfare = false;
    private boolean isMenuOpen = false;
    /**
     * False until the footer tip is tapped. setSongs gets it, and refreshSongList shows the
     * filtered-songs tip only while it is false.
     */
    private boolean isAllSongsLoaded = false;
    private int headerOffset;
    /**
     * Builds the rounded cover and avatar drawables and is told the header scroll position by the
     * scroll listener.
     */
    private DrawableHelper headDrawableFactory = new DrawableHelper();
    /**
     * Ids handled by DataLoadHandler on the work looper: 3 loads songs from the network, 9 and 12
     * read the local copy (12 posts a sorted-update message), 13 and 14 rescan local files, 15
     * loads the similar playlists and 16 loads the magazine. Value 5 is only logged.
     */
    private final int MSG_BG_LOAD_PLAYLIST = 3;
    private final int MSG_BG_LOAD_SIMILAR = 5;
    private final int MSG_BG_RELOAD_SONGS = 9;
    private final int MSG_BG_UPDATE_SONGS = 12;
    private final int MSG_BG_REFRESH_LOCAL_STATE = 13;
    private final int MSG_BG_OFFLINE_UPDATE = 14;
    private final int MSG_BG_CHECK_COUNTS = 15;
    private final int MSG_BG_AFTER_LOAD = 16;

    /**
     * Local broadcast receiver registered in setupViews and unregistered in onDestroyView. Each
     * action maps to a redraw, a work-looper message or a state change; reloads go through
     * postSecondaryMessage, so a burst of the same broadcast queues one load.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                notifyDataSetChanged(songAdapter);
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                // The adapter is told which hash stopped only when both extras are present; the
                // redraw happens either way.
                String hash = intent.getStringExtra("currentplayhashvalue");
                String ext = intent.getStringExtra("currentplayextname");
                if (hash != null && ext != null) {
                    songAdapter.onPlayStopped(hash);
                }
                notifyDataSetChanged(songAdapter);
            } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                // A reload only when the broadcast names this page's local playlist and that id is
                // positive; the -1 default cannot match.
                int listId = intent.getIntExtra("playlist_id", -1);
                if (playlistId == listId && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
            } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                int listId = intent.getIntExtra("playlist_id", -1);
                if (playlistId == listId && playlistId > 0) {
                    // Message 12 runs sendMusicListMessage(true), which posts
                    // MSG_LIST_UPDATED_DELAY (17) instead of 12, so the hint check runs 500 ms
                    // after the update.
                    postSecondaryMessage(MSG_BG_UPDATE_SONGS);
                }
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // Both branches refresh the count. Only an add shows a toast, chosen by
                // cloudResult: 0 is full success, 1 and 2 are the two purchase messages, and any
                // other value shows nothing.
                boolean isDeleted = intent.getBooleanExtra("is_delete", false);
                if (isDeleted) {
                    refreshFavoriteCount();
                } else {
                    refreshFavoriteCount();

                    // 收藏歌单时显示结果提示
                    boolean isCollectNewFavorite = intent.getBooleanExtra("iscollectPlaylist", false);
                    int collectCloudMusicRet = intent.getIntExtra("cloudResult", 0);
                    if (!isDeleted && isCollectNewFavorite) {
                        if (collectCloudMusicRet == 0) {
                            Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                        } else if (collectCloudMusicRet == 1) {
                            Toast.makeText(getActivity(), R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                        } else if (collectCloudMusicRet == 2) {
                            Toast.makeText(getActivity(), R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (songAdapter != null) {
                        int listID = playlistId;
                    }
                }
            } else if ("com.zaltatro.viper.playlist_update_success".equals(action)) {
                // Ends the loading state, then reloads from the local database when this page has
                // a local playlist id.
                postMessage(MSG_HIDE_LOADING);
                if (songAdapter != null && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action) || "com.zaltatro.viper.mymusic.fav.earlyfav".equals(action)) {
                // A reload only when listType2 is 0 or 1 and a local id exists; the favourite and
                // refresh below run regardless.
                if ((listType2 == 0 || listType2 == 1) && songAdapter != null && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
                // When a favorite was pending and the list has no tracks, the pending favourite
                // runs (without a view) before the refresh. Both paths refresh, and the flag is cleared afterwards
                // either way.
                if (favoriteFlagSet && trackCount <= 0) {
                    favoriteCurrentPlaylist(null);
                    refreshAll();
                } else {
                    refreshAll();
                }
                favoriteFlagSet = false;
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)) {
                // Pages from discovery, or without a local id, only rescan local file state (13,
                // which posts MSG_REFRESH_ALL); others reload the songs from the database (9).
                if (songAdapter != null) {
                    if (fromDiscovery || playlistId <= 0) {
                        postSecondaryMessage(MSG_BG_REFRESH_LOCAL_STATE);
                    } else {
                        postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                    }
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                postSecondaryMessage(MSG_BG_REFRESH_LOCAL_STATE);
            } else if ("com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                postSecondaryMessage(MSG_BG_REFRESH_LOCAL_STATE);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                postSecondaryMessage(MSG_BG_OFFLINE_UPDATE);
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                // Keeps the pending favourite only if one was pending and the login succeeded, so
                // a cancelled or failed login drops it.
                boolean loginSucess = intent.getBooleanExtra("result_login", false);
                if (!favoriteFlagSet || !loginSucess) {
                    favoriteFlagSet = false;
                } else {
                    favoriteFlagSet = true;
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                refreshFollowState();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // After logout the favourite button drops to zero, and the local playlist lookup
                // is run again.
                isLoggedIn = false;
                onCollectCountChanged(0);
                refreshPlaylistInfo();
            } else if ("action_login_activity_finish".equals(action)) {
                if (!LoginManager.isLoggedIn()) {
                    favoriteFlagSet = false;
                }
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                // Reads the local copy's song count and updates the collect state only when that
                // count equals trackCount.
                Playlist playlist = KGPlayListDao.getPlaylistById((long) playlistId);
                if (playlist != null) {
                    int count = playlist.getSongCount();
                    if (trackCount == count) {
                        onCollectCountChanged(count);
                    }
                }
            } else if ("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(action)) {
                // Runs on the TaskExecutor, off the main thread. Each song whose id matches "sid"
                // gets the accompaniment hash and time; no redraw is requested, so rows show the
                // change on their next bind.
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            long sid = intent.getLongExtra("sid", -1L);
                            String hash = intent.getStringExtra("AccompanimentHash");
                            long _size = intent.getLongExtra("AccompanimentTime", 0L);
                            if (DebugLog.isDebug) {
                                DebugLog.e("dev_two", "id: " + sid);
                            }
                            // Walks the adapter from the end; rows that are not KGMusicForUI are
                            // skipped.
                            for (int i = songAdapter.getSongCount() - 1; i >= 0; i--) {
                                if (songAdapter.getItem(i) instanceof KGMusicForUI) {
                                    KGMusicForUI data = (KGMusicForUI) songAdapter.getItem(i);
                                    if (data.getSongId() == sid) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.e("dev_two", "notify");
                                        }
                                        data.setAccompanimentHash(hash);
                                        data.setAccompanimentTime(_size);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                // Every song with a matching id gets the MV hash and time. The list is re-set on
                // the UI thread only if at least one song matched; "sid" defaults to -1.
                if (songAdapter == null) {
                    return;
                }
                List<KGMusicForUI> list = songAdapter.getSongList();
                long sid = intent.getLongExtra("sid", -1L);
                String hash = intent.getStringExtra("hash");
                long _size = intent.getLongExtra("time", -1L);
                boolean canUpdate = false;
                if (list != null) {
                    for (KGMusicForUI data : list) {
                        if (data.getSongId() == sid) {
                            data.setMvHash(hash);
                            data.setMvTime(_size);
                            canUpdate = true;
                        }
                    }
                    if (canUpdate) {
                        refreshListOnUiThread();
                    }
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // 无需处理
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // After a tap (isPrivate set) the rows are only redrawn. Otherwise, on tab 0 and
                // while the pager is not being dragged, the location view is moved to the playing
                // song. The flag is cleared in either case.
                if (songAdapter != null) {
                    if (isPrivate) {
                        songAdapter.notifyDataSetChanged();
                    } else if (getTab() == 0 && isAnimating) {
                        getLocationViewDeleagate().updateLocation(new ArrayList<KGMusicForUI>(songAdapter.getSongList()));
                    }
                }
                isPrivate = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // Resumes the "add to playlist" flow: the pop_rightmenu_addto case caches a
                // snapshot tagged with this class's name. When such a snapshot exists at a VIP
                // change, the dialog is shown again for its songs and the cache is cleared.
                SearchResultCache.SearchSnapshot request = SearchResultCache.getInstance().getCachedResult();
                if (request != null && request.getQuery().equals(OldSpecialDetailFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), request.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {

                        }
                    }, "OldSpecialDetailFragment");
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }
    };

    /**
     * Ids for uiHandler. Several share a value with the work-looper ids above, but they go to a
     * different handler and mean different things.
     */
    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_REFRESH_LIST = 2;
    private final int MSG_PLAYLIST_INFO = 3;
    private final int MSG_LIST_IMAGE = 4;
    private final int MSG_HIDE_LOADING = 6;
    private final int MSG_USER_NAME = 7;
    private final int MSG_USER_NAME_ALT = 8;
    private final int MSG_REFRESH_SONGS = 9;
    private final int MSG_UPDATE_SUCCESS = 10;
    private final int MSG_UPDATE_FAIL = 11;
    private final int MSG_LIST_UPDATED = 12;
    private final int MSG_HIDE_BOTTOM = 15;
    private final int MSG_AFTER_LOAD = 16;
    private final int MSG_LIST_UPDATED_DELAY = 17;
    private final int MSG_REFRESH_ALL = 18;
    private final int MSG_SIMILAR_DATA = 19;
    private final int MSG_FOOTER_STATE = 20;
    private final int MSG_AD_COUNTDOWN = 21;
    private final int MSG_AD_LOADED = 22;
    private final int MSG_PLAYLIST_LOADED = 23;
    private final int MSG_INVALID_LIST = 24;
    private final int MSG_DELETE_DIALOG = 25;
    private final int MSG_VIP_BUY_TEXT = 26;
    private final int MSG_SAVE_HISTORY = 27;

    private boolean headHandled = false;

    /**
     * Callbacks from the list delegate for the song list: row taps, per-row menu items, dealt
     * counts and whether a row can be selected.
     */
    private ListDelegate.ListDelegateCallback listItemListener = new ListDelegate.ListDelegateCallback() {

        @Override
        public void onItemsDealt(int dealedItemCount) {
            // The dealt count only reaches the adapter outside edit mode.
            if (!getEditModeDelegate().isEditing()) {
                songAdapter.setDealtCount(dealedItemCount);
            }
        }

        @Override
        public void onItemClick(final ListView listView, final View view, final int position1, long id) {
            UserVipHelper.setPlaySource("歌单");
            // List positions include header rows, so they are subtracted to get the adapter
            // position. Header rows give a negative value, and the row just past the last song
            // (the footer) equals the song count; both are ignored.
            final int position = position1 - getListDelegate().getListView().getHeaderViewsCount();
            if (position < 0 || position == songAdapter.getSongCount()) {
                return;
            }
            // History is saved before playback starts, with the adapter's current count.
            postMessage(MSG_SAVE_HISTORY);
            final KGMusic music = (KGMusic) songAdapter.getItem(position);
            if (music == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.d("listItemClick");
            }
            getListDelegate().setAdapter(songAdapter);
            notifyDataSetChanged(songAdapter);
            // Outside the discovery entry, a tap toggles pause and resume only when this list is
            // the playing list and the tapped song is the current one. From the discovery entry,
            // the same toggle needs isCurrentPlaylistPlaying(listType, listUserId) and the current
            // song. Every other tap animates the row and starts the tapped song.
            if ((fromDiscovery || (SettingPreferences.getInstance().getCurrentPlayList() != playlistId) || (!PlaybackServiceUtil.isCurrentSong(music))) && !(fromDiscovery && isCurrentPlaylistPlaying(listType, listUserId) && PlaybackServiceUtil.isCurrentSong(music))) {
                // This branch runs when the outer condition sends the tap to the "start" path. A
                // row that is both the last tapped one and the current song only resumes after the
                // animation, without restarting.
                if (currentPage == position && (PlaybackServiceUtil.isCurrentSong(music))) {
                    View targetView = listView.getChildAt(position1 - listView.getFirstVisiblePosition());
                    targetView = targetView == null ? view : targetView;
                    FlyAnimationUtil.flyFromViewPosition(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View targetView = listView.getChildAt(position1 - listView.getFirstVisiblePosition());
                    targetView = targetView == null ? view : targetView;
                    FlyAnimationUtil.flyFromViewPosition(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            if (music == null) {
                                return;
                            }
                            music.setClickPlay(true);
                            // The click-play mark is set on the song object before playAtPosition,
                            // which then runs on the TaskExecutor.
                            playAtPosition(position, false);
                        }
                    });
                    // currentPage changes at once, before the animation ends and playback starts.
                    currentPage = position;
                }
            } else {
                // 正在播放的歌曲
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
                currentPage = position;
            }
            isPrivate = true;
        }

        @Override
        public void onMenuItemClick(final MenuItem menuItem, final int position, final View anchor) {
            // The item is read once for the cases that use it; several cases read the adapter
            // again by position.
            final KGMusicForUI data = (KGMusicForUI) songAdapter.getItem(position);

            com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(menuItem.getItemId(), getApplicationContext(), getSourcePath());

            UserVipHelper.setPlaySource("歌单");
            switch (menuItem.getItemId()) {
                case R.id.pop_rightmenu_playlater: {
                    // The index is queued now; the message that plays it is sent only when the
                    // fly-to-playlist animation ends.
                    pendingPlayIndexes.add(position);
                    FlyAnimationUtil.flyInToPlaylist(getContext(), anchor, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playHandler.sendEmptyMessage(1);
                        }
                    });
                }
                break;
                case R.id.pop_rightmenu_play: {
                    try {
                        // The same addSong call as the play-later path, but with the flag true and
                        // made at once instead of through PlaybackHandler.
                        PlaybackServiceUtil.addSong(getContext().getApplicationContext(), data,
                                true, getPagePath(), getContext().getMusicFeesDelegate());
                    } catch (CommonException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.pop_rightmenu_download:
                case R.id.pop_rightmenu_download_fee:
                case R.id.pop_rightmenu_single_buy: {
                    // Download, paid download and single purchase share one path. The song gets
                    // source 10008, and the selector gets the default download folder and a flag
                    // that is true only for single purchase.
                    KGMusic _music = (KGMusic) songAdapter.getItem(position);
                    if (_music != null) {
                        _music.setDownloadSource(10008);
                        String specFolder = StoragePaths.externalPath("/viper/down_c/default/");
                        downloadMusicWithSelector(_music, specFolder,
                                menuItem.getItemId() == R.id.pop_rightmenu_single_buy);
                    }
                }
                break;
                case R.id.pop_rightmenu_shareto: {
                    // Without a network, a tip is shown and the menu returns before sharing.
                    if (!SystemUtils.isNetworkAvailableWithTip(getActivity())) {
                        return;
                    }
                    ShareSong share = ShareSong.fromMusic(data, specialId);
                    share.statSource = "14";
                    share.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), share, null);
                }
                break;
                case R.id.pop_rightmenu_addto: {
                    // The snapshot is cached under this class's name before the dialog opens, so
                    // the vip_state_change broadcast can reopen the dialog with the same song.
                    if (data != null) {
                        KGSong playerTrack = data.toKGSong();
                        List<KGSong> singleMusic = new ArrayList<>();
                        singleMusic.add(playerTrack);
                        SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(OldSpecialDetailFragment.this.getClass().getName(), KGMusic.fromSongs(singleMusic)));
                        KGSystemUtil.addToPlayList(getContext(), data, -1L, "OldSpecialDetailFragment");
                    }
                }
                break;
                case R.id.pop_rightmenu_comment: {
                    CommentDialogHelper.showComments(OldSpecialDetailFragment.this, data.getHashValue(), data.getMixId(), 3
                            , null, "播放展开栏", data);
                }
                break;
                case R.id.pop_rightmenu_match_mv: {
                    // Builds the MV queue from every song, up to the smaller of the array length
                    // and the song count, and starts it at the tapped position. With a null array
                    // the size is 0 and an empty list is passed.
                    MvPlaybackHelper helper = new MvPlaybackHelper(OldSpecialDetailFragment.this);
                    ArrayList<KGSong> mvSongs = new ArrayList<KGSong>();
                    KGMusicForUI[] music = songAdapter.getSongArray();
                    int size = music == null ? 0 : music.length;
                    int end = Math.min(size, songAdapter.getSongCount());
                    for (int i = 0; i < end && i < size; i++) {
                        mvSongs.add(music[i].toKGSong());
                    }
                    helper.playSongs(mvSongs, getSourcePath(), position, 2);
                }
                break;
                case R.id.pop_rightmenu_mv: {
                    try {
                        MvPlaybackHelper mvHelper = new MvPlaybackHelper(OldSpecialDetailFragment.this);
                        String form = getSourcePath();
                        // 取出最后一段
                        String formList = "";
                        if (!TextUtils.isEmpty(form)) {
                            // The loop keeps the last token. For "/a/b/c" formList becomes "c"; an
                            // empty or null path leaves "".
                            StringTokenizer token = new StringTokenizer(form, "/");
                            while (token.hasMoreTokens()) {
                                formList = token.nextToken();
                                if (!token.hasMoreTokens()) {
                                    break;
                                }
                            }
                        }
                        if (songAdapter != null) {
                            KGMusicForUI playerTrack = (KGMusicForUI) songAdapter.getItem(position);
                            if (playerTrack != null) {
                                // A single MV entry is built from the tapped song, and its cover
                                // URL is derived from its MV hash.
                                ArrayList<MV> data1 = new ArrayList<MV>();
                                MV _md = new MV(getSourcePath());
                                _md.setSongName(playerTrack.getSongName());
                                _md.setSingerName(playerTrack.getSingerName());
                                _md.setMvHash(playerTrack.getMvHashValue());
                                _md.setImageUrl(MvPlaybackHelper.buildCoverUrl(_md.getMvHash()));
                                data1.add(_md);
                                mvHelper.playMvListWithQueue(data1, getSourcePath(), 0, formList, 2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.pop_rightmenu_setring: {
                    KGSong playerTrack = songAdapter.getItem(position).toKGSong();
                    RingtoneSetter<KGSong> task = new RingtoneSetter<KGSong>(OldSpecialDetailFragment.this, getContext().getMusicFeesDelegate(), playerTrack);
                    task.setRingtoneForOnline();
                }
                break;
                case R.id.pop_rightmenu_info: {
                    // The "add" layout of the info dialog is shown only when the local copy has
                    // tracks and a user is logged in.
                    boolean is_show_add_layout = true;
                    if (trackCount <= 0 || UserVipHelper.getUserId() <= 0L) {
                        is_show_add_layout = false;
                    }
                    ConfirmDialogHelper.showMusicConfirmDialog(data, playlistId, OldSpecialDetailFragment.this, is_show_add_layout);
                }
                break;
                case R.id.pop_rightmenu_transfer:
                    if (DebugLog.isDebug) {
                        DebugLog.e("Enter", "transfer");
                    }
                    // The transfer fragment is in a plugin module: it is loaded first, and the
                    // fragment class is then found by name. Any exception resets the module
                    // loader. A song without a local file returns silently.
                    if (!SystemUtils.isSDCardMounted()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }
                    try {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.TRANSFER);
                        Class<?> class1 = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent intent = new Intent(getApplicationContext(), class1);
                        if (songAdapter == null) {
                            return;
                        }
                        KGMusicForUI playerTrack = (KGMusicForUI) songAdapter.getItem(position);
                        if (playerTrack != null) {
                            KGFile file = AudioPlaybackUtils.getKGFile(playerTrack.getHashValue(), playerTrack.getDisplayName());
                            if (file == null) {
                                return;
                            }
                            intent.putExtra("songFileId", file.getFileId());
                            startActivity(intent);
                        }
                    } catch (Exception e1) {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                    }
                    break;
                case R.id.pop_rightmenu_accom: {
                    if (data != null) {
                        // The record flow is started with one of two trace keys, chosen by whether
                        // the song's source path ends in the "我喜欢" segment.
                        if (isFavoriteList(data.getSourcePath())) {
                            InterviewLauncher.startKtvRecord(data.getSingerName(), data.getSongName(), data.getHashValue(), getActivity(), "ktv_ting_ilike_gorecord", MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("歌单详情页").toString());
                        } else {
                            InterviewLauncher.startKtvRecord(data.getSingerName(), data.getSongName(), data.getHashValue(), getActivity(), "ktv_ting_yueku_songlist_gorecord", MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("歌单详情页").toString());
                        }
                    }
                }
                break;
            }
        }

        @Override
        public boolean canSelect(int position) {
            // Header rows cannot be selected; the row at the song count (the footer) can. A song
            // can be selected unless it is unplayable, and a null item counts as selectable.
            final int position2 = position - getListDelegate().getListView().getHeaderViewsCount();

            if (position2 < 0) {
                return false;
            } else if (position2 == songAdapter.getSongCount()) {
                return true;
            }
            KGMusicForUI data = (KGMusicForUI) songAdapter.getItem(position2);
            return data == null || !data.isUnplayable();
        }

        private boolean isFavoriteList(String path) {
            // Only the last segment counts: "/a/我喜欢" gives true and "/我喜欢/a" gives false. "/"
            // splits to an empty array (trailing empty strings are dropped), which gives false.
            String paths[] = path.split("/");
            if (paths.length < 1) {
                return false;
            } else {
                String lastSegment = paths[paths.length - 1];
                if (lastSegment.equals("我喜欢")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    };

    private long lastClickTime2 = 0L;
    private final View.OnClickListener clickListener;
    private int feeSongCount = 0;

    /**
     * Listener for the similar-playlist adapter on tab 1: tag taps open the tag page, item taps
     * open a new detail page, and play taps play a list without opening it.
     */
    private AlbumAdapter.Listener adapterListener = new AlbumAdapter.Listener() {

        @Override
        public void onTagClick(View view, DiscoveryData.SimilarTag data) {
            if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title_key", data.name);
            bundle.putInt("tag_id", data.id);
            // The custom identifier is written into this fragment's own arguments before the new
            // page opens.
            getArguments().putString("key_custom_identifier", "相似歌单");
            startFragment(SpecialSimilarTagFragment.class, bundle);
            BackgroundServiceUtil.trackTask(new EasyTraceNamedTask(data.name, null, EasyTraceIds.SIMILAR_TAG_CLICK));
        }

        @Override
        public void onItemClick(View view, DiscoveryData.SimilarItem data) {
            if (data != null) {
                BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_CLICK, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
                BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_OPEN, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SIMILAR_PLAYLIST_ENTER));
            if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            // Opens another instance of this fragment for the tapped playlist, marked as coming
            // from discovery with list type 2, so it loads through loadSongListMusic.
            Bundle bundle = new Bundle();
            bundle.putInt("activity_index_key", 19);
            bundle.putString("title_key", data.name);
            bundle.putInt("list_id", data.listId);
            bundle.putString("playlist_name", data.name);
            bundle.putInt("source_type", 3);
            bundle.putLong("list_user_id", data.userId);
            bundle.putInt("specialid", data.specialId);
            bundle.putInt("list_type", 2);
            bundle.putLong("play_count", data.playCount);
            bundle.putInt("collect_count", data.collectCount);
            bundle.putString("extra_image_url", data.imageUrl);
            bundle.putBoolean("flag_new_instance", true);
            getArguments().putString("key_custom_identifier", "相似歌单");
            bundle.putBoolean("from_discovery", true);
            startFragment(OldSpecialDetailFragment.class, bundle);
        }

        @Override
        public void onPlayClick(View view, DiscoveryData.SimilarItem data) {
            if (data != null) {
                BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_CLICK, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
                BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_PLAY, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
            }
            if (!SystemUtils.isNetworkAvailableWithTip(getActivity())) {
                return;
            }
            if (!BackgroundServiceUtil.isOnlineMode()) {
                SystemUtils.showOfflineDialog(getContext());
                return;
            }
            // NetRequestor loads the playlist's songs; onPlaylistSongsLoaded in setupViews then
            // plays them. A history record is written even though no page opens.
            downloadHelper.setSourceTag(getSourcePath() + "/相似歌单/" + data.name);
            downloadHelper.start(view, data.userId, data.specialId);
            HistoryMainFragment.addPlaylistHistory(data.specialId, data.name, data.imageUrl, data.listId, data.userId, 0);
        }
    };

    public OldSpecialDetailFragment() {
        // Created with the no-argument Handler constructor, so it is bound to the looper of the
        // thread that constructs the fragment. Every UI-side result arrives here by message id.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_SUCCESS:
                        // The VIP bar shows only when the user has no valid VIP and feeSongCount
                        // is positive.
                        if (!UserVipHelper.isVipValid() && feeSongCount > 0) {
                            setVipBarVisible(View.VISIBLE);
                        } else {
                            setVipBarVisible(View.GONE);
                        }
                        // setSongs returns a count that is kept in headerOffset;
                        // refreshFootViewTip later shows it as the number of filtered songs.
                        headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                        getListDelegate().setAdapter(songAdapter);
                        // Posted to the list so it runs after the new adapter has laid out its
                        // rows. When the location delegate finds nothing to show, the list is
                        // scrolled to the top instead.
                        getListDelegate().getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getLocationViewDeleagate().locate(new ArrayList<KGMusicForUI>(musicList), true, true, isLinkSource());
                                if (!getLocationViewDeleagate().isAvailable() && getListDelegate() != null) {
                                    ListViewUtils.scrollToTop(getListDelegate().getListView());
                                }
                            }
                        });

                        // The spacer under the song list is sized to the new song count.
                        updateSongListFooter(musicList);
                        refreshSongList(true);
                        // Marks the songs as shown; loadHeadAd starts the ad countdown only when
                        // this is set.
                        autoPlay2 = true;
                        startCountDown();
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "loading success, content view should have been shown");
                        }
                        // When this page's playlist is the one playing, the playing row is
                        // selected.
                        if (SettingPreferences.getInstance().getCurrentPlayList() == playlistId && songAdapter != null) {
                            int playPosition = LocationViewDelegate.findPlayingIndex((List) songAdapter.getSongList());
                            if (playPosition >= 0) {
                                getListDelegate().getListView().setSelection(playPosition);
                            }
                        }
                        updateSongList(songAdapter.getSongList());
                        notifyDataSetChanged(songAdapter);
                        // Chains to MSG_PLAYLIST_INFO with no object, so that case reuses the
                        // playlist field.
                        if (OldSpecialDetailFragment.this.uiHandler != null && isAlive()) {
                            OldSpecialDetailFragment.this.uiHandler.sendEmptyMessage(MSG_PLAYLIST_INFO);
                        }
                        showLocalUpdateHint();
                        // From an HTML5 entry with songs loaded, the play-all button is clicked in
                        // code.
                        if (getArguments().getBoolean("from_html5", false) && musicList.size() != 0) {
                            playAllLayout.performClick();
                        }
                        // The work looper then loads the magazine (16).
                        postSecondaryMessage(MSG_BG_AFTER_LOAD);
                        break;
                    case MSG_REFRESH_LIST:
                        if (musicList != null && songAdapter != null) {
                            headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                            getListDelegate().setAdapter(songAdapter);
                            notifyDataSetChanged(songAdapter);
                        }
                        break;
                    case MSG_PLAYLIST_INFO:
                        // The object comes from loadPlaylistInfo; an empty message keeps the
                        // current playlist.
                        if (msg.obj != null) {
                            playlist = (Playlist) msg.obj;
                        }
                        if (playlist != null) {
                            try {
                                coverUrl = playlist.getImageUrl(-1);
                                playlistName = playlist.getName();
                                bannerUrl = playlist.getIntroduction();
                                // Only a positive creation time is formatted; otherwise the time
                                // row is hidden.
                                createTime = playlist.getCreateTime() > 0 ? com.zaltatro.common.utils.DateFormatUtils.formatMillis(playlist.getCreateTime(), com.zaltatro.common.utils.DateFormatUtils.PATTERN_DATE) : null;
                                if (DebugLog.isDebug) {
                                    DebugLog.verbose(TAG, "current listCreateTime is :" + createTime);
                                }
                                if (!TextUtils.isEmpty(createTime)) {
                                    createTimeText.setText("创建时间  " + createTime);
                                    createTimeText.setVisibility(View.VISIBLE);
                                } else {
                                    createTimeText.setVisibility(View.GONE);
                                }
                                updateIntroVisibility();
                                authorHeadLayout.setVisibility(View.VISIBLE);
                                // The choice tag shows for choice flag 1, and the auth badge for
                                // auth type 3.
                                findViewById(R.id.kg_tag_special_choice).setVisibility(playlist.getChoiceFlag() == 1 ? View.VISIBLE : View.GONE);
                                authorHeadAuth.setVisibility(playlist.getAuthType() == 3 ? View.VISIBLE : View.GONE);
                                // The avatar is cropped to a circle and drawn through
                                // headDrawableFactory; a load error shows the default avatar.
                                Glide.with(OldSpecialDetailFragment.this)
                                        .load(playlist.getUserAvatarUrl())
                                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(KGApplication.getContext())})
                                        .error(R.drawable.kg_special_list_avatar_default)
                                        .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                                            @Override
                                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable simpleTarget,
                                                                        com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                                applyResource(simpleTarget, glideAnimation);
                                            }

                                            public void applyResource(com.bumptech.glide.load.resource.drawable.GlideDrawable _data, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> cGlideAnimation) {
                                                Drawable r = headDrawableFactory.createDrawable(_data);
                                                authorHead.setImageDrawable(r);
                                            }

                                        });
                                // Creator views are only made visible here; MSG_USER_NAME_ALT
                                // hides them again when the name is empty.
                                if (!TextUtils.isEmpty(creatorName)) {
                                    userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                                    playlistTagView.setVisibility(View.VISIBLE);
                                    scrollRelateLayout.findViewById(R.id.playlist_detail_user_singer_layout).setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(playlistName)) {
                                    marqueeTitle.setText(playlistName);
                                }
                                // The cover load follows the info update.
                                postMessage(MSG_LIST_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MSG_LIST_IMAGE:
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "MSG_SHOW_LIST_IMAGE");
                        }
                        // Skipped while an ad image is pending or shown, so the ad keeps the
                        // header.
                        if (adPending || hasFooterLoaded) {
                            break;
                        }
                        try {
                            if (!TextUtils.isEmpty(coverUrl)) {
                                Playlist p = new Playlist();
                                p.setImageUrl(coverUrl);
                                // A throwaway Playlist formats the size-0 URL, which is cached for
                                // this special id.
                                defaultImageUrls.put(specialId, p.getImageUrl(0));
                                Glide.with(OldSpecialDetailFragment.this).load(playlist.getImageUrl(0))
                                        .asBitmap().into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap simpleTarget,
                                                                com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        applyBitmap(simpleTarget, glideAnimation);
                                    }

                                    public void applyBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            return;
                                        }
                                        if (DebugLog.isDebug) {
                                            DebugLog.info("dev_one", "ImageCallback");
                                        }
                                        // Checked again because the load finishes later. After the
                                        // ad countdown ends (adTimerDone) the cover cross-fades in
                                        // once; otherwise it is set directly.
                                        if (!adPending && !hasFooterLoaded) {
                                            if (adTimerDone) {
                                                adTimerDone = false;
                                                crossFadeCover(bitmap, headImgView.getmImgView());
                                            } else {
                                                setHeadBitmap(bitmap, isImageLoaded);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("dev_one", "bitmap == null");
                                }
                                // Without a cover URL, the default image is drawn only when the
                                // header does not already show a bitmap or a Glide drawable.
                                if (headImgView.getmImgView().getDrawable() == null
                                        || !(headImgView.getmImgView().getDrawable() instanceof BitmapDrawable
                                        || com.bumptech.glide.load.resource.drawable.GlideDrawable.class.isInstance(headImgView.getmImgView().getDrawable()))) {
                                    setHeadDrawable(getResources().getDrawable(R.drawable.special_album_head_defaullt_img), isImageLoaded);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_HIDE_LOADING:
                        if (EMPTY_VIEW != null) {
                            EMPTY_VIEW.setVisibility(View.GONE);
                        }
                        // The song adapter is set on the list delegate again.
                        refreshAdapterAndList();
                        break;
                    case MSG_USER_NAME_ALT:
                        // Both branches set the same text; every source except 2 also gets the
                        // verified icon when versionCode is 2.
                        if (listSource == 2) {
                            userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                        } else {
                            userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                            userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, versionCode == 2 ? getContext().getResources().getDrawable(R.drawable.ugc_uploader_verified) : null, null);
                        }
                        // An empty creator, or the literal text "null", hides the creator tag and
                        // row.
                        if (TextUtils.isEmpty(creatorName) || "null".equals(creatorName)) {
                            playlistTagView.setVisibility(View.INVISIBLE);
                            scrollRelateLayout.findViewById(R.id.playlist_detail_user_singer_layout).setVisibility(View.INVISIBLE);
                        } else {
                            playlistTagView.setVisibility(View.VISIBLE);
                            scrollRelateLayout.findViewById(R.id.playlist_detail_user_singer_layout).setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_REFRESH_SONGS:
                        reloadSongs();
                        break;

                    case MSG_UPDATE_SUCCESS:
                        showToast("更新成功");
                        break;

                    case MSG_UPDATE_FAIL:
                        refreshAdapterAndList();
                        showToast("更新失败,请检查网络后重试");
                        break;
                    case MSG_LIST_UPDATED: {
                        // The list built by sendMusicListMessage on the work looper. It replaces
                        // musicList, and then the one-time auto play may run.
                        List<KGMusicForUI> data = (List<KGMusicForUI>) msg.obj;
                        updateSongList(data);
                        playPendingSongs(data);
                    }
                    break;
                    case MSG_HIDE_BOTTOM:
                        // Value 15, which MSG_REMOVE_LOCAL_UPDATE_HINT shares, so the delayed hint
                        // removal lands here and hides both texts and the divider.
                        commentCountText.setVisibility(View.GONE);
                        collectCountText.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        break;
                    case MSG_AFTER_LOAD:
                        showLocalUpdateHint();
                        break;
                    case MSG_LIST_UPDATED_DELAY: {
                        List<KGMusicForUI> data2 = (List<KGMusicForUI>) msg.obj;
                        updateSongList(data2);
                        playPendingSongs(data2);
                        if (OldSpecialDetailFragment.this.uiHandler != null && isAlive()) {
                            // The local-update hint is checked 500 ms after the list is updated.
                            OldSpecialDetailFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_AFTER_LOAD, 500L);
                        }
                    }
                    break;
                    case MSG_REFRESH_ALL:
                        // Sent after a local rescan (13); it re-sets the songs and the adapter.
                        if (musicList != null && songAdapter != null) {
                            headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                            getListDelegate().setAdapter(songAdapter);
                            notifyDataSetChanged(songAdapter);
                            refreshAdapterAndList();
                        }
                        break;
                    case MSG_SIMILAR_DATA: {
                        DiscoveryData data3 = (DiscoveryData) msg.obj;
                        if (data3 != null) {
                            // An empty result sets albumSelected, and updateListVisibility then
                            // shows the empty view instead of the list. A null result marks the
                            // tab empty and reloads the songs.
                            albumSelected = data3.isEmpty();
                            if (!albumSelected) {
                                albumAdapter.setData(data3);
                                albumAdapter.notifyDataSetChanged();
                                updateDiscoveryFooter(data3);
                            }
                            updateListVisibility(albumSelected, true);
                        } else {
                            albumSelected = true;
                            reloadSongs();
                        }
                    }
                    break;
                    case MSG_FOOTER_STATE:
                        updateFooterState();
                        break;
                    case MSG_AD_COUNTDOWN: {
                        // arg1 holds the whole seconds left, as computed in the countdown's
                        // onTick.
                        int countDown = msg.arg1;
                        showAdCountdown(countDown);
                    }
                    break;
                    case MSG_AD_LOADED:
                        // The head ad loads only when updateFooterState found ad info; the ad mode
                        // follows the same flag.
                        if (hasFooterLoaded) {
                            loadHeadAd();
                        }
                        setAdVisible(hasFooterLoaded);
                        break;
                    case MSG_PLAYLIST_LOADED:
                        playlist = (Playlist) msg.obj;
                        if (playlist != null) {
                            coverUrl = playlist.getImageUrl(-1);
                        }
                        break;
                    case MSG_DELETE_DIALOG: {
                        int listId = (Integer) msg.obj;
                        showDeletePlaylistDialog(listId);
                    }
                    break;
                    case MSG_VIP_BUY_TEXT:
                        updateVipBuyText();
                        break;
                    // Saved with the adapter's full item count.
                    case MSG_SAVE_HISTORY:
                        saveHistoryRecord(songAdapter.getCount());
                        break;
                    default:
                        break;
                }
            }
        };

        // The header click shows the follow button state once an ad footer has loaded, and the
        // playlist info dialog otherwise.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFooterLoaded) {
                    refreshFollowButton();
                } else {
                    openClassificationDialog();
                }
            }
        };
        // The pieces of this class declare the same fields under other names, in the same order:
        // these take the values and objects of their twins.
        pageKey = pagePathPrefix;
        broadcastReceiver = changeReceiver;
        delayHandler = uiHandler;
        headerClickListener = clickListener;
        msgLoadSongs = MSG_BG_LOAD_PLAYLIST;
        msgLoadAlbum = MSG_BG_LOAD_SIMILAR;
        msgLoadDetail = MSG_BG_RELOAD_SONGS;
        msgRefreshHeader = MSG_BG_UPDATE_SONGS;
        msgUpdateCollect = MSG_BG_REFRESH_LOCAL_STATE;
        msgUpdateComment = MSG_BG_OFFLINE_UPDATE;
        msgShowAd = MSG_BG_CHECK_COUNTS;
        msgHideAd = MSG_BG_AFTER_LOAD;
        msgLoadStart = MSG_LOAD_SUCCESS;
        msgLoadSuccess = MSG_REFRESH_LIST;
        msgLoadFail = MSG_PLAYLIST_INFO;
        msgLoadEmpty = MSG_LIST_IMAGE;
        msgRefreshList = MSG_HIDE_LOADING;
        msgUpdateHeader = MSG_USER_NAME;
        msgUpdateTitle = MSG_USER_NAME_ALT;
        msgUpdateCover = MSG_REFRESH_SONGS;
        msgUpdateBlur = MSG_UPDATE_SUCCESS;
        msgShowLoading = MSG_UPDATE_FAIL;
        msgHideLoading = MSG_LIST_UPDATED;
        msgShowError = MSG_HIDE_BOTTOM;
        msgUpdateCount = MSG_AFTER_LOAD;
        msgUpdateFavorite = MSG_LIST_UPDATED_DELAY;
        msgShowToast = MSG_REFRESH_ALL;
        msgUpdateDownload = MSG_SIMILAR_DATA;
        msgUpdateCollectCount = MSG_FOOTER_STATE;
        msgUpdateCommentCount = MSG_AD_COUNTDOWN;
        msgUpdateShareCount = MSG_AD_LOADED;
        msgUpdateMagazine = MSG_PLAYLIST_LOADED;
        msgUpdateAd = MSG_INVALID_LIST;
        msgScrollToTop = MSG_DELETE_DIALOG;
        msgUpdateTag = MSG_VIP_BUY_TEXT;
        msgUpdateSort = MSG_SAVE_HISTORY;
    }
    private String listKey;
    private Playlist djXZPlaylist;
    private String sortKey;
    private int titleColorChangeLimit;
    private View contentView2;
    private LinearLayout commentLayout;
    private int headerScrollThreshold;
    private SpecialDetailView commentDetailView;
    private SpecialDetailView secondDetailView;
    private SkinMainFramLyout mainFrameLayout;
    MessageDialog popupDialog;
    private View topLayout;
    /**
     * Handler on the work looper, created in setupViews; its looper is quit in onDestroyView.
     */
    private DataLoadHandler secondaryHandler;
    private View listHeaderView;
    private boolean isGuessSpecial;
    /**
     * Fade helpers configured in setupTitleColorChange: one fades the header image, the other the
     * title bar.
     */
    private FadeHelper headFadeHelper;
    private FadeHelper titleFadeHelper;

    @Override
    public int getThisPage() {
        // The flag is read from the arguments on each call; 110 is returned for a guess-special
        // page and 2 otherwise.
        if (getArguments().containsKey("is_guess_special")) {
            isGuessSpecial = getArguments().getBoolean("is_guess_special");
        }
        return isGuessSpecial ? 110 : 2;
    }

    @Override
    public int getSubPage() {
        return currentTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The APM statistics for this page start here; reportStatistics and onFragmentFirstStart
        // send them.
        super.onCreate(savedInstanceState);
        statisticsHelper = new StatisticsDelegate(ApmDataEnum.APM_TING_PLAYLIST);
        statisticsHelper.start();
        imageLoadLatch = new CountDownLatch(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The login flag is restored in setupViews, where it overrides the value read from
        // UserVipHelper.
        outState.putBoolean("isLogined", isLoggedIn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.viper.R.layout.kg_special_playlist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed first because initTitleDelegates reads sourceType. initViews then
        // finds headImgView, which setupTitleColorChange uses.
        parseArguments();
        initTitleDelegates();
        initViews();

        setupTitleColorChange();

        coverUrl2 = this.getArguments().getString("extra_image_url");
        specialId = this.getArguments().getInt("specialid");

        // Opens from a banner are traced with the playlist name.
        if (ViperUtils.getPlayPath().contains("banner")) {
            BackgroundServiceUtil.trackTask(
                    new TraceTask(this.getContext(), TraceEvents.BANNER_PLAYLIST_CLICK)
                            .setFo("\u9996\u9875/\u4e50\u5e93/banner\u56fe/" + playlistName));
        }
    }

    private void loadHeadImage() {
        // Without an "extra_image_url" argument, the cover last cached for this special id is
        // used.
        if (TextUtils.isEmpty(coverUrl2)) {
            int id = this.specialId;
            if (id > 0) {
                coverUrl2 = defaultImageUrls.get(id);
            }
        }
        if (!TextUtils.isEmpty(coverUrl2)) {
            // Falls back to the raw URL when no sized URL can be built.
            String heroImgUrl = SystemUtils.getSizedImageUrl(getContext(), coverUrl2, 1, false);
            if (TextUtils.isEmpty(heroImgUrl)) {
                heroImgUrl = coverUrl2;
            }

            Glide.with(this).load(heroImgUrl)
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    applyBitmap(resource, animation);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // The latch is counted down on failure as well as on success. When no URL is
                    // found no load starts and the latch keeps its count.
                    imageLoadLatch.countDown();
                }

                public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    Bitmap bitmap = null;
                    try {
                        // A mutable ARGB_8888 copy is made. If the copy runs out of memory it
                        // stays null, setHeadBitmap returns early, and the latch is still counted
                        // down.
                        bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    setHeadBitmap(bitmap, false);
                    imageLoadLatch.countDown();
                    isImageLoaded = true;
                }
            });
        }
    }

    private void setupTitleColorChange() {
        // Fade distances come from the header height. For example, with a head content of 600 px,
        // a title bar of 150 and a colour limit of 100, the header image fades over 450 px and the
        // title bar over 350.
        int titleBarHeight = DisplayUtils.getTitleBarHeight();
        int colorChangeHeight = this.getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.new_special_title_change_color_limit);
        int headMainContentHeight = (int) this.getResources()
                .getDimension(com.zaltatro.viper.R.dimen.detail_head_main_content_height);
        headerScrollThreshold = colorChangeHeight;
        View contentLayout = findViewById(com.zaltatro.viper.R.id.playlist_ad_content_layout);
        headFadeHelper = new FadeHelper();
        titleFadeHelper = new FadeHelper();
        headFadeHelper.setFadeDistance(headMainContentHeight - titleBarHeight);
        headFadeHelper.setAnchorView(contentLayout);
        headFadeHelper.setFadeView(headImgView.getChildAt(0));
        headFadeHelper.setFadeEffect(new AlphaFadeEffect());
        titleFadeHelper.setFadeDistance(headMainContentHeight - colorChangeHeight - titleBarHeight);
        titleFadeHelper.setFadeView(getTitleDelegate().getTitleBar());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted to the decor view, so the list and delegate setup runs on the main thread after
        // the view work already queued; every method called below relies on views that initViews
        // found.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loadHeadImage();

                int sourceId = getArguments().getInt("source_id", -1);
                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "onCreate get funnelSourceId=" + sourceId);
                }
                // A missing or non-positive "source_id" is recorded as 2001.
                if (sourceId <= 0) {
                    UserVipHelper.setInt10082(2001);
                } else {
                    UserVipHelper.setInt10082(sourceId);
                }

                initDetailViews();

                // Two lists are built in code. Their tags (1 for the similar list, 0 for the song
                // list) are read by the scroll listener to align the other tab's list.
                albumListView = createSongListView(getActivity(), -1);
                albumListView.setTag(1);
                listView = createSongListView(getActivity(), android.R.id.list);
                listView.setTag(0);
                listView.setSelector(SkinEngine.getInstance().getListSelectorDrawable());
                // The song list is attached to the root only while the list delegate is enabled
                // and initialised, then detached and given to commentDetailView as its list.
                if (getView() != null) {
                    ((ViewGroup) getView()).addView(listView);
                    enableListDelegate(listItemListener);
                    getListDelegate().init();
                    ((ViewGroup) getView()).removeView(listView);
                    commentDetailView.setListView(listView);
                    setupEditMode();
                }
                enableSwipeViewDelegate(new DelegateListener.OnDelegateListener() {
                    @Override
                    public void onPageSelected(int position) {
                        switchTab(position);
                        isAnimating = true;
                    }

                    @Override
                    public void onTabReselected(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The header and location view move with the pager. For example, with a
                        // width of 1080, page 0 and an offset of 0.5, both move by -540 px.
                        float currentX = getSwipeViewDelegate().getPagerView().getWidth()
                                * (0 - position - positionOffset);
                        mainFrameLayout.setTranslationX(currentX);
                        locationViewLayout.setTranslationX(currentX);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any change in the pager's scroll state ends edit mode. When a drag
                        // starts (state 1), animation is marked off and the list of the other tab
                        // is aligned to the header.
                        getEditModeDelegate().exitEditMode();
                        if (state == 1) {
                            isAnimating = false;
                            alignListScroll(getTab() == 0 ? albumListView : listView, getTab());
                        }
                    }
                });
                getSwipeViewDelegate().init();
                setupViews(savedInstanceState);
            }
        });
    }

    private void setupEditMode() {

        // The edit delegate's callbacks keep the header bar, the edit bar and the select-all box
        // in step with edit mode.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onEditModeExit() {
                getView().findViewById(com.zaltatro.viper.R.id.special_list_header_bar).setVisibility(View.VISIBLE);
                if (mainFrameLayout != null) {
                    mainFrameLayout.findViewById(com.zaltatro.viper.R.id.special_list_header_bar)
                            .setVisibility(View.VISIBLE);
                    mainFrameLayout.findViewById(com.zaltatro.viper.R.id.special_list_editmodebar_id)
                            .setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                    getLocationViewDeleagate().show();
                }

            }

            @Override
            public void onAllCheckedChanged(boolean selectAll) {
                selectAllCheckBox.setChecked(selectAll);

            }

            @Override
            public void onCheckToggled() {
                selectAllCheckBox.setChecked(getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onTitleChanged(String title) {
                editTitleText.setText(title);
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String title) {
                UserVipHelper.setChargeSourcePath("\u6b4c\u5355");
            }
        });
        getEditModeDelegate().initViews();
        getEditModeDelegate().setOnRefreshListener(new EditModeDelegate.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 27 is MSG_SAVE_HISTORY.
                postMessage(27);
            }
        });
    }

    public void setupViews(Bundle savedInstanceState) {
        commentPresenter = SubscriptionHolder.create();
        // A logged-in user is one with a non-zero id; a saved state overrides that.
        isLoggedIn = UserVipHelper.getUserId() != 0L;
        if (savedInstanceState != null) {
            isLoggedIn = savedInstanceState.getBoolean("isLogined");
        }

        // The work looper comes from the base fragment; DataLoadHandler runs every database and
        // network load on it.
        secondaryHandler = new DataLoadHandler(getWorkLooper());
        playHandler = new PlaybackHandler(this);
        appContext = getContext().getApplicationContext();
        inflater = LayoutInflater.from(getContext());

        secondDetailView.setListView(albumListView);
        // Only commentDetailView is registered as a tab page, and the tab bar stays hidden until
        // refreshSongList shows it.
        getSwipeViewDelegate().setTabViews(new View[]{commentDetailView});
        getSwipeViewDelegate().getTabView().setTabArrays(new int[]{com.zaltatro.viper.R.string.bills_list});
        getSwipeViewDelegate().getTabView().setVisibility(View.GONE);
        // initViews2 needs inflater, albumListView and secondDetailView, which are set above or
        // earlier in the posted runnable.
        initViews2();

        getTitleDelegate().setTitle(playlistName);
        getTitleDelegate().setRightViewVisibility(View.GONE);
        getTitleDelegate().setTitleVisibility(android.view.View.GONE);
        getTitleDelegate().setCloseButtonVisible(false);
        getTitleDelegate().setTitleVisibility(android.view.View.VISIBLE);

        registerForContextMenu(getListDelegate().getListView());

        // Playback, download, login and playlist changes that refresh this page
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.playlist_update_success");
        filter.addAction("com.zaltatro.viper.action.finish_login");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("action_login_activity_finish");
        BroadcastUtils.registerLocal(changeReceiver, filter);

        // Registers the onEventMainThread methods (VIP change, network change, follow change) and
        // onEvent for comment close; onDestroyView unregisters.
        EventBus.getDefault().register(this);

        LoginManager.setCurrentPage(19);

        DebugLog.e("Rowan>>" + TAG, "afterActivityCreated()  (2\u5176\u4ed6)listType:" + listType
                + "   \uff083\u6765\u6e90\u4e50\u5e93\uff09sourceType:" + sourceType);

        // The adapter is given musicList itself, so updates that refill that list in place are
        // seen by the adapter.
        songAdapter = new SongListAdapter(this, musicList,
                getListDelegate().getOnItemClickListener(), getListDelegate().getOnItemClickListener(),
                getListDelegate().getOnItemLongClickListener(), getOptionsMenu(), SongListUtils.getItemCallback(this),
                SongListUtils.getMenuCallback(this), (short) 1);
        songAdapter.setPlaylistId(playlistId);
        songAdapter.setSourcePath(getSourcePath());
        songAdapter.setFromDiscovery(fromDiscovery);
        songAdapter.setOnRefreshListener(new SongListAdapter.OnRefreshListener() {

            @Override
            public void onRefresh() {
                postMessage(27);
            }
        });

        // The location delegate works on the song list and the song adapter; the scroll listener
        // tells it when scrolling stops.
        loadMoreController = new LocationViewDelegate.LocalLocationDelegate(listView, songAdapter);
        enableLocationViewDeleagate(loadMoreController, this, 3);
        getLocationViewDeleagate().init();

        getListDelegate().getListView().setHeaderDividersEnabled(false);
        getListDelegate().getListView().setDivider(null);

        getListDelegate().setAdapter(songAdapter);
        getListDelegate().notifyDataChanged(songAdapter);

        collectButtonView.setVisibility(View.GONE);

        // The batch-play view forwards its clicks to the collect presenter and is shown only when
        // the config switch is 1.
        batchPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectPresenter.onClick(v);
            }
        });


        if (!isBillFeatureEnabled()) {
            batchPlayView.setVisibility(View.GONE);
        } else {
            batchPlayView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(songAdapter);
        sortKey = KGConstants.DEFAULT_SORT_KEY;

        albumAdapter = new SpecialListAdapter(getContext(), adapterListener, Glide.with(this));
        albumListView.setAdapter(albumAdapter);

        bottomAdLayout = new DiscoveryBottomAdLayout(getContext());
        bottomAdLayout.setLayoutBackgroudColor(0);
        bottomAdLayout.setImageLoader(Glide.with(this));
        bottomAdLayout.getAdController().setAdType(1);
        bottomAdLayout.setDiscoveryBottomAdListener(adListener);
        // The colour-change limits include the status bar height; the scroll listener compares row
        // tops with colorChangeLimit.
        colorChangeLimit = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.special_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
        titleColorChangeLimit = getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.special_title_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());

        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.playing_bar_height_without_shadow);
        // Spacer so the last rows are not hidden behind the playing bar
        loadingView = new View(getContext());
        loadingView.setLayoutParams(new AbsListView.LayoutParams(-1, playingBarHeight));
        albumListView.addFooterView(loadingView);
        // The same spacer view is added as a footer to both lists; refreshSongList removes it from
        // the song list once songs are shown.
        listView.addFooterView(loadingView);

        // The scroll listeners move the header with either list and align the other list when
        // scrolling stops.
        listScrollListener = new SpecialScrollListener(scrollRelateLayout, null);
        alternateScrollListener = new SpecialScrollListener(scrollRelateLayout, Glide.with(this));

        listView.setOnScrollListener(listScrollListener);

        albumListView.setOnScrollListener(alternateScrollListener);



        getTitleDelegate().setShadowVisible(false);
        // A title tap scrolls the current tab's list back to its first row.
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    if (listView != null && listView.getCount() > 0) {
                        listView.setSelection(0);
                    }
                } else if (currentTab == 1) {
                    if (albumListView != null && albumListView.getCount() > 0) {
                        albumListView.setSelection(0);
                    }
                }
            }
        });

        // The footer shows the count of filtered songs (refreshFootViewTip). Tapping it sets
        // isAllSongsLoaded, so the adapter gets every song and the tip disappears.
        contentView2 = View.inflate(getContext(), com.zaltatro.viper.R.layout.special_detail_list_footview, null);
        commentLayout = (LinearLayout) contentView2.findViewById(com.zaltatro.viper.R.id.footview_tip);
        commentCountText = (TextView) contentView2.findViewById(com.zaltatro.viper.R.id.footview_tip_text);

        // Clicking the footer shows the whole song list
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllSongsLoaded = true;
                headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                getListDelegate().notifyDataChanged(songAdapter);
                refreshListState();
                refreshAll();
            }
        });
        getListDelegate().initFooter();
        listView.addFooterView(contentView2);
        updateHeaderVisibility();
        initTabState();

        // Used by the similar-playlist play button. The callbacks play every returned song, and
        // playlist results also pass their id and type on.
        downloadHelper = new NetRequestor(this, new NetRequestor.RequestCallback() {

            @Override
            public void onRadioSongsLoaded(KGSong[] songs, int siteId, int rankId, Channel channel) {
            }

            @Override
            public void onSongsLoaded(KGSong[] songs) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(),
                            getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] songs, long id, int type) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(),
                            getContext().getMusicFeesDelegate(), id, type);
                }
            }

        }, getSourcePath());
        commentHelper = new SpecialCommentHelper(this);
        // The collect presenter loads the collector avatars and handles the batch-play clicks.
        collectPresenter = new SpecialCollectAvatarHolder(this);
        collectPresenter.bindViews(collectButtonView);

        BackgroundServiceUtil.trackTask(new PageTraceTask(getContext(), TraceIds.PLAYLIST_DETAIL,
                "\u6b4c\u5355\u5185\u9875"));
    }
    private View albumEmptyHeader;
    private long cloudUserId;
    private CollectDelegate collectDelegate;
    private SkinBasicTransIconBtn backButton;
    private int pageType;
    private TextView toastText;
    private TextView toastText2;
    private View localMusicImage;
    private View collectButton2;
    private View collectContentView;
    private SpecialDetailView specialDetailView2;
    View pageView;
    private RelativeLayout topRelativeLayout;
    private LinearLayout infoLayout;
    private View loadingBar;
    private View editModeView;

    private boolean isLinkSource() {
        Bundle bundle = getArguments();
        String from = bundle.getString("from");
        // True only for the "from" argument "linksource"; the first locate after loading passes it
        // on.
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    /**
     * Creates the two detail views that hold the tabs' loading, empty and content states.
     */
    private void initDetailViews() {
        specialDetailView = new SpecialDetailView(getActivity());
        specialDetailView2 = new SpecialDetailView(getActivity());
        // The pages of tab 0 (song list) and tab 1 (album list): the views that get the refresh
        // listener and the head view in initViews.
        commentDetailView = specialDetailView;
        secondDetailView = specialDetailView2;
    }

    private void initTabState() {
        // The playlist-info request runs on the TaskExecutor, at the same time as the song load
        // that switchTab posts.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OldSpecialDetailFragment.this.loadPlaylistInfo();
            }
        });
        // The flags are reset so that switchTab loads again instead of reusing the last result. On
        // tab 0, clearing isCollapsed and isBannerShown makes it post message 3; on tab 1,
        // clearing albumRefreshed and albumPending makes it post 15.
        if (currentTab == 0) {
            isHeaderShown = false;
            isCollapsed = false;
            isBannerShown = false;
            switchTab(0);
        } else if (currentTab == 1) {
            albumFirstLoad = false;
            albumRefreshed = false;
            albumPending = false;
            albumSelected = true;
            switchTab(1);
        }
    }

    private void removeBottomAd() {
        // Only the song list gets the ad footer removed.
        getListDelegate().getListView().removeFooterView(bottomAdLayout);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Statistics are sent at first start only if they are already marked ready.
        if (statisticsHelper != null && statisticsHelper.isReady()) {
            statisticsHelper.send();
        }
    }

    private void parseArguments() {
        // Also runs from onNewBundle, so each field is overwritten by the new arguments.
        repository = new MagazineApi();
        Bundle bundle = getArguments();
        // listType holds the "list_id" argument; resolvePlaylistId and the share and follow calls
        // use it as the list id on the creator's side.
        listType = bundle.getInt("list_id", 0);
        cloudListId = bundle.getInt("cloudListId", 0);
        cloudUserId = bundle.getLong("cloudUserId", 0);
        playlistName = bundle.getString("playlist_name");
        sourceType = getArguments().getInt("source_type");
        if (sourceType == 3) {
            fromPage = getArguments().getString("source_net_detail");
        }
        listUserId = getArguments().getLong("list_user_id");
        listType2 = getArguments().getInt("list_type");
        listSource = getArguments().getInt("list_source");
        creatorName = getArguments().getString("list_user_name");
        bannerUrl = getArguments().getString("intro");
        albumIntro = getArguments().getString("publish_time");
        coverUrl2 = getArguments().getString("extra_image_url");
        playlistId = getArguments().getInt("playlist_id", 0);
        versionCode = getArguments().getInt("versionCode");

        specialId = bundle.getInt("specialid");
        autoPlay = bundle.getBoolean("isauto_play", false);
        // A one-time copy of the auto-play flag, cleared by playPendingSongs after it plays.
        prefAutoPlay = autoPlay;

        createTime = bundle.getString("create_time");
        pageType = bundle.getInt("type");
        guestName = bundle.getString("from_hash");
        if (getArguments().containsKey("from_discovery")) {
            fromDiscovery = getArguments().getBoolean("from_discovery");
        }

        if (getArguments().containsKey("personal_center_list_data_")) {
            // Two fields hold the same entity: the worker reads guestSpecialList to tag the source
            // path, and getSourcePath reads guestSpecialEntity.
            guestSpecialList = getArguments().getParcelable("personal_center_list_data_");
            guestSpecialEntity = guestSpecialList;
        }

        if (getArguments().containsKey("from_welfare")) {
            fromWelfare = getArguments().getBoolean("from_welfare");
        }

        if (getArguments().containsKey("welfare_taskid")) {
            pendingFavoriteId = getArguments().getInt("welfare_taskid");
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("test", "传入数据---createListId=" + listType + ",listUserId=" + listUserId + ",listType=" + listType2 + ",mPlaylistId=" + playlistId);
        }
    }

    /**
     * Finds the header's views (the cover, the creator, the action buttons, the local-update hint)
     * that initViews2 does not, and the title menu's fade helper. Needs only the page's view, so
     * onViewCreated runs it.
     */
    private void initViews() {
        scrollRelateLayout = (KGScrollRelateLayout) findViewById(R.id.scroll_layout);
        headImgView = (HeadImgView) findViewById(R.id.special_album_detail_head_img);
        coverImage = (ImageView) findViewById(R.id.iv_bg);
        userNameView = (TextView) findViewById(R.id.special_user_name);
        authorHeadLayout = findViewById(R.id.playlist_detail_user_layout);
        authorHead = (ImageView) findViewById(R.id.special_author_head1);
        authorHeadAuth = (ImageView) findViewById(R.id.special_author_head_auth);
        createTimeText = (TextView) findViewById(R.id.special_album_detail_time_view);
        playlistTagView = findViewById(R.id.kg_special_tag);
        followBtnLayout = (ViewGroup) findViewById(R.id.playlist_detail_follow_btn_layout);
        followBtn = (KGTransTextView) findViewById(R.id.kg_special_master_item_follow_btn);
        playAllLayout = (LinearLayout) findViewById(R.id.bill_detail_layout_play);
        downloadLayout = (LinearLayout) findViewById(R.id.bill_detail_layout_down);
        collectLayout = (LinearLayout) findViewById(R.id.bill_detail_layout_store);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        collectButton = (SkinBasicTransIconBtn) findViewById(R.id.bill_detail_btn_store);
        backButton = (SkinBasicTransIconBtn) findViewById(R.id.bill_detail_btn_collect);
        commentButton = (LayBtnTextView) findViewById(R.id.bill_detail_text_comment);
        shareButton = (LayBtnTextView) findViewById(R.id.btn_share);
        collectButtonView = findViewById(R.id.bill_detail_layout_collect);
        batchPlayView = findViewById(R.id.special_play);
        collectCountText = (TextView) findViewById(R.id.kg_special_fav_num_tv);
        divider = findViewById(R.id.kg_special_fav_and_comment_divider);
        emptyView = findViewById(R.id.empty_view);
        emptyActionView = (TextView) findViewById(R.id.empty_add);
        // initViews also runs after each list update and after the local-update hint, and each
        // call replaces moreMenu with a new helper.
        moreMenu = new com.zaltatro.android.common.widget.popup.PopupHelper(getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.new_special_title_change_color_limit));
    }

    /**
     * specialDetailView, specialDetailView2, inflater, albumListView and scrollRelateLayout are
     * all dereferenced here, so they must be set before this runs (setupViews, in the runnable
     * that onActivityCreated posts).
     */
    private void initViews2() {
        getTitleDelegate().setTitleBarStyle(0);
        getTitleDelegate().setTitleVisibility(android.view.View.GONE);
        // The common title bar is taken out of skin updates; the page sets its alpha itself in
        // onSkinAllChanged.
        removeViewFromSkinEngine(findViewById(R.id.common_title_bar));
        mainFrameLayout = (SkinMainFramLyout) findViewById(R.id.special_bar_header_list_edit);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.viper_vip_buy_layout);
        infoLayout = (LinearLayout) findViewById(R.id.viper_vip_buy_right_layout);
        // The VIP bar's right side opens the play coupon page.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViperUtils.openPlayCoupon(OldSpecialDetailFragment.this.getContext(), "", "");
            }
        });
        tagText = (TextView) findViewById(R.id.viper_vip_buy_dec);
        arrowIcon = (ImageView) findViewById(R.id.viper_vip_buy_arrow);
        timeText = (TextView) findViewById(R.id.viper_vip_buy_text);
        shadowView = findViewById(R.id.viper_vip_view);
        marqueeTitle = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
        adjustHeadLimit();
        loadingBar = findViewById(R.id.special_loading_bar);
        editModeView = findViewById(R.id.list_common_bar_header_editmode);
        editModeView.setVisibility(View.VISIBLE);
        toastText = (TextView) findViewById(R.id.toast_tv);
        toastText2 = (TextView) findViewById(R.id.toast_tv2);
        localMusicImage = findViewById(R.id.local_music_img);
        locationViewLayout = findViewById(R.id.special_location_view_layout);
        mainFrameLayout.setOnClickListener(this);
        editModeView.setOnClickListener(this);
        specialDetailView.setRefreshClickListener(this);
        specialDetailView2.setRefreshClickListener(this);
        headerView = inflater.inflate(R.layout.special_album_detail_song_empty_layout, null);
        footerView = inflater.inflate(R.layout.special_album_detail_song_empty_layout2, null);
        albumEmptyHeader = inflater.inflate(R.layout.special_album_detail_albummv_empty_layout, null);
        // Consumes clicks on the empty header so they do not reach the list
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // The empty header goes on the similar list and serves as the head view of both detail
        // views.
        albumListView.addHeaderView(albumEmptyHeader);
        specialDetailView.setHeadView(albumEmptyHeader);
        specialDetailView2.setHeadView(albumEmptyHeader);
        marqueeTitle.setText(playlistName);
        contentView3 = findViewById(R.id.kg_special_fragment_collect_view_group);
        collectContentView = contentView3.findViewById(R.id.kg_special_fragment_collect_content);
        initCollectBar();
        refreshLikeState();
    }

    private void setVipBarVisible(int state) {
        // Only the view for the requested state is removed and then added again, so repeated calls
        // do not add that view twice.
        shadowView.setVisibility(state);
        topRelativeLayout.setVisibility(state);
        listView.removeHeaderView(state == View.VISIBLE ? headerView : footerView);
        listView.addHeaderView(state == View.VISIBLE ? headerView : footerView);
        if (state == View.VISIBLE) {
            updateVipBuyText();
        }
    }

    private void updateVipBuyText() {
        // The count in the text comes from adCount.
        tagText.setText(getString(R.string.viper_vip_song_count, adCount));
        // When the user has used the welfare offer before, or no welfare price exists, a plain
        // "开通会员" label is shown; otherwise the price-formatted text is shown in the other colour.
        final boolean canUseWithUsed = UserVipHelper.getInt104() == 1 || UserVipHelper.getWelfarePrice() <= 0;
        if (canUseWithUsed) {
            timeText.setText("开通会员");
            timeText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            arrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        } else {
            timeText.setText(getString(R.string.viper_vip_buy_with_welfare_price, UserVipHelper.getWelfarePrice()));
            timeText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            arrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        }
    }

    /**
     * Any VIP change hides the VIP bar; it returns only on the next load success.
     */
    public void onEventMainThread(ActionEvent event) {
        if (ActionEvent.ACTION_VIP_CHANGED.equals(event.action)) {
            setVipBarVisible(View.GONE);
        }
    }

    private void adjustHeadLimit() {
        // Only on API 19 and later. The limit is the top offset minus the status bar plus one;
        // with an offset of 200 px and a status bar of 60 it is 141.
        if (SystemUtils.getSdkVersion() >= 19) {
            int topOffset = getResources().getDimensionPixelSize(R.dimen.special_album_detail_head_top_limit);
            int statusbarheight = SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
            scrollRelateLayout.setLimitHeight(topOffset - statusbarheight + 1);
        }
    }

    public void initCollectBar() {
        collectButton2 = mainFrameLayout.findViewById(R.id.list_common_bar_header_randomplay);
        downloadAddButton = mainFrameLayout.findViewById(R.id.list_common_bar_header_download_addsong);
        // This is the same view id that initViews2 keeps as editModeView; both references get this
        // fragment as their click listener.
        downloadButton = mainFrameLayout.findViewById(R.id.list_common_bar_header_editmode);
        downloadButton.setVisibility(View.VISIBLE);
        downloadAddButton.setVisibility(View.VISIBLE);
        selectAllCheckBox = (CheckBox) mainFrameLayout.findViewById(R.id.bar_checkbox);
        editTitleText = (TextView) mainFrameLayout.findViewById(R.id.common_title_count_text);
        bottomBar = mainFrameLayout.findViewById(R.id.list_common_bar_header_cancel);
        editCheckboxLayout = mainFrameLayout.findViewById(R.id.common_editmode_bar_checkbox_layout);
        editBar = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite);
        deleteButton = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        cancelButton = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite_text);
        editBar.setVisibility(View.GONE);
        batchBar = mainFrameLayout.findViewById(R.id.list_common_bar_header_update_list);
        editCheckboxLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        editCheckboxLayout.setOnClickListener(this);
        collectButton2.setOnClickListener(this);
        downloadAddButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        editBar.setOnClickListener(this);
        batchBar.setOnClickListener(this);
        if (getPlayModeDelegate() != null) {
            // The random-play button also acts as the play-mode switch when a play-mode delegate
            // exists.
            getPlayModeDelegate().bindModeGroupWithArrow(collectButton2, getSourcePath());
        }
        updateFavoriteButton();
    }


    private void updateFavoriteButton() {
        // With a local copy that has tracks and a logged-in user, the text button shows and the
        // bar stops taking clicks; otherwise the image button shows and the bar is clickable.
        downloadAddButton.setVisibility(View.GONE);
        if (trackCount > 0 && UserVipHelper.getUserId() > 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editBar.setClickable(false);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            editBar.setClickable(true);
        }
        batchBar.setVisibility(View.GONE);
    }

    public void refreshLikeState() {
        // Source type 1 always gets the like icon. Other sources get it only when the local copy
        // has tracks and a user is logged in.
        if (sourceType != 1 && (trackCount <= 0 || UserVipHelper.getUserId() <= 0L)) {
            setLikeIcon(false);
        } else {
            setLikeIcon(true);
        }
    }

    private void setLikeIcon(boolean isLike) {
        if (backButton != null) {
            if (isLike) {
                backButton.setImageResource(R.drawable.kg_playlist_func_like);
            } else {
                backButton.setImageResource(R.drawable.kg_playlist_func_dislike);
            }
        }
    }

    public void onCollectCountChanged(int count) {
        // A positive count with a logged-in user marks the list as collected and adds the current
        // user to the avatar row as a placeholder entry; otherwise the placeholder is removed.
        // Both paths reload the avatars only when the collect switch is on and the playlist info
        // has loaded.
        if (count > 0 && UserVipHelper.getUserId() > 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editBar.setClickable(false);
            setLikeIcon(true);
            if (collectDelegate != null) {
                SpecialCollectUserModel ownerUserModel = new SpecialCollectUserModel();
                ownerUserModel.setUserId(UserVipHelper.getUserId());
                ownerUserModel.setNickname(UserVipHelper.getNickname());
                ownerUserModel.setAvatarUrl(UserVipHelper.getUserImage());
                collectPresenter.setFakeUser(ownerUserModel);
                if (isBillFeatureEnabled()) {
                    loadCommentPage();
                }

            }

        } else {
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            editBar.setClickable(true);
            setLikeIcon(false);
            if (collectDelegate != null) {
                collectPresenter.setFakeUser((SpecialCollectUserModel) null);
                if (isBillFeatureEnabled()) {
                    loadCommentPage();
                }
            }
        }
    }

    @Override
    public void onShareClick(View shareClickView) {// 分享

        // Taps are dropped without a network, within 500 ms of the previous share, while the info
        // dialog is open (downloading), and within 500 ms of a title or download tap.
        if (!SystemUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        Long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 500) {
            return;
        }
        // The share time is stamped before the other checks, so a dropped tap still restarts the
        // 500 ms window.
        lastClickTime = currentTime;
        if (downloading) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime2 < 500) {
            return;
        }

        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }

        String intro = "";
        if (playlist != null) {
            intro = playlist.getIntroduction();
        }

        // Specials from source 3 share by special id. Lists from source 0 or 1 with list type 0,
        // lists missing an owner or list id, and source 2 share by cloud ids. Everything else
        // shares by owner and list id.
        if (sourceType == 3 && specialId > 0) {
            CounterSignSharer.sharePlaylistById(getContext(), specialId,
                    PlaylistShareUtil.buildSpecialShareInfo(getContext(), specialId, playlistName, intro, "",
                            listUserId, listType, getSourcePath(), creatorName, guestName),
                    null, ViperUtils.getPlayPath());
        } else if (((sourceType == 0 || sourceType == 1) && listType2 == 0)
                || listUserId == 0 || listType == 0 || listSource == 2) {
            ShareHelper.sharePlaylist(getContext(), playlistName, intro, "",
                    cloudUserId, cloudListId, getSourcePath());
        } else {
            ShareHelper.sharePlaylist(getContext(), playlistName, intro, "", listUserId,
                    listType, getSourcePath());
        }
    }
    private String remark;
    private String weburl;
    private int billId;
    private View bottomView;

    @Override
    public void onClick(View v) {
        // Every header click is traced by view id before dispatch.
        com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportHeaderSource(v.getId(), getContext(), getSourcePath());
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bill_detail_layout_down:
                // The time is stamped first, so the share, title and info-dialog guards see it
                // even when this tap is dropped.
                lastActionTime = System.currentTimeMillis();
                if (downloading || System.currentTimeMillis() - lastClickTime2 < 500
                        || System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                SystemUtils.disableQuickClick(v, 500);
                if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                    {
                        showToast(R.string.no_network);
                        return;
                    }
                }


                // All adapter songs are marked with source 10008 and sent together to the selector
                // with the default download folder.
                if (songAdapter != null && songAdapter.getDatas() != null && songAdapter.getDatas().size() > 0) {
                    String path = StoragePaths.externalPath("/viper/down_c/default/");
                    KGMusic[] downloadSongs = new KGMusic[songAdapter.getDatas().size()];
                    for (int i = 0, downloadSongsLength = downloadSongs.length; i < downloadSongsLength;
                            i++) {
                        downloadSongs[i] = (KGMusic) songAdapter.getDatas().get(i);
                        downloadSongs[i]
                                .setSourceType(10008);
                    }
                    downloadMusicWithSelector(
                            downloadSongs,
                            path);
                    UserVipHelper.setChargeSourcePath("歌单");
                }
                BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(KGApplication.getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_DOWNLOAD
                ).setSource(getSourcePath()));
                break;
            case R.id.bill_detail_layout_comment:
                Bundle extra = new Bundle();
                String specialName = TextUtils.isEmpty(playlistName) ? getArguments().getString("playlist_name", "") : playlistName;
                // Cover and special extras are added only once the playlist info has loaded; the
                // comment page opens on the cloud id billId.
                if (playlist != null) {
                    extra.putString("special_cover", com.zaltatro.android.share.countersign.text.TextHelper.stripSizeTag(coverUrl2));
                    extra.putString("special_name", specialName);
                    extra.putLong("special_id", specialId);
                    extra.putBoolean("is_from_special", true);
                }
                commentHelper.openComment(String.valueOf(billId), specialName, extra);
                BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getApplicationContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_COMMENT
                ));
                break;
            case R.id.bill_detail_layout_play:
                if (!com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden()) {
                    com.zaltatro.common.network.ipcheck.IpCheckHelper.showForbiddenTip(1001);
                    return;
                }
                // Random mode starts at a random index other than the last clicked one. Any other mode starts at 0.
                int playPosition = (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? CommonUtils.randomExcept(songAdapter.getSongCount(), currentPage) : 0);
                playWithCheck(playPosition, v, true);
                BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_PLAY_ALL).setSource(getSourcePath()
                ));
                break;
            case R.id.bill_detail_layout_store:
            case R.id.common_floater_view_bar_all_favorite:
                // A logged-out tap opens login and leaves a pending favourite. After the save
                // broadcast arrives, the receiver runs favoriteCurrentPlaylist.
                if (UserVipHelper.getUserId() == 0) {
                    KGSystemUtil.startLoginFragment(getContext(), true, false);
                    BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getApplicationContext(),
                            com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_FAVORITE_LOGIN).setSource(getSourcePath()));
                    favoriteFlagSet = true;
                    com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager.registerPlaylistToFav(playlistName);
                    return;
                }
                com.zaltatro.android.netmusic.search.SearchStatistics.getInstance().onFavorite();
                // The tapped view is passed, so an already collected list offers removal instead
                // of a toast.
                favoriteCurrentPlaylist(v);
                break;
            case R.id.btn_refresh:
                // Forced refresh is flagged only when connected; the next message 3 on the work
                // looper then restarts the statistics.
                if (SystemUtils.isNetworkConnected(getActivity())) {
                    forceRefresh = true;
                    if (statisticsHelper != null) {
                        statisticsHelper.setRefresh(true);
                    }
                }
                reloadIfOnline();
                break;
            case R.id.common_editmode_bar_checkbox_layout:
                getEditModeDelegate().onSelectAllClick();
                break;
            case R.id.list_common_bar_header_cancel:
                getEditModeDelegate().exitEditMode();
                break;
            case R.id.list_common_bar_header_download_addsong:
                bundle.putInt("playlist_id", playlistId);
                bundle.putString("playlist_name", playlist.getName());
                bundle.putString("intro", playlist.getIntroduction());
                startFragment(AddToPlaylistFragment.class, bundle);
                break;
            case R.id.list_common_bar_header_editmode:
                enterEditMode();
                break;
            case R.id.list_common_bar_header_randomplay:
                // Source 0 picks a random start and plays through the local playlist id; for 5
                // songs the start is 0 to 4, and an empty array starts at 0. Other sources use the
                // random play call from the adapter's first real position.
                if (sourceType == 0) {
                    KGMusicForUI[] orign_musicForUIs = songAdapter.getSongArray();
                    if (orign_musicForUIs != null) {
                        int pos;
                        Random random = new Random();
                        if (orign_musicForUIs.length == 0) {
                            pos = 0;
                        } else {
                            pos = random.nextInt(orign_musicForUIs.length);
                        }
                        getListDelegate().getListView().setSelection(pos);
                        KGSong[] mArray = new KGSong[orign_musicForUIs.length];
                        for (int k1 = 0; k1 < mArray.length; k1++) {
                            mArray[k1] = orign_musicForUIs[k1].toKGSong();
                        }
                        PlaybackServiceUtil.playAll(getContext(), mArray, pos, playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                } else {
                    BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getContext(),
                            com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_RANDOM_PLAY).setSource(getSourcePath()));
                    KGMusicForUI[] orign_musicForUIs = songAdapter.getSongArray();
                    KGSong[] mArray = new KGSong[orign_musicForUIs.length];
                    for (int k1 = 0; k1 < mArray.length; k1++) {
                        mArray[k1] = orign_musicForUIs[k1].toKGSong();
                    }
                    PlaybackServiceUtil.playAllRandom(appContext, mArray, songAdapter.getRealPosition(0), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                }
                break;
            case R.id.list_common_bar_header_update_list:
                updateHeaderVisibility();
                // Message 5 is only logged by the work looper.
                postSecondaryMessage(5);
                break;
            case R.id.playlist_detail_follow_btn_layout:
                onFollowClick();
                break;
            case R.id.playlist_update_layout:
                // Opens the cloud list page for the local copy, with source type 2 and the
                // playlist's ids.
                bundle.putInt("playlist_id", playlistId);
                bundle.putInt("list_id", playlist.getPlaylistId());
                bundle.putLong("list_user_id", playlist.getCreateUserId());
                bundle.putInt("cloudListId", playlist.getCloudId());
                bundle.putLong("cloudUserId", cloudUserId);
                bundle.putString("playlist_name", playlist.getName());
                bundle.putInt("source_type", 2);
                bundle.putString("list_user_name", playlist.getCreateUserName());
                bundle.putInt("list_type", 2);
                bundle.putBoolean("update", true);
                bundle.putInt("versionCode", versionCode);
                bundle.putInt("specialid", playlist.getSpecialId());
                bundle.putString("intro", playlist.getIntroduction());
                startFragment(MyCloudMusicListFragment.class, bundle);
                break;
        }
    }

    /**
     * 点播放列表中某一首
     */
    private void playAtPosition(int position, final boolean autoPlay) {
        // Runs on the TaskExecutor, so the range check below uses the adapter's list as it is
        // when the task runs, not when it was posted.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < songAdapter.getDatas().size()) {
                    // Source 0 plays the adapter's songs through the local playlist id.
                    if (sourceType == 0) {
                        List<KGMusicForUI> musics = songAdapter.getDatas();
                        PlaybackServiceUtil.playAll(appContext,
                                musics, songAdapter.getRealPosition(position), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                        // 27 is MSG_SAVE_HISTORY; it writes the history entry once playback has
                        // been requested.
                        postMessage(27);
                    } else {
                        try {
                            // Other sources first store a play key built from the tapped song's
                            // id. They then record this list as the discovery list playing, which
                            // isCurrentPlaylistPlaying compares against.
                            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(String.valueOf(((KGMusic[]) new KGMusic[]{(KGMusic) songAdapter.getItem(position)}
                            )[0].getSongId()), "", 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        List<KGMusicForUI> musics = songAdapter.getDatas();
                        SettingPreferences.getInstance().setCurrentDiscoveryPlayList(listType, listUserId);
                        PlaybackServiceUtil.playMusicListWithSource(appContext,
                                musics, songAdapter.getRealPosition(position), -3L, getPagePath(), getContext().getMusicFeesDelegate(), autoPlay);
                        postMessage(27);
                    }
                }

            }
        });
    }

    /**
     * Writes a type-3 history entry. specialId serves as both the special id and the list
     * id, and the song count comes from the argument, not from trackCount.
     */
    private void saveHistoryRecord(int trackCount1) {

        AlbumItem h = new AlbumItem();
        h.setSpecialId(specialId);
        h.setListName(playlistName);
        h.setSubType(listType2);
        h.setType(3);
        h.setListImg(coverUrl2);
        h.setListType(listType);
        h.setListUserId(listUserId);
        h.setCreatorName(creatorName);
        h.setUserId(UserVipHelper.getUserId());
        h.setListCount(trackCount1);
        h.setLastPlayTime(System.currentTimeMillis());
        h.setRecordType(AlbumItem.DEFAULT_RECORD_TYPE);
        h.setListId(specialId);
        // The entry is inserted, or replaced when one already exists.
        PlaylistDao.insertOrUpdatePlaylist(h, true);

    }

    /**
     * Playback, the currentPage update and the adapter reset happen once the fly animation from
     * the tapped view has finished (the playlist page's header plays the same way); the network
     * restriction is checked before this is called.
     */
    private void playWithCheck(final int position, View v, boolean autoPlay) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), v, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playAtPosition(position, autoPlay);
                currentPage = position;
                refreshAdapterAndList();
            }
        });
    }

    private void refreshAdapterAndList() {
        // The song adapter is set on the list delegate again; noOp does nothing.
        getListDelegate().setAdapter(songAdapter);
        noOp();

    }

    private void resolvePlaylistId() {
        // After a type-0 info result, the local id is looked up by the first entry's list id.
        // Otherwise it is looked up by owner and list id, and as a last step by special id. It
        // stays 0 when none matches.
        if (collectDelegate != null && collectDelegate.type == 0) {
            playlistId = KGPlayListDao.countMusiclibPlaylists(collectDelegate.dataList.get(0).getListId(), 2);
        } else {
            playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, listType);
        }

        if (playlistId == 0) {
            playlistId = KGPlayListDao.countMusiclibPlaylists(specialId, 2);
        }
    }


    private void loadPlaylistInfo2() {
        // trackCount is updated only when the playlist object is loaded, and set to 0 when the
        // local copy is missing or empty.
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        if (info != null && info.getSongCount() > 0) {
            if (playlist != null) {
                playlist.setSongCount(info.getSongCount());
                trackCount = playlist.getSongCount();
            }
        } else {
            trackCount = 0;
        }
    }

    protected void favoriteCurrentPlaylist(View v) {
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }

        if (!BackgroundServiceUtil.isOnlineMode()) {
            SystemUtils.showOfflineDialog(getContext());
            return;
        }

        String tag = "";
        String detail = "";
        if (playlist != null) {
            // An empty tag string is rebuilt from the tag list, separated by commas: tags "a" and
            // "b" give "a,b".
            tag = playlist.getTagStr();
            if (TextUtils.isEmpty(tag)) {
                ArrayList<Playlist.PlaylistTag> tags = playlist.getTags();
                if (tags != null && !tags.isEmpty()) {
                    StringBuilder tagBuilder = new StringBuilder();
                    for (Playlist.PlaylistTag t : tags) {
                        tagBuilder.append(t.getTagName()).append(",");
                    }
                    if (tagBuilder.length() > 0) tagBuilder.deleteCharAt(tagBuilder.length() - 1);
                    tag = tagBuilder.toString();
                }
            }
            detail = playlist.getIntroduction();
        }
        // The local copy is looked up first. With tracks, a tap from the page asks for removal,
        // while the call from the broadcast only shows the "already collected" toast.
        loadPlaylistInfo2();
        if (trackCount > 0) {
            if (v != null) {
                showDeletePlaylistDialog(trackCount);
            } else {
                showToast(R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        } else if (null != musicList && musicList.size() > 0) {
            SystemUtils.disableQuickClick(v, 1000);
            Playlist playlist = new Playlist();
            playlist.setName(playlistName);
            playlist.setCreateUserName(creatorName);
            playlist.setVersion(versionCode);
            playlist.setCloudId(billId);
            playlist.setTagStr(tag);
            playlist.setIntroduction(detail);
            // Collecting needs a successful info request, since the ids below come from it.
            if (this.collectDelegate == null || !this.collectDelegate.isSuccess()) {
                showToast("收藏失败，请重新刷新页面");
                return;
            }
            // A type-0 result collects with type code 3 and the first entry's list id; otherwise
            // the owner and list id are used.
            if (this.collectDelegate.isSuccess() && this.collectDelegate.type == 0) {
                playlist.setTypeCode(3);
                playlist.setCreateListId(this.collectDelegate.dataList.get(0).getListId());
            } else {
                playlist.setCreateUserId(listUserId);
                playlist.setCreateListId(listType);
            }
            try {
                if (getActivity() != null) {
                    com.zaltatro.framework.musicfees.ui.MusicFeesImpl musicFeesDelegate = (com.zaltatro.framework.musicfees.ui.MusicFeesImpl) ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                    CloudPlaylistManager.getInstance().favoritePlaylist(playlist, getContext(), musicList, musicFeesDelegate);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            showToast(R.string.all_favorite_song_is_empty);
        }
    }

    @Override
    public void onLocationClick(View v) {
        // Locates the playing song in a copy of the list; the last argument is true here, unlike
        // the first locate after loading.
        getLocationViewDeleagate().locate(new ArrayList(musicList), true, true, true);
    }

    private void createMagazineBottom() {
        magazineBottomLayout = new ViperMagazineBottomLayout(getContext());
        magazineBottomLayout.setData(magazineEntity);
        magazineBottomLayout.setEmptyView(0);
        magazineBottomLayout.setMagazineBottomListener(magazineListener);
    }

    private void addMagazineFooter() {
        // Needs both the song list and the magazine data; the delegate's footer is cleared and a
        // new bottom layout is added.
        if (listView == null || magazineEntity == null) {
            return;
        }
        getListDelegate().clearFooter();
        createMagazineBottom();
        listView.removeFooterView(magazineBottomLayout);
        listView.addFooterView(magazineBottomLayout);
    }

    private void sendMusicListMessage(boolean isSort) {
        // Runs on the work looper. Local playlist rows become UI songs, their local files are
        // scanned, and the list is posted to uiHandler. A still-pending message of the same id is
        // removed first, so only the newest list is applied.
        if (songAdapter != null) {
            List<KGPlaylistMusic> lists = loadPlaylistMusic(playlistId);
            List<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
            for (int i = 0; i < lists.size(); i++) {
                KGMusicForUI kgMusicForUI = new KGMusicForUI(lists.get(i).getMusic());
                kgMusicForUI.setPlaylistMusicId(lists.get(i).getPlaylistMusicId());
                kgMusicForUI.setAddTime(lists.get(i).getAddTime());
                musicList.add(kgMusicForUI);
            }
            ScanUtil.addMusicsForUi(musicList, false);
            if (uiHandler != null && isAlive()) {
                if (isSort) {
                    uiHandler.removeMessages(17);
                    uiHandler.obtainMessage(17,
                            musicList).sendToTarget();

                } else {
                    uiHandler.removeMessages(12);
                    uiHandler.obtainMessage(12,
                            musicList).sendToTarget();
                }
            }

        }
    }

    private void refreshFavoriteCount() {
        // The local count is read again. The collect count on display then moves by one, up when a
        // local copy with tracks exists and down otherwise, and 0 is shown as the "收藏" label. For
        // example, 99 becomes 100 after collecting.
        isLoggedIn = true;
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        if (info != null) {
            trackCount = info.getSongCount();
        } else {
            trackCount = 0;
        }
        onCollectCountChanged(trackCount);

        TextView favor = (TextView) findViewById(R.id.bill_detail_text_store);
        if (favor != null) {
            if (trackCount > 0 && UserVipHelper.getUserId() > 0) {
                String text = NumberFormatUtils.formatCount(++favoriteCount);
                if (!TextUtils.isEmpty(text) && text.equals("0")) {
                    text = "收藏";
                }
                favor.setText(text);
            } else {
                String text = NumberFormatUtils.formatCount(--favoriteCount);
                if (!TextUtils.isEmpty(text) && text.equals("0")) {
                    text = "收藏";
                }
                favor.setText(text);
            }
        }
    }

    private void refreshPlaylistInfo() {
        // The local copy, when found, replaces the playlist, and the header cover URL is taken
        // from its icon.
        isLoggedIn = true;
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        if (info != null) {
            playlist = info;
            trackCount = playlist.getSongCount();
        } else {
            trackCount = 0;
        }
        if (playlist != null) {
            coverUrl = playlist.getIconUrl(-1);
        }
        onCollectCountChanged(trackCount);
    }

    public void crossFadeCover(final Bitmap bitmap, final ImageView view) {
        // The new bitmap is swapped in when the fade-out ends, then the view fades back in.
        final Animation fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setHeadBitmap(bitmap, isImageLoaded);
                view.startAnimation(fadeIn);
            }
        });
        view.startAnimation(fadeOut);
    }

    private void startCountDown() {
        // A timer that has not started yet is started. Any other call clears the flag, so the call
        // after that can start the timer again.
        if (adCountDownTimer != null && !adTimerStarted) {
            adTimerStarted = true;
            adCountDownTimer.start();
        } else {
            adTimerStarted = false;
        }
    }

    private void updateFooterState() {
        // With ad info, the footer counts as loaded and MSG_AD_LOADED (22) loads the head ad;
        // without it the flag is cleared.
        if (adInfo != null) {
            hasFooterLoaded = true;
            postMessage(22);
        } else {
            hasFooterLoaded = false;
        }
    }


    /**
     * Posted to uiHandler, where 15 is MSG_HIDE_BOTTOM, so the delayed message hides the hint
     * texts and the divider.
     */
    private static final int MSG_REMOVE_LOCAL_UPDATE_HINT = 15;

    private static final int TAB_DETAIL = 0;
    private String titleText;
    private TextView emptyActionView;
    private Subscription dataSubscription;
    View songListFooter;
    Subscription loadSubscription2;
    Subscription blurSubscription;
    private int collectTotal;

    private void loadHeadAd() {
        if (adInfo != null) {
            // An exposure is reported only for a positive ad id.
            if (adInfo.adId > 0) {
                // 收集Ad展现
                AdExposure data = new AdExposure();
                data.adId = (adInfo.adId);
                data.title = (adInfo.title);
                new AdExposureReporter().report(data);
            }

            // 加载
            adPending = true;
            if (!TextUtils.isEmpty(adInfo.imageUrl)) {
                // The ad image is cached as this special's cover, so loadHeadImage can show it on
                // the next open.
                defaultImageUrls.put(specialId, adInfo.imageUrl);
                Glide.with(this).load(adInfo.imageUrl).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource, glideAnimation);

                    }

                    public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null && !resource.isRecycled()) {
                            crossFadeCover(resource, headImgView.getmImgView());
                            hasFooterLoaded = true;
                            setAdVisible(hasFooterLoaded);
                        } else {
                            hasFooterLoaded = false;
                            // A null, recycled or failed image clears the ad flag and posts
                            // MSG_LIST_IMAGE (4) to show the cover.
                            postMessage(4);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        hasFooterLoaded = false;
                        postMessage(4);
                    }
                });
            } else {
                hasFooterLoaded = false;
            }

            if (adInfo.showType == 1) {
                // Show type 1 counts down 10 s in 1 s ticks. Each tick posts the whole seconds
                // left, so 7,400 ms shows 7. At the end the ad mode is turned off once and the
                // cover comes back through message 4.
                adCountDownTimer = new CountDownTimer(10000L, 1000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (uiHandler != null && isAlive()) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 21;
                            msg.arg1 = (int) (millisUntilFinished / 1000L);
                            uiHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!adFinished) {
                            hasFooterLoaded = false;
                            applyAdState(hasFooterLoaded, true);
                            adTimerDone = true;
                            adFinished = true;
                            adPending = false;
                            postMessage(4);
                        }
                    }
                };
                // The timer starts here only once the songs have loaded; otherwise startCountDown
                // in MSG_LOAD_SUCCESS starts it.
                if (!adTimerStarted && autoPlay2) {
                    adCountDownTimer.start();
                    adTimerStarted = true;
                }
            } else {
                // 显示"广告"标签
                headImgView.showAdTag("广告", getApplicationContext().getResources().getDrawable(R.drawable.special_ad_delay_bg));
            }
        }
    }

    private void showAdCountdown(int sec) {
        if (headImgView != null) {
            // For 7 seconds the tag reads "广告 7s".
            String value = Integer.toString(sec) + "s";
            SpannableStringBuilder tspan = new SpannableStringBuilder(value);
            tspan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 0, value.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tspan.insert(0, "广告 ");
            headImgView.setAdTagText(tspan.toString());

        }
    }

    private void setAdVisible(boolean visible) {
        applyAdState(visible, false);
    }

    private void applyAdState(boolean visible, boolean isDelay) {
        headImgView.setAdMode(visible, isDelay);
    }

    private void openAdPage() {
        // Needs a network and online mode. A tap is traced, the web page opens with the ad's link
        // and title, and the custom identifier is written into this fragment's own arguments.
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
        } else {
            if (LoginManager.isOnlineMode()) {
                if (adInfo != null) {
                    // 统计：歌单广告，EasyTrace上报
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                            TraceEvents.SPECIAL_AD_CLICK).setSource(getSourcePath()));
                    // 正常的开启页
                    Bundle args = new Bundle();
                    args.putString("web_url", adInfo.linkUrl);
                    args.putString("web_title", adInfo.title);

                    getArguments().putString("key_custom_identifier",
                            getSourcePath() + "/点击歌单-点击歌单广告图片");
                    startFragment(KGFelxoWebFragment.class, args);
                }
            } else {
                SystemUtils.showOfflineDialog(getContext());
            }
        }
    }


    private void refreshListOnUiThread() {
        // Needs an attached activity; it is called from broadcasts and skin changes.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getListDelegate().setAdapter(songAdapter);

            }
        });
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.d("qxl", "监听到网络变化");
        }
        // A network change redraws the rows.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cachedBitmap != null) {
            cachedBitmap = null;
        }
        // Pending messages are removed from all three handlers before the work looper is quit, so
        // no queued load reaches views that are being destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (secondaryHandler != null) {
            secondaryHandler.removeCallbacksAndMessages(null);
            if (secondaryHandler.getLooper() != null) {
                secondaryHandler.getLooper().quit();
            }
        }
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }

        if (downloadHelper != null) {
            downloadHelper.release();
        }
        // Pairs with the registrations in setupViews.
        BroadcastUtils.unregisterReceiver(changeReceiver);
        EventBus.getDefault().unregister(this);

        if (loadSubscription2 != null) {
            loadSubscription2.unsubscribe();
        }
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }
        if (mainFrameLayout != null) {
            mainFrameLayout.resetBackground();
        }
        if (commentPresenter != null) {
            commentPresenter.unsubscribeAll();
        }

        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        // The funnel source is reset to 2006 and the override path is cleared when the page goes.
        UserVipHelper.setInt10082(2006);
        ViperUtils.setOverridePath((String) null);
    }

    private void updateDiscoveryFooter(SpecialRecommendResult pList) {
        // Pads the similar list so the header can still scroll away when the content is short.
        // Example: a screen of 2000, a status bar of 60, a title of 120, a tab of 100, a playing
        // bar of 150 taken twice, a tag row of 126 and 4 specials, i.e. 2 rows of 165, leaves
        // 2000-60-120-100-150-330-150-126 = 964 px. A result of zero or less adds no spacer.
        if (pList.specials.size() <= 0) {
            return;
        }
        int selfHeight = pList.tags != null && pList.tags.size() > 0
                ? SystemUtils.dip2px(KGApplication.getContext(), 42.0F) : 0;
        int height = pList.specials != null && pList.specials.size() > 0
                ? (pList.specials.size() / 3 + 1) * DisplayUtils.dip2px(KGApplication.getContext(), 55.0F) : 0;
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int tabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.album_detail_tab_height);

        int maxHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
        int listViewHeight = maxHeight
                - (SystemUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT ? SystemUtils.getStatusBarHeight(getContext()) : 0)
                - titleHeight - tabHeight - playingBarHeight - height - playingBarHeight - selfHeight;

        if (contentView3 == null) {
            contentView3 = new View(getContext());
        }
        albumListView.removeFooterView(contentView3);
        if (listViewHeight > 0) {
            AbsListView.LayoutParams capsule = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    listViewHeight);
            contentView3.setLayoutParams(capsule);
            albumListView.addFooterView(contentView3);
        }
    }

    private void updateSongListFooter(List<KGMusicForUI> pList) {
        // The same padding for the song list, at 55 dp per row. Example: 3 rows at 165 px each on
        // a 2000 px screen with a status bar of 60, a title of 120, a tab of 100, a header bar of
        // 400 and a playing bar of 150 leaves 2000-60-120-100-400-150-495 = 575 px.
        if (pList == null || pList.size() <= 0) {
            return;
        }
        int height = pList.size() * DisplayUtils.dip2px(KGApplication.getContext(), 55.0F);

        int layoutHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_bar_header_bg_height);
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int tabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.album_detail_tab_height);
        int maxHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
        int listViewHeight = maxHeight
                - (SystemUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT ? SystemUtils.getStatusBarHeight(getContext()) : 0)
                - titleHeight - tabHeight
                - layoutHeight - playingBarHeight
                - height;

        if (songListFooter == null) {
            songListFooter = new View(getContext());
        }
        listView.removeFooterView(songListFooter);
        if (listViewHeight > 0) {
            AbsListView.LayoutParams capsule = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    listViewHeight);
            songListFooter.setLayoutParams(capsule);
            listView.addFooterView(songListFooter);
        }
    }


    private void setHeadDrawable(Drawable drawable, boolean putCache) {
        // The cast needs a BitmapDrawable; the default drawable passed from MSG_LIST_IMAGE is
        // drawn this way.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        if (bd != null) {
            setHeadBitmap(bd.getBitmap(), putCache);
        }
    }

    private void setHeadBitmap(Bitmap bmp, boolean putCache) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        // The header gets a rounded drawable, and the same bitmap feeds the blurred background.
        Drawable roundDrawable = headDrawableFactory.create(bmp);
        headImgView.setImg(roundDrawable);

        blurHeadBackground(bmp);
        if (headHandled) {
            return;
        }
    }

    private void blurHeadBackground(Bitmap bmp) {

        if (bmp != null) {
            // The last bitmap is kept, so a skin change can blur it again.
            cachedBitmap = bmp;
        }
        // Only one blur per page until onSkinAllChanged clears headBgReady. A blur in progress, or
        // a custom skin with the menu open, also skips it.
        if (headBgReady) {
            return;
        }
        if (headBgBlurring) {
            return;
        }
        if (SkinUtils.isCustomSkin() && isMenuOpen) {
            return;
        }
        headBgBlurring = true;
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }
        blurSubscription = Observable.just(bmp).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object o) {
                        int alpha = 0;
                        // 使用皮肤主背景图
                        if (SkinUtils.isCustomSkin()) {
                            if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                return null;
                            }
                            try {
                                alpha = Integer.parseInt(SkinUtils.getSkinAlpha());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Bitmap mainBackground = BitmapUtils3.decodeFile(
                                    KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg", 2);
                            float scale = getResources().getDimensionPixelSize(R.dimen.detail_head_main_content_height) * 1.0f
                                    / SystemUtils.getScreenHeight(KGCommonApplication.getContext());
                            int mainHeight = (int) (mainBackground.getHeight() * scale);
                            mainBackground = Bitmap.createBitmap(mainBackground, 0, 0, mainBackground.getWidth(),
                                    Math.max(Math.min(mainHeight, mainBackground.getHeight()), 4));
                            //在图片上添加黑色遮罩层
                            if (alpha > 0) {
                                mainBackground = BitmapUtils3.overlayColor(mainBackground, Color.argb(alpha, 0, 0, 0));
                            }
                            Bitmap blurred = Bitmap.createScaledBitmap(mainBackground,
                                    Math.max(mainBackground.getWidth() / 4, 1),
                                    Math.max(mainBackground.getHeight() / 4, 1), true);
                            //进行模糊
                            blurred = BitmapUtils3.overlayColor(BitmapBlur.blur(KGCommonApplication.getContext(), blurred, 20),
                                    Color.parseColor("#26000000"));
                            BitmapUtils3.recycle(mainBackground);
                            blurred = BitmapUtils3.overlayColor(blurred, Color.parseColor("#0Dffffff"));
                            return Bitmap.createScaledBitmap(blurred,
                                    Math.max(blurred.getWidth() * 4, 1),
                                    Math.max(blurred.getHeight() * 4, 1), true);
                        }

                        Bitmap bmp = (Bitmap) o;
                        if (bmp == null) {
                            return null;

                        }
                        // The cover is scaled to at most 100 by 100 without keeping its ratio, so
                        // 1080x1080 becomes 100x100 and 80x300 becomes 80x100. It is then darkened
                        // and blurred with a radius argument of 65.
                        bmp = Bitmap.createScaledBitmap(bmp,
                                Math.max(Math.min(bmp.getWidth(), 100), 1),
                                Math.max(Math.min(bmp.getHeight(), 100), 1), true);
                        bmp = BitmapUtils3.overlayColor(bmp, Color.parseColor("#30000000"));
                        return BitmapBlur.blur(getContext(), bmp, 65);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Bitmap bmp = (Bitmap) o;
                        if (DebugLog.isDebug) {
                            DebugLog.e("rtb-playlist", "setHeadbg");
                        }
                        if (bmp == null) {
                            // A null result clears the background only when a custom skin has blur
                            // turned off; otherwise the old background stays.
                            if (SkinUtils.isCustomSkin()) {
                                if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                    coverImage.setImageBitmap(null);
                                }
                            }
                        } else {

                            coverImage.setImageBitmap(bmp);
                        }
                        // Marked ready even when nothing was drawn, so no second blur runs; an
                        // error only clears the busy flag.
                        headBgReady = true;
                        headBgBlurring = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        headBgBlurring = false;
                    }
                });
    }

    private void showDeletePlaylistDialog(final int listId) {
        // A dialog still showing is dismissed, so only one is open.
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        popDialog = new MessageDialog(getContext());
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setTitleVisible(false);
        String text = getContext().getString(R.string.kg_tip_delete_playlist);
        popDialog.setMessage(text);
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                // The like icon is cleared only when cancelling succeeds; the toast texts are
                // passed to the manager.
                if (CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), listId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail))) {
                    setLikeIcon(false);
                }
            }

        });
        popDialog.show();
    }

    private void updateSongList(List<KGMusicForUI> pList) {
        if (songAdapter != null && musicList != null && pList != null) {
            // Refilled in place, because the adapter holds this same list; views are then found
            // again through initViews.
            musicList.clear();
            musicList.addAll(pList);
            headerOffset = songAdapter.setData(musicList, isAllSongsLoaded);
            getListDelegate().setAdapter(songAdapter);
            refreshAll();
            dismissProgressDialog();
            initViews();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showLocalUpdateHint() {
        // Each local song that was not hinted before is counted and marked, so every song is
        // counted once per playlist hint. The lock on musicList is needed while iterating the
        // synchronized list.
        if ((playlist != null && SettingPrefs.getInstance().needShowLocalMusicHint(playlist.getName(), playlist.getPlaylistId()))) {
            int count = 0;
            synchronized (musicList) {
                for (KGMusicForUI ui : musicList) {
                    if (ui.getLocalId() > 0 && !SettingPrefs.getInstance()
                            .isLocalMusicHinted(ui.getHashValue())) {
                        count++;
                        SettingPrefs.getInstance().setLocalMusicHinted(ui
                                .getHashValue());
                    }
                }
            }
            if (count > 0) {
                collectCountText.setVisibility(View.VISIBLE);
                collectCountText.setText(
                        getString(R.string.my_playlist_local_music_cant_update, count));
                emptyActionView.setVisibility(View.VISIBLE);
                emptyActionView.setText(
                        getString(R.string.my_playlist_local_music_cant_update2, count));

                divider.setVisibility(View.VISIBLE);
                SettingPrefs.getInstance().clearLocalMusicHint(playlist.getName(),
                        playlist.getPlaylistId());
                // The hint is removed after 5 s through message 15.
                if (uiHandler != null && isAlive()) {
                    uiHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOCAL_UPDATE_HINT,
                            5000L);

                    SettingPrefs.getInstance().setLocalMusicUpdated(false);
                }
            }
        } else if (SettingPrefs.getInstance().isLocalMusicUpdated()
                && SettingPrefs.getInstance().isLocalMusicUpdateHintEnabled() && playlist != null
                && SettingPrefs.getInstance().getLocalMusicUpdatePlaylist().equals(playlist.getName())
                && !fromDiscovery) {
            collectCountText.setVisibility(View.VISIBLE);
            collectCountText.setText(R.string.my_playlist_local_music_has_update);
            SettingPrefs.getInstance().setLocalMusicUpdated(false);
            if (uiHandler != null && isAlive()) {
                uiHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOCAL_UPDATE_HINT,
                        3000L);
            }
        }
        initViews();
    }

    private void updateTabVisibility() {
        // Reports the load as failed before showing the current tab's loading state.
        reportStatistics(false);
        if (getTab() == TAB_DETAIL) {
            mainFrameLayout.setVisibility(View.GONE);
            commentDetailView.showLoading();
        } else {
            secondDetailView.showLoading();
        }
        emptyView.setVisibility(View.GONE);
    }

    private void refreshAll() {
        refreshSongList(false);
    }

    /** Reads the playlist's songs again on the work looper (its message 9), which posts them back. */
    private void reloadSongs() {
        postSecondaryMessage(9);
    }

    /** The location view learns the list as it now stands (after the whole list was shown). */
    private void refreshListState() {
        if (songAdapter != null && getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().updateLocation(new ArrayList<KGMusicForUI>(songAdapter.getSongList()));
        }
    }

    private void refreshSongList(boolean pReset) {
        // Only the song tab is affected; the load is reported as successful.
        if (currentTab != TAB_DETAIL) {
            return;
        }
        reportStatistics(true);
        mainFrameLayout.setVisibility(View.VISIBLE);
        commentDetailView.showContent();
        emptyView.setVisibility(View.GONE);
        refreshLikeState();
        updateFavoriteButton();
        // An empty list leaves edit mode and shows the empty state. A filled list drops the
        // playing-bar spacer and shows the filtered-songs tip when needed.
        if (musicList == null || musicList.size() == 0) {
            if (getEditModeDelegate().isEditing()) {
                getEditModeDelegate().exitEditMode();
            }

            commentDetailView.showEmpty();
            mainFrameLayout.setVisibility(View.GONE);
            hasSongs = false;
        } else {
            listView.removeFooterView(loadingView);
            hasSongs = true;
            refreshFootViewTip(!isAllSongsLoaded, headerOffset);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("qxl", "getSelectedItemPosition:" + getListDelegate().getListView().getSelectedItemPosition());
        }

        // Only a fresh load moves the header to match the list.
        if (pReset) {
            scrollRelateLayout.setListViewPositon(listView);
        }
        getSwipeViewDelegate().getTabView().setVisibility(View.VISIBLE);
    }
    private LinearLayout collectLayout;
    private LinearLayout downloadLayout;
    private LinearLayout downLayout;
    private LayBtnTextView layoutCollectButton;

    private View bgContainer;
    private ViewGroup followBtnLayout;
    private KGTransTextView followBtn;
    private boolean isFollowed;
    private String sourceInfo;

    private void refreshFootViewTip(boolean showHideNoCopyrightSongsTip,
                                    int hideNoCopyrightSongsCount) {
        DebugLog.e(TAG, "refreshFootViewTip>> into");

        // The tip shows only while the full list is not shown and the count is non-zero. For
        // example, 4 gives "已过滤4首暂无版权歌曲".
        if (musicList != null && musicList.size() != 0
                && showHideNoCopyrightSongsTip && hideNoCopyrightSongsCount != 0) {
            DebugLog.e(TAG,
                    "refreshFootViewTip>> 显示 隐藏无版权歌曲提示 " + hideNoCopyrightSongsCount + "首");
            String text = "已过滤" + String.valueOf(hideNoCopyrightSongsCount) + "首暂无版权歌曲";
            contentView2.setVisibility(View.VISIBLE);
            if (commentCountText != null) {
                commentCountText.setText(text);
            }
        } else {
            DebugLog.e(TAG, "refreshFootViewTip>> 不显示 隐藏无版权歌曲提示");
            contentView2.setVisibility(View.GONE);
        }
    }

    private void reportStatistics(boolean resultOk) {
        // Sent once: the waiting flag is cleared after sending. The page id is 21 for source 0;
        // for source 3 it is 23, or 24 from the player and 22 from search; otherwise 25.
        if (statisticsHelper != null && statisticsHelper.isWaiting()) {
            int pageId = 25;
            switch (sourceType) {
                case 0:
                    pageId = 21;
                    break;
                case 3:
                    pageId = 23;
                    if (!TextUtils.isEmpty(fromPage)) {
                        if ("player".equals(fromPage)) {// 播放器
                            pageId = 24;
                        } else if ("search".equals(fromPage)) {// 搜索
                            pageId = 22;
                        }
                    }
                    break;
                default:
                    break;
            }
            statisticsHelper.setSuccess(resultOk);
            statisticsHelper.setPageId(pageId);
            statisticsHelper.send();
            statisticsHelper.setWaiting(false);
        }
    }

    private void updateListVisibility(boolean isShow, boolean scroll) {
        // Only tab 1 is affected. isShow true shows the empty view, and false shows the list and
        // optionally moves the header to it.
        if (currentTab != 1) {
            return;
        }
        secondDetailView.hideStatusView();
        this.emptyView.setVisibility(View.GONE);
        this.scrollRelateLayout.setVisibility(View.VISIBLE);
        if (!isShow) {
            albumListView.setVisibility(View.VISIBLE);
            if (scroll) {
                scrollRelateLayout.setListViewPositon(albumListView);
            }
            this.isListShown = true;
            getSwipeViewDelegate().getTabView().setVisibility(View.VISIBLE);

        } else {
            this.isListShown = false;
            albumListView.setVisibility(View.GONE);
            secondDetailView.showEmptyView();
        }
    }

    private void updateHeaderVisibility() {
        // Shows the loading view of the current tab and hides the bar and the page's empty view.
        if (getTab() == 0) {
            scrollRelateLayout.setVisibility(View.VISIBLE);
            commentDetailView.showLoadingView();
        } else {
            secondDetailView.showLoadingView();
        }
        mainFrameLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public Menu getOptionsMenu() {
        return DisplayUtils.createMenu(getContext());
    }

    private void onFollowClick() {
        // Needs a network, online mode and a login; a followed creator gets a confirm dialog
        // before unfollowing.
        if (!checkNetworkState(true))
            return;
        if (!LoginManager.isLoggedIn()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
            return;
        }
        final long userId = listUserId;
        if (isFollowed) {
            showCancelFollowDialog(userId);
        } else {
            follow(userId);
        }
    }

    private void cancelFollow(long userId) {
        showProgressDialog();
        // A request still running is unsubscribed first. The new subscription is added to
        // commentPresenter, which onDestroyView cancels.
        SubscriptionUtils.unsubscribe(dataSubscription);
        dataSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long vipType) {
                        return new FriendAddProtocol().addFriend(0, vipType.longValue());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 s) {
                        if (s != null && s.isSuccess()) {
                            showSuccessedToast("取消关注成功");
                            isFollowed = false;
                            refreshFollowButton();
                        } else {
                            showFailToast("取消关注失败");
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        showFailToast("取消关注失败");
                    }
                });
        commentPresenter.add(dataSubscription);
    }

    private void showCancelFollowDialog(final long userId) {
        // Built on the first call and reused; a later call dismisses the open dialog before
        // showing it again.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(getContext());
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessage("确定对ta取消关注？");
            confirmDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    cancelFollow(userId);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

            });
        } else {
            if (confirmDialog != null && confirmDialog.isShowing())
                confirmDialog.dismiss();
        }
        confirmDialog.show();
    }

    private void follow(final long userId) {
        BackgroundServiceUtil.trackTask(new TraceTask(getContext(),
                EasyTraceIds.FOLLOW_USER_CLICK)
                .setSource(getSourcePath() + "/" + creatorName)
                .setSvar1(String.valueOf(listUserId)));
        showProgressDialog();
        SubscriptionUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long vipType) {
                        return new UserRelationApi().requestFollowState(0, vipType.longValue());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 s) {
                        // A result with code 31702 also counts as followed.
                        if (s != null && (s.isSuccess() || s.getCode() == 31702)) {
                            showSuccessedToast("关注成功");
                            isFollowed = true;
                            refreshFollowButton();
                        } else {
                            showFailToast("关注失败");
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        showFailToast("关注失败");
                    }
                });
        commentPresenter.add(loadSubscription);

    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        int type = event.getType();
        // Events of type 0, or for another user, are ignored; 1 marks the creator followed and 2
        // unfollowed.
        if (type == 0 || listUserId != event.getUserId()) {
            return;
        }
        if (type == 1) {
            isFollowed = true;
            refreshFollowButton();
        } else if (type == 2) {
            isFollowed = false;
            refreshFollowButton();
        }
    }

    private void updateFollowState() {
        // No request while the follow button is gone, logged out or offline; relations 1 and 3
        // count as followed.
        if (followBtnLayout.getVisibility() == View.GONE || !LoginManager.isLoggedIn() || !checkNetworkState(false)) {
            return;
        }
        final long userId = listUserId;
        DebugLog.d("dev", "special detail updateFollowState");
        Subscription subscription = Observable.just(userId).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io()).map(new Func1<Long, RelationshipEntity>() {
            @Override
            public RelationshipEntity call(Long aLong) {
                return new UserRelationProtocol().getRelation(aLong, 0);
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RelationshipEntity>() {
            @Override
            public void call(RelationshipEntity profile) {
                isFollowed = profile != null &&
                        (profile.relation == 1 || profile.relation == 3);
                refreshFollowButton();
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                DebugLog.logThrowable("dev", throwable);
            }
        });
        commentPresenter.add(subscription);
    }

    private void updateFollowButtonVisibility() {
        // The follow button is hidden whatever the ids compare to.
        if (listUserId > 0L && LoginManager.isLoggedIn()) {
            long userId = listUserId;
            long myUserId = UserVipHelper.getUserId();
            int correctCount = userId < myUserId ? -1 : (userId == myUserId ? 0 : 1);
        }

        // the follow button is always hidden
        followBtnLayout.setVisibility(View.GONE);
    }

    private void refreshFollowButton() {
        // Followed shows "已关注" at 0.75 alpha; not followed shows "关注" at full alpha.
        if (isFollowed) {
            followBtn.setText("已关注");
            followBtn.setAlpha(0.75f);
            followBtn.setNormalAlpha(0.75f);
            followBtn.setEnableTrans(true);
        } else {
            followBtn.setText("关注");
            followBtn.setAlpha(1f);
            followBtn.setNormalAlpha(1f);
            followBtn.setEnableTrans(true);
        }
    }

    private boolean checkNetworkState(boolean showToast) {
        // Offline, or not in online mode, returns false, with a tip only when asked.
        if (!SystemUtils.isNetworkAvailable(getActivity())) {
            if (showToast) {
                showToast(R.string.no_network);
            }
            return false;
        } else if (!LoginManager.isOnlineMode()) {
            if (showToast) {
                SystemUtils.showOfflineModeTip(getActivity());
            }
            return false;
        }
        return true;
    }

    private void refreshFollowState() {
        updateFollowButtonVisibility();
        updateFollowState();
    }

    private void resetFollowState() {
        isFollowed = false;
        updateFollowButtonVisibility();
        refreshFollowButton();
    }

    private void enterEditMode() {
        turnToEditMode();
    }

    @Override
    public void turnToEditMode() {
        // The header bar is hidden, the location view is hidden, and the adapter and list are
        // bound to the edit delegate with source type 4.
        String sourceName = "歌单";
        UserVipHelper.setChargeSourcePath(sourceName);
        getView().findViewById(R.id.special_list_header_bar).setVisibility(View.GONE);
        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hide();
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setPlaylistTitle(playlistName);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        mainFrameLayout.findViewById(R.id.special_list_header_bar).setVisibility(View.GONE);
        mainFrameLayout.findViewById(R.id.special_list_editmodebar_id).setVisibility(View.VISIBLE);
    }

    private List<KGPlaylistMusic> loadPlaylistMusic(int specialId) {
        // The adapter is pointed at the same local id that was read.
        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(specialId, getSourcePath());
        if (songAdapter != null) {
            songAdapter.setPlaylistId(specialId);
        }
        return list;
    }

    private boolean isCurrentPlaylistPlaying(int listType, long listUserId) {

        // Compares with the pair that playAtPosition stored for the discovery path, so true means
        // this list was last started from a discovery page.
        int songListType = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long songListId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();

        if (songListType == listType && songListId == listUserId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置标题相关代理
     */
    private void initTitleDelegates() {
        // autoRefresh is true, so the play-mode delegate is enabled; the title menu shows only for
        // source 3.
        if (autoRefresh)
            enablePlayModeDelegate();

        enableTitleDelegate(null);
        enableSongSourceDelegate();
        initDelegates();
        getTitleDelegate().setShareListener((TitleBarDelegate.ShareListener) this);
        if (sourceType != 3)
            getTitleDelegate().setMenuVisible(false);

        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ignore clicks closer than 500ms to the previous actions
                if (!downloading && System.currentTimeMillis() - lastClickTime >= 500L
                        && System.currentTimeMillis() - lastActionTime >= 500L) {
                    lastClickTime2 = System.currentTimeMillis();
                    getTitleDelegate().handleTitleClick();
                }
            }
        });
    }

    private void updateIntroVisibility() {
        // The time row is hidden while its text is empty.
        if (TextUtils.isEmpty(createTimeText.getText())) {
            createTimeText.setVisibility(View.GONE);
        } else {
            createTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void openClassificationDialog() {

        // Taps within 500 ms of a title, share or download tap are dropped.
        if (System.currentTimeMillis() - lastClickTime2 < 500 || System.currentTimeMillis() - lastClickTime < 500
                || System.currentTimeMillis() - lastActionTime < 500L) {
            return;
        }
        // downloading is used here as "info dialog open": it is set before showing and cleared on
        // dismiss, so share and download taps are ignored while the dialog is up.
        if (!downloading && playlist != null) {
            downloading = true;
            Bundle bundle = new Bundle();
            bundle.putString("path", "");
            bundle.putString("imageurl", playlist.getImageUrl(0));
            bundle.putString("description", playlist.getIntroduction());
            bundle.putString("mTitle", playlist.getName());
            bundle.putString("USER_NAME", creatorName);
            bundle.putString("time", createTime);

            // A list named "我喜欢" opens with the favourite type.
            if (!"我喜欢".equals(playlistName)) {
                bundle.putInt("type",
                        BillInfoDialog.TYPE_PLAYLIST);
            } else {
                bundle.putInt("type",
                        BillInfoDialog.TYPE_MY_FAVORITE);
            }
            bundle.putInt("createListId", listType);
            bundle.putInt("cloudListId", cloudListId);
            bundle.putLong("cloudUserId", cloudUserId);
            bundle.putInt("playlistId", playlistId);
            bundle.putLong("listUserId", listUserId);
            bundle.putInt("playtype", pageType);
            bundle.putInt("listSource", listSource);
            bundle.putInt("listType", listType2);
            bundle.putInt("specialId", specialId);
            bundle.putBoolean("from_special", true);

            // Source 0 or 1 with list type 0 passes the playlist's own id instead of the local id.
            if (sourceType == 0 || sourceType == 1) {
                if (listType2 == 0) {
                    bundle.putInt("playlistId", playlist.getPlaylistId());
                }
            }

            BillInfoDialog specialDialog = new BillInfoDialog(this, bundle,
                    getSourcePath(), playlist.getTagStr());
            specialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloading = false;
                }
            });
            specialDialog.show();
        }
    }
	private String billName;
	private int currentPosition;
	private long lastUpdateTime;
	private LinearLayout shareLayout;
	private long collectCount;
	private boolean prefAutoPlay;
	private boolean useDefaultSourcePath;
	private GuestSpecialListEntity guestSpecialEntity;

	private void alignListScroll(ListView currlist, int type) {
		if (scrollRelateLayout != null) {
			// The other tab's empty header is sized to the current header scroll, so both tabs
			// start at the same offset.
			if (type == 0)
				secondDetailView.setEmptyViewHeight(scrollRelateLayout.getScrollY());
			else
				commentDetailView.setEmptyViewHeight(scrollRelateLayout.getScrollY());

			// No alignment without songs or while the similar list is hidden.
			if (!hasSongs || (hasSongs && !isListShown))
				return;

			if (currlist == null)
				return;

			int firstVisItem = currlist.getFirstVisiblePosition();
			View vist = currlist.getChildAt(0);
			if (vist != null) {
				// While the header is not fully collapsed, the first row is placed at minus the
				// header scroll: with a scroll of 120 and a limit of 300, setSelectionFromTop(0,
				// -120).
				if (scrollRelateLayout.getScrollY() < scrollRelateLayout
						.getLimmitHeight()) {
					currlist.setSelectionFromTop(0,
							-scrollRelateLayout.getScrollY());
				} else if (firstVisItem <= 0 && ((vist.getTop() == 0) ||
						(vist.getTop() >= (-scrollRelateLayout
								.getLimmitHeight())))) {
					currlist.setSelectionFromTop(0,
							-scrollRelateLayout.getScrollY());
				}
			} else
				currlist.setSelectionFromTop(0, -scrollRelateLayout.getScrollY());
		}

	}

	public void loadPlaylistInfo() {
		Playlist playList = null;
		// Runs on the TaskExecutor, so the request blocks only that thread. UI changes are posted
		// to uiHandler.
		collectDelegate = new PlaylistInfoProtocol().request(
				specialId, true);
		if (collectDelegate != null && collectDelegate.isSuccess()
				&& collectDelegate.playlists != null && collectDelegate.playlists.size() > 0) {
			if (collectDelegate.playlists != null
					&& collectDelegate.playlists.size() > 0)
				playList = collectDelegate.playlists.get(0);
		}
		if (DebugLog.isDebug)
			DebugLog.debug(TAG, "getPlayListInfo - playList:"
					+ playList);

		if (playList != null) {
			listUserId = playList.getCreateUserId();
			if (listUserId > 0) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						updateFollowButtonVisibility();
						updateFollowState();
					}
				});
			}

			// The server list type replaces the current one, except for source 3 with a non-zero
			// listType.
			if (listSource != 3 || listType == 0) {
				listType = playList.getListType();
			}
			creatorName = playList.getCreateUserName();

			EventBus.getDefault().post(
					new PlaylistCreatorEvent(listUserId, creatorName));
			coverUrl = playList.getIconUrl(-1);

			// The creator's id is kept as the tag view's tag.
			playlistTagView.setTag(listUserId);

			lastPosition = collectDelegate.position;
			waitForFragmentFirstStart();
			// 3 is MSG_PLAYLIST_INFO with the playlist, and 8 is MSG_USER_NAME_ALT.
			postPlaylistMessage(3, playList);

			postMessage(8);
			// billId becomes the cloud id, the key for comments and count requests.
			billId = playList.getCloudId();
			// Type 0 counts the local songs by cloud id; other types look up the local copy.
			// Either is done only for a logged-in user.
			if (collectDelegate.type == 0) {
				if (UserVipHelper.getUserId() > 0) {
					trackCount = KGPlayListDao.getSongCountByListId(billId);
				}
			} else {
				resolvePlaylistId();

				Playlist tempPlayList = KGPlayListDao
						.getPlaylistById(playlistId);
				if (UserVipHelper.getUserId() > 0) {
					if (tempPlayList != null) {
						trackCount = tempPlayList.getSongCount();
					} else {
						if (KGPlayListDao.getPlaylistById(playlistId) != null) {
							trackCount = KGPlayListDao
									.getPlaylistById(playlistId).getSongCount();
						}
					}
				}
			}
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateFavoriteButton();
				}
			});
		}

		// Counts load after the info, since they read billId and the owner ids set above.
		loadDetailData(false);
		if (isBillFeatureEnabled()) {
			loadCommentPage();
		}
	}

	private void loadCommentPage() {
		if (collectDelegate != null) {
			// The avatar list uses type "3" for a type-0 result and "1" otherwise, page 1 with 30
			// entries.
			collectPresenter.loadUsers(String.valueOf(collectDelegate.type == 0 ? 3 : 1),
					String.valueOf(listUserId), String.valueOf(listType), 1, 30);
		}
	}

	/** Loads the collect, comment and share counts together and shows them. */
	private void loadDetailData(final boolean isRefresh) {
		// zip waits for the collect, comment and share requests. Each request maps on the IO
		// scheduler, and a request that fails or has no data contributes 0.
		loadSubscription2 = Observable.zip(
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, FavStatusRequester.FavStatusResult>() {
							@Override
							public FavStatusRequester.FavStatusResult call(String s) {
								if (collectDelegate != null) {
									return new FavStatusRequester().requestFavStatus(listUserId, listType,
											collectDelegate.isSuccess() && collectDelegate.type == 0 ? 3 : 1);
								}
								return null;
							}
						}),
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, CommentCountItem>() {
							@Override
							public CommentCountItem call(String s) {
								CommentCountProtocol protocol = new CommentCountProtocol();
								CommentCountItem entity;
								try {
									entity = (CommentCountItem) protocol.loadByChildrenId(String.valueOf(billId))
											.get(0);
								} catch (Exception e) {
									e.printStackTrace();
									entity = null;
								}
								return entity;
							}
						}),
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, ShareCountProtocol.Result>() {
							@Override
							public ShareCountProtocol.Result call(String s) {
								if (listUserId > 0L && specialId > 0) {
									return new ShareCountProtocol().request(listUserId, specialId);
								}
								return null;
							}
						}),
				new Func3<FavStatusRequester.FavStatusResult, CommentCountItem, ShareCountProtocol.Result, Long[]>() {
					@Override
					public Long[] call(FavStatusRequester.FavStatusResult collectResult,
							CommentCountItem commentEntity, ShareCountProtocol.Result shareResult) {
						Long[] counts = {0L, 0L, 0L};
						// The collect count is used only with status 1 and is also passed to the
						// flow updater.
						if (collectResult != null && collectResult.status == 1) {
							counts[0] = collectResult.totalCount;
							FlowJsonUpdater.sendFlowEvent(getArguments(), counts[0].longValue());
						}
						if (commentEntity != null) {
							counts[1] = commentEntity.count;
						}
						if (shareResult != null) {
							counts[2] = shareResult.count;
						}
						// A refresh returns at once; the first load also enables the action
						// buttons on the main thread.
						if (isRefresh) {
							return counts;
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								collectButton.setAlpha(collectDelegate != null ? 1.0F : 0.2F);
								collectButton.setIsPressTrans(collectDelegate != null);
								commentButton.setAlpha(collectDelegate != null ? 0.6F : 0.2F);
								commentButton.setIsPressTrans(collectDelegate != null);
								commentLayout.setEnabled(collectDelegate != null);
							}
						});
						return counts;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long[]>() {
					@Override
					public void call(Long[] counts) {
						TextView storeText = (TextView) findViewById(com.zaltatro.viper.R.id.bill_detail_text_store);
						// A zero count keeps the old text on the first load and clears it on a
						// refresh. The share text is cleared whenever its count is 0.
						if (counts[0].longValue() != 0L) {
							storeText.setText(NumberFormatUtils.formatCount(counts[0].longValue()));
							collectCount = counts[0];
							favoriteCount = counts[0];
						} else if (isRefresh) {
							storeText.setText("");
						}
						if (counts[1].longValue() != 0L) {
							commentButton.setText(NumberFormatUtils.formatCount(counts[1].longValue()));
							commentButton.setIsPressTrans(true);
							commentButton.setAlpha(0.6F);
						} else if (isRefresh) {
							commentButton.setText("");
						}
						if (counts[2] > 0L) {
							shareButton.setText(NumberFormatUtils.formatCount(counts[2].longValue()));
						} else {
							shareButton.setText("");
						}
						setActionLayoutsAlpha(1.0F);
						setActionLayoutsEnabled(true);
						// The final counts are posted as an event for other pages showing this
						// special.
						EventBus.getDefault().post(
								new SpecialCountEvent(specialId, counts[0], counts[1], counts[2]));
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						// Refresh errors are ignored; a first-load error still enables the
						// buttons.
						if (isRefresh) {
							return;
						}
						if (DebugLog.isDebug) {
							DebugLog.error(TAG, "");
						}
						e.printStackTrace();
						collectButton.setAlpha(collectDelegate != null ? 1.0F : 0.2F);
						collectButton.setIsPressTrans(collectDelegate != null);
						commentButton.setAlpha(collectDelegate != null ? 0.6F : 0.2F);
						commentButton.setIsPressTrans(collectDelegate != null);
						commentLayout.setEnabled(collectDelegate != null);
						setActionLayoutsEnabled(true);
						setActionLayoutsAlpha(1.0F);
					}
				});
	}

	public void onEvent(CommentCloseEvent event) {
		if (DebugLog.isDebug) {
			DebugLog.error("dev-playlist", "收到关闭通知");
		}
		// Counts are refreshed only after a non-empty, not cancelled comment on this list's
		// billId.
		if (!"".equals(event.getContent()) && String.valueOf(billId).equals(event.getTargetId())
				&& !event.isCanceled()) {
			loadDetailData(true);
		}
	}

	private void setActionLayoutsEnabled(boolean enabled) {
		collectLayout.setEnabled(enabled);
		shareLayout.setEnabled(enabled);
		downloadLayout.setEnabled(enabled);
	}

	private void setActionLayoutsAlpha(float alpha) {
		collectLayout.setAlpha(alpha);
		shareLayout.setAlpha(alpha);
		downloadLayout.setAlpha(alpha);
		commentLayout.setAlpha(alpha);
	}

	public List<KGPlaylistMusic> loadCloudPlaylistMusic(long userId,
			int listId, String sourcePath) {
		CloudMusicListRequest request = null;
		List<KGPlaylistMusic> result = new ArrayList<KGPlaylistMusic>();
		// Zero ids give an empty list. A failed request gives null and marks the statistics
		// failed. The worker treats null as a failed load and empty as an empty playlist.
		if (userId == 0 || listId == 0) {
			if (DebugLog.isDebug) {
				DebugLog.info("test", "传入的数据userId或listId为0=="
						+ userId + "," + listId);
			}
			return result;
		}
		request = new CloudMusicListRequest(
				userId, listId, 0, 0, 1);

		long startTime = SystemClock.currentThreadTimeMillis();
		TrackBatch response = request.getResult();
		networkRequest = request.getNetworkResponse();
		Log.e("mydebug", "getCloudMusicListFiles time: "
				+ (SystemClock.currentThreadTimeMillis() - startTime));
		long startTime2 = SystemClock.currentThreadTimeMillis();
		if (response != null) {
			List<MusicTrackInfo> list = response.getTracks();
			// The server version is kept in versionCode and used when collecting.
			versionCode = response.getVersion();
			if (list != null) {
				List<KGMusic> songs = new ArrayList<KGMusic>();
				for (int i = 0; i < list.size(); i++) {
					KGPlaylistMusic playListMusic = list.get(i).toKGPlaylistMusic(sourcePath);
					result.add(playListMusic);
					songs.add(playListMusic.getMusic());
				}
				// The song info of the whole batch is synced before returning.
				new SongInfoLoader().syncMusicInfo(songs);
				Log.e("mydebug", ""
						+ (SystemClock.currentThreadTimeMillis() - startTime2));
				SystemClock.currentThreadTimeMillis();
			}
			return result;
		} else {
			if (statisticsHelper != null && statisticsHelper.isStarted()) {
				statisticsHelper.onFail();
			}
			return null;
		}

	}

	public List<KGPlaylistMusic> loadSongListMusic(long userId,
			int listId, String listName, String its) {
		List<KGPlaylistMusic> result = new ArrayList<KGPlaylistMusic>();
		// A zero list id gives an empty list. A protocol exception gives null and marks the
		// statistics failed, as does any exception while converting.
		if (listId == 0)
			return result;
		BillsInfo res = null;
		try {
			res = new BillsDetailProtocol(getContext()).fetchDetail(0,
					listId, -1, 1,
					listName,
					"");
		} catch (Exception e) {
			e.printStackTrace();
			if (statisticsHelper != null && statisticsHelper.isStarted()) {
				statisticsHelper.onFail();
			}
		}
		if (res != null) {
			try {
				networkRequest = res.getCallback();
				// The raw songs are also kept in similarSongs.
				similarSongs = res.getSongs();
				List<KGSong> songs = res.getSongs();
				for (int i = 0; i < songs.size(); i++) {
					KGSong track = songs.get(i);
					track.setSourceTag(its);
					KGPlaylistMusic playListMusic = track
							.toPlaylistMusic(listName);
					playListMusic.getMusic().setPlaylistExtraInfo(track.getExtraInfo());
					playListMusic.getMusic().setMusicTransParamEnenty(
							track.getMusicTransParamEnenty());
					result.add(playListMusic);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		return null;
	}

	private void postSecondaryMessage(int i) {
		// Pending messages with the same id are removed first, so two download broadcasts before
		// the worker runs give one reload.
		if (secondaryHandler != null) {
			secondaryHandler.removeMessages(i);
			secondaryHandler.sendEmptyMessage(i);
		}
	}

	private void postMessage(int i) {
		// The same, on uiHandler, and only while the fragment is alive.
		if (uiHandler != null && isAlive()) {
			uiHandler.removeMessages(i);
			uiHandler.sendEmptyMessage(i);
		}
	}

	private void postPlaylistMessage(int i, Playlist playlist) {
		if (uiHandler != null && isAlive()) {
			uiHandler.removeMessages(i);
			uiHandler.obtainMessage(i, playlist).sendToTarget();
		}
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();
		// On restart, the cover is redrawn through MSG_LIST_IMAGE.
		postMessage(4);
	}

	private void playPendingSongs(List<KGMusicForUI> list) {
		KGMusic[] songArray = new KGMusic[list.size()];
		for (int i = 0; i < list.size(); i++) {
			songArray[i] = list.get(i);
		}
		// Plays once from the first song when the page was opened to auto-play, then completes the
		// welfare task when it came from welfare.
		if (prefAutoPlay) {
			PlaybackServiceUtil.playAll(getApplicationContext(), songArray, 0,
					-3, getPagePath(), getContext().getMusicFeesDelegate());
			prefAutoPlay = false;
			if (fromWelfare)
				UserCenterManager.getInstance().completeTask(pendingFavoriteId);
		}
	}

	@Override
	public String getSourcePath() {
		// A guest-list entity gives a personal-center path with the user id, published when its
		// list type is 4 and collected otherwise.
		if (guestSpecialEntity != null && guestSpecialEntity.getUserId() != 0L) {
			if (guestSpecialEntity.getListType() == 4) {
				return "/个人中心/发布歌单;" + guestSpecialEntity.getUserId();
			}
			return "/个人中心/收藏歌单;" + guestSpecialEntity.getUserId();
		}
		if (useDefaultSourcePath) {
			return super.getSourcePath();
		}
		if (getTitleDelegate() != null) {
			String identifier = getArguments().getString("key_identifier");
			if (identifier == null) {
				identifier = "";
			}
			// The identifier gets the title appended unless it already contains it: "/乐库/歌单/" with
			// the title "X" gives "/乐库/歌单/X". A null identifier counts as empty, and without a
			// title delegate the path is "".
			return !identifier.contains(getTitleDelegate().getTitleText())
					? identifier + "" + getTitleDelegate().getTitleText()
					: identifier;
		}
		return "";
	}

	@Override
	public void onNewBundle(Bundle bundle) {
		super.onNewBundle(bundle);
		// The list returns to the top, the new arguments are parsed, and everything reloads if
		// online.
		getListDelegate().getListView().setSelection(0);
		parseArguments();
		getTitleDelegate().setTitle(bundle.getString("title_key"));
		marqueeTitle.setText(bundle.getString("title_key"));
		reloadIfOnline();
	}

	/** 重新加载网络 */
	private void reloadIfOnline() {
		// Offline, nothing reloads and the current state stays.
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			updateHeaderVisibility();
			initTabState();
		}
	}

	@Override
	public void onTabSelected(int index) {
		switchTab(index);
	}

	/** 切换TAB */
	private void switchTab(int index) {
		if (index == 0) {
			// The song tab first aligns its list to the header. A finished load is shown from
			// memory, a failed one shows its status, and otherwise message 3 loads the songs
			// (offline only shows the status).
			alignListScroll(listView, 1);
			currentTab = index;
			if (isCollapsed || isBannerShown) {
				if (!isBannerShown) {
					refreshAll();
				} else {
					updateTabVisibility();
				}
			} else {
				if (!SystemUtils.isNetworkAvailable(getActivity())) {
					updateTabVisibility();
					return;
				}
				if (isDownloadAll) {
					updateHeaderVisibility();
					isDownloadAll = false;
				} else {
					updateHeaderVisibility();
				}
				postSecondaryMessage(3);
			}
			if (!getLocationViewDeleagate().isHidden()) {
				getLocationViewDeleagate().hide();
			}
		} else if (index == 1) {
			// Edit mode ends before the similar tab shows. Its load (15) runs once unless it
			// already loaded or failed.
			getEditModeDelegate().exitEditMode();

			alignListScroll(albumListView, 0);
			currentTab = index;
			if (albumRefreshed || albumPending) {
				if (!albumPending) {
					updateListVisibility(albumSelected, false);
				} else {
					updateTabVisibility();
				}
			} else {
				if (!SystemUtils.isNetworkAvailable(getActivity())) {
					updateTabVisibility();
					return;
				}
				updateHeaderVisibility();
				postSecondaryMessage(0x0f);
			}

			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
					EasyTraceIds.COLLECT_TAB_CLICK));
		}
	}

	private boolean isBillFeatureEnabled() {
		// The collect entry is enabled only when the config value is 1.
		return ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_SPECIAL_DETAIL_COLLECT_ENTRY) == 1;
	}

	private ListView createSongListView(Context context, int mdata) {
		// A plain, divider-less, non-scrolling-bar list; the id is -1 for the similar list and the
		// platform list id for the songs.
		ListView listView = new KgListView(context);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setId(mdata);
		return listView;
	}

    private String albumName;
    private int listData;
    private View headerBackgroundView;
    View historyListContainer;
    Long extraId;
    private int titleScrollOffset;
    private int lastVisiblePosition;

    private boolean isHeaderCollapsed;

    @Override
    public int getTab() {
        // The pager's current tab, which can differ from currentTab while a switch is in progress.
        return getSwipeViewDelegate().getCurrentTab();
    }

    @Override
    public void setTab(int tab) {
        getSwipeViewDelegate().setCurrentTab(tab, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.zaltatro.android.helper.UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.zaltatro.android.helper.UmengUtils.onPageEnd(getClass().getSimpleName());
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Clearing headBgReady lets the background be blurred again for the new skin: the skin
        // image with a custom skin, the cached cover otherwise.
        this.isMenuOpen = false;
        this.headBgReady = false;

        if (!com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
            if (this.cachedBitmap != null) {
                blurHeadBackground(this.cachedBitmap);
            }
        } else
            blurHeadBackground(null);
        // The title bar alpha follows the menu's ratio: a ratio of 0.5 gives 127.
        getTitleDelegate().setTitleBarAlpha((int) (this.moreMenu.getAlphaRatio() * 255.0F));
        if (this.isHeaderCollapsed) {
            this.mainFrameLayout.updateBackground();
            getSwipeViewDelegate().getTabView().updateSkin();
            getSwipeViewDelegate().getTabView().onHeaderScrolled(this.scrollRelateLayout.getScrollY(), this.scrollRelateLayout.getLimmitHeight(), true);
        } else if (com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
            getSwipeViewDelegate().getTabView().onHeaderScrolled(this.scrollRelateLayout.getScrollY(), this.scrollRelateLayout.getLimmitHeight(), false);
        }

        if (this.listView != null) {
            this.listView.setSelector(SkinEngine.getInstance().getListSelectorDrawable());
        }
       refreshListOnUiThread();
    }

    public void noOp() {}

    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    @Override
    public DelegateFragment getFragment() {
        return getHostFragment();
    }

    /**
     * Scroll listener used by both lists. It moves the rounded cover, the menu's alpha and the
     * collapsed backgrounds with the header scroll.
     */
    private class SpecialScrollListener extends KGScrollHeadListener {
        public SpecialScrollListener(KGScrollRelateLayout layout, com.bumptech.glide.RequestManager requestManager) {
            super(layout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            DebugLog.info("wwhLog", "mScrollHead.getScrollY() : ----" + scrollRelateLayout.getScrollY());
            headDrawableFactory.setScrollPosition(scrollRelateLayout.getScrollY());
            // The menu counts only the scroll past titleScrollOffset: 90 px with an offset of 0
            // gives 90.
            if (scrollRelateLayout.getScrollY() > titleScrollOffset) {
                moreMenu.setScrollDistance(scrollRelateLayout.getScrollY() - titleScrollOffset);
            } else {
                moreMenu.setScrollDistance(0);
            }
            if (firstVisibleItem <= 0 && scrollRelateLayout.getScrollY() < headerScrollThreshold) {
                View childAt = view.getChildAt(0);
                if (childAt != null && DebugLog.DEBUG) {
                    DebugLog.debug("wwhLog", "view height:" + childAt.getLayoutParams().height);
                }
                if (childAt != null && childAt.getTop() < -colorChangeLimit
                        && colorChangeLimit != 0
                        && scrollRelateLayout.getScrollY() >= headerScrollThreshold) {
                    getTitleDelegate().setTitleVisibility(android.view.View.GONE);
                    if (childAt.getTop() < -headerScrollThreshold && headerScrollThreshold != 0
                            && scrollRelateLayout.getScrollY() >= scrollRelateLayout.getLimmitHeight()) {
                        mainFrameLayout.updateBackground();
                        if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                            getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollRelateLayout.getScrollY(),
                                    scrollRelateLayout.getLimmitHeight(), true);
                        }
                    } else {
                        mainFrameLayout.clearBackground();
                        if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                            getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollRelateLayout.getScrollY(),
                                    scrollRelateLayout.getLimmitHeight(), false);
                        }
                    }
                    isHeaderCollapsed = true;
                } else {
                    getTitleDelegate().setTitleVisibility(android.view.View.GONE);
                    mainFrameLayout.clearBackground();
                    if (getSwipeViewDelegate() != null && getSwipeViewDelegate().getTabView() != null) {
                        getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollRelateLayout.getScrollY(),
                                scrollRelateLayout.getLimmitHeight(), false);
                    }
                    isHeaderCollapsed = false;
                }
            } else {
                // Past the first row, the collapsed background and tab state depend only on
                // whether the header reached its limit.
                getTitleDelegate().setTitleVisibility(android.view.View.GONE);
                if (scrollRelateLayout.getScrollY() >= scrollRelateLayout.getLimmitHeight()) {
                    mainFrameLayout.updateBackground();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollRelateLayout.getScrollY(),
                            scrollRelateLayout.getLimmitHeight(), true);
                } else {
                    mainFrameLayout.clearBackground();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollRelateLayout.getScrollY(),
                            scrollRelateLayout.getLimmitHeight(), false);
                }
                isHeaderCollapsed = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Outside edit mode on the song tab, the location delegate learns whether the list is
            // scrolling and is given the current songs.
            if (!getEditModeDelegate().isEditing() && getTab() == 0) {
                if (scrollState == 0) {
                    loadMoreController.setScrolling(false);
                } else {
                    loadMoreController.setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(songAdapter.getDatas());
            }
            if (scrollState == 1) {
                lastVisiblePosition = view.getLastVisiblePosition();
            }
            if (scrollState == 0) {
                // the list's tag holds the index of the tab it belongs to
                if (((Integer) view.getTag()).intValue() == 0) {
                    if (isListShown && hasSongs) {
                        alignListScroll(albumListView, ((Integer) view.getTag()).intValue());
                    }
                } else if (isListShown && hasSongs) {
                    alignListScroll(listView, ((Integer) view.getTag()).intValue());
                }
            }
        }
    }

    /**
     * Runs every load on the work looper given in setupViews; results go back through uiHandler
     * messages.
     */
    private class DataLoadHandler extends Handler {
        public DataLoadHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            String sourcePath;
            sourcePath = getSourcePath();
            if (DebugLog.DEBUG) {
                DebugLog.debug(TAG, "DelHandler msg.what is " + paramMessage.what + ", source is " + sourcePath);
            }
            switch (paramMessage.what) {
                case 3:
                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "MSG_LOADDATA_WORK");
                    }
                    // A message 3 arriving while one is running returns at once.
                    if (isHeaderShown)
                        return;
                    isHeaderShown = true;

                    if (!hasCollected) {
                        // A playlist id of 0 means none was passed in, so it is looked up from the
                        // owner id and list type.
                        if (playlistId == 0) {
                            playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, listType);
                        }
                        Playlist list = KGPlayListDao.getPlaylistById(playlistId);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("syd", "MSG_LOADDATA_WORK - updateFlag");
                        }

                        if (UserVipHelper.getUserId() > 0L) {
                            if (list != null) {
                                trackCount = list.getSongCount();
                            } else if (KGPlayListDao.getPlaylistById(playlistId) != null) {
                                trackCount = KGPlayListDao.getPlaylistById(playlistId).getSongCount();
                            }
                        }

                        // 23 is MSG_PLAYLIST_LOADED, which sets the playlist and cover URL on the
                        // main thread.
                        if (list != null)
                            postPlaylistMessage(23, list);
                    }


                    List musicListForUis = new ArrayList();
                    List musicList = musicListForUis;
                    boolean isLocalList = false;
                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "load from server");
                    }
                    if (SystemUtils.isNetworkAvailable(getContext())) {
                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            if (forceRefresh) {
                                forceRefresh = false;
                                statisticsHelper.begin();
                                statisticsHelper.markStart();

                                statisticsHelper.markRequest();
                                statisticsHelper.setFlag(5);
                            } else {
                                statisticsHelper.markRequest();
                            }
                        }

                        // The host or guest marker is added only to the path passed to the cloud
                        // load.
                        if ((guestSpecialList != null) && (guestSpecialList.getUserId() != 0L)) {
                            if (guestSpecialList.getUserId() == UserVipHelper.getUserId())
                                sourcePath = sourcePath + "$%&主态";
                            else {
                                sourcePath = sourcePath + "$%&客态";
                            }

                        }

                        if (fromDiscovery) {
                            musicList = loadSongListMusic(listUserId, specialId, ViperUtils.getPlayPath(), guestName);
                        } else{
                            musicList = loadCloudPlaylistMusic(listUserId, listType, sourcePath);
                        }

                        // A null result is a failed load and becomes an empty list. A list, even
                        // an empty one, counts as a result.
                        if (musicList != null) {
                            isLocalList = true;
                        } else {
                            musicList = musicListForUis;
                        }

                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            statisticsHelper.markResult(isLocalList, (musicList != null) && (musicList.size() > 0));
                            statisticsHelper.markResponse();
                        }
                    } else {
                        if ((statisticsHelper != null) && (statisticsHelper.isActive())) {
                            statisticsHelper.markNoNetwork();
                        }
                        isLocalList = false;
                    }
                    if ((statisticsHelper != null) && (statisticsHelper.isActive()))
                        statisticsHelper.finish(3);

                    if (DebugLog.DEBUG) {
                        DebugLog.debug(TAG, "done loading");

                    }

                    musicListForUis = new ArrayList();

                    String s = "";

                    // Songs are tagged "6" from search, "1" for a non-zero list type and ""
                    // otherwise.
                    if ((getArguments() != null) && (getArguments().getBoolean("statis_from_search_key")))
                        s = "6";
                    else if (listType2 != 0) {
                        s = "1";
                    }

                    for (int i = 0; i < musicList.size(); i++) {
                        KGMusicForUI kgMusicForUI = new KGMusicForUI(((KGPlaylistMusic)musicList.get(i)).getMusic());
                        kgMusicForUI.setPlaylistId(((KGPlaylistMusic)musicList.get(i)).getPlaylistId());
                        kgMusicForUI.setMusicSort(((KGPlaylistMusic)musicList.get(i)).getMusicSort());
                        kgMusicForUI.setFromSource(s);
                        kgMusicForUI.setModuleId(1013);
                        musicListForUis.add(kgMusicForUI);
                        if (DebugLog.DEBUG)
                            DebugLog.error("zzm-cus", "musicForUI sourceHash:" + kgMusicForUI.getSourceHash());
                    }

                    // A result replaces musicList, is scanned for local files, and posts load
                    // success (1) and the cover (4). A failure posts 9 to uiHandler, which reloads
                    // the local copy through this handler's message 9.
                    if (isLocalList) {
                        isBannerShown = false;

                        OldSpecialDetailFragment.this.musicList.clear();
                        OldSpecialDetailFragment.this.musicList.addAll(musicListForUis);
                        ScanUtil.addMusicsForUi(OldSpecialDetailFragment.this.musicList, false);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(TAG, "local mark setted");
                        }
                        waitForFragmentFirstStart();
                        postMessage(1);
                        postMessage(4);

                    } else {
                        isBannerShown = true;
                        waitForFragmentFirstStart();
                        postMessage(9);

                    }
                    // The load counts as done, and another message 3 can run.
                    isCollapsed = true;
                    isHeaderShown = false;
                    break;
                case 9:
                    sendMusicListMessage(false);
                    break;
                case 5:
                    if (DebugLog.DEBUG)
                        DebugLog.info("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                    break;
                case 12:
                    sendMusicListMessage(true);
                    break;
                // 13 rescans the shown list's local files and posts MSG_REFRESH_ALL; 14 does the
                // same and posts MSG_REFRESH_LIST.
                case 13:
                    if (OldSpecialDetailFragment.this.musicList != null) {
                        ScanUtil.addMusicsForUi(OldSpecialDetailFragment.this.musicList, false);
                        postMessage(18);
                    }
                    break;
                case 14:
                    if (OldSpecialDetailFragment.this.musicList != null) {
                        ScanUtil.addMusicsForUi(OldSpecialDetailFragment.this.musicList, false);
                        postMessage(2);
                    }
                    break;
                case 16:
                    // Loads the magazine on IO by special id; the incoming owner id is not used.
                    // When done it posts 26 (MSG_VIP_BUY_TEXT).
                    Observable.just(Long.valueOf(OldSpecialDetailFragment.this.listUserId)).subscribeOn(Schedulers.io()).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return loadMagazine((Long) o);
                        }

                        public MagazineEntity loadMagazine(Long magazineId) {
                            try {
                                magazineEntity = repository.fetchMagazine(specialId, DisplayUtils.getClientVersion(getContext()), DisplayUtils.getChannelId(getContext()));
                                return magazineEntity;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onMagazineLoaded((MagazineEntity) o);
                        }

                        public void onMagazineLoaded(MagazineEntity entity) {
                            postMessage(26);
                        }
                    });
                    break;
                case 15:
                    // A load already running returns. The APM key records the start and end times
                    // around the request.
                    if (albumFirstLoad)
                        return;
                    albumFirstLoad = true;
                    com.zaltatro.android.netmusic.discovery.loader.SpecialInfoLoader discoveryItemSpecialLoader = null;
                    try {
                        ApmHelper.reportEvent("42213");
                        ApmHelper.reportKeyValue("42213", "1", String.valueOf(SystemClock.elapsedRealtime()));
                        discoveryItemSpecialLoader = new com.zaltatro.android.netmusic.discovery.loader.SpecialInfoLoader(getContext());

                        com.zaltatro.android.netmusic.discovery.DiscoverySpecialInfo discoveryItemSpecial = discoveryItemSpecialLoader.load(OldSpecialDetailFragment.this.specialId);

                        discoveryItemSpecialLoader.release();
                        discoveryItemSpecialLoader = null;
                        albumRefreshed = true;
                        albumFirstLoad = false;

                        // Status 1 sends the result as MSG_SIMILAR_DATA. Any other result marks
                        // the tab pending and reloads the songs.
                        if ((discoveryItemSpecial != null) && (discoveryItemSpecial.status == 1)) {
                            albumPending = false;
                            waitForFragmentFirstStart();
                            if ((uiHandler != null) && (isAlive())) {
                                uiHandler.removeMessages(19);
                                uiHandler.obtainMessage(19, discoveryItemSpecial).sendToTarget();
                            }

                            discoveryItemSpecial.statInfo.setResult(1);
                            ApmHelper.reportKeyValue("42213", "2", String.valueOf(SystemClock.elapsedRealtime()));
                            PerfTracker.report("42213", discoveryItemSpecial.statInfo);

                        } else {
                            albumPending = true;
                            waitForFragmentFirstStart();
                            postMessage(9);
                            discoveryItemSpecial.statInfo.setResult(0);
                            ApmHelper.reportKeyValue("42213", "2", String.valueOf(SystemClock.elapsedRealtime()));
                            PerfTracker.report("42213", discoveryItemSpecial.statInfo);
                        }
                    } catch (Exception ex) {
                        // a failed load leaves the page as it is
                        ex.printStackTrace();
                        albumFirstLoad = false;
                        if (discoveryItemSpecialLoader != null) {
                            discoveryItemSpecialLoader.release();
                        }
                    }
                    break;
            }

        }
    }
}
