/*
 * Contract a task drives: set a DownloadInfo, call execute for the success flag, then read
 * getErrorCode.
 */
package com.zaltatro.framework.avatar.download.handler;

import com.zaltatro.framework.avatar.download.info.DownloadInfo;

public interface AvatarDownloader {

    void setInfo(DownloadInfo info);

    void setCancelled(boolean cancelled);

    boolean execute();

    void cancel();

    int getErrorCode();
}
