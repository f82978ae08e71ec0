package com.zaltatro.framework.events;

/**
 * Posted on EventBus when the saved Wi-Fi or mobile play-quality order has changed (the quality
 * stores); the settings menu refreshes the subtitles that show the current quality.
 */
public class PlaylistChangedEvent {
}
