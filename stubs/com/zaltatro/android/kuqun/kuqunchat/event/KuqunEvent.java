// Stand-in for the kuqun (group voice room) plug-in's event about the room the user is in: the
// plug-in is not in this program, so nothing posts it; type 0 means no change.
package com.zaltatro.android.kuqun.kuqunchat.event;

public class KuqunEvent {

    private final int type;

    public KuqunEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
