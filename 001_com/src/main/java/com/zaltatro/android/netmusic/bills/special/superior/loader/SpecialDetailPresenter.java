/*
 * Loads a playlist's header data and its songs for a detail screen, from the network and from a
 * local cache, and handles the share button. onDismiss is the entry point: it settles which
 * identifier to use, then fetches the playlist info from the network first when the fragment asks
 * to reload, and reads the cached copy first otherwise. A published playlist leads on to loading
 * its songs, and each source falls back to the other on failure. The playlistFromCache and
 * songsFromCache flags keep a later network failure from replacing data already shown from cache.
 * Disk and network work runs on the io scheduler, and each Rx result reaches the fragment and the
 * SongListCallback on the main thread.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.common.entity.CoverUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.playlist.PlaylistInfoProtocol;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistParams;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorCache;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SongListCallback;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter shared by the detail fragment and the song list header callback; it keeps the playlist
 * identifiers, which it rewrites as responses arrive, and the load state.
 */
public class SpecialDetailPresenter
        implements OnActionListener {
    private BaseSpecialDetailFragment fragment;
    private SongListCallback view;
    private String globalId;
    private int listId;
    private String source;
    private String subSource;
    private int type;
    /**
     * True when globalId was built from listId or judged empty or invalid; in that case the
     * playlist-info request gets an empty string instead of globalId.
     */
    private boolean isGlobalId = false;
    private GuestSpecialListEntity guestEntity = null;
    /**
     * Stays null until a playlist-info response or cache entry is parsed; onDismiss uses null to
     * decide whether the header must be loaded before the songs.
     */
    private Playlist playlist = null;
    private boolean forceRefresh;
    /**
     * Read from the fragment arguments; stays 0 when there are no arguments.
     */
    private int musicSource;
    private long specialId;
    private int ownerType;

    /**
     * Handle of the running share check, so a second click cancels the first one before starting
     * again.
     */
    private Subscription clickSubscription;
    private int lastIndex = -1;
    /**
     * Written by requestSongs on the io thread from the response's ready state, then set to true
     * on the main thread when the list is non-empty; it becomes the success flag handed to
     * onSongsLoaded.
     */
    boolean serverSuccess = false;
    /**
     * Last song list delivered by a network or cache load; null after a failed network load.
     */
    private List<KGMusicForUI> songs;

    /**
     * Computed in loadPlaylistCache from the cache key and passed to SuperiorCache when a network
     * response is stored.
     */
    private boolean isGlobalCollection;

    /**
     * Adds a path suffix to song play paths and is passed to BillsDetailProtocol.
     */
    private boolean isAiRecommend;

    /**
     * Handles of the last cache-song, cache-playlist and network-song pipelines started.
     */
    private Subscription cacheSongsSubscription;
    private Subscription playlistSubscription;
    private Subscription listSubscription;

    /**
     * Set to true only after a published playlist was shown from cache; network failure paths then
     * stay silent or go on to load songs instead of showing an error.
     */
    private boolean playlistFromCache;
    /**
     * Set to true only after a non-empty cached song list was shown; an empty or failed network
     * song load then leaves that list in place.
     */
    private boolean songsFromCache;

    public Context getContext() {
        return this.fragment.getContext();
    }

    /**
     * Only stores its arguments; no loading starts until onDismiss is called.
     */
    public SpecialDetailPresenter(BaseSpecialDetailFragment detailFragmentUI, SongListCallback songListCallback, int listId, String globalId, String source, String subSource, int type, GuestSpecialListEntity guestSpecialListEntity, long specialId, int mode) {
        this.fragment = detailFragmentUI;
        this.view = songListCallback;
        this.listId = listId;
        this.globalId = globalId;
        this.source = source;
        this.subSource = subSource;
        this.type = type;
        this.guestEntity = guestSpecialListEntity;
        this.specialId = specialId;
        this.ownerType = mode;
        // getArguments may be null, so musicSource then keeps its default of 0.
        if (detailFragmentUI.getArguments() != null) {
            this.musicSource = detailFragmentUI.getArguments().getInt("key_music_source", 0);
        }
    }

    /**
     * Starts loading; when there is neither a globalId nor a positive listId, it reports an empty
     * successful result after 500 ms through a Handler on the calling thread's looper.
     */
    @Override
    public void onDismiss() {
        if (TextUtils.isEmpty(this.globalId) && this.listId <= 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.onSongsLoaded(true, null, false);
                }
            }, 500);
            return;
        }
        // A positive listId alone is turned into the globalId, e.g. listId 42 gives globalId "42"
        // with isGlobalId true.
        if (TextUtils.isEmpty(this.globalId) && this.listId > 0) {
            this.globalId = String.valueOf(this.listId);
            this.isGlobalId = true;
        } else {
            this.isGlobalId = CoverUtils.isEmptyOrInvalid(this.globalId);
        }
        // With no playlist yet, isNeedReload picks the order: network first with the cache as
        // fallback, or cache first with a network refresh after. With a playlist already loaded,
        // only the songs are fetched again.
        if (this.playlist == null) {
            if (this.fragment.isNeedReload()) {
                requestPlaylistNet();
                return;
            } else {
                loadPlaylistCache();
                return;
            }
        }
        requestPlaylist(false);
    }

    /**
     * Fetches playlist info from the network and, for a published playlist, goes on to its songs.
     * When isNeedReload returns the same value throughout, a failure here falls back to the cache
     * at most once, and the cache path does not call back here in that mode, so the two paths do
     * not loop.
     */
    public void requestPlaylistNet() {
        if (TextUtils.isEmpty(this.globalId)) {
            return;
        }
        final String str = this.globalId;
        // Only reports a trace when the identifiers fail PlaylistUtils' check; the request still
        // goes out afterwards.
        if (PlaylistUtils.isInvalidInfo(this.isGlobalId ? "" : str, this.listId, this.specialId)) {
            //是否只上报一个还是多个？
            EasyTraceIds easyTraceIds = new EasyTraceIds(16379, "歌单信息接口", "统计", "获取失败");
            EasyTraceTask easyTraceTask = new EasyTraceTask(easyTraceIds);
            easyTraceTask.setFo(fragment.getSourcePath());
            StringBuilder svar1 = new StringBuilder();
            // svar1 lists the missing identifiers, e.g. specialId 0 and listId 0 give "1,2", while
            // only listId missing gives ",2".
            if (this.specialId <= 0) {
                svar1.append("1");
            }
            if (this.listId <= 0) {
                svar1.append(",2");
            }
            easyTraceTask.setSvar2(String.valueOf(this.specialId));
            easyTraceTask.setSvar1(svar1.toString());
            TraceDispatcher.runTask(easyTraceTask);
        }
        // startTime is captured for the verbose timing log in the success callback.
        final long startTime = System.currentTimeMillis();
        new PlaylistInfoProtocol()
                .getPlaylistInfo(this.isGlobalId ? "" : str, this.listId, this.specialId, getForceRefresh(), fragment.getSourcePath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlaylistNewResult>() {

                    @Override
                    public void call(PlaylistNewResult playlistNewResult) {
                        long endTime = System.currentTimeMillis();
                        if (DebugLog.isVerbose()) {
                            DebugLog.verbose("wwhPlaylistTime", "歌单信息接口 请求结束，总数据时间：" + (endTime - startTime));
                        }
                        // A null response or a status other than 1 is treated as a failed request.
                        if (playlistNewResult == null || playlistNewResult.status != 1) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist net fail,reason:result is null or status not 1");
                            }
                            // A failure only surfaces when nothing came from cache; once a cached
                            // published playlist is on screen this callback returns quietly.
                            if (!SpecialDetailPresenter.this.playlistFromCache) {
                                SpecialDetailPresenter.this.fragment.reportError(22, playlistNewResult == null ? -1 : playlistNewResult.error_code, "E2");
                                // In reload mode the cache is the fallback; otherwise the cache
                                // was already tried, so the error is shown directly.
                                if (SpecialDetailPresenter.this.fragment.isNeedReload()) {
                                    SpecialDetailPresenter.this.loadPlaylistCache();
                                    return;
                                }
                                SpecialDetailPresenter.this.fragment.onLoadError();
                                SpecialDetailPresenter.this.fragment.setStatusCode(1);
                                SpecialDetailPresenter.this.view.onSongsLoaded(false, null, false);
                                return;
                            }
                            return;
                        }
                        // The response is stored under str, the globalId captured before this
                        // callback may replace it, so the cache key matches what loadPlaylistCache
                        // reads for the same request.
                        SuperiorCache.cachePlaylist(str, isGlobalCollection, listId, playlistNewResult, PlaylistUtils.isFeatureEnabled() ? 1 : 0);
                        // Only the first entry of data is used.
                        if (CollectionUtils.isNotEmpty(playlistNewResult.data) && playlistNewResult.data.get(0) != null) {
                            Playlist t = playlistNewResult.data.get(0).transform2Playlist(str);
                            playlist = t;
                            // Identifiers from the response overwrite the request values so later
                            // song requests use them; specialId is only filled when still unset.
                            if (!TextUtils.isEmpty(t.getExtraInfo())) {
                                globalId = t.getExtraInfo();
                                isGlobalId = false;
                            }
                            if (t.getFollowCount() > 0) {
                                listId = t.getFollowCount();
                            }
                            if (specialId <= 0 && t.getCreateTime() > 0) {
                                specialId = t.getCreateTime();
                            }
                            // A private playlist ends loading without a song request.
                            if (t.isSecret()) {
                                view.onLoadFinished();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wuhqnsd", "get playlist net fail,reason:data is private");
                                    return;
                                }
                                return;
                            }
                            // Only a published playlist loads its songs; they are requested before
                            // the header is handed to the view.
                            if (t.isSyncFlag()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wuhqnsd", "get playlist net success,published");
                                }
                                requestPlaylist(false);
                                view.onPlaylistLoaded(t, false);
                                return;
                            }
                            // An unpublished playlist and an empty data list both end with
                            // onLoadStarted and no song request.
                            view.onLoadStarted();
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist net fail,reason:data is unPublished");
                                return;
                            }
                            return;
                        }
                        view.onLoadStarted();
                        SpecialDetailPresenter.this.getForceRefresh();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get playlist net fail,reason:data is null");
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable th) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get playlist net fail,reason:" + (th != null ? th.getMessage() : "throwable is null"));
                        }
                        // On an exception after a cached playlist was shown, the songs are still
                        // requested from the network rather than showing an error.
                        if (playlistFromCache) {
                            requestPlaylist(false);
                        } else {
                            // Only an Exception is classified; any other Throwable is reported
                            // with code -1.
                            int errorCode = th instanceof Exception ? ErrorClassifier.classify((Exception) th) : -1;
                            SpecialDetailPresenter.this.fragment.reportError(21, errorCode);
                            if (SpecialDetailPresenter.this.fragment.isNeedReload()) {
                                loadPlaylistCache();
                            } else {
                                fragment.onLoadError();
                                fragment.setStatusCode(1);
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist net fail,reason: throwable and no cache");
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the io thread and returns UI song items, or null when loading failed. An empty
     * playlistCache means a network request; a non-empty one is parsed as cached song data. It
     * calls the fragment's start and finish hooks around the load and reports 26 when offline with
     * no cache.
     */
    private List<KGMusicForUI> loadSongsFromServer(String playlistCache) {
        List<KGPlaylistMusic> serverList;
        boolean success;
        // The play path is extended for AI recommendations and, for a guest entity with a non-zero
        // begin time, by an owner or guest marker compared against the current user id.
        String playPath = ViperUtils.getPlayPath();
        if (isAiRecommend) {
            playPath = playPath + "/AI推荐歌单";
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("NetSpecialData", "MSG_LOADDATA_WORK");
        }
        success = true;
        serverList = new ArrayList<>();
        String archSongPath;
        if (DebugLog.isDebug) {
            DebugLog.debug("NetSpecialData", "load from server");
        }
        // a cached song list can be parsed without network
        if ((DisplayUtils.isNetworkConnected(this.getContext()) && LoginManager.isOnline()) || !TextUtils.isEmpty(playlistCache)) {
            // Reached when the device is online and logged in, or when cached data can be parsed
            // without network.
            this.fragment.onLoadStart();

            archSongPath = playPath;

            if ((this.guestEntity != null) && (this.guestEntity.getBeginTime() != 0)) {
                if (this.guestEntity.getBeginTime() == UserVipHelper.getUserId())
                    archSongPath = archSongPath + "$%&主态";
                else {
                    archSongPath = archSongPath + "$%&客态";
                }
            }
            // PlaylistParams carries the current identifiers, source fields and source path into
            // the song request; requestSongs sets its page number.
            PlaylistParams playlistParams = new PlaylistParams();
            playlistParams.setTitle(globalId);
            playlistParams.setCreateTime(listId);
            playlistParams.setAuthorName(subSource);
            playlistParams.setPlaylistId(specialId);
            playlistParams.setMode(ownerType);
            playlistParams.setImageUrl(fragment.getSourcePath());
            List<KGPlaylistMusic> requested = requestSongs(this.listId, archSongPath, this.source, playlistCache, playlistParams);
            // A null or empty list counts as failure, so serverList stays the empty list created
            // above.
            if (requested == null || requested.size() <= 0) {
                success = false;
            } else {
                serverList = requested;
                success = true;
            }
            // The fragment gets the success flag and the raw list, empty on failure.
            this.fragment.reportSongsLoaded(success, serverList);
        } else {
            this.fragment.onErrorCode(26);
            success = false;
        }
        // onLoadFinish runs on every path, so each onLoadStart above is matched.
        this.fragment.onLoadFinish();
        if (DebugLog.isDebug) {
            DebugLog.debug("NetSpecialData", "done loading");
        }
        // The conversion loop runs even on failure, but serverList is then empty, so it adds
        // nothing before null is returned.
        List<KGMusicForUI> res = new ArrayList();

        // The statistics source is "6" when the fragment was opened from search and "1" otherwise.
        String from = this.fragment.getArguments() != null && this.fragment.getArguments().getBoolean("statis_from_search_key") ? "6" : "1";
        for (int index = 0; index < serverList.size(); index++) {
            KGMusicForUI music = new KGMusicForUI(serverList.get(index).getKgMusic());
            music.setMusicExtra(serverList.get(index).getKgMusic().getMusicExtra());
            music.setFileId(serverList.get(index).getFileId());
            music.setWeight(serverList.get(index).getWeight());
            music.setStatisFrom(from);
            music.sourceType = 1013;
            // Playlist intro, icon and name are copied onto each song only when the header is
            // loaded and the value is non-empty.
            if (null != this.playlist) {
                if (!TextUtils.isEmpty(playlist.getIntroduction())) {
                    music.setPlaylistIntro(playlist.getIntroduction());
                }

                if (!TextUtils.isEmpty(playlist.getIconUrlTemplate())) {
                    music.setPlaylistIcon(playlist.getIconUrlTemplate());
                }

                if (!TextUtils.isEmpty(playlist.getName())) {
                    music.setPlaylistName(playlist.getName());
                }
            }
            // A song without its own positive list id takes the presenter's listId.
            if (music.getListId() <= 0) {
                music.setListId(listId);
            }
            // A play mode of -1 on the playlist leaves the song's own play mode unchanged.
            if (null != this.playlist && playlist.getPlayMode() != -1) {
                music.setPlayMode(playlist.getPlayMode());
            }
            res.add(music);
//            这里是直接将KGPlaylistMusic转换成KGMusicForUI;
            if (DebugLog.isDebug) {
                DebugLog.error("zzm-cus", "musicForUI sourceHash:" + music.getSourceHash());
            }
        }

        if (!success) {
            return null;
        }
        return res;
    }

    /**
     * Returns converted songs, an empty list when both identifiers are missing, or null when no
     * response was obtained or the conversion threw. With cache text it parses that; otherwise it
     * fetches page 1 and then further pages until the total is reached.
     */
    public List<KGPlaylistMusic> requestSongs(int listId, String path, String source, String cache, PlaylistParams playlistParams) {
        BillsInfo info = null;
        List<KGPlaylistMusic> desSongs = new ArrayList<>();
        // listId 0 together with an empty globalId returns the empty list without reporting an
        // error.
        if (listId == 0 && TextUtils.isEmpty(this.globalId)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("wuhqnsd", "get songs fail,reason:listId is 0 and globalId is null");
            }
            return desSongs;
        }
        BillsDetailProtocol protocol = new BillsDetailProtocol(this.globalId);
        protocol.setAiRecommend(this.isAiRecommend);
        protocol.setListType(0);
        try {
            // Cached text is parsed through the protocol instead of a network fetch.
            if (!TextUtils.isEmpty(cache)) {
                info = protocol.loadFromCache(cache, path, "1");
            } else {
                // Only the first page honours getForceRefresh; the following pages are fetched
                // with false.
                playlistParams.setPage(1);
                info = protocol.fetchSpecialDetail(0, listId, -1, 1, path, "1", true, getForceRefresh(), playlistParams);
                // Code 24 covers a missing or not-ready response, with -2 when there is no
                // response at all, and code 25 a ready response without songs.
                if (info == null || !info.isReady() || info.getSongs() == null || info.getSongs().size() <= 0) {
                    if (info == null || !info.isReady()) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get songs fail,reason:response is null");
                        }
                        this.fragment.reportError(24, info == null ? -2 : info.getType(), info == null ? null : info.getTitle());
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get songs fail,reason:songs is null");
                        }
                        this.fragment.reportError(25, info.getType(), info.getTitle());
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("wuhqnsd", "get songs response success");
                    }

                    // fetch the following pages until the total count is reached
                    int index = 1;
                    // If page 1 brings 100 of 250 songs, pages 2 and 3 are fetched and appended;
                    // an empty or missing page ends the loop early, leaving fewer songs than the
                    // total.
                    while (info.getSongs().size() < info.getTotal()) {
                        index++;
                        playlistParams.setPage(index);
                        // Each page uses a new protocol object for the same globalId.
                        BillsInfo info2 = new BillsDetailProtocol(this.globalId).fetchSpecialDetail(0, listId, -1, index, path, "1", true, false, playlistParams);
                        if (info2 == null || info2.getSongs() == null || info2.getSongs().size() == 0) {
                            break;
                        }
                        info.getSongs().addAll(info2.getSongs());
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            int eCode = ErrorClassifier.classify(e);
            this.fragment.reportError(23, eCode);
            if (DebugLog.isDebug) {
                DebugLog.debug("wuhqnsd", "get songs fail,reason:" + e.getMessage());
            }
        }
        // Only a missing response returns null here; a not-ready response still has its songs
        // converted.
        if (info == null) {
            return null;
        }
        try {
            // Setting serverSuccess here, on the io thread, lets requestPlaylist treat a ready
            // response with no songs as a successful empty load.
            this.serverSuccess = info.isReady();
            List<KGSong> list = info.getSongs();
            // A null song list makes size() throw inside this try, so that case ends as null.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSource(source);
                KGPlaylistMusic kGPlaylistMusic = list.get(i).toPlaylistMusic(path);
                kGPlaylistMusic.getKgMusic().setSongExtra(list.get(i).getSongExtra());
                kGPlaylistMusic.getKgMusic().setTagInfo(list.get(i).getTagInfo());
                desSongs.add(kGPlaylistMusic);
            }
            // A ready response with no songs removes the cached music for globalId.
            if (this.serverSuccess && CollectionUtils.isEmpty(list)) {
                SuperiorCache.removeCachedMusic(this.globalId);
            }
        } catch (Exception e2) {
            DebugLog.printStackTrace(e2);
            if (DebugLog.isDebug) {
                DebugLog.debug("wuhqnsd", "get songs fail,reason:" + e2.getMessage());
            }
            return null;
        }
        return desSongs;

    }

    /**
     * Shares the playlist unless it is under review; needs network and a playlist loaded on the
     * fragment. The progress dialog is dismissed on both the result and the error path.
     */
    @Override
    public void onViewClick(View view) {
        final BaseSpecialDetailFragment detail;
        // The previous check is cancelled first, so rapid clicks leave one pipeline running.
        SubscriptionUtils.unsubscribe(clickSubscription);
        if (!DisplayUtils.checkNetworkAvailable(getContext())) {
            return;
        }
        detail = fragment;
        if (detail == null) {
            return;
        }

        if (detail.getPlaylist() == null) {
            return;
        }
        fragment.showProgressDialog();
        // isUnderReview is called on the io thread; its answer is handled on the main thread.
        clickSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {

                    @Override
                    public Boolean call(Object ignored) {
                        return fragment.isUnderReview();
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean inCheck) {
                        fragment.dismissProgressDialog();
                        // Under review shows a toast; otherwise sharing proceeds only if
                        // PlaylistUtils.canShare allows it.
                        if (inCheck) {
                            ToastUtils.show(fragment.getContext(), "歌单正在审核中，无法分享");
                        } else if (PlaylistUtils.canShare(fragment.getContext(), fragment.getPlaylist())) {
                            // The icon URL is re-read from the fragment's playlist and falls back
                            // to an empty string.
                            String shareUrl = detail.getPlaylist() != null ? detail.getPlaylist().getIconUrl(0) : "";
                            CounterSignSharer.shareAlbumWithId(getContext(),
                                    detail.getSpecialId(),
                                    detail.getSpecialTag(),
                                    ShareHelper.buildSpecialShareList(detail.getActivity(),
                                            detail.getSpecialId(),
                                            detail.getSpecialTag(),
                                            detail.getPlaylist().getName(),
                                            shareUrl,
                                            "",
                                            detail.getSpecialUserId(),
                                            detail.getListId(),
                                            detail.getSourcePath(),
                                            detail.getPlaylist().getIntroduction(),
                                            detail.fromHash), null, detail.getSourcePath());
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable th) {
                        fragment.dismissProgressDialog();
                    }
                });
    }

    /**
     * Loads the songs from the network and hands them to the view. The forceRefresh argument is
     * not read; the first page uses getForceRefresh.
     */
    private void requestPlaylist(boolean forceRefresh) {
        // serverSuccess is reset so a result from an earlier load cannot mark this one successful.
        serverSuccess = false;
        listSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<KGMusicForUI>>() {
                    @Override
                    public List<KGMusicForUI> call(Object o) {
                        return loadSongsFromServer("");
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {

                    @Override
                    public void call(List<KGMusicForUI> list) {
                        // A non-empty list always counts as success, even when the response was
                        // not marked ready.
                        if (list != null && list.size() > 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist net success");
                            }
                            serverSuccess = true;
                        }

                        // songs is overwritten even with null or empty results.
                        songs = list;
                        // When cached songs are on screen, an empty network result keeps them;
                        // only in reload mode is the cache read again.
                        if (songsFromCache && (list == null || list.size() <= 0)) {
                            if (fragment.isNeedReload()) {
                                loadSongsCache();
                            }
                        } else {
                            // An empty list the server answered as ready shows as empty, a failed
                            // load as a failure; either empty result gets a 28 report.
                            view.onSongsLoaded(serverSuccess, list, false);
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist net fail,reason:multi list is null or size = 0 and has cache songs");
                            }
                            if (list == null || list.size() == 0) {
                                fragment.onErrorCode(28);
                            }
                        }
                    }

                }, new Action1<Throwable>() {

                    // An error after cached songs were shown is ignored; otherwise the cache is
                    // tried in reload mode, an empty failure is shown in the other mode, and code
                    // 27 is reported.
                    @Override
                    public void call(Throwable th) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get songs net fail,reason:" + (th != null ? th.getMessage() : "throwable is null"));
                        }
                        if (!songsFromCache) {
                            if (fragment.isNeedReload()) {
                                loadSongsCache();
                            } else {
                                view.onSongsLoaded(false, null, false);
                            }
                            fragment.onErrorCode(27);
                        }
                    }
                });
    }

    /**
     * Reads the cached song data stored under the current globalId and shows it marked as from
     * cache. Outside reload mode it then refreshes from the network whether or not the cache had
     * songs; in reload mode a miss ends as a failure.
     */
    public void loadSongsCache() {
        // Cleared first so the flag only reflects a cached list that this call actually shows.
        this.songsFromCache = false;
        cacheSongsSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<KGMusicForUI>>() {
                    @Override
                    public List<KGMusicForUI> call(Object o) {
                        List<KGMusicForUI> res = null;
                        // No cache text for the id yields null without a network request.
                        String playlistCache = SuperiorCache.getCachedPlaylistByGlobalId(SpecialDetailPresenter.this.globalId);
                        if (TextUtils.isEmpty(playlistCache)) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get songs cache fail,reason:json is null");
                            }
                        } else {
                            res = loadSongsFromServer(playlistCache);
                        }
                        return res;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {

                    @Override
                    public void call(List<KGMusicForUI> list) {
                        if (list != null && list.size() > 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get songs cache success");
                            }
                            songsFromCache = true;
                            songs = list;
                            view.onSongsLoaded(true, list, true);
                            // Outside reload mode the cached songs are shown first and then
                            // refreshed from the network.
                            if (!fragment.isNeedReload()) {

                                requestPlaylistNet();
                            }
                        } else {
                            if (!fragment.isNeedReload()) {
                                requestPlaylistNet();
                            } else {
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get songs cache fail,reason:list is null or size = 0");
                            }
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable th) {
                        // A thrown error takes the same route as an empty cache.
                        if (!fragment.isNeedReload()) {

                            requestPlaylistNet();
                        } else {
                            view.onSongsLoaded(false, null, false);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get songs cache fail,reason:" + (th != null ? th.getMessage() : "throwable is null"));
                        }
                    }
                });
    }

    /**
     * Reads the cached playlist-info response for the current globalId and mirrors
     * requestPlaylistNet's handling. On any miss it requests the network outside reload mode and
     * shows a failure in reload mode. Unlike the network path, it does not fill specialId.
     */
    public void loadPlaylistCache() {
        final String cacheId = globalId;
        // The invalid-id flag is computed here, before any response can replace globalId.
        isGlobalCollection = CoverUtils.isEmptyOrInvalid(cacheId);
        // Cleared before the read so a previous cached playlist cannot silence this load's network
        // failures.
        playlistFromCache = false;
        playlistSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, PlaylistNewResult>() {
                    @Override
                    public PlaylistNewResult call(Object o) {
                        // The cache entry is keyed by id and by the feature flag, matching the key
                        // used when requestPlaylistNet stores it.
                        String json = SuperiorCache.getCachedPlaylist(cacheId, PlaylistUtils.isFeatureEnabled() ? 1 : 0);
                        if (TextUtils.isEmpty(json)) {
                            return null;
                        }
                        // A parse failure throws inside the map step and reaches the error
                        // callback, which falls back like an empty cache.
                        return new Gson().fromJson(json, PlaylistNewResult.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlaylistNewResult>() {

                    @Override
                    public void call(PlaylistNewResult playlistNewResult) {
                        if (playlistNewResult == null || playlistNewResult.status != 1) {
                            if (!fragment.isNeedReload()) {
                                requestPlaylistNet();
                            } else {
                                fragment.onLoadError();
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist cache fail,reason:null or status not 1");
                            }
                        } else if (CollectionUtils.isNotEmpty(playlistNewResult.data) && playlistNewResult.data.get(0) != null) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist cache success");
                            }
                            // The cache id is passed to the conversion, and identifiers from the
                            // cached entry replace the current ones as in the network path.
                            Playlist t = playlistNewResult.data.get(0).transform2Playlist(cacheId);
                            playlist = t;
                            if (!TextUtils.isEmpty(t.getExtraInfo())) {
                                globalId = t.getExtraInfo();
                                isGlobalId = false;
                            }
                            if (t.getFollowCount() > 0) {
                                listId = t.getFollowCount();
                            }
                            // A private cached playlist triggers a network request outside reload
                            // mode; in reload mode loading just ends.
                            if (t.isSecret()) {
                                if (!fragment.isNeedReload()) {
                                    requestPlaylistNet();
                                } else {
                                    view.onLoadFinished();
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wuhqnsd", "get playlist cache fail,reason:data is private");
                                    return;
                                }
                                return;
                            } else if (t.isSyncFlag()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wuhqnsd", "playlist published");
                                }
                                // Set only for a published cached playlist, so a later network
                                // failure stays silent.
                                playlistFromCache = true;
                                // The cached songs are requested before the header is handed to
                                // the view.
                                loadSongsCache();
                                view.onPlaylistLoaded(t, true);
                                return;
                            } else {
                                // An unpublished cached playlist reports a song failure in reload
                                // mode without calling onLoadError.
                                if (!fragment.isNeedReload()) {
                                    requestPlaylistNet();
                                } else {
                                    view.onSongsLoaded(false, null, false);
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wuhqnsd", "get playlist cache fail,reason:playlist is unpublished");
                                    return;
                                }
                                return;
                            }
                        } else {
                            // A response without usable data is treated like a missing cache
                            // entry.
                            if (!fragment.isNeedReload()) {
                                requestPlaylistNet();
                            } else {
                                fragment.onLoadError();
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.debug("wuhqnsd", "get playlist cache fail,reason:data is null");
                            }
                        }

                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable th) {
                        // A read or parse error falls back to the network outside reload mode and
                        // shows an error in reload mode.
                        if (!fragment.isNeedReload()) {
                            requestPlaylistNet();
                        } else {
                            fragment.onLoadError();
                            view.onSongsLoaded(false, null, false);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("wuhqnsd", "get playlist cache fail,reason:" + (th != null ? th.getMessage() : "throwable is null"));
                        }
                    }
                });
    }

    /**
     * Value passed to the playlist-info request and to the first song page; later pages always use
     * false.
     */
    public boolean getForceRefresh() {
        return this.forceRefresh;
    }
}
