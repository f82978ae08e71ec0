/*
 * Holds one playback session's state: the open stream handle, url, file key, prepared and complete
 * flags, and a listener that receives progress. setHandle owns handle release, so the previous
 * stream is freed whenever a new one is stored.
 */
package com.zaltatro.common.player.kgplayer;

import com.zaltatro.common.filemanager.FileStreamManager;

/**
 * 存储播放器的状态
 */
public class PlayerSession {
    // 播放器的Handle，替换时释放旧的handle
    private long handle = 0;
    private KGPlayer.OnProgressListener progressListener;
    private String url = "";
    // 正在播放的文件的key，下载进度按它对上会话
    private String fileKey = "";
    private boolean prepared = false;
    private boolean complete = false;

    public long getHandle() {
        return handle;
    }

    /**
     * A non-zero old handle is released before the swap. Storing 0 frees the current stream and
     * leaves the session with none.
     */
    public void setHandle(long handle) {
        if (this.handle != 0) {
            FileStreamManager.release(this.handle);
        }
        this.handle = handle;
    }

    public void setProgressListener(KGPlayer.OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Forwards with a null player, and does nothing until setProgressListener has been called.
     */
    public void notifyProgress(int progress) {
        if (progressListener != null) {
            progressListener.onProgress(null, progress);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    /** Whether the session's source is whole on disk (no more download progress to wait for). */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

}
