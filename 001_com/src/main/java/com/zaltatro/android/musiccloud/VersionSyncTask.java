/*
 * Fetches the cloud info once and posts a VersionSyncEvent when the request returns status 1.
 * MusicCloudManager's versionSyncing flag is set before the request and cleared after it. A run
 * that starts while the flag is set returns at once, and a failed or null result posts nothing.
 */
package com.zaltatro.android.musiccloud;

import com.zaltatro.android.musiccloud.bean.VersionSyncEvent;
import com.zaltatro.android.musiccloud.procotol.CloudInfoProtocol;
import com.zaltatro.android.musiccloud.procotol.CloudInfoProtocol.CloudInfoResult;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

public class VersionSyncTask implements Runnable {

    @Override
    public void run() {
        if (MusicCloudManager.getInstance().isVersionSyncing())
            return;

        DebugLog.logInfo("MusicCloudManager", "start sync version");
        MusicCloudManager.getInstance().setVersionSyncing(true);
        CloudInfoResult cloudInfoResult = new CloudInfoProtocol().fetchCloudInfo();
        if (cloudInfoResult != null && cloudInfoResult.status == 1) {
            DebugLog.logInfo("MusicCloudManager", "sync version success and post event");
            EventBus.getDefault().post(new VersionSyncEvent());
        }
        MusicCloudManager.getInstance().setVersionSyncing(false);
    }
}
