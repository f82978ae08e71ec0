package com.zaltatro.android.share.countersign;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.ShareData;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.exception.CounterSignExceptions;
import com.zaltatro.android.share.countersign.protocol.SongListFetcher;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Asks the share service for the countersign (the share link) of a task: a song, a list or a
 * queue. The request blocks; a task with a timeout gives up after it. Failures come back in the
 * result, never as a thrown exception. For the countersign dialog it also creates a sign, reads a
 * received one back and loads the songs of the list it names, each answering on the main thread.
 */
public class CounterSignManager {

    private static final CounterSignManager INSTANCE = new CounterSignManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Tokens whose answers are no longer wanted (their dialog closed). */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    /** Hears, on the main thread, how the countersign asked for under a token turned out. */
    public interface Callback {
        void onSignSuccess(String token, String sign);

        void onSignFailed(String token, Exception exception);
    }

    public static CounterSignManager getInstance() {
        return INSTANCE;
    }

    /** The url with the countersign added as its query value; an empty countersign leaves it as it is. */
    public static String appendCountersign(String url, String countersign) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(countersign)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("countersign", countersign).build().toString();
    }

    /** Hears, on the main thread, what a received countersign stands for, or why it could not be read. */
    public interface DataCallback {
        void onDataLoaded(String token, ShareData data);

        void onSignStateError(String token, String sign, Exception exception);
    }

    /** Asks the share service what the countersign text stands for; the callback hears under token. */
    public void sign(final String text, final DataCallback callback, final String token) {
        cancelled.remove(token);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ShareData data = null;
                Exception error = null;
                try {
                    data = parse(text);
                } catch (Exception e) {
                    error = e;
                }
                final ShareData result = data;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled.remove(token)) {
                            return;
                        }
                        if (failure != null) {
                            callback.onSignStateError(token, text, failure);
                        } else {
                            callback.onDataLoaded(token, result);
                        }
                    }
                });
            }
        });
    }

    private ShareData parse(String text) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("countersign", text);
        params.put("userid", UserVipHelper.getUserId());
        params.put("clienttime", System.currentTimeMillis() / 1000);
        CountersignRequest request = new CountersignRequest(params, "GET", AppConfigKeys.LISTEN_SHAREMODULE_URL_COUNTERSIGN_PARSE);
        try {
            RequestExecutor2.create().execute(request, request);
        } catch (Exception e) {
            throw new CounterSignExceptions.NetworkException(NetworkUrls.fromException(e), 0, e);
        }
        String answer = request.getResponseString();
        JSONObject json;
        try {
            json = new JSONObject(answer);
        } catch (Exception e) {
            throw new CounterSignExceptions.DataException(answer);
        }
        if (json.optInt("status") != 1) {
            throw new CounterSignExceptions.ServerException(json.optInt("error_code"));
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            throw new CounterSignExceptions.DataException(answer);
        }
        ArrayList<KGMusic> songs = new ArrayList<KGMusic>();
        JSONArray list = data.optJSONArray("songs");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            KGMusic music = new KGMusic("countersign");
            music.setHashValue(item.optString("hash"));
            music.setDisplayName(item.optString("filename"));
            music.setDuration(item.optLong("duration"));
            songs.add(music);
        }
        return new ShareData(data.optInt("type"), data.optLong("id"), data.optString("name"), data.optString("imgurl"),
                data.optLong("userid"), data.optString("username"), data.optInt("listtype"), songs);
    }

    /**
     * Saving the songs of a shared list as the user's own list failed: nothing was kept, so only
     * the failure is noted (debug log) with how many songs it held.
     */
    public void onCollectFailed(java.util.List<?> songs) {
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.log("CounterSignManager", "collect failed, songs: " + (songs == null ? 0 : songs.size()));
        }
    }

    /** Hears, on the main thread, the songs of a list asked for under a request id. */
    public interface StatsListener {
        void onMusicsLoaded(String requestId, ArrayList<KGMusic> musics);
    }

    /**
     * Loads the songs of a playlist (kind 1) or an album (kind 0) that a countersign named, under
     * the given source, and hands them to the listener; a list that could not be loaded, or holds
     * no song, hands nothing.
     */
    public void requestShare(final Context context, final long id, final String requestId, final int kind,
                             final String source, final StatsListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BillsInfo info;
                try {
                    info = new BillsDetailProtocol(context).fetchDetail(kind == 1 ? 0 : 1, (int) id, 500, 1, source, source);
                } catch (Exception e) {
                    return;
                }
                if (info == null || info.getSongs() == null || info.getSongs().isEmpty()) {
                    return;
                }
                ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
                for (KGSong song : info.getSongs()) {
                    musics.add(song.toKGMusic());
                }
                postMusics(requestId, musics, listener);
            }
        });
    }

    private void postMusics(final String requestId, final ArrayList<KGMusic> musics, final StatsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMusicsLoaded(requestId, musics);
            }
        });
    }

    /**
     * Loads the songs of another user's cloud list (the list a countersign named) and hands them
     * to the listener; a list that could not be loaded, or holds no song, hands nothing.
     */
    public void requestPlaylistShare(final long listId, final long ownerId, final int listType, final String requestId,
                                     final StatsListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TrackBatch batch = new SongListFetcher(ownerId, (int) listId, 0, 500, listType).fetchList(ownerId);
                if (batch == null || batch.getTracks() == null || batch.getTracks().isEmpty()) {
                    return;
                }
                ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
                for (MusicTrackInfo track : batch.getTracks()) {
                    musics.add(new KGPlaylistMusic(track, track.getSourcePath()).toKGMusic());
                }
                postMusics(requestId, musics, listener);
            }
        });
    }

    /** Asks for the countersign of data of the given share type; the callback hears under token. */
    public void sign(final int type, final Object data, final Callback callback, final String token) {
        cancelled.remove(token);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CountersignResult result = request(new TaskInfo(1, type, data, token));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled.remove(token)) {
                            return;
                        }
                        if (result.getException() != null) {
                            callback.onSignFailed(token, result.getException());
                        } else if (TextUtils.isEmpty(result.getShareUrl())) {
                            callback.onSignFailed(token, new CounterSignExceptions.DataException(""));
                        } else {
                            callback.onSignSuccess(token, result.getShareUrl());
                        }
                    }
                });
            }
        });
    }

    /** The answer under token is dropped when it comes. */
    public void cancel(String token) {
        if (token != null) {
            cancelled.add(token);
        }
    }

    public CountersignResult request(final TaskInfo taskInfo) {
        Future<CountersignResult> future = executor.submit(new Callable<CountersignResult>() {
            @Override
            public CountersignResult call() {
                return send(taskInfo);
            }
        });
        try {
            long timeout = taskInfo.getTimeout();
            return timeout > 0 ? future.get(timeout, TimeUnit.MILLISECONDS) : future.get();
        } catch (TimeoutException e) {
            future.cancel(true);
            return new CountersignResult(null, null, new CounterSignExceptions.NetworkException(NetworkUrls.fromException(e), 0, e));
        } catch (Exception e) {
            return new CountersignResult(null, null, new CounterSignExceptions.NetworkException(NetworkUrls.fromException(e), 0, e));
        }
    }

    private CountersignResult send(TaskInfo taskInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", taskInfo.getCode());
        params.put("sharetype", taskInfo.getCount());
        params.put("taskid", taskInfo.getTag());
        params.put("name", taskInfo.getLabel());
        params.put("url", taskInfo.getUrl());
        Object payload = taskInfo.getPayload();
        if (payload instanceof CounterSignPlaylist) {
            CounterSignPlaylist playlist = (CounterSignPlaylist) payload;
            params.put("listid", playlist.getListId());
            params.put("listtype", playlist.getListType());
            params.put("list_userid", playlist.getUserId());
            params.put("list_username", playlist.getUserName());
        } else if (payload != null) {
            params.put("data", String.valueOf(payload));
        }
        params.put("userid", UserVipHelper.getUserId());
        params.put("clienttime", System.currentTimeMillis() / 1000);
        CountersignRequest request = new CountersignRequest(params, "POST", AppConfigKeys.LISTEN_SHAREMODULE_URL_COUNTERSIGN);
        request.setMode(CountersignRequest.MODE_JSON_BODY);
        try {
            RequestExecutor2.create().execute(request, request);
        } catch (Exception e) {
            return new CountersignResult(null, null, new CounterSignExceptions.NetworkException(NetworkUrls.fromException(e), 0, e));
        }
        String text = request.getResponseString();
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("status") != 1) {
                return new CountersignResult(null, null, new CounterSignExceptions.ServerException(json.optInt("error_code")));
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return new CountersignResult(null, null, new CounterSignExceptions.DataException(text));
            }
            return new CountersignResult(data.optString("countersign", null), data.optString("imgurl", null), null);
        } catch (Exception e) {
            return new CountersignResult(null, null, new CounterSignExceptions.DataException(text));
        }
    }
}
