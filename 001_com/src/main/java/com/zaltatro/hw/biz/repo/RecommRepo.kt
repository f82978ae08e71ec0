/*
 * Loads the HiFi recommendation page by running eleven loaders in parallel on io threads and
 * assembling their results into one HiFiRepoRecomm. Each loader stores its result in a private
 * field of this object rather than emitting it. For that reason load() ignores onNext and reads
 * the fields only after the merged stream completes. load() starts each round: it clears every
 * field through resetState, then either publishes the assembled data to the registered callbacks
 * or reports an APM record saying which part failed or came back empty. reportExposure later adds
 * a fourth card to data that has already been published.
 */
package com.zaltatro.hw.biz.repo

import com.zaltatro.android.app.KGApplication
import com.zaltatro.android.common.entity.Channel
import com.zaltatro.android.common.entity.KGMusic
import com.zaltatro.android.common.entity.KGSong
import com.zaltatro.android.mymusic.FmSongFetcher
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillRepository
import com.zaltatro.android.recentweek.entity.RecentSongResult
import com.zaltatro.android.recommend.SpecialRecProtocol
import com.zaltatro.common.statistics.request.ErrorClassifier
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.FileUtils
import com.zaltatro.common.utils.ThreadUtil2
import com.zaltatro.framework.common.utils.EmptyUtils
import com.zaltatro.framework.netmusic.personalfm.PersonalFmSongLoader
import com.zaltatro.framework.statistics.apm.ApmDataTracker
import com.zaltatro.hw.app.fragment.repo.RecommendPerfTracker
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecomm
import com.zaltatro.hw.biz.repo.entity.PremiumAlbumCardEntity
import com.zaltatro.hw.biz.repo.entity.RecommendSongCardEntity
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo
import com.zaltatro.hw.biz.repo.recommend.PremiumAlbumCardProtocol
import com.zaltatro.hw.biz.repo.recommend.RecommendRepository
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigEntity
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.exceptions.Exceptions
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * HiFi推荐页数据仓库
 */
object RecommRepo {

    /** 加载进行中标记：开始加载时置为 true，加载结束时置为 false */
    @Volatile
    @JvmStatic
    var cacheValid: Boolean? = null

    /** 最终组装好的推荐数据对象 */
    var hifiRecomm: HiFiRepoRecomm? = null

    /** 本轮加载使用的推荐数据对象 */
    private var hifiRecommDraft: HiFiRepoRecomm? = null

    /** 新人专区数据 */
    private var newUserEntity: ViperNewEntryConfigEntity? = null

    /** 推荐歌单列表（更多推荐歌单接口返回） */
    private var specialList: List<DiscoverySpecialItemEntity.SpecialItem> = ArrayList()

    /** 电台频道列表 */
    private var channelList: List<Channel> = ArrayList()

    /** 每日推荐歌曲列表（每日账单） */
    private var dailyList: List<KGSong>? = null

    /** 专属音乐歌单缓存歌曲列表 */
    private var guessLikeList: List<KGSong>? = null

    /** 专属音乐歌单数据 */
    private var recentWeekEntity: RecentSongResult? = null

    /** 猜你喜欢歌曲列表 */
    private var dailyRecommList: List<KGSong>? = null

    /** 卡片1数据 */
    private var newUserCard: RecommendSongCardEntity? = null

    /** 卡片2数据 */
    private var hifiCard: RecommendSongCardEntity? = null

    /** 卡片3数据 */
    private var specialCard: RecommendSongCardEntity? = null

    /** 推荐歌单APM信息 */
    private var apmPrimary: ApmInfoData? = null

    /** 卡片1 APM信息 */
    private var apmPart1: ApmInfoData? = null

    /** 卡片2 APM信息 */
    private var apmPart2: ApmInfoData? = null

    /** 卡片3 APM信息 */
    private var apmPart3: ApmInfoData? = null

    /** 每日推荐APM信息 */
    private var apmSecondary: ApmInfoData? = null

    /** 猜你喜欢APM信息 */
    private var apmTertiary: ApmInfoData? = null

    /** 单曲推荐列表 */
    private var singleList: List<ViperRecommSingleEntity> = ArrayList()

    /** 性能追踪器 */
    private val perfTracker = RecommendPerfTracker()

