package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.SongDao;

import java.util.List;

/**
 * The second matcher for a local song that the library does not know by its own record (online
 * state 2, see CloudToolHelper): a stored library song that has the file's hash under any of its
 * quality hashes lends the song its library ids, and the song then counts as known (state 1).
 */
public class MusicFixer {

    public LocalMusic fix(LocalMusic music) {
        if (music == null || TextUtils.isEmpty(music.getHashValue())) {
            return music;
        }
        List<KGMusic> stored = SongDao.findByHashAnyColumn(music.getHashValue());
        if (stored == null) {
            return music;
        }
        for (KGMusic known : stored) {
            if (known == null || (known.getMixId() <= 0 && known.getAudioId() <= 0)) {
                continue;
            }
            music.setMixId(known.getMixId());
            music.setAudioId(known.getAudioId());
            music.setCloudState(1);
            break;
        }
        return music;
    }
}
