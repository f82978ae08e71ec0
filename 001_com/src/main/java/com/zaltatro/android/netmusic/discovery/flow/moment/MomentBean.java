/*
 * Holds a moment's publish time string and its cached relative-time text, along with the timing
 * fields that decide when RelativeTimeFormatter must recompute that text. Each getMomentString
 * call asks the formatter, which recomputes only when shouldRefresh allows it.
 */
package com.zaltatro.android.netmusic.discovery.flow.moment;

import com.zaltatro.common.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MomentBean {
    private String timeString; // 动态发表的时间 格式：yyyy-MM-dd HH:mm:ss
    private String momentString; // 转换为相对时间

    /**
     * 数据上一次刷新的时间
     */
    private long refreshTime;

    /**
     * 数据的刷新是有时效性的，有了这个记录就可以判断在指定时间内是否需要刷新
     */
    private long refreshRemain = 0L;

    /**
     * 判断是否需要刷新数据
     */
    public boolean shouldRefresh(long now) {
        // True once refreshRemain ms have passed since the last refresh, or when the clock moved
        // backwards. With both fields at 0, the first call is always true. Example: refreshTime
        // 1000, refreshRemain 30000 and now 20000 give 19000 < 30000, so false.
        boolean needToRefresh = now - refreshTime >= refreshRemain || now < refreshTime; // 时间回拨时，强制刷新
        if (needToRefresh) {
            refreshTime = now;
        }
        return needToRefresh;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getMomentString() {
        RelativeTimeFormatter.getInstance().fillRelativeTime(this);
        return momentString;
    }

    public void setMomentString(String momentString) {
        this.momentString = momentString;
    }

    public void setRefreshRemain(long refreshRemain) {
        this.refreshRemain = refreshRemain;
    }

    @Override
    public String toString() {
        if (!DebugLog.DEBUG)
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // refreshRemain is a duration, so formatting it in GMT prints it as elapsed time; for
        // example, 90000 prints 00:01:30.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return "MomentBean{" +
                "timeString='" + timeString + '\'' +
                ", momentString='" + momentString + '\'' +
                // 将毫秒时间戳转换成日期格式要使用java.util.Date
                // yyyy表示年份,MM表示月份(必须是大写),dd表示天数
                ", refreshTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(refreshTime)) +
                // 此属性的基准值是GMT时区
                ", refreshRemain=" + sdf.format(new Date(refreshRemain)) +
                '}';
    }
}
