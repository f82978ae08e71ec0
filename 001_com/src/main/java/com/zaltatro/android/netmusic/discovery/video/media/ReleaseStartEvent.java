package com.zaltatro.android.netmusic.discovery.video.media;

/** Posted when a video starts publishing: the discovery flow opens the dynamics page. */
public class ReleaseStartEvent {
}
