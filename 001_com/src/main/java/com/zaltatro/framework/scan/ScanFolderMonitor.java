/*
 * Keeps one CompetingMusicObserver per configured folder that the user has not excluded or
 * ignored. folderList is computed once at construction and watched by startMonitoring.
 * refreshMonitors stops the given paths and then watches every current folder not already
 * observed; if no observer is left, it releases the shared scan manager. stopMonitoring stops all
 * observers and releases the manager.
 */
package com.zaltatro.framework.scan;

import android.content.Context;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ScanFolderMonitor {
    public static ScanFolderMonitor instance;
    String logTag = ScanFolderMonitor.class.getSimpleName();
    Context context = KGCommonApplication.getContext();
    /**
     * Fixed at construction; later configuration changes reach the observers only through
     * refreshMonitors. The cast in the constructor holds because getCompetitorPaths builds an
     * ArrayList.
     */
    ArrayList<String> folderList = new ArrayList<>();
    //当前的监听器
    HashMap<String, CompetingMusicObserver> observers = new HashMap<>();
    ScanUtil scanUtil = ScanUtil.getInstance(context);

    private ScanFolderMonitor() {
        folderList = (ArrayList<String>) getCompetitorPaths();
    }

    public static ScanFolderMonitor getInstance() {

        if (instance == null) {
            instance = new ScanFolderMonitor();
        }
        return instance;
    }

    public void startMonitoring() {
        if(DebugLog.DEBUG) {
            DebugLog.e(logTag, "开始监控文件夹");
        }

        for(int i = 0;folderList!=null && i<folderList.size();i++) {
            watchFolder(folderList.get(i));
        }
    }


    /**
     * Returns the configured folder keys minus the excluded and ignored sets. Example: config {A,
     * B, C}, excluded {B}, ignored {C} gives [A].
     */
    public List<String> getCompetitorPaths() {
        List<String> fblackpath = new ArrayList();
        ScanUtil scanUtil = this.scanUtil;
        Map<String, String> excludeLists = ScanUtil.getConfigFolders();
        HashSet<String> excluded = AudioPlaybackUtils.getExcludedFolders(context);
        HashSet<String> ignored = AudioPlaybackUtils.getIgnoredFolders(context);
        for (String key : excludeLists.keySet()) {
            if(!excluded.contains(key) && !ignored.contains(key)){
                fblackpath.add(key);
                if(DebugLog.DEBUG){
                    DebugLog.d(logTag,"competitor path:"+key);
                }
            }
        }
        return fblackpath;
    }
    //停止文件夹监控，调用quitHandler
    public void refreshMonitors(List<String> currentPaths){
        stopMonitors(currentPaths);
        List<String> competitorPaths = getCompetitorPaths();
        for(String path:competitorPaths){
            if(!observers.containsKey(path)){
                watchFolder(path);
            }
        }
        if(observers.size()==0){
            CompetingScanManager.getInstance().release();
            if(DebugLog.DEBUG) {
                DebugLog.e(logTag, "全部竞品被停止监听:调用quitHandler");
            }
        }
    }
    /**
     * Paths without an observer are skipped.
     */
    private void stopMonitors(List<String> currentPaths){
        for(String competitor: currentPaths){
            if(observers.containsKey(competitor)){
                CompetingMusicObserver observer = observers.get(competitor);
                observer.stopWatching();
                observers.remove(competitor);
                if(DebugLog.DEBUG) {
                    DebugLog.e(logTag, "停止监听:" + competitor);
                }
            }
        }
    }
    private void watchFolder(String folder) {
        // Calling getInstance here after a release re-creates the scan manager and its thread.
        CompetingMusicObserver observer = CompetingScanManager.getInstance().createObserver(folder);
        observer.startWatching();
        observers.put(folder, observer);

        if(DebugLog.DEBUG) {
            DebugLog.e(logTag, "开始监听文件夹:" + folder);
        }

    }

    public void stopMonitoring(){
        // Iterates over a copy so removing from observers does not disturb the iteration. Each
        // entry is removed by folderPath, which equals its key because watchFolder stores it under
        // the same string.
        List<CompetingMusicObserver> current = new ArrayList<>(observers.values());
        for(int i = 0;i<current.size();i++){
             CompetingMusicObserver observer = current.get(i);
            if(observer!=null){
                observer.stopWatching();
                observers.remove(observer.folderPath);
                if(DebugLog.DEBUG) {
                    DebugLog.e(logTag, "停止监控文件夹："+i);
                }

            }
        }
        
        CompetingScanManager.getInstance().release();
    }





}
