package com.zaltatro.android.netmusic.bills;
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
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.network.NetworkTask;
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
import rx.l;

public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener, ListDelegate.Callback, EditDelegate.Callback,
        CollectView, SkinTabView.OnTabClickListener {

    /**
     * Static, and holds the fragment only through a WeakReference, so messages still waiting in
     * the queue do not keep a closed fragment from being garbage collected.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it,
         * so this must be built on a thread that has one, normally the main thread.
         */
        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only what == 1 is acted on. Every other message is passed to the base class and
         * otherwise ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                WeakReference<OldSpecialDetailFragment> ref = fragmentRef;
                // If the fragment has already been collected, the message is dropped and the
                // pending indexes stay as they were.
                if (ref != null && ref.get() != null) {
                    // Play the pending songs, then clear the queue
                    for (Integer index : fragmentRef.get().pendingPlayIndexes) {
                        // Each entry is used as a position in songAdapter, so it must be within
                        // the adapter's current count. The item there must be a KGMusicForUI, or
                        // the cast throws.
                        KGMusicForUI item = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(index);
                        // A PlaybackException is caught per song, so one failure is logged and the
                        // remaining indexes are still played.
                        try {
                            PlaybackServiceUtil.playSong(
                                    fragmentRef.get().getContext().getApplicationContext(),
                                    item,
                                    false,
                                    fragmentRef.get().getPagePath(),
                                    fragmentRef.get().getContext().getMusicFeesDelegate()
                            );
                        } catch (com.zaltatro.common.exceptions.PlaybackException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is cleared after the loop whether or not every song played. An
                    // index queued before this message is handled is played once and not repeated
                    // by a later message.
                    fragmentRef.get().pendingPlayIndexes.clear();
                }
            }
        }
    }
    /**
     * Static, so one map is shared by every instance of this fragment and lasts as long as the
     * class is loaded.
     */
    private static final HashMap<Integer, String> defaultImageUrls = new HashMap<>();
    private static final String TAG = OldSpecialDetailFragment.class.getSimpleName();
    /**
     * Always null. Code using it as a view must handle the null.
     */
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
    private long listUserId;
    private String createTime;
    private String specialCoverImg;
    private String bannerUrl;
    private String fromPage;
    private Playlist playlist;
    protected MagazineRepository repository;
    private String pagePathPrefix;
    private int listType;
    private int currentTab;
    private com.zaltatro.framework.netmusic.model.NetMusicModel netMusicModel;
    private boolean forceRefresh;
    private MarqueeTextView marqueeTitle;
    private com.zaltatro.android.musiczone.model.MusicZoneModel.Entry musicZoneEntry;
    private com.zaltatro.android.netmusic.bills.special.model.SpecialModel specialModel;
    private int downloadingCount;
    private LinearLayout bottomBar;
    private LinearLayout batchPlayView;
    private LinearLayout collectButtonView;
    private LinearLayout downloadButton;
    private SkinBasicTransIconBtn collectButton;
    private SkinBasicTransIconBtn shareButton;
    private int cachedTotal;
    private boolean downloading;
    private int currentDownloadSize;
    private boolean adFinished;
    private AdProtocol.AdInfo adInfo;
    private boolean adTimerDone;
    private boolean adTimerStarted;
    private CountDownTimer adCountDownTimer;
    private boolean autoPlay;
    private boolean autoRefresh;
    private boolean isAutoPlay;
    private KGScrollHeadListener listScrollListener;
    private KGScrollHeadListener alternateScrollListener;
    private DiscoveryBottomAdLayout bottomAdLayout;
    private View batchBar;
    private LinearLayout downloadContainer;
    private TextView commentCountText;
    private int adCount;
    private TextView collectCountText;
    private TextView creatorName;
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
    private long favoriteCount;
    private com.zaltatro.android.netmusic.bills.comment.presenter.CommentPresenter commentPresenter;
    private View commentEntryView;
    private com.zaltatro.android.netmusic.bills.special.collect.presenter.CollectPresenter collectPresenter;
    private View headerContainer;
    private View headerContent;
    private SpecialDetailView specialDetailView;
    private SpecialDetailView floatingDetailView;
    private View detailDivider;
    private Bitmap cachedBitmap;
    /**
     * A CountDownLatch cannot be reset. Once it reaches zero, a new latch is needed for another
     * wait.
     */
    private CountDownLatch imageLoadLatch;
    private l loadSubscription;
    private l detailSubscription;
    private ViewGroup adContainer;
    private KGTransTextView transTitleText;
    private boolean headBgReady;
    private int colorChangeLimit;
    View contentView;
    private PopupDialog popDialog;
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
    PopupDialog deleteDialog;
    l songsSubscription;
    l albumSubscription;
    private StatisticsDelegate statisticsHelper;
    private ListDelegate.Controller loadMoreController;
    private SongListAdapter songAdapter;
    private com.zaltatro.android.netmusic.bills.adapter.SpecialAlbumAdapter albumAdapter;
    private View loadingView;
    private MainHandler uiHandler;
    private PlaybackHandler playbackHandler;
    private String sourcePath;
    private int playlistId;
    private String listTitle;
    private String listIntro;
    private Context appContext;
    private View refreshView;
    /**
     * Final, so it is assigned exactly once during construction and never changes for this
     * fragment.
     */
    private final String pageKey;
    private int sortType;
    /**
     * The field is final, but the list it refers to can still be changed. Only the reference is
     * fixed.
     */
    private final List<KGMusicForUI> musicList;
    private int listSource;
    private long lastActionTime;
    private int cloudVersion;
    private int versionCode;
    private int pendingFavoriteId;
    private int specialType;
    private boolean favoriteFlagSet;
    private boolean dataLoaded;
    private boolean fromDiscovery;
    private boolean isDownloadAll;
    private boolean albumFirstLoad;
    private NetworkTask networkRequest;
    private boolean headBgBlurring;
    private boolean isNewDownload;
    private boolean albumRefreshed;
    private GuestSpecialListEntity guestSpecialList;
    private String sourceName;
    private int listPosition;
    private LayoutInflater inflater;
    private boolean albumPending;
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
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without extra
     * locking. It does not make check-then-set sequences atomic.
     */
    private volatile boolean imageLoading;
    private boolean titleShown;
    private boolean guestMode;
    private int titleAlpha;
    private com.zaltatro.android.common.widget.popup.PopupHelper moreMenu;
    private com.zaltatro.android.common.widget.popup.PopupHelper sortMenu;
    private DiscoveryBottomAdLayout.AdListener adListener;
    Long startTime;
    private long adStartTime;
    /**
     * These message ids are final, so each is set once per instance during construction. A handler
     * dispatching on them should use the same fields.
     */
    private final int msgLoadSongs;
    private final int msgLoadAlbum;
    private final int msgLoadDetail;
    private final int msgRefreshHeader;
    private final int msgUpdateCollect;
    private final int msgUpdateComment;
    private final int msgShowAd;
    private final int msgHideAd;
    private ViperMagazineBottomLayout.Listener magazineListener;
    /**
     * Final, so the same receiver object is used for both registering and unregistering. The
     * receiverRegistered flag records which state it is in.
     */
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
     * Public because PlaybackHandler reads and clears it. Its entries are positions in
     * songAdapter, played in list order.
     */
    public List<Integer> pendingPlayIndexes;
    private TitleBarDelegate.Callback titleCallback;
    private long lastClickTime;
    private final View.OnClickListener headerClickListener;
    private List<KGSong> similarSongs;
    private int recommendIndex;
    private boolean recommendLoaded;
    private com.zaltatro.android.netmusic.bills.adapter.SpecialAlbumAdapter.Callback albumItemListener;
}
