package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/**
 * The author's vip and star marks of a feed item, kept with the item as Gson JSON.
 */
public class MusicZoneUserExtraInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int isKugouStar;
    public int y_type;
    public int m_type;
    public int vip_type;
    public int starinfoType;
    public String starinfoPic;
}
