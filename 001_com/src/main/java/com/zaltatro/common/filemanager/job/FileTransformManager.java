/*
 * Runs transform tasks that feed a source, given by targetKey, through a RecordManager which saves
 * it as a WAV file at outPath, keeping each task in a map keyed by outPath. checkCache creates and
 * starts a task, then a two-second polling chain reads the recorder's progress and passes it to
 * the DownloadEngine callback. The recorder's completion or error callback reports the outcome,
 * destroys the recorder and removes the map entry; onTaskError only marks the task stopped, so
 * those callbacks report nothing. setCallback must be called before any task is created, since the
 * callback is used without a null check.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.ProgressListener;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.manager.RecordManager;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Desc 文件转换管理器
 */
public class FileTransformManager implements ProgressListener{
    private DownloadEngine callback;

    /**
     * 执行任务队列
     * K:outPath  V:TransformTask
     */
    private HashMap<String, TransformTask> tasks = new HashMap<>();

    public FileTransformManager() {
        // The directory is used only here: it is created if missing, otherwise emptied, so
        // constructing a manager wipes whatever it held.
        String tempTransDir = CommonConstants.tempTransDir;
        if (TextUtils.isEmpty(tempTransDir)) {
            tempTransDir = SDcardManager.resolveFile("/viper/down_c/temptrans/");
        }
        //如果　tempTransDir　目录不存在，先将　tempTransDir　创建出来
        //如果　tempTransDir　目录存在，清空当前的目录,该目录下的东西
        if (!FileUtils.exists(tempTransDir)) {
            FileUtils.makeDir(tempTransDir);
        } else {
            FileUtils.clearDir(tempTransDir);
        }
    }

    public void setCallback(DownloadEngine callback) {
        this.callback = callback;
    }

    /**
     * 新建一个转换任务, 创建成功后以 {outPath} 为键加入任务表
     * @param outPath   输出文件
     * @param targetKey   目标文件
     */
    @Override
    public boolean checkCache(@IntRange(from = Long.MIN_VALUE) long seq, String outPath, String targetKey) {
        synchronized (tasks) {
            // createTask starts the recorder while the map lock is held, so onTaskError and
            // progress polling wait until start returns.
            TransformTask task = createTask(seq, outPath, targetKey);
            if (task != null) {
                tasks.put(outPath, task);
                if (DebugLog.enabled) {
                    DebugLog.i("FileTransformManager", "create Transform task " + outPath + " " + targetKey);
                }
                // Polling begins only for a task that started; a failed start has already
                // destroyed its recorder.
                scheduleProgress(outPath);
                return true;
            }
        }

        if (DebugLog.enabled) {
            DebugLog.i("FileTransformManager", "Transform task failed " + outPath + " " + targetKey);
        }

        return false;
    }

    //停止当前解码的任务
    @Override
    public void onTaskError(String outPath, String targetKey) {
        synchronized (tasks) {
            // The entry stays in the map; it is removed only when the recorder's completion or
            // error callback runs.
            final TransformTask task = tasks.get(outPath);
            //终止当前解码
            if (task != null) {
                if (DebugLog.enabled) {
                    DebugLog.i("FileTransformManager", "onStopTransform: " + outPath);
                }
                task.stop();
            }
        }
    }

    //新建一个解码任务
    private TransformTask createTask(@IntRange(from = Long.MIN_VALUE) long seq, String outPath, String targetKey) {
        TransformTask transformTask = new TransformTask();
        if (transformTask.start(seq, outPath, targetKey)) {
            return transformTask;
        }
        return null;
    }

    private void removeTask(String outPath) {
        synchronized (tasks) {
            tasks.remove(outPath);
            if (DebugLog.enabled) {
                DebugLog.i("FileTransformManager", "removeTask: " + outPath);
            }
        }
    }

