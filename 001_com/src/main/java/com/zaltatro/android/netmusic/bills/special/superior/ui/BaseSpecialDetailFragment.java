/*
 * Abstract base for a playlist ("special") detail page fragment. It holds the values that
 * initArguments reads from the fragment's argument Bundle, plus a Playlist that setPlaylist stores
 * once it has loaded. Most getters prefer the loaded playlist's value and fall back to the
 * argument field while the playlist is null or its value is empty or not positive. An
 * ApmDataTracker is created in initBaseViews and then moved along by the load callbacks
 * (onLoadStart, onLoadFinish, reportSongsLoaded, onLoadError) before finishTracker completes it.
 * Most tracker steps run only while the tracker's isReported() is true. saveToPlaylistDao writes
 * the current values into the local playlist database as an AlbumItem.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialSongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.OnActionListener;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

import java.util.List;

/**
 * 歌单详情公用类
 */
public abstract class BaseSpecialDetailFragment extends DelegateFragment implements SpecialInfo {

    public final int pageType = 1;

    /**
     * Read from "global_collection_id". getSpecialTag falls back to it when the loaded playlist
     * has no global id, and debug builds show a toast in initArguments when it is empty.
     */
    protected String globalCollectionId;
    /**
     * Fallback for getPlaylistName while the loaded playlist is missing or has an empty name.
     */
    protected String playlistName;
    protected int playlistId;
    protected Playlist playlistInfo;
    protected int specialType = 0;
    protected boolean showNewTag;
    /**
     * getPlaylistImageUrl uses this only as a fallback, but saveToPlaylistDao gives it priority
     * whenever it is non-empty.
     */
    protected String extraImageUrl;
    protected boolean countFromCloudGuest;
    protected boolean playlistIsDrop;
    protected boolean fromSearch;
    protected int sourceLastPage;
    protected String sourceNetDetail;
    protected int sourceId;
    protected OnActionListener actionListener;
    protected boolean needPlaylistMultiCount;


    /**
     * Set by reportSongsLoaded. finishTracker consumes it: when it is true and no error was
     * passed, the flag sent becomes error=true and this resets to false.
     */
    public boolean songsLoaded = false;
    /**
     * -1 means no pending error state. onLoadError sets 3, and finishTracker applies setState2(3)
     * and returns it to -1, as resetData also does.
     */
    public int pendingState = -1;

    protected int statusCode = -1;
    /**
     * Becomes true in onLoadFinish and is cleared by resetData; isSongListLoaded reads it.
     */
    protected boolean loadingFinished = false;
    protected boolean inited = false;

    protected String extraTag = "";

    /**
     * 歌单来源类型
     */
    protected int specialSourceType;
    /**
     * 歌单用户id
     */
    protected long listUserId = 0;
    /**
     * 福利任务id
     */
    public int welfareTaskId = 0;
    /**
     * 是否从福利入口进入
     */
    public boolean fromWelfare = false;
    /**
     * 是否自动播放
     */
    public boolean autoPlay = false;
    /**
     * 歌单id
     */
    protected int specialId;
    /**
     * 是否检查队列差异
     */
    protected boolean checkQueueDiff = false;

    /**
     * Fallback for getPlaylistCloudId until the playlist loads.
     */
    protected int playlistType;

    /**
     * Left at -1 when the "count_from_cloud" argument is absent.
     */
    protected int countFromCloud;

    public String fromHash = "";

    public GuestSpecialListEntity guestListEntity = null;

    protected String listCreator;
    /**
     * These four default to 0/false when their arguments are absent.
     */
    protected int loadMode;
    protected int visibleCount;
    protected boolean useIdentifierOnly;
    private int listExtra;

