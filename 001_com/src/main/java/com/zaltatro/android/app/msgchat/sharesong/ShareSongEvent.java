package com.zaltatro.android.app.msgchat.sharesong;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;

/**
 * A song was picked to share: as a song item, an online song or a local one (whichever is set), for
 * the screen that sourceType names; type 2 asks the song lists to refresh.
 */
public class ShareSongEvent {
    public int type;
    public long sourceType;
    public KGMusic songItem;
    public KGSong kgSong;
    public LocalMusic localMusic;

    public ShareSongEvent(int type) {
        this.type = type;
    }

    public void setSong(KGSong song) {
        this.kgSong = song;
    }

    public void setSourceId(long sourceId) {
        this.sourceType = sourceId;
    }
}
