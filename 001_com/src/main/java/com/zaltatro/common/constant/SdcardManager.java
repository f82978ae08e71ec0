/*
 * Holds the current storage root path and the listeners told when it changes. Subclasses call init
 * to load the saved path, and call notifyCallbacks after changing sdcardPath or subPath.
 * resolvePath builds full paths on that root.
 */
package com.zaltatro.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.preferences.SharedPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class SdcardManager {
    private static String TAG = "IKGSDcardMgr";
    protected String sdcardPath;
    private final List<SdcardCallback> callbacks = new ArrayList<SdcardCallback>();
    protected String subPath = "";

    public SdcardManager() {
    }

    protected void init(Context context) {
        if (DebugLog.isDebug)
            DebugLog.e(TAG, "init begin " + this.sdcardPath);
        // access to default sdcard path
        this.sdcardPath = SharedPrefs.getDefaultSdcardPath("");
        if (DebugLog.isDebug)
            DebugLog.e(TAG, "init1 " + sdcardPath);

        if (TextUtils.isEmpty(this.sdcardPath))
            sdcardPath = CommonConstants.defaultSdcardPath;
        if (DebugLog.isDebug)
            DebugLog.e(TAG, "init2 " + sdcardPath);
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public ArrayList<String> getSdcardPaths() {
        return StorageValidator.getInstance().getScanPaths();
    }

    /**
     * Appends path with no separator, so root '/sdcard' and '/music' give '/sdcard/music'. A null
     * path gives null. Before init, sdcardPath is null and the result starts with 'null'.
     */
    public String resolvePath(String path) {
        if (null != path) {
            return sdcardPath + path;
        } else {
            if (DebugLog.isDebug)
                DebugLog.warn(TAG, "getCurrentSDcardPath failed path " + path);
        }

        return null;
    }

    /**
     * Rejects null and any callback equal to one already held; returns true only when the callback
     * was added.
     */
    public boolean addCallback(SdcardCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            return callbacks.add(callback);
        }
        return false;
    }

    /**
     * Passes the current root and subPath, which stays empty unless a subclass sets it.
     */
    protected void notifyCallbacks() {
        for (SdcardCallback callback : callbacks) {
            if (callback != null)
                callback.onPathChanged(sdcardPath, subPath);
        }
    }

    public interface SdcardCallback {
        void onPathChanged(String newPath, String appendPath);
    }
}
