package com.zaltatro.framework.netmusic.bills.entity;

import java.io.Serializable;

/**
 * One row of a singer's top-spending fans list (SingerRichFansAdapter): who the fan is and how
 * much they spent on the singer.
 */
public class RichFansInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickName;
    public String avatarUrl;
    /** The fan's spending on the singer, shown as "消费：N". */
    public long consumption;
}
