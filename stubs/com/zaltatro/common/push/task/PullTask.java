// Stand-in for the pull channel's request for pending push messages: the push server cannot be
// reached here, so no pull succeeds and no message is delivered.
package com.zaltatro.common.push.task;

public class PullTask {

    private final String deviceUuid;

    public PullTask(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    /** The pulled messages, or null when the pull failed; it always fails here. */
    public PullResult execute() {
        return null;
    }
}
