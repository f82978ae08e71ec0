package com.zaltatro.android.app.msgchat.delegate;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Renders a KTV chorus message (type 223): the chorus card of KtvChorusInviteItem (its body has
 * the same keys, read by ChorusInviteMsg), a click opens the opus through the KTV module.
 */
public class ChorusDelegate extends KtvChorusInviteItem {

    public ChorusDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment, adapter);
    }
}
