package com.zaltatro.android.msgui.base;

import com.zaltatro.android.app.msgchat.delegate.ActionListener;

/** A message row renderer that opens the message menu; the chat adapter hands it the menu before use. */
public interface ActionListenerHolder {
    void setActionListener(ActionListener listener);
}
