package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

/**
 * The current counts of a batch of feed items.
 */
public class MusicZoneVariableEntity {
    public int status;
    public int error_code;
    public List<MusicZoneVariableBean> info;
    public NetTaskInfo netApmData;
}
