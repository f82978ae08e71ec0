/*
 * Turns a MomentBean's absolute publish time into relative Chinese text and tells the bean how
 * long that text stays valid. It is a lazily created singleton. fillRelativeTime first asks the
 * bean whether its validity window has passed. Only then does it parse the time, sort the age into
 * a bucket, and store both the text and the delay until the next refresh.
 */
package com.zaltatro.android.netmusic.discovery.flow.moment;

import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// 功能 关于动态的相对时间
//     如刚刚、n分钟前
public class RelativeTimeFormatter {

    private static class InstanceHolder {
        private static final RelativeTimeFormatter INSTANCE = new RelativeTimeFormatter();
    }

    public static RelativeTimeFormatter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RelativeTimeFormatter() {
    }

    /**
     * 将绝对时间转换为相对时间
     * <p>
     * 在超时范围内，填满剩余时间，到时候自动刷新时间。
     *
     * @return true 成功转换了相对时间
     */
    public boolean fillRelativeTime(MomentBean data) {
        if (!data.shouldRefresh(System.currentTimeMillis())) {
            return false;
        }

        // Millisecond units; day works out to 86,400,000, which still fits in an int.
        int period = 1000;
        int minute = period * 60;
        int hour = 60 * minute;
        int day = 24 * hour;

        String res = "";
        // 将日期转换为毫秒数
        Date publishDate = parseDate(data.getTimeString(), "yyyy-MM-dd HH:mm:ss");

        // If the time string fails to parse, the text becomes empty and remain stays 0, so the
        // next call tries again.
        long remain = 0;
        if (publishDate != null) {
            Date nowDate = new Date();
            long nowTime = nowDate.getTime();
            long momentTime = publishDate.getTime();
            long dst = nowTime - momentTime;
            if (DebugLog.DEBUG) {
                DebugLog.log("PastMoment", "moment dst:" + dst);
            }
            if (dst < 0) { // 发表时间在本地时间的未来
                remain = 0; // 强制格式化
                res = formatDate(publishDate, "yyyy年MM月dd日");
            } else if (dst < 30 * period) {
                remain = 30 * period - dst;
                res = "刚刚";
            } else if (dst < minute) {
                remain = minute - dst;
                res = "1分钟前";
            } else if (dst < hour) {
                // remain runs to the next whole-minute boundary: at 150000 ms the text is 2分钟前 and
                // remain is 60000 - 30000 = 30000.
                remain = minute - dst % minute;
                res = (dst / minute) + "分钟前";
            } else if (dst < day) {
                remain = hour - dst % hour;
                res = (dst / hour) + "小时前";
            } else if (dst < 2 * day) { // 昨天和前天
                remain = day - dst % day;

                int today = nowDate.getDay();
                int gapDay = publishDate.getDay();
                // Day of week runs from 0 (Sunday) to 6, and shifting by 7 lets the difference
                // cross the week edge. Example: today Monday 1 becomes 8; published Sunday 0
                // becomes 7, so the difference is 1 and gives 昨天. Published Saturday 6 stays 6, so
                // the difference is 2 and gives 前天.
                if (today <= 2) { // 周日到周二，+7 以跨过星期的边界
                    today += 7;
                    if (gapDay <= 2) {
                        gapDay += 7;
                    }
                }

                if (today - gapDay == 1) {
                    res = "昨天";
                } else {
                    res = "前天";
                }
            } else if (dst < 10 * day) {
                remain = day - dst % day;
                res = dst / day + "天前";
            } else {
                remain = 16L * day; // 显示日期时，16天内不再刷新
                if (nowDate.getYear() - publishDate.getYear() == 0) {
                    res = formatDate(publishDate, "MM月dd日");
                } else {
                    res = formatDate(publishDate, "yyyy年MM月dd日");
                }
            }
        }

        data.setRefreshRemain(remain);
        data.setMomentString(res);
        return true;
    }

    private Date parseDate(String dateString, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }
}
