/*
 * Serializable result of one card request: a total and a page, plus a card with title, source
 * type, count and songs. netTrace is transient, so Java serialization skips it.
 */
package com.zaltatro.android.app.player.recommpage.entity;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.io.Serializable;
import java.util.List;

public class CardData implements Serializable {

    public transient NetTaskInfo netTrace;

    public int total;

    public int page;

    public CardSongs card;

    public static class CardSongs implements Serializable {
        public String title;
        public int sourceType;
        public int count;
        public List<KGSong> songs;
    }

}