    /** 同步锁 */
    private val lock = Any()

    /** 回调列表 */
    private val callbacks = ArrayList<RecommCallback>()

    /** 上次请求时间戳 */
    private var lastRequestTime: Long = 0L

    // 各数据源的响应式定义

    /** 专属音乐歌单缓存 */
    private val warmCacheObservable = Observable.fromCallable {
        // Emits Unit; the useful result is the guessLikeList field that warmCache fills. Like
        // every source here, the callable runs again on each subscription, so each load() call
        // repeats it.
        warmCache()
    }.subscribeOn(Schedulers.io())

    /** 专属音乐歌单 */
    private val recentWeekObservable = Observable.just("")
        .map { this.loadRecentWeek(it) }
        .subscribeOn(Schedulers.io())

    /** 猜你喜欢 */
    private val guessLikeObservable = Observable.fromCallable {
        // loadGuessLike returns nothing; it fills dailyRecommList or, when no songs arrive,
        // apmTertiary.
        loadGuessLike()
    }.subscribeOn(Schedulers.io())

    /** 卡片1（cardId=1） */
    private val firstCardObservable = fetchCard(1).map {
        // The map returns Unit, so the card reaches load() only through this field, which
        // onCompleted reads.
        newUserCard = it
        // Only card 1 has its server title replaced by this fixed title, and only when a card came
        // back.
        newUserCard?.title = "私人专属好歌"
    }

    /** 卡片2（cardId=2） */
    private val secondCardObservable = fetchCard(2).map {
        hifiCard = it
    }

    /** 卡片3（cardId=3） */
    private val thirdCardObservable = fetchCard(3).map {
        specialCard = it
    }

    /** 大牌专属列表 */
    private val premiumObservable = Observable.fromCallable {
        // The emitted list is ignored; onCompleted copies premiumAlbumList instead.
        loadPremiumAlbums()
    }.subscribeOn(Schedulers.io())

    /**
     * True when at least one card loaded; loadCardRecommend leaves a card null when its response
     * is missing, failed or has no songs.
     */
    private fun hasAnyCard(): Boolean {
        return newUserCard != null || hifiCard != null || specialCard != null
    }

    /**
     * True only when both dailyList and dailyRecommList hold songs; one null or empty list is
     * enough to make it false.
     */
    private fun hasAnyList(): Boolean {
        return dailyList?.isNotEmpty() == true && dailyRecommList?.isNotEmpty() == true
    }

    /**
     * 无有效数据时按失败原因组合APM信息：
     * 无卡片返回 03，无推荐歌单且无歌曲列表返回 04，否则返回 null
     */
    private fun buildFallback(hasCard: Boolean, hasSpecial: Boolean, hasList: Boolean): ApmInfoData? = when {
        // 卡片数据为空，返回 03
        !hasCard -> combineApm("03", apmPart1, apmPart2, apmPart3) ?: ApmInfoData("0", "03", "", "")
        // 推荐歌单和歌曲列表均为空，返回 04
        !hasSpecial && !hasList -> combineApm("04|02", apmPrimary, apmSecondary, apmTertiary) ?: ApmInfoData("0", "04", "", "")
        else -> null
    }

    /**
     * Drops null records and joins each field of the rest with " | " in argument order. For
     * example, apmPart1 with fromCache "1" and apmPart3 with fromCache "0" give fromCache "1 | 0"
     * and position state1. If every record is null it returns null, so buildFallback uses its
     * default.
     */
    private fun combineApm(state1: String, vararg items: ApmInfoData?): ApmInfoData? {
        val data = items.filterNotNull()
        if (data.isEmpty()) {
            return null
        }
        // ifEmpty applies only when the joined text is empty, which with non-empty data happens
        // only for a single record whose fromCache is empty.
        val fromCache = joinNames(*data.map { it.fromCache }.toTypedArray()).ifEmpty { "0" }
        val fsCode = joinNames(*data.map { it.fsCode }.toTypedArray())
        val fs = joinNames(*data.map { it.fs }.toTypedArray())
        return ApmInfoData(fromCache, state1, fsCode, fs)
    }

    private fun joinNames(vararg names: String?): String {
        return names.joinToString(" | ")
    }

