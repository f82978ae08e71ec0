/*
 * Keeps a lazily created singleton that takes opened-file paths through processFile and queues
 * them to its own HandlerThread. On that thread it records paths under external storage, except
 * those under the app's external files directory or under the parent of its internal files
 * directory. The on/off switch and the sampling rate come from remote config, which
 * refreshConfigState copies into SettingPreferences. start must succeed before processFile
 * forwards anything.
 */
package com.zaltatro.framework.hack;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/*
 * 文件访问监控: records opened files on external storage that lie outside the app's own directories.
 */
public class FileMonitor {

    private static final String TAG = "FileMonitor";

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile FileMonitor fileMonitor = null;

    private boolean initialized = false;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Created by start and read and written by onFileOpened on the handler thread. Each call to
     * start replaces it with an empty set.
     */
    private Set<String> pathRecords;

    private String externalDir;
    private String sandBoxDirExternal;
    private String sandBoxDirFile;

    public static FileMonitor getInstance() {
        if (fileMonitor == null) {
            synchronized (FileMonitor.class) {
                if (fileMonitor == null) {
                    fileMonitor = new FileMonitor();
                }
            }
        }
        return fileMonitor;
    }

    private FileMonitor() {

    }

    public void restart(Context context) {
        // Clearing the cached switch after destroy makes start re-read FILE_MONITOR_ENTRY_KEY,
        // which picks up any value refreshConfigState stored since the last read.
        destroy();
        fileMonitorOn = null;
        start(context);

    }

    public void start(Context context) {
        // If any check below returns early, initialized stays false, so a later start can try
        // again.
        if (initialized) {
            return;
        }


        if (!isFileMonitorOn()) {
            return;
        }

        externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(externalDir)) {
            return;
        }

        File sandBoxFileExternalRootFile = context.getExternalFilesDir(null);
        if (sandBoxFileExternalRootFile == null) {
            return;
        }
        sandBoxDirExternal = sandBoxFileExternalRootFile.getAbsolutePath();
        if (TextUtils.isEmpty(sandBoxDirExternal)) {
            return;
        }

        File sandBoxFileRootFile = context.getFilesDir();
        if (sandBoxFileRootFile == null) {
            return;
        }
        sandBoxDirFile = sandBoxFileRootFile.getAbsolutePath();
        if (TextUtils.isEmpty(sandBoxDirExternal)) {
            return;
        }
        sandBoxDirFile = context.getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(sandBoxDirFile)) {
            return;
        }

        // Using the parent of the files directory lets the exclusion cover the whole app data
        // directory, not only its files subdirectory.
        sandBoxDirFile = getParentPath(sandBoxDirFile);
        if (TextUtils.isEmpty(sandBoxDirFile)) {
            return;
        }


        if (DebugLog.isDebug) {
            DebugLog.d("log.test.log.log", externalDir);
            DebugLog.d("log.test.log.log", sandBoxDirExternal);
            DebugLog.d("log.test.log.log", sandBoxDirFile);
            DebugLog.d("log.test.log.log", context.getCacheDir().getAbsolutePath());
        }


        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only String payloads reach onFileOpened, and processFile always sends one.
                if (msg.obj != null && msg.obj instanceof String) {
                    onFileOpened((String) msg.obj);
                }
            }
        };

        pathRecords = new HashSet<String> ();

        initialized = true;
    }

    private void onFileOpened(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!initialized) {
            return;
        }

        // The sample is drawn on each event, so a path that misses the draw can still be recorded
        // on a later open.
        if (!isSamplePicked()) {
            return;
        }

        getParentPath(path);

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // This is plain prefix matching. With externalDir /storage/emulated/0, the path
        // /storage/emulated/0/Music/a.mp3 passes here, and paths inside the app's own external
        // directory are rejected by the next check.
        if (!path.startsWith(externalDir)) {
            return;
        }

        if (path.startsWith(sandBoxDirExternal) ||
                path.startsWith(sandBoxDirFile)) {
            return;
        }

        // Each path is logged and stored at most once for as long as the current set exists.
        if (pathRecords.contains(path)) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("log.test.file_monitor", "11624242:" + path + ":_e" + path.substring(externalDir.length()));
        }

        pathRecords.add(path);
    }


    /**
     * Returns everything before the last separator, so /data/user/0/pkg/files gives
     * /data/user/0/pkg. A null path, a path with no separator, or /a all give an empty string.
     */
    private String getParentPath(String path) {
        if (path == null) {
            return "";
        }

        final int length = path.length();

        int i;
        for (i = length -1; i >= 0; i--) {
            if (path.charAt(i) == File.separatorChar) {
                return path.substring(0, i);
            }
        }

        return "";
    }


    private static class ExpiredFileOpeningException extends RuntimeException {
        public ExpiredFileOpeningException(String msg) {
            super(msg);
        }
    }

    /**
     * Callable from any thread, since it only queues the path to the handler thread. Calls made
     * while the switch is off, or before start has succeeded, are dropped.
     */
    public void processFile(String path) {
        if (!isFileMonitorOn()) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!initialized) {
            return;
        }

        if (handler == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.obj = path;

        handler.sendMessage(msg);
    }

    public void destroy() {
        if (handlerThread != null) {
            try {
                // quit discards messages still queued. After this, processFile sends nothing
                // because initialized is false.
                handlerThread.quit();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        initialized = false;
    }

    private Boolean fileMonitorOn = null;

    private final static String FILE_MONITOR_SAMPLE_KEY = "FILE_MONITOR_SAMPLE_KEY__";
    private final static String FILE_MONITOR_ENTRY_KEY = "FILE_MONITOR_ENTRY_KEY__";

    private final static ConfigKey CONFIG_FILE_MONITOR_SAMPLE = new ConfigKey("listen.sampleparam.sample_file_monitor");
    private final static ConfigKey CONFIG_FILE_MONITOR_ENTRY = new ConfigKey("listen.switchparam.file_monitor_entry"); //0 关闭开关，1 开启开关


    /**
     * The entry switch is stored as true only when the config value is exactly 1, and the sample
     * rate defaults to 0. The cached fileMonitorOn is not updated here, so a new switch value
     * takes effect only after restart.
     */
    public void refreshConfigState() {
        SettingPreferences.getInstance().putBoolean(FILE_MONITOR_ENTRY_KEY,
                ConfigManager2.getInstance().getInt(CONFIG_FILE_MONITOR_ENTRY, 0) == 1);
        SettingPreferences.getInstance().putFloat(FILE_MONITOR_SAMPLE_KEY,
                ConfigManager2.getInstance().getFloat(CONFIG_FILE_MONITOR_SAMPLE, 0.0f));
    }


    private boolean isSamplePicked() {
        float key = SettingPreferences.getInstance().getFloat(FILE_MONITOR_SAMPLE_KEY, 0.0f);

        if (key <= 0.0f) {
            return false;
        }
        SecureRandom rd = new SecureRandom();
        // The stored value works as a rate out of 10000, because nextFloat lies in [0,1). A value
        // of 50 picks about 50 events in 10000 (0.5 percent), and 10000 or more picks every event.
        return rd.nextFloat() * 10000f < key;
    }

    public boolean isFileMonitorOn() {
        // Read from preferences once and then cached for the life of the singleton, unless restart
        // clears it.
        if (fileMonitorOn == null) { //此类属于内存中的单例，
            fileMonitorOn = SettingPreferences.getInstance().getBoolean(FILE_MONITOR_ENTRY_KEY, false); //刷存储
        }
        return fileMonitorOn;
    }
}
