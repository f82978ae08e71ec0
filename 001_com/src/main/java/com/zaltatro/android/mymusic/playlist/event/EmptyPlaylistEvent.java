package com.zaltatro.android.mymusic.playlist.event;

/**
 * Posted when a cloud playlist was found empty.
 */
public class EmptyPlaylistEvent {
}