    /**
     * Trims both parts and joins them as prefix#detail, so (" 500 ", "0301") gives "0301#500". A
     * null or blank prefix returns the trimmed detail alone, and a null detail becomes empty text.
     */
    private fun joinApm(detail: String?, prefix: String?): String {
        val d = detail?.trim() ?: ""
        val p = prefix?.trim() ?: ""
        return if (p.isEmpty()) d else "$p#$d"
    }

    /**
     * Builds the APM record for a failed card, using position "03", the same position
     * buildFallback uses for the no-card case. Card ids 1 to 3 each get their own prefix; any
     * other id gets none, so fsCode is just the detail.
     */
    private fun buildPartApm(
        cardId: Int,
        detail: String,
        category: String,
        fromCache: String
    ): ApmInfoData {
        val prefix = when (cardId) {
            1 -> "0301"
            2 -> "0302"
            3 -> "0303"
            else -> null
        }
        return ApmInfoData(
            fromCache = fromCache,
            position = "03",
            fsCode = joinApm(detail, prefix),
            fs = category
        )
    }

    /**
     * Same shape as buildPartApm but for the list sources: position "04", with the prefix passed
     * in by the caller ("0401" for the daily list, "0402" for guess-like).
     */
    private fun buildApm(
        detail: String,
        category: String,
        prefix: String,
        fromCache: String
    ): ApmInfoData {
        return ApmInfoData(
            fromCache = fromCache,
            position = "04",
            fsCode = joinApm(detail, prefix),
            fs = category
        )
    }

    /**
     * Ids other than 1 to 3 are ignored, so no record is stored for them.
     */
    private fun setPartApm(cardId: Int, data: ApmInfoData?) {
        when (cardId) {
            1 -> apmPart1 = data
            2 -> apmPart2 = data
            3 -> apmPart3 = data
        }
    }

    /** 重置所有共享状态，为新一轮加载准备 */
    private fun resetState() {
        // Data fields are cleared under the same lock that onCompleted holds while reading them,
        // so a reset cannot run in the middle of an assembly. premiumAlbumList is replaced with a
        // new list rather than cleared.
        synchronized(lock) {
            hifiRecomm = null
            hifiRecommDraft = null
            newUserEntity = null
            specialList = ArrayList()
            newUserCard = null
            hifiCard = null
            specialCard = null
            premiumAlbumList = ArrayList()
            channelList = ArrayList()
            dailyList = null
            dailyRecommList = null
            singleList = ArrayList()
            guessLikeList = null
            recentWeekEntity = null
        }
        // The APM fields are reset outside the lock; each loader also clears its own APM field
        // before it requests.
        apmPrimary = null
        apmPart1 = null
        apmPart2 = null
        apmPart3 = null
        apmSecondary = null
        apmTertiary = null
    }

