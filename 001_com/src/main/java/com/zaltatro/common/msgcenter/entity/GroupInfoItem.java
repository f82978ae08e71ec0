package com.zaltatro.common.msgcenter.entity;

/**
 * A group (kuqun) as the message center shows it: its id, name and picture.
 */
public class GroupInfoItem {
    public int groupId;
    public String name;
    /** the group's picture */
    public String url;
}
