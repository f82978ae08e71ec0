/*
 * Caches favourite counts per song, fetched from the server, and answers count and favourite-state
 * queries from that cache. A load reads the playback queue, trims it to a window at the current
 * position, drops songs whose cached count is under two hours old, requests the rest, stores each
 * returned entry with its request time and favourite state, and posts one FavCountResultEvent with
 * all results. The Rx chain runs on the io scheduler and hands the entry for the current song to
 * the main thread. On creation, and through refreshFavCounts or a zero CountEvent, the singleton
 * checks whether the current song needs a fetch.
 */
package com.zaltatro.android.app.player.fav

import android.text.TextUtils
import com.zaltatro.android.app.player.fav.GetFavCountProtocol.FavCountEntity
import com.zaltatro.android.app.player.fav.GetFavCountProtocol.FavCountEntity.DataBean.ListBean
import com.zaltatro.common.event.CountEvent
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.MyFavUtils
import com.zaltatro.common.utils.ThreadUtil2
import com.zaltatro.framework.database.PlaylistSongDao
import com.zaltatro.framework.service.entity.KGMusicWrapper
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import de.greenrobot.event.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.Collections

class FavCountManager private constructor() {

    companion object {
        fun getInstance(): FavCountManager = InstanceHolder.instance
    }

    /**
     * Song id of a refresh in flight, so a second refresh for the same song is skipped; reset to 0
     * when the request emits or fails.
     */
    var lastPlayingId: Long = 0
    /**
     * Set only by useFirst loads; fetchFavCounts then leaves this id out of every later request.
     */
    var firstSongId: Long = 0
    // The song whose count the player's like button is fetching (0: none) and the count text it
    // holds for it; the button clears both when a song starts and when the answer comes.
    var requestingSongId: Long = 0
    var requestingCountStr: String = ""
    var lastCountStr: String = ""
    /**
     * Long.MIN_VALUE means no load has run yet; loadFavCounts sets it on the first call only.
     */
    private var lastRequestTime = Long.MIN_VALUE
    /**
     * Synchronized because fetchFavCounts writes it in doOnNext on the io scheduler while the
     * getters read it from the caller's thread.
     */
    private val favCountBeans: MutableMap<Long, FavCountEntity.DataBean.ListBean> = Collections.synchronizedMap(LinkedHashMap())
    /**
     * Whether each fetched song was in the favourite playlist when its count arrived, used to
     * correct counts later.
     */
    private val favStatusMap: MutableMap<Long, Boolean> = Collections.synchronizedMap(LinkedHashMap())
    /**
     * Mix ids of the queue while a load for it is running, added on subscribe and removed on
     * termination.
     */
    private val pendingSongIds: MutableSet<Long> = LinkedHashSet()
    /**
     * Entries whose response carries no positive mix id, keyed by their extid instead.
     */
    private val extidBeans: MutableMap<String, FavCountEntity.DataBean.ListBean> = LinkedHashMap()
    private var extraId: String = ""
    var sourceTag: String = ""
    private val pendingExtIds: MutableSet<String> = LinkedHashSet()

    init {
        refreshCurrent()
    }

    private object InstanceHolder {
        val instance: FavCountManager = FavCountManager()
    }

    fun setExtraId(extraId: String) {
        this.extraId = extraId
    }

    // Cached counts stay valid for two hours after the request.
    private fun checkCacheTimeValid(timestamp: Long): Boolean {
        // Marks the cached entry as expired when timestamp is 0 or negative, so an entry without a
        // request time is fetched again.
        if (DebugLog.isDebug()) {
            DebugLog.log("jdoe_fav", "checkCacheTimeValid:" + (System.currentTimeMillis() - timestamp) + "+interval:{7200000}")
        }
        val now = System.currentTimeMillis()
        return timestamp > 0L && now - timestamp < 7200000L
    }

