package com.zaltatro.android.app.player.event;

/**
 * Marker interface: only its implementers are accepted by EventPoster.postPlayerEvent.
 */
public interface PlayerEvent {
}
