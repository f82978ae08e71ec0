package com.zaltatro.framework.avatar.entity;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;

import java.util.List;

/**
 * One avatar load as the avatar sources see it: what to look up (the query), who waits for the
 * answer (null when nobody shows it: the load only fills the cache), and where the found avatars go.
 */
public interface AvatarRequestEntity {

    AvatarQuery getQuery();

    Object getListener();

    void setAvatarPaths(List<AvatarPathEntity> avatarPaths);

    /** What the player shows for the song (singer photos, album cover, skin or run mode). */
    CoverTypeHelper.CoverType getCoverType();

    /** The album found for the song (its cover), null when there is none. */
    void setAvatarInfo(AvatarInfo avatarInfo);
}
