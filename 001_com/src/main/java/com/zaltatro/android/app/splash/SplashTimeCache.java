/*
 * Tracks how long recent splash screens lasted, in the "setting.mini" SharedPreferences.
 * recordDuration keeps up to five durations as one '#'-joined string under extra_list. It stores a
 * running average under extra_time, computed from the saved entries plus the new one. The two
 * private list helpers handle the string encoding, and each helper returns early if prefs is null.
 */
package com.zaltatro.android.app.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏播放时长记录
 * 
 */
public class SplashTimeCache {
    private final String timeKey = "extra_time";
    private final String listKey = "extra_list";
    private final int maxCount = 5;
    private SharedPreferences prefs;

    public SplashTimeCache() {
        prefs = KGApplication.getContext().getSharedPreferences("setting.mini", Context.MODE_PRIVATE);
    }

    private void saveLong(String key, long value) {
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private void saveStringList(String key, List<String> value) {
        if (prefs == null)
            return;
        // A null or empty list is not written, leaving any stored value as it was.
        if (value == null || value.size() == 0)
            return;
        StringBuffer sb = new StringBuffer();
        for (String s : value) {
            sb.append(s);
            sb.append("#");
        }
        // ["300","500"] builds "300#500#" and is trimmed to "300#500".
        String val = sb.substring(0, sb.length() - 1);// 去除多余的#号
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    private List<String> loadStringList(String key, List<String> defaultValue) {
        if (prefs == null)
            return defaultValue;
        // A missing or empty string yields defaultValue, which recordDuration passes as null.
        String strList = prefs.getString(key, null);
        if (!TextUtils.isEmpty(strList)) {
            String[] temp = strList.split("#");
            if (temp != null && temp.length > 0) {
                List<String> values = new ArrayList<String>();
                for (String s : temp) {
                    values.add(s);
                }
                return values;
            }
        }
        return defaultValue;
    }

    /**
     * 记录一次时间
     * 
     * @param milliSeconds 本次时长, 负数按0处理
     */
    public void recordDuration(long milliSeconds) {
        // 判断时间合法性
        if (milliSeconds < 0)
            milliSeconds = 0;
        long avg = 0;
        List<String> list = loadStringList(listKey, null);
        if (list != null) {
            int cnt = 0;
            long total = 0;
            for (String s : list) {
                // A non-numeric entry throws NumberFormatException out of recordDuration before
                // anything is saved.
                long item = Long.parseLong(s);
                total += item;
                cnt++;
            }
            if (cnt > 0) {
                // Stored 300 and 500 with new 700 give (800 + 700) / 3 = 500; the average covers
                // up to six values, since the stored list holds at most five.
                avg = (total + milliSeconds) / (cnt + 1);// 记次需要先加
            }
        } else {
            // 无记录
            list = new ArrayList<String>();
        }
        list.add(String.valueOf(milliSeconds));
        int size = list.size();
        // Adding a sixth entry keeps indices 1 to 5, dropping the oldest.
        if (size > maxCount) // 最多记录5次
            list = list.subList(size - maxCount, size);
        saveStringList(listKey, list);
        // avg stays 0 on the first call or when every duration is 0; a first call of 400 stores
        // 400.
        saveLong(timeKey, (avg > 0 ? avg : milliSeconds));// 平均值为0时存本次时间
    }
}
