package com.zaltatro.android.app.uiloader.core.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a gif image, which the loaders show animated, from other images.
 */
public class LoadingStateUtil {

    /**
     * A file on this device is a gif when its data starts with "GIF8"; any other path or address
     * when it ends in ".gif", its query left aside.
     */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isFile()) {
            byte[] head = new byte[4];
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
            } catch (IOException e) {
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        int query = path.indexOf('?');
        String name = query >= 0 ? path.substring(0, query) : path;
        return name.toLowerCase().endsWith(".gif");
    }
}
