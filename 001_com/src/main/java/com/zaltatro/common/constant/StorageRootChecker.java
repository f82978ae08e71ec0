/*
 * Probes the storage roots from AudioScanPaths for free space and writability. getVolumes turns
 * each scan path into a StorageVolume through getVolumeInfo, which reads sizes with StatFs.
 * fillVolumeInfo then tests each prefix directory with checkPath, which creates the directory if
 * needed and writes a test file. findWritableVolume picks from such a list.
 */
package com.zaltatro.common.constant;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StorageRootChecker {
    /**
     * Shared by every instance and refilled in place by getVolumes, so a list returned earlier
     * changes on the next call from any instance.
     */
    private static final ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();

    protected ArrayList<String> scanPaths = new ArrayList<String>(AudioScanPaths.getStorageRoots());

    public final ArrayList<String> getScanPaths() {
        return scanPaths;
    }

    /**
     * Reads the mounted storages' roots again, after a card was mounted. The list is refilled in
     * place, so references that getScanPaths handed out see the new roots.
     */
    public void refreshScanPaths() {
        synchronized (scanPaths) {
            scanPaths.clear();
            scanPaths.addAll(AudioScanPaths.getStorageRoots());
        }
    }

    public ArrayList<StorageVolume> getVolumes() {
        // Each call rebuilds the list from scanPaths, touching the disk for every root and prefix.
        volumes.clear();

        for (String scanPath : scanPaths) {
            StorageVolume volume = getVolumeInfo(scanPath);
            if (volume != null) {
                volumes.add(volume);
            }
        }

        return volumes;
    }

    public boolean isScanPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Exact string match, so the same path with an extra trailing separator is not found.
        return scanPaths.contains(path);
    }

    public PathInfo checkPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        PathInfo curInfo = new PathInfo();

        FileHelper2 dir = new FileHelper2(path);
        curInfo.absolutePath = dir.getAbsolutePath();
        curInfo.exists = dir.exists();
        // Side effect: a missing directory is created with mkdirs before the write test.
        if (!curInfo.exists) {
            curInfo.mkdirRet = dir.mkdirs();
        }

        // 再创建一个临时文件测试下
        if (dir.exists()) {
            FileHelper2 tf = new FileHelper2(dir.getAbsoluteFile() + "/mytempfile1990");
            try {
                // A false createFileRet, with or without an exception, makes fillVolumeInfo mark
                // the volume as not writable.
                curInfo.createFileRet = tf.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                curInfo.createFileRet = false;
                curInfo.exception = e.toString();
            }

            // The test file is removed whether or not creation succeeded.
            FileUtils.deleteFile(tf);
        }

        return curInfo;
    }

    private void fillVolumeInfo(StorageVolume volume) {
        // A volume whose StatFs read failed has no rootPath, so it keeps pathInfos null and
        // writable false.
        if (volume == null || TextUtils.isEmpty(volume.rootPath)) {
            return;
        }

        volume.pathInfos = new ArrayList<PathInfo>();

        // Needs more than 20 MiB free, i.e. 20*1024*1024 = 20,971,520 bytes; exactly that amount
        // counts as not writable.
        boolean writable = volume.availSize > 20 * 1024 * 1024;
        PathInfo curInfo;

        for (String prefix : volume.prefixes) {
            String path = volume.rootPath + prefix;
            curInfo = checkPath(path);

            if (curInfo != null) {
                volume.pathInfos.add(curInfo);

                // Once false, writable stays false, but every prefix is still checked and
                // recorded. For example, 5 GB free plus a failed test file under the second prefix
                // gives false.
                if (writable) {
                    writable = writable && curInfo.createFileRet;
                }
            }
        }

        volume.writable = writable;
    }

    @SuppressLint("NewApi")
    public StorageVolume getVolumeInfo(String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }

        StorageVolume volume = new StorageVolume();
        try {
            StatFs fs = new StatFs(rootPath);
            long availableBlocks;
            long totalBlocks;
            long blockSize;
            // API 18 added the long getters; below that level the int ones are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = fs.getAvailableBlocksLong();
                totalBlocks = fs.getBlockCountLong();
                blockSize = fs.getBlockSizeLong();
            } else {
                availableBlocks = fs.getAvailableBlocks();
                totalBlocks = fs.getBlockCount();
                blockSize = fs.getBlockSize();
            }

            volume.rootPath = rootPath;
            volume.totalSize = totalBlocks * blockSize;
            volume.availSize = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            volume.exceptionMsg = e.toString();
        }

        fillVolumeInfo(volume);

        return volume;
    }

    public static StorageVolume findWritableVolume(String path, ArrayList<StorageVolume> volumes) {
        if (volumes == null) {
            return null;
        }

        for (StorageVolume volume : volumes) {
            // Returns the first writable volume whose root is not a prefix of path, i.e. a
            // writable volume other than the one holding path. Returns null if there is none.
            if (!volume.isUnderRoot(path) && volume.writable) {
                return volume;
            }
        }

        return null;
    }

    public static class StorageVolume {
        public String rootPath;                 // 目录根路径
        public long totalSize;                  // 目录总大小
        public long availSize;                  // 可用空间
        public final ArrayList<String> prefixes = new ArrayList<String>(); // 绝对路径前缀

        public ArrayList<PathInfo> pathInfos;         // 各检测路径信息
        public boolean writable;                // 是否可写
        public String exceptionMsg;             // 异常信息

        /**
         * Each prefix is appended to rootPath, so the probes cover the root itself and three
         * folders beneath it.
         */
        public static final String[] DEFAULT_PREFIXES = {File.separator, File.separator + "music/", File.separator + "kgmusic/", File.separator + "kugou/down_c/default/"};

        public StorageVolume() {
            for (String pre : DEFAULT_PREFIXES) {
                prefixes.add(pre);
            }
        }

        /**
         * Plain string prefix test, so a root '/mnt/a' also matches '/mnt/ab/x'.
         */
        public boolean isUnderRoot(String path) {
            if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(path)) {
                return false;
            }

            return path.startsWith(rootPath);
        }

        @Override
        public String toString() {
            String v = "rootPath:" + rootPath + ","
                    + "totalSize:" + totalSize + ","
                    + "availSize:" + availSize + ","
                    + "exceptionOfGetInfo:" + exceptionMsg + ", "
                    + pathInfos
                    ;

            return v;
        }
    }

    public static class PathInfo {
        public String absolutePath;
        public boolean exists;
        public boolean mkdirRet;
        public boolean createFileRet;
        public String exception;

        @Override
        public String toString() {
            String v = "absolutePath:" + absolutePath + ","
                    + "exists:" + exists + ","
                    + "mkdirRet:" + mkdirRet + ","
                    + "createFileRet:" + createFileRet + ","
                    + "exception:" + exception;

            return v;
        }
    }
}
