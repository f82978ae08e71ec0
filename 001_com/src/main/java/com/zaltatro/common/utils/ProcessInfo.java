package com.zaltatro.common.utils;

import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The file log of this process: the files the app takes into its local music and the files it
 * deletes, with the reason and the process that asked, go to delete.log in the log folder (the
 * feedback screen sends that file). It also lists folders for the cache cleaner, leaving out the
 * cache and holder folders that the directory manager binds, so that clearing one folder never
 * removes another folder the app keeps songs in.
 */
public class ProcessInfo {

    private static final String LOG_NAME = "delete.log";

    private static volatile ProcessInfo instance;

    private SparseArray<String> userDirs;
    private SparseArray<String> holderDirs;

    public static ProcessInfo getInstance() {
        if (instance == null) {
            synchronized (ProcessInfo.class) {
                if (instance == null) {
                    instance = new ProcessInfo();
                }
            }
        }
        return instance;
    }

    /** The directory manager's own maps: later changes to them (a card switch) are seen here. */
    public synchronized void bindDirs(SparseArray<String> userDirs, SparseArray<String> holderDirs) {
        this.userDirs = userDirs;
        this.holderDirs = holderDirs;
    }

    /** Names this process in the log lines of the process that deletes for it. */
    public String getProcessId() {
        return KGCommonApplication.getProcessName() + ":" + Process.myPid();
    }

    /** A file the app takes in (into its local music), with the code of where it came from. */
    public void markFileProcessing(String path, int source) {
        write("add " + path + " source=" + source);
    }

    /** A deletion of the file at path, with what the caller gives as its reason or origin. */
    public void log(String path, String info, boolean flag1, boolean flag2) {
        write("delete " + path + " by=" + info + " flags=" + flag1 + "," + flag2);
    }

    /** A file that stays on disk while its record goes, with the deletion mode used. */
    public void markDeletion(File file, int mode, boolean kept) {
        write("mark " + (file == null ? null : file.getPath()) + " mode=" + mode + " kept=" + kept);
    }

    public File[] listFiles(String folder) {
        return TextUtils.isEmpty(folder) ? null : listFiles(new File(folder));
    }

    /** The folder's entries, less any bound cache or holder folder; null when it can't be listed. */
    public File[] listFiles(File folder) {
        if (folder == null) {
            return null;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<File> kept = new ArrayList<File>(files.length);
        for (File file : files) {
            if (!isBoundDir(file)) {
                kept.add(file);
            }
        }
        return kept.toArray(new File[kept.size()]);
    }

    public File[] listSecondaryFiles(String folder) {
        return TextUtils.isEmpty(folder) ? null : listSecondaryFiles(new File(folder));
    }

    /**
     * The entries of the same folder on the other storage roots (the folder's path with the
     * current root swapped for each other root); null when the folder is not under the current root
     * or no other root holds it.
     */
    public File[] listSecondaryFiles(File folder) {
        if (folder == null) {
            return null;
        }
        String current = SDcardManager.getCurrentRoot();
        String path = folder.getAbsolutePath();
        if (TextUtils.isEmpty(current) || !path.startsWith(current)) {
            return null;
        }
        String relative = path.substring(current.length());
        ArrayList<File> all = null;
        for (String root : SDcardManager.getInstance().getRoots()) {
            if (TextUtils.isEmpty(root) || root.equals(current)) {
                continue;
            }
            File[] files = listFiles(new File(root + relative));
            if (files != null) {
                if (all == null) {
                    all = new ArrayList<File>();
                }
                for (File file : files) {
                    all.add(file);
                }
            }
        }
        return all == null ? null : all.toArray(new File[all.size()]);
    }

    private synchronized boolean isBoundDir(File file) {
        return contains(userDirs, file) || contains(holderDirs, file);
    }

    private static boolean contains(SparseArray<String> dirs, File file) {
        if (dirs == null) {
            return false;
        }
        for (int i = 0; i < dirs.size(); i++) {
            String dir = dirs.valueAt(i);
            if (!TextUtils.isEmpty(dir) && new File(dir).getAbsoluteFile().equals(file.getAbsoluteFile())) {
                return true;
            }
        }
        return false;
    }

    private synchronized void write(String line) {
        File dir = new File(CommonConstants.LOG_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File(dir, LOG_NAME), true));
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + getProcessId() + " " + line + "\n");
        } catch (IOException e) {
            // A failed write drops the line: logging must not stop the deletion it logs.
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
