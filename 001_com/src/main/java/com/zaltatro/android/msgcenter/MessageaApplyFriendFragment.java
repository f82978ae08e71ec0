package com.zaltatro.android.msgcenter;

import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;

/**
 * The message centre's page of friend applications (the "friend" messages): the add-friend page,
 * whose list starts with the applications. While it is the current page, the add-friend page's
 * message callback tells the message centre that new friend messages are being seen.
 */
public class MessageaApplyFriendFragment extends AddFriendFragment {
}
