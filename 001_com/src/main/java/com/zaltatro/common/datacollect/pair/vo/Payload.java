package com.zaltatro.common.datacollect.pair.vo;

import java.util.List;

/** What happened in an {@link UploadPairBean}: the event type, where, the screen size and when (seconds). */
public class Payload {

    private int event_type;
    private Event_info event_info;
    private List<Integer> main_screen;
    private long timestamp;

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public Event_info getEvent_info() {
        return event_info;
    }

    public void setEvent_info(Event_info event_info) {
        this.event_info = event_info;
    }

    public void setMain_screen(List<Integer> main_screen) {
        this.main_screen = main_screen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