    /**
     * 加载推荐数据入口
     *
     * @param isLoggedIn 决定APM上报的 state1
     * @param apmSupporter APM上报工具
     */
    fun load(isLoggedIn: Boolean, apmSupporter: ApmDataTracker) {
        // cacheValid is null until the first load, true while a round is running, and false once
        // onCompleted or onError has ended it.
        cacheValid = true

        // 1. 重置状态，准备新一轮加载
        resetState()
        // onCompleted publishes this same object as hifiRecomm, so each round hands callbacks a
        // new instance.
        hifiRecommDraft = HiFiRepoRecomm()

        // 记录加载开始时间，用于性能追踪
        lastRequestTime = System.currentTimeMillis()
        perfTracker.markLoadStart()
        ViperRecommRepo.dataAvailable = true

        // 2. APM 上报初始化
        if (apmSupporter.isReported) {
            // If a report is in progress, it is aborted and state1 is set to 1 for a logged-in
            // user and 2 otherwise. When isReported is false, no APM state is touched during this
            // round.
            apmSupporter.abortReport()
            if (isLoggedIn) {
                apmSupporter.setState1(1)
            } else {
                apmSupporter.setState1(2)
            }
        }

        // 3. 定义所有并行请求的观察者
        val observables = arrayOf<Observable<*>>(
            newUserObservable,
            specialObservable,
            channelObservable,
            dailyObservable,
            warmCacheObservable,
            recentWeekObservable,
            guessLikeObservable,
            firstCardObservable,
            secondCardObservable,
            thirdCardObservable,
            premiumObservable
        )

        // 4. 并行执行所有请求
        Observable.merge(observables)
            .observeOn(Schedulers.io())

            .subscribe(object : Subscriber<Any?>() {
                // Runs once, after all eleven sources complete; if any source fails, merge calls
                // onError instead. Because of observeOn(io), this method and the callbacks it
                // triggers run on an io thread.
                override fun onCompleted() {
                    synchronized(lock) {
                        // 5. 检查数据完整性
                        val hasCard = hasAnyCard()
                        val hasSpecial = specialList.isNotEmpty()
                        val hasList = hasAnyList()

                        // Publishes only with at least one card plus either recommended playlists
                        // or both song lists. For example, card 2 present, specialList empty and
                        // both song lists filled is published; no card always takes the fallback
                        // branch.
                        if (shouldPublish(hasCard, hasSpecial, hasList)) {
                            // hifiRecomm becomes the draft itself, so the premiumAlbums written to
                            // the draft below end up in the published object.
                            hifiRecomm = hifiRecommDraft ?: HiFiRepoRecomm()
                            // 6. 组装最终数据对象
                            hifiRecomm!!.loaded = true
                            hifiRecomm!!.failed = false
                            hifiRecomm!!.playerState = newUserEntity
                            hifiRecomm!!.recommHelper = recentWeekEntity
                            hifiRecomm!!.otherSongs = guessLikeList
                            hifiRecomm!!.specialItems?.addAll(specialList)
                            hifiRecommDraft!!.premiumAlbums?.clear()
                            hifiRecommDraft!!.premiumAlbums?.addAll(premiumAlbumList)
                            // Each list is cleared and refilled from its shared field; a null song
                            // list leaves its target empty.
                            hifiRecomm!!.channels?.clear()
                            hifiRecomm!!.channels?.addAll(channelList)
                            hifiRecomm!!.songs?.clear()
                            if (dailyList != null) hifiRecomm!!.songs?.addAll(dailyList!!)
                            hifiRecomm!!.recentSongs?.clear()
                            if (dailyRecommList != null) hifiRecomm!!.recentSongs?.addAll(dailyRecommList!!)
                            // A card that did not load keeps whatever the draft already holds
                            // instead of being set to null.
                            if (newUserCard != null) hifiRecomm!!.cardEntity1 = newUserCard
                            if (hifiCard != null) hifiRecomm!!.cardEntity2 = hifiCard
                            if (specialCard != null) hifiRecomm!!.cardEntity3 = specialCard
                            hifiRecomm!!.vipers?.clear()
                            if (singleList.isNotEmpty()) hifiRecomm!!.vipers?.addAll(singleList)
                            // reportExposure checks for type 1 before it attaches cardEntity4.
                            hifiRecomm!!.type = 1
                            // 7. 记录性能数据
                            cacheValid = false
                            perfTracker.markDataLoaded()
                            // 8. APM 上报：成功
                            if (apmSupporter.isReported) {
                                apmSupporter.setState2(3)
                                apmSupporter.reportFeeState(true, true)
                                apmSupporter.finishReport()
                            }
                            // 9. 将组装好的数据推送给所有回调
                            notifyHifi(hifiRecomm!!)
                        } else {
                            // Reached whenever shouldPublish is false, which covers empty and
                            // missing responses alike.
                            perfTracker.markLoadFailed("timeout or empty response", null)
                            cacheValid = false

                            // 10. APM 上报：数据不完整
                            if (apmSupporter.isReported) {
                                apmSupporter.setState2(1)
                                apmSupporter.reportNetShare()
                                apmSupporter.finishReport()
                            }
                            // buildFallback cannot return null here. With shouldPublish false,
                            // either no card loaded or both the playlist and list checks failed,
                            // so one of its first two branches matches.
                            notifyApm(buildFallback(hasCard, hasSpecial, hasList))
                        }
                    }
                }

                // Runs when any source throws, such as loadChannels or loadRecentWeek rethrowing.
                // The round then ends without publishing data.
                override fun onError(e: Throwable) {
                    perfTracker.markLoadFailed("request error", e)
                    DebugLog.log("请求失败!!")

                    // 11. APM 上报：请求出错
                    if (apmSupporter.isReported) {
                        apmSupporter.setState2(1)
                        apmSupporter.reportNetShare()
                        apmSupporter.finishReport()
                    }
                    // An Exception is classified into a numeric code, and any other Throwable gets
                    // the fixed code. The record uses position "01" with that code and the
                    // message. cacheValid is cleared only after the callbacks run here, the
                    // reverse of the success path.
                    val code = if (e is Exception) ErrorClassifier.classify(e) else 1000031
                    notifyApm(ApmInfoData("0", "01", code.toString(), e.message))

                    // 加载结束
                    cacheValid = false
                }

                // Emissions carry nothing needed, because each loader has already stored its
                // result in a field.
                override fun onNext(o: Any?) {
                    // 无需处理
                }
            })
    }

