/*
 * Lets a statistic fire once per calendar day per key by storing, in preferences, the day of year
 * it last fired; a missing key reads as -1 and so always counts as due.
 */
package com.zaltatro.framework.statistics;

import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.Calendar;

/**
 * 用来限定每天的只传一次的统计点的处理逻辑
 */
public class DailyStatGate {
    
    
    public static boolean shouldReport(String key){
        return shouldReportAndMark(key, true);
    }
    
    public static boolean shouldReportAndMark(String key,boolean isMarkCurrectTime){
        int value =PreferenceUtils.getInt(KGCommonApplication.getContext(),
                key, -1);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);// 第几天
        // Stored 45 with today 46 returns true and, when marking, stores 46; a second call on day
        // 46 returns false.
        if (value == -1 || value != day) {
            if(isMarkCurrectTime){
                PreferenceUtils.putInt(KGCommonApplication.getContext(),
                        key, day);
            }
            return true;
        }
        return false;
    }
    
    public static void markReported(String key){
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);// 第几天
        PreferenceUtils.putInt(KGCommonApplication.getContext(),
                key, day);
    }
    
    

}
