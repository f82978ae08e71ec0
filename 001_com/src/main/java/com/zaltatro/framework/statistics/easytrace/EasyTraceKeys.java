package com.zaltatro.framework.statistics.easytrace;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * Catalog of the trace events of the running mode's map and result pages, the skin centre and the
 * favourite lists. The callers show no codes for these entries, so each takes a distinct code
 * from 33001 on (after EasyTraceIds' 30001-31188 and TraceEvents' 32001 on) and its own name as
 * payload.
 */
public class EasyTraceKeys extends TraceEvent {

    public static final EasyTraceKeys FAV_MV_TAB_SHOW = new EasyTraceKeys(33001, "FAV_MV_TAB_SHOW");
    public static final EasyTraceKeys RUN_MAP_CLOSE_CLICK = new EasyTraceKeys(33002, "RUN_MAP_CLOSE_CLICK");
    public static final EasyTraceKeys RUN_MAP_END_CLICK = new EasyTraceKeys(33003, "RUN_MAP_END_CLICK");
    public static final EasyTraceKeys RUN_MAP_LOCATE_CLICK = new EasyTraceKeys(33004, "RUN_MAP_LOCATE_CLICK");
    public static final EasyTraceKeys RUN_MAP_SHOW = new EasyTraceKeys(33005, "RUN_MAP_SHOW");
    public static final EasyTraceKeys RUN_RESULT_CHANGE_PIC_CLICK = new EasyTraceKeys(33006, "RUN_RESULT_CHANGE_PIC_CLICK");
    public static final EasyTraceKeys RUN_RESULT_PIC_CAMERA = new EasyTraceKeys(33007, "RUN_RESULT_PIC_CAMERA");
    public static final EasyTraceKeys RUN_RESULT_PIC_DEFAULT = new EasyTraceKeys(33008, "RUN_RESULT_PIC_DEFAULT");
    public static final EasyTraceKeys RUN_RESULT_PIC_GALLERY = new EasyTraceKeys(33009, "RUN_RESULT_PIC_GALLERY");
    public static final EasyTraceKeys RUN_RESULT_SHARE_CLICK = new EasyTraceKeys(33010, "RUN_RESULT_SHARE_CLICK");
    public static final EasyTraceKeys RUN_RESULT_SHOW = new EasyTraceKeys(33011, "RUN_RESULT_SHOW");
    public static final EasyTraceKeys RUN_RESULT_SONG_PLAY = new EasyTraceKeys(33012, "RUN_RESULT_SONG_PLAY");
    public static final EasyTraceKeys SKIN_APPLY = new EasyTraceKeys(33013, "SKIN_APPLY");
    public static final EasyTraceKeys SKIN_APPLY_SPECIAL = new EasyTraceKeys(33014, "SKIN_APPLY_SPECIAL");
    public static final EasyTraceKeys SKIN_CATEGORY_TAB_CLICK = new EasyTraceKeys(33015, "SKIN_CATEGORY_TAB_CLICK");
    public static final EasyTraceKeys SKIN_CUSTOM_BG_CLICK = new EasyTraceKeys(33016, "SKIN_CUSTOM_BG_CLICK");
    public static final EasyTraceKeys SKIN_UPDATE = new EasyTraceKeys(33017, "SKIN_UPDATE");
    public static final EasyTraceKeys UR = new EasyTraceKeys(33018, "UR");

    protected EasyTraceKeys(int code, String payload) {
        super(code, payload);
    }
}
