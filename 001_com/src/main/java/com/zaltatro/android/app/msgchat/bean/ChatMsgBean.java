package com.zaltatro.android.app.msgchat.bean;

/**
 * A message of the group (kuqun) chat as the chat page keeps it (ChatBaseFragment.messageBeans).
 * Nothing in the program reads one yet: the group chat controller that fills the list is a
 * stand-in plug-in.
 */
public class ChatMsgBean {
}
