package com.zaltatro.android.app.player.domain.func.notify;

/**
 * Posted once the playback service has finished changing the current song's meta data.
 */
public class MetaFinishEvent {
}
