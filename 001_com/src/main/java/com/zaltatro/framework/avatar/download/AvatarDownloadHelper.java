/*
 * Builds the AvatarDownloadState for an AvatarItem and passes download work to the
 * AvatarDownloadManager singleton. buildTaskParams copies the item's flags and counters. It then
 * fills one DownloadResult from two sources: the remote AvatarInfo, used when small-avatar mode is
 * on, and the first local path entity. It decides whether a download is needed and finally marks
 * the state recommended when any image or name is present. The small-avatar setting is read once
 * and shared by all later calls.
 */
package com.zaltatro.framework.avatar.download;

import android.text.TextUtils;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.download.info.AvatarDownloadState;
import com.zaltatro.framework.avatar.download.task.base.AvatarDownloadController;
import com.zaltatro.framework.avatar.entity.AvatarItem;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.List;

/**
 * Static entry points that forward to the AvatarDownloadManager singleton, plus building download
 * state from an AvatarItem.
 */
public class AvatarDownloadHelper {
    /**
     * Small-avatar mode flag; null until the first buildTaskParams call reads it from
     * SettingPreferences, after which the cached value is reused for every later call.
     */
    private static Boolean sSettingEnabled;

    /**
     * 推送全屏写真/小头像下载任务
     *
     * @param task
     */
    public static void submitTask(AvatarDownloadController task) {
        AvatarDownloadManager.getInstance().submitTask(task);
    }

    /**
     * 取消所有下载任务
     */
    public static void cancelAllTasks() {
        AvatarDownloadManager.getInstance().cancelAll();
    }

    /**
     * Assumes contract and its avatar data are non-null, since both are dereferenced unguarded;
     * the result always carries a DownloadResult, even when neither remote nor local data fill it.
     */
    public static AvatarDownloadState buildTaskParams(AvatarItem contract) {
        AvatarDownloadState params = new AvatarDownloadState();
        params.setAvatarId(contract.getAvatarId());
        params.setAvatarInfo(contract.getAvatarInfo());
        params.setAutoDownload(contract.isAutoDownload());
        params.setAllowDownload(contract.isAutoDownload());
        params.setLikeCount(contract.getAvatarData().getLikeCount());
        // 是否是本地写真
        params.setLocal(!contract.getAvatarData().isRemote());
        // 是否选中
        params.setSelected(contract.getAvatarData().isSelected());
        // 是否是默认写真
        params.setDefault(contract.getAvatarData().isDefault());
        // 进度条
        params.setProgress(contract.getAvatarData().getProgress());
        params.setShareCount(contract.getAvatarData().getShareCount());
        params.setDescription(contract.getAvatarData().getDescription());
        AvatarAudioController audioEntry = contract.getAvatarData().getAudioController();
        params.setCacheInfo(audioEntry);
        // 透传本地路径
        params.setPathEntities(contract.getPathEntities());
        // 处理远程资源
        AvatarDownloadState.DownloadResult info = new AvatarDownloadState.DownloadResult();
        AvatarInfo avatarInfo = contract.getAvatarInfo();
        // Read lazily here, so a preference change after the first call does not affect this
        // class.
        if (sSettingEnabled == null) {
            sSettingEnabled = SettingPreferences.getInstance().isSmallAvatarMode();
        }
        // 小头像启用且有远程数据
        if (sSettingEnabled && avatarInfo != null) {
            info.setName(avatarInfo.getName());
            info.setImageUrl(avatarInfo.getUrl());
            info.setSuccess(true);
            // Remote data counts as a success; the state is visible unless its playback info is
            // the Album cover type.
            params.setVisible(params.getPlaybackInfo() != CoverTypeHelper.CoverType.Album);
        }
        AvatarPathEntity pathEntity = null;
        List<AvatarPathEntity> pathEntities = params.getPathEntities();
        // Only the first path entity is used; an empty or null list leaves pathEntity null and
        // skips the whole local branch, so shouldDownload is never set here.
        if (pathEntities != null && pathEntities.size() > 0) {
            pathEntity = params.getPathEntities().get(0);
        }
        // 有本地缓存数据
        if (pathEntity != null) {

            if (audioEntry != null) {
                audioEntry.setAvatarName(pathEntity.getAuthorName());
            }

            // The local path is set before the fallback check so that FileUtils.exists tests the
            // cached file.
            info.setLocalPath(pathEntity.getLocalPath());
            // 前提:不包含远程数据
            if (TextUtils.isEmpty(info.getImageUrl()) && !FileUtils.exists(info.getLocalPath())) {
                // Fallback when there is no remote URL and no cached file: use the entity's
                // default URL, force the state visible and mark it unsuccessful.
                info.setName(pathEntity.getAuthorName());
                info.setImageUrl(pathEntity.getDefaultUrl());
                params.setVisible(true);
                info.setSuccess(false);
            }
            // 允许下载、本地文件不存在且有图片地址时需要下载
            boolean shouldDownload = !contract.isAutoDownload() || FileUtils.exists(info.getLocalPath())
                    || TextUtils.isEmpty(info.getImageUrl()) ? false : true;
            // Traced: auto download on, no file at the local path, URL from either source gives
            // true; auto download off, an existing file or an empty URL each give false.
            params.setShouldDownload(shouldDownload);
            // 透传名称
            info.setName(pathEntity.getAuthorName());
            // 透传本地路径
            info.setLocalPath(pathEntity.getLocalPath());
        }

        // Attached before hasAvatarContent runs, because that check reads the image URL from it.
        params.setDownloadInfo(info);

        boolean hasAvatarContent = hasAvatarContent(params);
        params.setRecommended(hasAvatarContent);

        return params;
    }

    /**
     * Returns true on the first hit among: a download-info image URL, any path entity with image
     * paths, an AvatarInfo name, or any non-empty AvatarInfo image URL; false when all are absent.
     */
    private static boolean hasAvatarContent(AvatarDownloadState parameter) {
        if (parameter.getDownloadInfo() != null && !TextUtils.isEmpty(parameter.getDownloadInfo().getImageUrl())) {
            return true;
        }

        if (!CollectionUtils.isEmpty(parameter.getPathEntities())) {
            for (AvatarPathEntity avatarPathEntity : parameter.getPathEntities()) {
                if (!CollectionUtils.isEmpty(avatarPathEntity.getImagePaths())) {
                    return true;
                }
            }
        }

        AvatarInfo avatarInfo = parameter.getAvatarInfo();
        if (avatarInfo != null) {
            if (!TextUtils.isEmpty(avatarInfo.getName())) {
                return true;
            }

            List<String> avatarpList = avatarInfo.getImageUrls();
            if (avatarpList != null) {
                for (String string : avatarpList) {
                    if (!TextUtils.isEmpty(string)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
