package com.zaltatro.framework.service.ipc.iservice.musiccloud.base;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.framework.service.ipc.iservice.musiccloud.entity.MusicCloudQueryParamsEntity;

/**
 * The cloud music questions the music cloud manager answers: whether a song is in the user's
 * cloud, and the cloud file of a song, by id, path, song or query.
 */
public abstract class AbsMusicCloudManager {

    public abstract boolean isCloudMusicByIdOrPath(long fileId, String filePath);

    public abstract MusicCloudInfo getCloudInfoByPath(String filePath);

    public abstract MusicCloudInfo getCloudInfoById(long id);

    public abstract boolean isCloudMusicEntityWithFlag(KGMusic kGMusic, boolean commitIfNeeded);

    public abstract boolean isCloudByQuery(MusicCloudQueryParamsEntity query);

    public abstract MusicCloudInfo getCloudInfoByQuery(MusicCloudQueryParamsEntity query);
}
