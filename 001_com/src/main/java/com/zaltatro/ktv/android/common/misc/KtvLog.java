/*
 * Appends timestamped operation lines for KTV to a per-user log file through one shared
 * FileLogger. init builds the file name, rotates a full file to "_old" and opens the writer. Only
 * then does debug write lines, and only while state is OPEN. A per-user version counter in
 * KtvLogPreference is bumped on every rotation; init and the writer's error listener compare it
 * with the cached logVersion and reopen when the stored value is newer. deleteOldLogsIfNeeded,
 * uploadLogs and listLogFiles work on logDir, which openLogFile may switch to app-specific
 * storage.
 */
package com.zaltatro.ktv.android.common.misc;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.fanxing.util.FileLogger;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.ktv.android.common.constant.KtvUrlPaths;
import com.zaltatro.ktv.android.common.user.KtvUserSession;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 写入操作日志
 *
 */
public class KtvLog {

  /**
   * Holds the FileLogger. Most of the lifecycle is tracked in the static fields, so clearing
   * instance alone does not reset state.
   */
  private static volatile KtvLog instance;

  private FileLogger logWriter;

  /**
   * Takes WriterState values. writeLogLine writes only in OPEN, and closeWriter leaves CLOSING
   * until the next successful open.
   */
  private static int state = WriterState.INIT;

  /**
   * Counts openWriter attempts that have not reached OPENED. It is reset to 0 on success, and
   * above 3 openWriter refuses with TO_MANY_RETRY.
   */
  private static int retryCount = 0;

  /**
   * Cached copy of the per-user rotation counter read at open time; a larger stored value means
   * the file was rotated since.
   */
  private static int logVersion = 0;

  /**
   * Set only by buildLogFileName. init reads the version with whatever value is held before that
   * call, which is 0 on the first init.
   */
  private static long userId;

  /**
   * 20 × 1024 × 1024 = 20,971,520 bytes, used both as the rotation threshold and as a size limit
   * for deletion.
   */
  private static final int MAX_FILE_SIZE = 20 * 1024 * 1024;//20M

  /**
   * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in int arithmetic before it is widened to
   * long.
   */
  private static final long CLEAN_STRATEGY_DAY = 7 * 24 * 60 * 60 * 1000;//删除7 天前的文件

  private static String logFileName;

  private static boolean enableLog;

  private static String logDir = KtvUrlPaths.ktvDir+"/ktv_log/";

  /**
   * 编码写出相关
   */
  private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

  private final static Date date = new Date();

  private final static Object lock = new Object();


  private KtvLog() {
  }


  public static void init(boolean enable) {
    if (DebugLog.isDebug) {
      com.zaltatro.common.utils.DebugLog.debug("KtvLog", "KtvLog init starting...");
    }
    KtvLog.enableLog = enable;
    int version = KtvLogPreference.getInstance().getLogVersion(userId);

    // A reopen happens when logging is enabled and either the writer is not OPEN or another writer
    // has bumped the stored version. release clears logFileName, so buildLogFileName recomputes
    // it.
    if (enableLog && (state != WriterState.OPEN || version>logVersion)) {
      KtvLog.release();
      logFileName = buildLogFileName();
      //检查文件是否已经超过最大限制，
      renameIfFull(logDir, logFileName, MAX_FILE_SIZE);
      openLogFile(KGCommonApplication.getContext(), logDir, logFileName);
    }
    if (DebugLog.isDebug) {
      DebugLog.debug("KtvLog", "KtvLog init done with sEnableLog:" + enable);
    }
  }


