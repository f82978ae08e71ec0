/*
 * Holds the display and download state of one avatar entry: selection, default and visibility
 * flags, download progress and path, counts, cached picture paths, and the outcome of its latest
 * download in the nested DownloadResult. It only stores values. No field is derived from another,
 * so callers must keep related fields such as downloaded, progress and path consistent themselves.
 */
package com.zaltatro.framework.avatar.download.info;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;

import java.util.ArrayList;
import java.util.List;

public class AvatarDownloadState {
    /**
     * 该数据是否被选中
     */
    private boolean selected;
    /**
     * 是否是默认的数据
     */
    private boolean defaultAvatar;

    private AvatarInfo avatarInfo;

    /**
     * Kept as a string, while DownloadInfo carries the album id as an int.
     */
    private String avatarId;

    /**
     * 总进度
     */
    private int totalCount;

    private boolean local;

    /**
     * Entries start visible and recommended; every other boolean starts false and every count
     * starts at zero.
     */
    private boolean visible = true;

    /**
     * 是否已下载过
     */
    private boolean downloaded;
    /**
     * 下载进度
     */
    private int progress;
    /**
     * 下载路径
     */
    private String path;

    private String description;

    private boolean recommended = true;

    /** Whether the pictures may be fetched on their own (the auto-download setting of the entry). */
    private boolean autoDownload;

    private boolean allowDownload;

    /** Whether a picture is missing locally and has an address to fetch it from. */
    private boolean shouldDownload;

    private int likeCount;

    private int shareCount;

    /**
     * 图片缓存的路径
     */
    private List<AvatarPathEntity> pathEntities = new ArrayList<>();

    /**
     * Returns the owned list itself rather than a copy, so changes made through it show up in this
     * state.
     */
    public List<AvatarPathEntity> getPathEntities() {
        return pathEntities;
    }

    /**
     * Copies the given entries into the owned list, which is never replaced.
     */
    public void setPathEntities(List<AvatarPathEntity> pathEntities) {
        // A null argument leaves the list unchanged. Passing the same list back in is skipped
        // because clear() would empty it before addAll copied anything, leaving it empty.
        if (pathEntities == null || pathEntities == this.pathEntities) {
            return;
        }
        this.pathEntities.clear();
        this.pathEntities.addAll(pathEntities);
    }

    public AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    public void setAvatarInfo(AvatarInfo avatarInfo) {
        this.avatarInfo = avatarInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefault() {
        return defaultAvatar;
    }

    public void setDefault(boolean aDefault) {
        defaultAvatar = aDefault;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public CoverTypeHelper.CoverType getPlaybackInfo() {
        return playbackInfo;
    }

    public void setPlaybackInfo(CoverTypeHelper.CoverType playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    /**
     * 封面信息
     */
    private CoverTypeHelper.CoverType playbackInfo;

    /**
     * Null until a result is attached, and setDownloadInfo(null) clears it again.
     */
    public @Nullable
    DownloadResult getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(@Nullable DownloadResult downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    private @Nullable
    DownloadResult downloadInfo;


    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Stored as given; nothing ties it to the size of pathEntities.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is enforced, so progress is not clamped to totalCount or to zero.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setShouldDownload(boolean shouldDownload) {
        this.shouldDownload = shouldDownload;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    /**
     * 缓存信息
     */
    private AvatarAudioController cacheInfo;

    public AvatarAudioController getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(AvatarAudioController cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    /**
     * 网络请求返回结果
     */

    private NetworkResponse networkRequest;

    public NetworkResponse getNetworkRequest() {
        return networkRequest;
    }

    public void setNetworkRequest(NetworkResponse networkRequest) {
        this.networkRequest = networkRequest;
    }

    /**
     * Outcome of one picture download. success starts false and errorCode starts at zero, so a
     * result that is never filled in reads as a failure with no code.
     */
    public static final class DownloadResult {
        private boolean success = false;

        private String name;

        private String imageUrl;

        private String localPath;

        private int errorCode;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

}
