package com.zaltatro.android.musiccircle.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The song of a music-zone item as the message center carries it: sent as "info" with a collect,
 * and read back from a collect message's msginfo.
 */
public class MusicZoneMsgCenterBean implements Serializable {
    public String objHash;
    public String objName;
    public String objPic;
    public long collectTime;

    /** A msginfo text; null when there is none or it is no such object. */
    public static MusicZoneMsgCenterBean parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MusicZoneMsgCenterBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public MusicZoneMsgCenterBean transformFromMusicZoneBean(MusicZoneBean bean) {
        collectTime = bean.collect_time;
        if (bean.music != null) {
            objHash = bean.music.getHashValue();
            objName = bean.music.getSongName();
            objPic = bean.music.getImgUrl();
        }
        return this;
    }
}
