package com.zaltatro.framework.avatar.loader.source;

import android.text.TextUtils;

import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQuery;
import com.zaltatro.framework.avatar.store.local.AlbumAvatarFinder;
import com.zaltatro.framework.avatar.store.local.SingerAvatarFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored pictures for the singer-photo and album-cover modes: the singer's full-screen
 * pictures (SingerAvatarFinder) and the album's stored cover (AlbumAvatarFinder).
 */
public class AlbumAvatarSource implements LocalAvatarSource {

    /** The query's singer with the pictures stored for it; none for a query without a singer. */
    @Override
    public List<AvatarPathEntity> loadPaths(AvatarQuery query) {
        List<AvatarPathEntity> entities = new ArrayList<>(1);
        if (query.getAuthorId() <= 0) {
            return entities;
        }
        AvatarPathEntity entity = new AvatarPathEntity();
        entity.setAuthorId(query.getAuthorId());
        entity.setAuthorName(query.getAuthorName());
        entity.setImagePaths(SingerAvatarFinder.findPaths(query.getAuthorId()));
        entities.add(entity);
        return entities;
    }

    /** The query's album with its stored cover as its url; null when no cover is stored. */
    @Override
    public AvatarInfo loadInfo(AvatarQuery query) {
        String path = AlbumAvatarFinder.findPath((int) query.getAlbumId(), null);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        AvatarInfo info = new AvatarInfo();
        info.setAlbumId((int) query.getAlbumId());
        info.setCoverUrl(path);
        return info;
    }
}
