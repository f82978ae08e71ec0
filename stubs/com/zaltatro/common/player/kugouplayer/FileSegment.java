// Stand-in for the native player core's recorded-segment record (the engine can't be had here): the file one recording segment is written to.
package com.zaltatro.common.player.kugouplayer;

public class FileSegment {

    public String path;

    /** The core's stream base that the segment is read from instead of path; 0 for none. */
    public long streambaseAccompany;

    public FileSegment(String path) {
        this.path = path;
    }
}
