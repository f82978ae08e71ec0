package com.zaltatro.framework.statistics.apm;

/**
 * Posted by ShareApm when a flow-zone share succeeds. id is the shared zone's id, type the zone
 * source the share started from (the pages count type 1 as a song zone, 2 as a moment and 3 as a
 * dynamic), and channel the platform code ShareApm picked: 1 wxtimeline, 2 weixin, 3 weibo, 4 qq,
 * 5 qzone.
 */
public class PlayCountEvent {

    public final long id;
    public final int type;
    public final int channel;

    public PlayCountEvent(long id, int type, int channel) {
        this.id = id;
        this.type = type;
        this.channel = channel;
    }

    /** The platform name of a channel code, as ShareApm receives it; "" for an unknown code. */
    public static String getChannelName(int channel) {
        switch (channel) {
            case 1:
                return "wxtimeline";
            case 2:
                return "weixin";
            case 3:
                return "weibo";
            case 4:
                return "qq";
            case 5:
                return "qzone";
            default:
                return "";
        }
    }
}
