package com.zaltatro.common.utils;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;

import java.io.File;

/**
 * The download folder that the user picks by hand (CustomDownloadedPathFragment): it is taken the
 * way ShowDownloadedPathFragment takes one of the default folders, with the result of its check
 * ("STATUS_CHECKED", or "STATUS_ERROR" when the user kept a folder that may not be writable).
 */
public class DownloadPathUtil {

    /** Folders inside the app's own folder are refused: the app manages and clears them. */
    public static boolean isValidDownloadDir(String path) {
        return !FileUtils.isSpecialPath(path);
    }

    public static void saveDownloadPath(String path, String status) {
        AudioSettingsPreferences.getInstance().setDownloadedFolder(path);
        AudioSettingsPreferences.getInstance().setDownloadedDirDetect(status);
        DownloadFacade.setHolderTag(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), path);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.setting_downloaded_changed").putExtra("downloaded_folder", path));
        File dir = new FileHelper2(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
