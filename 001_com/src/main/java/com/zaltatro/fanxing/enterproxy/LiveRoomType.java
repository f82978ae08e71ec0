/*
 * Names three live-room kinds, each tied to a numeric code. from maps a code back to its constant,
 * and getType gives the code.
 */
package com.zaltatro.fanxing.enterproxy;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * 用于标识直播间分类
 */
public enum LiveRoomType implements PtcBaseEntity {


	/** PC直播间*/
    PC(1),

    /** 移动端直播间*/
    MOBILE(2),

    PK(3);//PK直播间

    private int type;

    LiveRoomType(int type){
        this.type = type;
    }

	/** 数值转换为类型，无匹配时返回null*/
	public static LiveRoomType from(int number) {
		// This is the inverse of getType for 1 to 3, and any other number, such as 0 or 4, returns
		// null.
		switch (number) {
			case 1:
				return PC;
			case 2:
				return MOBILE;
			case 3:
				return PK;
			default:
				return null;
		}
	}

    public int getType() {
        return this.type;
    }

    /**
     * Every constant returns the same key.
     */
    public String getKey() {
        return "LiveRoomType";
    }
}
