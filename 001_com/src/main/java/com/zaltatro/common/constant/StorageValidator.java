/*
 * Lazily created singleton over StorageRootChecker. It also has helpers that append fixed download
 * and music subdirectories to a volume's root path and return null for a null volume.
 */
package com.zaltatro.common.constant;

public class StorageValidator extends StorageRootChecker {

    private static volatile StorageValidator instance;

    public static StorageValidator getInstance() {
        if (instance == null) {
            instance = new StorageValidator();
        }
        return instance;
    }

    private StorageValidator() {
    }

    public static String fillDownloadDir(StorageVolume info) {
        if (info != null) {
            return info.rootPath + "/viper/down_c/default/";
        }
        return null;
    }

    public static String fillMusicDir(StorageVolume info) {
        if (info != null) {
            return info.rootPath + "/Download/vipermusic/";
        }
        return null;
    }

}
