package com.zaltatro.fanxing.event;

import java.util.List;

/**
 * A followed-room list was (re)loaded: the live list asks the media module for the streams of the
 * rooms now visible. The room ids are given by a sender that has them, null lets the list pick the
 * visible ones.
 */
public class GetBatchStreamEvent {

    public final List<Integer> roomIds;

    public GetBatchStreamEvent(List<Integer> roomIds) {
        this.roomIds = roomIds;
    }
}
