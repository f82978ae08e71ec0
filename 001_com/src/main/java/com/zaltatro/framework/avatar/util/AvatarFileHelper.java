package com.zaltatro.framework.avatar.util;

import android.util.Pair;

import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work of the avatar downloads: the file name an image URL is stored under, whether it is
 * stored, and writing a download stream.
 */
public class AvatarFileHelper {

    /** The name (without extension) that the image at url is stored under: the URL's digest. */
    public static String getFileNameFromUrl(String url) {
        return FileUtils.toDirName(url);
    }

    public static boolean isAvatarExists(String fileName, String extension, String dir) {
        return new File(dir, fileName + extension).exists();
    }

    /**
     * Writes stream to path, reporting each block to progress and counting it as traffic of the
     * given kind (TrafficCounter.AVATAR). Returns whether the stream was read to its end, and the
     * bytes written.
     */
    public static Pair<Boolean, Long> writeStream(String path, InputStream stream,
                                                  BaseRequestClient.ProgressCallback progress, int trafficKind) {
        long written = 0;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (trafficKind == TrafficCounter.AVATAR) {
                    TrafficCounter.add(read);
                }
                if (progress != null) {
                    progress.onProgress(read);
                }
            }
            out.flush();
            return new Pair<>(true, written);
        } catch (IOException e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("AvatarFileHelper", "write failed: " + path + " " + e);
            }
            return new Pair<>(false, written);
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
