/*
 * Broadcast receiver that, on each broadcast, classifies the active network and records the result
 * in RecordEventMessage's shared maps under the key WIFI. The classifier returns "1" for Wi-Fi,
 * "0" for mobile data and "2" for anything else, including no service or no active network.
 */
package cn.com.pridevel.mobile.tracking.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.pridevel.mobile.tracking.api.RecordEventMessage;

import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(code = 0x50)
public class NetType extends BroadcastReceiver {
    static {
        SdkInitializer.init();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String net = this.getNetworkConnectionType(context);
        RecordEventMessage.deviceInfoParams.put("WIFI",net);
        // The time goes into a separate map under the same key, so each stored network value is
        // paired with the moment it was refreshed.
        RecordEventMessage.updateInfoParams.put("WIFI", System.currentTimeMillis());
    }

    /**
     * 获取当前网络
     */
    public String getNetworkConnectionType(Context context) {
        NetworkInfo mNetworkInfo;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is reported the same way as having no connection.
        if (manager == null) {
            return "2";
        }
        mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {


            // A network that is available but neither Wi-Fi nor mobile, for example Ethernet,
            // falls through to "2".
            if (NetworkMonitor.getType(mNetworkInfo) == ConnectivityManager.TYPE_WIFI) {
                return "1";
            } else if (NetworkMonitor.getType(mNetworkInfo) == ConnectivityManager.TYPE_MOBILE) {
                return "0";
            }

        }
        return "2";
    }
}
