/*
 * Shows the songs of one cloud playlist in a pull-to-refresh list and keeps it in step with
 * playback, offline downloads, favorites and login changes. Work is split between two handlers:
 * DelHandler runs on the fragment's work looper for database, network and sorting jobs, and
 * UiHandler runs on the main looper to update views. Broadcasts, download callbacks and clicks are
 * turned into numeric codes that one handler queues, and its results are passed on as codes to the
 * other. Both handlers exist only from onActivityCreated on, and the send helpers silently drop
 * codes before that. Subclasses supply the song source (getPlaylistMusics, filterPlaylistMusics,
 * getDisplayedSongs) and fill in the empty hooks near the end.
 */
package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.musiczone.playlist.PlaylistLoader;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SwitchStateTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Abstract base for cloud playlist screens; it acts as its own click, share, location-view and
 * playlist-contract host, so all of these callbacks land on this instance.
 */
public abstract class BaseCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2, FragmentHost {
    protected static final String pageTitleNull = null;
    protected static final String pageSubtitleNull = null;
    protected static final MessageDialog popDialog = null;
    /**
     * User id passed on as "cloudUserId" when the update layout is opened, and checked by
     * shouldLoadCloudPlaylist; a value of 0 forces the cloud fetch path.
     */
    protected long cloudUserId;
    /**
     * Cloud list id, compared with the stored discovery list in isSameSource and with the
     * "createListId" extra of favorite broadcasts; reloadPlaylistFromServer takes it from the
     * playlist's songCount field.
     */
    protected int cloudListId;
    protected LinearLayout listLayout;
    protected SkinMainFramLyout rootLayout;
    protected View emptyTipView;
    protected View progressView;
    protected View listEmptyView;
    protected Space spaceView;
    protected int scrollPosition = 0;
    protected int scrollOffset = 0;
    protected int headerOffset = 0;
    protected boolean isScanning = false;
    protected ImageLoader progressBar;
    /**
     * Created in onActivityCreated; sendDelMessage and postDelMessage do nothing while this is
     * null.
     */
    protected DelHandler delHandler;
    /**
     * Created in onActivityCreated; sendUiMessage and sendUiMessageDelayed do nothing while this
     * is null.
     */
    protected UiHandler uiHandler;
    protected GuestSpecialListEntity specialEntity = null;
    /**
     * Touch coordinates shared with dragTouchListener: the down, move and up values of one gesture
     * are compared there to decide whether the list is scrolling.
     */
    protected float downX;
    protected float moveX;
    protected float upX;
    protected float downY;
    protected float moveY;
    protected float upY;
    protected ApmDataTracker pageTrace;
    // Marks the list as scrolling once the finger moved more than 25 px vertically
    protected DragSortListView.DragTouchListener dragTouchListener = new DragSortListView.DragTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // When the location delegate reports no playing row (index -1), the scrolling flag is
            // reset and the event is passed on untouched.
            if ((getLocationViewDeleagate() != null) && (getLocationViewDeleagate().getPlayingIndex() == -1)) {
                BaseCloudMusicListFragment.this.dragController.setScrolling(false);
                return false;
            }
            // The action codes 0, 1 and 2 are MotionEvent's ACTION_DOWN, ACTION_UP and
            // ACTION_MOVE.
            switch (event.getAction()) {
                case 0:
                    BaseCloudMusicListFragment.this.downX = event.getX();
                    BaseCloudMusicListFragment.this.downY = event.getY();
                    break;
                case 1:
                    BaseCloudMusicListFragment.this.upX = event.getX();
                    BaseCloudMusicListFragment.this.upY = event.getY();
                    // On release the gesture counts as a scroll only if the whole down-to-up
                    // distance and the last down-to-move distance both exceed 25. Example: down at
                    // y=100, last move at y=130, up at y=140 gives 40 and 30, so scrolling is set.
                    if (Math.abs(upY - downY) > 25.0F) {
                        if ((moveY - downY > 0.0F) && (Math.abs(moveY - downY) > 25.0F)) {
                            BaseCloudMusicListFragment.this.dragController.setScrolling(true);
                            break;
                        }
                        if ((moveY - downY < 0.0F) && (Math.abs(moveY - downY) > 25.0F)) {
                            BaseCloudMusicListFragment.this.dragController.setScrolling(true);
                        }
                    }
                    break;
                case 2:
                    BaseCloudMusicListFragment.this.moveX = event.getX();
                    BaseCloudMusicListFragment.this.moveY = event.getY();
                    // Each move event checks its distance from the down point in either direction.
                    // Example: down at 100, move at 70 gives -30, and its absolute value of 30 is
                    // over 25, so scrolling is set.
                    if ((moveY - downY > 0.0F) && (Math.abs(moveY - downY) > 25.0F)) {
                        BaseCloudMusicListFragment.this.dragController.setScrolling(true);
                        break;
                    }
                    if ((moveY - downY < 0.0F) && (Math.abs(moveY - downY) > 25.0F)) {
                        BaseCloudMusicListFragment.this.dragController.setScrolling(true);
                    }
                    break;
                default:
                    break;
            }
            // Returns false for every event, so the list view still handles the touch itself.
            return false;
        }
    };
    /**
     * Receives the scrolling flag from dragTouchListener. It is used there without a null check,
     * so it has to be assigned before the first touch on a row with a playing index.
     */
    protected LocationViewDelegate.LocalLocationDelegate dragController;
    protected final int listMsgOne = 1;
    protected final int listMsgTwo = 2;
    protected final int listMsgThree = 3;
    protected final int listMsgFour = 4;
    protected final int listMsgFive = 5;
    protected final int listMsgSix = 6;
    protected final int listMsgSeven = 7;
    protected final int listMsgEight = 8;
    protected final int listMsgNine = 9;
    protected final int listMsgTwelve = 12;
    protected final int listMsgFourteen = 14;
    protected final int listMsgFifteen = 15;
    protected final int listMsgSixteen = 16;
    protected final int listMsgSeventeen = 17;
    protected final int listMsgEighteen = 18;
    protected final int listMsgNineteen = 19;
    protected final int listMsgTwenty = 20;
    protected final int listMsgTwentyOne = 21;
    protected final int listMsgTwentyTwo = 22;
    protected final int listMsgTwentyThree = 23;
    private TextView localTipTitle;
    private TextView localTipSubtitle;
    private View localTipLayout;
    /**
     * Forwards every broadcast to handleBroadcast on the thread the receiver is called on;
     * onDestroyView unregisters it.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {
            BaseCloudMusicListFragment.this.handleBroadcast(arg0, intent);
        }
    };
    /**
     * Number of songs in cloudSongs whose local flag is positive, recomputed by updateLocalCount
     * and shown by updateCountText.
     */
    protected int localSongCount;
    protected final int msgCodeOne = 1;
    protected final int msgCodeTwo = 2;
    protected final int msgCodeThree = 3;
    protected final int msgCodeFive = 5;
    protected final int msgCodeSeven = 7;
    protected final int msgCodeEight = 8;
    protected final int msgCodeNine = 9;
    protected final int msgCodeTen = 10;
    protected final int msgCodeEleven = 11;
    protected final int msgCodeTwelve = 12;
    protected final int msgCodeThirteen = 13;
    protected final int msgCodeFourteen = 14;
    protected final int msgCodeFifteen = 15;
    protected final int msgCodeSixteen = 16;
    protected final int msgCodeSeventeen = 17;
    protected Context context;
    protected View headerView;
    protected View errorView;
    public TextView countText;
    public View countIcon;
    public TextView hintText;
    /**
     * Adapter indexes queued by the "play later" menu item; UI code 28 processes and clears them
     * once the fly animation ends.
     */
    private List<Integer> pendingPlayPositions = new ArrayList();
    protected ListDelegate.ListDelegateCallback itemListener = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemPressed(int paramInt) {
            // The pressed highlight is skipped in edit mode and during a drag, so those gestures
            // don't leave a row marked.
            if ((!getEditModeDelegate().isEditing()) && (!BaseCloudMusicListFragment.this.isDragging)) {
                BaseCloudMusicListFragment.this.adapter.setPressedPosition(paramInt);
            }
        }

        @Override
        public void onItemClick(ListView listView, View paramView, int paramInt, long paramLong) {
            // Converts the list view position to an adapter index by removing header rows.
            // Example: with 2 headers, a tap at list position 5 is song 3.
            final int position = paramInt - getKGPullListDelegate().getListView().getHeaderViewsCount();
            // A negative index is a header tap, and an index equal to the song count is the row
            // after the last song, so neither maps to a song.
            if ((position < 0) || (position == BaseCloudMusicListFragment.this.adapter.getCount())) {
                return;
            }
            final KGMusicForUI localKGMusicForUI = BaseCloudMusicListFragment.this.adapter.getSong(position);
            DebugLog.d("listItemClick");
            DebugLog.v("jdoe_listItemClick", "onListItemClick");
            BaseCloudMusicListFragment.this.getKGPullListDelegate().refreshAdapter(BaseCloudMusicListFragment.this.adapter);
            updateCountText();
            updateCountView();
            // The tapped song is already the current track when the screen is not from discovery,
            // the stored current playlist is this playlistId and the song matches, or when it is
            // from discovery, isSameSource holds and the song matches. In that case the tap only
            // toggles pause and play.
            if (((!BaseCloudMusicListFragment.this.isFromDiscovery) && (SettingPreferences.getInstance().getCurrentPlayList() == BaseCloudMusicListFragment.this.playlistId) && (PlaybackServiceUtil.isCurrentSong(localKGMusicForUI))) || ((BaseCloudMusicListFragment.this.isFromDiscovery) && (isSameSource(cloudListId, listUserId)) && (PlaybackServiceUtil.isCurrentSong(localKGMusicForUI)))) {
                final boolean discovery = BaseCloudMusicListFragment.this.isFromDiscovery;
                final long l = SettingPreferences.getInstance().getCurrentPlayList();
                int k = BaseCloudMusicListFragment.this.playlistId;
                boolean bool = PlaybackServiceUtil.isCurrentSong(localKGMusicForUI);
                boolean sameSource = isSameSource(cloudListId, listUserId);
                DebugLog.v("jdoe_listItemClick", "isFromDiscovery=" + discovery + "\nSpfPlayList=" + l + "\nmPlaylistId=" + k + "\ncomparePlaySongAndInputSong=" + bool + "\nisSameDiscoveryList=" + sameSource);
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
                BaseCloudMusicListFragment.this.currentPlayPosition = position;
            } else {
                // Same row tapped again while its song is current but the playlist check above
                // failed: the song is resumed only after the fly animation.
                if ((BaseCloudMusicListFragment.this.currentPlayPosition == position) && (PlaybackServiceUtil.isCurrentSong(localKGMusicForUI))) {
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted. Example: tap at list position 12 with position 10 at the top
                    // gives child 2; if that child is missing, the clicked view is used instead.
                    View childView = listView.getChildAt(paramInt - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = paramView;
                    }
                    DebugLog.v("jdoe_listItemClick", "mCurrentPlayPosition=" + BaseCloudMusicListFragment.this.currentPlayPosition + "\ncomparePlaySongAndInputSong=" + PlaybackServiceUtil.isCurrentSong(localKGMusicForUI) + "\nview is null?" + (childView == null));
                    FlyAnimationUtil.flyFromViewPosition(BaseCloudMusicListFragment.this.getContext(), childView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View childView = listView.getChildAt(paramInt - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = paramView;
                    }
                    DebugLog.v("jdoe_listItemClick", "view is null?" + (childView == null));
                    // A different song starts through onItemSelectChanged once the animation
                    // finishes, while currentPlayPosition below is updated at once, so a second
                    // tap during the animation takes the branch above.
                    FlyAnimationUtil.flyFromViewPosition(BaseCloudMusicListFragment.this.getContext(), childView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            BaseCloudMusicListFragment.this.onItemSelectChanged(position, false);
                        }
                    });
                    BaseCloudMusicListFragment.this.currentPlayPosition = position;
                }
            }
            // Set on every handled tap, including the play and pause toggle.
            BaseCloudMusicListFragment.this.justClicked = true;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int index, View paramView) {
            BaseCloudMusicListFragment.this.onItemMenuClick(item, index, paramView);
        }

        @Override
        public boolean onItemLongClick(int index) {
            return BaseCloudMusicListFragment.this.onItemLongClick(index);
        }
    };
    protected int pendingPosition;
    protected int lastDragFrom = -1;
    protected int lastDragTo = -1;
    protected final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        // Marks every song whose hash equals the downloaded one, ignoring case, with offline state
        // 2. A refresh is scheduled only if at least one state actually changed.
        @Override
        public void onDownloaded(String hash) {
            boolean refreshed = false;
            for (int i = 0; i < cloudSongs.size(); i++) {
                KGMusicForUI song = cloudSongs.get(i);
                if ((hash != null) && (hash.equalsIgnoreCase(song.getHashValue()))) {
                    if (song.getOfflineState() != 2) {
                        song.setOfflineState(2);
                        refreshed = true;
                    }
                }
            }
            if (refreshed) {
                // The 50 ms delayed UI code 2 replaces any pending one, so a burst of download
                // callbacks inside that window causes a single list refresh.
                sendUiMessageDelayed(2, 50);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }

        @Override
        public void onCacheStateChanged(String hash, boolean downloaded) {
            boolean refreshed = false;
            for (int i = 0; i < cloudSongs.size(); i++) {
                KGMusicForUI song = cloudSongs.get(i);
                if ((hash != null) && (song != null) && (hash.equalsIgnoreCase(song.getHashValue()))) {
                    if (downloaded) {
                        if (song.getOfflineState() != 1) {
                            song.setOfflineState(1);
                            refreshed = true;
                        }
                    } else if (song.getOfflineState() != 0) {
                        song.setOfflineState(0);
                        refreshed = true;
                    }
                }
            }
            if (refreshed) {
                sendUiMessageDelayed(2, 50);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }
    };
    protected final String emptyString1 = "";
    protected final String emptyString2 = "";
    protected int playlistId;
    protected int listId;
    protected String playlistName;
    protected String userName;
    protected String sourceName = "";
    protected String sourceKey = "";
    protected int localMode = 0;
    /**
     * Adapter index of the song last started from this list; -1 means none yet. The item click
     * handler compares it to detect a repeated tap.
     */
    protected int currentPlayPosition = -1;
    protected PlaylistSongAdapter adapter;
    /**
     * Final list that is only refilled in place (clear then addAll), so the adapter, the download
     * listener and the sort routines all see the same object.
     */
    protected final List<KGMusicForUI> cloudSongs = new ArrayList(0);
    /**
     * Copy of cloudSongs taken when edit mode starts, so the list as it was before editing stays
     * available.
     */
    protected final List<KGMusicForUI> editSongs = new ArrayList(0);
    protected List<KGMusicForUI> displaySongs = new ArrayList();
    protected Playlist playlist;
    protected boolean isLoadingUser = false;
    protected int loginType = 0;
    protected long listUserId = 0L;
    protected int playModeIndex = 0;
    protected int favoriteId = 0;
    protected int listType;
    protected int listMode = 0;
    protected int sourceType = 1;
    /**
     * Sort type override: 0 means reloadPlaylistFromServer adopts the playlist's sort type, any
     * other value is written back into the playlist.
     */
    protected int versionCode = 0;
    protected boolean showFooter = false;
    protected boolean hasHeader = false;
    protected boolean isShowingEdit = false;
    protected boolean isLogined = false;
    protected boolean loginPending = false;
    protected NetworkResponse networkTask = null;
    protected boolean editable = true;
    protected boolean emptyShown = false;
    protected boolean dataReady = true;
    protected boolean forceRefresh;
    /**
     * Defaults to true; when it is false, songs built by loadLocalSongs get the collection source
     * tags, and the item click handler checks the stored current playlist instead of isSameSource.
     */
    protected boolean isFromDiscovery = true;
    protected boolean loadingLocal = false;
    protected boolean fragmentActive = true;
    protected boolean hasLoaded = false;
    protected boolean justClicked = false;
    protected boolean isDragging = false;
    protected boolean isGuestList = false;
    /**
     * Cache of styled strings per song id, kept for subclasses.
     */
    protected HashMap<Long, List<SpannableString>> spanCache = new HashMap();
    protected String pageTag = null;

    public BaseCloudMusicListFragment() {
        // -1 means no position is pending; work code 15 passes pendingPosition to
        // onSortModeChanged and onPositionChanged.
        this.pendingPosition = -1;
    }

    public void onSaveInstanceState(Bundle paramBundle) {
        // Saves the login flag under the key "isLogined" before the base state.
        paramBundle.putBoolean("isLogined", this.isLogined);
        super.onSaveInstanceState(paramBundle);
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Starts the page load trace. reportPageState completes it the first time the list or
        // empty state appears, and onFragmentFirstStart fails it if it is still pending then.
        this.pageTrace = new ApmDataTracker(ApmDataEnum.APM_TING_PLAYLIST);
        this.pageTrace.startReport();
    }

    public void onDestroy() {
        super.onDestroy();
        // The URL cache registration is keyed by the concrete class name, so each subclass removes
        // only its own entry.
        MusicUrlCache.unregister(getClass().getName());
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDetach() {
        super.onDetach();
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container.
        return paramLayoutInflater.inflate(R.layout.kg_love_playlist_activity, paramViewGroup, false);
    }

    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // Both handlers are created here, after the activity exists, because DelHandler needs the
        // fragment's work looper.
        this.uiHandler = new UiHandler(this);
        this.delHandler = new DelHandler(this);
    }

    /**
     * Loads the list owner's profile on a background executor when needed, and posts work code 3
     * right away without waiting for that load.
     */
    protected void refreshPlaylist() {
        boolean flag = shouldLoadUserInfo();
        DebugLog.i("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + flag);
        if (flag) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BaseCloudMusicListFragment.this.loadUserInfo();
                }
            });
        }
        sendDelMessage(3);
    }

    private boolean shouldLoadUserInfo() {
        // True only when the source type isn't 2, no user name is known yet, and the list has a
        // login type, a logged-in user or a non-zero list mode. Example: loginType 0, logged out,
        // listMode 0 gives false whatever the name.
        return ((this.loginType != 0) || (isLogined) || (listMode != 0)) && (sourceType != 2)
                && (TextUtils.isEmpty(this.userName));
    }

    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // A trace still marked as reported at first start has not reached a list or empty state
        // yet, so it is recorded as failed.
        if ((this.pageTrace != null) && (this.pageTrace.isReported())) {
            this.pageTrace.failReport();
        }
    }

    public void updateCountText() {
        if (this.countText != null) {
            // Local songs are only counted out for login type 0. In that case the count icon and
            // hint are shown (visibility 0 is VISIBLE); otherwise only the adapter count is shown
            // and both are hidden (8 is GONE).
            if ((this.loginType == 0) && (this.localSongCount > 0)) {
                this.countText.setText(new StringBuilder().append("").append(this.adapter.getCount()).append("").append(this.localSongCount).append("").toString());
                this.countIcon.setVisibility(0);
                this.hintText.setVisibility(0);
            } else {
                String ss = "" + this.adapter.getCount() + "";
                this.countText.setText(ss);
                this.countIcon.setVisibility(8);
                this.hintText.setVisibility(8);
            }
        }
    }

    public void onClick(View view) {
        Log.e("mydebug", String.format("", new Object[]{Integer.valueOf(view.getId())}));
        // Runs the subclass hook before the switch, for every clicked view.
        onClickPrepare(view);
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_refresh:
                refreshAll();
                break;
            case R.id.common_editmode_bar_checkbox_layout:
                getEditModeDelegate().onSelectAllClick();
                break;
            case R.id.list_common_bar_header_cancel:
                getEditModeDelegate().exitEditMode();
                break;
            case R.id.list_common_bar_header_randomplay:
                Log.e("mydebug", "");
                // With a login type, playback is shuffled by the service starting from the
                // adapter's real position of row 0; otherwise a random start row is picked here
                // and normal playAll is used.
                if (loginType != 0) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLOUD_LIST_RANDOM_PLAY).setSource(getSourcePath()));
                    KGMusicForUI[] songs = adapter.getSongArray();
                    CloudEncryptUtils.forceDownloadMusicArray(songs);
                    KGSong[] array = new KGSong[songs.length];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = songs[i].toKGSong();
                    }
                    PlaybackServiceUtil.playAllRandom(context, array, adapter.getRealPosition(0), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                    break;
                } else {
                    KGMusicForUI[] songs = adapter.getSongArray();
                    if (songs != null) {
                        int i = 0;
                        Random random = new Random();
                        // nextInt needs a positive bound, so an empty array falls back to row 0.
                        // Example: 7 songs give a start row from 0 to 6, which the list also
                        // scrolls to.
                        if (songs.length == 0) {
                            i = 0;
                        } else {
                            i = random.nextInt(songs.length);
                        }
                        getKGPullListDelegate().getListView().setSelection(i);
                        // The forced download of every song is requested before the songs are
                        // converted and handed to the playback service.
                        CloudEncryptUtils.forceDownloadMusicArray(songs);
                        KGSong[] array = new KGSong[songs.length];
                        for (int j = 0; j < array.length; j++) {
                            array[j] = songs[j].toKGSong();
                        }
                        PlaybackServiceUtil.playAll(getContext(), array, i, playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                    break;
                }
            case R.id.list_common_bar_header_update_list:
                showLoading();
                // Work code 5 only logs a warning in the base handler; the loading view stays
                // until another state view replaces it.
                sendDelMessage(5);
                break;
            case R.id.playlist_update_layout:
                // The playlist must already be loaded, because its getters are called without a
                // null check. Its songCount, createTime, position, followCount and backgroundImage
                // fields fill the list id, user id, cloud list id, special id and intro extras.
                bundle.putInt("playlist_id", playlistId);
                bundle.putInt("list_id", playlist.getSongCount());
                bundle.putLong("list_user_id", playlist.getCreateTime());
                bundle.putInt("cloudListId", playlist.getPosition());
                bundle.putLong("cloudUserId", cloudUserId);
                bundle.putString("playlist_name", playlist.getName());
                bundle.putInt("source_type", 2);
                bundle.putString("list_user_name", playlist.getIntroduction());
                bundle.putInt("list_type", 2);
                bundle.putBoolean("update", true);
                bundle.putInt("versionCode", versionCode);
                bundle.putInt("specialid", playlist.getFollowCount());
                bundle.putString("intro", playlist.getBackgroundImage());
                startFragment(BaseCloudMusicListFragment.class, bundle);
                break;
        }
    }

    protected void refreshAll() {
        // The network check comes first, then the online-mode check; both call
        // onNetworkUnavailable and return before any loading view is shown.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            onNetworkUnavailable();
            showResToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineMode()) {
            onNetworkUnavailable();
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        // The trace is marked as reported again, so the list or empty state that follows this
        // refresh completes a new report.
        this.forceRefresh = true;
        if (this.pageTrace != null) {
            this.pageTrace.setReported(true);
        }
        showLoading();
        refreshPlaylist();
    }

    protected void syncToCloud() {
        // The Playlist passed to favoritePlaylist carries listUserId in createTime, cloudListId in
        // songCount, userName in introduction and versionCode in sortType, the same field mapping
        // reloadPlaylistFromServer reads back.
        if ((this.cloudSongs != null) && (this.cloudSongs.size() > 0)) {
            Playlist localPlaylist = new Playlist();
            localPlaylist.setName(this.playlistName);
            localPlaylist.setCreateTime(this.listUserId);
            localPlaylist.setSongCount(this.cloudListId);
            localPlaylist.setIntroduction(this.userName);
            localPlaylist.setSortType(this.versionCode);
            try {
                if (getActivity() != null) {
                    // The cast requires the hosting activity to be an AbsBaseActivity; any
                    // exception during the favorite call is printed and not passed on.
                    FeeCallback musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                    CloudPlaylistManager.getInstance().favoritePlaylist(localPlaylist, getContext(), this.cloudSongs, musicFeesDelegate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showResToast(R.string.all_favorite_song_is_empty);
        }
    }

    /**
     * Runs on the work looper, so the database, download and network calls below must not touch
     * views directly; view changes are passed on as UI codes.
     */
    protected void handleDelMessage(Message msg) {
        String sourcePath = getSourcePath();
        DebugLog.i("BLUE-MyCloudMusicListFragment", "DelHandler msg.what is " + msg.what + ", source is " + sourcePath);
        switch (msg.what) {
            case 1:
                // The download broadcast goes out before the mode switch below, in both branches.
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                // Local mode 1 turns on offline storage: the listener is added, the status is
                // saved as 1, downloads are queued only when isNetworkUsable allows it, and the
                // adapter is refreshed. Any other mode cancels downloads, saves status 0 and
                // removes the listener.
                if (this.localMode == 1) {
                    DownloadManager.getInstance().addListener(this.downloadListener);
                    BackgroundServiceUtil.trackTask(new SwitchStateTask(this.context, true, sourcePath));
                    KGPlayListDao.updateStatus(this.playlistId, 1);
                    if (isNetworkUsable()) {
                        DownloadManager.getInstance().queueDownloads(this.cloudSongs, this.playlistId);
                    }
                    this.adapter.loadPlaylist(this.playlistId);
                    sendUiMessage(2);
                } else {
                    BackgroundServiceUtil.trackTask(new SwitchStateTask(this.context, false, sourcePath));
                    DownloadManager.getInstance().cancelDownloads(this.playlistId);
                    KGPlayListDao.updateStatus(this.playlistId, 0);
                    this.adapter.loadPlaylist(this.playlistId);
                    DownloadManager.getInstance().removeListener(this.downloadListener);
                }
                break;
            case 2:
                break;
            case 7:
                loadUserInfo();
                break;
            case 9:
                loadLocalSongs(false);
                break;
            case 10:
                reloadPlaylistFromServer();
                break;
            case 11:

                break;
            case 12:
                loadLocalSongs(true);
                break;
            case 5:
                DebugLog.w("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                break;
            case 8:
                // A playlist id of 0 is resolved from the owner and cloud list ids before the
                // playlist row is read.
                if (this.playlistId == 0) {
                    this.playlistId = KGPlayListDao.countPlaylistsByListId(this.listUserId, this.cloudListId);
                }
                this.playlist = KGPlayListDao.getPlaylistById(this.playlistId);
                // A login type of 0 with a known owner shows the stored playlist through UI code
                // 3; anything else fetches it from the server on this thread.
                if ((this.loginType == 0) && (this.listUserId != 0L)) {
                    sendUiMessage(3);
                } else {
                    reloadPlaylistFromServer();
                }
                break;
            case 15:
                // Sorting runs before onPositionChanged, and both use the same pending position.
                onSortModeChanged(this.pendingPosition);
                onPositionChanged(this.pendingPosition);
                break;
            case 16:
                if (msg.obj != null) {
                    DebugLog.e("mlee_scan", "MSG_SCAN_LOCAL_FLAG");
                    ArrayList<KGMusicForUI> arrayList = (ArrayList<KGMusicForUI>) msg.obj;
                    // The same list object is scanned first and then sent to UI code 29 so the
                    // adapter can cache the song flags.
                    scanLocalSongs(arrayList);
                    this.uiHandler.obtainMessage(29, msg.obj).sendToTarget();
                }
                break;
            case 17:
                this.playlist = KGPlayListDao.getPlaylistById(this.playlistId);
                sendUiMessage(4);
                break;
            case 26:
                if (msg.obj != null) {
                    // Both the update notice and UI code 25 are skipped when the message carries
                    // no list.
                    notifyListUpdated((List<KGMusicForUI>) msg.obj, playlistId, false);
                    this.uiHandler.sendEmptyMessage(25);
                }

                break;
        }
    }

    private void scanLocalSongs(ArrayList<KGMusicForUI> paramArrayList) {
        // Null and empty lists are skipped before the scan call.
        if ((paramArrayList != null) && (paramArrayList.size() != 0)) {
            ScanUtil.addMusicsForUi(paramArrayList, false);
        }
    }

    protected void loadLocalSongs(boolean paramBoolean) {
        // Nothing is loaded until the adapter exists. The rows come from getPlaylistMusics
        // filtered by the subclass, and each one is copied into a new KGMusicForUI with its cloud,
        // offline and privilege fields.
        if (this.adapter != null) {
            List<KGPlaylistMusic> localList = getPlaylistMusics(this.playlistId);
            List<KGPlaylistMusic> filteredList = filterPlaylistMusics(localList);
            List<KGMusicForUI> songs = new ArrayList();
            KGMusicForUI song;
            for (int i = 0; i < filteredList.size(); i++) {
                song = new KGMusicForUI(filteredList.get(i).getMusic());
                song.setCloudFileId(filteredList.get(i).getCloudFileId());
                song.setCloudSortIndex(filteredList.get(i).getCloudSortIndex());
                song.setAddTime(filteredList.get(i).getAddTime());
                song.setWeight(filteredList.get(i).getWeight());
                song.setListUserId(filteredList.get(i).getListUserId());
                song.setMusicId(filteredList.get(i).getMusicId());
                song.setSongId(filteredList.get(i).getSongId());
                song.setFileSize(filteredList.get(i).getFileSize());
                song.setOfflineState(filteredList.get(i).getOfflineState());
                song.setOfflineTime(filteredList.get(i).getOfflineTime());
                song.setPlaylistMusicId(filteredList.get(i).getPlaylistMusicId());
                song.setCloudStatus(filteredList.get(i).getCloudStatus());
                song.setPrivilege(filteredList.get(i).getPrivilege());
                // Collection source tags are added when the screen isn't from discovery, or when
                // the list is favorited (favoriteId above 0) by a logged-in user (user id above
                // 0).
                if ((!this.isFromDiscovery) || ((this.favoriteId > 0) && (UserVipHelper.getUserId() > 0L))) {
                    song.setSourceType(getCollectionSource());
                    song.setSourceId(String.valueOf(10005));
                    song.setModuleName("collection");
                }
                songs.add(song);
            }
            // The forced download request covers the whole built list before the UI is told about
            // it.
            CloudEncryptUtils.forceDownloadMusics(songs);
            notifyListUpdated(songs, playlistId, false);
            if (this.uiHandler != null) {
                // Work code 12 passes true and UI code 17 receives the list; work code 9 passes
                // false and UI code 12 hands it to onListLoaded. Any pending message of that code
                // is removed first, so only the newest list is delivered.
                if (paramBoolean) {
                    this.uiHandler.removeMessages(17);
                    this.uiHandler.obtainMessage(17, songs).sendToTarget();
                } else {
                    this.uiHandler.removeMessages(12);
                    this.uiHandler.obtainMessage(12, songs).sendToTarget();
                }
            }
        }
    }

    /**
     * Blocking profile request, so it is only called from the executor or the work handler. Only a
     * status of 1 stores the nickname, and UI code 8 is posted after the fragment's first start.
     */
    private void loadUserInfo() {
        PersonalInfo localPersonalInfo = new UserInfoProvider().fetchUserInfoSimple(this.listUserId, 1, 0);
        if ((localPersonalInfo != null) && (localPersonalInfo.getStatus() == 1)) {
            this.userName = localPersonalInfo.getNickName();
            waitForFragmentFirstStart();
            sendUiMessage(8);
        } else {
            DebugLog.w("test", "获取用户信息是空--listUserId===" + this.listUserId);
        }
    }

    public static boolean isNetworkUsable() {
        // Offline network type 0 allows only wifi. Any other setting needs online mode and a
        // known, connected network. Examples: setting 0 on "4g" gives false; setting 1 in online
        // mode on "4g" gives true; offline mode always gives false for a non-zero setting.
        boolean flag = true;
        int i = AudioSettingsPreferences.getInstance().getOfflinePlayNetType();
        String str = DisplayUtils.getNetworkType(KGApplication.getContext());
        if (i == 0) {
            if (!"wifi".equals(str)) {
                flag = false;
            }
        } else if (LoginManager.isOnlineMode()) {
            if (("unknown".equals(str)) || ("nonetwork".equals(str))) {
                flag = false;
            }
        } else {
            flag = false;
        }
        DebugLog.d("当前用户网络为:" + str + ",设置离线的网络为" + i + ",flag：" + flag);
        return flag;
    }

    protected void handleBroadcast(Context context, Intent intent) {
        String str = intent.getAction();
        boolean bool;
        if ("com.zaltatro.viper.cloud_music_delete_success".equals(str)) {
            onCloudDeleteSuccess(intent);
        } else if ("com.zaltatro.viper.update_playlist_audio".equals(str)) {
            sendDelMessage(9);
        } else if ("com.zaltatro.viper.update_playlist_musics".equals(str)) {
            int playlistId = intent.getIntExtra("playlist_id", -1);
            // Only a broadcast for this screen's own, positive playlist id triggers the reload
            // through work code 12.
            if ((this.playlistId == playlistId) && (this.playlistId > 0)) {
                sendDelMessage(12);
            }
        } else {
            if ("com.zaltatro.viper.add_net_fav_success".equals(str)) {
                int playlistId = intent.getIntExtra("playlistId", 0);
                long l2 = intent.getLongExtra("createUserId", 0L);
                int createListId = intent.getIntExtra("createListId", 0);
                refreshPlaylistInfo();
                // The favorite belongs to this screen only if the creator id and list id in the
                // broadcast are positive and equal listUserId and cloudListId; then the new
                // playlist id becomes favoriteId and is passed to onTabSelected.
                if ((this.playlist != null) && (l2 > 0L) && (this.cloudListId > 0) && (l2 == this.listUserId) && (createListId == this.cloudListId)) {
                    this.favoriteId = playlistId;
                    onTabSelected(playlistId);
                }
                bool = intent.getBooleanExtra("is_delete", false);
                boolean bool2 = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                // The result toast is shown only for a playlist collect that isn't a delete;
                // cloudResult 0, 1 and 2 pick the message, and other values show nothing.
                if ((!bool) &&
                        (bool2)) {
                    if (cloudResult == 0) {
                        Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 1) {
                        Toast.makeText(getActivity(), R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 2) {
                        Toast.makeText(getActivity(), R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
                    }
                }
                if ((adapter != null) && (this.playlistId > 0)) {
                }
            } else if ("com.zaltatro.viper.song.change.name.success".equals(str)) {
                // Nothing to refresh for renamed songs
            } else if ("com.zaltatro.viper.playlist_update_success".equals(str)) {
                // The UI code is posted before the reload, and the reload needs an adapter and a
                // positive playlist id.
                sendUiMessage(6);
                if ((adapter != null) && (this.playlistId > 0)) {
                    sendDelMessage(9);
                }
            } else if (("com.zaltatro.viper.cloud_music_saved".equals(str)) || ("".equals(str))) {
                if (((listMode == 0) || (listMode == 1)) && (adapter != null) && (this.playlistId > 0)) {
                    sendDelMessage(9);
                }
                // A login that finished while pending, with no favorite yet, uploads this list to
                // the cloud first; loginPending is cleared afterward in every case.
                if ((loginPending) && (this.favoriteId <= 0)) {
                    syncToCloud();
                    refreshPlaylistInfo();
                } else {
                    refreshPlaylistInfo();
                }
                loginPending = false;
            } else if (("com.zaltatro.viper.action.download_complete".equals(str)) || ("com.zaltatro.viper.action.cache_complete".equals(str)) || ("com.zaltatro.viper.clear_song_cache".equals(str))) {
                if (adapter != null) {
                    // A list opened outside discovery with a positive id reloads its local rows
                    // (work code 9); otherwise work code 13 is posted.
                    if ((!isFromDiscovery) && (this.playlistId > 0)) {
                        sendDelMessage(9);
                    } else {
                        sendDelMessage(13);
                    }
                }
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(str)) {
                // Offline updates are used only in local mode 1. Each hash and state pair is
                // posted as work code 2 without removing earlier ones, so updates for different
                // songs are not lost.
                if (this.localMode == 1) {
                    String hashValue = intent.getStringExtra("hashvalue");
                    int state = intent.getIntExtra("state", -1);
                    DebugLog.d("当前离线状态:" + state + "-hash:" + hashValue);
                    if (hashValue != null) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("hash", hashValue);
                        data.putInt("state", state);
                        msg.what = 2;
                        msg.setData(data);
                        postDelMessage(msg, false);
                    }
                }
            } else if ("com.zaltatro.viper.action.update_list_success_refresh".equals(str)) {
                sendDelMessage(8);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(str)) {
                sendDelMessage(14);
            } else if ("com.zaltatro.viper.action.finish_login".equals(str)) {
                // loginPending stays true only if it was already set and the broadcast reports a
                // successful login.
                if ((loginPending) && (intent.getBooleanExtra("result_login", false))) {
                    loginPending = true;
                } else {
                    loginPending = false;
                }
            } else if ("com.zaltatro.viper.user_logout".equals(str)) {
                // Logging out clears the login flag and selects tab 0; a list with login type 0
                // also hides the title button and closes the screen.
                isLogined = false;
                onTabSelected(0);
                if (loginType == 0) {
                    getTitleDelegate().setRightButtonVisible(false);
                    finish();
                }
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(str)) {
                // The stored playlist's id is compared with favoriteId, and a match is passed to
                // onTabSelected.
                Playlist list = KGPlayListDao.getPlaylistById(this.playlistId);
                if (list != null) {
                    int createListId = list.getPlaylistId();
                    if (favoriteId == createListId) {
                        onTabSelected(createListId);
                    }
                }
            } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(str)) {
                sendDelMessage(17);
            }
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.adapter != null) {
            // The adapter is released and the list view's adapter and drag listeners are cleared,
            // so the list no longer points back into this fragment.
            this.adapter.release();
        }
        dismissProgressDialog();
        getKGPullListDelegate().getListView().setAdapter(null);
        getKGPullListDelegate().getListView().setDropListener(null);
        getKGPullListDelegate().getListView().setDragScrollProfile(null);
        getKGPullListDelegate().getListView().setDragActionListener(null);
        getKGPullListDelegate().getListView().setDragListener(null);
        getTitleDelegate().setShareListener(null);
        // Pending codes on both queues are removed, so no handler reaches the views after they are
        // destroyed.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.delHandler != null) {
            this.delHandler.removeCallbacksAndMessages(null);
        }
        if ((popDialog != null) && (popDialog.isShowing())) {
            popDialog.dismiss();
        }
        if (this.rootLayout != null) {
            this.rootLayout.resetBackground();
            this.rootLayout.setOnClickListener(null);
        }
        // The global editing flag set by turnToEditMode is cleared here even if edit mode was
        // never left.
        LoginManager.setEditing(false);
        BroadcastUtils.unregisterReceiver(this.actionReceiver);
    }

    /**
     * Runs on the main looper, and only while the fragment is alive, as checked by UiHandler.
     */
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Code 2 pushes cloudSongs into the adapter and refreshes the counts; code 18 does
                // the same and also switches to the list view. Neither does anything before the
                // adapter exists.
                if (this.cloudSongs != null) {
                    if (this.adapter == null) {

                    } else {
                        this.adapter.resetSongs(this.cloudSongs);
                        getKGPullListDelegate().refreshAdapter(this.adapter);
                        updateCountText();
                        updateCountView();
                    }
                }
                break;
            case 7:

                break;
            case 9:
                showEmptyState();
                break;
            case 12:
                List<KGMusicForUI> localSongs = (List<KGMusicForUI>) msg.obj;
                onListLoaded(localSongs);
                break;
            case 25:
                this.adapter.notifyDataSetChanged();
                break;
            case 15:
                // Code 15 hides the local-song tips; showLocalTips schedules it 5000 or 3000 ms
                // after showing them.
                this.localTipTitle.setVisibility(View.GONE);
                this.localTipSubtitle.setVisibility(View.GONE);
                this.localTipLayout.setVisibility(View.GONE);
                break;
            case 16:
                showLocalTips();
                break;
            case 18:
                if (this.cloudSongs != null) {
                    if (this.adapter == null) {

                    } else {
                        this.adapter.resetSongs(this.cloudSongs);
                        getKGPullListDelegate().refreshAdapter(this.adapter);
                        updateCountText();
                        updateCountView();
                        showListState();
                    }
                }
                break;
            case 19:
                List<KGMusicForUI> sortedSongs = (List<KGMusicForUI>) msg.obj;
                // A null or empty sorted list keeps the adapter's current songs, but the list is
                // still refreshed.
                if ((sortedSongs != null) && (sortedSongs.size() > 0)) {
                    this.adapter.resetSongs(sortedSongs);
                }
                getKGPullListDelegate().refreshAdapter(this.adapter);
                break;
            case 20:
                // The sort mode is applied only for a logged-in user.
                if (UserVipHelper.getUserId() > 0L) {
                    getPlayModeDelegate().setSortMode(this.playModeIndex);
                }
                break;
            case 21:
                enterEditMode();
                break;
            case 22:
                showProgressDialog();
                break;
            case 14:
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
            case 28:
                // Each queued adapter index is read now, after the animation, so a list that
                // changed in the meantime resolves to the song now at that row.
                for (Integer i : pendingPlayPositions) {
                    CloudEncryptUtils.forceDownloadMusic(this.adapter.getSong(i));
                }
                pendingPlayPositions.clear();
                break;
            case 29:
                // arg1 1, as sent by notifyListUpdated, also clears the last drag endpoints before
                // the flags are cached.
                if (msg.arg1 == 1) {
                    this.lastDragFrom = -1;
                    this.lastDragTo = -1;
                }
                if (this.adapter != null) {
                    this.adapter.cacheSongFlags((List<KGMusicForUI>) msg.obj);
                    this.adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    protected void updateLocalCount() {
        this.localSongCount = 0;
        // Counting stops at the first null entry, so songs after a null are not counted.
        for (KGMusicForUI song : cloudSongs) {
            if (song != null) {
                if (song.getLocalFlag() > 0) {
                    this.localSongCount += 1;
                }
            } else {
                break;
            }
        }
        if ((this.cloudSongs == null) || (this.cloudSongs.size() <= 0) || (this.loginType != 0) || (!UserVipHelper.isVipValid())) {
            getTitleDelegate().setRightButtonVisible(false);
        } else {
            getTitleDelegate().setRightButtonVisible(false);
        }
    }

    protected void showLocalTips() {
        // First path: for a playlist flagged by name and introduction, each local song not yet
        // flagged by song id is counted and flagged, so a song is counted at most once. Example: 3
        // new local songs show the tip with 3, clear the playlist flag, and hide the tip after
        // 5000 ms.
        if ((this.playlist != null) && (SettingPreferences.getInstance().hasWhichFlag(this.playlist.getName(), this.playlist.getIntroduction()))) {
            int count = 0;
            for (KGMusicForUI song : cloudSongs) {
                if ((song.getLocalFlag() > 0) && (!SettingPreferences.getInstance().hasWhichSongFlag(song.getSongId()))) {
                    ++count;
                    SettingPreferences.getInstance().setWhichSongFlag(song.getSongId());
                }
            }
            if (count > 0) {
                this.localTipTitle.setVisibility(View.VISIBLE);
                this.localTipTitle.setText(getString(R.string.my_playlist_local_music_cant_update, count));
                this.localTipSubtitle.setVisibility(View.VISIBLE);
                this.localTipSubtitle.setText(getString(R.string.my_playlist_local_music_cant_update2, count));
                this.localTipLayout.setVisibility(View.VISIBLE);
                SettingPreferences.getInstance().clearWhichFlag(this.playlist.getName(), this.playlist.getIntroduction());
                this.uiHandler.sendEmptyMessageDelayed(15, 5000L);
                SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            }
        } else if ((SettingPreferences.getInstance().hasPlaylistSongUpdateFlag()) && (SettingPreferences.getInstance().isPlaylistSongHasUpdate())) {
            if ((this.playlist != null) && (SettingPreferences.getInstance().getWhichValue().equals(this.playlist.getName()))) {
                if (!this.isFromDiscovery) {
                    this.localTipTitle.setVisibility(View.VISIBLE);
                    this.localTipTitle.setText(R.string.my_playlist_local_music_has_update);
                    SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
                    this.uiHandler.sendEmptyMessageDelayed(15, 3000L);
                }
            }
        }
        // The counts are recomputed after either path, even when no tip was shown.
        updateLocalCount();
        updateCountText();
        updateCountView();
    }

    protected void showEmptyState() {
        // Completes the page trace as a failure (flag false) if one is pending, then shows only
        // the empty view; the root layout is hidden as well.
        reportPageState(false);
        this.listEmptyView.setVisibility(View.VISIBLE);
        this.emptyTipView.setVisibility(View.GONE);
        this.headerView.setVisibility(View.GONE);
        this.progressView.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);
        this.rootLayout.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.emptyShown = false;
    }

    protected void showListState() {
        // Completes the page trace as a success if one is pending, shows the list, and then runs
        // the playback, refresh and footer hooks in that order.
        reportPageState(true);
        this.listEmptyView.setVisibility(View.GONE);
        this.emptyTipView.setVisibility(View.GONE);
        this.headerView.setVisibility(View.GONE);
        this.progressView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.VISIBLE);
        this.onPlaybackChanged();
        onPageRefresh();
        if (showFooter) {
            onFooterShown();
        }
    }

    private void reportPageState(boolean flag) {
        // Only a pending trace is completed, and it is marked done afterward, so repeated state
        // changes report once per refresh. Tab 21 matches getThisPage.
        if ((this.pageTrace != null) && (this.pageTrace.isReported())) {
            this.pageTrace.setFlag(flag);
            this.pageTrace.setTab(21);
            this.pageTrace.completeReport();
            this.pageTrace.setReported(false);
        }
    }

    protected void showLoading() {
        // Every state view except the progress view is hidden; showListState or showEmptyState
        // replaces it later.
        this.headerView.setVisibility(View.GONE);
        this.emptyTipView.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);
        this.listEmptyView.setVisibility(View.GONE);
        this.rootLayout.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.progressView.setVisibility(View.VISIBLE);
    }

    protected void enterEditMode() {
        this.turnToEditMode();
    }

    public void turnToEditMode() {
        // The header bar is looked up both from the fragment view and from rootLayout and hidden
        // in both.
        this.getView().findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        this.getEditModeDelegate().setPlaylistId(this.playlistId);
        // Source type 1 is used only when the user is being loaded and the list mode is 0 or 1;
        // every other case uses 4.
        if (this.isLoadingUser) {
            if ((this.listMode == 0) || (this.listMode == 1)) {
                this.getEditModeDelegate().setSourceType(1);
            } else {
                this.getEditModeDelegate().setSourceType(4);
            }
        } else {
            this.getEditModeDelegate().setSourceType(4);
        }
        this.getEditModeDelegate().setPlaylistTitle(this.playlistName);
        this.getEditModeDelegate().setSource(this.getSourcePath());
        this.getEditModeDelegate().bindAdapter(this.adapter, this.getKGPullListDelegate().getListView());
        this.rootLayout.findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        this.rootLayout.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);
        // The snapshot of cloudSongs is taken after the adapter is bound, and the global editing
        // flag is raised until onDestroyView clears it.
        this.editSongs.clear();
        this.editSongs.addAll(this.cloudSongs);
        LoginManager.setEditing(true);
    }

    protected void onItemMenuClick(MenuItem menuItem, int position, View view) {
        // position is an adapter index. The menu source is reported before the action runs.
        KGMusicForUI localSong = this.adapter.getSong(position);
        ClickEventTrace.reportMenuSource(menuItem.getItemId(), getApplicationContext(), getSourcePath());
        switch (menuItem.getItemId()) {
            default:
                break;
            case R.id.pop_rightmenu_play:
                CloudEncryptUtils.forceDownloadMusic(localSong);
                break;
            case R.id.pop_rightmenu_playlater:
                pendingPlayPositions.add(position);
                FlyAnimationUtil.flyInToPlaylist(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        uiHandler.sendEmptyMessage(28);
                    }
                });
                break;
            case R.id.pop_rightmenu_addto:
                if (localSong != null) {
                    KGMusic music;
                    // A hash with a mapping in either direction is switched to its newer hash when
                    // one exists, which also changes the list item, and is then looked up as a
                    // stored song; without a mapping the list item itself is used.
                    if ((!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) || (!TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(localSong.getHashValue())))) {
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) {
                            localSong.setHashValue(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()));
                        }
                        music = SongDao.findByHash(localSong.getHashValue());
                    } else {
                        music = null;
                    }
                    if (music != null) {
                        KGSystemUtil.addToPlayList(getContext(), music, -1L, "MyCloudMusicListFragment");
                    } else {
                        KGSystemUtil.addToPlayList(getContext(), localSong, -1L, "MyCloudMusicListFragment");
                    }
                }
                break;
            case R.id.pop_rightmenu_info:
                // The dialog treats the song as collected when the list is favorited and a user is
                // logged in.
                boolean collected = (this.favoriteId > 0) && (UserVipHelper.getUserId() > 0L);
                KGMusic infoMusic = null;
                if ((!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) || (!TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(localSong.getHashValue())))) {
                    if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) {
                        localSong.setHashValue(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()));
                    }
                    infoMusic = SongDao.findByHash(localSong.getHashValue());
                }
                if (infoMusic != null) {
                    ConfirmDialogHelper.showMusicConfirmDialog(infoMusic, this.playlistId, this, collected);
                } else {
                    ConfirmDialogHelper.showMusicConfirmDialog(localSong, this.playlistId, this, collected);
                }
                break;
            case R.id.pop_rightmenu_similarsongs:
                KGMusic kgsong = null;
                if ((!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) || (!TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(localSong.getHashValue())))) {
                    if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) {
                        localSong.setHashValue(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()));
                    }
                    kgsong = SongDao.findByHash(localSong.getHashValue());
                } else {
                    kgsong = null;
                }
                if (kgsong != null) {
                    KGSystemUtil.showSimilarSong(kgsong, this, getSimilarSongSource());
                } else {
                    KGSystemUtil.showSimilarSong(localSong, this, getSimilarSongSource());
                }
                break;
            case R.id.pop_rightmenu_transfer:
                DebugLog.e("Enter", "transfer");
                if (DisplayUtils.hasSDCard()) {
                    try {
                        // The transfer module is loaded and its fragment class resolved by name; a
                        // song without a local file returns early, and any exception resets the
                        // module loader.
                        FmModuleLoader.getInstance(KGCommonApplication.getContext())
                                .loadModule(PluginModule.TRANSFER);
                        Class<?> localClass = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent localIntent = new Intent(getApplicationContext(), localClass);
                        if (this.adapter != null) {
                            localSong = this.adapter.getSong(position);
                            if (localSong != null) {
                                KGFile localKGFile = AudioPlaybackUtils.getKGFile(localSong.getHashValue(), localSong.getDisplayName());
                                if (localKGFile == null) {
                                    return;
                                }
                                localIntent.putExtra("songFileId", localKGFile.getFileId());
                                startActivity(localIntent);
                            }
                        }
                    } catch (Exception localException) {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                    }
                } else {
                    showToastMessage("SD卡未挂载,暂不能用传歌功能");
                }
                break;
            case R.id.pop_rightmenu_match_mv:
                MvPlaybackHelper playbackOptimizer = new MvPlaybackHelper(this);
                ArrayList<KGSong> items = new ArrayList<>();
                KGMusicForUI[] kgsongs = adapter.getSongArray();
                // Songs up to the smaller of the array length and the adapter count are converted,
                // and MV playback starts at the tapped position.
                int count = kgsongs == null ? 0 : kgsongs.length;
                int i = 0;
                int nofileCount = Math.min(count, adapter.getCount());
                while (i < nofileCount && i < count) {
                    items.add(kgsongs[i].toKGSong());
                    i++;
                }

                playbackOptimizer.playSongs(items, getSourcePath(), position, 2);
                break;
            case R.id.pop_rightmenu_mv:
                try {
                    MvPlaybackHelper playbackOptimizer2 = new MvPlaybackHelper(this);
                    String sourcePath = this.getSourcePath();
                    String extra = "";
                    // Example: a source path "a/b/c" gives the extra "c"; an empty path keeps the
                    // empty extra.
                    if (!TextUtils.isEmpty(sourcePath)) {
                        StringTokenizer st = new StringTokenizer(sourcePath, "/");
                        // keep the last path segment
                        while (st.hasMoreTokens()) {
                            extra = st.nextToken();
                        }
                    }
                    if (this.adapter != null) {
                        KGMusicForUI nofileMusic = adapter.getSong(position);
                        if (nofileMusic != null) {
                            KGMusic kgsong2 = null;
                            // The MV fields come from the stored song when the hash mapping finds
                            // one, otherwise from the list item; either way a one-item MV queue is
                            // played from index 0.
                            if ((!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) || (!TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(localSong.getHashValue())))) {
                                kgsong2 = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))
                                        ? ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()) : localSong.getHashValue());
                            }
                            if (kgsong2 != null) {
                                ArrayList<MV> mvItems = new ArrayList<>();
                                final MV mv = new MV(this.getSourcePath());
                                mv.setMvHash(kgsong2.getMvHash());
                                mv.setMvName(kgsong2.getDisplayName());
                                mv.setSingerName(kgsong2.getSingerName());
                                mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getMvHash()));
                                mvItems.add(mv);
                                playbackOptimizer2.playMvListWithQueue(mvItems, this.getSourcePath(), 0, extra, 2);
                            } else {
                                ArrayList<MV> mvItems = new ArrayList<>();
                                final MV mv = new MV(this.getSourcePath());
                                mv.setMvHash(nofileMusic.getMvHash());
                                mv.setMvName(nofileMusic.getDisplayName());
                                mv.setSingerName(nofileMusic.getSingerName());
                                mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getMvHash()));
                                mvItems.add(mv);
                                playbackOptimizer2.playMvListWithQueue(mvItems, this.getSourcePath(), 0, extra, 2);
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pop_rightmenu_shareto:
                // Network availability is checked first, then online mode; sharing prefers the
                // stored song found through the hash mapping and sets the share statistics fields.
                if (!DisplayUtils.isNetworkAvailable(this.getApplicationContext())) {
                    showResToast(R.string.no_network);
                    break;
                } else if (!LoginManager.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(this.getContext());
                    break;
                } else {
                    KGMusic music2 = null;
                    if ((!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))) || (!TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(localSong.getHashValue())))) {
                        music2 = SongDao.findByHash(!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()))
                                ? ThirdSongHashDao.findNewHashByOldHash(localSong.getHashValue()) : localSong.getHashValue());
                    }
                    ShareSong shareSong;
                    if (music2 != null) {
                        shareSong = ShareSong.create(music2);
                    } else {
                        shareSong = ShareSong.create(localSong);
                    }
                    shareSong.statTab = 21;
                    shareSong.s = localSong.getExtraInfo();
                    shareSong.statSource = "14";
                    shareSong.statExtra = "1";
                    ShareHelper.shareSongTo(this.getContext(), shareSong, null);
                    break;
                }
        }
    }

    /**
     * True when the discovery list saved as currently playing has the same cloud list id and owner
     * id as the given values.
     */
    private boolean isSameSource(int cloudListId, long listUserId) {
        int d = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long e = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        return (d == cloudListId) && (e == listUserId);
    }

    protected void notifyListUpdated(final List<KGMusicForUI> songs, int playlistId, boolean update) {
        // Only posts UI code 29 with arg1 1, which clears the drag endpoints; the parameters are
        // not read here.
        uiHandler.obtainMessage(29, 1, 0).sendToTarget();
    }

    /**
     * Reached from work code 15, so modes 1 and 2 sort on the work thread, while mode 3 enters
     * edit mode through UI code 21; other modes do nothing.
     */
    public void onSortModeChanged(int sortMode) {
        switch (sortMode) {
            case 1:
                sortByDefaultOrder();
                break;
            case 2:
                sortByReverseOrder();
                break;
            case 3:
                sendUiMessage(21);
                break;
        }
    }

    private void sortByDefaultOrder() {
        // Shows the progress dialog, then selection-sorts the displayed list in place: each pass
        // moves the entry that selectMaxIndex ranks last among rows 0 to i into row i. Example:
        // priorities [3, 0, 5] become [3, 5, 0].
        sendUiMessage(22);
        List<KGMusicForUI> rawList = new ArrayList();
        rawList = getDisplayedSongs();
        for (int i = rawList.size() - 1; i > 0; i--) {
            int max = 0;
            for (int j = 1; j < i + 1; j++) {
                max = selectMaxIndex(j, rawList, max);
            }
            KGMusicForUI temp = rawList.get(max);
            rawList.set(max, rawList.get(i));
            rawList.set(i, temp);
        }
        // The UI gets the same list object that is copied into cloudSongs, and the new order is
        // then sent to the cloud for the stored playlist.
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, rawList).sendToTarget();
        if (this.cloudSongs != null) {
            this.cloudSongs.clear();
            this.cloudSongs.addAll(rawList);
        }
        Playlist localPlaylist = KGPlayListDao.getPlaylistById(this.playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), rawList, rawList, localPlaylist);
    }

    /**
     * Supplies the list the two sort routines reorder in place; the base implementation returns
     * null.
     */
    protected List<KGMusicForUI> getDisplayedSongs() {
        return null;
    }

    // Returns the index that sorts later: songs with a zero priority go last, otherwise by priority, then by index
    private int selectMaxIndex(int candidate, List<KGMusicForUI> songs, int best) {
        // Priorities 3 and 0 pick the 0, and 0 and 5 keep the 0. Equal non-zero priorities keep
        // the earlier winner, and two zero priorities keep the larger sort index.
        return (songs.get(best).getSortPriority() > songs.get(candidate).getSortPriority() ? songs.get(candidate).getSortPriority() != 0
                : songs.get(best).getSortPriority() < songs.get(candidate).getSortPriority() ? songs.get(best).getSortPriority() == 0
                : songs.get(best).getSortPriority() != 0 || songs.get(candidate).getSortPriority() != 0 || songs.get(best).getSortIndex() >= songs.get(candidate).getSortIndex()) ? best : candidate;
    }

    /**
     * Mirror of selectMaxIndex: a non-zero priority beats a zero, a smaller non-zero priority
     * wins, and between zeros the smaller sort index wins. Used by sortByReverseOrder, priorities
     * [3, 0, 5] end as [0, 5, 3].
     */
    private int selectMinIndex(int candidate, List<KGMusicForUI> songs, int best) {
        return (songs.get(best).getSortPriority() > songs.get(candidate).getSortPriority() ? songs.get(candidate).getSortPriority() == 0
                : songs.get(best).getSortPriority() < songs.get(candidate).getSortPriority() ? songs.get(best).getSortPriority() != 0
                : songs.get(best).getSortPriority() != 0 || songs.get(candidate).getSortPriority() != 0 || songs.get(best).getSortIndex() <= songs.get(candidate).getSortIndex()) ? best : candidate;
    }

    /**
     * Same selection sort as sortByDefaultOrder, but each pass moves the selectMinIndex pick to
     * row i, giving descending non-zero priorities with zeros first.
     */
    private void sortByReverseOrder() {
        sendUiMessage(22);
        List<KGMusicForUI> rawList = new ArrayList();
        rawList = getDisplayedSongs();
        for (int i = rawList.size() - 1; i > 0; i--) {
            int max = 0;
            for (int j = 1; j < i + 1; j++) {
                max = selectMinIndex(j, rawList, max);
            }
            KGMusicForUI temp = rawList.get(max);
            rawList.set(max, rawList.get(i));
            rawList.set(i, temp);
        }
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, rawList).sendToTarget();
        if (this.cloudSongs != null) {
            this.cloudSongs.clear();
            this.cloudSongs.addAll(rawList);
        }
        Playlist localPlaylist = KGPlayListDao.getPlaylistById(this.playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), rawList, rawList, localPlaylist);
    }

    /**
     * Subclasses choose which stored rows loadLocalSongs turns into list songs; it is called with
     * the result of getPlaylistMusics.
     */
    protected abstract List<KGPlaylistMusic> filterPlaylistMusics(List<KGPlaylistMusic> paramList);

    /**
     * Source of the stored rows for a playlist id; the base implementation returns null.
     */
    protected List<KGPlaylistMusic> getPlaylistMusics(int paramInt) {
        return null;
    }

    /**
     * Blocking fetch, run from the work handler. A cloud list is fetched by cloudListId with type
     * 1, any other list by listId with type 0.
     */
    public void reloadPlaylistFromServer() {
        Playlist newPlaylist = null;
        PlaylistLoader loader = new PlaylistLoader();
        if (this.shouldLoadCloudPlaylist()) {
            newPlaylist = loader.fetchPlaylist(cloudListId, 1);
        } else {
            newPlaylist = loader.fetchPlaylist(listId, 0);
        }
        if (newPlaylist != null) {
            // An existing playlist is merged with the fetched one (the share type only ever
            // grows), saved, and read back from the database; without one, the fetched playlist is
            // used as is.
            if (this.playlist != null) {
                this.playlist.setIconUrlTemplate(newPlaylist.getIconUrl(-1));
                this.playlist.setCoverImage(newPlaylist.getCoverImage());
                this.playlist.setBackgroundImage(newPlaylist.getBackgroundImage());
                this.playlist.setUpdateTime(newPlaylist.getUpdateTime());
                this.playlist.setSortType(newPlaylist.getSortType());
                this.playlist.setCreateTime(newPlaylist.getCreateTime());
                this.playlist.setSongCount(newPlaylist.getSongCount());
                this.playlist.setIntroduction(newPlaylist.getIntroduction());
                this.playlist.setRecommendType(newPlaylist.getRecommendType());
                // The follow count field is set to listType, not to a fetched value.
                this.playlist.setFollowCount(listType);
                if (this.playlist.getShareType() < newPlaylist.getShareType()) {
                    this.playlist.setShareType(newPlaylist.getShareType());
                }
                DebugLog.w("", "----icom:" + this.playlist.getIconUrl(0) + "" + this.playlist.getPlaylistId());
                KGPlayListDao.updatePlaylist(this.playlist);
                this.playlist = KGPlayListDao.getPlaylistById(this.playlist.getPlaylistId());
            } else {
                this.playlist = newPlaylist;
            }
            if (this.playlist != null) {
                // The owner id is taken from the playlist's createTime field and the cloud list id
                // from its songCount field, matching the mapping used in syncToCloud.
                this.listUserId = this.playlist.getCreateTime();
                this.cloudListId = this.playlist.getSongCount();
                if (versionCode == 0) {
                    this.versionCode = this.playlist.getSortType();
                } else {
                    this.playlist.setSortType(versionCode);
                }
                // UI code 3 is posted only after the fragment's first start.
                this.waitForFragmentFirstStart();
                this.sendUiMessage(3);
            }
        }
    }

    protected void sendDelMessage(int what) {
        if (delHandler != null) {
            // Removing queued messages of the same code first means repeated triggers before the
            // handler runs result in a single job.
            delHandler.removeMessages(what);
            delHandler.sendEmptyMessage(what);
        }
    }

    /**
     * With removeSame false, earlier messages of the same code stay queued, which keeps each
     * per-hash offline update from handleBroadcast.
     */
    private void postDelMessage(Message msg, boolean removeSame) {
        if (delHandler != null) {
            if (removeSame) {
                delHandler.removeMessages(msg.what);
            }
            delHandler.sendMessage(msg);
        }
    }

    protected void sendUiMessage(int what) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            uiHandler.sendEmptyMessage(what);
        }
    }

    private void sendUiMessageDelayed(int what, long delay) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            // Re-scheduling replaces a pending message, so the delay restarts from the latest
            // call.
            uiHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public void onFragmentStop() {
        super.onFragmentStop();
        // Marks the fragment inactive and frees the loader's cached images while the page is not
        // shown.
        this.fragmentActive = false;
        if (this.progressBar != null) {
            this.progressBar.clearCache();
        }
    }

    public void onFragmentRestart() {
        super.onFragmentRestart();
        // Posts UI code 4 each time the fragment restarts.
        sendUiMessage(4);
    }

    private boolean shouldLoadCloudPlaylist() {
        // Login types other than 0 and 1 always load by cloud id unless the source type is 2.
        // Otherwise a cloud load happens only if listId or cloudUserId is 0. Example: sourceType
        // 2, listId 8, cloudUserId 5 gives false.
        if (sourceType != 2) {
            if ((loginType != 0) && (loginType != 1)) {
                return true;
            }
        }
        return (listId == 0) || (cloudUserId == 0L);
    }

    public int getThisPage() {
        // Page id 21, the same value used as the trace tab and the share statistics tab.
        return 21;
    }

    protected void showToastMessage(String msg) {
        showToast(msg, -1);
    }

    protected void showResToast(int resId) {
        showResToastWithDuration(resId, -1);
    }

    protected void showResToastWithDuration(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    /**
     * Posts to the UI thread, so the work handler can call it too; the other toast helpers pass a
     * duration of -1.
     */
    protected void showToast(final String msg, final int duration) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showIconToast(getContext(), duration, msg, 0).show();
            }
        });
    }

    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Rows are redrawn after a skin change so they pick up the new colors.
        PlaylistSongAdapter localPlaylistDetailAdapter = this.adapter;
        if (localPlaylistDetailAdapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    protected String getSimilarSongSource() {
        return "";
    }

    /**
     * Called from UI code 12 with the list built by loadLocalSongs(false).
     */
    protected void onListLoaded(List<KGMusicForUI> list) {
    }

    /**
     * Its result is what the item listener returns for a long click; false leaves the event
     * unhandled.
     */
    protected boolean onItemLongClick(int position) {
        return false;
    }

    protected void onClickPrepare(View v) {
    }

    /**
     * Called with selected false once the fly animation for a newly tapped song finishes.
     */
    protected void onItemSelectChanged(int position, boolean selected) {
    }

    public void onFooterShown() {
    }

    /**
     * Receives the new favorite playlist id on favorite broadcasts, and 0 on logout.
     */
    public void onTabSelected(int paramInt) {
    }

    protected void onPositionChanged(int position) {
    }

    protected int getCollectionSource() {
        // Source type written into songs by loadLocalSongs when the collection tags apply.
        return 1014;
    }

    /**
     * Called after favorite and save broadcasts to refresh the playlist header data.
     */
    protected void refreshPlaylistInfo() {
    }

    protected void onCloudDeleteSuccess(Intent intent) {
    }

    protected void onPageRefresh() {
    }

    /**
     * Called from showListState each time the list becomes visible.
     */
    public void onPlaybackChanged() {
    }

    /**
     * Called right after updateCountText wherever the count changes.
     */
    protected void updateCountView() {
    }

    /**
     * Called by refreshAll when the network or online mode is unavailable, before it returns.
     */
    protected void onNetworkUnavailable() {
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so queued messages don't keep it
     * alive; messages are dropped once the fragment is collected or no longer alive.
     */
    protected static class UiHandler extends Handler {
        private WeakReference<BaseCloudMusicListFragment> fragmentRef;

        public UiHandler(BaseCloudMusicListFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((fragmentRef != null) && (fragmentRef.get() != null) && (fragmentRef.get().isAlive())) {
                fragmentRef.get().handleUiMessage(msg);
            }
        }
    }

    /**
     * Runs on the fragment's work looper and holds it weakly; unlike UiHandler, it forwards
     * whenever the fragment is still reachable, without checking isAlive.
     */
    protected static class DelHandler extends Handler {
        protected WeakReference<BaseCloudMusicListFragment> fragmentRef;

        public DelHandler(BaseCloudMusicListFragment fragment) {
            super(fragment.getWorkLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((fragmentRef != null) && (fragmentRef.get() != null)) {
                fragmentRef.get().handleDelMessage(msg);
            }
        }
    }
}
