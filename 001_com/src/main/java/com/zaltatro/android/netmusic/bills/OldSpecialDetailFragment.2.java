package com.zaltatro.android.netmusic.bills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentDialogHelper;
import com.zaltatro.android.app.dialog.callback.DialogCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ListUtils;
import com.zaltatro.android.common.utils.MusicInfoHelper;
import com.zaltatro.android.common.utils.ViewAnimUtils;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.drawable.DrawableHelper;
import com.zaltatro.android.mv.MvHelper;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.mymusic.playlist.SongAdapter;
import com.zaltatro.android.netmusic.bills.adapter.AlbumAdapter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.special.comment.CommentHelper;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.netmusic.search.SearchHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.exception.MusicFeeException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.NetworkRequest;
import com.zaltatro.common.network.mode.NetworkState;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.transfer.TransferManager;
import com.zaltatro.common.transfer.TransferType;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KtvRecordHelper;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.ring.task.SetRingTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolManager;
import com.zaltatro.framework.netmusic.play.DownloadHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.ui.ShareManager;
import com.zaltatro.framework.statistics.common.StatisticsDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEventTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceMenuTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceNamedTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.StatisticsBuilder;
import com.zaltatro.glide.GlideBitmapTransform;
import com.zaltatro.hw.app.fragment.repo.MagazineDetailFragment;
import com.zaltatro.hw.app.ui.view.ViperMagazineBottomLayout;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.MagazineRepository;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener, EditModeDelegate.Listener, LocationViewDelegate.Listener, CollectView, SkinTabView.OnTabChangeListener {
    private final static HashMap<Integer, String> defaultImageUrls = new HashMap<Integer, String>();
    private final static String TAG = OldSpecialDetailFragment.class.getSimpleName();
    private static final View EMPTY_VIEW = null;
    private ListView listView;
    private ViperMagazineBottomLayout magazineBottomLayout;
    private ListView albumListView;
    private View contentView;
    private View headerView;
    private View footerView;
    private TextView createTimeText;
    private ImageView coverImage;
    private View emptySpaceView;
    private String fromPage;
    private int listType;
    private String creatorName;
    private String bannerUrl;
    private String createTime;
    private String albumIntro;
    private Playlist playlist;
    protected MagazineRepository repository;
    private DownloadHelper downloadHelper;
    private MarqueeTextView marqueeTitle;
    private CommentHelper commentHelper;
    private LinearLayout playAllLayout;
    private int specialId;
    private boolean hasHead;
    private boolean hasFooterLoaded;
    private boolean adTimerDone;
    private boolean adPending;
    private boolean autoPlay2;
    private TextView focusButton;
    private TextView commentCountText;
    private TextView collectCountText;
    private View divider;
    View contentView3;
    private PopupDialog confirmDialog;
    private KGScrollRelateLayout scrollRelateLayout;
    private HeadImgView headImgView;
    private TextView userNameView;
    private View authorHeadLayout;
    private ImageView authorHead;
    private ImageView authorHeadAuth;
    private View playlistTagView;
    private MagazineEntity magazineEntity;
    View bottomBarView;
    PopupDialog popDialog;
    private StatisticsDelegate statisticsHelper;
    private SongAdapter songAdapter;
    private AlbumAdapter albumAdapter;
    private View emptyView;
    private PlaybackHandler playHandler;
    private String coverUrl;
    private int playlistId;
    private String playlistName;
    private String coverUrl2;
    private View loadingView;
    private final String pagePathPrefix = "未知用户";

    // 实际播放位置
    private int currentPage = -1;
    /**
     * Shared between the handlers and the list, so it is wrapped as a synchronized list. Views and
     * delegates receive copies, not this instance.
     */
    private final List<KGMusicForUI> musicList = Collections.synchronizedList(new ArrayList<KGMusicForUI>(0));
    private int lastPosition = 0;
    private long listUserId = 0L;
    private int trackCount = 0;
    private int listType2 = 0;
    private int listSource = 1;
    private int sourceType = 0;
    private boolean forceRefresh = false;
    private boolean hasCollected = false;
    private boolean autoPlay = false;
    private boolean isLoggedIn = false;
    private boolean favoriteFlagSet = false;
    private NetworkRequest networkRequest = null;
    private boolean autoRefresh = true;
    private boolean fromDiscovery = true;
    private boolean isDownloading = false;
    private GuestSpecialListEntity guestSpecialList = null;
    private String guestName = "";
    private int currentTab = 0;
    private LayoutInflater inflater = null;
    private boolean isImageLoaded = false;
    private boolean isHeaderShown = false;
    private boolean isCollapsed = false;
    private boolean isBannerShown = false;
    private boolean albumFirstLoad = false;
    private boolean albumRefreshed = false;
    private boolean albumPending = false;
    private boolean albumSelected = true;
    private boolean hasSongs = false;
    private boolean isListShown = false;
    private int versionCode = 0;
    private boolean isPrivate = false;
    private boolean isAnimating = true;
    private boolean headBgReady = false;
    private boolean fromWelfare = false;
    private volatile boolean headBgBlurring = false;
    private boolean isMenuOpen = false;
    private boolean isAllSongsLoaded = false;

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it alive. A
     * message that arrives after the fragment is collected does nothing.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 drains pendingPlayIndexes in one pass. Several "play later" taps made
            // before it runs are all inserted by a single message, then the list is cleared.
            if (msg.what == 1) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    for (Integer integer : fragmentRef.get().pendingPlayIndexes) {
                        // The stored values are adapter indexes taken at tap time. If the
                        // adapter's songs change before this runs, an index resolves to whatever
                        // song now sits there.
                        KGMusicForUI kgMusicForUI = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(integer);
                        try {
                            PlaybackServiceUtil.insertPlay(fragmentRef.get().getContext().getApplicationContext(), kgMusicForUI, false, fragmentRef.get().getPagePath(), fragmentRef.get().getContext().getMusicFeesDelegate());
                        } catch (MusicFeeException e) {
                            e.printStackTrace();
                        }
                    }
                    fragmentRef.get().pendingPlayIndexes.clear();
                }
            }
        }
    }

    /**
     * The value returned by songAdapter.setSongs, refreshed on every song reset.
     */
    private int headerOffset = 0;
    private DrawableHelper headDrawableFactory = new DrawableHelper();
    private DrawableHelper moreMenu = new DrawableHelper();

    private DiscoveryBottomAdLayout.AdListener adListener = new DiscoveryBottomAdLayout.AdListener() {
        @Override
        public void onClose() {
            // The close time is saved before the ad is removed, and the close trace is sent last.
            QualitySettings.getInstance().setBottomAdCloseTime(System.currentTimeMillis());
            removeBottomAd();
            BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceIds.BOTTOM_AD_CLOSE));
        }

        @Override
        public void onShow() {
            BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceIds.BOTTOM_AD_SHOW));
        }
    };

    Long lastClickTime = 0L;
    private long lastActionTime = 0L;
    /**
     * These MSG_BG_* values are passed to postSecondaryMessage. Some reuse numbers of the
     * uiHandler constants below (3, 9, 12, 16), so each set only means something with its own
     * posting method.
     */
    private final int MSG_BG_LOAD_PLAYLIST = 3;
    private final int MSG_BG_LOAD_SIMILAR = 5;
    private final int MSG_BG_RELOAD_SONGS = 9;
    private final int MSG_BG_UPDATE_SONGS = 12;
    private final int MSG_BG_REFRESH_LOCAL_STATE = 13;
    private final int MSG_BG_OFFLINE_UPDATE = 14;
    private final int MSG_BG_CHECK_COUNTS = 15;
    private final int MSG_BG_AFTER_LOAD = 16;

    private ViperMagazineBottomLayout.ActionListener magazineListener = new ViperMagazineBottomLayout.ActionListener() {
        @Override
        public void onMagazineClick() {
            if (magazineEntity != null) {
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(magazineEntity.getUrl())) {
                    bundle.putString("web_url", magazineEntity.getUrl());
                }
                if (!TextUtils.isEmpty(magazineEntity.getTitle())) {
                    // Any non-empty magazine title is replaced by the fixed magazine string for
                    // the web title. The share title keeps the real title.
                    bundle.putString("web_title", getString(R.string.music_maganize));
                }
                if (!TextUtils.isEmpty(magazineEntity.getCoverUrl())) {
                    bundle.putString("share_image", ViperUtils.getResizedImageUrl(magazineEntity.getCoverUrl(), 400));
                }
                bundle.putString("share_title", magazineEntity.getTitle());
                bundle.putString("share_content", magazineEntity.getDescription());
                bundle.putBoolean("felxo_fragment_has_title_menu", false);
                ViperUtils.setCurrentSourcePath(ViperUtils.getCurrentSourcePath() + "/杂志");
                startFragment(MagazineDetailFragment.class, bundle);
            }
        }
    };

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                notifyDataChanged();
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String ext = intent.getStringExtra("currentplayextname");
                // Both extras must be present, but only the hash is passed on. The list is redrawn
                // even when the stop is ignored.
                if (hash != null && ext != null) {
                    songAdapter.onPlayStopped(hash);
                }
                notifyDataChanged();
            } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                // A missing extra gives -1. Together with the playlistId > 0 check, a broadcast
                // without an id, or a page without a saved list, never triggers a reload.
                int listId = intent.getIntExtra("playlist_id", -1);
                if (playlistId == listId && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
            } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                int listId = intent.getIntExtra("playlist_id", -1);
                if (playlistId == listId && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_UPDATE_SONGS);
                }
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                boolean isDeleted = intent.getBooleanExtra("is_delete", false);
                if (isDeleted) {
                    refreshFavoriteCount();
                } else {
                    refreshFavoriteCount();

                    // 收藏歌单时显示结果提示
                    boolean isCollectNewFavorite = intent.getBooleanExtra("iscollectPlaylist", false);
                    // A missing "cloudResult" extra reads as 0 and shows the success toast. Values
                    // other than 0, 1 and 2 show nothing.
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
                postMessage(MSG_HIDE_LOADING);
                if (songAdapter != null && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action) || "com.zaltatro.viper.mymusic.fav.earlyfav".equals(action)) {
                if ((listType2 == 0 || listType2 == 1) && songAdapter != null && playlistId > 0) {
                    postSecondaryMessage(MSG_BG_RELOAD_SONGS);
                }
                // When a favorite was pending and the list has no tracks, playAllFavorites runs
                // before the refresh. Both paths refresh, and the flag is cleared afterwards
                // either way.
                if (favoriteFlagSet && trackCount <= 0) {
                    playAllFavorites(null);
                    refreshAll();
                } else {
                    refreshAll();
                }
                favoriteFlagSet = false;
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)) {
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
                boolean loginSucess = intent.getBooleanExtra("result_login", false);
                // The flag stays true only if it was already set and the login succeeded. A failed
                // login, or a login this page did not start, clears it.
                if (!favoriteFlagSet || !loginSucess) {
                    favoriteFlagSet = false;
                } else {
                    favoriteFlagSet = true;
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                refreshFollowState();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                isLoggedIn = false;
                onCollectCountChanged(0);
                refreshPlaylistInfo();
            } else if ("action_login_activity_finish".equals(action)) {
                // Closing the login screen without being logged in drops any pending favorite
                // action.
                if (!NetworkUtil.isLoggedIn()) {
                    favoriteFlagSet = false;
                }
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                // The id is widened to long for the DAO. The collect count is updated only when
                // the stored song count equals trackCount.
                Playlist playlist = KGPlayListDao.getPlaylist((long) playlistId);
                if (playlist != null) {
                    int count = playlist.getSongCount();
                    if (trackCount == count) {
                        onCollectCountChanged(count);
                    }
                }
            } else if ("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(action)) {
                // The lookup runs on TaskExecutor, not the main thread. It walks from the last
                // song to the first and updates every song whose id matches. Any exception is
                // logged and swallowed. Nothing is redrawn here.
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
                if (songAdapter == null) {
                    return;
                }
                // Every song with the given id gets the MV hash and time. The list is refreshed
                // only if at least one song matched. With no "sid" extra, the default -1 is
                // compared.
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
                if (songAdapter != null) {
                    // After a tap in this list, isPrivate is true and only the rows are redrawn.
                    // Other meta changes move the location view, but only on tab 0 while
                    // isAnimating is set. The location view gets a copy of the song list.
                    if (isPrivate) {
                        songAdapter.notifyDataSetChanged();
                    } else if (getTab() == 0 && isAnimating) {
                        getLocationViewDeleagate().onMetaChanged(new ArrayList<KGMusicForUI>(songAdapter.getSongList()));
                    }
                }
                isPrivate = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                SearchHelper.SearchRequest request = SearchHelper.getInstance().getPendingRequest();
                if (request != null && request.getClassName().equals(OldSpecialDetailFragment.this.getClass().getName())) {
                    CloudToolManager.getInstance().addToPlaylist(getContext(), request.getMusics(), -1L, new DialogCallback() {
                        @Override
                        public void onDone() {

                        }
                    }, "OldSpecialDetailFragment");
                    SearchHelper.getInstance().clearPendingRequest();
                }
            }
        }
    };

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

    /** 用于UI线程的消息处理 */
    private final Handler uiHandler;

    private boolean headHandled = false;

    public List<Integer> pendingPlayIndexes = new ArrayList<>();

    private ListDelegate.ItemListener listItemListener = new ListDelegate.ItemListener() {

        @Override
        public void onItemsDealt(int dealedItemCount) {
            // The dealt count is pushed to the adapter only outside edit mode.
            if (!getEditModeDelegate().isEditMode()) {
                songAdapter.setDealtCount(dealedItemCount);
            }
        }

        @Override
        public void onItemClick(final ListView listView, final View view, final int position1, long id) {
            NetworkUtil.setPlaySource("歌单");
            // List positions count the header views and adapter indexes do not. For example, with
            // 2 headers a tap at list position 5 is song index 3.
            final int position = position1 - getListDelegate().getListView().getHeaderViewsCount();
            // A negative index is a header row. An index equal to the song count is the row after
            // the last song. Neither is a track, so both are ignored.
            if (position < 0 || position == songAdapter.getSongCount()) {
                return;
            }
            postMessage(MSG_SAVE_HISTORY);
            final KGMusic music = (KGMusic) songAdapter.getItem(position);
            if (music == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.d("listItemClick");
            }
            getListDelegate().setAdapter(songAdapter);
            notifyDataChanged();
            // Outside the discovery entry, a tap toggles pause and resume only when this list is
            // the playing list and the tapped song is the current one. From the discovery entry,
            // the same toggle needs isCurrentPlayingList(listType, listUserId) and the current
            // song. Every other tap animates the row and starts the tapped song.
            if ((fromDiscovery || (QualitySettings.getInstance().getPlayingListId() != playlistId) || (!PlaybackServiceUtil.isCurrentMusic(music))) && !(fromDiscovery && isCurrentPlayingList(listType, listUserId) && PlaybackServiceUtil.isCurrentMusic(music))) {
                if (currentPage == position && (PlaybackServiceUtil.isCurrentMusic(music))) {
                    // getChildAt takes an index among the visible rows. For example, list position
                    // 12 with first visible position 9 gives child 3. When that row is not laid
                    // out, the clicked view is animated instead.
                    View targetView = listView.getChildAt(position1 - listView.getFirstVisiblePosition());
                    targetView = targetView == null ? view : targetView;
                    ViewAnimUtils.playClickAnim(getContext(), targetView, new ViewAnimUtils.AnimListener() {
                        @Override
                        public void onAnimEnd() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View targetView = listView.getChildAt(position1 - listView.getFirstVisiblePosition());
                    targetView = targetView == null ? view : targetView;
                    ViewAnimUtils.playClickAnim(getContext(), targetView, new ViewAnimUtils.AnimListener() {
                        @Override
                        public void onAnimEnd() {
                            if (music == null) {
                                return;
                            }
                            music.setClickPlay(true);
                            playAtPosition(position, false);
                        }
                    });
                    // currentPage is updated right away, before the animation ends and
                    // playAtPosition runs. A second tap on the same row during the animation
                    // therefore takes the branch above.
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
            // Set after every handled tap. The next metachanged broadcast then only redraws the
            // rows instead of moving the location view, and that handler clears the flag again.
            isPrivate = true;
        }

        @Override
        public void onMenuItemClick(final MenuItem menuItem, final int position, final View anchor) {
            final KGMusicForUI data = (KGMusicForUI) songAdapter.getItem(position);

            EasyTraceMenuTask.traceMenuClick(menuItem.getItemId(), getApplicationContext(), getSourcePath());

            NetworkUtil.setPlaySource("歌单");
            switch (menuItem.getItemId()) {
                case R.id.pop_rightmenu_playlater: {
                    // The index is queued before the animation starts, and the drain message is
                    // sent only when the animation ends. So the insert happens after the visual
                    // feedback.
                    pendingPlayIndexes.add(position);
                    ViewAnimUtils.playLaterAnim(getContext(), anchor, new ViewAnimUtils.AnimListener() {
                        @Override
                        public void onAnimEnd() {
                            playHandler.sendEmptyMessage(1);
                        }
                    });
                }
                break;
                case R.id.pop_rightmenu_play: {
                    try {
                        PlaybackServiceUtil.insertPlay(getContext().getApplicationContext(), data,
                                true, getPagePath(), getContext().getMusicFeesDelegate());
                    } catch (MusicFeeException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.pop_rightmenu_download:
                case R.id.pop_rightmenu_download_fee:
                case R.id.pop_rightmenu_single_buy: {
                    KGMusic _music = (KGMusic) songAdapter.getItem(position);
                    if (_music != null) {
                        _music.setDownloadSource(10008);
                        String specFolder = StoragePaths.getPath("/viper/down_c/default/");
                        downloadMusicWithSelector(_music, specFolder,
                                menuItem.getItemId() == R.id.pop_rightmenu_single_buy);
                    }
                }
                break;
                case R.id.pop_rightmenu_shareto: {
                    if (!CommonUtils.isOnlineWithTip(getActivity())) {
                        return;
                    }
                    ShareSong share = ShareSong.fromMusic(data, specialId);
                    share.shareSourceId = "14";
                    share.shareType = "1";
                    ShareManager.shareSong(getContext(), share);
                }
                break;
                case R.id.pop_rightmenu_addto: {
                    if (data != null) {
                        KGSong playerTrack = data.toKGSong();
                        List<KGSong> singleMusic = new ArrayList<>();
                        singleMusic.add(playerTrack);
                        // The request is stored under this class name before the dialog opens. The
                        // vip_state_change broadcast can then finish adding the song after a
                        // membership change.
                        SearchHelper.getInstance().setPendingRequest(new SearchHelper.SearchRequest(OldSpecialDetailFragment.this.getClass().getName(), KGMusic.fromSongs(singleMusic)));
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
                    MvHelper helper = new MvHelper(OldSpecialDetailFragment.this);
                    ArrayList<KGSong> mvSongs = new ArrayList<KGSong>();
                    KGMusicForUI[] music = songAdapter.getSongArray();
                    int size = music == null ? 0 : music.length;
                    // Copies at most min(array length, song count) songs. For example, an array of
                    // 50 with 48 songs counted passes 48.
                    int end = Math.min(size, songAdapter.getSongCount());
                    for (int i = 0; i < end && i < size; i++) {
                        mvSongs.add(music[i].toKGSong());
                    }
                    helper.matchMv(mvSongs, getSourcePath(), position, 2);
                }
                break;
                case R.id.pop_rightmenu_mv: {
                    try {
                        MvHelper mvHelper = new MvHelper(OldSpecialDetailFragment.this);
                        String form = getSourcePath();
                        // 取出最后一段
                        String formList = "";
                        if (!TextUtils.isEmpty(form)) {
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
                                ArrayList<MV> data1 = new ArrayList<MV>();
                                MV _md = new MV(getSourcePath());
                                _md.setSongName(playerTrack.getSongName());
                                _md.setSingerName(playerTrack.getSingerName());
                                _md.setMvHash(playerTrack.getMvHashValue());
                                _md.setImageUrl(MvHelper.getMvImageUrl(_md.getMvHash()));
                                data1.add(_md);
                                mvHelper.playMv(data1, getSourcePath(), 0, formList, 2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.pop_rightmenu_setring: {
                    KGSong playerTrack = (KGSong) songAdapter.getItem(position);
                    SetRingTask task = new SetRingTask<OldSpecialDetailFragment>(OldSpecialDetailFragment.this, getContext().getMusicFeesDelegate(), playerTrack);
                    task.execute();
                }
                break;
                case R.id.pop_rightmenu_info: {
                    boolean is_show_add_layout = true;
                    // The add layout in song info appears only when the list has tracks and a user
                    // id above 0 is set.
                    if (trackCount <= 0 || NetworkUtil.getUserId() <= 0L) {
                        is_show_add_layout = false;
                    }
                    MusicInfoHelper.showSongInfo(data, playlistId, OldSpecialDetailFragment.this, is_show_add_layout);
                }
                break;
                case R.id.pop_rightmenu_transfer:
                    if (DebugLog.isDebug) {
                        DebugLog.e("Enter", "transfer");
                    }
                    // Transfer needs mounted external storage. Without it, a toast is shown and
                    // nothing starts.
                    if (!CommonUtils.isSdcardMounted()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }
                    try {
                        TransferManager.getInstance(KGCommonApplication.getContext()).start(TransferType.TRANSFER);
                        Class<?> class1 = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent intent = new Intent(getApplicationContext(), class1);
                        if (songAdapter == null) {
                            return;
                        }
                        KGMusicForUI playerTrack = (KGMusicForUI) songAdapter.getItem(position);
                        if (playerTrack != null) {
                            KGFile file = ListUtils.findFile(playerTrack.getHashValue(), playerTrack.getMixId());
                            if (file == null) {
                                return;
                            }
                            intent.putExtra("songFileId", file.getFileId());
                            startActivity(intent);
                        }
                    } catch (Exception e1) {
                        // Any failure after the transfer manager has started, including a missing
                        // transfer class, resets it.
                        TransferManager.getInstance(KGCommonApplication.getContext()).reset();
                    }
                    break;
                case R.id.pop_rightmenu_accom: {
                    if (data != null) {
                        if (isFavoriteList(data.getMusicSource())) {
                            KtvRecordHelper.openKtvRecord(data.getSingerName(), data.getSongName(), data.getHashValue(), getActivity(), "ktv_ting_ilike_gorecord", StatisticsBuilder.create().append(getSourcePath()).append("歌单详情页").toString());
                        } else {
                            KtvRecordHelper.openKtvRecord(data.getSingerName(), data.getSongName(), data.getHashValue(), getActivity(), "ktv_ting_yueku_songlist_gorecord", StatisticsBuilder.create().append(getSourcePath()).append("歌单详情页").toString());
                        }
                    }
                }
                break;
            }
        }

        @Override
        public boolean canSelect(int position) {
            // Header rows cannot be selected. The row right after the last song can be. A song can
            // be selected unless it is marked unplayable, and an index with no item counts as
            // selectable.
            final int position2 = position - getListDelegate().getListView().getHeaderViewsCount();

            if (position2 < 0) {
                return false;
            } else if (position2 == songAdapter.getSongCount()) {
                return true;
            }
            KGMusicForUI data = (KGMusicForUI) songAdapter.getItem(position2);
            return data == null || !data.isUnplayable();
        }

        // The last "/" segment decides. String.split drops trailing empty strings, so "a/我喜欢/"
        // still matches. A path of only slashes, such as "//", splits to length 0 and returns
        // false. The path must not be null.
        private boolean isFavoriteList(String path) {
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
    private List<KGSong> similarSongs = new ArrayList<KGSong>();
    private int feeSongCount = 0;
    private boolean isDownloadAll = true;

    private AlbumAdapter.Listener adapterListener = new AlbumAdapter.Listener() {

        @Override
        public void onTagClick(View view, DiscoveryData.SimilarTag data) {
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title_key", data.name);
            bundle.putInt("tag_id", data.id);
            // The identifier is written into this fragment's own arguments, not into the bundle of
            // the page being opened.
            getArguments().putString("key_custom_identifier", "相似歌单");
            startFragment(SpecialSimilarTagFragment.class, bundle);
            BackgroundServiceUtil.trace(new EasyTraceNamedTask(data.name, null, EasyTraceIds.SIMILAR_TAG_CLICK));
        }

        @Override
        public void onItemClick(View view, DiscoveryData.SimilarItem data) {
            if (data != null) {
                BackgroundServiceUtil.trace(new EasyTraceEventTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_CLICK, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
                BackgroundServiceUtil.trace(new EasyTraceEventTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_OPEN, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceIds.SIMILAR_PLAYLIST_ENTER));
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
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
            // Similar lists open as a new instance of this same class, marked as coming from
            // discovery with list type 2.
            bundle.putBoolean("flag_new_instance", true);
            getArguments().putString("key_custom_identifier", "相似歌单");
            bundle.putBoolean("from_discovery", true);
            startFragment(OldSpecialDetailFragment.class, bundle);
        }

        @Override
        public void onPlayClick(View view, DiscoveryData.SimilarItem data) {
            if (data != null) {
                BackgroundServiceUtil.trace(new EasyTraceEventTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_CLICK, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
                BackgroundServiceUtil.trace(new EasyTraceEventTask(KGApplication.getContext(), EasyTraceIds.SIMILAR_PLAYLIST_PLAY, "/歌单/相似歌单/" + data.name, String.valueOf(data.specialId), null));
            }
            if (!CommonUtils.isOnlineWithTip(getActivity())) {
                return;
            }
            // Two checks run in order. The first shows a tip when there is no connection. The
            // second blocks playback while the app is in offline mode.
            if (!NetworkState.isOnlineMode()) {
                NetworkState.showOfflineTip(1001);
                return;
            }
            // The source path gets the similar-list segment and the list name before the download
            // starts.
            downloadHelper.setSourcePath(getSourcePath() + "/相似歌单/" + data.name);
            downloadHelper.start(view, data.userId, data.specialId);
            HistoryMainFragment.addPlaylistHistory(data.specialId, data.name, data.imageUrl, data.listId, data.userId, 0);
        }
    };

    public OldSpecialDetailFragment() {
        // Handler() binds to the Looper of the thread that runs this constructor. The fragment
        // must therefore be built on the main thread for these view updates to be legal.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_SUCCESS:
                        // The VIP bar shows only for non-VIP users when the list holds at least
                        // one fee song.
                        if (!NetworkUtil.isVip() && feeSongCount > 0) {
                            setVipBarVisible(View.VISIBLE);
                        } else {
                            setVipBarVisible(View.GONE);
                        }
                        // setSongs returns a value that is kept in headerOffset. Every path that
                        // resets the songs stores it again.
                        headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                        getListDelegate().setAdapter(songAdapter);
                        // Posted to the list view, so locating runs after setAdapter has taken
                        // effect. It gets a copy of musicList, so the location view never holds
                        // the shared synchronized list. If nothing is located, the list scrolls to
                        // the top.
                        getListDelegate().getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getLocationViewDeleagate().setData(new ArrayList<KGMusicForUI>(musicList), true, true, getLocateMode());
                                if (!getLocationViewDeleagate().isLocated() && getListDelegate() != null) {
                                    ListViewUtils.scrollToTop(getListDelegate().getListView());
                                }
                            }
                        });

                        updateSongListFooter(musicList);
                        refreshSongList(true);
                        autoPlay2 = true;
                        startCountDown();
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "loading success, content view should have been shown");
                        }
                        // Only when this list is the one playing does the view jump to the playing
                        // row. A negative index leaves the position as it is.
                        if (QualitySettings.getInstance().getPlayingListId() == playlistId && songAdapter != null) {
                            int playPosition = ListUtils.findPlayingIndex((List) songAdapter.getSongList());
                            if (playPosition >= 0) {
                                getListDelegate().getListView().setSelection(playPosition);
                            }
                        }
                        updateSongList(songAdapter.getSongList());
                        notifyDataChanged();
                        // Playlist info is requested only while the fragment is alive. A message
                        // sent after teardown would touch views that no longer exist.
                        if (OldSpecialDetailFragment.this.uiHandler != null && isAlive()) {
                            OldSpecialDetailFragment.this.uiHandler.sendEmptyMessage(MSG_PLAYLIST_INFO);
                        }
                        showLocalUpdateHint();
                        // When the page is opened with "from_html5" and songs were loaded, it
                        // behaves as if "play all" was tapped. An empty list does not start
                        // playback.
                        if (getArguments().getBoolean("from_html5", false) && musicList.size() != 0) {
                            playAllLayout.performClick();
                        }
                        postSecondaryMessage(MSG_BG_AFTER_LOAD);
                        break;
                    case MSG_REFRESH_LIST:
                        if (musicList != null && songAdapter != null) {
                            headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                            getListDelegate().setAdapter(songAdapter);
                            notifyDataChanged();
                        }
                        break;
                    case MSG_PLAYLIST_INFO:
                        // msg.obj is optional. Without it, the playlist already held is shown
                        // again, and a null playlist skips the whole block.
                        if (msg.obj != null) {
                            playlist = (Playlist) msg.obj;
                        }
                        if (playlist != null) {
                            try {
                                coverUrl = playlist.getImageUrl(-1);
                                playlistName = playlist.getName();
                                bannerUrl = playlist.getBannerUrl();
                                createTime = playlist.getCreateTime();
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
                                findViewById(R.id.kg_tag_special_choice).setVisibility(playlist.getChoiceFlag() == 1 ? View.VISIBLE : View.GONE);
                                authorHeadAuth.setVisibility(playlist.getAuthType() == 3 ? View.VISIBLE : View.GONE);
                                com.bumptech.glide.i.a(OldSpecialDetailFragment.this)
                                        .a(playlist.getUserAvatarUrl())
                                        .a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new GlideBitmapTransform(KGApplication.getContext())})
                                        .c(R.drawable.kg_special_list_avatar_default)
                                        .b(new com.bumptech.glide.request.b.h<com.bumptech.glide.load.resource.a.b_2>() {

                                            @Override
                                            public void onResourceReady(com.bumptech.glide.load.resource.a.b_2 simpleTarget,
                                                                        com.bumptech.glide.request.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                                                applyResource(simpleTarget, glideAnimation);
                                            }

                                            public void applyResource(com.bumptech.glide.load.resource.a.b_2 _data, com.bumptech.glide.request.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> cGlideAnimation) {
                                                Drawable r = headDrawableFactory.createDrawable(_data);
                                                authorHead.setImageDrawable(r);
                                            }

                                        });
                                if (!TextUtils.isEmpty(creatorName)) {
                                    userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                                    playlistTagView.setVisibility(View.VISIBLE);
                                    scrollRelateLayout.findViewById(R.id.playlist_detail_user_singer_layout).setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(playlistName)) {
                                    marqueeTitle.setText(playlistName);
                                }
                                // The cover is loaded only after the header text is in place,
                                // through a separate message.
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
                        // No cover is applied while adPending or hasFooterLoaded is set. The
                        // callback checks again because either flag can change while the image
                        // loads.
                        if (adPending || hasFooterLoaded) {
                            break;
                        }
                        try {
                            if (!TextUtils.isEmpty(coverUrl)) {
                                Playlist p = new Playlist();
                                p.setImageUrl(coverUrl);
                                // The URL of size 0 is cached by specialId in a static map. It is
                                // shared by every instance of this page, and a later load for the
                                // same id overwrites it.
                                defaultImageUrls.put(specialId, p.getImageUrl(0));
                                com.bumptech.glide.i.a(OldSpecialDetailFragment.this).a(playlist.getImageUrl(0))
                                        .j().b(new com.bumptech.glide.request.b.h<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap simpleTarget,
                                                                com.bumptech.glide.request.a.c_2<? super Bitmap> glideAnimation) {
                                        applyBitmap(simpleTarget, glideAnimation);
                                    }

                                    public void applyBitmap(Bitmap bitmap, com.bumptech.glide.request.a.c_2<? super Bitmap> glideAnimation) {
                                        // A null or recycled bitmap is ignored, and the current
                                        // header image stays.
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            return;
                                        }
                                        if (DebugLog.isDebug) {
                                            DebugLog.info("dev_one", "ImageCallback");
                                        }
                                        if (!adPending && !hasFooterLoaded) {
                                            // adTimerDone is consumed here. Only the first cover
                                            // after it is set cross-fades; later ones are set
                                            // directly.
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
                                // The default header image is applied only when the current
                                // drawable is neither a BitmapDrawable nor the other drawable type
                                // tested here. A cover already shown is kept when no URL is known.
                                if (headImgView.getmImgView().getDrawable() == null
                                        || !(headImgView.getmImgView().getDrawable() instanceof BitmapDrawable
                                        || com.bumptech.glide.load.resource.a.b_2.class.isInstance(headImgView.getmImgView().getDrawable()))) {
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
                        refreshAdapterAndList();
                        break;
                    case MSG_USER_NAME_ALT:
                        if (listSource == 2) {
                            userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                        } else {
                            userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : pagePathPrefix);
                            userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, versionCode == 2 ? getContext().getResources().getDrawable(R.drawable.ugc_uploader_verified) : null, null);
                        }
                        // The literal string "null" counts as a missing creator. INVISIBLE hides
                        // the tag and singer layout but keeps their space.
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
                        List<KGMusicForUI> data = (List<KGMusicForUI>) msg.obj;
                        playPendingSongs(data);
                    }
                    break;
                    case MSG_HIDE_BOTTOM:
                        commentCountText.setVisibility(View.GONE);
                        collectCountText.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        break;
                    case MSG_AFTER_LOAD:
                        showLocalUpdateHint();
                        break;
                    case MSG_LIST_UPDATED_DELAY: {
                        List<KGMusicForUI> data2 = (List<KGMusicForUI>) msg.obj;
                        playPendingSongs(data2);
                        // MSG_AFTER_LOAD follows 500 ms later, and only while the fragment is
                        // alive.
                        if (OldSpecialDetailFragment.this.uiHandler != null && isAlive()) {
                            OldSpecialDetailFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_AFTER_LOAD, 500L);
                        }
                    }
                    break;
                    case MSG_REFRESH_ALL:
                        if (musicList != null && songAdapter != null) {
                            headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                            getListDelegate().setAdapter(songAdapter);
                            notifyDataChanged();
                            refreshAdapterAndList();
                        }
                        break;
                    case MSG_SIMILAR_DATA: {
                        DiscoveryData data3 = (DiscoveryData) msg.obj;
                        if (data3 != null) {
                            // An empty result counts as selected, so the similar-list adapter is
                            // left untouched. A null result reloads the songs instead.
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
                        int countDown = msg.arg1;
                        showAdCountdown(countDown);
                    }
                    break;
                    case MSG_AD_LOADED:
                        if (hasFooterLoaded) {
                            loadHeadAd();
                        }
                        // The ad view's visibility follows hasFooterLoaded even when the head ad
                        // is not loaded.
                        setAdVisible(hasFooterLoaded);
                        break;
                    case MSG_PLAYLIST_LOADED:
                        playlist = (Playlist) msg.obj;
                        if (playlist != null) {
                            coverUrl = playlist.getImageUrl(-1);
                        }
                        break;
                    case MSG_DELETE_DIALOG: {
                        // msg.obj must be a non-null Integer. Unboxing null throws here.
                        int listId = (Integer) msg.obj;
                        showDeletePlaylistDialog(listId);
                    }
                    break;
                    case MSG_VIP_BUY_TEXT:
                        updateVipBuyText();
                        break;
                    case MSG_SAVE_HISTORY:
                        saveHistoryRecord(songAdapter.getCount());
                        break;
                    default:
                        break;
                }
            }
        };

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same listener either refreshes the follow button or opens the classification
                // dialog, depending on hasFooterLoaded at click time.
                if (hasFooterLoaded) {
                    refreshFollowButton();
                } else {
                    openClassificationDialog();
                }
            }
        };
    }
}