    /**
     * Returns an observable that fetches only the songs that need it; when none do, it returns a
     * single null entity instead.
     */
    private fun fetchFavCounts(list: List<KGMusicWrapper>, useFirst: Boolean): Observable<FavCountEntity>? {
        val eligible = ArrayList<KGMusicWrapper>()
        for (wrapper in list) {
            val songId = wrapper.getMixSongId()
            val bean = favCountBeans[songId]
            // Cached and still fresh: no request for this song.
            if (favCountBeans.containsKey(songId) && checkCacheTimeValid(bean?.getReqTime() ?: 0L)) {
                continue
            }
            if (songId > 0L && songId != firstSongId) {
                eligible.add(wrapper)
            }
        }

        if (eligible.isNotEmpty()) {
            if (useFirst) {
                // Only the first eligible song is remembered; e.g. eligible ids 7 and 9 set
                // firstSongId to 7.
                firstSongId = eligible[0].getMixSongId()
            }
            // distinct() drops duplicate ids, since a queue can hold the same song twice.
            val songIds: List<Long> = eligible.map { it.getMixSongId() }.distinct()
            return GetFavCountProtocol.fetchFavCount(songIds)
                .doOnNext(object : Action1<FavCountEntity> {
                    override fun call(entity: FavCountEntity) {
                        val myFav = MyFavUtils.getFavPlaylist()
                        val results = LinkedHashMap<String, FavCountResultEvent.FavCountResult>()
                        val favSongs = PlaylistSongDao.getMusicInfos(myFav.getPlaylistId())
                        val data = entity.getData()
                        if (data != null) {
                            val beans = data.getList()
                            if (beans != null) {
                                for (bean in beans) {
                                    // Each entry is stamped when the response is handled, not when
                                    // the request was sent.
                                    bean.setReqTime(System.currentTimeMillis())
                                    val mixId = bean.getMixsongid()
                                    val songId = mixId ?: 0L
                                    if (songId > 0L) {
                                        favCountBeans[songId] = bean
                                        // Favourite state is worked out by scanning the favourite
                                        // playlist's songs for this mix id.
                                        favStatusMap[songId] = favSongs.any { it.getMixId() == songId }
                                        results[songId.toString()] = FavCountResultEvent.FavCountResult(songId, bean.getCount())
                                    } else if (!TextUtils.isEmpty(bean.getExtid())) {
                                        val extId = bean.getExtid()
                                        extidBeans[extId] = bean
                                        results[extId] = FavCountResultEvent.FavCountResult(extId, bean.getCount())
                                    }
                                    if (DebugLog.isDebug()) {
                                        DebugLog.log("jdoe_fav", "data mimxid: ${bean.getMixsongid()}, extid: ${bean.getExtid()}, count: ${bean.getCount()}")
                                    }
                                }
                            }
                        }
                        // Posted once per response, even when the map is empty.
                        EventBus.getDefault().post(FavCountResultEvent(results))
                    }
                })
        }
        // Emits a single null entity when every song was cached, non-positive or equal to firstSongId.
        return Observable.just<FavCountEntity>(null)
    }

    // Corrects the fetched count when the favourite state changed after the fetch.
    fun getFavCountByFavStatus(songId: Long, favorited: Boolean): Long {
        // Favourite state recorded at fetch time; a song with no record counts as unfavorited.
        val unfavorited = isUnfavorited(songId)
        return if (favorited) {
            // E.g. fetched 10 while not a favourite, now favourited: 11. Fetched 10 while already
            // a favourite: 10.
            if (unfavorited) getCount(songId) + 1L else getCount(songId)
        } else {
            // E.g. fetched 10 as a favourite, now removed: 9. A fetched 0 stays 0 instead of going
            // to -1.
            if (unfavorited) getCount(songId) else maxOf(getCount(songId) - 1L, 0L)
        }
    }

    fun getCountStr(songId: Long): String {
        return favCountBeans[songId]?.getCountStr() ?: ""
    }

    @Deprecated("如需要非收藏状态也显示次数，请使用getFavCountByFavStatus")
    fun isUnfavorited(songId: Long): Boolean {
        // Null means no count has been fetched for this song.
        val status = favStatusMap[songId]
        return status == null || !status
    }

    fun hasFavCount(songId: Long): Boolean {
        return songId > 0L && favCountBeans.containsKey(songId)
    }

    fun isFavCountFresh(songId: Long, forceRefresh: Boolean): Boolean {
        val bean = favCountBeans[songId]
        // forceRefresh makes every entry look stale, even one fetched a moment ago.
        return songId > 0L && bean != null && checkCacheTimeValid(bean.getReqTime()) && !forceRefresh
    }

    fun getCount(songId: Long): Long {
        val countBean = favCountBeans[songId]
        // A missing entry and an entry with a null count both give 0.
        if (countBean != null && countBean.getCount() != null) {
            return countBean.getCount()!!
        }
        return 0L
    }

    fun requestFavCounts(): Observable<ListBean?> {
        return loadFavCounts(false)
    }

