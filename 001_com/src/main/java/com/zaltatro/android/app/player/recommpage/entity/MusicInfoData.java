/*
 * Holds the album that the song information card shows.
 */
package com.zaltatro.android.app.player.recommpage.entity;

import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;

/**
 * 歌曲信息卡片数据
 */
public class MusicInfoData {
    public PlayerRecommendDetailEntity.AlbumInfo data;
}
