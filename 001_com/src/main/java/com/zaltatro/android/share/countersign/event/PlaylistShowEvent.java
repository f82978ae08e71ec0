package com.zaltatro.android.share.countersign.event;

/**
 * The player asks for the play queue to be shown.
 */
public class PlaylistShowEvent {
}
