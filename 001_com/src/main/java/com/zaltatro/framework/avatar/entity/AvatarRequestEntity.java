package com.zaltatro.framework.avatar.entity;

import java.util.List;

/**
 * One avatar load as the avatar sources see it: what to look up (the query), who waits for the
 * answer (null when nobody shows it: the load only fills the cache), and where the found avatars go.
 */
public interface AvatarRequestEntity {

    AvatarQuery getQuery();

    Object getListener();

    void setAvatarPaths(List<AvatarPathEntity> avatarPaths);
}
