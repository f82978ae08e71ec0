package com.zaltatro.android.ugc.history.remote;

import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.enity.UgcMusic;

import java.util.ArrayList;

/**
 * The detail of one uploaded album or song list: the collection, its songs, and whether the
 * request succeeded (success 1) or the server's error code.
 */
public class HistoryDetailData {

    public UgcCollectionsEnity info;
    public ArrayList<UgcMusic> songs;
    public int success;
    public int errorCode;
}
