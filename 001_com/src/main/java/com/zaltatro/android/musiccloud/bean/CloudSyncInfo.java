/*
 * Holds one synced track's id, name and path, each settable and readable; trackId stays 0 and name
 * and path stay null until set.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudSyncInfo {

    private long trackId;

    private String name;

    private String path;

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
