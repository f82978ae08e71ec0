package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/**
 * A music-zone user: the author block of the feed's userinfo array and an entry of a song's play list.
 */
public class MusicZoneUserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long userid;
    public int gender;
    public String name;
    public String pic;
    public int vip_type;
    public int m_type;
    public int y_type;
    public int isKugouStar;
    public int starinfoType;
    public String starinfoPic;
    /** seconds */
    public long addtime;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setIsKugouStar(int isKugouStar) {
        this.isKugouStar = isKugouStar;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public void setY_type(int y_type) {
        this.y_type = y_type;
    }
}
