package com.zaltatro.framework.avatar.cache.event;

import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;

/**
 * Posted on EventBus by AvatarDownloadManager when a song's small avatar download ended: the
 * stored file's path, or an empty path when it failed.
 */
public class SmallAvatarDownloadEvent {

    public final String path;
    public final NetworkResponse response;
    public final AvatarAudioController controller;

    public SmallAvatarDownloadEvent(String path, NetworkResponse response, AvatarAudioController controller) {
        this.path = path;
        this.response = response;
        this.controller = controller;
    }
}
