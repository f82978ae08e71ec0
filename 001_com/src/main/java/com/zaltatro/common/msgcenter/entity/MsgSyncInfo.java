package com.zaltatro.common.msgcenter.entity;

/**
 * A stored run of one tag's messages that is checked against the server: its oldest and newest
 * message ids and how many messages it holds (as the check request sends them, as text).
 */
public class MsgSyncInfo {
    public String tag;
    public String minMsgId;
    public String maxMsgId;
    public String total;
}
