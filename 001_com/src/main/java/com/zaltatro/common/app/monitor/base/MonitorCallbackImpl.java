/*
 * Receives monitoring commands through the MonitorCallback Binder interface and carries each one
 * out in this process, mostly by calling the MonitorManager, ComponentMonitor and LeakWatcher
 * singletons. Plain commands trigger a database copy, config or thread file uploads, metric
 * reporting, unbinding, or leak cleanup. Commands with arguments control method tracing, heap
 * dumps, which memory metric is shown, component metrics, configuration values, and the copying
 * and loading of native and dex hook files. A command number that matches no case is ignored
 * without error.
 */
package com.zaltatro.common.app.monitor.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Debug;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.MonitorUtils;
import com.zaltatro.common.app.monitor.component.ComponentMonitor;
import com.zaltatro.common.app.monitor.leak.LeakWatcher;
import com.zaltatro.common.app.monitor.heapdump.HeapDumper2;

import java.io.File;

public class MonitorCallbackImpl extends MonitorCallback.MonitorCallbackStub {
    @Override
    public void onCommand(int command) throws RemoteException {
        switch (command) {
            // copy the database file
            case 1:
                dumpDatabase();
                break;
            case 3:
                MonitorManager.getInstance().uploadConfigFile();
                break;
            case 10:
                MonitorManager.getInstance().uploadThreadFile();
                break;
            case 515:
                MonitorManager.getInstance().reportMetricsWindows();
                break;
            case 769:
                MonitorManager.getInstance().unbindMonitorService();
                break;
            case 259:
                LeakWatcher.getInstance().cleanCleared();
                break;
        }
    }

    /**
     * Created by the first command 257 and reused for every later heap dump.
     */
    private HeapDumper2 writer;

    /**
     * Scans the app's database list for the first name that starts with the configured prefix,
     * ends in "db" and exists on disk. It then copies that file into the monitor directory under
     * the same file name. Example: with prefix "monitor" and a list holding "monitor_a.db", the
     * copy goes to monitorDir + "monitor_a.db".
     */
    private void dumpDatabase() {
        String fileName = null;
        String targetDB = null;
        String prefix = MonitorManager.getInstance().getConfig().getDatabaseName();
        String[] attached = MonitorManager.getInstance().getAppContext().databaseList();
        if (attached != null) {
            for (String db : attached) {
                // endsWith("db") matches any name ending in those two letters, with or without a
                // dot before them.
                if (db.startsWith(prefix) && db.endsWith("db")) {
                    fileName = db;
                    File databasePath = MonitorManager.getInstance().getAppContext().getDatabasePath(db);
                    if (databasePath != null && databasePath.exists()) {
                        targetDB = databasePath.getPath();
                        break;
                    }
                }
            }
        }
        // The monitor directory is joined by plain string concatenation, so it must already end
        // with a path separator.
        String destPath = MonitorManager.getInstance().getConfig().getMonitorDir() + fileName;
        new File(destPath).delete();
        MonitorUtils.log("copyDBFile targetDB " + targetDB + " destPath: " + destPath);
        MonitorUtils.copyFile(targetDB, destPath);
    }


