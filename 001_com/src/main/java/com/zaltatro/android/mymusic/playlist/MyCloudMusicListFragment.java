/*
 * Shows one playlist as a draggable, searchable song list under a collapsing header, and keeps it
 * in step with playback, download, login and playlist broadcasts. onActivityCreated reads the
 * arguments and builds two handlers: dataHandler on the main looper, run by handleUiMessage, and
 * uiHandler on the work looper, run by handleLoadMessage. It then wires the delegates and views
 * and posts load message 3. That message resolves the playlist row, loads songs from the server or
 * the local database, converts them and passes them to the main looper, where message 1 binds the
 * adapter. musicList, also reached as allSongs, is the one full list that loading, search, edit
 * mode and sorting all share.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.mymusic.widget.SortPopupDialog;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectAvatarHolder;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import java.util.ArrayList;
import android.app.Activity;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;
import de.greenrobot.event.EventBus;
import rx.functions.Action1;
import android.graphics.drawable.Drawable;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.PlayModeSortDelegate;
import com.zaltatro.android.common.widget.CommonPopupMenu;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.util.Log;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import java.util.Random;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.utils.FavoriteUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.bills.comment.model.BillCommentEvent;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.easytrace.task.SwitchStateTask;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager.QueryCallback;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.framework.apm.trace.PageTracker;
import com.zaltatro.glide.ColorFilterTransformation;
import rx.Subscription;
import android.text.Spanned;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.widget.PaddedImageSpan;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.hw.app.util.ViperUtils;
import android.os.SystemClock;
import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mymusic.model2.PlaylistHolder;
import com.zaltatro.android.musiczone.playlist.PlaylistLoader;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.framework.mymusic.cloud.CloudMusicListRequest;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * This one class holds the page's views and state. It is the click listener for every header and
 * bar button, the host of the locate-playing-song view and the title bar's share listener. It is
 * also the View2 side of PlaylistContract, which the comment presenter calls back with comment and
 * play counts. isSelected reports whether dragging changed the song order, and getThisPage returns
 * page number 21.
 */
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2,
        Selectable, FragmentHost {

    // Forwards drag events to the fragment while it is still alive, without holding it strongly.
    private static class DragStateListener implements DragSortListView.DragActionListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Every drag callback here makes the same three checks before it forwards: a reference, a
         * referent and isAlive. A callback that arrives after the fragment was collected or closed
         * is dropped. Start-like callbacks pass the item position to longClickItem, and end-like
         * ones call disableSlide.
         */
        public void onItemLongClick(int position) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(position);
            }
        }

        public void onSlideDisabled() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

        /**
         * Forwards the position to longClickItem exactly as a long press does; this callback
         * removes no song from the list.
         */
        public void remove(int which) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(which);
            }
        }

        public void onRemoveCanceled() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

        @Override
        public void onStartDrag(int position) {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(position);
            }
        }

        @Override
        public void onStopDrag() {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

		/**
		 * These two methods read common, not fragmentRef. They return at once unless common holds
		 * a live fragment.
		 */
		public void onLongPress(int position) {
			if (common == null || common.get() == null
					|| !common.get().isAlive())
				return;
			common.get().longClickItem(position);
		}

		public void onDragStart() {
			if (common == null || common.get() == null
					|| !common.get().isAlive())
				return;
			common.get().disableSlide();
		}

		private WeakReference<MyCloudMusicListFragment> common;

        public void e_(int mSelectPosition) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).longClickItem(mSelectPosition);
            }
        }

        public void a() {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).disableSlide();
            }
        }

		public void onItemLongPress(int position) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().longClickItem(position);
				}
			}
		}

		public void onDragEnd() {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().disableSlide();
				}
			}
		}

        public void onDisableSlide() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

        public void onDragState(int item) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).longClickItem(item);
            }
        }
    }

    /**
     * Passes each from/to pair from the drag-sort list to moveSong while the fragment is alive.
     * Every method here does the same thing under a different callback name.
     */
    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void onDrop(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }

        @Override
        public void drop(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }

		private WeakReference<MyCloudMusicListFragment> common;

        public void a_(int from, int to) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).moveSong(from, to);
            }
        }

        public void onMove(int from, int to) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).moveSong(from, to);
            }
        }

        public void onItemMove(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }
    }

    /**
     * onActivityCreated builds this handler on the main looper and stores it as dataHandler, so
     * handleUiMessage runs on the main thread and only while the fragment is alive. Messages that
     * arrive later are dropped.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(message);
            }
        }

		private WeakReference<MyCloudMusicListFragment> my;
    }

    // Unlike the other handler, this one delivers messages even when the fragment is no longer alive.
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * onActivityCreated builds this handler on getWorkLooper() and stores it as both uiHandler
         * and workHandler, so handleLoadMessage does the database and network work away from the
         * view code. The only check is that the fragment object still exists.
         */
        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleLoadMessage(message);
            }
        }


		private WeakReference<MyCloudMusicListFragment> common;
    }

    private static final String sEmptyHint = null;
    private static final String sErrorHint = null;
    private static final MessageDialog sDialog = null;
    /**
     * Local database id of the playlist. 0 means not yet resolved; load messages 3 and 8 then look
     * it up from the list user and list id.
     */
    private int playlistId;
    private String playlistName;
    private String userName;
    private String intro;
    private Context context;
    private View contentView;
    private View loadingBar;
    private ImageView coverImage;
    private View emptyView;
    private View refreshView;
    private ImageLoader imageLoader;
    /**
     * Set from the loaded row's getPlaylistId when a user is logged in. A value above zero marks
     * the list as saved locally, which sends later loads to the database.
     */
    private int songCount;
    /**
     * Source of the list. 2 treats the owner as a singer: the owner link opens the singer page,
     * 未知歌手 is the fallback name, and user info loading and sharing by owner id are off. 0 hides
     * the owner link arrow.
     */
    private int listSource;
    private long lastUpdateTime;
    /**
     * Prefix of the statistics source path for collected lists opened from outside the my page; it
     * defaults to 未知来源.
     */
    private String listSourcePath;
    private Playlist playlist;
    public TextView titleView;
    private int coverHeight;
    /**
     * Creator's user id. 0 means unknown, which makes loadInitialData fetch the playlist info from
     * the server.
     */
    private long listUserId;
    private int headerOffset;
    private int scrollOffset;
    private LayBtnTextView followButton;
    private SortPopupDialog sortPopupDialog;
    private View editModeBar;
    private View editAllView;
    private View commentLayout;
    private View commentView;
	private View headerListBar;
    private View collectContentView;
    private SkinBasicTransIconBtn backButton;
    private View collectViewGroup;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn actionButton;
    private View headerContainer;
    private View createNewView;
    private View topDivider;
    private int filterType;
    private String searchKeyword;
    private int lastPosition;
    private View bottomBar;
    private View footerView;
    private String extraInfo;
    private Bundle arguments;
    private View headerView;
    private float touchMoveY;
    private float headerAlpha;
    private float titleAlpha;
    private ImageView playModeIcon;
    private TextView playModeText;
    private View playModeView;
    private Button playAllButton;
    private boolean isPlayModeEnabled;
    private TextView songCountView;
    private TextView fromLabelView;
    private View sortButton;
    private TextView sortLabelView;
    private View downloadView;
    private View manageView;
    private View editBarDivider;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private View guideView;
    private ImageView guideIcon;
    private TextView guideText;
    private View headBarView;
    private View headBarDivider;
    private View emptyHintView;
    private Button retryButton;
    private Bitmap coverBitmap;
    private RelativeLayout coverLayout;
    private LinearLayout authorLayout;
    private TextView authorNameView;
    private ImageView forwardArrowView;
    private TextView descriptionView;
    private View descriptionLayout;
    private View tagLayout;
    private LinearLayout tagContainer;
    private TextView tagView;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    public TextView countView;
    private WeakMessageHandler messageHandler;
    private TextView collectCountView;
    private TextView shareCountView;
    private ImageView likeImageView;
    private SkinMainFramLyout headerLayout;
    private View headerBackground;
    private TextView userNameView;
    private HeadImgView headImgView;
    private LayBtnTextView shareButton;
    private int visibleStart;
    private int visibleCount;
    private Subscription subscription;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker tracker;
    ImageView bgImageView;
	Subscription headBgSubscription;
    ImageView maskImageView;
    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    private PlaylistSongAdapter adapter;
    private SpecialCollectAvatarHolder collectDelegate;
    private PlaylistCommentPresenter commentPresenter;
    private View headerContentView;
    private LinearLayout listContainer;
    private View loadFailView;
    private View noNetView;
    private Button refreshButton;
    private ListHandler listHandler;
    /**
     * Kind of list. 0 sets the play source 自建歌单 and any other value sets 收藏歌单. 2 also drops the
     * per-row remove action and labels the owner as singer.
     */
    private int listType;
    private final String userPositionKey;
    private final String playlistPositionKey;
    private int mode;
    /**
     * 0 turns on drag sorting and the local-song count in the header. The value is also the
     * adapter's display mode.
     */
    private int sourceType;
    /**
     * The full loaded song list, replaced on the main looper after each load. allSongs refers to
     * this same object, so the search filters always see the latest load.
     */
    private final List<KGMusicForUI> musicList;
    /**
     * Order of the songs when edit mode began. saveSortedPlaylist compares the edited order
     * against it and clears it afterwards.
     */
    private final List<KGMusicForUI> cachedList;
    /**
     * Song list shown again by main message 31 during search.
     */
    private List<KGMusicForUI> displayList;
    private boolean isAutoPlay;
    private int cloudListId;
    private long cloudUserId;
    private int localMusicCount;
    private int deleteCount;
    private int pendingOp;
    private String listUserPicPath;
    private int versionCode;
    private int playModeIndex;
    private boolean isSearchMode;
    private boolean canShare;
    /**
     * Set while a collect is waiting for a login. A later finish_login broadcast keeps or clears
     * it, and cloud_music_saved finishes the collect.
     */
    private boolean loginResultPending;
    private boolean hasSortChange;
    private boolean isEditMode;
    private NetworkResponse netResponse;
    /**
     * True between a tap on a row and the next metachanged broadcast.
     */
    private boolean isPlayChanged;
    private boolean headerHidden;
    private boolean isNeedRefresh;
    private boolean isSearchEnabled;
    private boolean hasPlayMode;
    /**
     * Adapter position last started from this page, or -1.
     */
    private int currentPlayPosition;
    private boolean isSearchLogged;
    private TitleAlphaHelper coverHelper;
    private TitleAlphaHelper headerAlphaController;
    private boolean isDialogShowing;
    /**
     * True after a drag moved a song to a new place. saveSortedPlaylist writes the order only when
     * it is set.
     */
    private boolean isEditSorted;
    private boolean isDataLoaded;
    /**
     * Highlight spans per song id, name first and singer second. Search start and the highlight
     * writers lock on the map itself, because the filter runs on the work looper.
     */
    protected HashMap<Long, List<SpannableString>> highlightMap;
    private String currentKeyword;
    private Space headerSpace;
    private int lastSelectedIndex;
    private int sortMode;
    private boolean isFirstLoad;
    private boolean isGuest;
    private GuestSpecialListEntity guestSpecialList;
    private boolean isCoverLoaded;
    private boolean isDragging;
    private int dragIndex;
    private DragSortListView.DragActionListener dragCallback;
    private int createListId;
    String sourceName;
    /**
     * Named copies of the message codes, assigned at the end of the constructor. The handler
     * switches use the literal numbers.
     */
    private final int msgLoadData;
    private final int msgLoadComplete;
    private final int msgLoadFailed;
    private final int msgRefreshList;
    private final int msgUpdateCount;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgShowEmpty;
    private final int msgUpdateHeader;
    private final int msgUpdateCover;
    private final int msgDeleteSongs;
    private final int msgSortSongs;
    private final int msgSaveSort;
    private final int msgShowToast;
    private final int msgRefreshAdapter;
    private final BroadcastReceiver playlistReceiver;
    private final int msgLoadCloud;
    private final int msgLoadCloudComplete;
    private final int msgSyncPlaylist;
    private final int msgSyncComplete;
    private final int msgUpdatePlayMode;
    private final int msgShowGuide;
    private final int msgHideGuide;
    private final int msgLoadUserInfo;
    private final int msgUpdateUserInfo;
    private final int msgLoadComments;
    private final int msgUpdateComments;
    private final int msgLoadCollect;
    private final int msgUpdateCollect;
    private final int msgShowDialog;
    private final int msgDismissDialog;
    private final int msgUpdateFollow;
    private final int msgLoadBackground;
    private final int msgUpdateBackground;
    private final int msgScrollToPosition;
    private final int msgCheckKtv;
    private List<Integer> pendingSongIds;
    private ListDelegate.ListDelegateCallback listCallback;
    private SearchDelegate.SearchTextCallback searchTextCallback;
    private SearchDelegate.SearchStateCallback searchStateCallback;
    private SearchDelegate.SearchInputListener searchCallback;
    /**
     * Blur radius for the cover background in blurHeadBackground; the constructor sets 40.
     */
    int blurRadius;
    private int headerHeight;
    private final View.OnClickListener headerClickListener;
    private int titleBarHeight;
    public AbsListView.OnScrollListener scrollListener;
    private int firstVisibleItem;
    private int visibleItemCount;
    private final DownloadManager.DownloadListener downloadCallback;
    private String titleText;
    private String subtitleText;
    private Context appContext;
    /**
     * An ImageLoader whose cache onFragmentStop clears.
     */
    private ImageLoader loadingDialog;
    /**
     * Height of the header, from singer_detail_head_height, set in updateTitleBarHelpers.
     */
    private int headHeight;
    /**
     * The update bar inside the list header. While it is visible, the sticky-bar threshold in
     * onScroll moves up by mPendingPos.
     */
    private View mHeaderContainer;
    private int mFilterType;
    public View headerView2;
    private float moveY;
    private float upX;
    private float upY;
    private TextView tipText;
    private View tipView;
    private float downX;
    private float downY;
    private float moveX;
    /**
     * Header top below which the sticky bar shows: the title bar height, plus the status bar
     * height on SDK 19 and later.
     */
    private int mVisibleStart;
    private int bottomBarHeight;
    ApmDataTracker statistics;
    /**
     * The locate-playing-song delegate. Its scrolling flag is set from touches and from the list's
     * scroll state.
     */
    private LocationViewDelegate.LocalLocationDelegate dragDelegate;
    private View loadingView;
    /**
     * Last header top seen by onScroll; it lets onScroll skip alpha updates when the header has
     * not moved.
     */
    private int lastHeaderTop;
    private final String unknownUserName;
    private final String unknownSingerName;
    private int mMode;
    private int sourceMode;
    private int listVersion;
    private int cloudPlaylistId;
    private int selectedCount;
    private boolean isRefreshing;
    /**
     * Stops a second info dialog opening while one is shown.
     */
    private boolean isInfoDialogShowing;
    private NetworkResponse mNetTask;
    private boolean hasLoaded;
    private boolean cloudMusicSaved;
    private boolean fromDiscovery;
    /**
     * Set from the fromImport argument. Together with hasLoaded, it makes an empty list show the
     * loading bar instead of the empty page; showListState clears it.
     */
    private boolean isAddingSongs;
    private int pendingPosition;
    /**
     * Makes the first list display send statistic 42127 with the song count, once only.
     */
    private boolean isAutoLoad;
    private boolean allLoaded;
    protected HashMap<Long, List<SpannableString>> highlightCache;
    private Space footerSpace;
    private boolean isSearchScrolling;
    private boolean fromPersonalCenter;
    private int listType2;
    private DragSortListView.DragTouchListener dragTouchListener;
    String identifier;
    String mLabel;
    private final int handlerCode1;
    private final int handlerCode2;
    private final int handlerCode3;
    private final int handlerCode5;
    private final int handlerCode7;
    private final int handlerCode8;
    private final int handlerCode9;
    private final int handlerCode10;
    private final int handlerCode11;
    private final int handlerCode12;
    private final int handlerCode13;
    private final int handlerCode14;
    private final int handlerCode15;
    private final int handlerCode16;
    private final int handlerCode17;
    private final int dataCode1;
    private final int dataCode2;
    private final int dataCode3;
    private final int dataCode4;
    private final int dataCode5;
    private final int dataCode6;
    private final int dataCode7;
    private final int dataCode8;
    private final int dataCode9;
    private final int dataCode12;
    private final int dataCode14;
    private final int dataCode15;
    private final int dataCode16;
    private final int dataCode17;
    private final int dataCode18;
    private final int dataCode19;
    private final int dataCode20;
    private final int dataCode21;
    private final int dataCode22;
    private final int dataCode23;
    private List<Integer> checkedPositions;
    private ListDelegate.ListDelegateCallback itemClickListener;
    private SearchDelegate.SearchClearListener mDeleteCallback;
    private SearchDelegate.SearchCallback mShareCallback;
    /**
     * Also stored as headerClickListener and set as the avatar's click listener.
     */
    private final View.OnClickListener footerClickListener;
    /**
     * Height of the update bar, from playlist_update_layout_height.
     */
    private int mPendingPos;
    private int dragFromPosition;
    private int dragToPosition;
    private final DownloadManager.DownloadListener downloadListener;

    /**
     * Turns off the list's slide while a row is dragged; each method does this under a different
     * callback name.
     */
    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void drag(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                // no slide line while an item is being dragged
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }

        public void a(int i, int i2) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }

        public void onDragStart(int item, int lastPosition) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    /**
     * Sets field defaults and creates every listener object before any view exists; the listeners
     * reach views only when called, after onActivityCreated. fromDiscovery starts true, so a list
     * counts as a discovery list unless the from_discovery argument says otherwise.
     */
    public MyCloudMusicListFragment() {
        unknownUserName = "未知用户";
        unknownSingerName = "未知歌手";
        mMode = 0;
        currentPlayPosition = -1;
        musicList = new ArrayList<>(0);
        cachedList = new ArrayList<>(0);
        displayList = new ArrayList<>();
        headerHidden = false;
        sourceMode = 0;
        listUserId = 0L;
        listVersion = 0;
        cloudPlaylistId = 0;
        listType = 0;
        listSourcePath = "未知来源";
        listSource = 1;
        selectedCount = 0;
        isDialogShowing = false;
        isRefreshing = false;
        isInfoDialogShowing = false;
        canShare = false;
        loginResultPending = false;
        mNetTask = null;
        hasLoaded = true;
        isAutoPlay = false;
        cloudMusicSaved = true;
        fromDiscovery = true;
        isAddingSongs = false;
        pendingPosition = -1;
        isAutoLoad = true;
        coverHelper = new TitleAlphaHelper();
        headerAlphaController = new TitleAlphaHelper();
        allLoaded = false;
        isPlayChanged = false;
        isSearchMode = false;
        highlightCache = new HashMap<>();
        searchKeyword = null;
        footerSpace = null;
        headerOffset = 0;
        firstVisibleItem = 0;
        isSearchScrolling = false;
        fromPersonalCenter = false;
        guestSpecialList = null;
        isSearchEnabled = true;
        isNeedRefresh = false;
        listType2 = 0;
        // Marks the locate view as scrolling once a finger moves more than 25 pixels up or down
        // from where it went down. For example, down at y 100 and a move to y 130 gives 30 and
        // sets scrolling, while a move to y 120 does not. It returns false, so the list still
        // receives the touch for scrolling and dragging.
        dragTouchListener = new DragSortListView.DragTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the locate delegate reports no playing song (index -1), the scrolling flag
                // is cleared and the touch is not examined further.
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().getPlayingIndex() == -1) {
                    dragDelegate.setScrolling(false);
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        // At ACTION_UP the gate uses the up point, but the direction tests use the
                        // last ACTION_MOVE point. Both directions set the same flag, so any
                        // vertical travel beyond 25 pixels counts.
                        if (Math.abs(upY - downY) > 25.0F) {
                            if (moveY - downY > 0.0F && Math.abs(moveY - downY) > 25.0F) {
                                dragDelegate.setScrolling(true);
                                break;
                            }
                            if (moveY - downY < 0.0F && Math.abs(moveY - downY) > 25.0F) {
                                dragDelegate.setScrolling(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        moveY = event.getY();
                        if (moveY - downY > 0.0F && Math.abs(moveY - downY) > 25.0F) {
                            dragDelegate.setScrolling(true);
                            break;
                        }
                        if (moveY - downY < 0.0F && Math.abs(moveY - downY) > 25.0F) {
                            dragDelegate.setScrolling(true);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        identifier = "";
        mLabel = "";
        handlerCode1 = 1;
        handlerCode2 = 2;
        handlerCode3 = 3;
        handlerCode5 = 5;
        handlerCode7 = 7;
        handlerCode8 = 8;
        handlerCode9 = 9;
        handlerCode10 = 10;
        handlerCode11 = 11;
        handlerCode12 = 12;
        handlerCode13 = 13;
        handlerCode14 = 14;
        handlerCode15 = 15;
        handlerCode16 = 16;
        handlerCode17 = 17;
        // Maps each registered action to a refresh. Work away from the views goes through
        // postUiMessage to handleLoadMessage: 9 reloads songs from the database, and 12 reloads
        // and scrolls. View updates go through postDataMessage to handleUiMessage. The two
        // playlist-specific actions are registered only for listType 0 and 1.
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zaltatro.android.music.listchanged".equals(action)) {
                    refreshSongCountHeader();
                } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    String hash = intent.getStringExtra("currentplayhashvalue");
                    String extName = intent.getStringExtra("currentplayextname");
                    // The adapter title is set to the stopped song's hash only when both extras
                    // are present; the count texts are refreshed either way.
                    if (hash != null && extName != null) {
                        adapter.setTitle(hash);
                    }
                    refreshSongCountHeader();
                    refreshSongCountLabel();
                } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                    handleRemoveBroadcast(intent);
                } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                    // Load message 9 rebuilds the song list from the database and hands it to the
                    // main looper without scrolling.
                    postUiMessage(9);
                } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                    int changedId = intent.getIntExtra("playlist_id", -1);
                    // Reacts only when the broadcast names this playlist and its local id is known
                    // (above zero). Message 12 reloads the list and then scrolls to its end.
                    if (playlistId == changedId && playlistId > 0) {
                        postUiMessage(12);
                    }
                } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                    int favPlaylistId = intent.getIntExtra("playlistId", 0);
                    long createUserId = intent.getLongExtra("createUserId", 0L);
                    int createdListId = intent.getIntExtra("createListId", 0);
                    // The page reloads first on every such broadcast. The new cloud id is adopted
                    // only when the broadcast names the same creator and list. For example,
                    // createUserId 7 and createListId 3 match a page whose listUserId is 7 and
                    // createListId is 3, and that page then takes favPlaylistId as its
                    // cloudPlaylistId.
                    refreshPlaylist();
                    if (playlist != null && createUserId > 0L && createListId > 0
                            && createUserId == listUserId && createdListId == createListId) {
                        cloudPlaylistId = favPlaylistId;
                        updateShareState(favPlaylistId);
                    }
                    boolean isDelete = intent.getBooleanExtra("is_delete", false);
                    boolean isCollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                    int cloudResult = intent.getIntExtra("cloudResult", 0);
                    // A toast appears only when a list was collected, not when one was removed.
                    // Result 0 shows the success text, 1 and 2 show the two fee messages, and any
                    // other result shows nothing.
                    if (!isDelete && isCollectPlaylist) {
                        if (cloudResult == 0) {
                            Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                        } else if (cloudResult == 1) {
                            Toast.makeText(getActivity(),
                                    com.zaltatro.viper.R.string.fees_cloud_success_some_need_buy,
                                    Toast.LENGTH_SHORT).show();
                        } else if (cloudResult == 2) {
                            Toast.makeText(getActivity(), com.zaltatro.viper.R.string.fees_cloud_fail_need_buy,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (adapter != null) {
                        int currentPlaylistId = playlistId;
                    }
                } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                    // nothing to refresh for a renamed song
                } else if ("com.zaltatro.viper.playlist_update_success".equals(action)) {
                    // Main message 6 hides the update bar and, outside search, shows the list
                    // again. The reload through load message 9 is added only when the adapter
                    // exists and the playlist id is known.
                    postDataMessage(6);
                    if (adapter != null && playlistId > 0) {
                        postUiMessage(9);
                    }
                } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)
                        || "com.zaltatro.viper.mymusic.fav.earlyfav".equals(action)) {
                    if ((listType == 0 || listType == 1) && adapter != null && playlistId > 0) {
                        postUiMessage(9);
                    }
                    // If a collect was waiting for a login and no cloud copy exists yet, the list
                    // is added to the cloud before the reload. The pending flag is cleared on
                    // every path, so it is used at most once.
                    if (loginResultPending && cloudPlaylistId <= 0) {
                        addListToCloud();
                        refreshPlaylist();
                    } else {
                        refreshPlaylist();
                    }
                    loginResultPending = false;
                } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                        || "com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    // A saved own list (not from discovery, id above zero) rereads the database
                    // through load message 9. Any other list rescans the local files of the songs
                    // already in memory through load message 13.
                    if (adapter != null) {
                        if (!fromDiscovery && playlistId > 0) {
                            postUiMessage(9);
                        } else {
                            postUiMessage(13);
                        }
                    }
                } else if ("com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    postUiMessage(13);
                } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                    // Offline state changes are forwarded only when this playlist is in offline
                    // mode (mMode 1). They go as load message 2, with the hash and state in its
                    // bundle, and earlier such messages stay queued.
                    if (mMode == 1) {
                        String hash = intent.getStringExtra("hashvalue");
                        int state = intent.getIntExtra("state", -1);
                        if (DebugLog.isDebug) {
                            DebugLog.d("当前离线状态:" + state + "-hash:" + hash);
                        }
                        if (hash != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("hash", hash);
                            bundle.putInt("state", state);
                            message.what = 2;
                            message.setData(bundle);
                            sendUiMessage(message, false);
                        }
                    }
                } else if ("com.zaltatro.viper.action.update_list_success_refresh".equals(action)) {
                    postUiMessage(8);
                } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                    postUiMessage(14);
                } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                    // The pending flag survives only when a collect was already waiting and the
                    // login succeeded; any other login result cancels the pending collect.
                    if (loginResultPending && intent.getBooleanExtra("result_login", false)) {
                        loginResultPending = true;
                    } else {
                        loginResultPending = false;
                    }
                } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                    // On logout the share flag and the add entries go, and updateShareState(0)
                    // hides the playing bar. When sourceMode is 0 the page also closes.
                    canShare = false;
                    updateFavEntryVisibility();
                    updateShareState(0);
                    if (sourceMode == 0) {
                        getTitleDelegate().setShareVisible(false);
                        MyCloudMusicListFragment.this.finish();
                    }
                } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                    // Reads the saved row again by the local id, and refreshes the share state
                    // only when its cloud list id equals the page's cloudPlaylistId.
                    Playlist saved = KGPlayListDao.getPlaylistById((long) playlistId);
                    if (saved != null) {
                        int listId = saved.getPlaylistId();
                        if (cloudPlaylistId == listId) {
                            updateShareState(listId);
                        }
                    }
                } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                    // Copies the MV hash and length onto every shown song with the given sid. In
                    // search mode the full list gets the same values, so they survive leaving
                    // search. The list is redrawn only when a shown song matched.
                    if (adapter != null) {
                        List<KGMusicForUI> songList = adapter.getSongList();
                        long sid = intent.getLongExtra("sid", -1L);
                        String mvHash = intent.getStringExtra("hash");
                        long timeLength = intent.getLongExtra("time", -1L);
                        if (songList != null) {
                            boolean found = false;
                            for (KGMusicForUI song : songList) {
                                if (song.getSid() == sid) {
                                    song.setMvHash(mvHash);
                                    song.setMvTime(timeLength);
                                    found = true;
                                }
                            }
                            if (isSearchMode && musicList != null && musicList.size() > 0) {
                                for (KGMusicForUI song : musicList) {
                                    if (song.getSid() == sid) {
                                        song.setMvHash(mvHash);
                                        song.setMvTime(timeLength);
                                    }
                                }
                            }
                            if (found) {
                                refreshAdapter();
                            }
                        }
                    }
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    // Only results tagged by AddToPlaylistFragment change cloudMusicSaved; the
                    // flag extra defaults to true when absent.
                    if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag")
                            .equals(AddToPlaylistFragment.TAG)) {
                        cloudMusicSaved = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag",
                                true);
                    }
                } else if ("com.zaltatro.viper.update_playlist".equals(action)) {
                    postDataMessage(23);
                } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    // After login the sharing flag is set and the header parts that need a user
                    // come back; refreshCloudState(false) leaves the update button hidden.
                    updateFavEntryVisibility();
                    canShare = true;
                    refreshCloudState(false);
                    if (musicList != null && musicList.size() > 0 && sourceMode == 0
                            && UserVipHelper.hasLoginUser()) {
                        getTitleDelegate().setShareVisible(false);
                    }
                } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(action)) {
                    // Load message 17 rereads the playlist row, so the new cover URL is picked up.
                    postUiMessage(17);
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // A song change caused by a tap in this list (isPlayChanged), or one during
                    // search, only redraws the rows. Any other change also scrolls to the playing
                    // song. The flag is reset, so the next change is treated as coming from
                    // elsewhere.
                    if (adapter != null) {
                        if (!isPlayChanged && !isSearchMode) {
                            locatePosition();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    isPlayChanged = false;
                } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                    updateFavEntryVisibility();
                }
            }
        };
        dataCode1 = 1;
        dataCode2 = 2;
        dataCode3 = 3;
        dataCode4 = 4;
        dataCode5 = 5;
        dataCode6 = 6;
        dataCode7 = 7;
        dataCode8 = 8;
        dataCode9 = 9;
        dataCode12 = 12;
        dataCode14 = 14;
        dataCode15 = 15;
        dataCode16 = 16;
        dataCode17 = 17;
        dataCode18 = 18;
        dataCode19 = 19;
        dataCode20 = 20;
        dataCode21 = 21;
        dataCode22 = 22;
        dataCode23 = 23;
        checkedPositions = new ArrayList<>();
        // Handles taps on list rows. Positions from the list include its header views, so each
        // method subtracts getHeaderViewsCount before asking the adapter.
        itemClickListener = new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemLongPress(int position) {
                // Long press opens the song menu only outside edit mode and outside search.
                if (!getEditModeDelegate().isEditing() && !isSearchMode) {
                    adapter.showSongMenu(position);
                }
            }

            @Override
            public void onItemClick(ListView listView, View view, int index, long id) {
                // For example, with two header views a tap on list index 5 is song 3. A negative
                // result is a header, and a result equal to the total size is the footer row; both
                // are ignored.
                final int position = index - getKGPullListDelegate().getListView().getHeaderViewsCount();
                if (position < 0 || position == adapter.getTotalSize()) {
                    return;
                }
                if (listType == 0) {
                    UserVipHelper.setPlaySource("自建歌单");
                } else {
                    UserVipHelper.setPlaySource("收藏歌单");
                }
                KGMusicForUI music = adapter.getSong(position);
                if (DebugLog.isDebug) {
                    DebugLog.d("listItemClick");
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("yabin_listItemClick", "onListItemClick");
                }
                getKGPullListDelegate().refreshAdapter(adapter);
                refreshSongCountHeader();
                refreshSongCountLabel();
                // the clicked song is the one already playing from this list: toggle pause/play
                if ((!fromDiscovery
                        && SettingPreferences.getInstance().getCurrentPlayList() == playlistId
                        && PlaybackServiceUtil.isCurrentSong((KGMusic) music))
                        || (fromDiscovery && isPlaylistSourceMatch(createListId, listUserId)
                        && PlaybackServiceUtil.isCurrentSong((KGMusic) music))) {
                    boolean isFromDiscovery = fromDiscovery;
                    long spfPlayList = SettingPreferences.getInstance().getCurrentPlayList();
                    int currentPlaylistId = playlistId;
                    boolean isSameSong = PlaybackServiceUtil.isCurrentSong((KGMusic) music);
                    DebugLog.log("yabin_listItemClick",
                            "isFromDiscovery=" + isFromDiscovery + "\nSpfPlayList=" + spfPlayList
                            + "\nmPlaylistId=" + currentPlaylistId
                            + "\ncomparePlaySongAndInputSong=" + isSameSong + "\nisSameDiscoveryList="
                            + isPlaylistSourceMatch(createListId, listUserId));
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    // Storing the position lets a second tap on the same playing row take the next
                    // branch instead of restarting the list.
                    currentPlayPosition = position;
                } else if (currentPlayPosition == position
                        && PlaybackServiceUtil.isCurrentSong((KGMusic) music)) {
                    // The row view is looked up by its index among the visible children. When that
                    // gives no view, the clicked view is animated instead.
                    View childView = listView.getChildAt(index - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = view;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("yabin_listItemClick", "mCurrentPlayPosition=" + currentPlayPosition
                                + "ncomparePlaySongAndInputSong="
                                + PlaybackServiceUtil.isCurrentSong((KGMusic) music)
                                + "nview is null?" + (childView == null));
                    }
                    // A second tap on the row already started from here plays the same song once
                    // the fly animation ends, without rebuilding the queue.
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), childView,
                            new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View childView = listView.getChildAt(index - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = view;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("yabin_listItemClick", "view is null?" + (childView == null));
                    }
                    // Any other row starts the whole list from this position after the animation.
                    // The position is stored at once, before playback begins.
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), childView,
                            new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playFromPosition(position, false);
                        }
                    });
                    currentPlayPosition = position;
                }
                // Marks the coming metachanged broadcast as caused by this tap, so the receiver
                // redraws the rows instead of jumping to the song.
                isPlayChanged = true;
            }

            @Override
            public boolean isItemDisabled(int index) {
                int position = index - getKGPullListDelegate().getListView().getHeaderViewsCount();
                if (position == adapter.getTotalSize()) {
                    return true;
                }
                KGMusicForUI music = adapter.getSong(position);
                return music == null || !music.isPlayable();
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {}
        };
        // Routes search input to one of two delegates: type 1 goes to the wrapped delegate in the
        // sticky header bar, any other type to the main search delegate.
        searchCallback = new SearchDelegate.SearchInputListener() {
            @Override
            public void onSearchStop(int type) {
                if (type == 1) {
                    getSearchDelegateWrap().setSearching(false);
                } else {
                    getSearchDelegate().setSearching(false);
                }
            }

            @Override
            public void onTextChanged(String keyword, int type) {
                if (type == 1) {
                    getSearchDelegateWrap().search(keyword);
                } else {
                    getSearchDelegate().search(keyword);
                }
            }

            @Override
            public void onSearchStart(int type) {
                if (type == 1) {
                    getSearchDelegateWrap().showSearchBar();
                } else {
                    getSearchDelegate().enterSearch();
                }
            }

            @Override
            public void onKeyInput(char key, int type) {
                // The character 'e' is handled as a delete key; every other character is typed
                // into the search text.
                if (key != 'e') {
                    if (type == 1) {
                        getSearchDelegateWrap().inputKey(key, true);
                    } else {
                        getSearchDelegate().inputKey(key, true);
                    }
                } else if (type == 1) {
                    getSearchDelegateWrap().deleteKey();
                } else {
                    getSearchDelegate().deleteKey();
                }
            }
        };
        // Clearing goes to the same delegate that the type names.
        mDeleteCallback = new SearchDelegate.SearchClearListener() {
            @Override
            public void onClear(int from, int type) {
                if (type == 1) {
                    getSearchDelegateWrap().clearInput();
                } else {
                    getSearchDelegate().clearInput();
                }
            }
        };
        // Answers the search delegates. Letter searches filter by pinyin index and text searches
        // by name. Closing search restores the normal page, and clearing the text shows the full
        // list while search stays open.
        mShareCallback = new SearchDelegate.SearchCallback() {
            @Override
            public void onLetterSearch(String keyword) {
                startIndexSearch(keyword);
            }

            @Override
            public void onTextSearch(String keyword) {
                startTextSearch(keyword);
            }

            @Override
            public void onSearchClosed() {
                exitSearchMode();
            }

            @Override
            public void onSearchCleared() {
                restoreFullList(false);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic music) {}

            @Override
            public void onCancel() {}
        };
        blurRadius = 40;
        scrollOffset = 0;
        // Opens the playlist info dialog from the avatar. isInfoDialogShowing blocks a second
        // dialog until the first is dismissed, and nothing opens before the playlist row has
        // loaded.
        footerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isInfoDialogShowing && playlist != null) {
                    resetSearchInput();
                    isInfoDialogShowing = true;
                    if (listType == 0 || listType == 1) {
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 30);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", StringUtils.resolveIconPath(playlist.getImageUrl(0), 0));
                    bundle.putString("imageurl", playlist.getImageUrl(0));
                    bundle.putString("description", playlist.getIntroduction());
                    bundle.putString("mTitle", playlist.getName());
                    bundle.putString("USER_NAME", userName);
                    // The dialog type is TYPE_FAVORITE only for the list named 我喜欢; every other
                    // name uses TYPE_MINE.
                    if (!"我喜欢".equals(playlistName)) {
                        bundle.putInt("type", BillInfoDetailDialog.TYPE_MINE);
                    } else {
                        bundle.putInt("type", BillInfoDetailDialog.TYPE_FAVORITE);
                    }
                    bundle.putInt("createListId", createListId);
                    bundle.putInt("cloudListId", cloudListId);
                    bundle.putLong("cloudUserId", cloudUserId);
                    bundle.putInt("playlistId", playlistId);
                    bundle.putLong("listUserId", listUserId);
                    bundle.putInt("playtype", mFilterType);
                    bundle.putInt("listSource", listSource);
                    bundle.putInt("listType", listType);
                    bundle.putString("tags", playlist.getTagStr());
                    // For own lists opened with sourceMode 0 or 1, the playlistId entry is
                    // overwritten with the row's getPlaylistId value.
                    if ((sourceMode == 0 || sourceMode == 1) && listType == 0) {
                        bundle.putInt("playlistId", playlist.getPlaylistId());
                    }
                    BillInfoDialog dialog = new BillInfoDialog(MyCloudMusicListFragment.this, bundle,
                            getSourcePath(), playlist.getTagStr());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isInfoDialogShowing = false;
                        }
                    });
                    dialog.show();
                }
            }
        };
        mPendingPos = 0;
        // Drives the sticky header and the locate view from list scrolling; scroll state changes
        // during edit mode are ignored.
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (getEditModeDelegate().isEditing()) {
                    return;
                }
                // During search, a scroll started by the page itself (isSearchScrolling) only
                // hides the keyboard until the list is idle. Any other scroll state change clears
                // the search input and its focus.
                if (isSearchMode) {
                    if (isSearchScrolling) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            isSearchScrolling = false;
                        }
                        if (getSearchDelegateWrap() != null) {
                            getSearchDelegateWrap().hideKeyboard();
                        }
                    } else {
                        resetSearchInput();
                    }
                } else if (getLocationViewDeleagate() != null) {
                    // Outside search, the locate view is told whether the list is moving and where
                    // the playing song now is.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        dragDelegate.setScrolling(false);
                    } else {
                        dragDelegate.setScrolling(true);
                    }
                    getLocationViewDeleagate().updateLocation(adapter.getSongList());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalItemCount) {
                MyCloudMusicListFragment.this.firstVisibleItem = firstVisible;
                // The last header view marks where the song rows begin; until it is laid out there
                // is nothing to measure.
                View header = view.getChildAt(getKGPullListDelegate().getListView().getHeaderViewsCount() - 1);
                if (header == null) {
                    return;
                }
                int top = header.getTop();
                int offset;
                // While the update bar in the header is visible, its height (mPendingPos) is taken
                // off the threshold, so the sticky bar appears that much earlier.
                if (mHeaderContainer != null && mHeaderContainer.getVisibility() == View.VISIBLE) {
                    offset = mPendingPos;
                } else {
                    offset = 0;
                }
                int bottom = mVisibleStart - offset + bottomBarHeight;
                // For example, with mVisibleStart 200 and no update bar: a header top of 150 shows
                // the sticky bar and routes search to its delegate. A top of 250 on the first row
                // hides the bar and routes search to the main delegate, and a top of exactly 200
                // shows the bar.
                if (top < mVisibleStart - offset) {
                    headerLayout.setVisibility(View.VISIBLE);
                    switchSearchCallback(true);
                } else if (top > mVisibleStart - offset && firstVisible == 0) {
                    headerLayout.setVisibility(View.GONE);
                    switchSearchCallback(false);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                    switchSearchCallback(true);
                }
                // Alpha follows the header top only while the first row is on screen. Below the
                // bottom mark (threshold plus bottomBarHeight) only the cover fades and the title
                // stays clear. Between the two marks the title fades in too, and once the header
                // has scrolled away the title is opaque.
                if (top > bottom && firstVisible == 0) {
                    if (lastHeaderTop != top) {
                        lastHeaderTop = top;
                        coverHelper.onScrollChanged(headHeight - top);
                        headerAlphaController.setAlpha(0.0F);
                    }
                } else if (firstVisible == 0) {
                    if (lastHeaderTop != top) {
                        lastHeaderTop = top;
                        coverHelper.onScrollChanged(headHeight - top);
                        headerAlphaController.onScrollChanged(headHeight - top - headerHeight);
                    }
                } else {
                    headerAlphaController.setAlpha(1.0F);
                }
            }
        };
        dragFromPosition = -1;
        dragToPosition = -1;
        // Keeps the in-memory download state of songs in step with the download manager: 2 after a
        // download, 1 after caching, 0 when a cache goes. Hashes are compared without case, and a
        // song already in the target state is left alone.
        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onDownloaded(String hash) {
                boolean changed = false;
                for (int i = 0; i < musicList.size(); i++) {
                    KGMusicForUI music = musicList.get(i);
                    if (hash != null && hash.equalsIgnoreCase(music.getHashValue()) && music.getDownloadState() != 2) {
                        music.setDownloadState(2);
                        changed = true;
                    }
                }
                // Only a real change triggers a refresh: main message 2 after 50 ms re-partitions
                // and rebinds the list, and a cloud_music_download broadcast goes out. Repeat
                // events within 50 ms collapse into one refresh, because the pending message is
                // removed first.
                if (changed) {
                    postDataMessageDelayed(2, 50L);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                }
            }

            @Override
            public void onCacheStateChanged(String hash, boolean success) {
                boolean changed = false;
                for (int i = 0; i < musicList.size(); i++) {
                    KGMusicForUI music = musicList.get(i);
                    if (hash != null && music != null && hash.equalsIgnoreCase(music.getHashValue())) {
                        if (success) {
                            if (music.getDownloadState() != 1) {
                                music.setDownloadState(1);
                                changed = true;
                            }
                        } else if (music.getDownloadState() != 0) {
                            music.setDownloadState(0);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    postDataMessageDelayed(2, 50L);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                }
            }
        };
        // The pieces of this class declare the same fields under other names, in the same order:
        // these take the values and objects of their twins.
        userPositionKey = unknownUserName;
        playlistPositionKey = unknownSingerName;
        allSongs = musicList;
        selectedMusicList = cachedList;
        headerClickListener = footerClickListener;
        downloadCallback = downloadListener;
        msgLoadData = handlerCode1;
        msgLoadComplete = handlerCode2;
        msgLoadFailed = handlerCode3;
        msgRefreshList = handlerCode5;
        msgUpdateCount = handlerCode7;
        msgShowLoading = handlerCode8;
        msgHideLoading = handlerCode9;
        msgShowEmpty = handlerCode10;
        msgUpdateHeader = handlerCode11;
        msgUpdateCover = handlerCode12;
        msgDeleteSongs = handlerCode13;
        msgSortSongs = handlerCode14;
        msgSaveSort = handlerCode15;
        msgShowToast = handlerCode16;
        msgRefreshAdapter = handlerCode17;
        msgLoadCloud = dataCode1;
        msgLoadCloudComplete = dataCode2;
        msgSyncPlaylist = dataCode3;
        msgSyncComplete = dataCode4;
        msgUpdatePlayMode = dataCode5;
        msgShowGuide = dataCode6;
        msgHideGuide = dataCode7;
        msgLoadUserInfo = dataCode8;
        msgUpdateUserInfo = dataCode9;
        msgLoadComments = dataCode12;
        msgUpdateComments = dataCode14;
        msgLoadCollect = dataCode15;
        msgUpdateCollect = dataCode16;
        msgShowDialog = dataCode17;
        msgDismissDialog = dataCode18;
        msgUpdateFollow = dataCode19;
        msgLoadBackground = dataCode20;
        msgUpdateBackground = dataCode21;
        msgScrollToPosition = dataCode22;
        msgCheckKtv = dataCode23;
    }
    /**
     * From the musiclib_id argument. A nonzero value enables comments and collectors, and it is
     * stored as the special id on songs and on recent-play records.
     */
    private int mLastPosition;
    /**
     * From the specialid argument. It is the special id shared when mCurrentMode is 3, and
     * syncPlaylistInfo writes it as the follow count.
     */
    private int mSortMode;
    private String mSearchKeyword;
    private View commonSearchListFootLayout;
    private View mTipBar;
    private TextView searchResultText;
    private Button gotoDiscoveryBtn;
    private View footTipContainer;
    /**
     * Main-looper handler that postDataMessage sends to.
     */
    private WeakMessageHandler dataHandler;
    private TextView mUserNameView;
    private PlaylistCommentPresenter favDelegate;
    /**
     * Work-looper handler that postUiMessage sends to.
     */
    private ListHandler uiHandler;
    String tag;

    /** Supplies the drag scroll speed from the fragment */
    private static class DragScrollHandler implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragScrollHandler(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float dt, long time) {
            // The scroll speed comes from scaleAlpha, or 0 when the fragment is gone.
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                return fragmentRef.get().scaleAlpha(dt, time);
            }
            return 0;
        }

        public float a(float ratio, long time) {
            if (this.fragmentRef == null || this.fragmentRef.get() == null || !this.fragmentRef.get().isAlive()) {
                return 0.0f;
            }
            return this.fragmentRef.get().scaleAlpha(ratio, time);
        }
    }

    public int getPlaylistId() {
        return this.playlistId;
    }

    /**
     * canShare is saved under isLogined. After a restore it replaces the login-based value that
     * onActivityCreated sets.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isLogined", canShare);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the APM report for this page and registers the URL store under the class name, which
     * onDestroy removes. setInt10082(2004) here pairs with setInt10082(2006) in onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = new ApmDataTracker(ApmDataEnum.APM_TING_PLAYLIST);
        statistics.startReport();

        UserVipHelper.setInt10082(2004);

        MusicUrlCache.register(getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUrlCache.unregister(this.getClass().getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.kg_love_playlist_activity, container, false);
        return view;
    }

    /**
     * Order matters. Arguments are read first, because the handlers, delegates and views read
     * them. The handlers come before loading, since loadInitialData posts to uiHandler.
     * initDelegates4 runs before initViews, because initViews finds views in headerView, which
     * initHeaderViews inflates, and initViews runs before the footers because it creates
     * footTipContainer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Login decides canShare unless a saved state carries an earlier value.
        canShare = UserVipHelper.getLoginUserId() != 0L;
        if (savedInstanceState != null) {
            canShare = savedInstanceState.getBoolean("isLogined");
        }

        readArguments();
        dataHandler = new WeakMessageHandler(this, Looper.getMainLooper());
        uiHandler = new ListHandler(this, getWorkLooper());
        // The search, list-status and order messages (18, 20, 26) are load messages too.
        workHandler = uiHandler;

        loadingDialog = new ImageLoader(getContext());
        appContext = getContext().getApplicationContext();
        initDelegates4();
        initViews();
        getTitleDelegate().setTitle(playlistName);
        titleMarquee.setText(playlistName);
        getTitleDelegate().setSearchVisible(false);
        registerForContextMenu(getKGPullListDelegate().getListView());

        // Playback, download, login and playlist broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.viper.song.change.name.success");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        intentFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.viper.playlist_update_success");
        intentFilter.addAction("com.zaltatro.viper.action.update_list_success_refresh");
        intentFilter.addAction("com.zaltatro.viper.action.finish_login");
        intentFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        intentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        intentFilter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.update_playlist");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        // Only own and collected lists listen for the two playlist change actions.
        if (listType == 0 || listType == 1) {
            intentFilter.addAction("com.zaltatro.viper.update_playlist_audio");
            intentFilter.addAction("com.zaltatro.viper.update_playlist_musics");
        }
        BroadcastUtils.registerLocal(playlistReceiver, intentFilter);

        // Registers the onEvent methods; onDestroyView unregisters them.
        EventBus.getDefault().register(this);

        LoginManager.setCurrentPage(19);

        // Lists of type 2 get no remove callback. For other lists the adapter reports a row index,
        // which starts removal of that song after the user confirms.
        adapter = new PlaylistSongAdapter(this, musicList,
                listType != 2 ? new Action1() {
                @Override
                public void call(Object obj) {
                    onIndex((Integer) obj);
                }

                public void onIndex(Integer index) {
                    removeMusicFromPlaylist(index.intValue());
                }
            } : null, 5);

        // Each data change resizes the footer space for the new song count, through main message
        // 33.
        adapter.setDataChangeListener(
                new PlaylistSongAdapter.OnDataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        smoothScrollTo(adapter.getAllCount());
                    }
                });

        adapter.setDisplayMode(sourceType);

        adapter.setShowHeader(listType == 0
                || listType == 1);

        adapter.loadPlaylist(this.playlistId);
        adapter.setSourceTag(getSourcePath());

        // The locate view follows the list and the adapter; enableLocationViewDeleagate registers
        // this fragment as its host for onLocationClick.
        dragDelegate = new LocationViewDelegate.LocalLocationDelegate(
                getListDelegate().getListView(), adapter, false);
        enableLocationViewDeleagate(dragDelegate, this, 2);
        getLocationViewDeleagate().init();

        // Footer view
        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);
        getKGPullListDelegate().getListView().setSlideEnable(false);
        View footerView = getContext().getLayoutInflater().inflate(
                R.layout.playlist_list_foot, null);
        // The footer holds a search result bar and a tip bar; searchResultBar and tipBar point at
        // the same views for the search code.
        commonSearchListFootLayout = footerView
                .findViewById(R.id.common_search_list_foot_layout);
        mTipBar = footerView.findViewById(R.id.common_list_foot_layout);
        searchResultBar = commonSearchListFootLayout;
        tipBar = mTipBar;
        searchResultText = (TextView) footerView
                .findViewById(R.id.search_list_foot_count);
        gotoDiscoveryBtn = (Button) footerView
                .findViewById(R.id.search_list_foot_goto_discovery_btn);

        gotoDiscoveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Song count views in the footer
        titleView = (TextView) footerView.findViewById(R.id.list_size_text);
        headerView2 = footerView.findViewById(R.id.list_local_img);
        countView = (TextView) footerView.findViewById(R.id.list_size_text2);

        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().initFooter();

        getKGPullListDelegate().addFooterView(footTipContainer);
        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);
        // Every drag callback goes through a weak wrapper, so the list does not keep the fragment
        // alive; onDestroyView clears them.
        getKGPullListDelegate().getListView().setDropListener(new DragMoveListener(this));
        getKGPullListDelegate().getListView()
                .setDragScrollProfile(new DragScrollHandler(this));
        getKGPullListDelegate().getListView().setDragActionListener(new DragStateListener(
                this));

        getKGPullListDelegate().getListView()
                .setDragListener(new DragStartListener(this));
        getKGPullListDelegate().getListView().setDragTouchListener(dragTouchListener);

        // Rows can be dragged to reorder only when sourceType is 0.
        if (sourceType == 0) {
            getKGPullListDelegate().getListView().setDragEnabled(true);
        } else {
            getKGPullListDelegate().getListView().setDragEnabled(false);
        }

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

            @Override
            public void onTitleMultiTap(View view) {
                if (getListDelegate() != null) {
                    getListDelegate().scrollToTop();
                }
            }
        });

        initHeaderViews();

        refreshSongCountHeader();
        refreshSongCountLabel();

        // Finishing an edit action, or adding songs, records the list as recently played with its
        // current count.
        getEditModeDelegate().setItemActionListener(new EditModeDelegate.ItemActionListener() {

            @Override
            public void onItemActionDone() {
                saveRecentPlaylist(adapter.getAllCount());
            }
        });

        adapter.setAddedListener(new PlaylistSongAdapter.OnAddedListener() {
            @Override
            public void onAdded() {
                saveRecentPlaylist(adapter.getAllCount());
            }
        });

        // collectContentView is found in createSlideHeaderView, which runs during initDelegates4.
        collectDelegate = new SpecialCollectAvatarHolder(this);
        collectDelegate.bindViews(collectContentView);
        favDelegate = new PlaylistCommentPresenter(this);

        enableRxLifeDelegate();

        loadInitialData();

    }

    /**
     * True only when the from argument is exactly linksource.
     */
    private boolean isFromLinkSource() {
        String from = getArguments().getString("from");
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    /**
     * Starts loading. User info and playlist info run on the task executor alongside load message
     * 3, which does not wait for them. Each posts its own view update when done: main message 8
     * for the owner name, main message 3 for the title.
     */
    private void loadInitialData() {
        boolean loadUserInfo = shouldLoadUserInfo();
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + loadUserInfo);
        }
        if (loadUserInfo) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            });
        }
        // Playlist info is fetched separately unless this is an own list with a known user
        if (sourceType != 0 || listUserId == 0L) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE-MyCloudMusicListFragment", "need get playlist info in a new msg");
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncPlaylistInfo();
                }
            });
        }
        postUiMessage(3);
    }

    /**
     * Fetches user info only while the owner name is empty and the source is not a singer
     * (listSource 2), and only for lists that are not plain own lists or when sharing is on. For
     * example, an own list (sourceType 0, listType 0) with canShare false never fetches, while a
     * collected list with no name does.
     */
    private boolean shouldLoadUserInfo() {
        return (sourceType != 0
                || canShare
                || listType != 0)
                && listSource != 2
                && TextUtils.isEmpty(userName);
    }

    /**
     * Loads the first page of up to 30 collectors, only for lists with a special id and play mode
     * 1 or 3.
     */
    private void loadCollectPage() {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            int playmode = playlist.getPlayMode();
            if (hasPendingFlag() && (1 == playmode || 3 == playmode)) {
                collectDelegate.loadUsers(String.valueOf(playmode),
                        String.valueOf(listUserId), String.valueOf(createListId), 1, 30);
            }
        }
    }

    /**
     * When the page first starts, failReport is called on a report that is already marked
     * reported.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        if (statistics != null && statistics.isReported()) {
            statistics.failReport();
        }
    }

    /**
     * For example, 20 songs of which 5 are local gives 共有20首歌，其中5首 and shows the local icon and
     * second count. With no local songs, or when sourceType is not 0, only the total shows.
     */
    public void refreshSongCountHeader() {
        if (titleView != null) {
            if (sourceType == 0 && localMusicCount > 0) {
                String content = "共有" + adapter.getTotalSize() + "首歌，其中"
                        + localMusicCount + "首";
                titleView.setText(content);
                headerView2.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
            } else {
                String content = "共有" + adapter.getTotalSize() + "首歌";
                titleView.setText(content);
                headerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the total song count into the slide header's count text.
     */
    private void refreshSongCountLabel() {
        String leftContent = "共有" + adapter.getTotalSize() + "首歌";
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameView.setText(leftContent);
    }

    private void showSongCount(int count) {
        String userCount = "共有" + count + "首歌";
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameView.setText(userCount);
    }

    /** Reads the fragment arguments into fields */
    private void readArguments() {
        arguments = getArguments();

        // Present only when the page was opened from a personal center; getSourcePath then uses
        // its list type and begin time.
        guestSpecialList = (GuestSpecialListEntity) getArguments().getParcelable("personal_center_list_data_");
        // Defaults to true when the argument is absent.
        isNeedRefresh = getArguments().getBoolean("is_self_playlist", true);
        createListId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0L);
        playlistName = getArguments().getString("playlist_name");
        intro = getArguments().getString("intro");
        sourceType = getArguments().getInt("source_type");
        listUserId = getArguments().getLong("list_user_id");
        listType = getArguments().getInt("list_type");
        if (listType == 0) {
            UserVipHelper.setPlaySource("自建歌单");
        } else {
            UserVipHelper.setPlaySource("收藏歌单");
        }
        listSource = getArguments().getInt("list_source");
        listSourcePath = getArguments().getString("list_source_path");
        userName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        extraInfo = getArguments().getString("global_collection_id", "");
        mMode = getArguments().getInt("status", 0);
        hasSortChange = getArguments().getBoolean("update");
        versionCode = getArguments().getInt("versionCode");
        listUserPicPath = getArguments().getString("list_user_pix_path");
        mSortMode = getArguments().getInt("specialid");
        isAutoPlay = getArguments().getBoolean("isauto_play", false);

        mSearchKeyword = getArguments().getString("uid");
        mFilterType = getArguments().getInt("type");
        // fromDiscovery keeps its true default unless the argument is given.
        if (getArguments().containsKey("from_discovery")) {
            fromDiscovery = getArguments().getBoolean("from_discovery");
        }
        fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        mLastPosition = getArguments().getInt("musiclib_id");

        if (DebugLog.isDebug) {
            DebugLog.info("test", "传入数据---createListId=" +
                    createListId + ",listUserId=" + listUserId + ",listType=" + listType
                    + ",mPlaylistId=" + playlistId);
        }

        // Debug builds show a warning when the caller left out the global id.
        if (DebugLog.isDebug && TextUtils.isEmpty(extraInfo)) {
            ToastUtils.showToast(getContext(), false, "这个入口跳转歌单详情页没有带入歌单全局id，请补全");
        }
    }
	private View mHeaderView;
	private CommonPopupMenu popupMenu;
	private View barSortBtn;
	private View mEmptyView;
	private LinearLayout mListContainer;
	public View header;

	/**
	 * 播放模式的ImageView
	 */
	private ImageView mAvatarView;

	/**
	 * 播放模式的文本
	 */
	private TextView emptyText;

	/**
	 * 刷新列表
	 */
	private Button mRetryButton;
	private TextView localUpdateTipView;
	private TextView countLabel;
	private View localMusicImage;
	private TextView editTitleView;
	private View cancelView;
	private View barRandomPlayView;
	private View barEditModeView;
	private View checkboxLayout;

	/**
	 * 更新歌单
	 */
	private View barUpdateView;
	private ImageView barRandomIcon;
	private TextView barRandomText;
	private LinearLayout footTipLayout;
	private TextView footTipText;
	private View commonEmptyView;
	private Button retryButton2;
	private int mPageX;
	/**
	 * Page mode. 0 marks the header bar hidden, hides the update button and sets the cancel text
	 * to finish; 3 with a special id shares the special.
	 */
	private int mCurrentMode;
	/**
	 * Current sort code: 1, 2 or 3, from the sort menu's ascending, descending and custom items.
	 * It is read back from the database after each load.
	 */
	private int mDeleteCount;
	/**
	 * Number of songs that partitionSongs filtered out; the foot tip shows it.
	 */
	private int checkedCount;

	/**
	 * Finds the page's fixed views and the list header's buttons. headerView must already exist,
	 * so initHeaderViews has to have run first.
	 */
	private void initViews() {

		View v = findViewById(R.id.common_editmode_line_view);
		v.setVisibility(View.VISIBLE);
		headerAlphaController.setAlpha(0.0F);
		setCoverDrawable(getResources().getDrawable(
				R.drawable.special_fav_avatar_default));
		emptyView = findViewById(R.id.refresh_layout);
		mRetryButton = (Button) findViewById(R.id.btn_refresh);

		headerLayout = (SkinMainFramLyout) findViewById(R.id.common_bar_header_list_edit);
		SkinBasicIconText text = (SkinBasicIconText) headerLayout.findViewById(R.id.local_list_search_img);
		Drawable drawable = getResources().getDrawable(R.drawable.local_search_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		text.setCompoundDrawables(drawable,null,null,null);
		text.applySkin();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
		params.rightMargin=getResources().getDimensionPixelSize(R.dimen.search_icon_margin_right);
		bottomBar = findViewById(R.id.empty_my_love);
		createNewView = bottomBar
				.findViewById(R.id.common_create_new);
		mAvatarView = (ImageView) findViewById(R.id.ic_list_common_bar_header_randomplay);
		emptyText = (TextView) findViewById(R.id.tv_list_common_bar_header_randomplay);
		// mVisibleStart is set to the title bar height here, and updateTitleBarHeight then adds
		// the status bar height on SDK 19 and later.
		mVisibleStart = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.common_title_bar_height);
		updateTitleBarHeight();
		mPendingPos = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.playlist_update_layout_height);
		bottomBarHeight = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.bills_detail_slideheader_bottombar_content_height);
		int commonHeaderBarHeight = getContext().getResources()
				.getDimensionPixelSize(R.dimen.list_common_bar_header_height);
		// Dragging cannot move rows above the title bar and the list bar.
		getKGPullListDelegate().getListView().setDragTop(
				mVisibleStart + commonHeaderBarHeight);
		listContainer = (LinearLayout) findViewById(R.id.content);
		contentLayout = listContainer;
		// Bottom padding keeps the last rows above the bottom bar.
		listContainer.setPadding(0, 0, 0, (int) DisplayUtils.getBottomBarHeight());
		contentView = findViewById(R.id.empty);
		commonEmptyView = findViewById(R.id.common_empty);
		loadingBar = findViewById(R.id.loading_bar);
		retryButton2 = (Button) findViewById(R.id.import_local_audio);
		mHeaderView = headerView
				.findViewById(R.id.list_common_bar_header_randomplay);
		coverImage = (ImageView) headerView
				.findViewById(R.id.ic_list_common_bar_header_addsong);
		commentView = headerView.findViewById(R.id.list_common_bar_header_update_list);
		// 编辑按钮
		editModeBar = headerView
				.findViewById(R.id.list_common_bar_header_editmode);
		editModeBar.setVisibility(View.VISIBLE);

		localUpdateTipView = (TextView) findViewById(R.id.toast_tv);
		countLabel = (TextView) findViewById(R.id.toast_tv2);
		localMusicImage = findViewById(R.id.local_music_img);

		titleMarquee = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
		headerLayout.setOnClickListener(this);
		retryButton2.setOnClickListener(this);
		mHeaderView.setOnClickListener(this);
		editModeBar.setOnClickListener(this);
		commentView.setOnClickListener(this);
		mRetryButton.setOnClickListener(this);

		editAllView = headerView
				.findViewById(R.id.local_music_edit_sort_btn);
		barSortBtn = headerLayout.findViewById(R.id.local_music_edit_sort_btn);
		updateEditButtons(true);

		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindRightGroup(mHeaderView, getSourcePath());
			// 点击播放模式按钮时上报
			getPlayModeDelegate().setClickListener(new PlayModeSortDelegate.ClickCallback() {
				@Override
				public void onClick() {
					PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 2);
				}
			});
		}

		initHeaderBar();
		updateHeaderState();

		footTipContainer = View.inflate(getContext(),
				R.layout.special_detail_list_footview, null);
		footTipLayout = (LinearLayout) footTipContainer
				.findViewById(R.id.footview_tip);
		footTipText = (TextView) footTipContainer
				.findViewById(R.id.footview_tip_text);
		footTipContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				allLoaded = true;
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getListDelegate().setAdapter(adapter);
				refreshSongCountHeader();
				refreshFooterState();
			}
		});
	}

	/**
	 * Maps the chosen menu item to sort code 1, 2 or 3 and passes it to the play-mode delegate. An
	 * empty list only stores the code. Otherwise custom order opens edit mode, and the other two
	 * are stored and followed up by load message 15. Any other item id keeps the previous code.
	 */
	private void applySortMode(int id) {
		if (id == R.id.pop_menu_sorted_by_asc) {
			mDeleteCount = 1;
		} else if (id == R.id.pop_menu_sorted_by_desc) {
			mDeleteCount = 2;
		} else if (id == R.id.pop_menu_sorted_by_custom) {
			mDeleteCount = 3;
		}
		clearTitleState();
		if (adapter == null || adapter.getTotalSize() == 0) {
			KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), mDeleteCount);
		} else {
			saveSortAndRefresh();
		}
	}

	/**
	 * The chosen sort code goes to the play-mode delegate, as the twin page does at this step.
	 */
	private void clearTitleState() {
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().setSortType(mDeleteCount);
		}
	}

	/**
	 * Custom order (3) is stored later, when edit mode ends, by savePlayMode.
	 */
	private void saveSortAndRefresh() {
		// 自定义排序进入编辑模式
		if (mDeleteCount == 3) {
			turnToEditMode();
			reportMenuAction(mDeleteCount);
		} else {
			KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), mDeleteCount);
			postUiMessage(15);
		}
	}

	/**
	 * On SDK 19 and later the status bar height is added to the title bar height; older versions
	 * keep the plain title bar height.
	 */
	private void updateTitleBarHeight() {
		if (DisplayUtils.getSdkInt() >= 19) {
			mVisibleStart = getContext()
					.getResources()
					.getDimensionPixelSize(R.dimen.common_title_bar_height)
					+ DisplayUtils.getStatusBarHeight(appContext);
		}
	}

	/**
	 * Finds the sticky bar's views in headerLayout and sends their clicks to onClick. Its search
	 * area is driven by the wrapped search delegate, while the copy in the list header uses the
	 * main one; switchSearchCallback picks between them as the header scrolls.
	 */
	public void initHeaderBar() {
		// 编辑前的随机播放按钮
		barRandomPlayView = headerLayout.findViewById(R.id.list_common_bar_header_randomplay);
		// 编辑按钮
		barEditModeView = headerLayout
				.findViewById(R.id.list_common_bar_header_editmode);
		barEditModeView.setVisibility(View.VISIBLE);
		// 全选cb
		selectAllCheckBox = (CheckBox) headerLayout.findViewById(R.id.bar_checkbox);
		editTitleView = (TextView) headerLayout
				.findViewById(R.id.common_title_count_text);
		// 完成按钮
		cancelView = headerLayout.findViewById(R.id.list_common_bar_header_cancel);
		checkboxLayout = headerLayout
				.findViewById(R.id.common_editmode_bar_checkbox_layout);
		barUpdateView = headerLayout.findViewById(R.id.list_common_bar_header_update_list);
		barRandomIcon = (ImageView) headerLayout.findViewById(R.id.ic_list_common_bar_header_randomplay);
		barRandomText = (TextView) headerLayout.findViewById(R.id.tv_list_common_bar_header_randomplay);
		checkboxLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		barRandomPlayView.setOnClickListener(this);
		barEditModeView.setOnClickListener(this);
		barUpdateView.setOnClickListener(this);//更新歌单按钮

		headerListBar = headerLayout.findViewById(R.id.common_list_header_bar);
		mListContainer = (LinearLayout) headerListBar.findViewById(R.id.local_music_edit_search_btn);
		mListContainer.setVisibility(View.VISIBLE);
		mListContainer.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View v) {
				enterSearchMode(true);
			}
		});

		mEmptyView = headerLayout.findViewById(R.id.common_search_id);
		mainFrameLayout = headerLayout;
		searchModeView = mEmptyView;
		normalModeView = mListContainer;

		enableSearchDelegateWrap(mShareCallback, 33);
		getSearchDelegateWrap().bindSearchView(mEmptyView);
		getSearchDelegateWrap().setSearchListener(mDeleteCallback);
		getSearchDelegateWrap().setSearchType(2);
		getSearchDelegateWrap().setupSearchBar();
		if (mCurrentMode == 0) {
			((TextView) findViewById(R.id.tv_list_common_bar_header_cancel))
					.setText(R.string.commond_finish);
			((TextView) headerLayout.findViewById(R.id.tv_list_common_bar_header_cancel))
					.setText(R.string.commond_finish);
		}
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindModeGroupWithArrow(barRandomPlayView, getSourcePath());
		}
		updateSearchVisibility();

	}

	/**
	 * For modes other than 0 and 1, the playing bar shows only when there are songs and a
	 * logged-in user. The update button is hidden in every mode.
	 */
	private void updateSearchVisibility() {
		if (mCurrentMode != 0 && mCurrentMode != 1) {
			if (songCount > 0 && UserVipHelper.getLoginUserId() > 0) {
				setPlayingBarVisible(true);
			} else {
				setPlayingBarVisible(false);
			}
		}
		barUpdateView.setVisibility(View.GONE);
	}

	/**
	 * Mode 0 marks the header bar hidden. Mode 1, or songs with a logged-in user, shows the
	 * playing bar, and any other state hides it. The comment entry is hidden in all three cases.
	 */
	public void updateHeaderState() {
		if (mCurrentMode == 0) {
			headerHidden = true;
			commentView.setVisibility(View.GONE);
		} else if (mCurrentMode == 1 || (songCount > 0 && UserVipHelper.getLoginUserId() > 0)) {
			setPlayingBarVisible(true);
			commentView.setVisibility(View.GONE);
		} else {
			setPlayingBarVisible(false);
			commentView.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the update entries and clears headerHidden, which turnToEditMode reads to choose the
	 * edit source type.
	 */
	public void showHeaderBar(){
		commentView.setVisibility(View.VISIBLE);
		barUpdateView.setVisibility(View.VISIBLE);
		headerHidden = false;
	}

	/**
	 * 根据歌曲数与登录状态更新显示
	 *
	 * @param count 歌曲数
	 */
	public void updateShareState(int count) {
		boolean visible = false;
		if (count > 0 && UserVipHelper.getLoginUserId() > 0) {
			visible = true;
		}
		setPlayingBarVisible(visible);
	}

	/**
	 * Blocks repeat taps: the view is disabled and enabled again after timeout milliseconds.
	 */
	private void disableViewBriefly(final View view, int timeout) {
		if (view != null) {
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, timeout);
		}
	}

	/**
	 * Needs a login user, a network and online mode, checked in that order; each failure ends the
	 * share with nothing, a toast or a dialog. Mode 3 with a special id shares the special. Own
	 * and collected lists in mode 0 use the counter-sign sharer after an io-thread lookup of the
	 * cloud list id. Lists with a known owner and list id share by those ids, and the rest share
	 * by cloud user and the looked-up list id.
	 */
	@Override
	public void onShareClick(View v) {
		disableViewBriefly(v, 500);
		if (!UserVipHelper.hasLoginUser()) {
			return;
		}

		if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
			showToastRes(R.string.no_network);
			return;
		}
		if (!LoginManager.isOnline()) {
			DisplayUtils.showOfflineDialog(getContext());
			return;
		}
		resetSearchInput();
		identifier = "";

		mLabel = "";

		// identifier keeps the icon URL and mLabel its sized form; both stay empty when no
		// playlist is loaded.
		if (playlist != null) {
			identifier = playlist.getIconUrl(0);
			mLabel = StringUtils.getSizedImageUrl(
					playlist.getIconUrl(0), 0);
		}

		if (mCurrentMode == 3 && mSortMode > 0) {
			ShareHelper.sharePlaylistSpecial(getContext(), mSortMode,
					playlistName, identifier, mLabel, listUserId,
					createListId, getSourcePath(), userName, null
			);
		} else {
			if (mCurrentMode == 0 && canShare && (this.listType == 0 || this.listType == 1)) {
				Observable.just(Integer.valueOf(playlistId))
						.map(new Func1<Integer, Integer>() {
							@Override
							public Integer call(Integer id) {
								return KGPlayListDao.getListId((long) id.intValue());
							}
						}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Integer>() {
							@Override
							public void call(Integer listId) {
								AbsBaseActivity context = getContext();
								CounterSignPlaylist playlistInfo = new CounterSignPlaylist(
										listId == null ? 0L
												: listId.intValue(), listType,
										userName, cloudUserId);
								// 来源：5 为“我喜欢”，其余歌单为 4
								CounterSignSharer.shareSongs(
										context,
										playlistInfo,
										ShareHelper
												.buildMyPlaylistShareList(
														getContext(),
														playlistName,
														TextHelper
																.stripSizeTag(identifier),
														null, cloudUserId,
														listId.intValue(),
														getSourcePath(), listType,
														userName)
												.setShareSource("2").setCollectType(
														"我喜欢".equals(playlistName) ? "5"
																: "4"),
										null, playlist.getFlag(),playlist.getListType(),
										false);

							}
						});
                // The share click is reported at once, before the asynchronous lookup finishes.
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(
						this.listType, playlistName, 8);
			} else if (!((mCurrentMode == 0 || mCurrentMode == 1) && listType == 0)
					&& listUserId != 0 && createListId != 0 && listSource != 2) {
				ShareHelper.sharePlaylist(getContext(), playlistName,
						identifier, mLabel, listUserId, createListId,
						getSourcePath());
			} else {
				Observable.just(Integer.valueOf(playlistId))
						.map(new Func1<Integer, Integer>() {
							@Override
							public Integer call(Integer id) {
								return KGPlayListDao.getListId((long) id.intValue());
							}
						}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Integer>() {
							@Override
							public void call(Integer listId) {
								ShareHelper.sharePlaylist(getContext(),
										playlistName, identifier, mLabel,
										cloudUserId, listId.intValue(),
										getSourcePath());

							}
						});
			}

		}
	}
    /**
     * Set by a user refresh; load message 3 consumes it to restart the APM report.
     */
    private boolean mIsRefreshing;
    // 0 plays the list as a regular playlist, any other value plays it as a discovery list
    private int listCategory;

    /**
     * Every id except the edit bar's cancel button returns inside the branches below, so only
     * cancel reaches exitEditMode at the end. The import button opens the add-songs page.
     */
    @Override
    public void onClick(View view) {
        Log.e("mydebug", String.format("v.id:....%xd", Integer.valueOf(view.getId())));
        ClickEventTrace.reportCommonBar(view.getId(), getSourcePath(), this.listType, this.playlistName);
        Bundle extras = new Bundle();
        int id = view.getId();
        if (id != R.id.list_common_bar_header_cancel) {
            if (id != R.id.import_local_audio) {
                switch (id) {
                    case R.id.bill_detail_layout_comment:
                        resetSearchInput();
                        Bundle commentArgs = new Bundle();
                        if (this.playlist != null) {
                            commentArgs.putString("special_cover", this.playlist.getIconUrl(0));
                            commentArgs.putString("special_name", this.playlist.getIntroduction() + " - " + this.playlistName);
                            commentArgs.putLong("special_id", this.mLastPosition);
                            commentArgs.putBoolean("is_from_special", true);
                        }
                        // Comments are keyed by the special id held in mLastPosition.
                        this.favDelegate.openComments(this.listSource, String.valueOf(this.mLastPosition), this.playlistName, commentArgs);
                        PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 35);
                        return;
                    case R.id.bill_detail_layout_down:
                        // A second tap within 1.5 s ends without any toast.
                        if (FeeChecker.isFastDoubleClick()) {
                            return;
                        }
                        if (this.musicList == null || this.musicList.size() == 0) {
                            showToastRes(R.string.no_song);
                            return;
                        } else if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            showToastRes(R.string.no_network);
                            return;
                        } else {
                            if (this.listType == 0) {
                                UserVipHelper.setPlaySource("自建歌单");
                            } else {
                                UserVipHelper.setPlaySource("收藏歌单");
                            }
                            resetSearchInput();
                            if (!(this.musicList == null || this.musicList.size() <= 0)) {
                                // Sends every song to download in the default folder, each tagged
                                // with source type 10005, the same tag that loaded own-list songs
                                // carry.
                                String resolvePath = SDcardManager.resolvePath("/viper/down_c/default/");
                                KGMusic[] kGMusicArr = new KGMusic[this.musicList.size()];
                                for (int i = 0; i < kGMusicArr.length; i++) {
                                    kGMusicArr[i] = this.musicList.get(i);
                                    kGMusicArr[i].setSourceType(10005);
                                }
                                downloadMusicWithSelector(kGMusicArr, resolvePath);
                                PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 6);
                                return;
                            }
                            return;
                        }
                    case R.id.bill_detail_layout_play:
                        if (!IpCheckHelper.isIpForbidden()) {
                            IpCheckHelper.showForbiddenTip(1001);
                            return;
                        }
                        if (this.listType == 0) {
                            UserVipHelper.setPlaySource("自建歌单");
                        } else {
                            UserVipHelper.setPlaySource("收藏歌单");
                        }
                        resetSearchInput();
                        showPlayMenu(-1, view);
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 7);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_PLAY_ALL).setSource(getSourcePath()));
                        return;
                    case R.id.bill_detail_layout_store:
                        onCollectClick(view);
                        return;
                    default:
                        switch (id) {
                            case R.id.btn_refresh:
                                refreshList();
                                return;
                            case R.id.common_editmode_bar_checkbox_layout:
                                getEditModeDelegate().onSelectAllClick();
                                return;
                            default:
                                switch (id) {
                                    case R.id.kg_special_fragment_collect_view_group:
                                        resetSearchInput();
                                        this.collectDelegate.onClick(view);
                                        PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 34);
                                        return;
                                    case R.id.list_common_bar_header_editmode:
                                        startEditMode();
                                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 0);
                                        return;
                                    case R.id.list_common_bar_header_randomplay:
                                        Log.e("mydebug", "选择播放....");
                                        if (this.listType == 0) {
                                            UserVipHelper.setPlaySource("自建歌单");
                                        } else {
                                            UserVipHelper.setPlaySource("收藏歌单");
                                        }
                                        // listCategory 0 plays the list in order from a random
                                        // row: for 10 songs, an index from 0 to 9, and 0 for an
                                        // empty list. Other categories call playAllRandom from the
                                        // first real position.
                                        if (this.listCategory == 0) {
                                            KGMusicForUI[] songArray = this.adapter.getSongArray();
                                            if (songArray != null) {
                                                Random random = new Random();
                                                int nextInt = songArray.length == 0 ? 0 : random.nextInt(songArray.length);
                                                getKGPullListDelegate().getListView().setSelection(nextInt);
                                                CloudEncryptUtils.forceDownloadMusicArray(songArray);
                                                KGSong[] songs = new KGSong[songArray.length];
                                                for (int i = 0; i < songs.length; i++) {
                                                    songs[i] = songArray[i].toKGSong();
                                                }
                                                PlaybackServiceUtil.playAll(getContext(), songs, nextInt, this.playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                                            }
                                            return;
                                        } else {
                                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_RANDOM_PLAY).setSource(getSourcePath()));
                                            KGMusicForUI[] songArray = this.adapter.getSongArray();
                                            CloudEncryptUtils.forceDownloadMusicArray(songArray);
                                            KGSong[] songs = new KGSong[songArray.length];
                                            for (int i = 0; i < songs.length; i++) {
                                                songs[i] = songArray[i].toKGSong();
                                            }
                                            PlaybackServiceUtil.playAllRandom(this.appContext, songs, this.adapter.getRealPosition(0), this.playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                                            return;
                                        }
                                    // The update button shows the refresh layout and posts load
                                    // message 5, whose case only logs.
                                    case R.id.list_common_bar_header_update_list:
                                        showLoadingState();
                                        postUiMessage(5);
                                        return;
                                    default:
                                        switch (id) {
                                            case R.id.local_music_edit_sort_btn:
                                                showSortDialog(this.mDeleteCount);
                                                return;
                                            // A singer source opens the singer page by name.
                                            // Otherwise an unknown owner or an own list (listType
                                            // 0) does nothing. The login user's collected lists
                                            // open their own user center tab, and anyone else's
                                            // open a guest user center.
                                            case R.id.playlist_detail_user_layout:
                                                resetSearchInput();
                                                if (this.listType == 1) {
                                                    PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 27);
                                                }
                                                if (this.listSource == 2) {
                                                    Bundle singerArgs = new Bundle();
                                                    getArguments().putString("key_custom_identifier", "歌手");
                                                    singerArgs.putString("singer_search", this.userName);
                                                    startFragment(SingerDetailFragment.class, singerArgs);
                                                    return;
                                                } else if (this.listUserId <= 0) {
                                                    return;
                                                } else {
                                                    if (this.listType != 0) {
                                                        if (this.listUserId == UserVipHelper.getLoginUserId()) {
                                                            UserCenterNavigator.openUserCenterTab(this, "歌单创建者", 1);
                                                            return;
                                                        }
                                                        Bundle userArgs = new Bundle();
                                                        userArgs.putLong("guest_user_id", this.listUserId);
                                                        userArgs.putString("guest_nick_name", this.userName);
                                                        userArgs.putInt("extra_ucenter_jump_tab", 1);
                                                        userArgs.putString("user_info_source_page", "歌单创建者");
                                                        NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) this, userArgs);
                                                        return;
                                                    }
                                                    return;
                                                }
                                            // Opens a fresh copy of this page for the update, with
                                            // source type 2, list type 2 and update true. The new
                                            // page therefore skips the local lookup in load
                                            // message 3 and shows the update bar.
                                            case R.id.playlist_update_layout:
                                                extras.putInt("playlist_id", this.playlistId);
                                                extras.putInt("list_id", this.playlist.getPlaylistId());
                                                extras.putLong("list_user_id", this.playlist.getCreateUserId());
                                                extras.putInt("cloudListId", this.playlist.getCloudId());
                                                extras.putLong("cloudUserId", this.cloudUserId);
                                                extras.putString("playlist_name", this.playlist.getName());
                                                extras.putInt("source_type", 2);
                                                extras.putString("list_user_name", this.playlist.getIntroduction());
                                                extras.putInt("list_type", 2);
                                                extras.putBoolean("update", true);
                                                extras.putInt("versionCode", this.versionCode);
                                                extras.putInt("specialid", this.playlist.getSpecialId());
                                                extras.putString("intro", this.playlist.getIntroduction());
                                                extras.putString("global_collection_id", this.playlist.getGlobalId());
                                                startFragment(MyCloudMusicListFragment.class, extras);
                                                return;
                                            default:
                                                return;
                                        }
                                }
                        }
                }
            } else {
                openAddToPlaylist(false);
                return;
            }
        }
        getEditModeDelegate().exitEditMode();
    }

    /**
     * This runs only when songs were being added and the list had loaded. It triggers
     * showLoadingState, clears the adding flag and leaves hasLoaded set.
     */
    private void resumeDeferredUpdate() {
        if (isAddingSongs && hasLoaded) {
            showLoadingState();
            isAddingSongs = false;
            hasLoaded = true;
        }
    }

    /**
     * Without a network, or outside online mode, it shows a toast or dialog and ends any adding
     * state. Otherwise the APM report restarts through load message 3 and the whole load runs
     * again.
     */
    private void refreshList() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            resumeDeferredUpdate();
            showToastRes(R.string.no_network);
        } else if (!LoginManager.isOnlineMode()) {
            resumeDeferredUpdate();
            DisplayUtils.showOfflineDialog(getActivity());
        } else {
            mIsRefreshing = true;
            if (statistics != null) {
                statistics.setReported(true);
            }
            showLoadingState();
            loadInitialData();
        }
    }

    /**
     * Takes a copy of the shown songs before going to the executor, so the search result on screen
     * at tap time is what plays even if the filter changes. With useFullList, or outside search,
     * the adapter's current list plays instead.
     */
    private void playFromPosition(final int position, final boolean useFullList) {
        // Copy of the shown songs, played instead of the full list while searching
        final List<KGMusicForUI> snapshot = new ArrayList<>(this.adapter.getSongList());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Category 0 plays as this playlist and records it as recently played. Any other
                // category plays as a discovery list with id -3 and remembers the list id and
                // owner.
                if (MyCloudMusicListFragment.this.listCategory == 0) {
                    List<KGMusicForUI> arrayList = new ArrayList<>();
                    if (!MyCloudMusicListFragment.this.isSearchMode || useFullList) {
                        arrayList.addAll(MyCloudMusicListFragment.this.adapter.getSongList());
                    } else {
                        arrayList.addAll(snapshot);
                    }
                    for (KGMusicForUI applyMusicInfo : arrayList) {
                        MyCloudMusicListFragment.this.applyMusicInfo(applyMusicInfo);
                    }
                    CloudEncryptUtils.forceDownloadMusics(arrayList);
                    PlaybackServiceUtil.playAll(MyCloudMusicListFragment.this.appContext, arrayList, MyCloudMusicListFragment.this.adapter.getRealPosition(position), MyCloudMusicListFragment.this.playlistId, MyCloudMusicListFragment.this.getPagePath(), MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(), MyCloudMusicListFragment.this.listUserId, MyCloudMusicListFragment.this.mLastPosition);
                    MyCloudMusicListFragment.this.saveRecentPlaylist(arrayList.size());
                    return;
                }
                // A failure to build the key for the song at position is only printed, and
                // playback still goes ahead.
                try {
                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(MyCloudMusicListFragment.this.adapter.getSong(position).getHashValue(), "", 1));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                List<KGMusicForUI> songList = MyCloudMusicListFragment.this.adapter.getSongList();
                CloudEncryptUtils.forceDownloadMusics(songList);
                SettingPreferences.getInstance().setCurrentDiscoveryPlayList(MyCloudMusicListFragment.this.createListId, MyCloudMusicListFragment.this.listUserId);
                PlaybackServiceUtil.playAll(MyCloudMusicListFragment.this.appContext, songList, MyCloudMusicListFragment.this.adapter.getRealPosition(position), -3L, MyCloudMusicListFragment.this.getPagePath(), MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(), MyCloudMusicListFragment.this.listUserId, MyCloudMusicListFragment.this.mLastPosition);
            }
        });
    }

    /**
     * Writes the recent-play record for this list; listCount is the song count given by the
     * caller.
     */
    private void saveRecentPlaylist(int listCount) {
        AlbumItem albumItem = new AlbumItem();
        albumItem.setPlaylistId(this.playlistId);
        albumItem.setListName(this.playlistName);
        albumItem.setListType(this.listType);
        albumItem.setListCategory(this.listCategory);
        albumItem.setListSource(this.listSource);
        if (this.playlist != null) {
            albumItem.setListImg(this.playlist.getIconUrl(-1));
        }
        albumItem.setListId(this.createListId);
        albumItem.setListUserId(this.listUserId);
        albumItem.setUserName(this.userName);
        albumItem.setUserId(UserVipHelper.getLoginUserId());
        albumItem.setListCount(listCount);
        albumItem.setLastPlayTime(System.currentTimeMillis());
        albumItem.setRecordType(AlbumItem.DEFAULT_TYPE);
        albumItem.setSpecialId(this.mLastPosition);
        albumItem.setExtraInfo(this.extraInfo);
        PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
    }

    /**
     * The play-all button calls this with -1. After the fly animation the full list plays and the
     * counts are refreshed.
     */
    private void showPlayMenu(final int position, View view) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                MyCloudMusicListFragment.this.playFromPosition(position, true);
                MyCloudMusicListFragment.this.currentPlayPosition = position;
                MyCloudMusicListFragment.this.reloadCurrentList();
            }
        });
    }

    private void reloadCurrentList() {
        getKGPullListDelegate().setAdapter(this.adapter);
        refreshSongCountHeader();
        refreshSongCountLabel();
    }

    /**
     * Collecting builds a Playlist whose fields carry ids: create time holds the owner's user id,
     * song count the list id, introduction the owner's name and sort type the version.
     * syncPlaylistInfo reads listUserId and createListId back from the same two fields. An empty
     * list only shows a toast.
     */
    protected void addListToCloud() {
        List<KGMusicForUI> list = this.musicList;
        if (list == null || list.size() <= 0) {
            showToastRes(R.string.all_favorite_song_is_empty);
            return;
        }
        Playlist cloudPlaylist = new Playlist();
        cloudPlaylist.setName(this.playlistName);
        cloudPlaylist.setCreateTime(this.listUserId);
        cloudPlaylist.setSongCount(this.createListId);
        cloudPlaylist.setIntroduction(this.userName);
        cloudPlaylist.setSortType(this.versionCode);
        try {
            if (getActivity() != null) {
                FeeCallback musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                CloudPlaylistManager.getInstance().favoritePlaylist(cloudPlaylist, getContext(), this.musicList, musicFeesDelegate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private long downloadAnim;
	private SkinBasicTransIconBtn menuButton;
	private int specialListId;
	private TextView mSearchResultsTextView;
	public TextView subTitleView;
	private LayBtnTextView mFollowBtn;
	private View mLoadingView;
	private int loadType;
	private int mPlayModeIndex;
	private boolean showCheckbox;
	private int totalSongCount;

	/**
	 * Runs on the work looper. Database and network calls happen here, and view changes are sent
	 * to dataHandler.
	 */
	private void handleLoadMessage(Message msg) {
		String entrance = getSourcePath();
		if (DebugLog.enabled) {
			DebugLog.log("BLUE-MyCloudMusicListFragment", "DelHandler msg.what is " + msg.what + ", source is " + entrance);
		}
		switch (msg.what) {
		// Message 1 applies the offline switch. mMode 1 starts listening for downloads, stores
		// status 1 and queues the songs when canLoadOnline allows. Any other mode cancels this
		// list's downloads, stores status 0 and stops listening.
		case 1:
			BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
			if (mMode == 1) {
				DownloadManager.getInstance().addListener(downloadListener);

				BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, true, entrance));

				KGPlayListDao.updateStatus((long) playlistId, 1);
				//可播放的情况下加入到下载列表
				if (canLoadOnline()) {
					DownloadManager.getInstance().queueDownloads(musicList, playlistId);
				}
				adapter.loadPlaylist(playlistId);
				postUiMessage(2);

			} else {
				BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, false, entrance));

				DownloadManager.getInstance().cancelDownloads(playlistId);

				KGPlayListDao.updateStatus((long) playlistId, 0);
				adapter.loadPlaylist(playlistId);
				DownloadManager.getInstance().removeListener(downloadListener);
			}
			break;
		case 2:
			break;
		case 3: {
			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_LOADDATA_WORK");
			}
			// A page opened for an update (hasSortChange) skips this lookup. Otherwise the id is
			// found from the owner and list id, then from the name with type 2, and the row is
			// read. For a logged-in user, songCount takes the row's id, so later loads can use the
			// database.
			if (!hasSortChange) {
				if (playlistId == 0) {
					playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
				}

				if (playlistId == 0) {
					Playlist mPlaylist = KGPlayListDao.getPlaylistByName(playlistName, 2);
					if (mPlaylist != null) {
						playlistId = mPlaylist.getPlaylistId();
					}
				}

				playlist = KGPlayListDao.getPlaylistById((long) playlistId);

				if (UserVipHelper.getLoginUserId() > 0L) {
					if (playlist != null) {
						songCount = playlist.getPlaylistId();
					} else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) {
						songCount = KGPlayListDao.getPlaylistById((long) playlistId).getPlaylistId();
					}
				}
				if (playlist != null) {
					// The stored offline status becomes mMode, and an offline list listens for
					// download changes.
					mMode = playlist.getStatus();
					if (mMode == 1) {
						DownloadManager.getInstance().addListener(downloadListener);
					}
				}
			}

			boolean hasSuccess;
			List<KGPlaylistMusic> playlistMusicList = new ArrayList<KGPlaylistMusic>();
			// Songs come from the server only when loadType is neither 0 nor 1 and the list is
			// from discovery, not yet saved locally, or no user is logged in. All other loads read
			// the database.
			if (loadType != 0 && loadType != 1 && (fromDiscovery || songCount <= 0 || UserVipHelper.getLoginUserId() <= 0L)) {
				if (DebugLog.enabled) {
					DebugLog.log("BLUE-MyCloudMusicListFragment", "load from server");
				}
				if (DisplayUtils.isNetworkAvailable(getContext())) {// 有网络
					if (statistics != null && statistics.isReported()) {
						// A user refresh restarts the APM report and sets state 5 on it; a first
						// load only aborts the running report.
						if (mIsRefreshing) {
							mIsRefreshing = false;
							statistics.startReport();
							statistics.failReport();
							statistics.abortReport();
							statistics.setState1(5);
						} else {
							statistics.abortReport();
						}
					}
					List<KGPlaylistMusic> loadedList;
					if (fromDiscovery) {
						loadedList = loadBillsMusicList(listUserId, specialListId, entrance);
					} else {
						loadedList = loadCloudMusicList(listUserId, createListId, entrance);
					}
					// The loaders return null for a failed request. An empty list then stands in,
					// and the load is marked failed.
					if (loadedList != null) {
						hasSuccess = true;
					} else {
						loadedList = playlistMusicList;
						hasSuccess = false;
					}
					if (statistics != null && statistics.isReported()) {
						statistics.reportFeeState(hasSuccess, loadedList.size() > 0);
						statistics.finishReport();
					}
					playlistMusicList = loadedList;
				} else {// 无网络时
					if (statistics != null && statistics.isReported()) {
						statistics.reportNoFee();
					}
					hasSuccess = false;
				}
				if (statistics != null && statistics.isReported()) {
					statistics.setState2(3);
				}
			} else {// 从数据库取数据
				if (DebugLog.enabled) {
					DebugLog.log("BLUE-MyCloudMusicListFragment", "load from local");
				}

				playlistMusicList = loadPlaylistMusics(playlistId);

				if (statistics != null && statistics.isReported()) {
					statistics.setState2(1);
				}
				hasSuccess = true;
			}

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "done loading");
			}

			if (playlist != null) {
				mDeleteCount = KGPlayListDao.getListSort((long) playlist.getPlaylistId());
			}
			List<KGMusicForUI> loadMusicList = new ArrayList<KGMusicForUI>();
			// Songs opened from a search key are tagged 6, songs of lists other than type 0 are
			// tagged 1, and own-list songs get an empty tag.
			String autoLogSource = "";
			if (getArguments() != null && getArguments().getBoolean("statis_from_search_key")) {
				autoLogSource = "6";
			} else if (listType != 0) {
				autoLogSource = "1";
			}
			// 将歌曲信息转换到界面显示对象
			for (int i = 0; i < playlistMusicList.size(); i++) {
				KGMusicForUI music = new KGMusicForUI(playlistMusicList.get(i).getKgMusic());

				// A zero music id on the song falls back to the id stored with the playlist entry.
				if (music.getMusicId() == 0L) {
					music.setMusicId((long) playlistMusicList.get(i).getMusicId());
				}

				music.setChargeFlag(playlistMusicList.get(i).getChargeFlag());
				music.setPayType(playlistMusicList.get(i).getPayType());
				music.setPrivilege(playlistMusicList.get(i).getPrivilege());

				music.setFailProcess(playlistMusicList.get(i).getFailProcess());
				music.setAutoLogSource(autoLogSource);

				music.setQualityPrivilege(playlistMusicList.get(i).getQualityPrivilege());
				music.setPriceInfo(playlistMusicList.get(i).getPriceInfo());
				music.setChargeText(playlistMusicList.get(i).getChargeText());
				music.setPayTypeText(playlistMusicList.get(i).getPayTypeText());
				music.setSqHash(playlistMusicList.get(i).getSqHash());
				music.setSqSize(playlistMusicList.get(i).getSqSize());
				music.setHqHash(playlistMusicList.get(i).getHqHash());
				music.setAlbumAudioId(playlistMusicList.get(i).getAlbumAudioId());
				music.setSize320(playlistMusicList.get(i).getHqSize());
				// Songs of own lists, or of saved lists with a logged-in user, get the collection
				// favorite type, source type 10005 and the tag collection.
				if (!fromDiscovery || songCount > 0 && UserVipHelper.getLoginUserId() > 0L) {
					music.setFavoriteType(getFavoriteTypeCode());
					music.setSourceType(10005);
					music.setSourceTag("collection");
				}

				music.setRemark(playlistMusicList.get(i).getRemark());

				applyMusicInfo(music);
				loadMusicList.add(music);
			}
			CloudEncryptUtils.checkEncryptLocalFiles(loadMusicList, playlistId);

			// On success musicList is replaced by a post to the main looper. The post is queued
			// before main messages 16, 1 and 4 on that looper, so the list is already filled when
			// message 1 binds the adapter. The scan, collector, comment and share loads all start
			// from the same copy.
			if (hasSuccess) {
				final ArrayList<KGMusicForUI> cloneLists = new ArrayList<>(loadMusicList);
				dataHandler.post(new Runnable() {
					@Override
					public void run() {
						musicList.clear();
						musicList.addAll(cloneLists);
					}
				});

				scanSongsInBatches(cloneLists);
				dataHandler.removeMessages(16);
				dataHandler.obtainMessage(16, cloneLists).sendToTarget();
				loadCollectPage();
				updateCollectInfo();
				updateShareInfo();
				waitForFragmentFirstStart();
				postDataMessage(1);
				postDataMessage(4);
				break;
			}
			// A failed load falls back to reading the database through load message 9.
			waitForFragmentFirstStart();
			postUiMessage(9);
			break;
		}
		case 5:
			if (DebugLog.enabled) {
				DebugLog.warn("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
			}
			break;
		case 7:
			loadUserInfo();
			break;
		// Message 8 rereads the row. An own list with a known owner (loadType 0) reloads songs
		// with message 3; any other list first refreshes the playlist info from the server.
		case 8:
			if (playlistId == 0) {
				playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
			}

			playlist = KGPlayListDao.getPlaylistById((long) playlistId);
			if (loadType == 0 && listUserId != 0L) {
				postUiMessage(3);
			} else {
				syncPlaylistInfo();
			}
			break;
		// Messages 9 and 12 both rebuild the list from the database; 12 also makes the main looper
		// scroll to the end.
		case 9:
			reloadMusicList(false);
			break;
		case 10:
			syncPlaylistInfo();
			break;
		case 12:
			reloadMusicList(true);
			break;
		// Messages 13 and 14 refresh the local-file state of the loaded songs and then ask for the
		// list to be shown again.
		case 13:
			if (musicList != null) {
				ScanUtil.addMusicsForUi(musicList, false);
				if (isSearchMode) {
					postUiMessage(31);
				} else {
					postUiMessage(18);
				}
			}
			break;
		case 14:
			if (musicList != null) {
				ScanUtil.addMusicsForUi(musicList, false);
				if (isSearchMode) {
					postUiMessage(31);
				} else {
					postUiMessage(2);
				}
			}
			break;
		// Passes the current sort code to onPlayCountLoaded and reports which sort was chosen.
		case 15:
			onPlayCountLoaded(mDeleteCount);
			reportMenuAction(mDeleteCount);
			break;
		// Message 16 with a list scans its songs for local files, then sends the same list as
		// message 29 on uiHandler.
		case 16://本地扫描歌曲
			if (msg.obj != null) {
				if (DebugLog.enabled) {
					DebugLog.error("scan_debug", "MSG_SCAN_LOCAL_FLAG");
				}
				scanLocalMusic((ArrayList<KGMusicForUI>) msg.obj);
				uiHandler.obtainMessage(29, msg.obj).sendToTarget();
			}
			break;
		case 17:
			playlist = KGPlayListDao.getPlaylistById((long) playlistId);
			postUiMessage(4);
			break;
		case 18:
			dispatchFilter(msg);
			break;
		// Stores a playlist status change named by a PlaylistRef event.
		case 20: {
			PlaylistRef ref = (PlaylistRef) msg.obj;
			KGPlayListDao.updateStatus(ref.getId(), ref.getStatus());
			break;
		}
		// Saves a new order of the shown songs, then asks the main looper (message 25) to redraw.
		case 26:
			if (msg.obj != null) {
				updatePlaylistOrder((List) msg.obj, playlistId, false);
				dataHandler.sendEmptyMessage(25);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stamps a song with this page's playlist identity: ids, type, source, name, special id,
	 * global id and owner name. Playback, favorites and statistics use these to trace the song
	 * back to this list.
	 */
	private void applyMusicInfo(KGMusicForUI music) {
		music.setPlaylistId(playlistId);
		music.setListUserId(listUserId);
		music.setCreateListId(createListId);
		music.setCloudListId(cloudListId);
		music.setListType(listType);
		music.setListSource(listSource);
		music.setPlaylistName(playlistName);
		music.setLastPosition(mLastPosition);
		music.setGlobalCollectionId(extraInfo);
		music.setUserName(userName);
		music.favoriteFolder = FavoriteUtils.getFavoriteType(mLastPosition, playlistName);
	}

	public void onEvent(BillCommentEvent event) {
		updateCollectInfo();
	}

	/**
	 * Comment counts load only for lists with a special id and a loaded row, keyed by the row's
	 * global id.
	 */
	private void updateCollectInfo() {
		//评论
		if (hasPendingFlag()) {
			if (playlist != null) {
				favDelegate.loadCounts(playlist.getGlobalId(), mLastPosition);
			}
		}
	}

	/**
	 * Lists other than type 0 also load counts, keyed by the row's special id.
	 */
	private void updateShareInfo() {
		if (listType != 0) {
			if (playlist != null) {
				favDelegate.loadCounts(playlist.getSpecialId(), mLastPosition);
			}
		}
	}

	/**
	 * A count of zero or less shows the label 评论; anything higher shows the formatted count.
	 */
	@Override
	public void onCommentCountLoaded(long count) {
		commentButton.setText(count <= 0L ? "评论" : NumberFormatUtils.formatCount(count));
		updateCommentState();
	}

	@Override
	public void onPlayCountLoaded(long count) {
		mFollowBtn.setText(count <= 0L ? "播放" : NumberFormatUtils.formatCount(count));
	}

	/**
	 * Rebuilds the songs from the database, adds cloud info and local-file state, and sends them
	 * to the main looper: message 17 sets the list and scrolls, message 12 only sets it. A pending
	 * message of the same kind is dropped first, so only the newest list is applied.
	 */
	private void reloadMusicList(boolean scoll) {
		if (adapter != null) {
			List<KGPlaylistMusic> list = loadPlaylistMusics(playlistId);
			List<KGMusicForUI> loadMusicList = new ArrayList<KGMusicForUI>();
			for (int i = 0; i < list.size(); i++) {
				KGMusicForUI music = new KGMusicForUI(list.get(i).getKgMusic());
				music.setChargeFlag(list.get(i).getChargeFlag());
				music.setPayType(list.get(i).getPayType());
				music.setFailProcess(list.get(i).getFailProcess());
				music.setPrivilege(list.get(i).getPrivilege());
				music.setQualityPrivilege(list.get(i).getQualityPrivilege());
				music.setPriceInfo(list.get(i).getPriceInfo());
				music.setChargeText(list.get(i).getChargeText());
				music.setPayTypeText(list.get(i).getPayTypeText());
				music.setSqHash(list.get(i).getSqHash());
				music.setSqSize(list.get(i).getSqSize());
				music.setHqHash(list.get(i).getHqHash());
				music.setSize320(list.get(i).getHqSize());

				music.setRemark(list.get(i).getRemark());
				if (!fromDiscovery || songCount > 0 && UserVipHelper.getLoginUserId() > 0L) {
					music.setFavoriteType(getFavoriteTypeCode());
					music.setSourceType(10005);
					music.setSourceTag("collection");
				}
				music.setCloudInfo(MusicCloudManager.getInstance().getCloudInfoForMusic(list.get(i).getKgMusic()));
				applyMusicInfo(music);
				loadMusicList.add(music);
			}
			CloudEncryptUtils.checkEncryptLocalFiles(loadMusicList, playlistId);
			ScanUtil.addMusicsForUi(loadMusicList, false);
			if (dataHandler != null) {
				if (scoll) {
					dataHandler.removeMessages(17);
					dataHandler.obtainMessage(17, loadMusicList).sendToTarget();
				} else {
					dataHandler.removeMessages(12);
					dataHandler.obtainMessage(12, loadMusicList).sendToTarget();
				}
			}
		}
	}

	private void updatePlaylistId(int id) {
		this.playlistId = id;
	}

	/**
	 * Resolves the local playlist from the owner and list id, then moves playlistId to the row's
	 * id.
	 */
	private void loadLocalPlaylist() {
		if (playlistId == 0) {
			playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
		}
		playlist = KGPlayListDao.getPlaylistById((long) playlistId);
		if (playlist != null) {
			songCount = playlist.getPlaylistId();
		}
		updatePlaylistId(songCount);
	}

	/**
	 * Called from the task executor or the work looper. Only a reply with status 1 replaces the
	 * owner name, which main message 8 then shows.
	 */
	private void loadUserInfo() {
		PersonalInfo info = new UserInfoProvider().fetchUserInfo(listUserId, 1, 0);
		if (info != null && info.getStatus() == 1) {
			userName = info.getNickname();
			waitForFragmentFirstStart();
			postUiMessage(8);
		} else if (DebugLog.enabled) {
			DebugLog.warn("test", "获取用户信息是空--listUserId===" + listUserId);
		}
	}

	/**
	 * Decides whether offline songs may be queued now. Setting 0 allows wifi only. Any other
	 * setting allows any network type except unknown and nonetwork, but only when logged in;
	 * without a login it never allows.
	 */
	public static boolean canLoadOnline() {
		int offlineType = AudioSettingsPreferences.getInstance().getOfflinePlayNetType();
		String networkType = DisplayUtils.getNetworkType(KGApplication.getContext());
		boolean flag = true;
		if (offlineType == 0) {// 只在wifi下才能播放
			flag = "wifi".equals(networkType);
		} else if (LoginManager.isLoggedIn()) {
			if ("unknown".equals(networkType) || "nonetwork".equals(networkType)) {
				flag = false;
			}
		} else {
			flag = false;
		}
		if (DebugLog.enabled) {
			DebugLog.debug("当前用户网络为:" + networkType + ",设置离线的网络为" + offlineType + ",flag：" + flag);
		}

		return flag;
	}

	/**
	 * The removed hashes come under an extra key read from a string resource. Each match lowers
	 * totalSongCount and leaves both the shown list and musicList, so a hash listed twice counts
	 * twice. An exception falls back to main message 9. The counts and the empty state are
	 * refreshed on both paths.
	 */
	private void handleRemoveBroadcast(Intent intent) {
		try {
			String[] removedHashes = intent.getStringArrayExtra(getString(com.zaltatro.viper.R.string.kg_tip_cancelfromplaylist_success));
			List<KGMusicForUI> songs = adapter.getSongList();
			long removedPlaylistId = intent.getLongExtra("playlistId", 0L);
			if (playlistId == removedPlaylistId && playlistId > 0) {
				if (removedHashes != null && removedHashes.length > 0 && songs != null && songs.size() > 0) {
					List<KGMusicForUI> removedSongs = new ArrayList<>();
					for (int i = 0; i < removedHashes.length; i++) {
						for (int j = 0; j < songs.size(); j++) {
							KGMusicForUI music = songs.get(j);
							if (music.getHash().equals(removedHashes[i])) {
								totalSongCount--;
								removedSongs.add(music);
							}
						}
					}
					songs.removeAll(removedSongs);
					musicList.removeAll(removedSongs);
				}
				refreshCheckedState();
				visibleCount = adapter.partitionSongs(musicList, showCheckbox);
				refreshAdapter();
			}
		} catch (Exception e) {
			if (playlist != null && playlistId > 0) {
				postDataMessage(9);
			}
		}
		if (isSearchMode) {
			int resultCount = adapter.getCount();
			mSearchResultsTextView.setText(resultCount <= 0 ? getString(com.zaltatro.viper.R.string.no_search_result)
					: "搜索到" + resultCount + "首歌曲");
		} else {
			refreshSongCountHeader();
			refreshTitleState();
			updateFavEntryVisibility();
			// An empty 我喜欢 own list shows its own empty tip with the add entry; any other empty
			// list shows the plain empty page.
			if (adapter.getCount() == 0) {
				if ("我喜欢".equals(playlistName) && listType == 0) {
					showFavEmptyView();
				} else {
					showContentView();
				}
			}
		}
	}

	/**
	 * In search mode the count text shows the full list size, otherwise the header count updates.
	 * The adapter is rebound through runOnUiThread.
	 */
	private void refreshAdapter() {
		if (isSearchMode && musicList != null && musicList.size() >= 0) {
			showSongCount(musicList.size());
		} else {
			refreshSongCountHeader();
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyCloudMusicListFragment.this.getListDelegate().setAdapter(MyCloudMusicListFragment.this.adapter);
			}
		});
	}

	private void scanLocalMusic(List<KGMusicForUI> musicListTemp) {
		if (musicListTemp != null && musicListTemp.size() != 0) {
			ScanUtil.addMusicsForUi(musicListTemp, false);
		}
	}
    public View listHeaderView;
	private TextView mAuthorNameView;
	private Subscription mLoadSubscription;
	PageTracker pageTracker;
	private int listMode;
	private final List<KGMusicForUI> selectedMusicList;
	private int listFlag;
	private String playlistGlobalId;
	String sourceTag;
    private List<Integer> mPendingKtvSongIds;
	private int mDragIndex;
	private int mDragToPosition;

	/**
	 * Another drag forwarder with the same live checks as DragStateListener; the two classes below
	 * follow the same pattern for drops and scroll speed.
	 */
	private static class DragRemoveListener implements DragSortListView.DragActionListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragRemoveListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void onStartDrag(int position) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().longClickItem(position);
			}
		}

		@Override
		public void onStopDrag() {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().disableSlide();
			}
		}
	}

	private static class DragDropListener implements DragSortListView.DropListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragDropListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void drop(int from, int to) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().moveSong(from, to);
			}
		}
	}

	private static class ScrollProfile implements DragSortListView.DragScrollProfile {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public ScrollProfile(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public float getSpeed(float ratio, long time) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				return fragmentRef.get().scaleAlpha(ratio, time);
			}
			return 0.0F;
		}
	}

    /**
     * Scans for local files on a new thread in batches of 20 and sends the scanned songs to the
     * main looper as message 29. With 15 songs, all are scanned after the loop. With exactly 20,
     * the loop ends before the check fires, so all 20 are scanned. With 21 or more, the first 20
     * are scanned and sent and the call returns.
     */
    private void scanSongsInBatches(final List<KGMusicForUI> list) {
        mLoadSubscription = Observable.just(list).observeOn(Schedulers.newThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {

                    @Override
                    public void call(final List<KGMusicForUI> songList) {
                        ArrayList<KGMusicForUI> needScanSongs = null;
                        ArrayList<KGMusicForUI> tmpList = new ArrayList<KGMusicForUI>();
                        int size = songList.size();
                        for (int i = 0; i < size; i++) {
                            // 攒满20首时只扫描这一批，发送刷新后即返回
                            if (tmpList.size() == 20) {
                                long time = System.currentTimeMillis();
                                scanLocalMusic(tmpList);
                                needScanSongs = new ArrayList<KGMusicForUI>();
                                needScanSongs.addAll(tmpList);
                                tmpList.clear();
                                if (DebugLog.enabled) {
                                    DebugLog.log("wwhLog",
                                            "scan 10 song coast time :"
                                                    + (System.currentTimeMillis() - time));
                                }
                                waitForFragmentFirstStart();
                                dataHandler.removeMessages(29);
                                dataHandler.obtainMessage(29, needScanSongs).sendToTarget();
                                return;
                            }
                            tmpList.add(songList.get(i));
                        }
                        long time = System.currentTimeMillis();
                        needScanSongs = new ArrayList<KGMusicForUI>();
                        if (tmpList.size() > 0) {
                            scanLocalMusic(tmpList);
                            needScanSongs.addAll(tmpList);
                            if (DebugLog.enabled) {
                                DebugLog.log("wwhLog",
                                        "scan " + tmpList.size() + " coast time :"
                                                + (System.currentTimeMillis() - time));
                            }
                            tmpList.clear();
                        }
                        waitForFragmentFirstStart();
                        dataHandler.removeMessages(29);
                        dataHandler.obtainMessage(29, needScanSongs).sendToTarget();
                    }
                });
    }

	/**
	 * Tears down so that late callbacks do no harm. The scan and blur subscriptions stop, the
	 * download and event listeners go, and the list's drag listeners are cleared. Both handlers
	 * then drop every queued message before the broadcast receiver is unregistered.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mLoadSubscription != null) {
			mLoadSubscription.unsubscribe();
		}
		DownloadManager.getInstance().removeListener(downloadListener);

        favDelegate.unsubscribe();
        EventBus.getDefault().unregister(this);

		UserVipHelper.setInt10082(2006);

		if (adapter != null) {
            adapter.onRefresh();
		}

		if (headBgSubscription != null) {
			headBgSubscription.unsubscribe();
		}

		dismissProgressDialog();

		getKGPullListDelegate().getListView().setAdapter(null);
		getKGPullListDelegate().getListView().setDropListener(null);
		getKGPullListDelegate().getListView().setDragScrollProfile(null);
		getKGPullListDelegate().getListView().setDragActionListener(null);
		getKGPullListDelegate().getListView().setDragListener(null);
		getTitleDelegate().setShareListener((TitleBarDelegate.ShareListener) null);
		if(dataHandler!=null){
			dataHandler.removeCallbacksAndMessages(null);
		}
		if(uiHandler!=null){
			uiHandler.removeCallbacksAndMessages(null);
		}
		if(sDialog!=null&&sDialog.isShowing()){
			sDialog.dismiss();
		}
		
		if(headerLayout!=null){
			headerLayout.resetBackground();
			headerLayout.setOnClickListener(null);
		}

        LoginManager.setEditing(false);
        BroadcastUtils.unregisterReceiver(playlistReceiver);
	}


	/**
	 * Runs on the main looper and changes views only; lists in obj come from the work looper or
	 * the scan thread.
	 */
	private void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Message 1 shows a fresh load. It counts local songs, filters, binds and shows the list,
		// starts the fee query, locates the playing song, and starts autoplay if the arguments
		// asked for it.
		case 1:

			refreshTitleState();

			checkedCount = adapter.partitionSongs(musicList, allLoaded);

			getKGPullListDelegate().setAdapter(adapter);

			showListState();
			if (isAutoLoad) {
				isAutoLoad = false;

				ParamStatReport statReport = new ParamStatReport("42127");
				statReport.setSfCode(musicList == null ? 0 : musicList.size());
				statReport.report();
			}
			
			updateFeeStatus();

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment",
						"loading success, content view should have been shown");
			}
			getLocationViewDeleagate().locate(adapter.getSongList(),
					true, true, isFromLinkSource());
			
			if(getKGPullListDelegate()!=null && getLocationViewDeleagate().isHidden()){
				ViewUtils.refreshListView(getKGPullListDelegate().getListView());
			}

			// If this playlist is the one currently playing, the list jumps to the playing song.
			if(SettingPreferences
                    .getInstance()
                    .getCurrentPlayList() == playlistId){
				if(adapter!=null){
					int position  = AudioPlaybackUtils.getCurrentSongIndex(adapter.getSongList());
					if(position>=0){
						getKGPullListDelegate().getListView().setSelection(position);						
					}
				}
			}

            playListMusic(adapter.getSongList());

            refreshSongCountLabel();

			refreshSongCountHeader();
			// Main message 3 refreshes the title and owner from the row.
			postDataMessage(3);
			locatePosition();
			
			// When opened from a web page with songs loaded, the page taps the header action
			// button itself.
			if(getArguments().getBoolean("from_html5",false)&&musicList.size()!=0){
				actionButton.performClick();
			}
			
			smoothScrollTo(adapter.getAllCount());

			break;
		case 2:
			if (musicList != null && adapter != null) {
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getKGPullListDelegate().setAdapter(adapter);
                refreshSongCountLabel();
				refreshSongCountHeader();
			}
			break;
		// Updates the title and owner text from the loaded row, then loads the cover through
		// message 4.
		case 3:

			if (playlist != null) {

				try {
					getTitleDelegate().setTitle(playlist.getName());
                    titleMarquee.setText(playlist.getName());
					playlistName = playlist.getName();
					if (listSource == 2) {
						mAuthorNameView
								.setText(!TextUtils.isEmpty(userName) ? userName
										: "未知歌手");
					} else {
						mAuthorNameView
								.setText(!TextUtils.isEmpty(userName) ? userName
										: "未知用户");
					}
					
					postDataMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 4:

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_SHOW_LIST_IMAGE ");
			}

			// A list without a cover URL, or the 我喜欢 favorite list, keeps the default background.
			// Play mode 2 loads a 400-pixel built URL and other modes the plain icon URL. Two
			// color filters are applied before the image becomes the avatar and the blurred
			// background.
			try {
				if (playlist == null
						|| TextUtils.isEmpty(playlist.getIconUrl(76))||isFavoriteList()) {
                    showDefaultHeaderBg();
					break;
				}

				if(SkinPrefs.isCustomSkin()){
					blurHeadBackground((Bitmap)null);
				}

				if (DebugLog.enabled) {
					DebugLog.logDebug("wuPath", "mycloud --source + " + listSource+"---path:"+playlist.getIconUrl(-1));
				}
				String url = playlist.getPlayMode() == 2 ? playlist.buildIconUrl(400, true) : playlist.getIconUrl(0);
				Glide.with(this).load(url).asBitmap()
						.transform(new ColorFilterTransformation(getContext(),Color.parseColor("#40000000")), new ColorFilterTransformation(getContext(),Color.parseColor("#0dffffff")))
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								if (bitmap == null || bitmap.isRecycled()) {
									showDefaultHeaderBg();
									return;
                                }

								Drawable drawable = coverHelper.createDrawable(bitmap);
								setCoverDrawable(drawable);
								isSearchEnabled = false;
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								showDefaultHeaderBg();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			{
				View headerContainer = mHeaderContainer;
				break;
			}
		// Hides the update bar; the list is shown again only outside search.
		case 6:
			if (mHeaderContainer != null) {
				mHeaderContainer.setVisibility(View.GONE);
			}

			if (!isSearchMode) {
				showListState();
			}
			break;
		// Shows the owner name, falling back to the singer or user placeholder. An empty name, or
		// the text null, hides the name and its label.
		case 8:
			if (listSource == 2) {
				mAuthorNameView
						.setText(!TextUtils.isEmpty(userName) ? userName
								: "未知歌手");
			} else {
				mAuthorNameView
						.setText(!TextUtils.isEmpty(userName) ? userName
								: "未知用户");
			}

			if (!TextUtils.isEmpty(userName) && !"null".equals(userName)) {
				mAuthorNameView.setVisibility(View.VISIBLE);
				fromLabelView.setVisibility(View.VISIBLE);
			} else {
				mAuthorNameView.setVisibility(View.GONE);
				fromLabelView.setVisibility(View.GONE);
			}
			break;
		case 9:
			showLoadingState();
			break;
		case 12:
			setMusicList((List<KGMusicForUI>) msg.obj);
			break;
		case 14:
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
		case 15:
            localUpdateTipView.setVisibility(View.GONE);
            countLabel.setVisibility(View.GONE);
            localMusicImage.setVisibility(View.GONE);
			break;
		case 16:
			locatePosition();
			break;
		// Sets the list and resizes the footer for its size, then locates the playing song 500 ms
		// later.
		case 17:
			{
				List<KGMusicForUI> list = (List<KGMusicForUI>) msg.obj;
				setMusicList(list);
				if (dataHandler != null) {
	                dataHandler.sendEmptyMessageDelayed(16, 500L);
				}
				if (list != null && list.size() > 0) {
					smoothScrollTo(list.size());
				}
				break;
			}
		case 18:
			if (musicList != null && adapter != null) {
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getKGPullListDelegate().setAdapter(adapter);
                refreshSongCountLabel();
				refreshSongCountHeader();
				showListState();
			}
			break;
		// Shows a reordered list after a shuffle or sort. An empty result keeps the previous
		// partition, but the list is still rebound.
		case 19:
			{
				List<KGMusicForUI> loadedSongs = (List<KGMusicForUI>) msg.obj;
				if(loadedSongs!=null && loadedSongs.size()>0){
					checkedCount = adapter.partitionSongs(loadedSongs, allLoaded);
				}
				getKGPullListDelegate().setAdapter(adapter);
				break;
			}
		// Passes the sort code to the play-mode delegate only for a logged-in user.
		case 20:
			if(UserVipHelper.getLoginUserId()>0L){
				getPlayModeDelegate().setSortMode(mDeleteCount);
			}
			break;
		case 21:
			blurHeadBackground(coverBitmap);
			break;
		case 22:
			showProgressDialog();
		    break;
		case 23:
			// 1: 从旧到新排序，2: 从新到旧排序
			if(mDeleteCount == 1){
				showToastOnUi("歌曲已按从旧到新排",R.drawable.common_toast_succeed);
			} else if(mDeleteCount == 2){
				showToastOnUi("歌曲已按从新到旧排",R.drawable.common_toast_succeed);
			}
			dismissProgressDialog();
			break;
		case 25:
			adapter.notifyDataSetChanged();
			break;
		// K-song recording starts only for a song with a KTV hash; otherwise a toast says it is
		// not supported.
		case 27:
			{
				dismissProgressDialog();
				KGMusic m = (KGMusic) msg.obj;
				if (m != null && !TextUtils.isEmpty(m.getKtvHash())) {
					InterviewLauncher.startKtvRecord(m.getSongName(), m.getSingerName(), m.getHash(), getActivity(), "ktv_ting_isonglist_gorecord",
							MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("网络收藏").toString());
				} else {
					showToast("该歌曲暂不支持K歌");
				}
				break;
			}
		// Adds each pending position's song to the play queue. A failure for one song is printed
		// and the rest continue, and the pending list is emptied afterwards.
		case 28:
			for(Integer pos: mPendingKtvSongIds) {
				KGMusicForUI song = adapter.getSong(pos.intValue());
				CloudEncryptUtils.forceDownloadMusic(song);
				try {
					PlaybackServiceUtil.addSong(getContext().getApplicationContext(), song, false, getPagePath(),getContext().getMusicFeesDelegate());
				} catch (CommonException e) {
					e.printStackTrace();
				}
			}
			mPendingKtvSongIds.clear();
			break;
		// arg1 1 also forgets the last selected and dragged positions. The scanned songs' flags
		// are cached, the list is re-partitioned outside search, and the list state is refreshed.
		case 29:
			if (msg.arg1 == 1) {
				lastSelectedIndex = -1;
                mDragToPosition = -1;
			}
			if (adapter != null) {
				adapter.cacheSongFlags((List<KGMusicForUI>) msg.obj);
				if (!isSearchMode)
					checkedCount = adapter.partitionSongs(musicList, allLoaded);
				adapter.notifyDataSetChanged();
				showListState();
			}
			break;
		// Filter results: a non-empty list is shown with highlights and sent on as message 26, and
		// an empty one shows the no-result text.
		case 30:
			if(msg.obj instanceof ArrayList){
				ArrayList<KGMusicForUI> searchSongs = (ArrayList<KGMusicForUI>) msg.obj;
				if(searchSongs!=null&&searchSongs.size()>0){
					showSearchResult(searchSongs, true);
				}else{
					showNoSearchResult();
				}
			}
			break;
		case 31:
			if(displayList!=null&&adapter!=null){
				showSearchResult(displayList, false);
			}
			break;
		case 32:
			adjustHeaderScroll(msg.arg1,isSearchMode,false);
			break;
		case 33:
			updateFooterSpace(msg.arg1);
			break;
		default:
			break;
		}

	}

    /**
     * 更新计费数据
     */
    private void updateFeeStatus() {
        // Queries fee data for all loaded songs asynchronously. When the query returns, the VIP
        // bar and the filtered partition are rebuilt and the list is redrawn.
        if (DebugLog.enabled) {
            FeeLogger.start("FeesInfoBuilder_updateFeeStatus");
        }

        FeesDataUpdater.newTaskFactory().queryTask(musicList).forResource(new QueryCallback() {
            @Override
            public void onResult(List<FeeProxy> feeProxies) {
                mDragIndex = 0;
                updateVipBuyVisibility();
                checkedCount = adapter.partitionSongs(musicList, allLoaded);
                adapter.notifyDataSetChanged();
                showListState();

                if (DebugLog.enabled) {
                    FeeLogger.end("FeesInfoBuilder_updateFeeStatus", "end");
                }
            }
        }).execute();
    }

	/**
	 * The own 我喜欢 list with listFlag 0 gets the favorite header background and leaves the avatar
	 * as it is. Any other list gets the default background and the default avatar.
	 */
	private void showDefaultHeaderBg(){
        //头背景图
        BitmapDrawable bitmapDrawable = null;
        //头像
        BitmapDrawable avatarDrawable = null;
        if (listType == 0 && listFlag == 0 && playlistName.equals("我喜欢")) {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_my_fav_head_bg);
        } else {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_bg_default);
            avatarDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_avatar_default);
        }
        if (bitmapDrawable != null) {
            setCoverDrawable(bitmapDrawable);
        }
        if (avatarDrawable != null) {
            headImgView.getmImgView().setImageBitmap(avatarDrawable.getBitmap());
        }
	}
    private View coverMaskView;
    private int fromType;
    private long lastLoadTime;
    private boolean isOwnerView;

    /**
     * Only BitmapDrawable covers are supported, and a null drawable is ignored.
     */
    private void setCoverDrawable(Drawable drawable) {
        BitmapDrawable d = (BitmapDrawable) drawable;
        if (d != null)
            setCoverBitmap(d.getBitmap());
    }

    /**
     * A null or recycled bitmap is skipped. Otherwise it becomes the avatar and the source of the
     * blurred background.
     */
    public void setCoverBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            Drawable d = coverHelper.createDrawable(bmp);
            headImgView.setImg(d);
            blurHeadBackground(bmp);
        }
    }

    private boolean isFavoriteList() {
        return fromType == 0 && listType == 0 && "我喜欢".equals(playlistName);
    }

    /**
     * localMusicCount counts songs with a local id, stopping at the first null entry;
     * refreshSongCountHeader shows it for sourceType 0.
     */
    private void refreshTitleState() {
        localMusicCount = 0;
        for (KGMusicForUI song : musicList) {
            if (song == null) {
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
    private void setMusicList(List<KGMusicForUI> songs) {
        if (adapter == null || musicList == null || songs == null)
            return;

        musicList.clear();
        musicList.addAll(songs);
        // In search mode only the keyword filter runs. The adapter, list state and count headers
        // are not refreshed here. An empty keyword, or a search mode other than 1 (letters) or 2
        // (text), leaves the shown results unchanged.
        if (isSearchMode) {
            int currentMode = getSearchDelegate().getSearchMode();
            if (!TextUtils.isEmpty(searchKeyword)) {
                if (currentMode == 1) {
                    filterByIndex(searchKeyword);
                }
                else if (currentMode == 2) {
                    filterByText(searchKeyword);
                }
            }
        }
        else {
            checkedCount = adapter.partitionSongs(musicList, allLoaded);
            getKGPullListDelegate().setAdapter(adapter);
            showListState();
            dismissProgressDialog();
            refreshTitleState();

            refreshSongCountHeader();
            refreshSongCountLabel();
        }
    }

    /**
     * When this list's update flag is set, shows for 5 seconds how many local songs cannot be
     * updated, counting each song once by its flag. Otherwise, for a saved non-discovery list
     * whose name matches the stored update flag, it shows an updated tip for 3 seconds. Main
     * message 15 hides the tips.
     */
    private void refreshLocalUpdateTip() {
        if (playlist != null && SettingPreferences.getInstance().hasWhichFlag(playlist.getName(), playlist.getIntroduction())) {
            int num = 0;
            for (KGMusicForUI song : musicList) {
                if (song.getLocalMusicId() > 0 && !SettingPreferences.getInstance().hasWhichSongFlag(song.getSongId())) {
                    num++;
                    SettingPreferences.getInstance().setWhichSongFlag(song.getSongId());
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
            dataHandler.sendEmptyMessageDelayed(15, 3000L);
        }

        refreshTitleState();
        refreshSongCountHeader();
        refreshSongCountLabel();
    }

    /**
     * Shows the empty content page. The list, loading, refresh and bottom views are hidden, edit
     * mode and the locate view are closed, and the sticky bar and title are hidden.
     */
    private void showContentView() {
        listContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }

        if (getLocationViewDeleagate() != null)
            getLocationViewDeleagate().hide();

        updateFavEntryVisibility();

        contentView.setVisibility(View.VISIBLE);

        headerLayout.setVisibility(View.GONE);
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitleVisibility(View.GONE);
    }

    /**
     * Shows the favorite list's empty page: every other view is hidden and the bottom bar with its
     * add entry is shown.
     */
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

    /**
     * The like icon span covers index 9 to 10, which is the single space after 点击; the text must
     * keep that space at index 9.
     */
    private void setupFavEmptyTip() {
        TextView showTips = (TextView) bottomBar.findViewById(com.zaltatro.viper.R.id.show_tips_fav_empty);
        String text = "听到喜欢的歌曲点击 收藏吧";
        SpannableString spannableString = new SpannableString(text);
        // 在“点击”后的空格处插入收藏图标
        PaddedImageSpan innerImageSpan = new PaddedImageSpan(this.getContext(), com.zaltatro.viper.R.drawable.kg_fav_play_list_empty_like, DisplayUtils.dip2px(this.getContext(), 3.0f));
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

    /**
     * After a login the login-dependent header parts are shown again; showUpdate also brings back
     * the update-list button.
     */
    private void refreshCloudState(boolean showUpdate) {
        updateSearchVisibility();
        if (showUpdate) {
            showHeaderBar();
        }
    }

    /**
     * Collecting needs a login user, network and login, in that order, and room in the cloud
     * list; the list is then favorited to the cloud.
     */
    private void onCollectClick(View view) {
        if (!UserVipHelper.hasLoginUser()) {
            com.zaltatro.android.common.utils.KGSystemUtil.startLoginFragment(getContext(), false, true);
            return;
        }
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToastRes(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        if (CloudFavoriteTool.isPlaylistFull(getContext(), adapter.getCount())) {
            showToastRes(R.string.fav_error_songsisfull);
            return;
        }
        addListToCloud();
    }

    /** The select-all box follows the edit delegate's checked state. */
    private void refreshCheckedState() {
        if (selectAllCheckBox != null && getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
        }
    }

    private void updateFavEntryVisibility() {
        // The add entry and the import-local-songs button are shown only when a user is logged in
        // and the local music list holds at least one song.
        if (UserVipHelper.hasLoginUser() && LocalMusicManager.localMusicList.getList().size() > 0) {
            createNewView.setVisibility(View.VISIBLE);
            retryButton2.setVisibility(View.VISIBLE);
        } else {
            createNewView.setVisibility(View.GONE);
            retryButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the refresh layout (emptyView, which holds the retry button) and hides every other
     * view. The APM report is closed with flag false, and any adding state ends.
     */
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
            refreshFootViewTip(!allLoaded, checkedCount);
        }

        isAddingSongs = false;
        hasLoaded = true;
    }

    /**
     * 刷新脚提示版权歌曲被屏蔽的提示文字
     */
    private void refreshFootViewTip(boolean showTip, int checkedCount) {
        // The tip shows only for a non-empty list, outside search, while filtering is active and
        // at least one song was filtered. For example, 3 filtered songs gives 已过滤3首暂无版权歌曲.
        DebugLog.e("DEVX-MyCloudMusicListFragment", "refreshFootViewTip>> into");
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

    /**
     * Closes the APM report only once: a report still marked reported is completed with tab 21 and
     * then unmarked.
     */
    private void setStatisticsPaused(boolean statisticsPaused) {
        ApmDataTracker tracker = statistics;
        if (tracker != null && tracker.isReported()) {
            statistics.setFlag(statisticsPaused);
            statistics.setTab(21);
            statistics.completeReport();
            statistics.setReported(false);
        }
    }

    /**
     * called when user is loading songs
     */
    private void showLoadingBar() {
        // Shows only the loading bar, which is used while imported songs are still arriving.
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

    /**
     * Enters edit mode. It hides both header bars, binds the edit delegate to the adapter and
     * list, and shows the edit bar. musicList is copied into cachedList so the edited order can be
     * compared on exit. Source type 1 is used for own lists whose header bar is hidden, and 4
     * otherwise.
     */
    @Override
    public void turnToEditMode() {
        getView().findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);

        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hide();

        if (headerHidden && listType == 0)
            getEditModeDelegate().setSourceType(1);
        else
            getEditModeDelegate().setSourceType(4);

        getEditModeDelegate().setPlaylistTitle(playlistName);
        getEditModeDelegate().setSource(getSourcePath());

        getEditModeDelegate().bindAdapter(adapter, getKGPullListDelegate().getListView());

        adapter.setEditMode(true);
        headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
        headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);

        this.cachedList.clear();
        this.cachedList.addAll(musicList);

        LoginManager.setEditing(true);
    }

    /**
     * Reads a playlist's songs from the database, tagging the query with the source path, with a
     * 主态 suffix in owner view. It then refreshes their pinyin names, fills fee data from the cache
     * and reloads the adapter's playlist id.
     */
    private List<KGPlaylistMusic> loadPlaylistMusics(int listId) {
        final String playlistUUID = getSourcePath();

        // 读取数据
        List<KGPlaylistMusic> playlistMusics = PlaylistSongDao.queryPlaylistSongsTimed(
                listId,
                true,
                isOwnerView ? playlistUUID + "$%&" + "主态" : playlistUUID,
                true
        );

        PlaylistSongDao.updatePinyinNamesForList(playlistMusics);

        if (DebugLog.isDebug) {
            FeeLogger.start("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity");
        }

        FeesDataUpdater.newTaskFactory()
                .queryTask(playlistMusics)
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
        // Opens the add-songs page for this list; when from is true it also reports the click.
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", playlistId);
        bundle.putString("playlist_name", playlistName);
        bundle.putBoolean("is_cloud_playlist", UserVipHelper.getLoginUserId() > 0L);
        startFragment(AddToPlaylistFragment.class, bundle);
        if (from) {
            PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 29);
        }
    }

    /**
     * Asks CloudFavoriteTool to remove the song at this adapter position, after a confirmation
     * that names the playlist. A missing song does nothing.
     */
    private void removeMusicFromPlaylist(int position) {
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

    /**
     * True when the remembered discovery list id and owner equal the given ones.
     */
    private boolean isPlaylistSourceMatch(int listType, long userId) {
        int sType = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long sUserId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        return sType == listType && sUserId == userId;
    }

    /**
     * Sets up the delegates in dependency order: play mode (only when hasPlayMode is set), title,
     * the pull list with the row listener, header views and title-bar alpha helpers, song source,
     * edit mode, then the main search delegate.
     */
    private void initDelegates4() {

        if (hasPlayMode) {
            enablePlayModeDelegate();
            getPlayModeDelegate().initPlayModeMenu();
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
        getListDelegate().init();
        getListDelegate().getListView().setFastScrollEnabled(false);

        initHeaderViews();
        updateTitleBarHelpers();

        enableSongSourceDelegate();
        getSongSourceDelegate().init();

        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onEditModeExit() {
                // Leaving edit mode restores the header bars, cancels any drag in progress, saves
                // a changed order and shows the locate view again.
                getView().findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);

                if (headerLayout != null) {
                    headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                    headerLayout.findViewById(com.zaltatro.viper.R.id.common_list_editmodebar_id).setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                }

                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null)
                    getKGPullListDelegate().getListView().cancelDrag();

                adapter.setEditMode(false);
                saveSortedPlaylist();
                isEditSorted = false;

                LoginManager.setEditing(false);

                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable())
                    getLocationViewDeleagate().show();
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
                enterSearchMode(false);
            }
        });

        enableSearchDelegate1(mShareCallback, 33);
        getSearchDelegate().setSearchType(1);
        getSearchDelegate().setSearchStateListener(mDeleteCallback);
        getSearchDelegate().setSearchQueryListener(this.searchCallback);
        getSearchDelegate().init();
    }

    /**
     * Saves the edited order only when a drag changed it and a snapshot exists. When not all songs
     * are shown, the hidden trailing songs are appended after the shown ones so none are lost.
     * musicList takes the new order, the custom sort code is stored, main message 22 shows a
     * progress dialog, and the old and new orders go to the cloud tool.
     */
    private void saveSortedPlaylist() {
        if (!isEditSorted || cachedList.size() == 0) {
            return;
        }

        if (DebugLog.isDebug)
            DebugLog.d("updateSortPlayList", "" + musicList.size());

        ArrayList<KGMusicForUI> initList = new ArrayList<KGMusicForUI>();
        ArrayList<KGMusicForUI> list = new ArrayList<KGMusicForUI>();

        initList.addAll(cachedList);
        if (allLoaded) {
            list.addAll(adapter.getSongList());
        }
        else {
            list.addAll(adapter.getSongList());
            list.addAll(adapter.getTrailingSongs());
        }

        if (musicList != null) {
            musicList.clear();
            musicList.addAll(list);
        }

        savePlayMode(initList, list);

        postDataMessage(22);

        Playlist targetPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), list, initList, targetPlaylist);
        cachedList.clear();
    }

    private void savePlayMode(ArrayList<KGMusicForUI> initList, ArrayList<KGMusicForUI> list) {
        // When canShare is set, custom sort 3 is applied to the delegate, stored for this playlist
        // and shown, in that order.
        if (canShare) {
            mDeleteCount = 3;
            getPlayModeDelegate().setSortType(mDeleteCount);
            KGPlayListDao.updateListSort((long) playlistId, mDeleteCount);
            getPlayModeDelegate().setSortMode(mDeleteCount);
        }
    }
    private ImageView mArrowIcon;
    private TextView mLabelText;
    private TextView mDescText;
    private View mDivider;
    private LayBtnTextView mPlayAllButton;
    private View mTopDivider;
    protected MarqueeTextView titleMarqueeView;
    private int mPendingOp;
    private int sourceFlag;
    private RelativeLayout mHeaderLayout;
    private LinearLayout mFooterLayout;


    /**
     * 专辑封面模糊
     */
    private void blurHeadBackground(final Bitmap bitmap) {
        // Builds the header background on an io thread and sets it on the main thread. An earlier
        // build that has not finished is cancelled first, so only the newest one lands.
        if (headBgSubscription != null && !headBgSubscription.isUnsubscribed()) {
            headBgSubscription.unsubscribe();
        }

        // 模糊
        headBgSubscription = Observable.just(bitmap).subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        Bitmap blurredBitmap = null;
                        Bitmap ret = null;

                        // The favorite list uses a solid color bitmap, which also becomes
                        // coverBitmap; other lists keep the given bitmap for later skin changes.
                        if (isFavoriteList()) {
                            int color = getContext().getResources()
                                    .getColor(R.color.special_my_fav_head_bg);
                            blurredBitmap = BitmapUtils3.createColorBitmap(color);
                            coverBitmap = blurredBitmap;
                        } else {
                            coverBitmap = bitmap;
                        }

                        // With a custom skin and blur on, the skin image's top strip is cut to the
                        // header's share of the screen height. For a 2000-pixel image and a header
                        // a quarter of the screen, the strip is 500 pixels. It is darkened by the
                        // skin alpha, shrunk to a quarter, blurred at radius 20, tinted and scaled
                        // back up four times. A custom skin without blur gives no bitmap.
                        if (SkinPrefs.isCustomSkin()) {
                            if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {

                                int alpha = 0;

                                try {
                                    alpha = Integer.parseInt(SkinPrefs
                                            .getCustomSkinAlpha());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                Bitmap inSrc = BitmapUtils3
                                        .decodeFile(KGCommonApplication.getContext()
                                                .getFilesDir()
                                                + "/skin/main_bg.jpg",
                                                2);

                                // 头部高度占屏幕高度的比例
                                float factor = getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.singer_detail_head_height)
                                        * 1.0f
                                        / DisplayUtils
                                        .getScreenHeight(KGCommonApplication.getContext());

                                // At least 4 pixels are kept, so the quarter-size step never
                                // reaches zero.
                                int originHeight = (int) (inSrc.getHeight() * factor);
                                inSrc = Bitmap.createBitmap(inSrc, 0, 0,
                                        inSrc.getWidth(),
                                        Math.max(originHeight, 4));

                                if (alpha > 0) {
                                    inSrc = BitmapUtils3
                                            .overlayColor(inSrc, Color.argb(alpha, 0, 0, 0));
                                }
                                Bitmap outSrc = Bitmap
                                        .createScaledBitmap(
                                                inSrc,
                                                Math.max(inSrc.getWidth() / 4,
                                                        1),
                                                Math.max(
                                                        inSrc.getHeight() / 4,
                                                        1), true);

                                outSrc = BitmapBlur.blurOrNull(
                                        KGCommonApplication.getContext(),
                                        outSrc, 20);

                                // 加深
                                outSrc = BitmapUtils3.overlayColor(outSrc,
                                        Color.parseColor("#26000000"));

                                BitmapUtils3.recycle(inSrc);
                                // 提亮
                                outSrc = BitmapUtils3.overlayColor(outSrc,
                                        Color.parseColor("#0Dffffff"));
                                outSrc = Bitmap
                                        .createScaledBitmap(
                                                outSrc,
                                                Math.max(
                                                        outSrc.getWidth() * 4,
                                                        1),
                                                Math.max(
                                                        outSrc.getHeight() * 4,
                                                        1), true);

                                ret = outSrc;
                            } else {
                                ret = null;
                            }
                        } else {
                            if (isFavoriteList()) {
                                ret = blurredBitmap;
                            } else {
                                if (bitmap == null) {
                                    ret = null;
                                } else {
                                    // The cover is capped at 200 by 200 pixels, then darkened and
                                    // blurred with blurRadius.
                                    Bitmap inSrc = bitmap;
                                    inSrc = Bitmap
                                            .createScaledBitmap(
                                                    bitmap,
                                                    Math.max(
                                                            Math.min(bitmap
                                                                            .getWidth(),
                                                                    200), 1),
                                                    Math.max(
                                                            Math.min(bitmap
                                                                            .getHeight(),
                                                                    200), 1),
                                                    true);

                                    inSrc = BitmapUtils3.overlayColor(inSrc,
                                            Color.parseColor("#30000000"));
                                    ret = BitmapBlur.blurOrNull(
                                            getContext(), inSrc, blurRadius);
                                }
                            }
                        }
                        return ret;
                    }
                }).observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (DebugLog.isDebug) {
                            DebugLog.e("dev-playlist", "setHeadbg");
                        }

                        // A null result clears the background only for a custom skin without blur;
                        // otherwise the old background stays.
                        if (bitmap == null) {
                            if (SkinPrefs.isCustomSkin()) {
                                if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                    bgImageView.setImageBitmap(null);
                                }
                            }
                        } else {
                            bgImageView.setImageBitmap(bitmap);
                        }
                    }
                });

    }

    /**
     * Installs the slide header and inflates the list header, with its update bar and VIP buy bar;
     * initViews relies on headerView being set here.
     */
    public void initHeaderViews() {

        emptyHintView = createSlideHeaderView();
        getKGPullListDelegate().getListView().setSlideHeaderView(emptyHintView);

        headerView = getContext().getLayoutInflater().inflate(R.layout.kg_love_playlist_activity_header, null);
        mHeaderContainer = headerView.findViewById(R.id.playlist_update_layout);
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderContainer.setOnClickListener(this);
        getKGPullListDelegate().getListView().addHeaderView(headerView, null, false);

        mHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.viper_vip_buy_layout);
        mDivider = headerView.findViewById(R.id.viper_vip_empty_view);
        mFooterLayout = (LinearLayout) headerView.findViewById(R.id.viper_vip_buy_right_layout);
        mFooterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViperUtils.openPlayCoupon(getContext(), "", "");
                    }
                });
        mLabelText = (TextView) headerView.findViewById(R.id.viper_vip_buy_dec);
        mArrowIcon = (ImageView) headerView.findViewById(R.id.viper_vip_buy_arrow);
        mDescText = (TextView) headerView.findViewById(R.id.viper_vip_buy_text);
    }


    /**
     * The VIP bar shows only for a user without a valid VIP, and only when mDragIndex is above
     * zero.
     */
    private void updateVipBuyVisibility() {
        int visibility = (!UserVipHelper.isVipValid() && mDragIndex > 0)
                ? View.VISIBLE : View.GONE;
        mHeaderLayout.setVisibility(visibility);
        mDivider.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateVipBuyText();
        }
    }

    /**
     * A logged-in user whose getInt104 is not 1 sees the welfare price; everyone else sees the
     * plain join text.
     */
    private void updateVipBuyText() {
        mLabelText.setText(getString(R.string.viper_vip_song_count, mDragIndex));
        if (UserVipHelper.getInt104() != 1 && UserVipHelper.hasLoginUser()) {
            mDescText.setText(getString(
                    R.string.viper_vip_buy_with_welfare_price, UserVipHelper.getInt105()));
            mDescText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            mArrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        } else {
            mDescText.setText("开通会员");
            mDescText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            mArrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        }

    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            updateVipBuyVisibility();
        }
    }

    /**
     * Sets the fade ranges. The cover fades over the header height minus the title bar, and the
     * title over that minus the color limit as well. For example, a 600-pixel header, a 150-pixel
     * title bar and a 100-pixel limit give ranges of 450 and 350.
     */
    private void updateTitleBarHelpers() {
        int titleBaseHeight = DisplayUtils.getTitleBarHeight();
        int maxTitleHeight = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int layoutHeight = (int) getResources().getDimension(R.dimen.singer_detail_head_height);
        mPendingOp = maxTitleHeight;
        headHeight = layoutHeight;
        View titleBar = this.findViewById(R.id.space_content_layout);
        coverHelper.setScrollRange(layoutHeight - titleBaseHeight);
        coverHelper.setTargetView(titleBar);
        coverHelper.setBackgroundView(headImgView.getChildAt(0));
        coverHelper.setEffect(new ScrollHeaderEffect());
        headerAlphaController.setScrollRange(layoutHeight - maxTitleHeight - titleBaseHeight);
        headerAlphaController.setBackgroundView(getTitleDelegate().getTitleBar());
    }

    /**
     * Inflates the slide header with the cover, counts, play, download, comment, collect and owner
     * views, sends their clicks to onClick and sets the owner text. The owner link is enabled only
     * for a known owner from a nonzero source.
     */
    public View createSlideHeaderView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.kg_playlist_detail_slide_head_view, null);
        headerView.findViewById(R.id.bill_detail_layout_play).setOnClickListener(this);
        headerView.findViewById(R.id.bill_detail_layout_down).setOnClickListener(this);
        mUserNameView = ((TextView) headerView
                .findViewById(R.id.playlist_detail_song_num));
        bgImageView = (ImageView) headerView
                .findViewById(R.id.playlist_bg_img);

        actionButton = (SkinBasicTransIconBtn) headerView.findViewById(R.id.bill_detail_btn_store);
        headerView.findViewById(R.id.bill_detail_layout_store).setOnClickListener(this);
        headerView.findViewById(R.id.bill_detail_layout_store).setVisibility(View.GONE);
        likeImageView = (ImageView) headerView.findViewById(R.id.cloud_special_play_like);
        commentLayout = headerView.findViewById(R.id.bill_detail_layout_comment);
        commentLayout.setOnClickListener(this);
        commentLayout.setVisibility(View.GONE);
        backButton = (SkinBasicTransIconBtn) headerView.findViewById(R.id.bill_detail_btn_comment);
        commentButton = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_comment);
        updateCommentState();
        mFollowBtn = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_play);
        collectViewGroup = headerView.findViewById(R.id.kg_special_fragment_collect_view_group);
        collectContentView = collectViewGroup.findViewById(R.id.kg_special_fragment_collect_content);
        collectViewGroup.setOnClickListener(this);

        collectContentView.setVisibility(View.GONE);
        fromLabelView = (TextView) headerView.findViewById(R.id.playlist_username_lab);
        mTopDivider = headerView.findViewById(R.id.playlist_detail_user_layout);

        if (listUserId > 0 && listSource != 0) {
            mTopDivider.setEnabled(true);
        } else {
            mTopDivider.setEnabled(false);
        }

        if (isSharingEnabled()) {
            collectViewGroup.setVisibility(View.VISIBLE);
        } else {
            collectViewGroup.setVisibility(View.GONE);
        }
        mAuthorNameView = (TextView) headerView.findViewById(R.id.user_name_text_view);
        forwardArrowView = (ImageView) headerView.findViewById(R.id.name_forword_view);
        headImgView = (HeadImgView) headerView.findViewById(R.id.cloud_special_head_img);
        headImgView.getmImgView().setImageResource(
                R.drawable.special_fav_avatar_default);
        mPlayAllButton = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_store);
        headImgView.setOnClickListener(footerClickListener);

        if ((sourceFlag == 0) && !canShare) {
            if (listSource == 0) {
                mAuthorNameView.setVisibility(View.GONE);
                fromLabelView.setVisibility(View.GONE);
            }
            getTitleDelegate().setShareVisible(false);
        }

        updateShareButtons(true);
        if (listSource == 0) {
            mAuthorNameView.setCompoundDrawables(null, null, null, null);
            forwardArrowView.setVisibility(View.GONE);
        }

        // Type 2 lists label the owner as singer, with 未知歌手 as the fallback; other lists label it
        // as source, with 未知用户.
        if (listType == 2) {
            if (DebugLog.isDebug)
                DebugLog.log("DEV-MyCloudMusicListFragment", "this is a album -- "
                        + getClass().getName());
            fromLabelView.setText(getActivity().getResources().getString(R.string.kg_detail_singer));
            if (!TextUtils.isEmpty(userName))
                mAuthorNameView.setText(userName);
            else
                mAuthorNameView.setText("未知歌手");
        } else {
            if (DebugLog.isDebug)
                DebugLog.log("DEV-MyCloudMusicListFragment", "this is a gedan -- "
                        + getClass().getName());
            fromLabelView.setText(getActivity().getResources().getString(R.string.kg_detail_from));
            if (!TextUtils.isEmpty(userName))
                mAuthorNameView.setText(userName);
            else
                mAuthorNameView.setText("未知用户");
        }

        if (TextUtils.isEmpty(userName) || "null".equals(userName)) {
            mAuthorNameView.setVisibility(View.GONE);
            fromLabelView.setVisibility(View.GONE);
        }

        return headerView;
    }

    /**
     * Comments need a special id. Without one the entry is dimmed to 0.2, labelled 评论 and made
     * unclickable.
     */
    private void updateCommentState() {
        boolean enable = hasPendingFlag();
        if (enable) {
            backButton.setAlpha(1.0f);
        } else {
            backButton.setAlpha(0.2f);
            commentButton.setText("评论");
        }
        commentLayout.setEnabled(enable);
        commentLayout.setClickable(enable);
        backButton.setIsPressTrans(enable);
        commentButton.setIsPressTrans(enable);
    }

    /**
     * The collect entry shows only when the remote config switch equals 1.
     */
    private boolean isSharingEnabled() {
        return ConfigManager2.getInstance().getInt(
                AppConfigKeys.LISTEN_SWITCHPARAM_SPECIAL_DETAIL_COLLECT_ENTRY) == 1;
    }

    /**
     * true shows the share icon, enabled only for a logged-in user; false shows the store icon,
     * always enabled.
     */
    private void updateShareButtons(boolean isShare) {
        if (isShare) {
            actionButton.setImageResource(R.drawable.discovery_detail_share_btn);
            if (UserVipHelper.hasLoginUser()) {
                actionButton.setEnabled(true);
                actionButton.setAlpha(1.0f);
                actionButton.setIsPressTrans(true);
                mPlayAllButton.setAlpha(0.6f);
                mPlayAllButton.setIsPressTrans(true);
            } else {
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.2f);
                actionButton.setIsPressTrans(false);
                mPlayAllButton.setAlpha(0.2f);
                mPlayAllButton.setIsPressTrans(false);
            }
        } else {
            actionButton.setEnabled(true);
            actionButton.setImageResource(R.drawable.discovery_detail_store_btn_bg);
        }
    }


    private void postListUpdate(List<KGMusicForUI> lists, int modType, boolean clearSync) {
        dataHandler.obtainMessage(29, 1, 0).sendToTarget();
    }


    /**
     * 1 runs shuffleAndSavePlaylist, 2 runs sortAndSaveList, and 3 posts main message 21 to
     * re-blur the cover, then falls into the empty default.
     */
    public void handleMenuAction(int action) {
        switch (action) {
            case 1:
                this.shuffleAndSavePlaylist();
                break;
            case 2:
                this.sortAndSaveList();
                break;
            case 3:
                postDataMessage(21);
            default:
        }

    }

    /**
     * Reports the sort choice under listSource; other codes report nothing.
     */
    public void reportMenuAction(int action){
        switch (action){
            case 1:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,4);
                break;
            case 2:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,3);
                break;
            case 3:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,5);
                break;
        }
    }

    /**
     * Reorders with a selection pass driven by selectEarlierIndex: each round moves the winner
     * among positions 0 to i into position i. With every sort level 0 and sort times 5, 3, 9, the
     * result is 3, 5, 9. The new order is shown through main message 19, kept in cachedList and
     * saved.
     */
    private void shuffleAndSavePlaylist() {

        postDataMessage(22);
        List<KGMusicForUI> copyList = new ArrayList();
        List<KGMusicForUI> musicList = this.buildCloudMusicList();

        for (int i = musicList.size() - 1; i > 0; --i) {
            int min = 0;
            int result;
            for (result = 1; result < i + 1; ++result) {
                min = this.selectEarlierIndex(result, musicList, min);
            }
            KGMusicForUI temp = (KGMusicForUI) musicList.get(min);
            musicList.set(min, musicList.get(i));
            musicList.set(i, temp);
        }

        ScanUtil.addMusicsForUi(musicList, false);
        dataHandler.removeMessages(19);
        dataHandler.obtainMessage(19, musicList).sendToTarget();
        if (cachedList != null) {
            cachedList.clear();
            cachedList.addAll(musicList);
        }
        Playlist playlist = KGPlayListDao.getPlaylistById((long) this.playlistId);
        CloudFavoriteTool
                .getInstance().updateSort(getContext(), musicList, musicList, playlist);
    }

    /**
     * 我喜欢 gives 1008 and 默认收藏 gives 1009. Other lists give 1011 when listSource is 0 and 1010
     * otherwise.
     */
    private int getFavoriteTypeCode() {
        return "我喜欢".equals(playlistName) ? 1008
                : "默认收藏".equals(playlistName) ? 1009
                        : (this.listSource == 0) ? 1011 : 1010;
    }

    String extraText;

    /**
     * Like reloadMusicList, but copies more fee and quality fields and sets the source id and
     * module name for collection songs. It posts main message 29 with arg1 1 before returning.
     */
    private List<KGMusicForUI> buildCloudMusicList() {
        List<KGPlaylistMusic> list = loadPlaylistMusics(playlistId);
        List<KGMusicForUI> arrayList = new ArrayList<KGMusicForUI>();
        KGMusicForUI kgmusic = null;

        for (int i = 0; i < list.size(); i++) {
            kgmusic = new KGMusicForUI(list.get(i).toKGMusic());
            kgmusic.setParams(list.get(i).getParams());
            kgmusic.setPayType(list.get(i).getPayType());
            kgmusic.setFailProcess(list.get(i).getFailProcess());
            kgmusic.setQualityMask(list.get(i).getQualityMask());
            kgmusic.setQualityMask128(list.get(i).getQualityMask128());
            kgmusic.setQualityMask320(list.get(i).getQualityMask320());
            kgmusic.setPrivilege(list.get(i).getPrivilege());
            kgmusic.setHighPrivilege(list.get(i).getHighPrivilege());
            kgmusic.setOnlyQuality(list.get(i).getOnlyQuality());
            kgmusic.setLosslessSupport(list.get(i).getLosslessSupport());
            kgmusic.setOldCopyright(list.get(i).getOldCopyright());
            kgmusic.setCopyrightFlag(list.get(i).getCopyrightFlag());
            kgmusic.setCopyrightSource(list.get(i).getCopyrightSource());
            kgmusic.setCloudInfo(MusicCloudManager.getInstance().getCloudInfoForMusic(list.get(i).toKGMusic()));
            if (!fromDiscovery
                    || (songCount > 0 && UserVipHelper.getLoginUserId() > 0)) {
                kgmusic.setFavoriteType(getFavoriteTypeCode());
                kgmusic.setSourceId(String.valueOf(10005));
                kgmusic.setModuleName("collection");
            }
            applyMusicInfo(kgmusic);
            arrayList.add(kgmusic);

        }
        CloudEncryptUtils.checkEncryptLocalFiles(arrayList, playlistId);

        postListUpdate(arrayList, playlistId, false);
        return arrayList;
    }

    /**
     * Mirror of selectLaterIndex. A zero level beats nonzero, and a larger nonzero level beats a
     * smaller one. Between two zero levels the larger sort time wins. Ties again return pick.
     */
    private int selectEarlierIndex(int candidate, List<KGMusicForUI> list, int pick) {
        return list.get(pick).getSortLevel() > list.get(candidate).getSortLevel() ? (list.get(candidate).getSortLevel() != 0 ? pick : candidate)
                : (list.get(pick).getSortLevel() < list.get(candidate).getSortLevel() ? (list.get(pick).getSortLevel() != 0 ? candidate : pick)
                : (list.get(pick).getSortLevel() == 0 && list.get(candidate).getSortLevel() == 0 ? (list.get(pick).getSortTime() >= list.get(candidate)
                .getSortTime() ? pick : candidate) : pick));
    }

    /**
     * Chooses the item that belongs nearer the end when sorting. A nonzero sort level beats zero,
     * and a smaller nonzero level beats a larger one. Between two zero levels the smaller sort
     * time wins. On any tie the index passed as pick wins.
     */
    private int selectLaterIndex(int candidate, List<KGMusicForUI> list, int pick) {
        return list.get(pick).getSortLevel() > list.get(candidate).getSortLevel() ? (list.get(candidate).getSortLevel() != 0 ? candidate : pick)
                : (list.get(pick).getSortLevel() < list.get(candidate).getSortLevel() ? (list.get(pick).getSortLevel() != 0 ? pick : candidate)
                : (list.get(pick).getSortLevel() == 0 && list.get(candidate).getSortLevel() == 0 ? (list.get(pick).getSortTime() <= list.get(candidate)
                .getSortTime() ? pick : candidate) : pick));
    }

    /**
     * The same selection pass as shuffleAndSavePlaylist, but driven by selectLaterIndex. With
     * every sort level 0 and sort times 5, 3, 9, the result is 9, 5, 3, largest time first.
     * musicList takes the result before the sort is saved.
     */
    private void sortAndSaveList() {
        postDataMessage(22);
        List<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
        musicList = buildCloudMusicList();
        for (int i = musicList.size() - 1; i > 0; i--) {
            int k = 0;
            for (int j = 1; j < i + 1; j++) {
                k = selectLaterIndex(j, musicList, k);
            }
            KGMusicForUI tempmusic = musicList.get(k);
            musicList.set(k, musicList.get(i));
            musicList.set(i, tempmusic);
        }
        ScanUtil.addMusicsForUi(musicList, false);
        this.dataHandler.removeMessages(19);
        Message message = this.dataHandler.obtainMessage(19, musicList);
        message.sendToTarget();
        if (this.musicList != null) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
        }
        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), musicList, musicList, playlist);

    }

    /**
     * Fetches the list from the server, by createListId when it is a cloud playlist and by
     * cloudListId otherwise. A loaded row keeps its identity and takes the server's cover, times,
     * counts and introduction, and its share type only ever rises. A nonzero versionCode wins over
     * the server's sort type. The owner and list id are then read back, and main message 3 updates
     * the title.
     */
    public void syncPlaylistInfo() {
        PlaylistLoader loader = new PlaylistLoader();
        Playlist playlist = null;
        if (isCloudPlaylist()) {
            playlist = loader.fetchPlaylist(createListId, 1);
        } else {
            playlist = loader.fetchPlaylist(cloudListId, 0);
        }

        if (playlist != null) {
            if (this.playlist != null) {
                this.playlist.setIconUrlTemplate(playlist.getIconUrl(-1));
                this.playlist.setCoverImage(playlist.getCoverImage());
                this.playlist.setBackgroundImage(playlist.getBackgroundImage());
                this.playlist.setUpdateTime(playlist.getUpdateTime());
                this.playlist.setSortType(playlist.getSortType());
                this.playlist.setCreateTime(playlist.getCreateTime());

                this.playlist.setSongCount(playlist.getSongCount());
                this.playlist.setIntroduction(playlist.getIntroduction());
                this.playlist.setRecommendType(playlist.getRecommendType());
                this.playlist.setFollowCount(mSortMode);
                if (this.playlist.getShareType() < playlist.getShareType()) {
                    this.playlist.setShareType(playlist.getShareType());
                }
                if (DebugLog.isDebug) {
                    DebugLog.logD("zzm", "----icom:" + this.playlist.getIconUrl(0) + "---id:"+this.playlist.getPlaylistId());
                }
                KGPlayListDao.updatePlaylist(this.playlist);
                this.playlist = KGPlayListDao.getPlaylistById(this.playlist.getPlaylistId());
            } else {
                this.playlist = playlist;
            }
            playlist = this.playlist;
            if (playlist != null) {
                this.listUserId = this.playlist.getCreateTime();
                this.createListId = this.playlist.getSongCount();
                if (versionCode == 0) {
                    versionCode = this.playlist.getSortType();
                } else {
                    this.playlist.setSortType(versionCode);
                }
                waitForFragmentFirstStart();
                postDataMessage(3);
            }
        }
    }

    /**
     * 根据歌单请求歌单列表
     */
    public List<KGPlaylistMusic> loadCloudMusicList(long userId, int id, String sourcePath) {
        // Returns an empty list when either id is 0, and null when the request gives no batch. On
        // success versionCode takes the batch version, and song info is synced before the list is
        // returned.
        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
        if (userId == 0 || id == 0) {
            if (DebugLog.isDebug)
                DebugLog.logD("test", "传入的数据userId或listId为0==" + userId + "," + id);
            return list;
        }
        CloudMusicListRequest request = new CloudMusicListRequest(userId, id, 0, listMode, 1);
        long startTime = SystemClock.currentThreadTimeMillis();
        TrackBatch batch = request.getResult();
        mNetTask = request.getNetworkResponse();
        long endTime = SystemClock.currentThreadTimeMillis();
        Log.e("mydebug", "getCloudMusicListFiles time: " + (endTime - startTime));
        startTime = SystemClock.currentThreadTimeMillis();
        if (batch != null) {
            List<MusicTrackInfo> trackInfos = batch.getTracks();
            versionCode = batch.getVersion();
            if (trackInfos != null) {
                List<KGMusic> musics = new ArrayList<KGMusic>();
                for (int i = 0; i < trackInfos.size(); i++) {
                    KGPlaylistMusic music = trackInfos.get(i).toKGPlaylistMusic(sourcePath);
                    list.add(music);
                    musics.add(music.toKGMusic());

                }
                SongInfoLoader xInfoForUI = new SongInfoLoader();
                xInfoForUI.syncMusicInfo(musics);
                endTime = SystemClock.currentThreadTimeMillis();
                Log.e("mydebug", "中间 time: " + (endTime - startTime));
                startTime = SystemClock.currentThreadTimeMillis();
                adapter.notifyDataSetChanged();

            }
        } else {
            if (statistics != null && statistics.isReported()) {
                statistics.failReport();
            }
            return null;
        }
        return list;
    }

    /**
     * 根据Bills请求歌单列表
     */
    public List<KGPlaylistMusic> loadBillsMusicList(long userId, int id, String sourcePath) {
        // Returns an empty list when either id is 0, and null when the detail request throws,
        // returns nothing, or its songs cannot be read.
        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
        if (userId == 0 || id == 0) {
            return list;
        }
        BillsInfo billsInfo = null;
        BillsDetailProtocol billsDetailProtocol = new BillsDetailProtocol(getContext());
        try {
            billsInfo = billsDetailProtocol.fetchDetail(0, id, -1, 1, sourcePath, "1");
        } catch (Exception e) {
            e.printStackTrace();
            if (statistics != null && statistics.isReported()) {
                statistics.failReport();
            }
            billsInfo = null;
        }
        if (billsInfo == null) {
            return null;
        }
        try {
            mNetTask = billsInfo.getCallback();
            List<KGSong> kgsongs = billsInfo.getSongs();
            for (int i = 0; i < kgsongs.size(); i++) {
                list.add(kgsongs.get(i).toPlaylistMusic(sourcePath));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Sends to uiHandler, where handleLoadMessage runs on the work looper. A queued message with
     * the same code is dropped first, so a burst collapses into one run.
     */
    private void postUiMessage(int what) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            uiHandler.sendEmptyMessage(what);
        }
    }

    /**
     * For messages that carry data; clean false keeps earlier ones with the same code queued.
     */
    private void sendUiMessage(Message msg, boolean clean) {
        if (uiHandler != null) {
            if (clean)
                uiHandler.removeMessages(msg.what);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Sends to dataHandler (main looper, handleUiMessage), also dropping any queued message with
     * the same code.
     */
    private void postDataMessage(int what) {
        if (dataHandler != null) {
            dataHandler.removeMessages(what);
            dataHandler.sendEmptyMessage(what);
        }
    }

    private void postDataMessageDelayed(int what, long delayMillis) {
        if (dataHandler != null) {
            dataHandler.removeMessages(what);
            dataHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Stopping clears the image cache and sets isSearchEnabled to false.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isSearchEnabled = false;
        if (loadingDialog != null) {
            loadingDialog.clearCache();
        }
    }

    /**
     * Coming back reloads the cover through main message 4.
     */
    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        postDataMessage(4);
    }

    /**
     * Songs are marked for forced download on every call. When the autoplay argument was set, the
     * list plays from the first song once and the flag is cleared.
     */
    private void playListMusic(List<KGMusicForUI> musicList) {
        KGMusic[] musics = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            musics[i] = musicList.get(i);
        }
        CloudEncryptUtils.forceDownloadMusics(musicList);
        if (this.isAutoPlay) {
            PlaybackServiceUtil.playAll(getApplicationContext(), musics, 0, -3L,
                    getPagePath(), getContext().getMusicFeesDelegate());
            isAutoPlay = false;
        }
    }

    /**
     * Loads by createListId, as a cloud playlist, when the source is not a singer and listMode is
     * neither 0 nor 1. It also does so when cloudListId and cloudUserId are not both set.
     */
    private boolean isCloudPlaylist() {

        if (listSource != 2 && listMode != 0
                && listMode != 1) {
            return true;
        }
        return !(cloudListId != 0 && cloudUserId != 0);
    }


    /**
     * Any nonzero special id enables comments and collectors.
     */
    private boolean hasPendingFlag() {
        return mLastPosition != 0;
    }

    /**
     * Builds the statistics path. Personal-center lists use their list type and begin time. Own
     * and collected lists use fixed prefixes plus the title, and other lists use the
     * key_identifier argument, or a default string, followed by /歌单/ and the title. Without a
     * title delegate the path is 未知来源.
     */
    @Override
    public String getSourcePath() {
        if (guestSpecialList != null && guestSpecialList.getBeginTime() != 0) {
            if (guestSpecialList.getListType() == 2) {
                return "/个人中心/收藏歌单;" + guestSpecialList.getBeginTime();
            } else if (guestSpecialList.getListType() == 1) {
                return "/个人中心/自建歌单;" + guestSpecialList.getBeginTime();
            }
        }
        if (getTitleDelegate() != null) {
            String indentify = getArguments().getString("key_identifier");
            boolean isFormMyFragment = getArguments().getBoolean("is_form_my_fragment");
            if (indentify == null) {
                indentify = getResources().getString(R.string.kg_navigation_my_fav_renamed);
            }
            if (listType == 0) {
                if (isFormMyFragment) {
                    return "/我的/自建歌单/" + this.getTitleDelegate().getTitleText();
                } else
                    return "/我的收藏/歌单/自建歌单/" + this.getTitleDelegate().getTitleText();
            } else if (listType == 1) {
                if (isFormMyFragment) {
                    return "/我的/收藏歌单/" + this.getTitleDelegate().getTitleText();
                } else
                    return listSourcePath + this.getTitleDelegate().getTitleText();
            } else {
                return indentify + "/歌单/" + this.getTitleDelegate().getTitleText();
            }
        }
        return "未知来源";
    }

    /**
     * A new bundle reuses this page. It scrolls to the top, rereads the arguments, takes title_key
     * as the title and reloads; fromImport marks songs as being added.
     */
    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        this.getKGPullListDelegate().getListView().setSelection(0);
        readArguments();
        this.getTitleDelegate().setTitle(arguments.getString("title_key"));
        titleMarquee.setText(arguments.getString("title_key"));

        isAddingSongs = arguments.getBoolean("fromImport", false);

        refreshList();
    }

    /**
     * Returns the first index in musicList with this song id, or -1.
     */
    private int indexOfSong(long id) {
        if (musicList == null) {
            return -1;
        }
        int i = 0;
        for (KGMusic itemMusic : musicList) {
            if (itemMusic != null && itemMusic.getSongId() == id) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public boolean isSelected() {
        return isEditSorted;
    }

    /**
     * -1 means a plain toast with no icon.
     */
    private void showToastRes(int resId) {
        showToastResWithDuration(resId, -1);
    }

    private void showToastResWithDuration(int resId, int duration) {
        showToastOnUi(getString(resId), duration);
    }

    private void showToastOnUi(final String text, final int duration) {
        runOnUITread(new Runnable() {

            @Override
            public void run() {
                if (duration != -1) {
                    ToastUtils.makeText(KGCommonApplication.getContext(), duration, text, 0).show();
                } else {
                    ToastUtils.show(KGCommonApplication.getContext(), text);
                }
            }
        });
    }

    /**
     * A skin change redraws the rows and reapplies the title alpha, scaled from 0..1 to 0..255,
     * and the sticky bar skin. It then rebuilds the blurred background from coverBitmap.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        this.getTitleDelegate().setTitleBarAlpha((int) (headerAlphaController.getAlpha() * 255));
        headerLayout.applySkin();

        blurHeadBackground(coverBitmap);
    }

    public void onEventMainThread(final NetworkChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on a background thread; an MV change reloads the songs from the database once the
     * playlist id is known.
     */
    public void onEventBackgroundThread(final MvEvent event) {
        if (playlistId > 0) {
            postUiMessage(9);
        }
    }

    /**
     * Drag auto-scroll speed for input v. Above 0.85 it is the song count times 1000; from 0.6
     * upward it is 1.5 times v; below that it is v itself. For example, 0.7 gives 1.05, and 0.9
     * with 40 songs gives 40000.
     */
    public float scaleAlpha(float v, long l) {
        if (v > 0.85f) {
            return adapter.getCount() / 0.001f;
        } else if (v >= 0.6f) {
            return v * 1.5f;
        } else {
            return v * 1;
        }
    }

    /**
     * Positions are adapter positions. A null item at the from position leaves the list untouched.
     */
    public void moveSong(int from, int to) {
        KGMusicForUI item = adapter.getSong(from);
        if (item == null)
            return;
        adapter.notifyDataSetChanged();
        adapter.removeSongAt(from);
        adapter.insertSong(item, to);
        // A real move marks the order as edited, and the multi-selected songs are selected again
        // by id at their new indexes.
        if (from != to) {
            isEditSorted = true;
            int mutipleNum = LoginManager.getSelectedCount();
            if (mutipleNum > 0) {
                long[] ids = LoginManager.getSelectedIds();
                LoginManager.clearSelection();

                for (int i = 0; i < mutipleNum; i++) {
                    LoginManager.select(indexOfSong(ids[i]), ids[i]);
                }
            }

        }
    }

    /**
     * Outside edit mode, a drag start on a visible row is treated as a long press on it, through
     * the list's own long-click listener. The slide is turned off in every case.
     */
    public void longClickItem(int position) {

        if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null && getEditModeDelegate() != null) {
            if (!getEditModeDelegate().isEditing()) {
                ListView realListView = getKGPullListDelegate().getListView();

                final int index = position + realListView.getHeaderViewsCount();// 增加headerview的处理
                View view = realListView.getChildAt(index - realListView.getFirstVisiblePosition());
                if (view != null) {
                    realListView.getOnItemLongClickListener().onItemLongClick(realListView, view, index,
                            adapter.getItemId(position));
                }
            }
        }
        if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null)
            getKGPullListDelegate().getListView().setSlideEnable(false);
    }

    public void disableSlide() {
        getKGPullListDelegate().getListView().setSlideEnable(false);
    }

    /**
     * Only the cover image is taken from the event; an empty Playlist is created when none is
     * loaded yet.
     */
    public void onEventMainThread(PlaylistHolder playlistHolder) {
        if (playlistHolder == null || playlistHolder.getPlaylist() == null) {
            return;
        }
        if (playlist == null)
            playlist = new Playlist();
        playlist.setCoverImage(playlistHolder.getPlaylist().getCoverImage());
    }

    /**
     * Tapping the locate button jumps to the playing song.
     */
    @Override
    public void onLocationClick(View v) {
        if (adapter != null)
            getLocationViewDeleagate().locate(adapter.getSongList(), true, true, true);
    }

    private SortPopupDialog mFooterBar;

    /**
     * A dialog that is already showing is dismissed and then shown again with the given code.
     * Otherwise a new dialog is built, and its choice goes to applySortMode.
     */
    private void showSortDialog(final int sortStyle) {
        PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 1);
        if(mFooterBar != null && mFooterBar.isShowing()){
            mFooterBar.dismiss();
        }else {
            mFooterBar = new SortPopupDialog(this.getContext(), sortStyle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySortMode(v.getId());
                }
            });
        }
        mFooterBar.setSortType(sortStyle);
        mFooterBar.releaseBlur();
        mFooterBar.setTitleVisible(true);
        mFooterBar.setTitleText("排序方式");
        mFooterBar.show();
    }


    private int displayMode;
    private String statisticsSource;
    private View firstActionView;
    private View secondActionView;
    private View searchModeView;
    private View normalModeView;
    private LayBtnTextView layButtonText;
    private SkinBasicTransIconBtn transIconButton;
    private View topDividerView;
    private View bottomDividerView;
    private View searchResultBar;
    private View tipBar;
    private View emptyTipView;
    private TextView playlistNameText;
    private SkinMainFramLyout mainFrameLayout;
    protected MarqueeTextView marqueeTitleText;
    private PlaylistSongAdapter songAdapter;
    private LinearLayout contentLayout;
    private View rootContentView;
    private ListHandler workHandler;
    private final List<KGMusicForUI> allSongs;
    private List<KGMusicForUI> filteredSongs = new ArrayList<>();
    private int statisticsType;
    private boolean showActionViews;
    private int headerBarHeight;
    private int scrollPosition;
    private boolean searchStarted;
    private boolean adapterOption;
    private int displayedSongCount;
    String fromSource;

    /**
     * Sizes a footer space so that a short list can still scroll the header away. For example, an
     * 1800-pixel container minus playing bar 150, title 150, status bar 60, list bar 120 and
     * header bar 100 leaves 1220. Ten songs of 165 pixels need 1650, so the space is 0; with 3
     * songs it is 725.
     */
    private void updateFooterSpace(int songCount) {
        // 获取ListView剩余空间
        int totalHeight = contentLayout.getHeight();
        int playingBarHeight = PlayingBarSizeUtil.getPlayingBarHeight();
        if (playingBarHeight <= 0) {
            playingBarHeight = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.kg_playing_bar_height);
        }
        int titleBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.common_title_bar_height);
        int listBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.list_common_bar_header_height);
        int itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55.0F);
        int statusBarHeight = DisplayUtils.getSdkVersion() >= 19 ? DisplayUtils.getStatusBarHeight(getContext()) : 0;
        if (searchResultBar.getVisibility() == View.VISIBLE) {
            headerBarHeight = searchResultBar.getHeight();
            if (headerBarHeight <= 0) {
                headerBarHeight = DisplayUtils.dip2px(getContext(), 37.0F)
                        + getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.list_item_height)
                        + getResources()
                        .getDimensionPixelSize(com.zaltatro.viper.R.dimen.love_login_username_linearlayout_layout_marginTop);
            }
        } else {
            headerBarHeight = tipBar.getHeight();
            if (headerBarHeight <= 0) {
                headerBarHeight = DisplayUtils.dip2px(getContext(), 35.0F);
            }
        }
        int spaceHeight = Math.max(0, totalHeight - playingBarHeight - titleBarHeight - statusBarHeight
                - listBarHeight - songCount * itemHeight - headerBarHeight);
        Space footerSpace = this.footerSpace;
        if (footerSpace == null) {
            this.footerSpace = new Space(getContext());
            this.footerSpace.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, spaceHeight));
            getKGPullListDelegate().getListView().addFooterView(this.footerSpace);
        } else {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) footerSpace.getLayoutParams();
            layoutParams.height = spaceHeight;
            this.footerSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binding is optional, so a refresh can change visibility without setting the listeners again.
     */
    private void updateActionViews(boolean bindClicks) {
        if (bindClicks) {
            firstActionView.setOnClickListener(this);
            secondActionView.setOnClickListener(this);
        }
        firstActionView.setVisibility(showActionViews ? View.VISIBLE : View.GONE);
        secondActionView.setVisibility(!showActionViews ? View.GONE : View.VISIBLE);
    }

    /**
     * The sort-edit buttons take clicks when bindClicks is set (onClick handles
     * local_music_edit_sort_btn).
     */
    private void updateEditButtons(boolean bindClicks) {
        if (bindClicks) {
            if (editAllView != null) {
                editAllView.setOnClickListener(this);
            }
            if (barSortBtn != null) {
                barSortBtn.setOnClickListener(this);
            }
        }
    }

    /**
     * A new order saved on the work looper: UI 29 with arg1 1 and no list forgets the scanned
     * window, as the twin page does.
     */
    private void updatePlaylistOrder(List<KGMusicForUI> list, int id, boolean notify) {
        if (dataHandler != null) {
            dataHandler.obtainMessage(29, 1, 0).sendToTarget();
        }
    }

    /** Leaving search drops the keyword, so setMusicList no longer filters by it. */
    private void onSearchCleared() {
        searchKeyword = null;
    }

    /**
     * Rebinds the adapter with the list in the given display mode. Only a non-empty list is sent
     * on to the work handler, and only when notifyWorker is set.
     */
    private void showSongs(List<KGMusicForUI> list, int mode, boolean notifyWorker) {
        songAdapter.setDisplayMode(mode);
        songAdapter.resetSongs(list);
        if (notifyWorker && list != null && list.size() > 0) {
            workHandler.obtainMessage(26, list).sendToTarget();
        }
    }

    /**
     * Clears the text and focus in both search delegates.
     */
    private void resetSearchInput() {
        getSearchDelegateWrap().reset();
        getSearchDelegateWrap().clearFocus();
        getSearchDelegate().reset();
        getSearchDelegate().clearFocus();
    }

    /**
     * Only one delegate holds searchCallback at a time: the sticky bar's wrapped delegate when
     * useWrap is set, otherwise the main one.
     */
    private void switchSearchCallback(boolean useWrap) {
        if (useWrap) {
            getSearchDelegateWrap().setSearchCallback(searchCallback);
            getSearchDelegate().setSearchCallback((SearchDelegate.SearchCallback) null);
        } else {
            getSearchDelegateWrap().setSearchCallback((SearchDelegate.SearchCallback) null);
            getSearchDelegate().setSearchCallback(searchCallback);
        }
    }

    /**
     * Shows the filter results with their highlights and the count in the search bar. A non-empty
     * list with notifyWorker set is sent on as message 26.
     */
    private void showSearchResult(List<KGMusicForUI> list, boolean notifyWorker) {
        songAdapter.setHighlightSpans(highlightMap);
        songAdapter.resetSongs(list);
        View searchResultBar = this.searchResultBar;
        int count = 0;
        searchResultBar.setVisibility(View.VISIBLE);
        tipBar.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            count = list.size();
            searchResultText.setText("\u641c\u7d22\u5230" + count + "\u9996\u6b4c\u66f2");
        } else {
            searchResultText.setText(getString(com.zaltatro.viper.R.string.no_search_result));
            refreshList(0);
        }
        refreshList(count);
        if (count > 0 && notifyWorker) {
            workHandler.obtainMessage(26, list).sendToTarget();
        }
    }

    /**
     * Resizes the footer for songCount, rebinds songAdapter and queues message 32 with the saved
     * scroll position, replacing any pending one.
     */
    private void refreshList(int songCount) {
        int scrollPosition = this.scrollPosition;
        updateFooterSpace(songCount);
        getKGPullListDelegate().setAdapter(songAdapter);
        Message message = Message.obtain();
        message.arg1 = scrollPosition;
        message.what = 32;
        uiHandler.removeMessages(32);
        uiHandler.sendMessage(message);
    }

    /**
     * Queues main message 33, which resizes the footer space for that many songs.
     */
    private void smoothScrollTo(int position) {
        Message message = Message.obtain();
        message.arg1 = position;
        message.what = 33;
        dataHandler.removeMessages(33);
        dataHandler.sendMessage(message);
    }

    /**
     * Decides how the header moves for search. With a 600-pixel head, a 150-pixel title bar and a
     * 60-pixel status bar, the collapse range is 390. With no results and jumpToList, a top of
     * -400 jumps row 1 to 210 below the top; with smoothToList, a top of -100 scrolls there
     * smoothly. Otherwise a partly collapsed header scrolls back to row 0.
     */
    private void adjustHeaderScroll(int count, boolean jumpToList, boolean smoothToList) {
        int headHeight = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.singer_detail_head_height);
        int titleBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.common_title_bar_height);
        int statusBarHeight;
        if (DisplayUtils.getSdkVersion() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        } else {
            statusBarHeight = 0;
        }
        int collapseRange = headHeight - titleBarHeight - statusBarHeight;
        int listTopOffset = titleBarHeight + statusBarHeight;
        View childAt = getKGPullListDelegate().getListView().getChildAt(scrollPosition);
        int top;
        if (childAt != null) {
            top = childAt.getTop();
        } else {
            top = 0;
        }
        if (count <= 0) {
            if (jumpToList) {
                if (top < 0 && -top >= collapseRange) {
                    postSelectionFromTop(1, listTopOffset);
                }
            } else if (smoothToList) {
                if (top <= 0 && -top < collapseRange) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(1, listTopOffset);
                }
            } else if (top < 0 && -top < collapseRange) {
                getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(0, 0);
            }
        } else if (jumpToList) {
            postSelectionFromTop(1, listTopOffset);
        }
    }

    /**
     * Posted, so the selection applies after the list's next layout.
     */
    private void postSelectionFromTop(int position, int offset) {
        getKGPullListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                MyCloudMusicListFragment.this.getKGPullListDelegate().getListView()
                        .setSelectionFromTop(position, offset);
            }
        });
    }

    private void showNoSearchResult() {
        songAdapter.setHighlightSpans(highlightMap);
        songAdapter.resetSongs(null);
        searchResultBar.setVisibility(View.VISIBLE);
        tipBar.setVisibility(View.GONE);
        searchResultText.setText(getString(com.zaltatro.viper.R.string.no_search_result));
        refreshList(0);
    }

    /**
     * Clears the highlights and brings back the tip bar. Leaving search drops the keyword, shows
     * allSongs in the stored display mode, and main message 18 rebinds. Staying in search with
     * empty text re-partitions allSongs and sends it on as message 26.
     */
    private void restoreFullList(boolean leavingSearch) {
        if (songAdapter != null) {
            HashMap<Long, List<SpannableString>> highlightMap = this.highlightMap;
            if (highlightMap != null) {
                highlightMap.clear();
            }
            searchResultBar.setVisibility(View.GONE);
            tipBar.setVisibility(View.VISIBLE);
            if (leavingSearch) {
                onSearchCleared();
                showSongs(allSongs, displayMode, false);
                postDataMessage(18);
            } else {
                songAdapter.setHighlightSpans(this.highlightMap);
                displayedSongCount = songAdapter.partitionSongs(allSongs, adapterOption);
                songAdapter.notifyDataSetChanged();
                refreshList(allSongs.size());
                workHandler.obtainMessage(26, allSongs).sendToTarget();
            }
        }
    }

    /**
     * The header bar exists both in the list header and in the sticky bar, so both copies change
     * together.
     */
    private void setHeaderBarVisible(boolean visible) {
        if (visible) {
            findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
            mainFrameLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
            mainFrameLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
        }
    }

    private void openSearch() {
        startSearchPage();
    }

    /**
     * A text search (mode 2) carries its text to the global search page; otherwise the page opens
     * empty.
     */
    private void startSearchPage() {
        if (getSearchDelegate() != null) {
            int inputType = getSearchDelegate().getSearchMode();
            EditText editText = getSearchDelegate().getEditText();
            if (inputType == 2 && editText.getText() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("search_key", editText.getText().toString());
                bundle.putInt("search_inputtype", 1);
                bundle.putBoolean("is_from_local", true);
                startFragment(SearchMainFragment.class, bundle, true);
            } else {
                startFragment(SearchMainFragment.class, null, true);
            }
        }
    }

    /**
     * Opening search turns off drag and pull, hides the header bars and the locate view, swaps in
     * the search view and smoothly collapses the header.
     */
    private void enterSearchMode(boolean useWrap) {
        searchStarted = true;
        isSearchMode = true;
        PlaylistTraceReporter.getInstance().reportPlaylistTrace(statisticsType, statisticsSource, 33);
        if (useWrap) {
            getSearchDelegateWrap().showSearchBar();
        } else {
            getSearchDelegate().enterSearch();
        }
        getKGPullListDelegate().getListView().setDragEnabled(false);
        getKGPullListDelegate().setPullEnabled(false);
        setHeaderBarVisible(false);
        getLocationViewDeleagate().hide();
        searchModeView.setVisibility(View.VISIBLE);
        normalModeView.setVisibility(View.GONE);
        adjustHeaderScroll(scrollPosition, false, true);
    }

    /**
     * Closing search undoes enterSearchMode, hides the keyboard, clears the highlights and
     * restores the full list.
     */
    private void exitSearchMode() {
        isSearchMode = false;
        searchStarted = false;
        setHeaderBarVisible(true);
        getKGPullListDelegate().getListView().setDragEnabled(true);
        getKGPullListDelegate().setPullEnabled(true);
        if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
            getLocationViewDeleagate().show();
        }
        hideSoftInput();
        searchModeView.setVisibility(View.GONE);
        normalModeView.setVisibility(View.VISIBLE);
        HashMap<Long, List<SpannableString>> highlightMap = this.highlightMap;
        if (highlightMap != null) {
            highlightMap.clear();
        }
        restoreFullList(true);
    }

    private void cancelSearchIfNeeded() {
        if (isSearchMode) {
            getSearchDelegate().exitSearchMode();
        }
    }

    /**
     * An empty keyword restores the full list. Otherwise the lowercased keyword is queued as
     * message 18 with arg1 1, after 5 ms and replacing any queued one, so fast typing filters only
     * the newest text.
     */
    private void startTextSearch(String keyword) {
        this.searchKeyword = keyword;
        if (songAdapter == null) {
            return;
        }
        synchronized (highlightMap) {
            highlightMap.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                message.obj = keyword.toLowerCase();
                workHandler.removeMessages(18);
                workHandler.sendMessageDelayed(message, 5L);
            } else {
                restoreFullList(false);
            }
        }
    }

    /**
     * Same as startTextSearch, but with arg1 2, which filters by pinyin index.
     */
    private void startIndexSearch(String keyword) {
        this.searchKeyword = keyword;
        if (songAdapter == null) {
            return;
        }
        synchronized (highlightMap) {
            highlightMap.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 2;
                message.obj = keyword.toLowerCase();
                workHandler.removeMessages(18);
                workHandler.sendMessageDelayed(message, 5L);
            } else {
                restoreFullList(false);
            }
        }
    }

    /**
     * Runs on the work looper: arg1 1 filters by name text and 2 by index; other values do
     * nothing.
     */
    private void dispatchFilter(Message message) {
        String keyword = (String) message.obj;
        switch (message.arg1) {
            case 1:
                filterByText(keyword);
                break;
            case 2:
                filterByIndex(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * Works on a copy of allSongs. A short-index match is tried before a full-index match, and a
     * song is kept only if addMatchHighlight produced a highlight.
     */
    private void filterByIndex(String keyword) {
        List<KGMusicForUI> songs = allSongs;
        if (songs != null && songs.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(allSongs);
            ArrayList<KGMusicForUI> matched = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI song : snapshot) {
                if (song == null) {
                    continue;
                }
                String nameIndex = song.getNameIndexText();
                String singerIndex = song.getSingerIndexText();
                String nameShortIndex = song.getNameShortIndexText();
                String singerShortIndex = song.getSingerShortIndexText();
                if (!TextUtils.isEmpty(nameShortIndex) && nameShortIndex.contains(keyword)
                        || !TextUtils.isEmpty(singerShortIndex) && singerShortIndex.contains(keyword)) {
                    if (addMatchHighlight(song.getSongId(), song.getDisplayName(), song.getArtistName(), keyword,
                            nameShortIndex, singerShortIndex, true)) {
                        matched.add(song);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(nameIndex) && nameIndex.contains(keyword)
                        || !TextUtils.isEmpty(singerIndex) && singerIndex.contains(keyword))
                        && addMatchHighlight(song.getSongId(), song.getDisplayName(), song.getArtistName(), keyword,
                        nameIndex, singerIndex, false)) {
                    matched.add(song);
                }
            }
            postFilterResult(matched);
        }
    }

    /**
     * Tries the plain name and singer first, then the full pinyin, then the short pinyin. The
     * first kind that matches decides which highlight is built.
     */
    private void filterByText(String keyword) {
        List<KGMusicForUI> songs = allSongs;
        if (songs != null && songs.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(allSongs);
            ArrayList<KGMusicForUI> matched = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI song : snapshot) {
                if (song == null) {
                    continue;
                }
                String name = song.getDisplayName();
                String singer = song.getArtistName();
                String nameSearch = song.getNameSearchText();
                String nameShortSearch = song.getNameShortSearchText();
                String singerSearch = song.getSingerSearchText();
                String singerShortSearch = song.getSingerShortSearchText();
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singer) && singer.toLowerCase().contains(keyword)) {
                    if (addHighlight(song.getSongId(), name, singer, keyword)) {
                        matched.add(song);
                    }
                    continue;
                }
                if (!TextUtils.isEmpty(nameSearch) && nameSearch.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerSearch) && singerSearch.toLowerCase().contains(keyword)) {
                    if (addMatchHighlight(song.getSongId(), name, singer, keyword, nameSearch, singerSearch, false)) {
                        matched.add(song);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(nameShortSearch) && nameShortSearch.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerShortSearch) && singerShortSearch.toLowerCase().contains(keyword))
                        && addMatchHighlight(song.getSongId(), name, singer, keyword, nameShortSearch,
                        singerShortSearch, true)) {
                    matched.add(song);
                }
            }
            postFilterResult(matched);
        }
    }

    /**
     * Highlights the first case-insensitive match in name and singer; for example, keyword ll in
     * Hello spans 2 to 4. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. An empty text stores null in its
     * slot, and the entry is added in every case.
     */
    protected boolean addHighlight(long songId, String name, String singer, String keyword) {
        List<SpannableString> list = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            SpannableString string = new SpannableString(name);
            if (name.toLowerCase().contains(keyword)) {
                int indexOf = name.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColorByType(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        if (!TextUtils.isEmpty(singer)) {
            SpannableString string = new SpannableString(singer);
            if (singer.toLowerCase().contains(keyword)) {
                int indexOf = singer.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColorByType(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        synchronized (highlightMap) {
            highlightMap.put(songId, list);
            return true;
        }
    }

    /**
     * A song is kept only when its name or its singer got a highlight.
     */
    protected boolean addMatchHighlight(long songId, String name, String singer, String keyword, String nameKey,
                                        String singerKey, boolean shortMatch) {
        List<SpannableString> list = new ArrayList<>();
        SpannableString nameText = LocalMusicUtils.highlightKeyword(name, keyword, nameKey, shortMatch);
        SpannableString singerText = LocalMusicUtils.highlightKeyword(singer, keyword, singerKey, shortMatch);
        if (nameText == null && singerText == null) {
            return false;
        }
        list.add(nameText);
        list.add(singerText);
        synchronized (highlightMap) {
            highlightMap.put(songId, list);
            return true;
        }
    }

    /**
     * Keeps a copy in filteredSongs and sends the result to uiHandler as message 30 after 2 ms,
     * replacing any pending one.
     */
    private void postFilterResult(ArrayList<KGMusicForUI> result) {
        filteredSongs.clear();
        if (result != null && result.size() > 0) {
            filteredSongs.addAll(result);
        }
        Message message = Message.obtain();
        message.what = 30;
        message.obj = result;
        uiHandler.removeMessages(30);
        uiHandler.sendMessageDelayed(message, 2L);
    }

    //以下是事件区
    public void onEventMainThread(PlaylistRef ref) {
        // A rename of this playlist updates the title and queues a status write (message 20) on
        // the work handler.
        if (ref.getId() == this.playlistId && !this.playlistName.equals(ref.getName())) {
            this.playlistName = ref.getName();
            this.titleMarquee.setText(this.playlistName);
            KuqunUtils.postUniqueMessageWithObj(this.workHandler, 20, ref);
        }
    }

    /**
     * Page timing starts on resume and ends on pause, keyed by the class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(MyCloudMusicListFragment.this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(MyCloudMusicListFragment.this.getClass().getSimpleName());
    }

    private void setEditMode(boolean enabled) {}

    /** The main screen's playing bar under this page; nothing happens without a screen delegate. */
    private void setPlayingBarVisible(boolean visible) {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.setPlayingBarVisible(visible);
        }
    }

    /** The list jumps to the playing song, if it is in the list. */
    private void locatePosition() {
        if (adapter != null) {
            getLocationViewDeleagate().locate(adapter.getSongList(), true, true);
        }
    }

    /** The foot tip follows allLoaded and the filtered count, as showListState shows it. */
    private void refreshFooterState() {
        refreshFootViewTip(!allLoaded, checkedCount);
    }

    /**
     * As at the first load: the owner's info is fetched again when it is still unknown, then the
     * list is reloaded (work message 3).
     */
    private void refreshPlaylist() {
        if (shouldLoadUserInfo()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            });
        }
        postUiMessage(3);
    }

    private void resetViews() {}

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public int getThisPage() {
        return 21;
    }
}
