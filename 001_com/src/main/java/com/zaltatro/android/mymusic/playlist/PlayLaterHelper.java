package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.entity.KGMusicForUI;

/**
 * Readies a song that "play later" is about to queue: like every list that plays songs, an
 * encrypted local copy is set to download again for a listener without the fee rights
 * (CloudEncryptUtils), before the song goes into the queue.
 */
public class PlayLaterHelper {

    private PlayLaterHelper() {
    }

    public static void a(KGMusicForUI song) {
        CloudEncryptUtils.forceDownloadMusic(song);
    }
}
