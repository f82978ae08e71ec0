// Stand-in for the kuqun (group voice room) plug-in's chat message: the plug-in is not in this program, so no group chat loads and no such message reaches the chat page.
package com.zaltatro.android.kuqun.kuqunchat.entities;

public class KuqunChatEntity {
}
