/*
 * Binds AbsAvatarDownloadTask to a SmallAvatarDownloader: the constructor passes the info and
 * listener to the base, and createDownloader supplies the downloader.
 */
package com.zaltatro.framework.avatar.download.task;

import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.storage.SmallAvatarDownloader;
import com.zaltatro.framework.avatar.download.handler.AvatarDownloader;
import com.zaltatro.framework.avatar.download.task.base.AbsAvatarDownloadTask;

public class OriginalAvatarDownloadTask extends AbsAvatarDownloadTask {

    public OriginalAvatarDownloadTask(DownloadInfo info, TaskStatusListener listener) {
        super(info, listener);
    }


    /**
     * Returns a new instance on each call rather than a shared one.
     */
    @Override
    public AvatarDownloader createDownloader() {
        return new SmallAvatarDownloader();
    }

}
