package com.zaltatro.android.netmusic.discovery.recommend;

import java.io.Serializable;

/**
 * A playlist recommended to the user, as RecommendPlaylistLoader reads it (and caches it
 * serialized): the playlist, and which of the user's songs or playlists it was recommended for
 * (source 1 liked, 2 collected playlist, 3 downloaded, 4 collected song; -1 none). The discovery
 * page also adds two cards of its own, the daily songs and the guess radio, with specialId -1.
 */
public class RecommendInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fromHash;
    public int playCount;
    public int position;
    public String specialName;
    public String publishTime;
    public String singerName;
    public String intro;
    public String imgUrl;
    public int slid;
    public long suid;
    public int specialId;
    public String globalCollectionId;
    public int collectCount;
    public int source;
    public String songName;
    public String playlistName;
}
