/*
 * Saves a small author avatar stream straight to the fixed path for the inherited info's request
 * id, with no temporary file. The stream counts as saved only when the write succeeds and the
 * written byte count equals contentLength. On success the path is recorded in info; otherwise the
 * file is deleted.
 */
package com.zaltatro.framework.avatar.download.storage;

import android.util.Pair;

import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.download.handler.AbstractAvatarDownloader;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.InputStream;

/**
 * 小头像下载服务
 * 
 * 
 */
public class SmallAvatarDownloader extends AbstractAvatarDownloader {
    /**
     * 保存小头像数据流
     * 
     * @return 写入成功且长度与 contentLength 一致时返回 true
     */
    @Override
    public boolean saveStream(InputStream data, long contentLength, BaseRequestClient.ProgressCallback impl) {
        // A null stream returns before any file is created.
        if (data == null) {
            return false;
        }

        // 文件描述
        int typeCode = info.getRequestId();
        String url = info.getUrl();
        // The path depends only on the request id, so a new download overwrites the previous
        // avatar in place.
        String filePath = AvatarPathUtils.getAuthorAvatarPath(typeCode);

        // 创建文件
        if (!FileUtils.createFile(filePath, 1)) {
            return false;
        }

        // 保存文件
        Pair<Boolean, Long> pair = AvatarFileHelper.writeStream(filePath, data, impl,
                TrafficCounter.AVATAR);

        // Because no temp file is used, a mismatch means the partly written final file itself must
        // be removed.
        if (pair.first && (pair.second == contentLength)) {
            info.setSavePath(filePath);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("SmallAvatarDownload", String.format("小头像下载成功:\nurl:%s\npath:%s", url, filePath));
            }
            return true;
        } else {
            // 删除无用文件
            FileUtils.delete(filePath);
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logError("SmallAvatarDownload", String.format("小头像下载失败:\nurl:%s\npath:%s", url, filePath));
        }
        return false;
    }

    /**
     * Returns no save file, so saveStream is the only place where this downloader writes.
     */
    @Override
    public FileHelper2 getSaveFile() {
        return null;
    }
}
