package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.userinfo.entity.FriendEntity;

/**
 * A message about another user: that user's profile is looked up by the id the message carries
 * and bound to it once known.
 */
public interface FriendBindable {

    long getExtraId();

    boolean isFriendMissing();

    void setFriend(FriendEntity friend);
}
