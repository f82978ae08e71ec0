// Stand-in for the kuqun (group voice room) plug-in's room chat controller, which the chat screens hold a field of: the plug-in is not in this program, so no controller is ever made and no member is read here.
package com.zaltatro.android.kuqun.kuqunchat;

public class KuqunChatController {
}
