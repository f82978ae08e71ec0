/*
 * Keeps the last play queue in a singleton, both as an in-memory list and as a JSON string in
 * CachePreferences. Callers stage a save with setPendingRequest, and snapshotPlaylist or
 * setLastPlayable may first supply fallback queues. savePending then runs the request on an io
 * thread. pause makes the next save be skipped once. Loading prefers the in-memory list, falls
 * back to parsing the stored JSON, and delivers the result on the main thread to a weakly held
 * ResultCallback. The io-thread work in clear, save and load synchronizes on lock.
 */
package com.zaltatro.common.filemanager.service.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayableCache {

    private volatile static PlayableCache instance = null;

    /**
     * 为true时跳过下一次保存
     */
    private boolean isNeedSave = false;
    private PlayableCache(){};

    /**
     * This is double-checked locking. Because instance is volatile, a thread that skips the
     * synchronized block still sees a fully constructed object.
     */
    public static PlayableCache getInstance() {
        if(instance == null){
            synchronized (PlayableCache.class){
                if(instance == null){
                    instance = new PlayableCache();
                }
            }
        }
        return instance;
    }

    private KGMusicWrapper[] lastPlayable = null;

    /**
     * This arms a one-shot skip. The next savePending or saveLastPlayable clears the flag and
     * returns without saving.
     */
    public void pause() {
        isNeedSave = true;
    }

    public void resume() {
        isNeedSave = false;
    }

    /**
     * 清除缓存
     */
    public void clearAsync() {
        // observeOn moves the clear onto an io thread; just(null) serves only as the trigger.
        Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //从缓存中删除数据
                        synchronized (lock) {
                            clearCache();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                });
    }


    /**
     * The in-memory list is emptied but kept, and the stored string is removed. A later load
     * therefore cannot use the in-memory copy and reads the preferences instead.
     */
    public void clearCache() {
        if (cachedPlaylist != null) {
            cachedPlaylist.clear();
        }
        CachePreferences.getInstance(KGCommonApplication.getContext(),
                "last_playable").remove("last_playable_cache");
    }

    /**
     * pendingPlaylist is the queue captured by snapshotPlaylist, used once by savePending as a
     * fallback. cachedPlaylist is the last saved queue, kept in step with the stored JSON.
     */
    private KGMusicWrapper[] pendingPlaylist = null;
    private ArrayList<KGMusicWrapper> cachedPlaylist = null;

    /**
     * This is the monitor for the io-thread bodies of clearAsync, savePending and
     * loadPlayableAsync.
     */
    private Object lock = new Object();

    /**
     * 挂起的保存请求
     */
    private PendingRequest pendingRequest = null;

    /**
     * 保存至SP中
     */
    public void savePending() {
        // Copying the field into a local lets the io task keep this request even if
        // setPendingRequest replaces the field meanwhile.
        final PendingRequest pendingRequest = this.pendingRequest;
        if (pendingRequest == null) {
            return;
        }
        // While paused, the flag is cleared but the request stays pending, so the next savePending
        // still processes it.
        if (isNeedSave) {
            resume();
            return;

        }
        Observable.just(pendingRequest).subscribeOn(Schedulers.io()).subscribe(new Action1<PendingRequest>() {
            @Override
            public void call(PendingRequest request) {
                synchronized (lock) {
                    int mode = request.mode;

                    // Only requests with mode other than 1 and replace false are saved. Any other
                    // request does nothing beyond being cleared at the end.
                    if (mode != 1 && !request.replace) {
                        // For sourceType 1, the queue from setLastPlayable fills in a null or
                        // empty request playlist. That queue is nulled either way.
                        if (request.sourceType == 1) {
                            if (request.playlist == null || request.playlist.length < 1) {
                                request.playlist = lastPlayable;
                            }
                            lastPlayable = null;
                        }
                        // The snapshot fills in only if the playlist is still null or empty, and
                        // it is consumed either way. With sourceType 1, an empty request playlist
                        // and lastPlayable set, lastPlayable is used and the snapshot is
                        // discarded.
                        if (pendingPlaylist != null) {
                            if (request.playlist == null || request.playlist.length < 1) {
                                request.playlist = pendingPlaylist;

                            }
                            pendingPlaylist = null;
                        }
                        // When the playlist matches playlist_2, no save happens. An empty or null
                        // side never matches, so the save goes ahead.
                        if (isSameContent(request.playlist, request.playlist_2)) {
                            return;
                        }
                        // saveLastPlayable can still skip the save if paused or if the queue
                        // equals the cached one.
                        saveLastPlayable(request.playlist);

                    }

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logError(throwable);
            }
        });
        // The field is cleared right after subscribing, on the caller's thread, so one staged
        // request runs at most once.
        this.pendingRequest = null;
    }

    /**
     * 取消操作说白了就是对挂起进行置空操作
     */
    public void cancelPending() {
        pendingRequest = null;
    }

    /**
     * 设置请求，实例化挂起请求对象
     */
    public void setPendingRequest(int mode, KGMusicWrapper[] playlist, int sourceType, KGMusicWrapper[] playlist_2, boolean replace) {
        pendingRequest = new PendingRequest(mode, playlist, sourceType, playlist_2, replace);
    }

    /**
     * 撷取当前播放队列
     */
    public void snapshotPlaylist() {
        // This captures the playback service's current queue for savePending's fallback.
        pendingPlaylist = PlaybackServiceUtil.getQueue();
    }

    public void setLastPlayable(KGMusicWrapper[] playset) {
        this.lastPlayable = playset;
    }

    /**
     * 保存播放列表
     * 1. 序列化为string
     * 2. 存入SP中
     * 3. 在内存中缓存
     *
     * @param music
     */
    public void saveLastPlayable(KGMusicWrapper[] music) {
        // The one-shot skip set by pause is consumed here too, even for an empty queue.
        if (isNeedSave) {
            resume();
            return;
        }
        if (music == null || music.length < 1) {
            return;
        }
        //播放队列没有变化
        if (isSameAsCache(music)) {
            return;

        }
        //开始序列化
        JSONArray serializedLastPlayable = new JSONArray();
        for (KGMusicWrapper item : music) {
            // Null entries are left out of both the JSON and the in-memory list, so the two hold
            // the same non-null items in the same order.
            if (item != null) {
                serializedLastPlayable.put(item.toJson());
            }
        }
        String serializedPlayableString = null;
        // Building the string for a very large queue can exhaust memory. Then nothing is stored
        // and the in-memory list is left unchanged.
        try {
            serializedPlayableString = serializedLastPlayable.toString();
        } catch (OutOfMemoryError e) {
            return;
        }
        //将列表写入缓存
        CachePreferences.getInstance(KGCommonApplication.getContext(), "last_playable")
                .putString("last_playable_cache", serializedPlayableString);

        //在内存中保存一份播放列表
        if (cachedPlaylist == null) {
            cachedPlaylist = new ArrayList();
        } else {
            cachedPlaylist.clear();
        }
        //将新播放项添加进去
        for (KGMusicWrapper playableItem : music) {
            if (playableItem != null) {
                cachedPlaylist.add(playableItem);
            }
        }
    }

    /**
     * This returns false when either side is empty, so an empty cache never blocks a save; sizes
     * are compared before the text.
     */
    private boolean isSameAsCache(KGMusicWrapper[] playlist) {
        if (cachedPlaylist != null && cachedPlaylist.size() >= 1 && playlist != null && playlist.length >= 1) {
            if (cachedPlaylist.size() != playlist.length) {
                return false;
            }
            KGMusicWrapper[] curArray = new KGMusicWrapper[cachedPlaylist.size()];
            cachedPlaylist.toArray(curArray);
            return isSameContent(curArray, playlist);
        }
        return false;

    }

    /**
     * The whole arrays are compared as strings from DisplayUtils.objectToString. Unequal lengths
     * exit early, and null or empty input is never equal.
     */
    private boolean isSameContent(KGMusicWrapper[] first, KGMusicWrapper[] second) {
        if (first != null && first.length >= 1 && second != null && second.length >= 1) {
            if (first.length != second.length) {
                return false;
            }
            //将整个播放队列组合后进行比较
            String firstText = DisplayUtils.objectToString((Object) first);
            String secondText = DisplayUtils.objectToString((Object) second);
            return TextUtils.equals(firstText, secondText);
        }
        return false;
    }

    /**
     * 加载播放数组
     *
     * @param callback
     */
    public void loadPlayable(ResultCallback<ArrayList<KGMusicWrapper>> callback) {
        // The callback is held weakly, so a caller collected before the load finishes is simply
        // not called back.
        loadPlayableAsync(new WeakReference<ResultCallback<ArrayList<KGMusicWrapper>>>(callback));
    }

    public void loadPlayableAsync(final WeakReference<ResultCallback<ArrayList<KGMusicWrapper>>> callback) {
        if (callback == null) {
            return;
        }
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<KGMusicWrapper>>() {
                    @Override
                    public ArrayList<KGMusicWrapper> call(Object obj) {
                        synchronized (lock) {
                            return loadCachedPlaylist();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<KGMusicWrapper>>() {
                    @Override
                    public void call(ArrayList<KGMusicWrapper> result) {
                        // get may return null once the callback has been collected, and the result
                        // is then dropped.
                        ResultCallback<ArrayList<KGMusicWrapper>> resultCallback = callback.get();
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                },  new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                });
    }

    /**
     * 获取播放列表
     *
     * @return
     */
    public ArrayList<KGMusicWrapper> loadCachedPlaylist() {
        // A copy is returned, so callers can change it without touching the cache. An empty cached
        // list counts as absent and falls through to the preferences.
        if (cachedPlaylist != null && cachedPlaylist.size() > 0) {
            return new ArrayList<KGMusicWrapper>(cachedPlaylist);
        }
        String itemString = CachePreferences.getInstance(KGCommonApplication.getContext(), "last_playable")
                .getString("last_playable_cache");
        // Empty stored text, unparsable JSON or an empty array gives null rather than an empty
        // list.
        if (TextUtils.isEmpty(itemString)) {
            return null;
        }
        JSONArray playableItems = null;
        try {
            playableItems = new JSONArray(itemString);
        } catch (JSONException e) {
            return null;
        }
        int playCount = playableItems.length();
        if (playCount < 1) {
            return null;
        }
        ArrayList<KGMusicWrapper> wrappers = new ArrayList<>();
        for (int i = 0; i < playCount; i++) {
            JSONObject musicJson = null;
            try {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the stored array.
                musicJson = playableItems.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            // Parsed items are not put into cachedPlaylist, so every load without a cached list
            // parses the stored JSON again.
            wrappers.add(new KGMusicWrapper(musicJson));
        }
        return wrappers;
    }

    private void logError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * This holds one save request's arguments; savePending may replace its playlist with a
     * fallback queue.
     */
    private class PendingRequest {

        private int mode;

        private KGMusicWrapper[] playlist;

        private int sourceType;

        private KGMusicWrapper[] playlist_2;

        private boolean replace;

        public PendingRequest(int mode, KGMusicWrapper[] playlist, int sourceType, KGMusicWrapper[] local_playlist, boolean replace) {
            this.mode = mode;
            this.playlist = playlist;
            // local_playlist is stored as playlist_2, the list savePending compares against before
            // saving.
            this.playlist_2 = local_playlist;
            this.sourceType = sourceType;
            this.replace = replace;
        }
    }
}
