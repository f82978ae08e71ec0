/*
 * Saves an avatar stream into a per-URL folder under the original-avatar directory, named after
 * the request id. It writes to a time-named file under a ".tmp/" folder first and renames it into
 * place after a successful write of the expected length. On failure both the target and the
 * temporary file are deleted.
 */
package com.zaltatro.framework.avatar.download.storage;

import android.util.Pair;

import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.download.handler.AbstractAvatarDownloader;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;

import java.io.File;
import java.io.InputStream;

public class TempAvatarDownloader extends AbstractAvatarDownloader {
    @Override
    public FileHelper2 getSaveFile() {
        return null;
    }

    /**
     * 下载到原始文件夹
     */
    @Override
    public boolean saveStream(InputStream stream, long contentLength, BaseRequestClient.ProgressCallback impl) {
        if (stream == null) {
            return false;
        }

        // 1.数据准备
        int avatarId = info.getRequestId();// 写真ID
        String url = info.getUrl();
        // The temporary name is the wall-clock time in milliseconds under the ".tmp/" folder of
        // the original-avatar directory.
        String tempPath = CommonConstants.ORIGINAL_AVATAR_DIR + ".tmp/"
                + System.currentTimeMillis();
        // Each URL gets its own folder from FileUtils.toDirName, and the file is the request id
        // plus ".jpg", so request id 12 is saved as "12.jpg" in that folder.
        String dir = CommonConstants.ORIGINAL_AVATAR_DIR + FileUtils.toDirName(url) + File.separator;
        String name = avatarId + ".jpg";

        if (!FileUtils.exists(dir) || !FileUtils.isDirectory(dir)) {
            FileUtils.createDirectory(dir, 1);// 创建文件夹
        }

        // 1.2创建临时文件
        if (!FileUtils.createFile(tempPath, 1)) {
            return false;
        }

        // 2.开始保存文件
        Pair<Boolean, Long> pair = AvatarFileHelper.writeStream(tempPath, stream, impl,
                TrafficCounter.AVATAR);

        // 2.下载成功检查
        // 2.1写入成功且长度一致
        if (pair.first && (contentLength == pair.second)) {
            // 2.3文件转存
            FileUtils.rename(tempPath, dir + name);
            // 2.4记录原始文件路径
            info.setSavePath(dir + name);
            // The recorded save path is the renamed target, dir plus name.
            return true;
        }

        // 2.5 清除路径缓存
        FileUtils.delete(dir + name);

        // 2.6 清除临时路径
        FileUtils.delete(tempPath);
        // Reached after a failed write or a length mismatch; the target is deleted along with the
        // temp file.
        return false;
    }
}
