// Stand-in for the event bus through which the playback service waits for the kuqun (group voice
// room) player plug-in: the plug-in is not in this program, so no player is ever delivered and
// every subscriber is told onFailure, as AsyncLoader tells its callbacks.
package com.zaltatro.framework.event;

public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Waits for the kuqun player plug-in and tells the subscriber the outcome: no plug-in, so a failure. */
    public void subscribe(Subscriber subscriber) {
        subscriber.onFailure(null);
    }
}
