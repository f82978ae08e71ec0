/*
 * Refreshes fee privileges for play queue entries on a background task. Each run claims the
 * wrappers that no other run is refreshing, builds media items for the ones that qualify, and
 * requests privileges for them in one batch. On success it marks each one refreshed and saves the
 * ones eligible for partial listening. A shared identity set, guarded by lock, stops concurrent
 * runs from refreshing the same wrapper twice, and each run releases its own claims at the end.
 * refreshSongPermission flags wrappers by code, so a later refresh includes them even when the fee
 * checks would otherwise skip them.
 */
package com.zaltatro.framework.musicfees.privilege

import com.zaltatro.common.entity.AudioQuality
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity
import com.zaltatro.common.musicfees.mediastore.entity.PrivilegeRequestParams
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.FeeRequestUtils
import com.zaltatro.common.utils.TaskExecutor
import com.zaltatro.framework.musicfees.FeeChecker
import com.zaltatro.framework.musicfees.ListUtils
import com.zaltatro.framework.musicfees.listenpart.ListenPartHelper
import com.zaltatro.framework.service.entity.KGMusicWrapper
import java.util.Collections
import java.util.IdentityHashMap

/**
 * 播放队列刷新权限
 */
object PlayQueueRefresher {

    /**
     * Zero-length array used only as the monitor for checkingIds.
     */
    private val lock = ByteArray(0)
    /**
     * Holds each wrapper whose refresh is in progress, compared by identity. Access only
     * while holding lock.
     */
    private val checkingIds: MutableSet<KGMusicWrapper> =
        Collections.newSetFromMap(IdentityHashMap<KGMusicWrapper, Boolean>())

    /**
     * server 获取最新的权限信息，同步到播放队列中
     *
     * @param needListenPart      是否试听模式
     */
    @JvmStatic
    fun refreshBigPlayQueue(
        wrappers: List<KGMusicWrapper>,
        needListenPart: Boolean,
        loadPrivilegeListener: MusicFeeCallback?
    ) {
        // Runs off the caller's thread, so results arrive only through loadPrivilegeListener,
        // possibly on a worker thread.
        TaskExecutor.execute(object : Runnable {
            override fun run() {
                var param = PrivilegeRequestParams.create()
                    .setCheckListen(false)
                    .setPlayable(true)
                    .setPrivilegeType(if (needListenPart) ListUtils.LISTEN_TYPE else ListUtils.DOWNLOAD_TYPE)
                val mediaList = ArrayList<MediaItemEntity>()
                val needCheckList = ArrayList<KGMusicWrapper>()
                // Claims wrappers atomically: a wrapper already in checkingIds belongs to another
                // run and is skipped here, so that run alone refreshes it and clears its claim.
                synchronized(lock) {
                    for (wrapper in wrappers) {
                        if (checkingIds.contains(wrapper)) {
                            continue
                        }
                        checkingIds.add(wrapper)
                        needCheckList.add(wrapper)
                    }
                }
                // temp holds only the wrappers that produced a media item, in the same order as
                // mediaList, so the response can be matched to them by index.
                var temp = ArrayList<KGMusicWrapper>()
                for (wrapper in needCheckList) {
                    val mediaItemEntity = findSongInfo(wrapper, param)
                    if (mediaItemEntity != null) {
                        mediaList.add(mediaItemEntity)
                        temp.add(wrapper)
                    }
                }

                var t1 = java.lang.Thread.currentThread()
                DebugLog.d(
                    "FeeListenRefreshUtils",
                    "refreshBigPlayQueue " + t1.getId() + " size:" + wrappers.size
                            + ", needCheckList:" + needCheckList.size + ", temp:" + temp.size
                            + ", checkingMap:" + checkingIds.size
                )
                if (mediaList.size > 0) {
                    val result = ListUtils().requestPrivileges(
                        mediaList, "", "play", 0, FeeRequestUtils.getRequestId(), false, param
                    )
                    // Status 1 counts as success; a null result or any other status reports error
                    // code 2.
                    if (result != null && result.status == 1) {
                        DebugLog.d("FeeListenRefreshUtils", "refreshBigPlayQueue success")
                        val songInfoEntityList = result.songs
                        val size = songInfoEntityList.size
                        var listenPartApply = ArrayList<KGMusicWrapper>()
                        // Pairs songs[i] with temp[i], relying on the response keeping the order
                        // of mediaList.
                        for (i in 0 until size) {
                            val wrapper = temp[i]
                            val privilegeInfo = FeeEntityUtils.getSongForQuality(
                                songInfoEntityList[i], AudioQuality.QUALITY_HIGH
                            )
                            if (ListenPartHelper.isPartEligible(
                                    wrapper, privilegeInfo
                                )
                            ) {
                                listenPartApply.add(wrapper)
                            }
                            // Clears the flag set by refreshSongPermission, so findSongInfo skips
                            // free-type wrappers again until they are flagged once more.
                            wrapper.setNeedRefreshPrivilege(false)
                        }
                        ListenPartHelper.savePartList(listenPartApply)
                        // The listener receives the full input list, including wrappers skipped as
                        // already claimed or not qualifying.
                        loadPrivilegeListener?.onListLoaded(wrappers)
                    } else {
                        DebugLog.d("FeeListenRefreshUtils", "refreshBigPlayQueue fail")
                        loadPrivilegeListener?.onError(2, "")
                    }
                } else {
                    DebugLog.d("FeeListenRefreshUtils", "refreshBigPlayQueue is empty")
                    // Error code 1 means no claimed wrapper produced a media item, for example
                    // when every wrapper was already being checked elsewhere.
                    loadPrivilegeListener?.onError(1, "")
                }
                // Releases only this run's claims, leaving wrappers claimed by concurrent runs
                // untouched.
                synchronized(lock) {
                    for (wrapper in needCheckList) {
                        checkingIds.remove(wrapper)
                    }
                }
            }
        })
    }

