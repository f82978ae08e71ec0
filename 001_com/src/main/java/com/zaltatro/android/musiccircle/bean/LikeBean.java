package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/**
 * One entry of a like list ("likelist": addtime, user_id, user_name, user_pic).
 */
public class LikeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long addtime;
    public long user_id;
    public String user_name;
    public String user_pic;
}
