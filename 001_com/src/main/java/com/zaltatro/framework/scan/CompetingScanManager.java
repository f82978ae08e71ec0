/*
 * Debounces file-scan requests per path on a background HandlerThread. Each detection schedules a
 * scan 500 ms later and cancels any scan still waiting for the same path. The handler thread adds
 * the file to the library and refreshes the local audio list when the add succeeds. release stops
 * the thread and clears the singleton, so the next getInstance builds a fresh thread and handler.
 */
package com.zaltatro.framework.scan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class CompetingScanManager {
    private volatile static CompetingScanManager instance;
    HandlerThread scanThread;
    /**
     * Maps each path to one String instance, which is used as msg.obj. removeMessages compares obj
     * by identity, so reusing that instance is what lets a new detection cancel the earlier
     * message. Example: a file closed twice within 500 ms yields one scan.
     */
    HashMap<String, String> pendingPaths;
    Handler handler;
    CompetingMusicObserver.ScanListener listener;
    public static CompetingScanManager getInstance(){
        if(instance==null){
            instance = new CompetingScanManager();
        }
        return  instance;
    }
    private CompetingScanManager(){
        initHandler();
        // One listener is shared by every observer this manager creates, so all detections feed
        // scheduleScan.
        listener = new CompetingMusicObserver.ScanListener() {
            @Override
            public void onFileDetected(String path) {
                scheduleScan(path);
            }
        };
    }

    public CompetingMusicObserver createObserver(String path){
        return new CompetingMusicObserver(path,listener);
    }

    private void initHandler(){
        scanThread = new HandlerThread("scan");
        scanThread.start();
        pendingPaths = new HashMap<>();
        handler = new Handler(scanThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what ==1002){
                    String path = (String) msg.obj;
                    if (DebugLog.DEBUG) {
                        DebugLog.d("CompetingMusicObserver",
                                "开始扫描：" + path);
                    }

                    // A result of zero or more counts as success; only then is the local audio
                    // list refreshed.
                    long song_id = CommonServiceUtil2.addFileLong(path, true, true);
                    if(song_id >= 0){
                        if (DebugLog.DEBUG) {
                            DebugLog.d("CompetingMusicObserver",
                                    "扫描成功" + path);
                        }
                        LocalMusicManager.refreshLocalAudiosNow();
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.d("CompetingMusicObserver",
                                "扫描结束：" + path);
                    }

                }
            }
        };
    }



    public void scheduleScan(String path){
        Message msg = Message.obtain();
        msg.what = 1002;
        if(!pendingPaths.containsKey(path)){
            pendingPaths.put(path,path);
        }
        msg.obj = pendingPaths.get(path);
        if (DebugLog.DEBUG) {
            DebugLog.d("CompetingMusicObserver",
                    "发送扫描：" + path);
        }

        if(msg.obj!=null){
            if (DebugLog.DEBUG) {
                DebugLog.d("CompetingMusicObserver",
                        "removemessage扫描：" + path);
            }

            handler.removeMessages(1002,msg.obj);
        }

        handler.sendMessageDelayed(msg,500);
    }

    /** Drops the detected files' scans still waiting, where a manager runs. */
    static void clearPendingScans(){
        CompetingScanManager manager = instance;
        if(manager!=null){
            manager.handler.removeMessages(1002);
        }
    }

    public void release(){
        try{
            handler.removeMessages(1002);
            if(scanThread!=null){
                scanThread.quit();
            }
            // With the instance cleared, a later getInstance creates a new manager rather than
            // reusing the quit thread.
            CompetingScanManager.instance = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
