/*
 * Lets callers across the app share one rate limit for two kinds of refresh, keyed "vip_info" and
 * "remain". A caller asks canUpdate before fetching. If it gets true it owns the fetch and must
 * report the outcome through resetLock, which wakes any callers waiting in canUpdate for the same
 * key. After a success a key refreshes again only once 3 seconds have passed. After a failure or
 * releaseAll the next request may fetch at once.
 */
package com.zaltatro.android.useraccount.vippage;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取 vip info和剩余流量接口的统一管理，避免多个地方重复调用重复刷新
 * <p>
 * 单例，针对vip info和remain分别加锁
 */
public class VipInfoManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile VipInfoManager instance;

    public static VipInfoManager getInstance() {
        if (instance == null) {
            synchronized (VipInfoManager.class) {
                if (instance == null) {
                    instance = new VipInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Filled only in the constructor with the two known keys; later code only reads it.
     */
    private HashMap<String, VipInfoLock> lockMap = new HashMap<>();

    private VipInfoManager() {
        lockMap.put("vip_info", new VipInfoLock());
        lockMap.put("remain", new VipInfoLock());
    }

    /**
     * Resets both keys so the next canUpdate returns true, and frees any thread blocked waiting on
     * them.
     */
    public void releaseAll() {
        if (lockMap != null) {
            for (Map.Entry<String, VipInfoLock> lockEntry : lockMap.entrySet()) {
                VipInfoLock lock = lockEntry.getValue();
                lock.release();
            }
        }
    }

    /**
     * A key not in the map is never limited and returns true; for a known key the call may block
     * while another thread is fetching.
     */
    boolean canUpdate(String key) {
        if (DebugLog.isDebug) {
            DebugLog.e("xtc_VipInfoMgr_lock", key + "  isCanUpdate");
        }
        boolean canUpdate = true;
        if (lockMap != null && lockMap.containsKey(key)) {
            VipInfoLock lock = lockMap.get(key);
            if (lock != null) {
                canUpdate = lock.shouldFetch();
            }
        }
        return canUpdate;
    }

    /**
     * @param key     更新标识
     * @param success 更新是否成功
     */
    void resetLock(String key, boolean success) {
        if (DebugLog.isDebug) {
            DebugLog.e("xtc_VipInfoMgr_lock", key + "  reset");
        }
        if (lockMap != null && lockMap.containsKey(key)) {
            VipInfoLock lock = lockMap.get(key);
            if (lock != null) {
                lock.finishFetch(success);
            }
        }
    }

    /**
     * 更新锁管理
     */
    private static class VipInfoLock {
        /**
         * 上次成功获取数据的时间
         */
        private long lastFetchTime;
        /**
         * 正在更新数据：true
         */
        private boolean fetching = false;
        /**
         * 强制更新: 上次获取失败或页面退出后有效
         */
        private boolean forceUpdate;
        /**
         * Guards all three fields and is the object waiting callers sleep on.
         */
        private final Object monitor = new Object();

        /**
         * 当前数据是否可以请求
         * 正在请求时等待其结束，再检验是否重复请求
         */
        boolean shouldFetch() {
            if (DebugLog.isDebug) {
                FeeLogger.start("xtc_VipInfoMgr_lock");
            }
            boolean result = false;
            synchronized (monitor) {
                try {
                    // A loop rather than a single wait, so a woken thread re-checks the flag;
                    // another waiter may have started a new fetch first.
                    while (fetching) {
                        if (DebugLog.isDebug) {
                            DebugLog.e("xtc_VipInfoMgr_lock", "等待获取会员信息");
                        }
                        monitor.wait();
                    }
                    // 只有强制刷新，或者上次完成刷新时间超过3秒才刷新
                    fetching = System.currentTimeMillis() - lastFetchTime >= 3 * 1000 || forceUpdate;
                    result = fetching;
                    if (DebugLog.isDebug) {
                        DebugLog.e("xtc_VipInfoMgr_lock", fetching ? "开始获取会员信息" : "会员信息已更新");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (DebugLog.isDebug) {
                FeeLogger.end("xtc_VipInfoMgr_lock", "end");
            }
            return result;
        }

        /**
         * 完成刷新，分为成功、失败
         *
         * @param success 刷新成功 true
         */
        void finishFetch(boolean success) {
            synchronized (monitor) {
                if (success) {
                    // 成功才更新时间
                    forceUpdate = false;
                    lastFetchTime = System.currentTimeMillis();
                } else {
                    // 失败需要更新，以便下次使用到
                    forceUpdate = true;
                }
                if (DebugLog.isDebug) {
                    DebugLog.e("xtc_VipInfoMgr_lock", success ? "获取会员信息成功" : "获取会员信息失败");
                }
                // Cleared and waiters woken in both cases, so a failed fetch does not leave other
                // callers blocked.
                fetching = false;
                monitor.notifyAll();
            }
        }

        /**
         * 界面页面退出后，释放锁
         */
        void release() {
            synchronized (monitor) {
                if (DebugLog.isDebug) {
                    DebugLog.e("xtc_VipInfoMgr_lock", "页面退出释放锁");
                }
                // Zero time plus forceUpdate make the next shouldFetch return true regardless of
                // the 3-second window.
                lastFetchTime = 0;
                forceUpdate = true;
                fetching = false;
                monitor.notifyAll();
            }
        }
    }
}
