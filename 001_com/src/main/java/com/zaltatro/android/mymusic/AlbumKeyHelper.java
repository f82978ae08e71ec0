package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.model.BaseInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.AlbumInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the albums of songs by their album ids. Each answer carries the key of the song it
 * belongs to, so callers can match answers to songs whatever their order.
 */
public class AlbumKeyHelper {

    /** A song's key is its album id. */
    public String buildKey(KGMusic music) {
        return String.valueOf(StringUtils.parseLong(music.getAlbumId(), 0));
    }

    /**
     * One info per album that the server knows (album id, name and picture); a song whose album
     * could not be had gets none, so a shorter list tells the caller that the lookup failed.
     */
    public List<BaseInfo> queryAlbumInfos(List<KGMusic> musics) {
        List<BaseInfo> infos = new ArrayList<BaseInfo>();
        if (musics == null) {
            return infos;
        }
        AlbumInfoLoader loader = new AlbumInfoLoader(KGCommonApplication.getContext());
        for (KGMusic music : musics) {
            int albumId = StringUtils.parseInt(music.getAlbumId(), 0);
            if (albumId <= 0) {
                continue;
            }
            SingerAlbum album = loader.getAlbum(albumId);
            if (album == null) {
                continue;
            }
            BaseInfo info = new BaseInfo();
            info.setKey(buildKey(music));
            info.setInfoId(album.getAlbumId());
            info.setInfoName(album.getAlbumName());
            info.setInfoUrl(album.getImgUrl());
            infos.add(info);
        }
        return infos;
    }
}
