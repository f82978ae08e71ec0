package com.zaltatro.common.msgcenter.entity;

/**
 * A message about a group: the group's info is looked up by its id and bound to it once known.
 */
public interface InfoBindable {

    int getGroupId();

    boolean isGroupInfoMissing();

    void setGroupInfo(GroupInfoItem item);
}