    /**
     * Both flags start true. The onResume/onPause pair and the onFragmentResume/onFragmentPause
     * pair each keep their own flag.
     */
    private boolean pendingResumed = true;
    private boolean pendingFragmentResumed = true;
    /**
     * Null until createTracker runs, so every tracker step null-checks it first.
     */
    private ApmDataTracker tracker;
    private int selectedPosition = -1;
    private boolean itemClicked;
    /**
     * Set by onLoadStart only when the network is available, and consumed by the next onLoadFinish
     * that finds the tracker reported.
     */
    private boolean pendingReport;
    private boolean needReload = false;
    /**
     * Left at -1 when "key_from_discovery_rec_index" is absent.
     */
    private int discoveryRecIndex = -1;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 设置数据
     *
     * @param playlist
     */
    public void setPlaylist(Playlist playlist) {
        this.playlistInfo = playlist;
    }

    /**
     * 获得playlist
     *
     * @return
     */
    public Playlist getPlaylist() {
        return playlistInfo;
    }

    /**
     * 获得图片URL
     *
     * @return
     */
    public String getPlaylistImageUrl() {
        // For example, a loaded playlist with an empty image URL returns extraImageUrl, which may
        // be null.
        return playlistInfo != null && !StringUtils.isEmpty(playlistInfo.getImageUrl()) ? playlistInfo.getImageUrl() : extraImageUrl;
    }

    /**
     * 是否已有歌单数据
     *
     * @return
     */
    public boolean hasPlaylist() {
        return this.playlistInfo != null;
    }

    @Override
    public int getListId() {
        // The loaded playlist's list id, falling back to the "specialid" argument.
        return playlistInfo != null ? playlistInfo.getPlaylistId() : specialId;
    }

    public String getPlaylistIntroduction() {
        return playlistInfo != null ? playlistInfo.getIntroduction() : "";
    }

    /**
     * 歌单的创建人ID
     *
     * @return
     */
    @Override
    public long getSpecialUserId() {
        // Until the playlist loads this is the "list_user_id" argument, or 0 when that argument is
        // absent.
        return playlistInfo != null ? playlistInfo.getCreateUserId() : listUserId;
    }

    /** The special's id and owner, under the names the song controller matches the playing list by. */
    public int getPlaylistId() {
        return getSpecialId();
    }

    public long getPlaylistUserId() {
        return getSpecialUserId();
    }

    /**
     * The loaded playlist's values under the names the favourite controller reads them (0 before
     * the playlist loads): its create time, song count and track (total song) count. The list's
     * create time is the same create time.
     */
    public long getCreateTime() {
        return playlistInfo != null ? playlistInfo.getCreateTime() : 0;
    }

    public long getListCreateTime() {
        return getCreateTime();
    }

    public int getSongCount() {
        return playlistInfo != null ? playlistInfo.getSongCount() : 0;
    }

    public int getTotalSongCount() {
        return playlistInfo != null ? playlistInfo.getTrackCount() : 0;
    }

    /** Set once the song list's load has finished (onLoadFinish); a retry clears it. */
    public boolean isSongListLoaded() {
        return loadingFinished;
    }

    /** The title and subtitle a song shared or shown from this list carries: list name and creator. */
    public String getListTitle() {
        return getPlaylistName();
    }

    public String getListSubtitle() {
        Playlist playlist = getPlaylist();
        // Gives "" rather than null both before load and when the nickname is missing.
        return playlist == null || playlist.getNickname() == null ? "" : playlist.getNickname();
    }

    /** The adapter position of the song last tapped, -1 before any tap. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setItemClicked(boolean itemClicked) {
        this.itemClicked = itemClicked;
    }

    public int getPlaylistCloudId() {
        // Returns the loaded playlist's list type, else the "playlist_type" argument.
        return playlistInfo != null ? playlistInfo.getListType() : playlistType;
    }

    /**
     * 歌单来源
     *
     * @return
     */
    public int getSpecialSourceType() {
        return specialSourceType;
    }

    /**
     * 取歌单id
     *
     * @return
     */
    @Override
    public int getSpecialId() {
        // Three-step fallback. A playlist with specialId 0 and originalSpecialId 42 gives 42; with
        // both at 0, or with no playlist, the "specialid" argument is used.
        return playlistInfo != null && playlistInfo.getSpecialId() > 0 ? playlistInfo.getSpecialId() :
                (playlistInfo != null && playlistInfo.getOriginalSpecialId() > 0 ? playlistInfo.getOriginalSpecialId() : specialId);
    }