    fun loadFavCounts(useFirst: Boolean?): Observable<ListBean?> {
        if (DebugLog.isDebug()) {
            DebugLog.log("jdoe_fav", "data request: ${DebugLog.getCallStack()}")
        }
        if (lastRequestTime == Long.MIN_VALUE) {
            lastRequestTime = System.currentTimeMillis()
        }
        // Queue read, window, fetch and lookup of the current song all run on the io thread; the
        // result, null when the current song got no entry, goes to the main thread.
        return Observable.just(0)
            .map(QueueFetcher)
            .flatMap(object : Func1<Array<KGMusicWrapper>, Observable<FavCountEntity>> {
                override fun call(queue: Array<KGMusicWrapper>): Observable<FavCountEntity> {
                    return loadFavCountsForQueue(queue, useFirst)
                }
            })
            .map(CurrentBeanFinder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadFavCountsForQueue(queue: Array<KGMusicWrapper>, useFirst: Boolean?): Observable<FavCountEntity> {
        return Observable.just(queue)
            .doOnSubscribe(object : Action0 {
                override fun call() {
                    for (wrapper in queue) {
                        if (wrapper.getMixSongId() > 0L) {
                            pendingSongIds.add(wrapper.getMixSongId())
                        }
                    }
                }
            })
            .doAfterTerminate(object : Action0 {
                override fun call() {
                    for (wrapper in queue) {
                        if (wrapper.getMixSongId() > 0L) {
                            pendingSongIds.remove(wrapper.getMixSongId())
                        }
                    }
                }
            })
            .map(QueueWindowBuilder(useFirst))
            .flatMap(FavCountFetcher(useFirst))
    }

    fun refreshFavCounts(currentSongId: Long) {
        ThreadUtil2.execute(Runnable {
            val myFav = MyFavUtils.getFavPlaylist()
            // A request is made only for a positive id that is not already being refreshed, has no
            // cached entry, and whose favourite-playlist lookup returns a negative value.
            if (currentSongId > 0L &&
                currentSongId != lastPlayingId &&
                !hasFavCount(currentSongId) &&
                PlaylistSongDao.findPlaylistIdBySong(myFav.getPlaylistId().toLong(), PlaybackServiceUtil.getCurrentMixId(), "") < 0
            ) {
                lastPlayingId = currentSongId
                requestFavCounts()
                    .subscribe(object : Action1<ListBean?> {
                        override fun call(bean: ListBean?) {
                            // The result is not used here; the fetch has already filled the cache
                            // and posted its event, so only the guard is cleared.
                            lastPlayingId = 0L
                        }
                    }, object : Action1<Throwable?> {
                        override fun call(err: Throwable?) {
                            lastPlayingId = 0L
                        }
                    })
            }
        })
    }

    private fun refreshCurrent() {
        // Runs from init on a worker thread and uses the current song's id; otherwise it matches
        // refreshFavCounts.
        ThreadUtil2.execute(Runnable {
            val songId = PlaybackServiceUtil.getCurrentMixId()
            val myFav = MyFavUtils.getFavPlaylist()
            if (songId > 0L &&
                songId != lastPlayingId &&
                !hasFavCount(songId) &&
                PlaylistSongDao.findPlaylistIdBySong(myFav.getPlaylistId().toLong(), PlaybackServiceUtil.getCurrentMixId(), "") < 0
            ) {
                lastPlayingId = songId
                requestFavCounts()
                    .subscribe(object : Action1<ListBean?> {
                        override fun call(bean: ListBean?) {
                            lastPlayingId = 0L
                        }
                    }, object : Action1<Throwable?> {
                        override fun call(err: Throwable?) {
                            lastPlayingId = 0L
                        }
                    })
            }
        })
    }

    fun onEventMainThread(event: CountEvent) {
        // Only a count of 0 starts a refresh, and only when a song with a positive id is playing.
        if (event.count == 0) {
            val songId = PlaybackServiceUtil.getCurrentMixId()
            if (songId > 0L) {
                refreshFavCounts(songId)
            }
        }
    }

    /**
     * Ignores its input; the just(0) item only starts the chain.
     */
    private object QueueFetcher : Func1<Int?, Array<KGMusicWrapper>> {
        override fun call(t: Int?): Array<KGMusicWrapper> {
            return PlaybackServiceUtil.getQueue()
        }
    }

    private object CurrentBeanFinder : Func1<FavCountEntity?, ListBean?> {
        override fun call(t: FavCountEntity?): ListBean? {
            val playing = PlaybackServiceUtil.getCurrentWrapper()
            val currentId = playing.getMixSongId()
            val data = t?.getData()
            // Returns null for a null entity, a list without the current song, or a current id
            // that is not positive.
            return data?.getList()?.firstOrNull { it.getMixsongid() == currentId && currentId > 0L }
        }
    }

    // Large queues are limited to 20 songs starting at the current position.
    private class QueueWindowBuilder(private val useFirst: Boolean?) : Func1<Array<KGMusicWrapper>, List<KGMusicWrapper>> {
        override fun call(queue: Array<KGMusicWrapper>): List<KGMusicWrapper> {
            val window = ArrayList<KGMusicWrapper>()
            if (queue.isNotEmpty()) {
                // useFirst asks only for the current song, whatever the queue's size.
                if (useFirst == true) {
                    window.add(PlaybackServiceUtil.getCurrentWrapper())
                } else if (queue.size > 20) {
                    val size = queue.size
                    val mode = PlaybackServiceUtil.getQueuePosition()
                    // The window starts at the current queue position, not at the head of
                    // the queue. With 50 songs and 10, it covers indices 10 to 29; with 45, only
                    // 45 to 49.
                    val range = queue.toList().subList(mode, minOf(mode + 20, size))
                    window.addAll(range)
                } else {
                    // Queues of 20 songs or fewer are sent whole.
                    window.addAll(queue)
                }
            }
            return window
        }
    }

    private class FavCountFetcher(private val useFirst: Boolean?) : Func1<List<KGMusicWrapper>, Observable<FavCountEntity>?> {
        override fun call(t: List<KGMusicWrapper>): Observable<FavCountEntity>? {
            val manager = FavCountManager.getInstance()
            // Calls through the singleton, as this class is static and holds no manager reference;
            // a null flag counts as false.
            return manager.fetchFavCounts(t, useFirst ?: false)
        }
    }
}
