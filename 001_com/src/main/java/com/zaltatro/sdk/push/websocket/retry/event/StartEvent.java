package com.zaltatro.sdk.push.websocket.retry.event;

/**
 * A start event: isFirst for the first start after INITIATE, startType the reason
 * (PushImpl.START_TYPE_*) and force as the caller of start passed it.
 */
public class StartEvent extends EventTimeToken {
    public final boolean isFirst;
    public final int startType;
    public final boolean force;

    public StartEvent(boolean isFirst, int startType, boolean force, EventTimeToken token) {
        super(token.type, token.delay, token.firstTime);
        this.isFirst = isFirst;
        this.startType = startType;
        this.force = force;
    }

    @Override
    public String toString() {
        return "StartEvent{isFirst=" + isFirst + ", startType=" + startType + ", force=" + force + ", " + super.toString() + "}";
    }
}
