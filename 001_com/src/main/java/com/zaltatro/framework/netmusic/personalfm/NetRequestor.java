/*
 * Turns taps on song lists, rankings, discovery tags, radio channels and the personal FM into song
 * loads that run on a private HandlerThread and report back through RequestCallback. Each public
 * click method first checks login and network, and on mobile data it shows a warning first. It
 * then stores the request in fields (listId, type, sourceType, sourceTag, pendingTitle) and posts
 * a message code to RequestHandler, either when a fly animation ends or after a 300 ms delay.
 * Every post clears any still-queued message first, so a newer tap replaces an older one that has
 * not started. RequestHandler maps the code to a load method, which calls a remote API, sets song
 * fields and passes an array to the callback on the worker thread. The three radio loads also hold
 * a shared lock and read or write the playback channel.
 */
package com.zaltatro.framework.netmusic.personalfm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.ApmHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.app.personalfm.model.FmStatus;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.FmSongFetcher;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.guessfavourite.GuessFavouriteFragment;
import com.zaltatro.android.netmusic.bills.guessfavourite.GuessFavouriteLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankingListApi;
import com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.RankingTopSongsRequest;
import com.zaltatro.android.netmusic.discovery.banner.BillSongFetcher;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryTagApi;
import com.zaltatro.android.netmusic.radio.adapter.ChannelMainAdapter;
import com.zaltatro.android.netmusic.radio.event.ChannelChangeEvent;
import com.zaltatro.android.netmusic.radio.songs.FmSongRequester;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.netmusic.radio.ChannelSongsFetcher;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Owns one worker thread per instance; the UI-side methods only write fields and post messages,
 * and the private load methods run inside RequestHandler.handleMessage.
 */
public class NetRequestor {

    /**
     * Values of state: request methods set one of them and isPlaylistState and isListIdState read
     * it.
     */
    public static int STATE_NONE = -1;
    public static int STATE_PLAYLIST = 1;
    public static int STATE_PLAYLIST_BY_ID = 2;
    public static int STATE_DISCOVERY_BY_ID = 3;

    /**
     * The fragment's activity, taken once at construction; used for strings, toasts and API
     * objects from the worker thread.
     */
    protected Context context;
    private AbsFrameworkFragment fragment;
    /**
     * Receives every load result; all request methods return early without posting when it is
     * null.
     */
    protected RequestCallback callback = null;
    /**
     * Default title for loaded songs and the name passed to several APIs; a non-empty pendingTitle
     * overrides it for a load.
     */
    protected String keyword;

    /**
     * Second id of the current request: a list or rank type for most loads, but loadPlaylistSongs
     * reads it as the user id and aborts when it is 0.
     */
    protected int type;
    /**
     * Id of the list, rank, album or channel to load; kept as long but narrowed with an int cast
     * by the rank, album and radio loads.
     */
    protected long listId;
    /**
     * Written into each song's extra by loadPlaylistSongs, but only when it is non-empty.
     */
    protected String sourceTag;

    /**
     * Bound to thread's looper, so every load method and every callback invocation runs off the UI
     * thread, one message at a time.
     */
    private RequestHandler handler = null;
    /**
     * Monitor held for the whole of playRadioChannel, loadRadioChannel and loadPersonalFm;
     * loadPersonalFm is public and may also be called outside the handler.
     */
    protected char[] lock = new char[1];
    /**
     * Set by the request methods before posting, so it reflects the latest tap even while the load
     * is still queued.
     */
    private int state = STATE_NONE;
    /**
     * Kind of play request; playByType, clickPlaylist and playRadioItem post it directly as the
     * message code, so it must be one of the REQUEST_ codes handled below, and loadDiscoveryItems
     * passes it on to the fetcher.
     */
    private int sourceType;
    /**
     * loadRadioChannel does nothing while this is empty; playRadioChannel copies it into a channel
     * it builds itself.
     */
    private String radioKey;
    private String radioTag;
    /**
     * Shown by loadSongListById instead of the generic failure text when the album load fails.
     */
    private String errorMessage;
    protected String pendingTitle;// 非空时代替keyword
    private Channel channel;//点击的频道

