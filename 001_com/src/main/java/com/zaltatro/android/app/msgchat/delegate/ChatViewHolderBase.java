package com.zaltatro.android.app.msgchat.delegate;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.viper.R;

/**
 * The holder of a chat row: the row frame's avatar, and what each delegate's own holder adds.
 */
public class ChatViewHolderBase extends BaseMsgDelegate.BaseHolder {
    public final ImageView avatarView;

    public ChatViewHolderBase(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.kg_chat_msg_avatar);
    }
}
