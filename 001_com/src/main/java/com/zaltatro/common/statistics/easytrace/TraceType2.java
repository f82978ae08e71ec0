/*
 * Describes a trace type as a group of string codes: a main code, a module code, a sub-code and a
 * description, plus settable extra and page-tag values. The static final constants fix particular
 * combinations of these. The public static String fields are separate code values that are not
 * final, so any code can reassign them. Only the five-argument constructor has a side effect
 * beyond storing its arguments: it passes the main code to ViperChargeSource.setSourceId.
 */
package com.zaltatro.common.statistics.easytrace;

import com.zaltatro.common.statistics.ViperChargeSource;

public class TraceType2 {

    /**
     * Built with the three-argument constructor, so their sub-code is "" rather than null.
     */
    public static final TraceType2 EXPOSE_HOME_FIRST = new TraceType2("2001", "1001", "曝光");

    public static final TraceType2 EXPOSE_HOME_SECOND = new TraceType2("2002", "1001", "曝光");

    /**
     * Uses the four-argument order (code, moduleCode, subCode, description), so this constant gets
     * module code "1002", sub-code "3009" and an empty main code.
     */
    public static final TraceType2 CLICK_HOME_BANNER = new TraceType2("", "1002", "3009", "点击");

    public static final TraceType2 EXPOSE_CHANNEL_FIRST = new TraceType2("200302", "1003", "曝光");

    public static final TraceType2 EXPOSE_CHANNEL_SECOND = new TraceType2("200301", "1003", "曝光");

    public static final TraceType2 CLICK_CHANNEL_FIRST = new TraceType2("203501", "1013", "点击");

    public static final TraceType2 CLICK_CHANNEL_SECOND = new TraceType2("2035", "1013", "点击");

    public static final TraceType2 CLICK_PLAYLIST = new TraceType2("2039", "1001", "点击");

    public static final TraceType2 EXPOSE_RECOMMEND = new TraceType2("", "1004", "曝光");

    /**
     * These fields are neither final nor per-instance. Reassigning one changes the value every
     * reader sees afterward.
     */
    public static String SOURCE_TAB = "1004";

    public static String SOURCE_LIST = "1005";

    public static String SOURCE_DETAIL = "1006";

    public static String SOURCE_PLAYER = "1007";

    public static String SOURCE_SEARCH = "1008";

    public static String SOURCE_MINE = "1009";

    public static String SOURCE_RANK = "1011";

    public static String SOURCE_FEED = "1012";

    public static String SOURCE_PUSH = "1015";

    public static String CHANNEL_SWITCH = "3005";

    public static String CHANNEL_PLAY = "3006";

    public static String CHANNEL_DOWNLOAD = "3007";

    public static String CHANNEL_SHARE = "3008";

    public static String CHANNEL_FAV = "3010";

    public static String CHANNEL_COMMENT = "3011";

    public static String CHANNEL_FOLLOW = "3012";

    public static String CHANNEL_ADD = "3014";

    public static String CHANNEL_REMOVE = "3015";

    public static String CHANNEL_REPORT = "3016";

    public static String CHANNEL_EXIT = "3017";

    public static String SOURCE_BACK = "1016";

    /**
     * code and moduleCode are set only by the constructors and have no setter; description,
     * subCode, extra and pageTag can be changed later.
     */
    private String code = null;

    private String subCode = null;

    private String pageTag;

    private String moduleCode = null;

    private String sourceTag;

    private String channelTag;

    private String refTag;

    private String description = null;

    private String extra = null;

    /**
     * Sets subCode to "", so an instance from this constructor starts with a non-null sub-code.
     */
    public TraceType2(String code, String moduleCode, String description) {
        this.code = code;
        this.moduleCode = moduleCode;
        this.description = description;
        this.subCode = "";
    }

    /**
     * Note that moduleCode is the second argument and subCode the third, which is the reverse of
     * the field order.
     */
    public TraceType2(String code, String moduleCode, String subCode, String description) {
        this.code = code;
        this.subCode = subCode;
        this.moduleCode = moduleCode;
        this.description = description;
    }

    /**
     * Besides storing gx as extra, this publishes code through ViperChargeSource.setSourceId each
     * time an instance is created, so constructing one changes that shared source id.
     */
    public TraceType2(String code, String moduleCode, String subCode, String description, String gx) {
        this.code = code;
        this.subCode = subCode;
        this.moduleCode = moduleCode;
        this.description = description;
        this.extra = gx;
        ViperChargeSource.setSourceId(code);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public String getPageTag() {
        return pageTag;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public String getRefTag() {
        return refTag;
    }
}
