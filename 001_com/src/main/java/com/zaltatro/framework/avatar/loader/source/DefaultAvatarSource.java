package com.zaltatro.framework.avatar.loader.source;

import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The skin and run modes: the player shows its own background there, so no singer picture and no
 * album cover is read.
 */
public class DefaultAvatarSource implements LocalAvatarSource {

    @Override
    public List<AvatarPathEntity> loadPaths(AvatarQuery query) {
        return new ArrayList<>(0);
    }

    @Override
    public AvatarInfo loadInfo(AvatarQuery query) {
        return null;
    }
}