  /**
   * Rotation succeeds only when filePath + logFileName exists and is at least size bytes; filePath
   * must end with a separator because the parts are joined directly. Example: at exactly
   * 20,971,520 bytes the file is full. The method closes the writer, bumps and stores the version,
   * replaces any "_old" copy and renames. It returns true when rotation was needed, even if the
   * rename fails.
   */
  public static boolean renameIfFull(String filePath, String logFileName, int size) {
    if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(logFileName) || size <= 0) {
      return false;
    }
    String oldLogFileName = logFileName + "_old";
    FileHelper2 file = new FileHelper2(filePath + logFileName);
    if (!file.exists()) {
      return false;
    }
    boolean isFull = file.length() - size >= 0;
    if (isFull) {
      synchronized (lock) {
        if (WriterState.OPEN == state && instance != null) {
          //先关闭输出流
          instance.closeWriter();
        }

        logVersion = KtvLogPreference.getInstance().getLogVersion(userId);
        logVersion++;
        KtvLogPreference.getInstance().setLogVersion(userId,logVersion);

        File oldFile = new FileHelper2(filePath + oldLogFileName);
        if (oldFile.exists()) {
          FileUtils.deleteFile(oldFile, 0);
        }
        file.renameTo(oldFile);
      }
    }
    return isFull;
  }

  /**
   * Only acts when an instance exists. state is left at CLOSING, so a later init sees it is not
   * OPEN and reopens.
   */
  public static void release() {
    if (instance != null) {
      instance.closeWriter();
      instance = null;
      logFileName = null;
    }
  }

  private static void openLogFile(Context context, String filePath, String fileName) {
    boolean isSdCardMounted = false;
    try {
      isSdCardMounted = Environment.MEDIA_MOUNTED
          .equals(Environment.getExternalStorageState());
    } catch (Exception e) {
      e.printStackTrace();
      if (DebugLog.isDebug) {
        DebugLog.info("KtvLog", e.toString());
      }
    }

    // With external storage mounted the given directory is used. Otherwise logDir is switched to
    // the app's external music directory, so later cleanup and upload look there too. If neither
    // is available, no writer is opened.
    if (isSdCardMounted) {
      getInstance(filePath, fileName);
    } else if (context != null) {
      File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
      String configFile =
          externalDir == null ? null : externalDir + File.separator;
      if (DebugLog.isDebug) {
        DebugLog.info("KtvLog", "sConfigFile " + configFile);
      }
      if (!TextUtils.isEmpty(configFile)) {
        logDir = configFile;
        getInstance(configFile, fileName);
      }
    }
  }

  /**
   * Returns the cached name when there is one. Otherwise it also records userId, falling back to
   * the stored settings id when the session id is 0 or below. The name is
   * "android_<deviceId>_<mac>_<userId>_ktv.log".
   */
  private static String buildLogFileName() {

    if (!TextUtils.isEmpty(logFileName)) {
      return logFileName;
    }

    Context context = KGCommonApplication.getContext();
    userId = KtvUserSession.getUserId();
    if (userId <= 0) {
      userId = CommonSettingPrefs.getInstance().getUserId();
    }
    String imei = DisplayUtils.getDeviceId();
    String mac = DisplayUtils.getMacAddress(false);
    String fileName = "android_" + imei + "_" + mac + "_" + userId + "_ktv.log";
    if (DebugLog.isDebug) {
      DebugLog.debug("KtvLog", "KtvOperationLog file name:" + fileName);
    }
    logFileName = fileName;
    return logFileName;
  }

  /**
   * deleteOldLogsIfNeeded passes the log directory path here, so the size compared with the 20 MB
   * limit is whatever FileUtils.getSize reports for that path.
   */
  private static boolean isLogFull(String fileName) {
    long size = FileUtils.getSize(fileName);
    boolean isFull = size > MAX_FILE_SIZE;
    if (DebugLog.isDebug) {
      DebugLog.debug("KtvLog", "check old log full:" + String.valueOf(isFull));
    }
    return isFull;
  }

  public static void deleteOldLogsIfNeeded() {
    boolean isFull = isLogFull(logDir);
    if (isFull) {
      deleteExpiredLogs(logDir);
    }
  }

  private static void deleteExpiredLogs(String fileName) {
    File[] fileList = FileUtils.listFiles(fileName);
    if (fileList != null) {
      for (File fi : fileList) {
        // The absolute difference means a file dated in the future also counts as old once it is
        // more than 7 days away.
        long stamp = Math.abs(System.currentTimeMillis() - fi.lastModified());//最后修改时间
        boolean delTag = stamp > CLEAN_STRATEGY_DAY;

        boolean isFull = false;
        if (fi.length() >= MAX_FILE_SIZE) {//超过最大了，不要了
          isFull = true;
        }
        // Every file in the directory is checked, including zips, "_old" copies and the current
        // log.
        if (delTag || isFull) {
          if (FileUtils.delete(fi)) {
            DebugLog.debug("KtvLog",
                "del old log name:" + fi.getName() + " ,with state del:" +
                    String.valueOf(delTag) + ",full state:" + String.valueOf(isFull));
          }
        }
      }
    }
  }

  /**
   * Collects the non-empty, non-zip files in logDir and groups them under a key built from userId.
   * Each group is zipped to logDir + key + "_" + currentTimeMillis + ".zip", with the callback
   * reporting the result. Zips are skipped as input so earlier archives are not packed again.
   */
  public static void uploadLogs(final ZipUtil.ZipCallback callback) {
    File[] files = FileUtils.listFiles(logDir);
    HashMap<String,List<File>> uploadMap = new HashMap<String,List<File>>();
    if(files == null || files.length == 0) {
        return;
    }
    for (File file:files) {
        if(file.getName().endsWith(".zip")){
            continue;
        }
        if(file.length() == 0){
            continue;
        }
        // The key is the same for every file, so a single call produces one zip holding all
        // collected files.
        String keyIds = userId+"";
        if(StringUtils.isEmpty(keyIds)){//过滤
            continue;
        }
        if(DebugLog.isDebug){
            DebugLog.info("KtvLog","filter key :"+keyIds);
        }
        if(!uploadMap.containsKey(keyIds)){
            uploadMap.put(keyIds,new ArrayList<File>());
        }
        List<File> fileList = uploadMap.get(keyIds);
        fileList.add(file);
        uploadMap.put(keyIds,fileList);
    }
    if (uploadMap.isEmpty()) {
      if (DebugLog.isDebug) {
        DebugLog.info("KtvLog",logDir+" has no log!");
      }
      return;
    }

    Set<String> keys = uploadMap.keySet();
    for (String key:keys) {
        String kuGouIdZip = logDir+ key + "_"+System.currentTimeMillis() + ".zip";
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvLog","kuGouIdZip:"+kuGouIdZip);
        }
        ZipUtil.zipFilesWithCallback(uploadMap.get(key),kuGouIdZip,callback);
    }


  }

  /**
   * Returns only the zip archives made by uploadLogs, not the raw logs.
   */
  public static File[] listLogFiles() {
    return FileUtils.listFilesWithFilter(logDir, new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return pathname.getName().endsWith(".zip");
      }
    });
  }

  /**
   * Builds and caches the name on first use, which also fills userId.
   */
  public static String getLogFileName() {
    if (TextUtils.isEmpty(logFileName)) {
      logFileName = buildLogFileName();
    }
    return logFileName;
  }


  /**
   * 获取当前时间，并格式化为字符串
   */
  private static String currentTimestamp() {
    synchronized (dateFormat) {
      date.setTime(System.currentTimeMillis());
      return dateFormat.format(date);
    }
  }

  /**
   * 按格式整合日志信息
   */
  private static String formatLogLine(String data) {
    StringBuilder sb = new StringBuilder();
    sb.append("\n");
    sb.append(currentTimestamp());
    sb.append("\t");
    sb.append(KGCommonApplication.processName);
    sb.append("\t");
    sb.append("(").append(KtvUserSession.getUserId());
    sb.append(",\t").append(KtvUserSession.getUserName()).append(")\t:");
    sb.append(data);
    return sb.toString();
  }


  /**
   * Double-checked creation: a new KtvLog is built whenever the writer is not OPEN. The loop makes
   * at most 2 open attempts. OPENED is promoted to OPEN, ERROR closes and retries, and any other
   * result such as TO_MANY_RETRY stops.
   */
  private static KtvLog getInstance(String filePath, String fileName) {
    if (state != WriterState.OPEN || instance == null) {
      synchronized (KtvLog.class) {
        if (state != WriterState.OPEN || instance == null) {
          instance = new KtvLog();
          for (int index = 0; index < 2; index++) {
            state = instance.openWriter(filePath, fileName);
            if (state == WriterState.OPENED) {
              state = WriterState.OPEN;
              break;
            } else if (state == WriterState.ERROR) {
              instance.closeWriter();
            } else {
              break;
            }
          }
          if (DebugLog.isDebug) {
            DebugLog.info("KtvLog", "getInstance State " + state);
          }
        }
      }
    }
    return instance;
  }

  private int openWriter(String filePath, final String fileName) {
    if (retryCount > 3) {
      return WriterState.TO_MANY_RETRY;
    }
    ++retryCount;
    // OPENTING is set before the FileLogger is built so that an error reported during construction
    // can be told apart. The listener then sets ERROR, the check below fails, and ERROR is
    // returned.
    state = WriterState.OPENTING;
    logVersion = KtvLogPreference.getInstance().getLogVersion(userId);
    logWriter = new FileLogger(filePath, fileName, new FileLogger.ErrorListener() {
      @Override
      public void onError(int retryCount, Exception e,
          FileLogger logWriter) {
        // Once open, an IOException closes the writer and reopens only if the stored version is
        // newer than the cached one, as after a rotation. Any other error, or one during opening,
        // leaves ERROR.
        boolean lastStateOpenting = state == WriterState.OPENTING;
        if (!lastStateOpenting && (e instanceof IOException)) {
          closeWriter();
          int version = KtvLogPreference.getInstance().getLogVersion(userId);
          if(version > logVersion){//本地被更新了
            state = WriterState.INIT;
            if (openWriter(filePath, fileName) == WriterState.OPENED) {
              state = WriterState.OPEN;
            }
          }
        } else {
          state = WriterState.ERROR;
        }
      }
    });
    // Still OPENTING means no error was reported while opening, so the attempt counts as success
    // and the retry count is cleared.
    if (state == WriterState.OPENTING) {
      state = WriterState.OPENED;
      retryCount = 0;
    }
    return state;
  }

  private void closeWriter() {
    // Setting CLOSING first makes writeLogLine stop writing before the logger is closed.
    state = WriterState.CLOSING;
    if (logWriter != null) {
      logWriter.close();
    }
    if (DebugLog.isDebug) {
      DebugLog.info("KtvLog", "close State " + state);
    }
  }

  private void writeLine(String data) {
    logWriter.log(data);
  }

  private static void writeLogLine(String logline) {
    // Lines arriving while the writer is not OPEN are dropped, not queued.
    if (state == WriterState.OPEN && instance != null) {
      String log = formatLogLine(logline);
      instance.writeLine(log);
    }
  }

  /**
   * The file write depends on enableLog and the DebugLog echo on the debug build; either, both or
   * neither may happen.
   */
  public static void debug(String tag, String msg) {
    if (enableLog) {
      writeLogLine("D/" + tag + ": " + msg);
    }
    if (DebugLog.isDebug) {
      DebugLog.debug(tag, msg);
    }
  }


  /**
   * OPENED is only a transient result of openWriter that getInstance turns into OPEN; ERROR is
   * private to this class.
   */
  public static class WriterState {

    public static final int INIT = 0;

    public static final int OPEN = 1;

    public static final int CLOSING = 2;

    public static final int OPENTING = 3;

    public static final int OPENED = 4;

    private static final int ERROR = 5;

    public static final int TO_MANY_RETRY = 6;

  }

}
