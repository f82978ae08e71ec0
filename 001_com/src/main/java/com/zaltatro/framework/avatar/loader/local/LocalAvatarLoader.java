/*
 * Fills an avatar request from local sources. A LocalAvatarSource is chosen by the request's cover
 * type, then asked for the path entries and the info for the same query, and both are stored back
 * on the request entity.
 */
package com.zaltatro.framework.avatar.loader.local;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarRequestEntity;
import com.zaltatro.framework.avatar.loader.AvatarLoadTask;
import com.zaltatro.framework.avatar.loader.remote.AvatarLoader;
import com.zaltatro.framework.avatar.loader.source.AlbumAvatarSource;
import com.zaltatro.framework.avatar.loader.source.DefaultAvatarSource;
import com.zaltatro.framework.avatar.loader.source.LocalAvatarSource;

import java.util.List;

class LocalAvatarLoader implements AvatarLoader {

    @Override
    public void load(AvatarLoadTask.LoadRequest request) throws Exception {
        if (DebugLog.DEBUG)
            DebugLog.log("zlx_avatar", "start to load local avatar");
        AvatarRequestEntity entity = request.getRequestEntity();
        // createLoader throws IllegalArgumentException for any cover type other than FullScreen,
        // Album, None or Run, so the entity is left untouched in that case.
        LocalAvatarSource avatarSource = createLoader(entity);
        List<AvatarPathEntity> entities = avatarSource.loadPaths(entity.getQuery());
        AvatarInfo info = avatarSource.loadInfo(entity.getQuery());
        // Both results are written only after both loads return, so if either load throws, the
        // entity keeps its earlier paths and info.
        entity.setAvatarPaths(entities);
        entity.setAvatarInfo(info);
    }


    /**
     * 创建封面的加载方式
     */
    private LocalAvatarSource createLoader(AvatarRequestEntity entity) {
        LocalAvatarSource source;
        if (entity.getCoverType() == CoverTypeHelper.CoverType.FullScreen
                || entity.getCoverType() == CoverTypeHelper.CoverType.Album) {
            source = new AlbumAvatarSource();
        } else if (entity.getCoverType() == CoverTypeHelper.CoverType.None
                || entity.getCoverType() == CoverTypeHelper.CoverType.Run) {
            source = new DefaultAvatarSource();
        } else {
            throw new IllegalArgumentException("Not support now");
        }
        return source;
    }


}
