/*
 * Reacts to connectivity broadcasts by classifying the network as none, mobile or Wi-Fi. On every
 * such broadcast it disconnects DLNA and turns auto play off in the background. Only when the type
 * differs from the previous one does it go further: it may stop an empty background queue and
 * restart a playing FM stream 600 ms later. On mobile it may then stop that stream and broadcast
 * an offline or traffic-protection notice. It can also show a mobile-data tip, switching a DLNA
 * session to the local player. Finally it re-enables downloads, announces that the network is
 * available and starts a sync task on Wi-Fi.
 */
package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class ListenNetStateReceiver extends BroadcastReceiver {
    public static boolean netChangePending=false;
    public static boolean netListenActive=false;

    // 1: 无网络, 2: 移动网络, 3: WIFI
    private int mPreNetType;
    private int mCurNetType;

    /**
     * Stays true until the first broadcast that finds a connected type, so the mobile-data tip is
     * never shown for that first connection.
     */
    private boolean initialNetCheck=true;

    public ListenNetStateReceiver() {
        mPreNetType = 0;
        mCurNetType = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DebugLog.isDebug){
            DebugLog.log("DLNA", "netchange "+intent.getAction());
        }
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            try {
                DownloadFacade.resetDownloads();
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileNetworInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is tested first, so if both mobile and Wi-Fi report connected the type is
                // 2.
                if (mobileNetworInfo != null && mobileNetworInfo.isConnected()) {
                    mCurNetType = 2;
                }else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                    mCurNetType = 3;
                } else {
                    mCurNetType = 1;
                }
                if(DebugLog.isDebug)
                DebugLog.log("mCurNetType : " + mCurNetType + " mPreNetType : " + mPreNetType);
                // These steps run on every broadcast, even when the type has not changed.
                PlaybackServiceUtil.disconnectDlna();
                try{
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackServiceUtil.setAutoPlay(false);
                        }
                    });
                }catch (Error e){ }
                // Repeated broadcasts with the same type stop here, e.g. two Wi-Fi broadcasts in a
                // row do nothing past this point.
                if (mCurNetType == mPreNetType) {
                    return;
                } else {
                    mPreNetType = mCurNetType;
                }
                if (mCurNetType == 2 || mCurNetType == 3) {
                    // Stops the background player only with an empty queue and either Wi-Fi, or
                    // mobile with the service flag and traffic protection off.
                    if (PlaybackServiceUtil.isQueueEmpty() && (mCurNetType == 3 || (UserVipHelper.isServiceFlag() && !DisplayUtils.isTrafficProtected(context)))) {
                        PlaybackServiceUtil.stopInBackground();
                    }

                    if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                        // The runnable reads mCurNetType when it runs, 600 ms later, so a newer
                        // broadcast in between decides the mobile checks. It stops the stream
                        // again when the service flag is missing or traffic protection is on.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KGFmPlaybackServiceUtil.stopKGFm();
                                KGFmPlaybackServiceUtil.playKGFm();
                                if (mCurNetType == 2) {
                                    if (!UserVipHelper.isServiceFlag()) {
                                        KGFmPlaybackServiceUtil.stopKGFm();
                                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
                                        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.show_offline_dialog"));
                                    } else if (DisplayUtils.isTrafficProtected(KGCommonApplication.getContext())) {
                                        KGFmPlaybackServiceUtil.stopKGFm();
                                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
                                        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.traffic.protection"));
                                    }
                                }
                            }
                        }, 600);
                    }

                    if(!initialNetCheck && !CommonSettingPrefs.getInstance().isExitApp()){  // 已退出应用, 不提示台标
                        String netType = DisplayUtils.getNetworkType(context);
                        // The tip is shown only for the three mobile generation strings returned
                        // by getNetworkType; any other value shows nothing.
                        if("2G".equals(netType) || "3G".equals(netType)|| "4G".equals(netType)){
                            KGCommonApplication.showMsg(context.getString(com.zaltatro.common.R.string.show_2g_3g_tips));
                            if(PlaybackServiceUtil.isDlnaConnected()){
                                KGCommonApplication.showLongMsg(context.getString(com.zaltatro.common.R.string.info_play_dlan_device_lost));
                                PlaybackServiceUtil.switchToLocalPlayer();
                                if(DebugLog.isDebug){
                                    DebugLog.log("DLnaPlayerManager", "ListenNetStateReceiver PlaybackServiceUtil.switchToLocalPlayer");
                                }
                            }
                        }
                    }

                    // Reached only for mobile or Wi-Fi, so a change to no network leaves downloads
                    // and initialNetCheck as they were.
                    DownloadFacade.setNetworkEnabled(true);
                    initialNetCheck = false;
                }
                // Sent on any changed type, including 1, whenever isNetworkAvailable reports true.
                if(DisplayUtils.isNetworkAvailable(context)){
                    BroadcastUtils.send(new Intent("com.zaltatro.android.action.ACTION_NET_LISTEN_SUCCESS"));
                }
                if (mCurNetType == 3){
                    BackgroundServiceUtil.startSyncTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
