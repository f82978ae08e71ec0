package com.zaltatro.framework.statistics.easytrace.task;

/**
 * Statistics events of the listen card on the "my" page. The ids are the app's own numbering here
 * (no server table names them); the card's page comes in svar1.
 */
public class TraceIds {

    public static final EasyTraceEvent LISTEN_CARD_SHOW = new EasyTraceEvent(20990, "听歌卡", "曝光", "听歌卡");

    public static final EasyTraceEvent LISTEN_CARD_CLICK = new EasyTraceEvent(20991, "听歌卡", "点击", "听歌卡");
}