    /** 数据更新回调 */
    interface RecommCallback {
        /**
         * Called on an io thread after a successful round and on the main thread from
         * reportExposure, each time with the shared hifiRecomm.
         */
        fun onHifiRecomm(data: HiFiRepoRecomm)
        /**
         * Receives the failure record from buildFallback or onError, on an io thread.
         */
        fun onApmInfo(apmInfo: ApmInfoData?)
    }

    /**
     * A callback that is already registered is not added again, so it is notified once per event.
     */
    fun addCallback(cb: RecommCallback) {
        if (callbacks.contains(cb)) return
        callbacks.add(cb)
    }

    /** 移除注册回调 */
    fun removeCallback(cb: RecommCallback) {
        callbacks.remove(cb)
    }

    /** 向所有回调推送完整数据 */
    private fun notifyHifi(data: HiFiRepoRecomm) {
        // Iterates the callback list on the thread that produced the data.
        for (cb in callbacks) {
            cb.onHifiRecomm(data)
        }
    }

    private fun notifyApm(apmInfo: ApmInfoData?) {
        for (cb in callbacks) {
            cb.onApmInfo(apmInfo)
        }
    }

    /** 按 id 拉取推荐歌曲卡片，成功后更新推荐数据并通知回调 */
    fun reportExposure(kpid: Long) {
        // hifiRecomm is null from the start of each load() until that round publishes, and stays
        // null after a failed round, so nothing happens then.
        if (hifiRecomm == null) return
        // Requests card songs with card id 2 and the given kpid on an io thread, then handles the
        // result on the main thread. Errors are swallowed, so the published data stays as it was.
        Observable.just(kpid)
            .map { RecommendRepository.fetchCardSongRecommend(2, kpid) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { result ->
                if (result != null && result.status == 1) {
                    val songs = result.songList
                    if (!songs.isNullOrEmpty()) {
                        // The old fourth card is dropped first. When type is not 1, it stays null
                        // and no callback is notified.
                        hifiRecomm!!.cardEntity4 = null
                        songs?.let { list ->
                            if (hifiRecomm!!.type == 1) {
                                val entity = RecommendSongCardEntity()
                                entity.title = result.title
                                entity.songs = KGMusic.fromSongs(list)
                                hifiRecomm!!.cardEntity4 = entity
                                notifyHifi(hifiRecomm!!)
                            }
                        }
                    }
                }
            }, Action1 {
                // 不影响原有数据
            })
    }

