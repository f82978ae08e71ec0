package com.zaltatro.sdk.push.websocket.retry.event;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.sdk.push.websocket.retry.AbstractRetryMode;
import com.zaltatro.sdk.push.websocket.retry.IConnectState;

/**
 * One scheduled step of the push connection: a ping (type 0), a connect (type 4) or a start
 * (type 5), due after delay ms. PushImpl keeps one current event; the send time it stamps makes
 * each event unique, so a message or alarm of an older event no longer equals the current one.
 */
public class EventTimeToken {
    private static final int PING = 0;
    private static final int CONNECT = 4;
    private static final int START = 5;

    private static final String KEY_TYPE = "event_type";
    private static final String KEY_DELAY = "event_delay";
    private static final String KEY_FIRST_TIME = "event_first_time";
    private static final String KEY_SEND_TIME = "event_send_time";

    public final int type;
    public final long delay;
    /** When the first event of a chain of pings was made; delayPing passes it on. */
    public final long firstTime;
    public long sendTime;
    private boolean handled;

    public EventTimeToken(int type, long delay) {
        this(type, delay, SystemClock.elapsedRealtime());
    }

    public EventTimeToken(int type, long delay, long firstTime) {
        this.type = type;
        this.delay = delay;
        this.firstTime = firstTime;
    }

    /** Rebuilds the event that toBundle put into an alarm's intent. */
    public EventTimeToken(Bundle extras) {
        this(extras == null ? -1 : extras.getInt(KEY_TYPE, -1),
                extras == null ? 0L : extras.getLong(KEY_DELAY, 0L),
                extras == null ? 0L : extras.getLong(KEY_FIRST_TIME, 0L));
        this.sendTime = extras == null ? 0L : extras.getLong(KEY_SEND_TIME, 0L);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putLong(KEY_DELAY, delay);
        bundle.putLong(KEY_FIRST_TIME, firstTime);
        bundle.putLong(KEY_SEND_TIME, sendTime);
        return bundle;
    }

    /** Stamps the event when it becomes the current one; it is pending until handled. */
    public void send(long time) {
        this.sendTime = time;
        this.handled = false;
    }

    public boolean isHandle() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * A ping needs an open connection (state 4), a connect a waiting one (state 3), both under a
     * retry mode. A start may come in any state.
     */
    public boolean canHandler(IConnectState state, AbstractRetryMode mode) {
        int current = state == null ? 1 : state.getState();
        switch (type) {
            case PING:
                return current == 4 && mode != null;
            case CONNECT:
                return current == 3 && mode != null;
            case START:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether next may replace this event as the current one. A handled event gives way to any
     * event, a pending start only to another start (a start restarts the connection), and a
     * pending ping or connect to a start or an event of its own type, which reschedules it.
     */
    public boolean canFollow(EventTimeToken next, IConnectState state, AbstractRetryMode mode) {
        if (next == null) {
            return false;
        }
        if (handled) {
            return true;
        }
        if (next.type == START) {
            return true;
        }
        return type != START && next.type == type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventTimeToken)) return false;
        EventTimeToken other = (EventTimeToken) o;
        return type == other.type && sendTime == other.sendTime;
    }

    @Override
    public int hashCode() {
        return type * 31 + (int) (sendTime ^ (sendTime >>> 32));
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", delay=" + delay + ", sendTime=" + sendTime + ", handled=" + handled + "}";
    }
}
