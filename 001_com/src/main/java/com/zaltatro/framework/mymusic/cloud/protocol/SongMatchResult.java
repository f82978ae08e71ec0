package com.zaltatro.framework.mymusic.cloud.protocol;

import java.util.List;

/**
 * What SongMatchProtocol hands back: one song per hash sent, in the order the hashes were sent.
 */
public class SongMatchResult {
    public int status;

    /** Lined up with the hashes sent; an entry the server did not recognise has no hash or name. */
    public List<MatchedSong> songs;

    public boolean isSuccess() {
        return status == 1;
    }

    public static class MatchedSong {
        private String hash;
        private String songName;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }
    }
}
