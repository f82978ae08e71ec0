package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The changing counts of a feed item (the "stats" object): collects, plays and who played it.
 */
public class MusicZoneVariableBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long owner;
    public long fileid;
    public String hash;
    public int is_collect;
    public int collect_num;
    public int play_num;
    public List<MusicZoneUserBean> play_list;
}
