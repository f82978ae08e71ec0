package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.AlbumCoverInfo;
import com.zaltatro.android.mymusic.event.MyMusicRefreshEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.AlbumInfoLoader;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Gives playlists the picture of their chosen album as cover: fetches the picture address of
 * each entry's album and writes the covers to the playlist table. With force an entry without a
 * picture is written too, which clears that playlist's cover. When the playlists were changed
 * here (dirty), the my-music screens are told to reload.
 */
public class CloudCoverUpdateTask implements Runnable {

    private final ArrayList<AlbumCoverInfo> covers;
    private final boolean force;
    private final boolean dirty;

    public CloudCoverUpdateTask(ArrayList<AlbumCoverInfo> covers, boolean force, boolean dirty) {
        this.covers = covers;
        this.force = force;
        this.dirty = dirty;
    }

    @Override
    public void run() {
        if (covers == null || covers.isEmpty()) {
            return;
        }
        AlbumInfoLoader loader = new AlbumInfoLoader(KGCommonApplication.getContext());
        for (AlbumCoverInfo cover : covers) {
            if (cover.getAlbumId() > 0 && TextUtils.isEmpty(cover.getCoverUrl())) {
                SingerAlbum album = loader.getAlbum((int) cover.getAlbumId());
                if (album != null && !TextUtils.isEmpty(album.getImgUrl())) {
                    cover.setCoverUrl(album.getImgUrl());
                }
            }
        }
        KGPlayListDao.updateIcons(covers, force);
        if (dirty) {
            EventBus.getDefault().post(new MyMusicRefreshEvent(2, 0));
        }
    }
}
