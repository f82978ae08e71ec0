package com.zaltatro.framework.avatar.download.task.base;

import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;

import java.util.concurrent.ExecutorService;

/**
 * The downloads of one avatar that AvatarDownloadManager runs: a small-avatar task and the
 * full-screen or album tasks, each prepared, then started on the manager's executor.
 */
public interface AvatarDownloadController {

    /** Builds the small-avatar task; false when there is none to run. */
    boolean prepareSmallTask();

    /** Builds the full-screen or album tasks; false when there are none to run. */
    boolean prepareFullTasks();

    void startSmallTask(ExecutorService executorService, AvatarDownloadTask.AvatarDownloadListener listener);

    void startFullTasks(ExecutorService executorService, AvatarDownloadTask.AvatarDownloadListener listener);

    void cancel();

    /** The downloads to run once these finish, or null. */
    AvatarDownloadController getParent();

    int getId();

    String getAvatarId();

    String getPath();

    AvatarAudioController getAudioController();

    boolean isLocal();
}
