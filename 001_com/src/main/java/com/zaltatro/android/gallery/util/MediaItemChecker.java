package com.zaltatro.android.gallery.util;

import android.content.Context;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;

/**
 * Decides whether a picked picture may join the selection: its file must still be there and hold
 * data. A refused pick is told to the user.
 */
public class MediaItemChecker {

    public static boolean checkSelectable(Context context, MediaItem item) {
        String path = item == null ? null : item.getPath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() <= 0) {
            ToastUtils.showToast(context, "无法选择此文件");
            return false;
        }
        return true;
    }
}