    @SuppressLint("UnsafeDynamicallyLoadedCode")
    @Override
    public void onCommandWithArgs(int cmd, String arg1, String arg2) throws RemoteException {
        // The meaning of arg1 and arg2 depends on the command. They are the trace path for 11, and
        // the two values passed unchanged to the heap dumper for 257 and to ComponentMonitor for
        // 513 and 514. For 258 arg1 is a metric name, for 9 the .so and .dex source folders, for 4
        // a pair of ids, and for 8 a path.
        switch (cmd) {
            // method tracing
            case 11:
                Debug.startMethodTracing(arg1);
                break;
            case 12:
                Debug.stopMethodTracing();
                break;
            // heap dump
            case 257: {
                if (writer == null) {
                    writer = new HeapDumper2(MonitorManager.getInstance().getAppContext());
                }
                writer.dumpHeap(arg1, arg2);
                break;
            }
            // choose which memory metric is shown
            case 258: {
                // A null or empty value leaves the setting unchanged. Any other value switches to
                // totalPss only if it equals "totalPss" ignoring case, and passes false otherwise.
                if (!TextUtils.isEmpty(arg1)) {
                    MonitorManager.getInstance().setMemoryShow(arg1.equalsIgnoreCase("totalPss"));
                }
                break;
            }
            // component metrics start / stop
            case 513: {
                ComponentMonitor.getInstance().startMetrics(arg1, arg2);
                break;
            }
            case 514: {
                ComponentMonitor.getInstance().stopMetrics(arg1, arg2);
                break;
            }
            // copy and load hook so / dex files
            case 9: {
                // Both folders are required, and the .so files are copied and loaded before the
                // .dex files. If either argument is empty, this command throws
                // IllegalStateException, unlike commands 4 and 8, which ignore bad input.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2)) {
                    copyHookFiles(arg1, "hookSo", "so");
                    copyHookFiles(arg2, "hookDex", "dex");
                }else{
                    throw new IllegalStateException("argument is not correct");
                }
                break;
            }
            case 4: {
                // Both ids must be non-empty; otherwise the command is dropped and nothing is
                // thrown.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2)) {
                    MonitorManager.getInstance().getConfig().setQualId(arg1, arg2);
                }
                break;
            }
            case 8: {
                if (!TextUtils.isEmpty(arg1)) {
                    MonitorManager.getInstance().getConfig().setDenoisingPath(arg1);
                }
                break;
            }
        }
    }

    /**
     * Empties the app-private directory named dirName. It then copies into it each file from
     * folderPath whose name ends with suffix and that MonitorManager does not report as loaded,
     * and finally asks MonitorManager to load that kind of file. Example: with suffix "so", a
     * folder holding a.so and b.txt yields only a.so in the target.
     */
    private static void copyHookFiles(String folderPath, String dirName, String suffix) {
        File folder = new File(folderPath);
        File files, targetFolder = MonitorManager.getInstance().getAppContext().getDir(dirName, Context.MODE_PRIVATE);
        String folderName = targetFolder.getAbsolutePath();
        if (!targetFolder.exists()) {
            if (!targetFolder.mkdirs()) {
                Log.d("app_monitor", "mkdirs " + folderName + " failed");
                return;
            }
        }
        // Every existing file is deleted, including ones whose names are skipped below as already
        // loaded, so afterwards the directory holds only the files copied in this call.
        File[] needRemoved = targetFolder.listFiles();
        if (needRemoved != null) {
            for (File removed : needRemoved) {
                removed.delete();
            }
        }
        Log.d("app_monitor", "copy hook file, target folder: " + folderName);
        // If folderPath is not a directory, nothing is copied and no load is requested, but the
        // target has already been emptied.
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                String name = file.getName();
                boolean needCopyAndLoad = name.endsWith(suffix) && !isHookLoaded(suffix ,name);
                if (needCopyAndLoad) {
                    files = new File(folderName, name);
                    String absolutePath = files.getAbsolutePath();
                    MonitorUtils.copyFile(file.getAbsolutePath(), absolutePath);
                } else {
                    Log.d("app_monitor", "file not correct or " + name + " had been loaded");
                }
            }
            // Loading is requested once, after the whole folder has been processed, even when no
            // file qualified.
            loadHooks(suffix);
        }
    }

    /**
     * Only "so" and "dex" are recognised; any other suffix counts as not loaded, so its files are
     * always copied.
     */
    private static boolean isHookLoaded(String suffix, String name) {
        if (suffix.equals("so")) {
            return MonitorManager.getInstance().isSoLoaded(name);
        }else if (suffix.equals("dex")) {
            return MonitorManager.getInstance().isDexLoaded(name);
        }
        return false;
    }

    private static void loadHooks(String suffix) {
        // Any suffix other than "so" or "dex" loads nothing.
        switch (suffix) {
            case "so":
                MonitorManager.getInstance().loadSoFiles();
                break;
            case "dex":
                MonitorManager.getInstance().loadDexFiles();
                break;
        }
    }
}
