package com.zaltatro.android.concerts.cache;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

import java.util.ArrayList;

/**
 * 最近查看过的演出城市，按查看先后一行一个存在演出缓存目录里
 */
public class ConcertCityCache {
    private static final String RECENT_CITY_FILE = CommonConstants.CONCERT_CACHE_DIR + "recent_city";
    private static final int MAX_COUNT = 6;

    public static ArrayList<String> loadCities() {
        ArrayList<String> cities = new ArrayList<String>();
        if (!FileUtils.exists(RECENT_CITY_FILE)) {
            return cities;
        }
        String text = FileUtils.readText(RECENT_CITY_FILE);
        if (TextUtils.isEmpty(text)) {
            return cities;
        }
        for (String city : text.split("\n")) {
            if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
                cities.add(city);
            }
        }
        return cities;
    }

    /** 只留最近的几个城市，最近的在最后 */
    public static void saveRecentCities(ArrayList<String> cities) {
        if (cities == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int start = Math.max(0, cities.size() - MAX_COUNT);
        for (int i = start; i < cities.size(); i++) {
            String city = cities.get(i);
            if (!TextUtils.isEmpty(city)) {
                builder.append(city).append('\n');
            }
        }
        FileUtils.writeText(RECENT_CITY_FILE, builder.toString());
    }
}