    private fun findSongInfo(
        wrapper: KGMusicWrapper?,
        param: PrivilegeRequestParams
    ): MediaItemEntity? {
        if (wrapper == null) {
            return null
        }
        // Skips a wrapper when all of these hold: it is in neither a free nor a special playlist,
        // its fee type is 0, it is not flagged for refresh, and the request is not the listen
        // type. A listen-type request therefore never skips a wrapper here.
        if (!MusicTransParamUtils.isFreePlayListId(wrapper.getPlayListId()) && !MusicTransParamUtils.isSpecialPlayListId(
                wrapper.getPlayListId()
            ) && wrapper.getFeeType() == 0L && !wrapper.isNeedRefreshPrivilege()
            && ListUtils.LISTEN_TYPE != param.getPrivilegeType()
        ) {
            return null
        }
        // A file-backed wrapper always qualifies. A music-only wrapper qualifies only when its
        // source type is 1005 or it is a special source.
        if (wrapper.hasKGFile()) {
            return FeeChecker.mediaItemFromFile(wrapper.getKGFile())
        } else if (wrapper.hasKGMusic()) {
            if (wrapper.getSourceType() == 1005 || wrapper.isSpecialSource()) {
                return FeeChecker.mediaItemFromMusic(wrapper.getKGMusic())
            }
        }
        return null
    }

    /**
     * 将 musicWrapperCodes 中对应的歌曲标记为需要刷新权限
     */
    @JvmStatic
    fun refreshSongPermission(
        musicWrapperCodes: IntArray,
        wrappers: ArrayList<KGMusicWrapper>
    ) {
        if (DebugLog.isDebug) {
            DebugLog.e(
                "musicQueue", "refreshSongPermissionOnDemand musicWrapperCodes = " + musicWrapperCodes.size
            )
        }
        // Collects the codes into a set, so duplicates collapse and each wrapper is checked with a
        // single lookup.
        var set = HashSet<Int>()
        for (hash in musicWrapperCodes) {
            set.add(hash)
        }
        for (wrapper in wrappers) {
            if (wrapper == null) {
                continue
            }
            // Only sets the flag; no request is made until refreshBigPlayQueue runs.
            if (set.contains(wrapper.getMusicWrapperCode())) {
                wrapper.setNeedRefreshPrivilege(true)
            }
        }
    }
}
