package com.zaltatro.common.filemanager.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadNetworkHelper;
import com.zaltatro.common.trafficstat.TrafficRecorder;

/**
 * The background service's receiver for network, proxy and power changes: it sets the download
 * engine's network and proxy settings anew.
 */
public class FileServiceReceiver extends BroadcastReceiver {

    private final Context context;
    private final DownloadEngine engine;
    private final TrafficRecorder trafficRecorder;

    public FileServiceReceiver(Context context, DownloadEngine engine, TrafficRecorder trafficRecorder) {
        this.context = context;
        this.engine = engine;
        this.trafficRecorder = trafficRecorder;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            DownloadNetworkHelper.applyNetworkProxy(engine);
            if (trafficRecorder != null) {
                trafficRecorder.reload();
            }
        } else if ("com.zaltatro.viper.action_unicom_available".equals(action)
                || "com.zaltatro.android.action_unicom_is_proxyon".equals(action)
                || "android.intent.action.PROXY_CHANGE".equals(action)) {
            DownloadNetworkHelper.applyProxyConfig(engine);
        }
    }
}
