/*
 * Singleton that picks a storage-root delegate by process: the foreground process gets
 * SDcardMgrForeDelegate and any other process gets SDcardMgrSupportDelegate. The static helpers
 * route through the singleton's delegate, and init must run before the root is loaded. The support
 * delegate keeps the root in preferences and broadcasts it on init and after each switch. The
 * foreground delegate listens for that broadcast and adopts a new root that passes
 * StorageValidator's scan-path check.
 */
package com.zaltatro.common.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.preferences.SharedPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SDcardManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SDcardManager instance;
    /** 真实使用的代理类 */
    public final SdcardManager delegate;

    /**
     * 日志标签
     */
    private static final String TAG = "KGSDcardMgrDelegate";

    /**
     * The delegate type is fixed at construction from the process kind and cannot change
     * afterwards.
     */
    public SDcardManager() {
        if (KGCommonApplication.isForeProcess()) {
            delegate = new SDcardMgrForeDelegate();
        } else {
            delegate = new SDcardMgrSupportDelegate();
        }
    }

    public void init() {
        delegate.init(KGCommonApplication.getContext());
    }

    public SDcardMgrSupportDelegate getSupportDelegate() {
        // In the foreground process the delegate is the other type, so this cast throws
        // ClassCastException.
        return (SDcardMgrSupportDelegate) delegate;
    }

    // 注册sd卡切换回调
    public boolean switchSDcard(SdcardManager.SdcardCallback sdcardRootCallback) {
        // Returns whatever the delegate's addCallback reports.
        return delegate.addCallback(sdcardRootCallback);
    }

    private String resolveRelative(String relativePath) {
        return delegate.resolvePath(relativePath);
    }

    public static String resolvePath(String relativePath) {
        return getInstance().resolveRelative(relativePath);
    }

    /**
     * 拼接完整路径：base + child，任一为空时返回 null。
     */
    public static String joinPath(String base, String child) {
        // Plain concatenation without a separator: "/mnt/x" and "/music" give "/mnt/x/music",
        // while "/mnt/x" and "music" give "/mnt/xmusic".
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(child)) {
            return null;
        }
        return base + child;
    }

    /** 将相对路径拼接到各候选存储卷根 */
    public List<String> buildCandidatePaths(String relativePath) {
        final ArrayList<String> out = new ArrayList<String>();
        // An empty relative path gives an empty list rather than null.
        if (TextUtils.isEmpty(relativePath)) {
            return out;
        }
        final ArrayList<String> roots = getRoots();
        int i = 0;
        while (i < roots.size()) {
            final String joined = joinPath(roots.get(i), relativePath);
            // Empty roots make joinPath return null, so those roots are left out of the list.
            if (joined != null) {
                out.add(joined);
            }
            i++;
        }
        return out;
    }

    private String currentRoot() {
        return delegate.getSdcardPath();
    }

    public static String getCurrentRoot() {
        return getInstance().currentRoot();
    }

    public ArrayList<String> getRoots() {
        return delegate.getSdcardPaths();
    }

    public static SDcardManager getInstance() {
        if (instance == null) {
            synchronized (SDcardManager.class) {
                if (instance == null) {
                    instance = new SDcardManager();
                }
            }
        }

        return instance;
    }

    // 解析文件目录
    public static String resolveFile(String relativePath) {
        // 得到正确的文件存储目录
        if (CommonConstants.sdcardDir == null) {
            // Used only while CommonConstants.sdcardDir is unset; once it is set, its path is
            // joined directly to the relative path.
            return resolvePath(relativePath);
        }
        return CommonConstants.sdcardDir.getPath() + relativePath;
    }

    ////////////////////////////////////////////////////////////////////////
    // 非前台进程代理类
    ////////////////////////////////////////////////////////////////////////
    public class SDcardMgrSupportDelegate extends SdcardManager {

        @Override
        protected void init(Context context) {

            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "::SDcardMgrSupport", "init begin " + "mCurrentSDcardRootPath : " + sdcardPath);
            }

            // Loads the saved root, with an empty string as the default so the fallback below can
            // detect that none was saved.
            sdcardPath = SharedPrefs.getDefaultSdcardPath("");

            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "::SDcardMgrSupport", "init1 " + "mCurrentSDcardRootPath : " + sdcardPath);
            }

            if (TextUtils.isEmpty(sdcardPath)) {
                sdcardPath = CommonConstants.defaultRoot;
                // Persists the fallback so later inits read the same root.
                saveCurrentRoot();
            }

            // Sends the root on every init, even when it came from preferences, so the foreground
            // process can sync.
            broadcastCurrentRoot();

            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "::SDcardMgrSupport", "init end " + "mCurrentSDcardRootPath:" + sdcardPath);
            }
        }

        private void broadcastCurrentRoot() {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "SDcardMgrSupport", "notifyFore begin");
            }

            // 通知前台进程
            Intent intent = new Intent("com.zaltatro.viper.action.support.get.current.sdcard");
            intent.putExtra("kugou_intent_sdcard_root", sdcardPath);
            BroadcastUtils.send(intent);
        }

        private boolean saveCurrentRoot() {
            // 保存当前sd卡路径
            return SharedPrefs.putString(sdcardPath);
        }

        /**
         * Switches only to a root that passes the scan-path check and differs from the current
         * one. The old root moves to subPath first. The order then is to save, notify local
         * callbacks and broadcast to the foreground process.
         */
        public boolean switchSDcard(String root, boolean sync) {
            if (DebugLog.enabled) {
                DebugLog.verbose(TAG + "::SDcardMgrSupport::", " === switchSDcard begin " + root + " ====");
            }

            if (StorageValidator.getInstance().isScanPath(root) && !root.equals(sdcardPath)) {
                subPath = sdcardPath;
                sdcardPath = root;

                saveCurrentRoot();

                notifyCallbacks(); // 通知回调

                broadcastCurrentRoot(); // 同步前台进程

                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG + "::SDcardMgrSupport::", "switch successed ");
                }

                return true;
            } else {

                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG + "::SDcardMgrSupport", "switchSDcard failed ; mCurrentSDcardRootPath " + sdcardPath + ", root " + root);
                }

                return false;
            }
        }

    }

    ////////////////////////////////////////////////////////////////////////
    // 前台进程
    ////////////////////////////////////////////////////////////////////////
    public class SDcardMgrForeDelegate extends SdcardManager {

        @Override
        protected void init(Context context) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "::SDcardMgrFore", "init begin");
            }

            super.init(context);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.viper.action.support.get.current.sdcard");
            BroadcastUtils.registerReceiver2(receiver, filter);

            if (DebugLog.enabled) {
                DebugLog.debug(TAG + "::SDcardMgrFore", "init end " + "mCurrentSDcardRootPath " + sdcardPath);
            }
        }

        class SdcardChangeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG + "MyBroadcastReceiver", "onReceiver action " + action);
                }

                // Other actions reaching this receiver are ignored.
                if ("com.zaltatro.viper.action.support.get.current.sdcard".equals(action)) {
                    // consume process changes sdcard
                    String supportSdcardRoot = intent.getStringExtra("kugou_intent_sdcard_root");
                    if (DebugLog.enabled) {
                        DebugLog.verbose(TAG + "MyBroadcastReceiver", "onReceiver supportRoot " + supportSdcardRoot);
                    }

                    // An empty root or the root already in use is ignored, so repeated broadcasts
                    // do not re-notify callbacks.
                    if (!TextUtils.isEmpty(supportSdcardRoot) && !supportSdcardRoot.equals(sdcardPath)) {
                        switchRoot(supportSdcardRoot);
                    }

                }
            }
        }

        /**
         * Built with the delegate, so init can register it.
         */
        final SdcardChangeReceiver receiver = new SdcardChangeReceiver();

        /**
         * Updates only this process's state and callbacks; unlike the support side it neither
         * saves nor broadcasts.
         */
        private void switchRoot(String root) {
            if (StorageValidator.getInstance().isScanPath(root)) {
                subPath = sdcardPath;
                sdcardPath = root;

                notifyCallbacks();

                if (DebugLog.enabled) {
                    DebugLog.debug(TAG + "MyBroadcastReceiver", "switchSDcard root " + root);
                }
            } else {

                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG + "MyBroadcastReceiver", "switchSDcard root false " + root);
                }
            }
        }
    }

}
