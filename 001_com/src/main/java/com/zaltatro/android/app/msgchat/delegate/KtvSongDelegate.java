package com.zaltatro.android.app.msgchat.delegate;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Renders a KTV song message (type 251). No reader of its body exists beyond the text every
 * message carries, so the row shows that text ("content", else "alert") in the bubble, as
 * TextDelegate does.
 */
public class KtvSongDelegate extends TextDelegate {

    public KtvSongDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
