package com.zaltatro.common.filemanager;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.DataSourceResult;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.io.File;

/**
 * Answers a player's data source for a file: its local path when the file is on disk and its
 * remote address. The native core's stream pointers can't be had here, so the pointer is always 0.
 */
public class FileQuery {

    /** holder is not used, as no stream is opened for it. */
    public static DataSourceResult query(KGFile file, FileHolder holder) {
        String path = file == null ? null : file.getFilePath();
        boolean local = !TextUtils.isEmpty(path) && new File(path).isFile();
        return new DataSourceResult(local ? path : null, FileStreamHelper.remoteUrl(file));
    }
}