    @Override
    public String getSpecialTag() {
        // Prefers the playlist's global id, else the "global_collection_id" argument.
        return playlistInfo != null && !TextUtils.isEmpty(playlistInfo.getGlobalId()) ? playlistInfo.getGlobalId() : globalCollectionId;
    }

    /**
     * 取到歌单的播放模式
     *
     * @return
     */
    public int getPlayMode() {
        // Defaults to 1 when there is no playlist or its play mode is 0 or negative.
        return playlistInfo != null && playlistInfo.getPlayMode() > 0 ? playlistInfo.getPlayMode() : 1;
    }

    /**
     * 歌单是否是down的标识位
     *
     * @return
     */
    public boolean isPlaylistDrop() {
        return playlistIsDrop;
    }

    /** The page's title: the playlist's name. Subclasses may adjust it. */
    public String getTitle() {
        return getPlaylistName();
    }

    public String getPlaylistName() {
        return playlistInfo != null && !StringUtils.isEmpty(playlistInfo.getName()) ? playlistInfo.getName() : playlistName;
    }

    public int getListExtra() {
        return listExtra;
    }

    public OnActionListener getActionListener() {
        return actionListener;
    }

    public boolean isShowNewTag() {
        return showNewTag;
    }

    /**
     * Every read dereferences getArguments(), so this must only run once the fragment has an
     * argument Bundle.
     */
    protected void initArguments() {
        playlistName = getArguments().getString("playlist_name");
        playlistType = getArguments().getInt("playlist_type");
        specialSourceType = getArguments().getInt("special_source_type");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        // The welfare fields change only when their keys are present; otherwise they keep their
        // initial false/0.
        if (getArguments().containsKey("from_welfare")) {
            fromWelfare = getArguments().getBoolean("from_welfare");
        }
        if (getArguments().containsKey("welfare_taskid")) {
            welfareTaskId = getArguments().getInt("welfare_taskid");
        }
        listUserId = getArguments().getLong("list_user_id");
        specialId = getArguments().getInt("specialid");
        globalCollectionId = getArguments().getString("global_collection_id");
        showNewTag = getArguments().getBoolean("show_new_tag");

        sourceLastPage = getArguments().getInt("source_last_page");
        playlistIsDrop = getArguments().getBoolean("playlist_is_drop");
        countFromCloudGuest = getArguments().getBoolean("count_from_cloud_guest");
        extraImageUrl = getArguments().getString("extra_image_url");
        fromSearch = getArguments().getBoolean("is_from_search", false);
        countFromCloud = getArguments().getInt("count_from_cloud", -1);
        playlistId = getArguments().getInt("playlist_id", 0);
        sourceId = getArguments().getInt("source_id", -1);
        sourceNetDetail = getArguments().getString("source_net_detail");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        checkQueueDiff = getArguments().getBoolean("is_check_queue_diff", false);
        fromHash = getArguments().getString("from_hash");
        needPlaylistMultiCount = getArguments().getBoolean("need_playlist_multi_count");
        discoveryRecIndex = getArguments().getInt("key_from_discovery_rec_index", -1);
        // guestListEntity stays null unless the key is present.
        if (getArguments().containsKey("personal_center_list_data_")) {
            guestListEntity = getArguments().getParcelable("personal_center_list_data_");
        }
        specialType = getArguments().getInt("special_type", 0);
        listCreator = getArguments().getString("list_user_name");
        loadMode = getArguments().getInt("load_mode", 0);
        visibleCount = getArguments().getInt("visible_count", 0);
        useIdentifierOnly = getArguments().getBoolean("use_identifier_only", false);
        listExtra = getArguments().getInt("list_extra", 0);

        // Only a debug-build warning; release builds accept an empty global id silently.
        if (DebugLog.isDebug && TextUtils.isEmpty(globalCollectionId)) {
            ToastUtils.showToast(getContext(), false, "这个入口跳转歌单详情页没有带入歌单全局id，请补全");
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Kept apart from the onResume/onPause flag below, so each pair of callbacks updates only
        // its own flag.
        pendingFragmentResumed = false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pendingFragmentResumed = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        pendingResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingResumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once isReported() is false, every gated tracker step in this class skips this tracker
        // until createTracker replaces it.
        if (tracker != null) {
            tracker.setReported(false);
        }
    }

    /**
     * The base's part of a new view, run before the page starts its loads: the page-load
     * measurement starts here (onDestroyView retires it), as the rank page starts its own on
     * creation.
     */
    protected void initBaseViews() {
        createTracker();
    }

    /**
     * Runs on the page's first start: fixes the measurement's end time, as the rank page does on
     * its first start; completeReport/finishReport send it.
     */
    protected void initFragment() {
        failTrackerIfReported();
    }

    /**
     * Replaces any earlier tracker with a new APM_TING_PLAYLIST tracker and starts its report at
     * once.
     */
    protected void createTracker() {
        tracker = new ApmDataTracker(ApmDataEnum.APM_TING_PLAYLIST);
        tracker.startReport();
    }

    protected void failTrackerIfReported() {
        if (tracker != null && tracker.isReported()) {
            tracker.failReport();
        }
    }

    public void onLoadStart() {

        // Without a network nothing changes: pendingReport keeps its value and the tracker is
        // untouched.
        if (DisplayUtils.isNetworkAvailable(getActivity())) {
            pendingReport = true;
            if (tracker != null) {
                tracker.startReport();
                tracker.failReport();
                tracker.setState1(5);
            }
        }
    }

    public void onLoadFinish() {
        loadingFinished = true;

        // If onLoadStart saw a network, the full start/fail/abort sequence with state1 5 runs once
        // and pendingReport is cleared. Otherwise only abortReport runs.
        if (tracker != null && tracker.isReported()) {
            if (pendingReport) {
                pendingReport = false;
                tracker.startReport();
                tracker.failReport();
                tracker.abortReport();
                tracker.setState1(5);
            } else {
                tracker.abortReport();
            }
        }
    }

    public void reportSongsLoaded(boolean hasNonFreeSong,List<KGPlaylistMusic> songs) {
        if (tracker != null && tracker.isReported()) {
            // For example, hasNonFreeSong=true with 3 songs gives true. With an empty or null list
            // it gives false, and reportFeeState then receives (true, false).
            songsLoaded = hasNonFreeSong && songs != null && songs.size() > 0;
            tracker.reportFeeState(hasNonFreeSong, songs != null && songs.size() > 0);
            tracker.finishReport();
        }
    }

    public void onLoadError() {
        if (tracker != null && tracker.isReported()) {
            // Recorded so that finishTracker applies state2 3 again before completing.
            pendingState = 3;
            tracker.setState2(3);
        }
    }

    public void onErrorCode(int code) {
        // Only code 26 stops fee reporting; any other code does nothing here.
        if (tracker != null && tracker.isReported() && code == 26) {
            tracker.stopFeeReport();
        }
    }

    public void reportError(int code, int server, String errorMessage) {

        if (tracker != null && tracker.isReported()) {
            // Fee reporting stops when server is 26. The net result is reported only when
            // errorMessage is null or empty, which the two-argument overload always ensures.
            if (server == 26) {
                tracker.stopFeeReport();
            }
            if (TextUtils.isEmpty(errorMessage)) {
                tracker.reportNetResult(ResponseHandlerForApm.parseErrorCode(server, ""));
            }
        }
    }

    public void reportError(int code, int server) {
        reportError(code, server, null);
    }

    /**
     * Unlike onErrorCode, this does not check isReported(); it only needs a tracker to exist.
     */
    public void stopFeeTracker() {
        if (tracker != null) {
            tracker.stopFeeReport();
        }
    }

    /**
     * No-op hook for subclasses.
     */
    public void onTabSelected(int index) {
    }

    protected void finishTracker(boolean error) {
        if (tracker != null && tracker.isReported()) {
            // The tab comes from sourceNetDetail: "player" gives 24, "search" gives 22, and empty
            // or any other value keeps 23.
            int tab = 23;

            if (!StringUtils.isEmpty(sourceNetDetail)) {
                if ("player".equals(sourceNetDetail)) {
                    tab = 24;
                } else if ("search".equals(sourceNetDetail)) {
                    tab = 22;
                }
            }

            // With songsLoaded=true and error=false the flag sent is true. Clearing songsLoaded
            // stops a later call from forcing it again.
            if (songsLoaded && !error) {
                error = true;
                songsLoaded = false;
            }
            if (pendingState >= 0) {
                tracker.setState2(3);
                pendingState = -1;
            }
            tracker.setFlag(error);
            tracker.setTab(tab);
            tracker.completeReport();
            // After completion the tracker counts as not reported, so later gated calls here skip
            // it.
            tracker.setReported(false);
        }
    }

    /**
     * 保存到到 Playlist数据库
     *
     * @param type 操作类型
     */
	protected void saveToPlaylistDao(int type) {

		// The list id is getSpecialId when it is positive, otherwise getListId. For example,
		// specialId 0 with a loaded list id 7 stores 7.
		AlbumItem mPlaylist = new AlbumItem();
        if (getSpecialId() > 0) {
            mPlaylist.setListId(getSpecialId());
        } else {
            mPlaylist.setListId(getListId());
        }
		mPlaylist.setName(this.getPlaylistName());
		mPlaylist.setListType(2);
		mPlaylist.setSourceType(3);
		// A non-empty extraImageUrl wins over the loaded playlist's image URL here.
		if (TextUtils.isEmpty(extraImageUrl)) {
			mPlaylist.setImageUrl(getPlaylistImageUrl());
		} else {
			mPlaylist.setImageUrl(extraImageUrl);
		}
		mPlaylist.setSpecialId(this.getSpecialId());
		mPlaylist.setGlobalCollectionId(getSpecialTag());

		mPlaylist.setCreatorUserId(this.getSpecialUserId());
		mPlaylist.setIntro(this.getPlaylistIntroduction());
        mPlaylist.setLoginUserId(UserVipHelper.getLoginUserId());

		mPlaylist.setOperationType(type);
		// Stamped with the current time and the UPDATE_SATE_NO state before the insert or update.
		mPlaylist.setUpdateTime(System.currentTimeMillis());
		mPlaylist.setUpdateState(AlbumItem.UPDATE_SATE_NO);
		mPlaylist.setOriginalSpecialId(this.getSpecialId());
		PlaylistDao.insertOrUpdatePlaylist(mPlaylist, true);
	}

    /**
     * Before a retry: clears the load state a failed load left (status code and pending error
     * state back to -1, nothing recorded; the song list counts as not loaded).
     */
    public void resetData() {
        statusCode = -1;
        pendingState = -1;
        loadingFinished = false;
    }

    /** Whether the loaded playlist is under review (PlaylistUtils' rule); false before it loads. */
    public boolean isUnderReview() {
        return playlistInfo != null && PlaylistUtils.isUnderReview(playlistInfo);
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    /**
     * No-op hook for subclasses.
     */
    public void onReadyToLoad(){}

    /** The song list's adapter, as the detail page builds it. */
    public abstract SpecialSongListAdapter createAdapter();

    /** Shows how many songs the list plays, once they are handed to playback. */
    public abstract void updateSongCount(int count);

    /** Plays the list from its head, as the head's play button does. */
    public abstract void onPlayClick(android.view.View v);

    /**
     * The base returns null, so callers must handle null unless a subclass overrides this.
     */
    public List<KGMusicForUI> getSongs() {
        return null;
    }
}
