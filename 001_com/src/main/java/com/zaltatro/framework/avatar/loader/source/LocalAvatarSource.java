package com.zaltatro.framework.avatar.loader.source;

import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQuery;

import java.util.List;

/**
 * Where LocalAvatarLoader reads a song's avatars from without asking the service: the singers'
 * pictures already stored and the album whose cover is stored.
 */
public interface LocalAvatarSource {

    List<AvatarPathEntity> loadPaths(AvatarQuery query);

    /** Null when no album cover is stored for the query. */
    AvatarInfo loadInfo(AvatarQuery query);
}
