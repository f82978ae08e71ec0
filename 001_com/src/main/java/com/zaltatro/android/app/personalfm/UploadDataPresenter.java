/*
 * Builds the JSON arrays sent for personal FM recommendation: client playlists, recommendation
 * sources, trash-can tag ids and a sorted upload queue. The constructor first copies server config
 * into the static fields of PersonalFmConstants. buildUploadArray checks whether an upload is due,
 * then holds lock while startUploadTasks runs four providers in parallel on the computation
 * scheduler, each enqueueing its data into the UploadQueue and setting one bit of completeMask.
 * When the merged stream ends, the queues are sorted, initFinished is set and lock is notified,
 * which wakes the caller blocked in waitForInitUploadParams. That wait throws on the main thread,
 * so buildUploadArray and getClientPlaylistArray need a background thread.
 */
package com.zaltatro.android.app.personalfm;

import com.zaltatro.common.utils.PreferenceUtils;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.PersonalFmPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.RecommendSettingManager;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingDao;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources;
import com.zaltatro.android.app.personalfm.model.newmodel.FmHistoryUploadDataProvider;
import com.zaltatro.android.app.personalfm.model.newmodel.LocalMusicUploadDataProvider;
import com.zaltatro.android.app.personalfm.model.newmodel.NewUploadDataModel;
import com.zaltatro.android.app.personalfm.model.newmodel.PlaylistUploadDataProvider;
import com.zaltatro.android.app.personalfm.model.newmodel.TrashcanUploadDataProvider;
import com.zaltatro.android.app.personalfm.upload.UploadManager2;
import com.zaltatro.android.app.personalfm.upload.UploadQueue;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistEntryStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class UploadDataPresenter {
    /**
     * Shared by all instances only to give each presenter a distinct id for the debug logs.
     */
    private static final AtomicInteger presenterCount = new AtomicInteger(0);
    private static final Object staticLock = new Object();
    private final String tag = getClass().getSimpleName();
    private final String localKey = "local";
    private final String trashKey = "trash_can";
    private final String collectKey = "collect";
    /**
     * Monitor shared by the caller that waits in buildUploadArray and the Rx callbacks that set
     * initFinished and notify.
     */
    private final Byte[] lock = new Byte[0];
    /**
     * One bit per provider; 15 means all four finished. Reset to 0 on each startUploadTasks.
     */
    private int completeMask = 0;
    /**
     * Volatile because it is written on a computation thread and read by the waiting caller,
     * including after the synchronized block ends.
     */
    private volatile boolean initFinished = false;
    private UploadQueue uploadDataManager;
    private RequestManager cacheManager;


    private final int presenterId;
    private ConcurrentHashMap<String, Object> dataMap;
    private ArrayList<Object> dataList;
    private PlaylistUploadDataProvider collectModel;
    private LocalMusicUploadDataProvider localModel;
    private FmHistoryUploadDataProvider recentModel;
    private TrashcanUploadDataProvider trashModel;

    public UploadDataPresenter() {
        uploadDataManager = new UploadQueue(KGCommonApplication.getContext());
        presenterId = presenterCount.incrementAndGet();
        dataMap = new ConcurrentHashMap<>();
        dataList = new ArrayList<>();
        collectModel = new PlaylistUploadDataProvider();
        localModel = new LocalMusicUploadDataProvider();
        recentModel = new FmHistoryUploadDataProvider();
        trashModel = new TrashcanUploadDataProvider();
        // Runs before anything else reads PersonalFmConstants, and every new presenter rewrites
        // those global values.
        loadConfig();
        cacheManager = RequestManager.getInstance();
    }

    /**
     * 读取上传时的参数配置
     */
    private void loadConfig() {
        String paramsStr = ConfigManager2.getInstance().getString(ListenConfigKeys.listenOtherparamPersonalFmUploadLocalSongs);
        try {
            if (!TextUtils.isEmpty(paramsStr)) {
                JSONObject object = null;
                // Keys are read in order and any missing required key throws JSONException, so the
                // fields set before it keep new values while the later ones keep their old values.
                object = new JSONObject(paramsStr);
                PersonalFmConstants.pageSize = object.getInt("CollectLimit");
                PersonalFmConstants.maxCacheSize = object.getInt("LocalLimit");
                PersonalFmConstants.cacheLimit = object.getInt("GarbageLimit");
                PersonalFmConstants.maxListSize = object.getInt("HistoryLimit");
                PersonalFmConstants.retryCount = object.getInt("CanUpload");
                PersonalFmConstants.refreshIntervalSeconds = object.getInt("CompleteValue");
                PersonalFmConstants.minIntervalSeconds = object.getInt("SwitchValue");
                PersonalFmConstants.thresholdSecondsShort = object.getInt("Range1");
                PersonalFmConstants.thresholdSecondsLong = object.getInt("Range2");
                // IsZip is the only optional key and defaults to 0.
                PersonalFmConstants.uploadState = object.optInt("IsZip",0);
                // Copies the two range values into the validity weights that
                // PersonalFmUtils.getValidityPeriod compares elapsed days against.
                PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_FIRST.weight = PersonalFmConstants.thresholdSecondsShort;
                PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_SECOND.weight = PersonalFmConstants.thresholdSecondsLong;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Read even when the params string is empty or malformed.
        PersonalFmConstants.enableFlag = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamPersnfmActPassiveAction);
    }

    /**
     * 使用rx接口在计算线程上并行调用4种方法获取数据.
     */
    private void startUploadTasks() {
        // Reset so a second run on the same presenter waits for fresh results instead of seeing
        // the previous run's finished state.
        completeMask = 0;
        initFinished = false;
        if (DebugLog.DEBUG) {
            DebugLog.debug(tag, "upload initParams start presenter=" + presenterId
                    + " thread=" + Thread.currentThread().getName());
        }

        // Each source emits no items, only enqueues its provider's models, marks its bit and
        // completes; subscribeOn moves the work to the computation scheduler so subscribe returns
        // at once and the four run in parallel.
        Observable<ConcurrentHashMap<String, Object>> collectObservable =
                Observable.create(new Observable.OnSubscribe<ConcurrentHashMap<String, Object>>() {
                    @Override
                    public void call(Subscriber<? super ConcurrentHashMap<String, Object>> subscriber) {
                        long start = System.currentTimeMillis();
                        uploadDataManager.enqueue(collectModel.getModels());
                        markComplete(BITMAP_COLLECT);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload collect done presenter=" + presenterId
                                    + " cost=" + (System.currentTimeMillis() - start)
                                    + " completeMask=" + completeMask);
                        }
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation());


        Observable<ConcurrentHashMap<String, Object>> localObservable =
                Observable.create(new Observable.OnSubscribe<ConcurrentHashMap<String, Object>>() {
                    @Override
                    public void call(Subscriber<? super ConcurrentHashMap<String, Object>> subscriber) {
                        long start = System.currentTimeMillis();
                        uploadDataManager.enqueue(localModel.getLocalMusicModels());
                        markComplete(BITMAP_LOCAL_MUSIC);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload local done presenter=" + presenterId
                                    + " cost=" + (System.currentTimeMillis() - start)
                                    + " completeMask=" + completeMask);
                        }
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation());

        Observable<ConcurrentHashMap<String, Object>> trashObservable =
                Observable.create(new Observable.OnSubscribe<ConcurrentHashMap<String, Object>>() {
                    @Override
                    public void call(Subscriber<? super ConcurrentHashMap<String, Object>> subscriber) {
                        long start = System.currentTimeMillis();
                        uploadDataManager.enqueue(trashModel.getTrashcanModels());
                        markComplete(BITMAP_TRASH);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload trash done presenter=" + presenterId
                                    + " cost=" + (System.currentTimeMillis() - start)
                                    + " completeMask=" + completeMask);
                        }
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation());


        Observable<ConcurrentHashMap<String, Object>> recentObservable =
                Observable.create(new Observable.OnSubscribe<ConcurrentHashMap<String, Object>>() {
                    @Override
                    public void call(Subscriber<? super ConcurrentHashMap<String, Object>> subscriber) {
                        long start = System.currentTimeMillis();
                        uploadDataManager.enqueue(recentModel.getFmHistoryModels());
                        markComplete(BITMAP_FM_HISTORY);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload recent done presenter=" + presenterId
                                    + " cost=" + (System.currentTimeMillis() - start)
                                    + " completeMask=" + completeMask);
                        }
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation());

        // merge completes only after all four sources complete, each having set its bit first, so
        // completeMask is 15 by then; an error from any source goes to onError instead.
        Subscription mergeTask = Observable.merge(localObservable, recentObservable, collectObservable, trashObservable)
                .subscribe(new Subscriber<ConcurrentHashMap<String, Object>>() {

                    @Override
                    public void onCompleted() {
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload merge onCompleted presenter=" + presenterId
                                    + " completeMask=" + completeMask);
                        }
                        // 只有全部模块都完成(1+2+4+8=15)时才排序并唤醒等待线程
                        if (completeMask == 15) {
                            // The waiting caller holds lock inside wait, which releases it, so
                            // this block can enter; sorting happens before initFinished is set so
                            // the caller never reads unsorted queues.
                            synchronized (lock) {
                                uploadDataManager.sortQueues();
                                initFinished = true;
                                if (DebugLog.DEBUG) {
                                    DebugLog.debug(tag, "upload notifyAll presenter=" + presenterId
                                            + " completeMask=" + completeMask);
                                }
                                lock.notifyAll();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (DebugLog.DEBUG) {
                            DebugLog.debug(tag, "upload merge onError presenter=" + presenterId
                                    + " message=" + e.getMessage()
                                    + " completeMask=" + completeMask);
                        }
                        synchronized (lock) {
                            // initFinished is also set on error so the waiting caller is not left
                            // blocked; it then reads whatever the queues hold.
                            initFinished = true;
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onNext(ConcurrentHashMap<String, Object> stringConcurrentHashMap) {
                    }
                });

        // The subscription is handed to the shared RequestManager rather than kept by the
        // presenter.
        cacheManager.add(mergeTask);
    }

    // 以位运算标记模块完成情况
    private static final int BITMAP_COLLECT = 0x1;
    private static final int BITMAP_LOCAL_MUSIC = 0x2;
    private static final int BITMAP_TRASH = 0x4;
    private static final int BITMAP_FM_HISTORY = 0x8;

    /**
     * Synchronized so two providers finishing at once cannot lose a bit: collect sets 1, local
     * then gives 3, and all four give 15.
     */
    private void markComplete(int key) {
        synchronized (this) {
            completeMask = completeMask | key;
        }
    }

    /**
     * 获取歌单
     *
     * @return JSONArray
     */
    public JSONArray getClientPlaylistArray() {
        // Takes only the gated path and the filtered upload list, never forcing or taking all
        // entries.
        return buildUploadArray(false, false);
    }


    public JSONArray buildUploadArray(boolean v2, boolean forceAll) {
        long start = System.currentTimeMillis();
        JSONArray array = new JSONArray();
        // v2 skips every check. Otherwise an upload must not be running, retryCount must be
        // positive, and the last upload must be older than one day divided by retryCount; with
        // retryCount 4 that is 6 hours.
        if ((!UploadManager2.isUploadingNow() && PersonalFmConstants.retryCount > 0 && PersonalFmUtils.isLastUploadExpired(PersonalFmUtils.getUploadInterval(PersonalFmConstants.retryCount))) || v2) {
            if (DebugLog.isEnabled())
                DebugLog.debug("jiajia-p", (!UploadManager2.isUploadingNow()) + ":" +
                        (PersonalFmConstants.retryCount > 0) + ":" +
                        (PersonalFmConstants.retryCount > 0 && PersonalFmUtils.isLastUploadExpired(PersonalFmUtils.getUploadInterval(PersonalFmConstants.retryCount))));
            // lock is held across start and wait; the wait releases it so the Rx callbacks can
            // notify.
            synchronized (lock) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug(tag, "upload init wait start presenter=" + presenterId
                            + " force=" + v2
                            + " all=" + forceAll
                            + " thread=" + Thread.currentThread().getName());
                }
                // 不会主线程执行的，可以愉快的block了
                startUploadTasks();
                waitForInitUploadParams();
                if (DebugLog.DEBUG) {
                    DebugLog.debug(tag, "upload init wait end presenter=" + presenterId
                            + " completeMask=" + completeMask
                            + " thread=" + Thread.currentThread().getName());
                }
            }

            // Still false only when the wait was interrupted, in which case an empty array is
            // returned.
            if (!initFinished) {
                return array;
            }
            List<NewUploadDataModel> dataList;
            // forceAll takes every queued entry in sorted order; otherwise the queue picks the
            // upload list.
            if (forceAll) {
                dataList = uploadDataManager.getAllSorted();
            } else {
                dataList = uploadDataManager.getUploadList();
            }


            if (DebugLog.DEBUG) {
                DebugLog.print(tag, "参数处理时间-拿取数据：" + (System.currentTimeMillis() - start));
            }
            if (dataList != null && dataList.size() > 0) {
                try {
                    // Models whose toJson returns null are skipped; an exception stops the loop
                    // but keeps the objects already added.
                    for (int i = 0; i < dataList.size(); i++) {
                        NewUploadDataModel model = dataList.get(i);
                        JSONObject object = model.toJson();
                        if (object != null) {
                            array.put(object);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.error(e);
                }
            }
        }
        return array;
    }


    /* ---------------------------------------------------------------------------------------------------------------- */


    /**
     * 获取客户端歌单数据
     *
     * @return JSONArray
     */
    public JSONArray getPlaylistArray() {
        JSONArray array = new JSONArray();
        // A non-zero login user id selects argument 2, otherwise 1; both include favorites.
        List<Playlist> playlist = UserVipHelper.getLoginUserId() != 0 ? KGPlayListDao.getPlaylistsWithFavorite(2, true) : KGPlayListDao.getPlaylistsWithFavorite(1, true);
        List<UploadPlaylistItem> items = new ArrayList<>();
        for (Playlist temp : playlist) {
            items.add(UploadPlaylistItem.fromPlaylist(temp));
        }

        // Entries from PlaylistEntryStore are mixed with the playlists before sorting, so the
        // result is one list ordered by update time, newest first.
        for (PlaylistEntryStore.PlaylistEntry temp : PlaylistEntryStore.getAll()) {
            items.add(UploadPlaylistItem.fromDatabaseEntry(temp));
        }
        Collections.sort(items, UploadPlaylistItem.getTimeComparator(true));
        for (UploadPlaylistItem temp : items) {
            array.put(temp.toJson());
        }
        return array;
    }


    /**
     * 获取推荐源
     *
     * @return JSONArray
     */
    public JSONArray getRecommendSourceArray() {
        List<ItemContracts.RecommendSettingItem> recommendSettingItemList =
                RecommendSettingManager.loadItems(KGCommonApplication.getContext());

        // The song count from RecommendSettingDao serves as the lock count for both decisions
        // below.
        ArrayList<RecommendSongSources.RecommendSongItem> list = RecommendSettingDao.getSongs();
        JSONArray array = new JSONArray();
        if (shouldUploadRecommend(KGCommonApplication.getContext(), list.size(), recommendSettingItemList.size())) {
            if (recommendSettingItemList != null && recommendSettingItemList.size() > 0) {
                try {
                    // Only song items are written, each as h (hash), w (weight) and t (from type).
                    for (ItemContracts.RecommendSettingItem temp : recommendSettingItemList) {
                        if (temp instanceof ItemContracts.RecommendSettingSongCommonItem) {
                            JSONObject jo = new JSONObject();
                            jo.put("h", ((ItemContracts.RecommendSettingSongCommonItem) temp).getSongHash());
                            jo.put("w", ((ItemContracts.RecommendSettingSongCommonItem) temp).getWeight());
                            jo.put("t", ((ItemContracts.RecommendSettingSongCommonItem) temp).getFromType());
                            array.put(jo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The clear condition is the exact case where shouldUploadRecommend returns false through
        // its activated branch, so the flag is cleared only on a call that uploads nothing.
        if (shouldClearFlag(KGCommonApplication.getContext(), list.size(), recommendSettingItemList.size())) {
            PersonalFmPrefs.saveRecommendActivated(KGCommonApplication.getContext(), false);
        }
        return array;

    }

    /**
     * 是否上传推荐源
     *
     * @param lockCount         锁定歌曲数量
     * @param recommendItemSize 推荐条目数
     */
    public boolean shouldUploadRecommend(Context context, int lockCount, int recommendItemSize) {
        boolean b;
        // Checks run in order: the KEY_PERSONALFM_RMLOCK preference, then any locked songs, then,
        // if recommendation is activated, fewer than 50 items or a recent start. Activated with 30
        // items gives true; with 60 items and no recent start it gives false.
        if (PreferenceUtils.getBoolean(context, "KEY_PERSONALFM_RMLOCK",
                false)) {
            b = true;
        } else if (lockCount > 0) {
            b = true;
        } else if (PersonalFmPrefs.isRecommendActivated(context)) {
            b = (recommendItemSize < 50 || PersonalFmPrefs
                    .isRecentlyStarted(context));
        } else {
            b = false;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("PERSONAL_LOCK_TESR", "是否上传推荐源:" + b);
        }
        return b;
    }

    /**
     * 判断是否清除标志位
     *
     * @param lockCount         锁定歌曲数量
     * @param recommendItemSize 推荐条目数
     */
    public boolean shouldClearFlag(Context context, int lockCount, int recommendItemSize) {
        boolean b;
        // True only when nothing else would force an upload: no preference flag, no locked songs,
        // activated, at least 50 items and not recently started.
        if (!PreferenceUtils.getBoolean(context, "KEY_PERSONALFM_RMLOCK",
                false) && lockCount <= 0 && PersonalFmPrefs.isRecommendActivated(context)
                && recommendItemSize >= 50 && !PersonalFmPrefs
                .isRecentlyStarted(context)) {
            b = true;
        } else {
            b = false;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("PERSONAL_LOCK_TESR", "是否清除标志位:" + b);
        }
        return b;
    }


    /**
     * 获取黑名单
     *
     * @return JSONArray
     */
    public JSONArray getTrashArray() {
        JSONArray array = new JSONArray();
        TrashCanStore store = new TrashCanStore();
        TrashCanData data = store.load();
        ArrayList<GarbageItems.GarbageTag> list = new ArrayList<>();
        if (data != null) {
            // Only GarbageTag entries are kept; other item kinds are ignored and missing data
            // gives an empty array.
            ArrayList<?> items = data.getGarbageList();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof GarbageItems.GarbageTag) {
                    list.add((GarbageItems.GarbageTag) items.get(i));
                }
            }
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i).getTagId());
            }
        }
        return array;
    }

    /**
     * Must be called while holding lock, since lock.wait needs that monitor; buildUploadArray does
     * so.
     */
    private void waitForInitUploadParams() {
        // Blocking here would freeze the UI thread, so a main-thread call fails fast with
        // IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("不能在主线程上执行");
        }
        try {
            if (DebugLog.DEBUG) {
                DebugLog.debug(tag, "upload waitForInitUploadParams enter presenter=" + presenterId
                        + " completeMask=" + completeMask + " finished=" + initFinished
                        + " thread=" + Thread.currentThread().getName());
            }
            // Looping on the flag guards against spurious wakeups and a notify meant for another
            // run.
            while (!initFinished) {
                lock.wait();
                if (DebugLog.DEBUG) {
                    DebugLog.debug(tag, "upload waitForInitUploadParams wake presenter=" + presenterId
                            + " completeMask=" + completeMask + " finished=" + initFinished
                            + " thread=" + Thread.currentThread().getName());
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug(tag, "upload waitForInitUploadParams resume presenter=" + presenterId
                        + " completeMask=" + completeMask + " finished=" + initFinished
                        + " thread=" + Thread.currentThread().getName());
            }
        } catch (InterruptedException e) {
            // On interrupt the wait ends early, the interrupt flag is restored, and the caller
            // skips the unfinished queues.
            Thread.currentThread().interrupt();
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.debug(tag, "upload waitForInitUploadParams interrupted presenter=" + presenterId
                        + " message=" + e.getMessage());
            }
        }
    }


    /**
     * One playlist row for upload: type 1 comes from a Playlist, type 2 from a PlaylistEntryStore
     * entry.
     */
    public static class UploadPlaylistItem {

        public int id;
        public int type;
        public String globalCollectionId;
        public int trackCount;

        public int flag;
        public long updateTime;
        public int ppCount;
        public int spCount;


        public UploadPlaylistItem(int id, int type, String globalCollectionId, int trackCount, long updateTime, int ppCount, int spCount, int flag) {
            this.id = id;
            this.type = type;
            this.globalCollectionId = globalCollectionId;
            this.trackCount = trackCount;
            this.updateTime = updateTime;
            this.ppCount = ppCount;
            this.spCount = spCount;
            this.flag = flag;
        }

        /**
         * ppCount and spCount stay 0 with this constructor.
         */
        public UploadPlaylistItem(int id, int type, String globalCollectionId, int trackCount, long updateTime, int flag) {
            this.id = id;
            this.type = type;
            this.globalCollectionId = globalCollectionId;
            this.trackCount = trackCount;
            this.updateTime = updateTime;
            this.flag = flag;
        }

        public JSONObject toJson() {
            JSONObject js = new JSONObject();

            try {
                js.put("ID", id);
                // F is written only for a positive flag, and PP/SP only for type 2, so type 1 rows
                // never carry them.
                if (flag > 0) {
                    js.put("F", flag);
                }
                js.put("A", type);
                js.put("global_collection_id", globalCollectionId);
                js.put("T", trackCount);
                if (type == 2) {
                    js.put("PP", ppCount);
                    js.put("SP", spCount);
                }
                js.put("TT", updateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return js;
        }

        public static UploadPlaylistItem fromPlaylist(Playlist playlist) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("rec-CollectSpecial", "歌单名：" + playlist.getName() + "|globalId：" + playlist.getExtraInfo() + "|id:" + playlist.getCollectCount());
            }
            // The id comes from getCollectCount, and the track count field holds weekIndexOf of
            // the update time; the update time is multiplied by 1000 before use, so it is stored
            // in milliseconds.
            return new UploadPlaylistItem(playlist.getCollectCount(), 1, playlist.getExtraInfo(),
                    FavPlaylistLoader.weekIndexOf(playlist.getUpdateTime() * 1000l),
                    playlist.getUpdateTime() * 1000l, playlist.getPlayMode());
        }

        public static UploadPlaylistItem fromDatabaseEntry(PlaylistEntryStore.PlaylistEntry entry) {
            // The update time is used as given, and the flag is fixed at 0, so F is never written
            // for these rows.
            return new UploadPlaylistItem(entry.getId(), 2, entry.getGlobalId(),
                    entry.getTrackCount(), entry.getUpdateTime(), entry.getPpCount(), entry.getSpCount(), 0);
        }

        public static Comparator<UploadPlaylistItem> getTimeComparator(final boolean isDesc) {
            return new Comparator<UploadPlaylistItem>() {
                @Override
                public int compare(UploadPlaylistItem lhs, UploadPlaylistItem rhs) {
                    if (lhs.updateTime == rhs.updateTime) {
                        return 0;
                    }
                    // With isDesc true, lhs at time 200 against rhs at time 100 gives -1, so newer
                    // items sort first; equal times keep their order under Collections.sort.
                    return (isDesc ? -1 : 1) * (lhs.updateTime > rhs.updateTime ? 1 : -1);
                }
            };
        }
    }
}
