/*
 * Keeps, per key, a set of mix ids and hashes of songs that FeeChecker reports as kubi-bought or
 * limited-free-bought, both in memory and as JSON in a disk cache. recordFeeSongs filters a song
 * list and hands the matches to saveMixSets. saveMixSets merges them into the logged-in user's set
 * and writes it to disk, and if the hash from startSession is among them it clears that hash and
 * posts a FeeLimitedFreeResetEvent. loadFromCache reads a cached set on a background task and
 * merges it into memory, and isBought answers lookups by user id.
 */
package com.zaltatro.framework.musicfees.limitedfree;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeeLimitedFreeMgr {

    /**
     * cacheLock guards only the disk cache. The in-memory map is guarded by the class lock.
     * saveMixSets takes cacheLock while holding the class lock; no method takes them in the
     * other order.
     */
    private final Object cacheLock = new Object();
    /**
     * Every read and write of this map goes through synchronized (FeeLimitedFreeMgr.class).
     */
    private LongSparseArray<MixIdSet> mixSets = new LongSparseArray();
    private CacheManager cache = CacheManager.create(KGCommonApplication.getContext(), 5242880L, 200);
    private Gson gson = new Gson();
    /**
     * Set by startSession and cleared once a recorded batch contains it.
     */
    private String currentHash;
    private FreeSession session;


    private FeeLimitedFreeMgr() {
    }

    public static FeeLimitedFreeMgr getInstance() {
        return FreeMgrHolder.INSTANCE;
    }


    /**
     * Runs on TaskExecutor. It reads and parses the JSON stored under the given key while holding
     * cacheLock, then releases it before taking the class lock to merge. A missing entry or a
     * parse failure leaves addSet null, and the task ends without touching the map. An existing
     * set is combined with the loaded one rather than replaced, so entries recorded in memory
     * before the load finishes are kept.
     */
    public void loadFromCache(final long mixId) {
        TaskExecutor.getInstance().execute(new Runnable() {

            MixIdSet addSet = null;

            @Override
            public void run() {

                synchronized (cacheLock) {

                    try {
                        String jStr = cache.get("" + mixId);

                        addSet = gson.fromJson(jStr, MixIdSet.class);

                    } catch (Exception e) {

                    }
                }

                if (addSet == null) return;


                synchronized (FeeLimitedFreeMgr.class) {

                    int index1 = mixSets.indexOfKey(mixId);
                    if (index1 >= 0) {

                        MixIdSet original = mixSets.get(mixId);
                        original.mixIds.addAll(addSet.mixIds);
                        original.hashes.addAll(addSet.hashes);
                    } else {
                        mixSets.put(mixId, addSet);

                    }


                }

            }

        });

    }


    /**
     * Looks up the set stored under userId, and no set means false. saveMixSets calls this while
     * it already holds the class lock; Java monitors are reentrant, so that nested call does not
     * block.
     */
    public boolean isBought(long userId, long mixId, String hash) {
        synchronized (FeeLimitedFreeMgr.class) {
            int index = mixSets.indexOfKey(userId);
            if (index >= 0) {
                MixIdSet set = mixSets.get(userId);
                return set != null && set.containsMix(mixId, hash);
            } else return false;

        }
    }


    /**
     * Null or empty lists and logged-out users are ignored, as are null entries. Duplicates
     * collapse in the HashSets. Example: three songs where only one is bought and its hash equals
     * currentHash give one mix id and one hash, with contain set to true.
     */
    public void recordFeeSongs(List<FeeSong> feeSongList) {

        if (feeSongList != null && feeSongList.size() != 0) {

            if (!UserVipHelper.hasLoginUser()) return;
            HashSet<Long> mixIds = new HashSet<>();
            HashSet<String> hashes = new HashSet<>();
            boolean hasCurrentHash = false;
            for (FeeSong feeSong : feeSongList) {

                if (feeSong == null) continue;

                if (FeeChecker.isKubiBought(feeSong) || FeeChecker.isLimitedFreeBought(feeSong)) {
                    if (TextUtils.equals(currentHash, feeSong.getHash())) {
                        hasCurrentHash = true;
                    }
                    hashes.add(feeSong.getHash());
                    mixIds.add(feeSong.getMixId());
                }


            }

            // When no song qualifies, both the disk write and the reset event are skipped.
            if (hashes.size() == 0 && mixIds.size() == 0) return;
            saveMixSets(mixIds, hashes, hasCurrentHash);

        }
    }


    /**
     * Merges into the logged-in user's set and writes the whole set as JSON. The JSON is built
     * under the map lock so it is a consistent snapshot, and the disk write happens while that
     * lock is still held, so writes reach the cache in the order the snapshots were taken.
     */
    private void saveMixSets(HashSet<Long> mixIds, HashSet<String> hashes, boolean contain) {
        long userId = UserVipHelper.getLoginUserId();

        // The reset event is posted before the merge. currentHash is cleared so later batches do
        // not post it again until startSession sets a new hash.
        if (contain) {
            currentHash = null;
            FeeLimitedFreeResetEvent event = new FeeLimitedFreeResetEvent();
            EventBus.getDefault().post(event);
        }

        // The current wrapper is read before the lock is taken.
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        MixIdSet set1 = null;
        String jStr = null;
        synchronized (FeeLimitedFreeMgr.class) {

            int index1 = mixSets.indexOfKey(userId);
            if (index1 >= 0) {

                set1 = mixSets.get(userId);
                set1.mixIds.addAll(mixIds);
                set1.hashes.addAll(hashes);
            } else {
                set1 = new MixIdSet();

                set1.mixIds.addAll(mixIds);
                set1.hashes.addAll(hashes);
                mixSets.put(userId, set1);

            }

            // For a current track whose trans param MusicTransParamUtils reports as blocked by
            // another template, a bought match calls FeeLimitedFreeHelper.warmUp.
            if (wrapper != null && MusicTransParamUtils.isBlockedByOtherTpl(wrapper.getTransParam())) {

                if (isBought(userId, wrapper.getMixId(), wrapper.getHash())) {
                    FeeLimitedFreeHelper.warmUp();
                }
            }

            jStr = gson.toJson(set1);

            synchronized (cacheLock) {
                cache.put("" + userId, jStr);

            }
        }

    }


    /**
     * Replaces any earlier session and sets currentHash, which recordFeeSongs compares with each
     * bought song's hash.
     */
    public void startSession(String hash, long mixId) {
        session = new FreeSession(mixId, hash);
        currentHash = hash;

    }


    //会话
    private static class FreeSession {

        private static final long TTL_MS = TimeUnit.SECONDS.toMillis(10);

        private long mixId;
        private String hash;
        private long createdAt;

        FreeSession(long mixId, String hash) {
            this.mixId = mixId;
            this.hash = hash;
            this.createdAt = SystemClock.elapsedRealtime();
        }
    }


    private static class MixIdSet {

        private HashSet<Long> mixIds = new HashSet<>();
        private HashSet<String> hashes = new HashSet<>();

        /**
         * Matches when either the mix id or the hash is present, so a song counts as bought even
         * if only one of the two was recorded for it.
         */
        private boolean containsMix(long mixId, String hash) {

            boolean result = (mixIds != null && mixIds.contains(mixId)) ||
                    (hashes != null && hashes.contains(hash));

            if (DebugLog.isDebug) {
                DebugLog.d("FeeLimitedFreeDataMgr", "mixId:" + mixId + ",hash:" + hash + ", alreadyKubiBuy:" + result);

            }
            return result;
        }

    }

    /**
     * Holder class that delays creating the singleton until getInstance first runs, relying on the
     * JVM to initialise a class only once.
     */
    private static class FreeMgrHolder {
        private static FeeLimitedFreeMgr INSTANCE = new FeeLimitedFreeMgr();
    }

}
