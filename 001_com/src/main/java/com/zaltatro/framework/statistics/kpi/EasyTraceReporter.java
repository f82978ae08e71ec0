/*
 * Turns an exposure or a click on one of three types into a trace event and passes it to the
 * common easy-trace reporter through ViperChargeSource. buildEasyTraceEvent picks the event,
 * module and sub ids from the type and from whether current playback is a partial listen. It
 * labels the action as exposure or click from isExpose.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 曝光与点击事件上报工具
 */

public class EasyTraceReporter {

    /**
     * 根据类型创建对应的上报对象
     *
     * @param isExpose 是否为曝光
     * @param type 上报类型
     * @return 上报对象
     */
    private static TraceType2 buildEasyTraceEvent(boolean isExpose, int type, String eventParam) {

        // Partial-listen state is read from the playback service on each call, so the same type
        // can map to different ids from one call to the next.
        boolean isPartListened = MusicTransParamUtils.isPartialListen(PlaybackServiceUtil.getMusicTransParam());

        int moduelId = 1017;
        int subId = 3005;
        int eventId = -1;
        switch (type) {
            case 0:

                // For type 0, a partial listen keeps module 1017 and sub 3005 and sets only the
                // event id; otherwise all three ids change. Type 1 follows the same pattern.
                if (isPartListened) {
                    eventId = 2044;
                    break;
                }
                eventId = 2047;
                moduelId = 1019;
                subId = 3006;

                break;

            case 1:

                if (isPartListened) {
                    eventId = 2043;
                    break;
                }
                eventId = 2046;
                moduelId = 1019;
                subId = 3006;

                break;

            case 2:

                eventId = 2045;
                moduelId = 1018;

                break;
            // An unknown type leaves all three ids at -1, and the event is still built and sent.
            default:
                moduelId = -1;
                subId = -1;
                break;

        }

        return new TraceType2(String.valueOf(eventId), String.valueOf(moduelId), String.valueOf(subId),
                isExpose ? "曝光" : "点击", eventParam);
    }

    /**
     * 上报事件
     */
    public static void reportEvent(boolean isExpose, int type, String eventParam) {

        TraceType2 event = buildEasyTraceEvent(isExpose, type, eventParam);
        if (event != null) {
            // The common reporter shares this class's simple name, hence the qualified name.
            ViperChargeSource.sendSourceRecord(new com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter(event));
        }
    }

}
