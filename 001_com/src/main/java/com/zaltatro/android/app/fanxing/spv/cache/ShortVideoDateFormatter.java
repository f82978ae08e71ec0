/*
 * Lazily created singleton that turns timestamps into display text with the dateFormat inherited
 * from DateTextFormatter. Both overrides return an empty string if formatting or parsing throws.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.android.mv.util.DateTextFormatter;

import java.util.Calendar;
import java.util.Date;

public class ShortVideoDateFormatter extends DateTextFormatter {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ShortVideoDateFormatter instance = null;

    public static ShortVideoDateFormatter getInstance() {
        if (instance == null) {
            synchronized (ShortVideoDateFormatter.class) {
                if (instance == null) {
                    instance = new ShortVideoDateFormatter();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getDateText(long time, Date date) {

        String des = "";

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            cal.setTime(date);
            des = dateFormat.format(Long.valueOf(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return des;
    }

    @Override
    protected String getRelativeDateText(long time, String str) {

        String des = "";

        try {

            // The current time is formatted and parsed back, which truncates it to the precision
            // dateFormat keeps; the result is the reference point for today.
            long today = dateFormat.parse(dateFormat.format(Long.valueOf(System.currentTimeMillis()))).getTime();

            // With the reference at T: T+2h gives 今天 (today), T−3h gives 昨天 (yesterday), T−2 days
            // gives the formatted date, and anything a full day or more after T gives 最新上架.
            if (time - today < 86400000L) {
                if (time >= today) {
                    des = "今天";
                } else if (time < today && time >= today - 86400000L) {
                    des = "昨天";
                } else {
                    des = dateFormat.format(Long.valueOf(time));
                }
            } else {
                des = "最新上架";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return des;
    }
}
