package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

/**
 * The cloud's answer to the playlist info request (PlaylistInfoRequest): status 1 with the lists'
 * infos, or status 0 with an error code.
 */
public class ListInfoResult {
    private int status;
    private int errorCode;
    private ArrayList<CloudFileInfo> items;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<CloudFileInfo> getItems() {
        return items;
    }

    public void setPlaylists(ArrayList<CloudFileInfo> items) {
        this.items = items;
    }
}
