/*
 * Serializable row models for the garbage dialog: a base that carries a time value, a singer tag
 * with a name and a numeric id, and a song with a name, a hash and an optional artist and album.
 */
package com.zaltatro.android.app.personalfm.exclusive.garbage;

import java.io.Serializable;

public class GarbageItems {

    /**
     * The dialog and the adapter tell subclasses apart with instanceof, so an item of neither
     * subclass gets no text and no click action.
     */
    public static class GarbageItem implements Serializable {
        long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * When this row is tapped, the dialog turns tagId and name into a SingerInfo.
     */
    public static class GarbageTag extends GarbageItem {
        String name;
        int tagId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }
    }

    public static class GarbageSong extends GarbageItem {
        String songName;
        String artistName;
        String albumName;
        String hash;

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        /**
         * Name and hash are fixed at construction; artist and album stay null until they are set.
         */
        public GarbageSong(String songName, String hash) {
            this.songName = songName;
            this.hash = hash;
        }

        public String getHash() {
            return hash;
        }

        public String getSongName() {
            return songName;
        }

    }

}
