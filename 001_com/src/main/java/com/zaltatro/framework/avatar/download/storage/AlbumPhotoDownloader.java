/*
 * Stores a downloaded album photo stream under the album avatar directory for the inherited info's
 * request id, naming the file from the URL. It writes to a temporary file first, then renames it
 * over the final name only when the write succeeds and the byte count matches the expected length.
 * On success the final path is recorded in info; on any failure both the final and the temporary
 * file are deleted.
 */
package com.zaltatro.framework.avatar.download.storage;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.download.handler.AbstractAvatarDownloader;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * 专辑写真存储服务
 * 
 * 
 */
public class AlbumPhotoDownloader extends AbstractAvatarDownloader {
    /**
     * Returns no save file, so saveStream is the only place where this downloader writes.
     */
    @Override
    public FileHelper2 getSaveFile() {
        return null;
    }

    /**
     * Returns true only after the renamed file exists; a null stream, empty directory path, failed
     * temp creation, failed write or length mismatch returns false.
     */
    @Override
    public boolean saveStream(InputStream stream, long contentLength, BaseRequestClient.ProgressCallback impl) {
        if (stream == null) {
            return false;
        }

        // 1.数据准备
        int avatarId = info.getRequestId();// 写真ID
        String url = info.getUrl();// 网络地址

        // An empty directory path aborts before any file is created; a missing directory, or a
        // file sitting at that path, triggers createDirectory.
        String dirPath = AvatarPathUtils.getAvatarDir(CommonConstants.AVATAR_DIR, avatarId);
        String tempPath;
        String storagePath;

        if (TextUtils.isEmpty(dirPath)) {
            return false;
        } else {
            if (!FileUtils.exists(dirPath) || (!FileUtils.isDirectory(dirPath))) {
                FileUtils.createDirectory(dirPath, 1);// 创建专辑写真目录
            }
            // 文件名由 url 生成
            String realFileName = AvatarFileHelper.getFileNameFromUrl(url) + ".jpg";

            // The temporary name is the uptime in milliseconds plus a random suffix, so partial data
            // never sits under the final URL-based name.
            tempPath = dirPath + File.separator + SystemClock.uptimeMillis() + "_" + UUID.randomUUID();
            storagePath = dirPath + File.separator + realFileName;
        }

        // 1.1创建临时文件
        if (!FileUtils.createFile(tempPath, 1)) {
            // Nothing has been written yet, so there is nothing to clean up on this early return.
            return false;
        }

        Pair<Boolean, Long> pair = AvatarFileHelper.writeStream(tempPath, stream, impl,
                TrafficCounter.AVATAR);

        // 2.下载成功检查
        // 2.1写入成功且长度一致
        if (pair.first && (contentLength == pair.second)) {
            // 2.2检查文件是否存在
            if (FileUtils.exists(storagePath)) {
                // Any previous image at the final name is removed first so the rename can take its
                // place.
                FileUtils.delete(storagePath);
            }

            // 2.3文件转存
            FileUtils.rename(tempPath, storagePath);

            // The rename's outcome is confirmed by checking the final file, and the save path is
            // recorded only when it exists.
            if (FileUtils.exists(storagePath)) {
                // 2.4记录专辑写真路径
                info.setSavePath(storagePath);

                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logError("FullAvatarDownload", String.format("专辑写真下载成功:\nurl:%s\npath:%s\n", url, storagePath));
                }
                return true;
            }
        }

        // 2.5 清除路径缓存
            FileUtils.delete(storagePath);
        // 2.6 清除临时路径
        FileUtils.delete(tempPath);

        // Reached after a failed write, a length mismatch or a rename that left no final file;
        // both paths are deleted so no partial image stays behind.
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logError("FullAvatarDownload", String.format("专辑写真下载失败:\nurl:%s\npath:%s\n", url, storagePath));
        }
        return false;
    }
}
