/*
 * Defines radio-page trace events as static instances of a TraceEvent subclass; the protected
 * constructor limits new instances to this package and subclasses, and each one passes code, label
 * and action in that order.
 */
package com.zaltatro.framework.statistics.easytrace;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

public class RadioTraceCodes extends TraceEvent {

    protected RadioTraceCodes(int code, String label, String action) {
        super(code, label, action);
    }

    public static final RadioTraceCodes radioRecommendClick = new RadioTraceCodes(2827, "电台推荐下按位置统计的点击", "音乐电台首页");
    public static final RadioTraceCodes categoryRadioClick = new RadioTraceCodes(2826, "分类下每个电台点击", "音乐电台首页");
}
