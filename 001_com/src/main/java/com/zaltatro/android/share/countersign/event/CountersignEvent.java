package com.zaltatro.android.share.countersign.event;

/**
 * The player asks for the countersign share of the playing song.
 */
public class CountersignEvent {
}
