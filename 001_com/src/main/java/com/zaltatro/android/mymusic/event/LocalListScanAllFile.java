package com.zaltatro.android.mymusic.event;

/**
 * Posted when the local list scanned all files: the kind of scan and how many songs it found.
 */
public class LocalListScanAllFile {

    private final int type;
    private final int count;

    public LocalListScanAllFile(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
