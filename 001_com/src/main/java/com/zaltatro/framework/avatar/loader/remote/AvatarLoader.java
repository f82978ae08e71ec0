package com.zaltatro.framework.avatar.loader.remote;

import com.zaltatro.framework.avatar.loader.AvatarLoadTask;

/**
 * A source of a song's avatars: it fills the load request's entity with the avatars it finds.
 * AvatarRequester asks the avatar service.
 */
public interface AvatarLoader {

    void load(AvatarLoadTask.LoadRequest request) throws Exception;
}
