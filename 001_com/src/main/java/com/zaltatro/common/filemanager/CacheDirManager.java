/*
 * Recovers downloads whose temporary file cannot be written by moving them to another cache
 * directory or storage volume. A lazily built singleton keeps a list of candidate cache
 * directories: two under the current storage root, the public music directory and the app's
 * external music directory. It rebuilds that list whenever the storage callback reports a new
 * path. handleDownloadError counts attempts per file id and picks a recovery by fail code.
 * applySwitch then either accepts the existing path or rewrites the job's temp path, stopping and
 * restarting the job, and writes a diagnostic message into the state info. getDownloadPath and
 * processUnwritableTarget offer a writable folder to the user through a dialog reached by
 * reflection.
 */
package com.zaltatro.common.filemanager;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CachePaths;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.constant.StorageRootChecker.StorageVolume;
import com.zaltatro.common.constant.StorageValidator;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.job.FileDownloadJob;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StatisticsManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件错误统一入口
 */
public class CacheDirManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile CacheDirManager instance = null;

    /**
     * Full candidate cache directories in the order pickWritableDir probes them. Readers and
     * initCacheDirs both synchronize on this list, so a rebuild cannot interleave with a snapshot.
     */
    public final List<String> cacheDirs = new Vector();
    /**
     * Parent music folders without the cache subfolder; getDownloadPath probes these when no
     * storage volume is found writable.
     */
    public final ArrayList<String> cacheRootDirs = new ArrayList<String>();

    /**
     * Attempts per file id. A missing entry becomes 0 on the first call, then 1, 2 and 3 on later
     * calls; a call that finds 3 stored is refused. So four attempts are handled and the fifth
     * returns false.
     */
    private final HashMap<Long, Integer> tryCounts = new HashMap<Long, Integer>();

    private String defaultCacheDir;// 默认缓存目录

    public String publicCacheDir;// 公共缓存目录（卸载不掉）
    public boolean hasPublicDir = false;
    public String externalCacheDir;
    public boolean hasExternalDir = false;// 外部分区的外部缓存目录
    /**
     * Volume switches across all jobs. switchToSdcard refuses once this exceeds 4, and nothing
     * here decrements it, so at most five switches are tried.
     */
    private int switchCount = 0;

    /**
     * Time of the latest handled error when statistics are enabled, else -1. applySwitch reports
     * it only when positive, and recordSwitchStats sends it with the stats.
     */
    private long switchTime = -1;

    /**
     * The list is built before the callback is registered, so later root changes rebuild it
     * against the new root.
     */
    private CacheDirManager() {
        initCacheDirs();
        SDcardManager.getInstance().switchSDcard(new SdcardManager.SdcardCallback() {

            @Override
            public void onPathChanged(String rootPath, String subPath) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("FileErrorMgron" + "SwitchSDcard", "rootPath " + rootPath);
                }
                initCacheDirs();
            }
        });
    }

    public static CacheDirManager getInstance() {
        if (instance == null) {
            synchronized (CacheDirManager.class) {
                if (instance == null) {
                    instance = new CacheDirManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds cacheDirs while holding its lock. If anything throws, the rebuild stops and keeps
     * only the entries already added. defaultCacheDir is refreshed here too, so it follows the
     * current root.
     */
    private void initCacheDirs() {
        synchronized (this.cacheDirs) {
        this.cacheDirs.clear();
        try {
            String rootPath = SDcardManager.getCurrentRoot();
            this.cacheDirs.add(rootPath + CachePaths.downCacheDirs[0]);
            this.cacheDirs.add(rootPath + CachePaths.downCacheDirs[1]);
            this.defaultCacheDir = SDcardManager.resolvePath("/viper/down_c/default/");

            // 公共缓存目录
            File piFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (piFile != null) {
                // mkdirs runs first because the public music directory may not exist yet. It is
                // used only if it exists afterwards.
                piFile.mkdirs();
                if (piFile.exists()) {
                    this.publicCacheDir = piFile.toString() + "/kugou_down_c/";
                    this.cacheDirs.add(this.publicCacheDir);
                    // 原始缓存文件：默认外部第一分区的公共目录
                    cacheRootDirs.add(piFile.toString());
                    this.hasPublicDir = true;

                }
            }

            // 应用专属的外部音乐目录
            File peFile = KGCommonApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            // getExternalFilesDir returns null when shared storage is unavailable, and then the
            // app-specific entry is skipped.
            if (peFile != null) {
                this.externalCacheDir = peFile.toString() + "/kugou_down_c/";
                this.cacheDirs.add(this.externalCacheDir);
                cacheRootDirs.add(peFile.toString());
                this.hasExternalDir = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * Returns true only when a new location was applied to the job. Null arguments or an empty
     * temp path return false without using up an attempt.
     */
    public boolean handleDownloadError(DownloadEngine downloadEngine, FileDownloadJob fileJob, DownloadStateInfo downloadInfo) {
        if (downloadEngine == null || fileJob == null || downloadInfo == null) {
            return false;
        }
        String tmpPath = fileJob.getTmpPath();
        if (TextUtils.isEmpty(tmpPath)) {
            return false;
        }

        boolean result = false;

        Long fileId = fileJob.getFileId();
        Integer tryNum = this.tryCounts.get(fileId);
        if (tryNum == null) {
            tryNum = -1;
        } else if (tryNum >= 3) {
            downloadInfo.setMessage("tryNum:" + tryNum + "; no need try");

            if (DebugLog.isDebug) {
                DebugLog.error("FileErrorMgrprocessError", fileJob.getUrlParam() + " " + fileJob.getFileId() + "尝试次数 " + tryNum + "不再尝试");
            }
            return false;
        }
        tryNum++;
        this.tryCounts.put(fileId, tryNum);

        // switchTime is taken before the recovery runs, so the message and the stats share one
        // timestamp.
        if (StatisticsManager.enabled) {
            switchTime = System.currentTimeMillis();
        } else {
            switchTime = -1;
        }

        // Only fail codes 104 and 115 lead to a recovery. Any other code still uses up an attempt
        // and returns false.
        int failCode = downloadInfo.getFailCode();
        switch (failCode) {
            case 104:
                // For 104 the errno from the state info decides. The listed errnos look for a new
                // directory; any other errno leaves result false.
                int failCodeErr = downloadInfo.getErrorNo();
                switch (failCodeErr) {
                    case 2: //ENOENT(2, "No such file or directory")
                    case 16://EBUSY(16, "Device or resource busy")
                    case 13://EACCES(13, "permission denied")
                    case 20://ENOTDIR(20, "Not a directory");
                    case 122://磁盘满，EDQUOT(122, "Quota exceeded")
                    case 30:// EROFS 
                        TryDirInfo tdi1 = resolveCacheDir(downloadEngine, fileJob, downloadInfo);
                        tdi1.tryNum = tryNum;
                        result = applySwitch(downloadEngine, tdi1, fileJob, downloadInfo);
                        // Stats are recorded after applySwitch, so the stats text is appended to
                        // the diagnostic message instead of being overwritten by it.
                        this.recordSwitchStats(downloadInfo, result);
                    default:
                        break;
                }

                break;
            case 115:
                // Code 115 goes straight to a volume switch. A null result means the switch budget
                // is used up, and the method returns false.
                TryDirInfo tdi2 = switchToSdcard(downloadEngine, fileJob, downloadInfo);
                if (tdi2 != null) {
                    result = applySwitch(downloadEngine, tdi2, fileJob, downloadInfo);
                }
                break;
            default:
                break;

        }
        return result;
    }

    /**
     * Tries, in order: recreating the original parent (code 1), the default directory (code 2),
     * then the first writable candidate (code 3, or -1 if none). Only on -1 is a volume switch
     * tried; its code and dir replace the result, or -1 stays when the switch budget is spent. It
     * never returns null because pickWritableDir always returns an object.
     */
    private TryDirInfo resolveCacheDir(DownloadEngine downloadEngine, FileDownloadJob fileJob, DownloadStateInfo downloadInfo) {

        String tmpPath = fileJob.getTmpPath();

        CachePathHelper cacheHelper = new CachePathHelper(tmpPath);

        String parentPath = cacheHelper.getParentPath();
        String fileName = cacheHelper.getFileName();
        if (!TextUtils.isEmpty(parentPath)) {
            // The trailing separator lets tryDefaultDir compare the parent with defaultCacheDir,
            // and gives the form updateDownloadDir expects when appending a file name.
            parentPath = parentPath + File.separator;
        }

        TryDirInfo tdi = this.tryCreateDir(parentPath, fileName);
        if (tdi == null) {
            tdi = this.tryDefaultDir(parentPath, fileName);
        }

        if (tdi == null) {
            tdi = this.pickWritableDir(fileName, this.cacheDirs);
        }
        if (tdi.code == -1) {
            TryDirInfo tdi2 = this.switchToSdcard(downloadEngine, fileJob, downloadInfo);
            if (tdi2 != null) {
                tdi.code = tdi2.code;
                tdi.dir = tdi2.dir;
            }
        }
        return tdi;
    }

    /**
     * Returns null once the budget is spent. Otherwise the result has code -2 unless every step
     * succeeds: a writable volume is found, its download directory is filled, the job is moved and
     * the flag for the volume root is set. Then the code becomes 4 and dir becomes the new root.
     * On success the cache list is rebuilt and the old temp file and both its info files are
     * deleted.
     */
    private TryDirInfo switchToSdcard(DownloadEngine downloadEngine, FileDownloadJob fileJob, DownloadStateInfo downloadInfo) {

        if (this.switchCount > 4) {
            return null;
        }
        switchCount++;
        String tmpPath = fileJob.getTmpPath();

        CachePathHelper cacheHelper = new CachePathHelper(tmpPath);

        TryDirInfo tdi = new TryDirInfo();
        tdi.fileName = cacheHelper.getFileName();

        tdi.code = -2;

        StorageVolume mv = StorageValidator.findWritableVolume(tmpPath, StorageValidator.getInstance().getVolumes());
        if (mv != null) {
            String rootPath = StorageValidator.fillDownloadDir(mv);
            if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(tdi.fileName)) {
                if (this.updateDownloadDir(downloadEngine, fileJob, rootPath, tdi.fileName)) {
                    if (CommonServiceUtil2.setFlagForKey(mv.rootPath, false)) {
                        this.initCacheDirs();
                        FileUtils.deleteFile(tmpPath);
                        FileUtils.deleteFile(tmpPath + ".info");
                        FileUtils.deleteFile(infoFilePath(tmpPath));
                        tdi.code = 4;
                        tdi.dir = rootPath;
                    }
                }
            }
        }

        return tdi;
    }

    /**
     * Probes real writability instead of trusting permissions. It creates the directory, creates a
     * file named with the current milliseconds inside it, then deletes that file. The result is
     * true only if createNewFile returned true; an empty path or an IOException gives false.
     */
    public static boolean canWriteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dirFile = new FileHelper2(path);
        dirFile.mkdirs();
        boolean result = false;
        if (dirFile.exists()) {
            File testFle = new FileHelper2(dirFile.getAbsoluteFile() + "/" + System.currentTimeMillis());

            try {
                result = testFle.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.delete(testFle);
        }
        return result;
    }

    /**
     * Acts only when the failing parent directory is missing. It walks up to the highest missing
     * ancestor, stopping at the first existing one or at "/". It recreates the chain only if that
     * existing ancestor's path contains the marker substring. Example: parent /s/x/c/d/ with /s/x
     * existing gives upFile=/s/x and createedDir=/s/x/c. Code 1 leaves dir null because the job's
     * path stays the same.
     */
    private TryDirInfo tryCreateDir(String parentPath, String fileName) {
        if (TextUtils.isEmpty(parentPath)) {
            return null;
        }
        File currFile = new FileHelper2(parentPath);

        if (!currFile.exists()) {
            File upFile = currFile.getParentFile();
            File createedDir = currFile;

            while (upFile != null && !"/".equals(upFile.getPath()) && !upFile.exists()) {
                createedDir = upFile;
                upFile = upFile.getParentFile();
            }
            if (upFile != null) {
                String upFileAbsPath = upFile.getAbsolutePath();
                if (upFileAbsPath != null && upFileAbsPath.contains("kugou")) {
                    boolean dirCreated = true;
                    if (!createedDir.exists()) {
                        FileUtils.clearPath(createedDir, 3);
                        dirCreated = currFile.mkdirs();
                    }
                    // Writability is probed at the topmost recreated directory, which also proves
                    // the chain below it was created.
                    if (dirCreated && canWriteDir(createedDir.getAbsolutePath())) {
                        TryDirInfo tdi1 = new TryDirInfo();
                        tdi1.code = 1;
                        tdi1.fileName = fileName;
                        return tdi1;
                    }
                }
            }

        }

        return null;

    }

    /**
     * Skipped when the failing parent already is the default directory, so the same directory is
     * not offered twice. Code 2 carries the default directory as the new dir.
     */
    private TryDirInfo tryDefaultDir(String parentPath, String fileName) {
        if (!this.defaultCacheDir.equals(parentPath) && canWriteDir(this.defaultCacheDir)) {

            TryDirInfo tdi1 = new TryDirInfo();
            tdi1.fileName = fileName;
            tdi1.dir = this.defaultCacheDir;
            tdi1.code = 2;
            return tdi1;
        }
        return null;
    }

    /**
     * Turns a TryDirInfo code into whether the job now has a usable location. Code 1 and code 4
     * count as switched with no further work: the path is unchanged for 1, and switchToSdcard
     * already moved the job for 4. Codes 2 and 3 move the job now. Negative codes leave it false.
     * It always replaces the state info message with a semicolon-separated diagnostic.
     */
    private boolean applySwitch(DownloadEngine downloadEngine, TryDirInfo tdi, FileDownloadJob fileJob,
            DownloadStateInfo downloadInfo) {
        if (downloadEngine == null || tdi == null || fileJob == null || downloadInfo == null) {
            return false;
        }
        String oldDir = null;
        boolean isSwitched = false;
        switch (tdi.code) {
            case 1:// 目标目录已创建，没改路径
                oldDir = fileJob.getTmpPath();
                isSwitched = true;
                break;
            case 2:// 默认目录
            case 3:// 其他备用目录
                oldDir = fileJob.getTmpPath();
                isSwitched = this.updateDownloadDir(downloadEngine, fileJob, tdi.dir, tdi.fileName);

                break;
            case 4:// 已切换SD卡
                isSwitched = true;
                break;
            case -1:// 备用目录都不可写，没改路径
                if (DebugLog.isDebug) {
                    DebugLog.error("FileErrorMgr" + "::switchCacheDir", fileJob.getUrlParam() + " TryDirBean.CODE_TRY_DIRS_CREATE_FAILED ");
                }
                break;
            case -2:// 切换SD卡失败
                if (DebugLog.isDebug) {
                    DebugLog.error("FileErrorMgr" + "::switchCacheDir", fileJob.getUrlParam() + " TryDirBean.CODE_TRY_SWITCH_SDCARD_FAILD ");
                }
                break;
            default:
                break;
        }
        // Example message:
        // "code:2;tryDir:/d/;tryNum:1;standbyDirNum:4;addedDir1:true;addedDir2:true;oldDir:/x/f;".
        // The last three keys appear only when set.
        String mm = "code:" + tdi.code + ";";
        mm += "tryDir:" + tdi.dir + ";";
        mm += "tryNum:" + tdi.tryNum + ";";
        mm += "standbyDirNum:" + this.cacheDirs.size() + ";";
        mm += "addedDir1:" + this.hasPublicDir + ";";
        mm += "addedDir2:" + this.hasExternalDir + ";";
        if (oldDir != null) {
            mm += "oldDir:" + oldDir + ";";
        }
        if (this.switchTime > 0) {
            mm += "currentTime:" + this.switchTime + ";";
        }
        if (this.switchCount > 0) {
            mm += "mNumSwitchSDcard:" + this.switchCount + ";";
        }

        downloadInfo.setMessage(mm);
        return isSwitched;
    }

    /**
     * 把任务的缓存文件移到新目录并重新提交下载
     */
    private boolean updateDownloadDir(DownloadEngine downloadEngine, FileDownloadJob fileJob, String rootPath, String fileName) {
        // Returns false only when the old temp path has no parent. Otherwise it stops the job by
        // its id, calls hasSameFile with the old parent and the new root, sets the temp path to
        // rootPath plus fileName, and restarts the job. Because rootPath is concatenated directly,
        // it must already end with a separator.
        String oldTmpPath = fileJob.getTmpPath();

        CachePathHelper cachePathHelper = new CachePathHelper(oldTmpPath);

        String parentPath = cachePathHelper.getParentPath();
        if (!TextUtils.isEmpty(parentPath)) {
            downloadEngine.stop(String.valueOf(fileJob.getFileId()), 0);
            FileManager.getInstance().hasSameFile(parentPath, rootPath);
            String newPath = rootPath + fileName;
            fileJob.setTmpPath(newPath);
            fileJob.restart();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 依次尝试列表中的目录，取第一个可写的目录
     */
    private TryDirInfo pickWritableDir(String fileName, List<String> dirs) {
        String dir = null;
        if (dirs != null) {
            // The list is copied under its lock and probed outside it. The file I/O in canWriteDir
            // then does not hold the lock, and a concurrent rebuild cannot break the iteration.
            List<String> snapshot;
            synchronized (dirs) {
                snapshot = new ArrayList<String>(dirs);
            }
            for (String d : snapshot) {
                if (canWriteDir(d)) {
                    dir = d;
                    break;
                }
            }
        }
        // Always returns an object: code 3 with the first writable directory, or -1 with a null
        // dir when none qualifies or the list is null.
        TryDirInfo tdi1 = new TryDirInfo();
        tdi1.fileName = fileName;
        if (dir != null) {
            tdi1.dir = dir;
            tdi1.code = 3;
        } else {
            tdi1.dir = null;
            tdi1.code = -1;
        }
        return tdi1;
    }

    /**
     * code: 1 目标目录已创建；2 默认目录；3 其他备用目录；4 已切换SD卡；
     * -1 备用目录都不可写；-2 切换SD卡失败
     */
    public static class TryDirInfo {
        /**
         * Name of the temp file, kept unchanged when the job is moved to another directory.
         */
        public String fileName;
        /**
         * Attempt index copied from tryCounts, 0 on the first attempt, used only in the diagnostic
         * message.
         */
        public int tryNum;
        /**
         * Target directory. It is null for codes 1 and -1, and for -2.
         */
        public String dir;
        public int code;
    }

    /**
     * When statistics are enabled, builds "statistContent:<content>,<switchTime>,<isOK>;" and
     * converts it with toJson. It appends the JSON to the existing message; a JSONException is
     * only printed.
     */
    private void recordSwitchStats(DownloadStateInfo downloadInfo, boolean isOK) {
        if (StatisticsManager.enabled) {
            String statisName = "statistContent";
            String statisValue = downloadInfo.getStatisticContent() + "," + this.switchTime + "," + isOK;

            String mm = statisName + ":" + statisValue + ";";
            try {
                StatisticsManager si = StatisticsManager.getInstance();
                JSONObject sddata = si.toJson(mm);
                if (sddata != null) {
                    String err = downloadInfo.getMessage();
                    err += " sdcardMsg:" + sddata.toString() + "; ";
                    downloadInfo.setMessage(err);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a temp path into parent directory and file name. An empty path leaves mCurrFile null,
     * and both getters then return null.
     */
    class CachePathHelper {
        private File mCurrFile;

        CachePathHelper(String path) {
            if (!TextUtils.isEmpty(path)) {
                mCurrFile = new FileHelper2(path);
            }
        }

        String getParentPath() {
            try {
                // A null mCurrFile, or a bare name with no parent, throws here; the catch turns it
                // into null.
                return mCurrFile.getParentFile().getAbsolutePath();
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("FileErrorMgr", e.getMessage());
                }
                return null;
            }
        }

        String getFileName() {
            if (mCurrFile != null) {
                return mCurrFile.getName();
            }
            return null;
        }
    }

    /**
     * Prefers the music directory of the first writable storage volume. Otherwise it returns the
     * first writable entry of cacheRootDirs, or null. An empty file name is passed because only
     * the directory is used.
     */
    public String getDownloadPath() {
        ArrayList<StorageVolume> svlist = StorageValidator.getInstance().getVolumes();
        StorageVolume sv = StorageValidator.findWritableVolume(null, svlist);
        String result;
        if (sv != null) {
            result = StorageValidator.fillMusicDir(sv);
        } else {
            TryDirInfo tdi = pickWritableDir("", this.cacheRootDirs);
            if (tdi.code == 3) {
                result = tdi.dir;
            } else {
                result = null;
            }
        }
        return result;
    }

    private long lastProcessTime = 0L;

    /**
     * Runs at most once every 60 seconds. The timestamp is updated before the path check, so even
     * an attempt that ends in the empty-path toast blocks the next minute; for example, a call 30
     * s after the last one returns false. Returns true once the dialog has been requested.
     */
    public boolean processUnwritableTarget() {
        if(DebugLog.isDebug) {
            DebugLog.debug("FileErrorMgr", "processCantCreateDownloadTargetFile begin");
        }

        long currTime = System.currentTimeMillis();
        if(currTime - lastProcessTime < 60 * 1000) {
            return false;
        }
        lastProcessTime = currTime;

        String favorFoderPath = getDownloadPath();
        if (TextUtils.isEmpty(favorFoderPath)) {
            Toast.makeText(KGCommonApplication.getContext(), "下载路径为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        showChangeDirDialog(favorFoderPath);
        return true;
    }

    /**
     * Any reflection failure is only printed, so processUnwritableTarget still returns true even
     * if no dialog appears.
     */
    private void showChangeDirDialog(String favorFoderPath){
        if(DebugLog.isDebug) {
            DebugLog.debug("FileErrorMgr" + "showSwitchDownloadDirDlg", "=======begin========");
        }

        // 通过反射调用对话框，避免直接依赖该类
        String className = "com.zaltatro.android.app.dialog.confirmdialog.DialogChangeDownloadDir";
        String methodName = "showDlg";
        try {
            Class<?> sc = Class.forName(className);
            Method method = sc.getMethod(methodName, String.class);
            method.invoke(sc, favorFoderPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts "info_" before the last path segment and appends ".info". A path with no '/' gives
     * index 0, so "song" becomes "info_song.info".
     */
    private static String infoFilePath(String tmpPath) {
        int indexOfChar = tmpPath.lastIndexOf('/') + 1;
        String head = tmpPath.substring(0, indexOfChar);
        String append = tmpPath.substring(indexOfChar);
        return head + "info_" + append + ".info";
    }

}
