package com.zaltatro.framework.avatar.loader;

import com.zaltatro.framework.avatar.entity.AvatarRequestEntity;

/**
 * The load of one song's avatars, run through its avatar sources (AvatarLoader).
 */
public interface AvatarLoadTask {

    /** One load as a source receives it: the entity that names the query and takes the results. */
    interface LoadRequest {

        AvatarRequestEntity getRequestEntity();
    }
}
