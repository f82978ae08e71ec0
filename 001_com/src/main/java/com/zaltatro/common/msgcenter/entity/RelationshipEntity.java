/*
 * Holds a relationship response: request status and error fields, an integer relation code, and
 * profile fields for one user.
 */
package com.zaltatro.common.msgcenter.entity;

public class RelationshipEntity {
    public int status;
    public int errcode;
    public String error;

    public int relation = 0;

    public long userId;
    public String nickname;
    public String headUrl;
    public int isStar = 0;
    public String mNickname;
    public String mHeadUrl;

    public String groupName;//分组名称

    /**
     * Only status 1 counts as success.
     */
    public boolean isStatusOk(){
        return status == 1;
    }
    /**
     * Relation codes 1 and 3 block following, and 3 is also the mutual case that isMutual tests.
     * Every other code, including the default 0, is followable.
     */
    public boolean isFollowable(){
        return !(relation==1 || relation==3);
    }
    public boolean isMutual() { return relation == 3; }

    @Override
    public String toString() {
        return "RelationshipEntity{" +
                "status=" + status +
                ", errcode=" + errcode +
                ", error='" + error + '\'' +
                ", relation=" + relation +
                ", userid=" + userId +
                ", nickname='" + nickname + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", is_star=" + isStar +
                ", m_nickname='" + mNickname + '\'' +
                ", m_headUrl='" + mHeadUrl + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
