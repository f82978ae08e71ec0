package com.zaltatro.dto.sing.song.songs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The song that a song id names, as the song detail page opens it; filled by Gson.
 */
public class RespSongSpecify {
    private Song song;

    public Song getSong() {
        return song;
    }

    /** The song passed to the song detail page. */
    public static class Song implements Parcelable {
        private int scid;

        public int getScid() {
            return scid;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(scid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Song> CREATOR = new Creator<Song>() {
            @Override
            public Song createFromParcel(Parcel in) {
                Song song = new Song();
                song.scid = in.readInt();
                return song;
            }

            @Override
            public Song[] newArray(int size) {
                return new Song[size];
            }
        };
    }
}
