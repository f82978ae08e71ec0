package com.zaltatro.android.app.uiloader.core.gif;

/** A loaded GIF image, kept as its file data so that it can be played. */
public class GifSource {

    private final byte[] data;

    public GifSource(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** Whether the data starts with the GIF signature ("GIF8"). */
    public static boolean isGif(byte[] data) {
        return data != null && data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F'
                && data[3] == '8';
    }
}
