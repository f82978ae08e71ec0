package com.zaltatro.android.userCenter.invite;

import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;

/**
 * What a friend-adding page does with the rows of its list: a contact's row opens the contact
 * (onSearchContact), its follow button follows it (onAddContact), its remark button edits the
 * remark (onContactClick); a friend's row opens the friend (onFansClick), its remark button edits
 * the remark (onUserClick).
 */
public interface InviteActionListener {
    void onContactClick(ContactItem contact);

    void onAddContact(ContactItem contact);

    void onContactIgnore(ContactItem contact);

    void onSearchContact(ContactItem contact);

    void onFansClick(FriendFansEntity entity);

    void onUserClick(FriendFansEntity entity);
}
