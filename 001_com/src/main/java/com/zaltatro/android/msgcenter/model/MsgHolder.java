/*
 * Plain mutable holder pairing one message-center item with an integer flags value and a list
 * position; every field is public and set without checks.
 */
package com.zaltatro.android.msgcenter.model;

import com.zaltatro.common.msgcenter.entity.MsgCenterItem;

public class MsgHolder {
    public int flags;
    public MsgCenterItem msgEntity;
    public int position;

    public MsgHolder(int flags, MsgCenterItem msgEntity, int position) {
        this.flags = flags;
        this.msgEntity = msgEntity;
        this.position = position;
    }
}
