/*
 * Stores full-screen avatar streams under the full-avatar directory for the inherited info's
 * request id, naming the file from the URL plus ".jpg". getSaveFile and saveStream build that same
 * final path, so they must stay in sync. saveStream writes to a temporary file and renames it only
 * after a successful write with the expected length. It then registers the file with
 * DownloadFacade and records the save path in info.
 */
package com.zaltatro.framework.avatar.download.storage;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.download.handler.AbstractAvatarDownloader;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 全屏写真存储服务
 * 
 * 
 */
public class FullAvatarDownloader extends AbstractAvatarDownloader {

    /**
     * Creates the directory when needed and returns a FileHelper2 for the final path, or null when
     * the directory path is empty.
     */
    @Override
    public FileHelper2 getSaveFile() {
        int fromChannel = info.getRequestId();
        String url = info.getUrl();

        // Request id and URL both shape the final path: the id picks the directory and the URL
        // gives the file name.
        String dir = AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, fromChannel);

        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        
        if (!FileUtils.exists(dir) || (!FileUtils.isDirectory(dir))) {
            FileUtils.createDirectory(dir, 1);// 创建全屏写真目录
        }

        String realFile = dir + File.separator;
        realFile += AvatarFileHelper.getFileNameFromUrl(url);
        // 加上".jpg"
        realFile += ".jpg";
        FileHelper2 fileSaver = new FileHelper2(realFile);
        return fileSaver;
    }

    @Override
    public boolean saveStream(InputStream stream, long contentLength, BaseRequestClient.ProgressCallback impl) {
        if (stream == null) {
            return false;
        }

        // 1.数据准备
        int fromChannel = info.getRequestId();// 写真标识
        String url = info.getUrl();// 网络地址

        String dirPath = AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, fromChannel);
        String tempPath;
        String storagePath;

        if (TextUtils.isEmpty(dirPath)) {
            return false;
        } else {
            if (!FileUtils.exists(dirPath) || (!FileUtils.isDirectory(dirPath))) {
                FileUtils.createDirectory(dirPath, 1);// 创建全屏写真目录
            }
            // 文件名由 url 生成
            // 加上".jpg"
            String realFileName = AvatarFileHelper.getFileNameFromUrl(url) + ".jpg";

            // The temporary name combines uptime and a random fraction, so partial data never sits
            // under the URL-derived final name.
            tempPath = dirPath + File.separator + SystemClock.uptimeMillis()
                    + "." + Math.random();
            storagePath = dirPath + File.separator + realFileName;
        }

        // 1.1创建临时文件
        if (!FileUtils.createFile(tempPath, 1)) {
            return false;
        }

        Pair<Boolean, Long> pair = AvatarFileHelper.writeStream(tempPath, stream, impl,
                TrafficCounter.AVATAR);

        // 2.下载成功检查
        // 2.1写入成功且长度一致
        if (pair.first && (contentLength == pair.second)) {
            // 2.2检查文件是否存在
            if (FileUtils.exists(storagePath)) {
                FileUtils.delete(storagePath);
            }

            // 2.3文件转存
            FileUtils.rename(tempPath, storagePath);
            // If the rename left no final file, only the temp file is deleted and false is
            // returned, skipping the shared cleanup below.
            if (!FileUtils.exists(storagePath)) {
                FileUtils.delete(tempPath);
                return false;
            }
            // Registration happens only after the final file is confirmed to exist.
            DownloadFacade.updateFilePair(storagePath,
                    CommonConstants.FULL_AVATAR_DIR, 4);

            // 2.4记录全屏写真路径
            info.setSavePath(storagePath);
            
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload", String.format("全屏写真下载成功:\nurl:%s\npath:%s\n", url, storagePath));
            }
            return true;
        }

        // 2.5 清除路径缓存
        FileUtils.delete(storagePath);
        // 2.6 清除临时路径
        FileUtils.delete(tempPath);

        // Reached after a failed write or a length mismatch; both the final and the temporary path
        // are deleted.
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logError("FullAvatarDownload", String.format("全屏写真下载失败:\nurl:%s\npath:%s\n", url, storagePath));
        }
        return false;
    }
}
