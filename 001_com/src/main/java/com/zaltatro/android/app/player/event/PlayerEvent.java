package com.zaltatro.android.app.player.event;

/**
 * Marker interface: only its implementers are accepted by EventPoster.postPlayerEvent.
 * <p>
 * A subscriber that takes any PlayerEvent reads its code (what) and value (data) and answers a
 * request through setResult. An event without a code answers -1 (handled by no case), without a
 * value null, and keeps no answer; an event class that carries them overrides these.
 */
public interface PlayerEvent {

    default int what() {
        return -1;
    }

    default Object data() {
        return null;
    }

    default void setResult(Object result) {
    }

    default void setResult(Object first, Object second) {
    }
}