    private void scheduleProgress(String outPath) {
        //两秒后回调一次进度信息
        ThreadUtil2.postDelayed(() -> reportProgress(outPath), 2000, TimeUnit.MILLISECONDS);
    }

    //每隔两秒来更新一次进度
    private void reportProgress(String outPath) {
        String targetKey;
        int progress;
        synchronized (tasks) {
            if (!tasks.containsKey(outPath)) {
                return;
            }
            TransformTask task = tasks.get(outPath);
            if (task == null || task.stopped) {
                return;
            }
            RecordManager player = task.player;
            if (player == null) {
                return;
            }
            targetKey = task.targetKey;
            // Progress is read under the lock but the callback runs after it is released, so the
            // engine's handler never runs while holding the map.
            progress = player.getProgress();
            if (DebugLog.enabled) {
                DebugLog.d("FileTransformManager", "mOutPath:" + task.outPath + ", currentThread:" + Thread.currentThread().getId() + ", progress: " + player.getProgress());
            }
        }
        callback.onTransformProgress(targetKey, outPath, progress);
        //每隔两秒回调当前的进度信息。
        scheduleProgress(outPath);
    }

    /**
     * Builds comma-prefixed diagnostic tokens about path for error messages, and may create
     * missing parent directories and a probe file as a side effect. An existing regular file
     * yields ",cacheSize:<length>"; a missing file under an existing directory yields
     * ",createSucc"; a missing parent that mkdirs creates yields ",dirMiss,createSucc".
     */
    private static String describeFile(String path) {
        StringBuilder buf = new StringBuilder();
        File file = new File(path);
        if(file.exists()) {
            if(file.isDirectory()) {
                buf.append(",existDir");
            }else{
                buf.append(",cacheSize:");
                buf.append(file.length());
            }
        }else{
            File parent = file.getParentFile();
            if (parent == null) {
                buf.append(",noParent:");
                buf.append(path);
                return buf.toString();
            }
            if(!parent.exists()){
                buf.append(",dirMiss");
                //如果文件parent不存在先将parent文件创建出来
                try{
                    if(!parent.mkdirs()){
                        buf.append(",mkdirFail");
                        return buf.toString();
                    }
                }catch (Throwable t){
                    buf.append(",mkdirFail:");
                    buf.append(t.getMessage());
                    return buf.toString();
                }
            }else if (parent.isFile()){
                buf.append(",dirIsFile");
                return buf.toString();
            }

            try{
                //如果文件的parent存在，但是文件本身不存在，创建当前文件
                if(!file.createNewFile()){
                    buf.append(",createFile");
                    return buf.toString();
                }else{
                    buf.append(",createSucc");
                }
            }catch (Throwable t){
                buf.append(",createFail:");
                buf.append(t.getMessage());
                return buf.toString();
            }

            try{
                // The probe file is deleted again and any failure to delete is ignored.
                file.delete();
            }catch (Throwable t){

            }
        }
        return buf.toString();
    }

    class TransformTask implements KGPlayer.Listener{

        /**
         * outPath  输出文件
         */
        private String outPath;
        /**
         * targetKey 目标文件
         */
        private String targetKey;
        /**
         * Written by stop() on the caller's thread and read in recorder callbacks, hence volatile.
         */
        private volatile boolean stopped;
        private PlayerSession dataSource = new PlayerSession();
        /**
         * Becomes null after destroy; readers copy it to a local before use.
         */
        private RecordManager player = RecordManager.create();

        TransformTask() {
            player.setListener(this);
        }

