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
}
