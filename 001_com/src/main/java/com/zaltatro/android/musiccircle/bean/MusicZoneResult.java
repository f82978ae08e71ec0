package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

/**
 * A page of the music-zone feed: its items and the counts and paging the server sends with them.
 */
public class MusicZoneResult {
    public int status;
    public int error_code;
    public int follow_total;
    public int newdynamic_num;
    public int refresh;
    public int offset;
    public List<MusicZoneBean> beanList;
    public NetTaskInfo netApmData;
}