    /**
     * 按卡片 id 请求推荐歌曲卡片
     */
    private fun fetchCard(cardId: Int): Observable<RecommendSongCardEntity?> {
        return Observable.just(cardId)
            .map { loadCardRecommend(cardId) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Clears this card's APM record, then returns a card only for a non-null result with status 1
     * and a non-empty song list. Any other case stores a part record and returns null. For
     * example, cardId 2 with status 0 and errCode 7 stores fsCode "0302#7", position "03" and an
     * empty fs.
     */
    private fun loadCardRecommend(cardId: Int): RecommendSongCardEntity? {
        setPartApm(cardId, null)
        val songCardResponse = RecommendRepository.fetchCardRecommend(cardId)
        val result = songCardResponse.result
        val netApm = songCardResponse.netApmData
        val fromCache = if (songCardResponse.fromCache) "1" else "0"
        if (result == null || result.status != 1 || result.songList.isNullOrEmpty()) {
            val partApm = when {
                // A missing result uses the network record's code and category; with no network
                // record, the card's APM field stays null.
                result == null -> netApm?.let {
                    buildPartApm(cardId, it.code, it.category ?: "", fromCache)
                }

                // Status 1 in this branch means the song list was empty.
                result.status == 1 -> {
                    buildPartApm(cardId, "1111", "数据为空", fromCache)
                }

                else -> {
                    buildPartApm(cardId, result.errCode.toString(), "", fromCache)
                }
            }
            setPartApm(cardId, partApm)
            return null
        }

        return RecommendSongCardEntity().apply {
            title = result.title
            songs = KGMusic.fromSongs(result.songList)
        }
    }

    /**
     * The stage is always marked successful, even when the config is null.
     */
    private fun loadNewUser(s: String): ViperNewEntryConfigEntity? {
        perfTracker.markStageStart("新人专区")
        newUserEntity = ViperRecommRepo().newEntryConfig
        perfTracker.markStageEnd("新人专区", true, null)
        return newUserEntity
    }

    /**
     * Takes the items only from a successful response that has some; otherwise specialList keeps
     * what it held, which is empty after resetState.
     */
    private fun loadSpecialList(): List<DiscoverySpecialItemEntity.SpecialItem> {
        perfTracker.markStageStart("推荐歌单-更多歌单")
        val request = SpecialRecProtocol.SpecialRecRequest()
        request.init(5)
        request.setSpecialReturn(1, 6, 6)
        request.loadPersonalData()
        apmPrimary = null
        val response: DiscoverySpecialItemEntity? = SpecialRecProtocol().loadSpecialRec(request)
        if (response != null && response.isSuccess && EmptyUtils.isNotEmpty(response.specialItems)) {
            specialList = response.specialItems
        } else {
            // A null response leaves apmPrimary null. A failed response gets its network code
            // under prefix "0201"; a successful one reaching this branch had no items, so it gets
            // "1111" with "数据为空".
            response?.let {
                val apmData = it.netApmData
                val fromCache = if (it.fromCache) "1" else "0"
                if (!it.isSuccess || EmptyUtils.isNotEmpty(it.specialItems)) {
                    apmPrimary = ApmInfoData(
                        fromCache,
                        "02",
                        joinApm(apmData.code, "0201"),
                        apmData.category
                    )
                } else {
                    // 服务端返回成功但 specialItems 为空
                    apmPrimary = ApmInfoData(fromCache, "02", joinApm("1111", "0201"), "数据为空")
                }
            }
        }
        // Marked successful whatever the outcome.
        perfTracker.markStageEnd("推荐歌单-更多歌单", true, null)
        return specialList
    }

    /**
     * Failures are rethrown through Exceptions.propagate, which fails the merged stream and sends
     * the whole round to onError.
     */
    private fun loadChannels(s: String): List<Channel> {
        perfTracker.markStageStart("HiFi电台")
        try {
            channelList = ViperRecommRepo().getRadioChannels(
                KGApplication.getContext(),
                "首页/推荐/音乐频道"
            )
            perfTracker.markStageEnd("HiFi电台", true, null)
            return channelList
        } catch (e: Throwable) {
            perfTracker.markStageEnd("HiFi电台", false, e.message)
            throw Exceptions.propagate(e)
        }
    }

    /**
     * When the bill has no songs, apmSecondary records the network record's code and category, or
     * "1111" when there is none. fromCache is "1" only when the bill reports isFinished, so a null
     * bill gives "0".
     */
    private fun loadDailyRecomm(s: String?): List<KGSong>? {
        perfTracker.markStageStart("每日推荐")
        apmSecondary = null
        val billData = DailyBillRepository(KGApplication.getContext()).loadBills()
        dailyList = billData?.songs
        if (dailyList == null || dailyList!!.isEmpty()) {
            val netApmData = billData?.netRecord
            val fromCache = if (billData?.isFinished == true) "1" else "0"
            apmSecondary = netApmData?.let {
                buildApm(it.code, it.category ?: "", "0401", fromCache)
            } ?: buildApm("1111", "数据为空", "0401", fromCache)
        }
        perfTracker.markStageEnd("每日推荐", true, null)
        return dailyList
    }

    /**
     * Rethrows like loadChannels, so a failure here also fails the whole round.
     */
    private fun loadRecentWeek(s: String): RecentSongResult? {
        perfTracker.markStageStart("专属音乐歌单")
        try {
            val result = ViperRecommRepo().getRecentWeekData(true)
            recentWeekEntity = result
            perfTracker.markStageEnd("专属音乐歌单", true, null)
            return result
        } catch (e: Throwable) {
            perfTracker.markStageEnd("专属音乐歌单", false, e.message)
            throw Exceptions.propagate(e)
        }
    }

    /**
     * Tries the cached guess-like file first. If it parses into songs, those are used, a refresh
     * is scheduled five seconds later and no network request is made. A missing file, a parse
     * exception or an empty list falls through to a network request; apmTertiary is set only when
     * that request also yields no songs.
     */
    private fun loadGuessLike() {
        apmTertiary = null
        // 猜你喜欢缓存文件路径
        val cachePath = PersonalFmSongLoader.loadGuessFavourites()
        if (FileUtils.exists(cachePath)) {
            val cacheData = FileUtils.readBytes(cachePath)
            try {
                val content = String(cacheData, Charsets.UTF_8)
                val userLikeResultEntity = FmSongFetcher.FmFetchResult()
                FmSongFetcher.parse(content, userLikeResultEntity, "首页")
                if (!(userLikeResultEntity.songList == null
                        || userLikeResultEntity.songList!!.songs.isNullOrEmpty())) {
                    dailyRecommList = userLikeResultEntity.songList!!.songs
                    // getSongs runs five seconds later through ThreadUtil2, independent of this
                    // round's result.
                    ThreadUtil2.runDelayed({
                        PersonalFmSongLoader.getSongs(KGApplication.getContext(), "首页")
                    }, 5L, TimeUnit.SECONDS)
                    return
                }
            } catch (_: Exception) {
            }
        }
        val result = PersonalFmSongLoader.requestSongs(KGApplication.getContext(), "首页")
        // A null result or null song list leaves dailyRecommList null, which hasAnyList treats as
        // empty.
        dailyRecommList = result?.songs?.toMutableList()
        if (!dailyRecommList.isNullOrEmpty()) {
            return
        }
        val guessLikeNetApmData = result?.response
        val fromCache = if (result?.cached == true) "1" else "0"
        apmTertiary = guessLikeNetApmData?.let {
            buildApm(it.code, it.category ?: "", "0402", fromCache)
        } ?: buildApm("1111", "数据为空", "0402", fromCache)
    }

    /** 大牌专属列表 */
    private var premiumAlbumList: MutableList<PremiumAlbumCardEntity> = ArrayList()

    /**
     * Clears and refills premiumAlbumList in place and returns that same list; a null or empty
     * result leaves it empty.
     */
    private fun loadPremiumAlbums(): List<PremiumAlbumCardEntity> {
        // 调用协议层拉取
        val result = PremiumAlbumCardProtocol().fetchPremiumAlbums()
        // 更新本地列表（供 load() 组装时使用）
        premiumAlbumList.clear()
        if (!result.isNullOrEmpty()) {
            premiumAlbumList.addAll(result)
        }
        return premiumAlbumList
    }

    /**
     * Fills guessLikeList, which onCompleted publishes as otherSongs; the stage is always marked
     * successful.
     */
    private fun warmCache() {
        perfTracker.markStageStart("专属音乐歌单-缓存")
        guessLikeList = QqRecentPlay.loadRecentPlaySongs()
        perfTracker.markStageEnd("专属音乐歌单-缓存", true, null)
    }

    /**
     * For example, (true, false, true) gives true, while (false, true, true) gives false because a
     * card is required.
     */
    fun shouldPublish(hasCard: Boolean, hasSpecial: Boolean, hasList: Boolean): Boolean {
        return hasCard && (hasSpecial || hasList)
    }

    /**
     * just("") only triggers the loader, whose result lands in a field; the loader runs again on
     * every subscription, on an io thread.
     */
    private val newUserObservable = Observable.just("")
        .map { this.loadNewUser(it) }
        .subscribeOn(Schedulers.io())

    private val specialObservable = Observable.fromCallable(Callable { this.loadSpecialList() })
        .subscribeOn(Schedulers.io())

    private val channelObservable = Observable.just("")
        .map { this.loadChannels(it) }
        .subscribeOn(Schedulers.io())

    private val dailyObservable = Observable.just("")
        .map { this.loadDailyRecomm(it) }
        .subscribeOn(Schedulers.io())
}
