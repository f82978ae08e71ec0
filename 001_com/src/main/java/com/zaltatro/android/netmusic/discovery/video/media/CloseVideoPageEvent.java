package com.zaltatro.android.netmusic.discovery.video.media;

/** Posted once a video is published: the pages of the publishing flow close on it. */
public class CloseVideoPageEvent {
}
