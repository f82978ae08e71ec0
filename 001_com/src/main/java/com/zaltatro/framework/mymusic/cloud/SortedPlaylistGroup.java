/*
 * Collects CloudPlaylistInfo entries in a list ordered by list version after its first entry,
 * beside group-level timestamp, count, status, version and type fields set by callers.
 * getPlaylists returns the live list, so additions made through it skip addSorted's ordering.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

public class SortedPlaylistGroup {
    private long timestamp;
    private int count;
    private int status;
    private int version;
    private short type;
    private ArrayList<CloudPlaylistInfo> playlists=null;

    public SortedPlaylistGroup() {
        playlists = new ArrayList<CloudPlaylistInfo>();
    }

    /**
     * With versions [5, 7, 9], inserting 6 stops at index 0 and lands at index 1, giving [5, 6, 7,
     * 9]; inserting 10 is appended; inserting 3 finds no match and goes to index 1, giving [5, 3,
     * 7, 9]. Equal versions go after their match.
     */
    public boolean addSorted(CloudPlaylistInfo detail) {
        if (playlists.size() > 0) {
            int version = detail.getListVersion();
            // find the last entry whose version is not greater
            int size = playlists.size(), insertIndex = -1, added = size - 1;
            for (int i = added; i >= 0; i--) {
                if (playlists.get(i).getListVersion() <= version) {
                    insertIndex = i;
                    break;
                }
            }
            if (added == insertIndex) {
                playlists.add(detail);
            } else if (insertIndex != -1) {
                playlists.add(insertIndex + 1, detail);
            } else {
                // the first entry always stays in front
                playlists.add(1, detail);
            }
        } else {
            playlists.add(detail);
        }
        // Always returns true; no insert is ever rejected, duplicates included.
        return true;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<CloudPlaylistInfo> getPlaylists() {
        return playlists;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }
}
