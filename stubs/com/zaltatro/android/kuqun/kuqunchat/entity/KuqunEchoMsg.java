// Stand-in for the kuqun (group voice room) plug-in's echo message, a group message that names the
// user: the plug-in that shows it is not in this program, so the message body is only held.
package com.zaltatro.android.kuqun.kuqunchat.entity;

public class KuqunEchoMsg {

    private final String body;

    public KuqunEchoMsg(String body) {
        this.body = body;
    }
}