    /**
     * Starts a dedicated HandlerThread for this instance; release must be called when the owner is
     * done, or the looper thread keeps running.
     */
    public NetRequestor(AbsFrameworkFragment fragment, RequestCallback callback, String keyword) {
        this.fragment = fragment;
        this.context = fragment.getActivity();

        this.keyword = keyword;
        this.callback = callback;

        thread = new HandlerThread("NetRequestor");
        thread.start();
        handler = new RequestHandler(thread.getLooper());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Used instead of keyword as the title of the next load; most loads that read it reset it to
     * null, so it normally covers one request.
     */
    public void setPendingTitle(String title) {
        pendingTitle = title;
    }

    /** The source path that the loaded songs carry as their extra. */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Reused by playRadioChannel only when the request also carries an adapter; otherwise a new
     * Channel is built.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Worker thread created by the constructor; after release quits its looper, posted messages
     * are no longer handled.
     */
    HandlerThread thread;

    public void release() {
        if (thread != null)
            thread.quit();
    }

    /**
     * Returns true only when the request was scheduled at once. It returns false after showing the
     * login dialog or the no-network message, and also on mobile data, where the request still
     * runs through playByType if the user confirms the warning.
     */
    public boolean clickPlayRequest(final View animView, final int listId, final int type, final int sourceType) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this.fragment.getActivity());
            return false;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return false;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    playByType(animView, listId, type, sourceType);
                }

            });
            return false;
        }
        playByType(animView, listId, type, sourceType);
        return true;
    }

    /**
     * Same login and network gate as clickPlayRequest, but the direct path goes through
     * playRadioItem so the adapter travels with the message to playRadioChannel.
     */
    public boolean clickPlayRequestFromAdapter(final View animView, final int listId, final int type,
                                               final int sourceType, final ChannelMainAdapter adapter) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this.fragment.getActivity());
            return false;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return false;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    playByType(animView, listId, type, sourceType);
                }

            });
            return false;
        }
        this.playRadioItem(animView, listId, type, sourceType, adapter);
        return true;
    }

    /**
     * Gate for the song recommendation list: after the login and network checks it queues
     * REQUEST_MUSIC_RECOMMEND through sendRankingList, at once or once the mobile-data warning is
     * confirmed.
     */
    public void loadRankingList(final View animView) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this.fragment.getActivity());
            return;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    sendRankingList(animView);
                }
            });
            return;
        }
        sendRankingList(animView);
    }

    /**
     * Plays a rank of the rank module.
     */
    public boolean playRank(View animView, int rankId, int rankType, int rankPeriod, int rankVersion) {
        // Passes REQUEST_RANK_LIST as sourceType, so the handler runs loadRankingSongs with rankId
        // as listId and rankType as type.
        return clickPlayRequest(animView, rankId, rankType, REQUEST_RANK_LIST);
    }

    /** The listener's own rank: it has no rank id and is loaded like the day rank. */
    public void playPersonalRank(View animView) {
        loadDayRanking(animView);
    }

    /**
     * Same gate as loadRankingList, ending in sendDayRanking, which queues REQUEST_DAY_RANK.
     */
    public void loadDayRanking(final View animView) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this.fragment.getActivity());
            return;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    sendDayRanking(animView);
                }
            });
            return;
        }
        sendDayRanking(animView);
    }

    /**
     * Clears queued messages and resets state so an older tap cannot run after this one. With a
     * view, the message is sent when the fly animation ends and the queue is cleared again,
     * because another request may have been queued during the animation; without a view it is sent
     * after 300 ms.
     */
    private void sendDayRanking(View animView) {
        if (callback == null)
            return;

        handler.removeCallbacksAndMessages(null);
        state = STATE_NONE;

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(REQUEST_DAY_RANK);
                }
            });

        } else {
            handler.sendEmptyMessageDelayed(REQUEST_DAY_RANK, 300);
        }
    }

    /**
     * Same scheduling as sendDayRanking, for REQUEST_MUSIC_RECOMMEND.
     */
    private void sendRankingList(View animView) {
        if (callback == null)
            return;

        handler.removeCallbacksAndMessages(null);
        state = STATE_NONE;

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(REQUEST_MUSIC_RECOMMEND);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(REQUEST_MUSIC_RECOMMEND, 300);
        }
    }

    /**
     * Stores the request fields before the callback check, so they change even when nothing is
     * posted. The message code is sourceType itself: for example 5 (REQUEST_RADIO) runs
     * playRadioChannel with no adapter, 4 (REQUEST_MYFAV) runs loadGuessFavourites and 7 runs
     * loadRankingSongs.
     */
    public void playByType(final View animView, int listId, int type, int sourceType) {
        this.listId = listId;
        this.type = type;
        this.sourceType = sourceType;
        if (callback == null)
            return;

        handler.removeCallbacksAndMessages(null);
        state = STATE_NONE;

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    // Reads the field, not the parameter, so a call made during the animation that
                    // changed sourceType decides which code is sent.
                    handler.sendEmptyMessage(NetRequestor.this.sourceType);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(this.sourceType, 300);
        }
    }

    /**
     * Like playByType, but attaches status as msg.obj; with sourceType 102 (REQUEST_PERSONAL) the
     * handler passes it to loadPersonalFm, which takes the song count from it.
     */
    public void clickPlaylist(final View animView, int listId,
                                 final int type, final int sourceType, final FmStatus status) {
        this.listId = listId;
        this.type = type;
        this.sourceType = sourceType;
        if (callback == null)
            return;

        handler.removeCallbacksAndMessages(null);
        state = STATE_NONE;

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    Message msg = handler.obtainMessage(NetRequestor.this.sourceType);
                    msg.obj = status;
                    handler.sendMessage(msg);
                }
            });
        } else {
            Message msg = handler.obtainMessage(this.sourceType);
            msg.obj = status;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * The message is built before the animation so the adapter rides along as msg.obj;
     * REQUEST_RADIO uses it to decide whether the stored channel is reused and whether the adapter
     * is reset on failure.
     */
    public void playRadioItem(final View animView, int listId, int type, int sourceType,
                              ChannelMainAdapter adapter) {
        this.listId = listId;
        this.type = type;
        this.sourceType = sourceType;
        if (callback == null)
            return;

        handler.removeCallbacksAndMessages(null);
        state = STATE_NONE;

        final Message message = handler.obtainMessage(NetRequestor.this.sourceType);
        message.obj = adapter;
        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendMessage(message);
                }
            });
        } else {
            handler.sendMessageDelayed(message, 300);
        }

    }

    /**
     * Sets STATE_PLAYLIST before queuing, so isPlaylistState is true from the tap on; the stored
     * listId, type and sourceTag are then read by loadPlaylistSongs.
     */
    private void requestPlaylist(final View animView, final long listId, final int type, final String sourceTag) {
        if (callback == null)
            return;

        state = STATE_PLAYLIST;
        this.listId = listId;
        this.type = type;
        this.sourceTag = sourceTag;

        handler.removeCallbacksAndMessages(null);

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(REQUEST_PLAYLIST);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(REQUEST_PLAYLIST, 300);
        }
    }

    /**
     * Sets STATE_PLAYLIST_BY_ID and stores only listId; loadSongListById uses it as an album id.
     */
    private void requestPlaylistById(final View animView, final int listId) {
        if (callback == null)
            return;

        state = STATE_PLAYLIST_BY_ID;
        this.listId = listId;

        handler.removeCallbacksAndMessages(null);

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(REQUEST_PLAYLIST_BY_ID);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(REQUEST_PLAYLIST_BY_ID, 300);
        }
    }

    /**
     * Runs after REQUEST_MYFAV started radio loading and returns silently if that mode has already
     * ended. At least 5 songs are needed; if getSongs throws, the size check is skipped and
     * loading goes on. With a cache key, up to 20 songs are requested; a null or empty result
     * reports null, while a missing key reports an empty array.
     */
    private void loadGuessFavourites() {
        ArrayList<KGSong> list = new ArrayList<KGSong>(0);
        GuessFavouriteLoader loader = new GuessFavouriteLoader(context, keyword);
        String hashList = loader.getCacheKey();

        if(!PlaybackServiceUtil.isLoadingRadioMode())
            return;

        //must contain more than 4 songs
        try {
            if (loader.getSongs().size() < 5) {
                KGApplication.showMsg(context.getString(R.string.guess_user_no_enough_song));
                PlaybackServiceUtil.stopLoadingRadio();
                return;
            }
        } catch (Exception e) {
        }
        // The cache key from the loader selects which songs loadSongs fetches; the loading mode is
        // stopped on both branches before reporting.
        if (!TextUtils.isEmpty(hashList)) {
            list = loader.loadSongs(hashList, 20);

            PlaybackServiceUtil.stopLoadingRadio();
            if (list != null && list.size() > 0) {
                callback.onSongsLoaded(toSongArray(list));
                // Also kept in a static field of GuessFavouriteFragment, next to the callback
                // result.
                GuessFavouriteFragment.songList = list;
            } else {
                callback.onSongsLoaded(null);
                KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
            }
        } else {
            PlaybackServiceUtil.stopLoadingRadio();
            callback.onSongsLoaded(EmptyConstants.EMPTY_SONG_ARRAY);
            KGApplication.showMsg(context.getString(R.string.guess_user_no_song));
        }
    }

    /**
     * Shared by REQUEST_DISCOVERY, REQUEST_DISCOVERY_BILL and REQUEST_RANKING_SONGS; sourceType
     * tells the fetcher which kind to load, with 40 as the count argument.
     */
    private void loadDiscoveryItems() {
        BillsInfo result = (new BillSongFetcher(context)).fetchSongs(listId, type, sourceType, 40, keyword);

        //同步之后，继续判断是否要播放
        if(!PlaybackServiceUtil.isLoadingRadioMode())
            return;
        PlaybackServiceUtil.stopLoadingRadio();
        // On failure only a message is shown; the callback is not called on this path.
        if (result != null && result.getSongs() != null && result.getSongs().size() > 0) {
            callback.onSongsLoaded(toSongArray(result.getSongs()));
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * Requests page 1 with 40 songs for rank listId and type; this path neither starts nor stops
     * the radio loading mode.
     */
    private void loadRankingSongs() {
        String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
        pendingTitle = null;

        RankingListApi api = new RankingListApi(context, (int) listId, type, title);
        BillsInfo songs = api.getRankingSongs(1, 40);
        if (songs != null && songs.getSongs().size() > 0) {
            callback.onSongsLoaded(toSongArray(songs.getSongs()));
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * Asks for page 1 of the day ranking with pendingTitle as the name, which is not cleared here;
     * loading mode is stopped before the result is checked.
     */
    private void loadDayRankingSongs() {
        RankingListApi api = new RankingListApi(context, pendingTitle);
        BillsInfo songs =  api.getDayRanking(1, "day");

        PlaybackServiceUtil.stopLoadingRadio();
        if (songs != null) {
            ArrayList<KGSong> result = songs.getSongs();
            if (result != null && result.size() > 0) {
                callback.onSongsLoaded(toSongArray(result));
            } else {
                KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
            }
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * Loads page 1 of the top songs; like loadDayRankingSongs it leaves pendingTitle set for a
     * later load.
     */
    private void loadMusicRecommend() {
        String title = this.pendingTitle;

        RankingTopSongsRequest loader = new RankingTopSongsRequest(title);
        BillsInfo songs =  loader.requestTopSongs(1);

        PlaybackServiceUtil.stopLoadingRadio();
        if (songs != null) {
            ArrayList<KGSong> result = songs.getSongs();
            if (result != null && result.size() > 0) {
                callback.onSongsLoaded(toSongArray(result));
            } else {
                KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
            }
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * Copies listId, type and sourceTag into locals at the start, so the values reported to
     * onPlaylistSongsLoaded are the ones read here even if a newer tap overwrites the fields
     * during the network call.
     */
    private void loadPlaylistSongs() {
        long listId = this.listId;
        // The type field is read as the user id on this path.
        int userId = type;
        String sourceTag = this.sourceTag;

        BillsInfo result = null;
        ArrayList<KGSong> songList = new ArrayList<KGSong>();
        String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
        pendingTitle = null;

        //如果传入的数据有误
        if (userId == 0) {
            if (DebugLog.enabled) {
                DebugLog.log("test", "传入的数据userId或listId为0==" + listId + "," + userId);
            }
            // Returns without calling the callback, so the caller gets no result for this request.
            return;
        }

        BillsDetailProtocol dataProvider = new BillsDetailProtocol(KGApplication.getContext());
        try {
            // Any exception leaves result null and ends in the failure message below.
            result = HifiProtocol.getCollectionSongs(0, 0, -1, userId, keyword, "");
        } catch (Exception e) {
        }
        if (result != null && result.getSongs() != null) {
            List<KGSong> listTemp = result.getSongs();
            for (int i = 0; i < listTemp.size(); i++) {
                KGSong temp = listTemp.get(i);
                // Each song gets the title, play type "1" and the local flag before
                // ScanUtil.addSongsToList sees the list; afterwards play type is set again with
                // source type 1013, plus sourceTag as the extra when non-empty.
                temp.setSourceName(title);
                temp.setPlayType("1");
                temp.setLocalFlag(true);
                songList.add(temp);
            }

            ScanUtil.addSongsToList(songList, false);

            for (KGSong song : songList) {
                song.setPlayType("1");
                song.setSourceType(1013);
                if (!TextUtils.isEmpty(sourceTag)) {
                    song.setExtra(sourceTag);
                }

            }
            // Reports listId and the user id taken from type along with the songs.
            callback.onPlaylistSongsLoaded(toSongArray(songList), listId, userId);
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * Loads album detail songs for listId; Integer.MIN_VALUE is skipped as no id. Every song gets
     * source type 1017, and songs whose own album id is 0 or less get the requested id. Any
     * exception, including a null response, falls through to errorMessage if set, else the generic
     * failure text.
     */
    private void loadSongListById() {
        int id = (int) listId;
        String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
        pendingTitle = null;
        if (id != -2147483648) {
            BillsDetailProtocol dataProvider = new BillsDetailProtocol(context);

            try {
                BillsInfo data = HifiProtocol.getAlbumDetailSongs(id, "", 1, title, "");
                ArrayList<KGSong> songs = data.getSongs();
                for (KGSong kgSong : songs) {
                    kgSong.setSourceType(1017);
                    //强制设置专辑Id
                    if (kgSong.getAlbumIdValue() <= 0)
                        kgSong.setAlbumId(id);

                }
                callback.onSongsLoaded(toSongArray(songs));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            KGApplication.showMsg(errorMessage);
        } else {
            KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));
        }
    }

    /**
     * id comes from msg.arg1, set by clickDiscoverySongs. A thrown exception, including a null
     * result, ends in the failure message; a result with no songs still reaches onSongsLoaded as
     * an empty array through toSongArray.
     */
    private void loadDiscoverySongs(int id) {
        String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
        pendingTitle = null;

        if (id != Integer.MIN_VALUE) {

            try {
                DiscoveryTagApi api = new DiscoveryTagApi(context);
                DiscoveryTagApi.TagSongResult result = api.getTagSongs(context, id, 1, title);

                callback.onSongsLoaded(toSongArray(result.songs));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        KGApplication.showMsg(context.getString(R.string.grid_quick_play_fail));

    }

    /**
     * Under lock, picks the channel, fetches its songs and reports them with onRadioSongsLoaded.
     * The stored channel is reused only when an adapter came with the message; otherwise a new one
     * is built from listId, type and radioKey with fmType -1. For a reused channel whose first
     * song exists, that song is kept as currentSong and renamed with the title.
     */
    private void playRadioChannel(final ChannelMainAdapter adapter) {

        synchronized (lock) {
            KGSong currentSong = null;
            Channel channel = (adapter == null || this.channel == null) ?
                    null : this.channel;
            String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
            pendingTitle = null;

            //没有channel对象，需新建
            if (channel == null) {
                channel = new Channel();
                channel.setName(title);
                channel.setChannelId((int) listId);
                channel.setType(type);
                channel.setFmType(-1);
                if(!TextUtils.isEmpty(radioKey)) {
                   channel.setRadioKey(radioKey);
                }
            } else if (channel.getSongs() != null && channel.getSongs().size() > 0 &&
                    channel.getSongs().get(0) != null) {
                currentSong = channel.getSongs().get(0);
                channel.setName(title);
                currentSong.setSourceName(title);
            }

            // Only clicks that came from the channel list are saved to ChannelDao and announced
            // with ChannelChangeEvent; the first play song is saved together with the channel's
            // offset.
            if (adapter != null && this.channel != null) {
                //保存点击的频道
                ChannelDao.getInstance().saveChannel(channel);
                if (channel.getPlaySongs() != null && channel.getPlaySongs().size() > 0) {
                    ChannelDao.getInstance().saveChannelSong(channel.getChannelId(), channel.getFmType(),
                            channel.getOffset(), channel.getPlaySongs().get(0));
                }
                //通知页面更新已点击的频道（动画效果ing）
                EventBus.getDefault().post(new ChannelChangeEvent(channel));
            }
            ArrayList<Channel> cannelIds = new ArrayList<Channel>();
            cannelIds.add(channel);

            ChannelSongsFetcher fetcher = new ChannelSongsFetcher(context);
            boolean isPlayFirstSong= channel.isPlayFirst();
            DebugLog.print("test","电台===isPlayFirstSong："+isPlayFirstSong);
            // Worked count: with a kept current song and isPlayFirst true, 19 songs are requested
            // so that putting it back in front gives 20; in every other case 20 are requested.
            ArrayList<ChannelSongList> list = fetcher.fetchSongs(cannelIds,
                    (currentSong!=null && isPlayFirstSong) ? 19 : 20, false);

            PlaybackServiceUtil.stopLoadingRadio();
            if (list != null && list.size() > 0) {
                if (callback != null) {

                    // Drops any copy of currentSong from the fetched list before it is put back at
                    // the front, so it does not appear twice.
                    removeSong(list.get(0).getSongs(), currentSong);
                    //第一首增加进去
                    if (currentSong != null && isPlayFirstSong) {
                        currentSong.setPlayType("10");
                        list.get(0).getSongs().add(0, currentSong);
                    } else if (list.get(0).getSongs() != null && list.get(0).getSongs().size() > 0
                            ) {
                        // Without a song put back in front, the first fetched song gets play type
                        // "10" and the title instead.
                        list.get(0).getSongs().get(0).setPlayType("10");
                        list.get(0).getSongs().get(0).setSourceName(title);
                    }
                    // The new songs are put in front of the channel's existing list rather than
                    // replacing it.
                    channel.getSongs().addAll(0, list.get(0).getSongs());
                    callback.onRadioSongsLoaded(
                            toSongArray(list.get(0).getSongs()),
                            channel.getChannelId(), channel.getFmType(), channel);

                    // Broadcasts the channel id and fm type so other components learn which radio
                    // now plays.
                    BroadcastUtils.send(new Intent("com.zaltatro.android.action.radio_quick_play_change").
                            putExtra("", channel.getChannelId()).
                            putExtra("fm_type", channel.getFmType()));
                }
            } else {
                // On failure the callback is not called; a list-driven request also clears the
                // adapter's channel and selection.
                KGApplication.showMsg(context.getString(R.string.kg_radio_play_fail));
                if (adapter != null) {
                    // The worker thread may not change the adapter, so the reset is posted to the
                    // activity's UI thread.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setChannel((Channel) null);
                            adapter.setSelectedChannel((Channel) null);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        }

    }

    public void setRadioKey(String radio) {
        radioKey = radio;
    }

    /** The singer id that loadRadioChannel sends beside radioKey (FmSongRequester's singerId). */
    public void setRadioTag(String tag) {
        radioTag = tag;
    }

    /**
     * Returns at once when radioKey is empty, after consuming pendingTitle. The playback channel
     * is reused only if it has the same radio key and fmType 3, keeping its first song; otherwise
     * a new channel with fmType 0 is built from listId, sourceType and radioKey.
     */
    private void loadRadioChannel() {
        synchronized (lock) {
            Channel channel = PlaybackServiceUtil.getChannel();
            KGSong currentSong = null;
            String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
            pendingTitle = null;
            if (TextUtils.isEmpty(radioKey)) {
                return;
            }

            if (channel != null && !TextUtils.isEmpty(channel.getRadioKey()) && channel.getRadioKey().equals(radioKey)
                    && channel.getFmType() == 3) {
                if (channel.getSongs() != null && channel.getSongs().size() > 0 &&
                        channel.getSongs().get(0) != null) {
                    currentSong = channel.getSongs().get(0);
                    channel.setName(title);
                    currentSong.setSourceName(title);
                }
            } else {
                channel = new Channel();
                channel.setChannelId((int) listId);
                channel.setType(sourceType);
                channel.setRadioKey(radioKey);
                channel.setName(title);
                channel.setFmType(0);
            }

            FmSongRequester requestor = new FmSongRequester();
            requestor.setToken(title);

            //已有当前歌曲时留一个位置给它
            int songNum = 20;
            if (currentSong != null) {
                songNum = 19;
            }
            // radioTag is sent as the second argument next to radioKey, and songNum is 19 or 20 as
            // set above.
            FmSongRequester.SongListResponse response = requestor.requestSongs(radioKey, radioTag, -1, songNum, 0, "non_callback");
            // On success the channel's id and type are overwritten from the response's getType and
            // getTotal, the channel becomes the playback channel, and the songs are put in front
            // of its list.
            if (response != null && response.fmInfo != null
                    && response.fmInfo.getSongs() != null && response.fmInfo.getSongs().size() > 0) {
                if (callback != null) {
                    channel.setChannelId(response.fmInfo.getType());
                    channel.setType(response.fmInfo.getTotal());
                    channel.setTag(radioKey);
                    PlaybackServiceUtil.setChannel(channel);

                    removeSong(response.fmInfo.getSongs(), currentSong);
                    if (currentSong != null) {
                        currentSong.setPlayType("10");
                        response.fmInfo.getSongs().add(0, currentSong);
                    }

                    channel.getSongs().addAll(0, response.fmInfo.getSongs());
                    callback.onRadioSongsLoaded(toSongArray(response.fmInfo.getSongs()),
                            channel.getChannelId(), channel.getFmType(), channel);

                    BroadcastUtils.send(new Intent("com.zaltatro.android.action.radio_quick_play_change").
                            putExtra("", channel.getChannelId()).
                            putExtra("fm_type", channel.getFmType()));

                }
            } else if (callback != null) {
                // The callback gets an empty array when the response carries a nonzero status, and
                // null when there is no response or its status is 0, so a receiver can tell the
                // two failures apart.
                if (response != null && response.status != 0)
                    callback.onRadioSongsLoaded(new KGSong[0], channel.getChannelId(), channel.getFmType(), channel);
                else
                    callback.onRadioSongsLoaded(null, channel.getChannelId(), channel.getFmType(), channel);
            }
        }

    }

    /**
     * Deprecated load for REQUEST_PERSONAL. It stamps each stage with SystemClock.elapsedRealtime
     * and reports the stamps under a case id read from ApmHelper, then reports the net state with
     * the fetch's NetTaskInfo. The song count comes from status.count.
     */
    @Deprecated
    public void loadPersonalFm(FmStatus status) {

        synchronized (lock) {
            String caseId = ApmHelper.readApmValue("42216");
            Channel channel = PlaybackServiceUtil.getChannel();
            KGSong currentSong = null;
            String title = TextUtils.isEmpty(pendingTitle)? keyword: pendingTitle;
            pendingTitle = null;
            int songNum = status.count;
            if (channel != null && !TextUtils.isEmpty(channel.getRadioKey()) && channel.getRadioKey().equals("")
                    && channel.getFmType() == 1) {
                if (channel.getSongs() != null && channel.getSongs().size() > 0 &&
                        channel.getSongs().get(0) != null) {
                    currentSong = channel.getSongs().get(0);
                    channel.setName(title);
                    currentSong.setSourceName(title);
                }
            } else {
                channel = new Channel();
                channel.setRadioKey("");
                channel.setChannelId((int) listId);
                channel.setType(type);
                channel.setName(title);
                channel.setFmType(0);
            }

            ApmHelper.reportKeyValueAuto(caseId, "1",  String.valueOf(SystemClock.elapsedRealtime()));
            // The favourite playlist fills the fetch parameters, and the count is then replaced by
            // status.count.
            FavPlaylistLoader loader = FavPlaylistLoader.getInstance();
            loader.init(context);

            FmSongFetcher.FmTaskParams params = new FmSongFetcher.FmTaskParams();
            loader.fillParams(params, loader.getFavPlaylist());
            params.count = songNum;

            FmSongFetcher fetcher = new FmSongFetcher(context, title);

            ApmHelper.reportKeyValueAuto(caseId, "delay_start",  String.valueOf(SystemClock.elapsedRealtime()));
            UploadDataPresenter uploadDataPresenter = new UploadDataPresenter();
            JSONArray array = uploadDataPresenter.getClientPlaylistArray();
            // Client playlist data is sent with the fetch only when the array is non-empty;
            // otherwise delay_end is reported as "0".
            if (array != null && array.length() > 0) {
                fetcher.setUploadArray(array);
                fetcher.setUploadEnabled(true);
                ApmHelper.reportKeyValueAuto(caseId, "delay_end",  String.valueOf(SystemClock.elapsedRealtime()));
            } else {
                ApmHelper.reportKeyValueAuto(caseId, "delay_end",  "0");
            }

            ApmHelper.reportKeyValueAuto(caseId, "loadtime_start",  String.valueOf(SystemClock.elapsedRealtime()));
            FmSongFetcher.FmFetchResult result = fetcher.fetch(params);
            ApmHelper.reportKeyValueAuto(caseId, "loadtime_end",  String.valueOf(SystemClock.elapsedRealtime()));

            // taskInfo stays null when the fetch returned nothing and is passed to reportNetState
            // as it is.
            NetTaskInfo taskInfo = null;
            if(result != null) {
                taskInfo = result.taskInfo;
                taskInfo.setRetryCount( 1);
            }

            ApmHelper.reportKeyValueAuto(caseId, "2",  String.valueOf(SystemClock.elapsedRealtime()));

            if (result != null && result.songList != null &&
                    result.songList.getSongs() != null && result.songList.getSongs().size() > 0) {
                if (callback != null) {
                    // Unlike the other radio loads, this one replaces the channel's songs (clear
                    // then addAll) and also sets the play-from id.
                    channel.setChannelId(result.songList.getType());
                    channel.setType(result.songList.getTotal());
                    PlaybackServiceUtil.setChannel(channel);
                    PlaybackServiceUtil.setPlayFrom(channel.getChannelId());

                    removeSong(result.songList.getSongs(), currentSong);
                    if (currentSong != null) {
                        currentSong.setPlayType("10");
                        result.songList.getSongs().add(0, currentSong);
                    }
                    FavPlaylistLoader.saveSourceKey(result.sourceKey);
                    channel.getSongs().clear();
                    channel.getSongs().addAll(result.songList.getSongs());
                    callback.onRadioSongsLoaded(
                            toSongArray(result.songList.getSongs()),
                            channel.getChannelId(), channel.getFmType(), channel);

                    BroadcastUtils.send(new Intent("com.zaltatro.android.action.radio_quick_play_change").
                            putExtra("", channel.getChannelId()).
                            putExtra("fm_type", channel.getFmType()));
                    ApmHelper.reportKeyValueAuto(caseId, "3",  String.valueOf(SystemClock.elapsedRealtime()));
                    ApmHelper.reportNetState("42216", caseId, result.songList.getSongs() != null && result.songList.getSongs().size() > 0, taskInfo);
                }
            } else {
                ApmHelper.reportKeyValueAuto(caseId, "3",  String.valueOf(SystemClock.elapsedRealtime()));
                ApmHelper.reportNetState("42216", caseId, false, taskInfo);

                if (callback != null) {
                    // Same null versus empty-array rule as in loadRadioChannel, keyed on
                    // result.status.
                    if (result != null && result.status != 0)
                        callback.onRadioSongsLoaded(new KGSong[0], channel.getChannelId(), channel.getFmType(), channel);
                    else
                        callback.onRadioSongsLoaded(null, channel.getChannelId(), channel.getFmType(), channel);
                }
            }
        }

    }

    private void handleEmpty() {

    }

    /**
     * True from requestPlaylist until another request method sets a different state.
     */
    public boolean isPlaylistState() {
        return state == STATE_PLAYLIST;
    }

    /**
     * True from requestPlaylistById until another request method sets a different state.
     */
    public boolean isListIdState() {
        return state == STATE_PLAYLIST_BY_ID;
    }

    /**
     * Passes an empty source tag, so loadPlaylistSongs leaves the song extras unset.
     */
    public void clickDiscoveryById(final View animView, final long listId, final int type) {
        this.clickPlaylistWithSource(animView, listId, type, "");

    }

    /**
     * Plays a user's playlist (listUserId, specialId) as clickPlaylistWithSource does, under the
     * source tag that setSourceTag gave.
     */
    public void start(View animView, long listUserId, int specialId) {
        clickPlaylistWithSource(animView, listUserId, specialId, sourceTag);
    }

    /**
     * Same login, network and mobile-data gate as the other click methods, ending in
     * requestPlaylist; type reaches loadPlaylistSongs as the user id.
     */
    public void clickPlaylistWithSource(final View animView, final long listId,
                                        final int type, final String sourceTag) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(fragment.getActivity());
            return;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    requestPlaylist(animView, listId, type, sourceTag);
                }
            });
            return;
        }
        requestPlaylist(animView, listId, type, sourceTag);
    }

    /**
     * Here the mobile-data warning has no confirm action, so on mobile data nothing is queued. The
     * id travels as msg.arg1 and, without a view, is sent at once with no 300 ms delay.
     */
    public void clickDiscoverySongs(final View animView, final int id) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(fragment.getActivity());
            return;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "");
            return;
        }
        if (callback == null)
            return;

        state = STATE_DISCOVERY_BY_ID;

        if (animView != null) {
            FlyAnimationUtil.flyFromCenterX(context, animView, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    handler.removeCallbacksAndMessages(null);
                    handler.obtainMessage(REQUEST_SONG_BY_ID, id, -1).sendToTarget();
                }
            });
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.obtainMessage(REQUEST_SONG_BY_ID, id, -1).sendToTarget();
        }
    }

    /**
     * Gate for requestPlaylistById; on mobile data the album load runs only after the warning is
     * confirmed.
     */
    public void clickDiscoveryById(final View animView, final int id) {
        //登录
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(fragment.getActivity());
            return;
        }

        //判断网络
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.no_network));
            return;
        }
        if (DisplayUtils.isMobileNetwork(context)) {
            DisplayUtils.showMobileWarning(context, "", new View.OnClickListener() {
                public void onClick(View v) {
                    requestPlaylistById(animView, id);
                }
            });
            return;
        }
        requestPlaylistById(animView, id);
    }

    /**
     * @param songList 歌曲列表
     */
    public static void removeSong(ArrayList<KGSong> songList, KGSong song) {
        if (songList == null || song == null)
            return;
        for (int i = 0; i < songList.size(); i++) {
            KGSong temp = songList.get(i);
            if (temp.getHash().equals(song.getHash()) && temp.getName().equals(song.getName())) {
                songList.remove(i);
            }
        }
    }

    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    /**
     * Null or empty input gives the shared EMPTY_SONG_ARRAY, never null; otherwise the same KGSong
     * objects are placed in a new array in order, so changing a song is seen through both.
     */
    protected KGSong[] toSongArray(ArrayList<KGSong> songList) {
        KGSong[] songs = null;

        if (songList == null || songList.size() <= 0)
            return EmptyConstants.EMPTY_SONG_ARRAY;

        songs = new KGSong[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            songs[i] = songList.get(i);
        }
        return songs;
    }

    /**
     * Message codes for RequestHandler. Codes 1 to 7, 101 and 102 are also the sourceType values
     * that callers pass to playByType, clickPlaylist and playRadioItem.
     */
    private static final int REQUEST_DISCOVERY = 1;
    private static final int REQUEST_DISCOVERY_BILL = 2;
    private static final int REQUEST_SONGS_NULL = 3;
    private static final int REQUEST_MYFAV = 4;
    private static final int REQUEST_RADIO = 5;
    private static final int REQUEST_RANKING_SONGS = 6;
    private static final int REQUEST_RANK_LIST = 7;//对应排行榜
    private static final int REQUEST_YUEKU_RADIO = 101;
    private static final int REQUEST_PERSONAL = 102;

    /**
     * Codes posted only by this class's own send and request methods.
     */
    private static final int REQUEST_PLAYLIST = 1001;
    private static final int REQUEST_PLAYLIST_BY_ID = 1002;
    private static final int REQUEST_SONG_BY_ID = 1003;
    private static final int REQUEST_MUSIC_RECOMMEND = 1004;//单曲推荐
    private static final int REQUEST_DAY_RANK = 1005;//单天排行榜

    /**
     * Runs each request on the worker looper; codes not listed in the switch are ignored.
     */
    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case REQUEST_DISCOVERY:
                    // Radio loading mode is started here for the discovery, favourites and radio
                    // codes; their load methods check it or stop it again.
                    PlaybackServiceUtil.startLoadingRadio();
                    loadDiscoveryItems();
                    break;
                case REQUEST_SONGS_NULL:
                    handleEmpty();
                    break;
                case REQUEST_PERSONAL:
                    FmStatus status = null;
                    // Any obj that is not an FmStatus leaves status null.
                    if(msg.obj != null && msg.obj instanceof FmStatus)
                        status = (FmStatus) msg.obj;

                    loadPersonalFm(status);
                    break;
                case REQUEST_MUSIC_RECOMMEND:
                    loadMusicRecommend();
                    break;
                case REQUEST_MYFAV:
                    PlaybackServiceUtil.startLoadingRadio();
                    loadGuessFavourites();
                    break;
                case REQUEST_PLAYLIST:
                    loadPlaylistSongs();
                    break;
                case REQUEST_PLAYLIST_BY_ID:
                    loadSongListById();
                    break;
                case REQUEST_SONG_BY_ID:
                    loadDiscoverySongs(msg.arg1);
                    break;

                case REQUEST_YUEKU_RADIO:
                    loadRadioChannel();
                    break;
                case REQUEST_RADIO:
                    PlaybackServiceUtil.startLoadingRadio();
                    // msg.obj is set only by playRadioItem; a message from playByType arrives
                    // without an adapter.
                    ChannelMainAdapter adapter = (msg.obj != null) ? (ChannelMainAdapter) msg.obj :
                            null;
                    playRadioChannel(adapter);
                    break;
                case REQUEST_RANK_LIST:
                    loadRankingSongs();
                    break;
                case REQUEST_DISCOVERY_BILL:
                    PlaybackServiceUtil.startLoadingRadio();
                    loadDiscoveryItems();
                    break;
                case REQUEST_RANKING_SONGS:
                    PlaybackServiceUtil.startLoadingRadio();
                    loadDiscoveryItems();
                    break;
                case REQUEST_DAY_RANK:
                    loadDayRankingSongs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Results arrive on the worker thread: onSongsLoaded gets plain song lists, onRadioSongsLoaded
     * gets radio songs with their channel, and onPlaylistSongsLoaded gets a user's playlist with
     * its ids. In the radio and favourites paths, a null array and an empty array stand for
     * different failures.
     */
    public interface RequestCallback {
        void onSongsLoaded(KGSong[] songList);

        void onRadioSongsLoaded(KGSong[] songList, int channelId, int fmType, Channel channel);

        void onPlaylistSongsLoaded(KGSong[] songList, long listId, int type);

    }

}
