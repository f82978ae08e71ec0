package com.zaltatro.framework.avatar.cache.event;

import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;

/**
 * Posted on EventBus by AvatarDownloadManager when the first full-screen photo of a song is
 * stored (path set), and when all its full-screen downloads finished (path empty, taskFinished).
 */
public class FullAvatarDownloadEvent {

    public final String path;
    /** True when the photos came over the network, false when they were local. */
    public final boolean network;
    public final NetworkResponse response;
    public final AvatarAudioController controller;
    public boolean taskFinished;

    public FullAvatarDownloadEvent(String path, boolean network, NetworkResponse response,
                                   AvatarAudioController controller) {
        this.path = path;
        this.network = network;
        this.response = response;
        this.controller = controller;
    }

    public void setTaskFinished(boolean taskFinished) {
        this.taskFinished = taskFinished;
    }
}
