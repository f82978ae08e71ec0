package com.zaltatro.framework.match;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;

import java.util.Collections;
import java.util.List;

/**
 * The match of one local song: the album match request gives it its album and cover, which are
 * kept in its rows. State 1 once matched; 2 when the song is not matched or the request failed, so
 * a later run tries it again.
 */
public class MatchTask extends StatefulTask {

    private final LocalMusic music;

    public MatchTask(LocalMusic music) {
        this.music = music;
    }

    public boolean isMatched() {
        return getState() == 1 || getState() == 3;
    }

    @Override
    public void execute() {
        try {
            List<LocalMusic> matched = CloudToolHelper.matchLocalMusics(Collections.singletonList(music), null);
            if (matched == null || matched.isEmpty()) {
                updateState(2);
                return;
            }
            if (music.getSongId() > 0 && !TextUtils.isEmpty(music.getAlbumId()) && TextUtils.isDigitsOnly(music.getAlbumId())) {
                LocalMusicDao.updateAlbumInfo(music.getSongId(), Long.parseLong(music.getAlbumId()), music.getAlbumName());
            }
            SongDao.updateImgUrl(music.getMixId(), music.getCoverUrl());
            updateState(1);
        } catch (Exception e) {
            e.printStackTrace();
            updateState(2);
        }
    }
}