        void ensureParentDir(String filePath) {
            try {
                //如果当前的目标文件的parent不存在，先将parent文件建出来
                File parentFile = new File(filePath).getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns false if startRecord reports a nonzero code, after destroying the recorder; on
         * success it reports onTransformCreated(seq) and pauses the recorder before returning
         * true.
         */
        boolean start(@IntRange(from = Long.MIN_VALUE) long seq, String transformOut, String transformTarget) {
            this.outPath = transformOut;
            this.targetKey = transformTarget;
            //确保输出文件的父目录存在
            ensureParentDir(transformOut);
            //设置输出文件的访问权限
            FileUtils.setAccess(new File(transformOut), 12);
            //当前的音频录制
            AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
            audioTypeInfo.setSaveToWavFile(transformOut, 1);
            audioTypeInfo.setSampleFormat(1);
            audioTypeInfo.setSleepMsPerSecond(100);
            audioTypeInfo.firstCacheSize = 250;
            audioTypeInfo.totalCacheSize = 1000;
            // 双耳震撼开关
            audioTypeInfo.setViperNaturalSoundEnable(true);
            dataSource.setHandle(seq);
            dataSource.setUrl(transformTarget);
            int error = player.startRecord(dataSource, audioTypeInfo);
            //播放失败
            if (error != 0) {
                if (DebugLog.enabled) {
                    DebugLog.w("FileTransformManager", "Transform mSavePcmManager setDataSource " + error);
                }
                destroy();
                return false;
            }
            callback.onTransformCreated(seq);
            player.pause();
            return true;
        }

        /**
         * Only flags the task and resumes the recorder; when a completion or error callback later
         * arrives, the stopped flag skips its report but its finally block still destroys the
         * recorder and removes the task.
         */
        void stop() {
            stopped = true;
            RecordManager current = player;
            if (current != null) {
                current.resume();
            }
        }

        public void destroy() {
            if (DebugLog.enabled) {
                DebugLog.i("FileTransformManager", "do destroy: " + player);
            }
            RecordManager current = player;
            if (current != null) {
                current.release();
                // The listener is cleared after release so any late callback no longer reaches
                // this task.
                player.setListener(null);
                player = null;
            }
        }

        @Override
        public void onCompletion(KGPlayer kgPlayer) {
            try {
                if (stopped) {
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.i("FileTransformManager", "onCompletion: " + outPath);
                }
                //回调播放的最终信息
                callback.onTransformProgress(targetKey, outPath, 10000);
                //回调具体解码的最终结果
                callback.onTransformFinish(targetKey, outPath,true, "");
            } finally {
                destroy();
                removeTask(outPath);
            }
        }

        @Override
        public void onError(KGPlayer kgPlayer, int type, int error) {
            try {
                if (stopped) {
                    return;
                }
                int state = currentProgress();
                // For type 5, error 7 and state 3 the message is "error(5, 7, 3)"; a state of 0 or
                // less is left out, giving "error(5, 7)".
                String message = "error(" + type + ", " + error + (state > 0 ? ", " + state : "") + ")";
                // Only this type and error pair gets file diagnostics appended; any exception from
                // describeFile is swallowed so the error is still reported.
                if (type == 24 && error == -3001) {
                    try {
                        message += describeFile(outPath);
                    } catch (Throwable e) {
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.w("FileTransformManager", "onError\uff1a " + message + ", mOutPath: " + outPath);
                }
                callback.onTransformFinish(targetKey, outPath,false, message);
            } finally {
                destroy();
                removeTask(outPath);
            }
        }

        /**
         * Returns the recorder's getState value, or 0 once destroy has cleared the recorder.
         */
        private int currentProgress() {
            RecordManager current = player;
            if (current != null) {
                return current.getState();
            }
            return 0;
        }

        /**
         * Progress is taken by polling in reportProgress, so this callback is left empty.
         */
        @Override
        public void onProgress(KGPlayer kgPlayer, int progress) {

        }

        @Override
        public void onInfo(KGPlayer kgPlayer, int what, int extra, String info) {

        }

        @Override
        public void onStart(KGPlayer kgPlayer) {

        }

        @Override
        public void onPrepared(KGPlayer kgPlayer) {

        }

        @Override
        public void onSeek(KGPlayer kgPlayer, int what, int extra) {

        }
    }
}
