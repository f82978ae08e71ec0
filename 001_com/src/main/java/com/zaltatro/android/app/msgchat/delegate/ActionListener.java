package com.zaltatro.android.app.msgchat.delegate;

import android.view.View;

/**
 * The message menu of the chat list: a row's delegate calls onAction with the pressed view and
 * its message, and the adapter opens the menu that fits (ChatMsgAdapter.createMenu).
 */
public interface ActionListener {
    void onAction(View v, Object data);
}
