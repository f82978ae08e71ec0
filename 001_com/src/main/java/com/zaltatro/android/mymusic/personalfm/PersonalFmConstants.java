/*
 * Static settings for the personal FM feature: size and page limits, a retry count, time
 * thresholds and intervals, an upload state, a preference key, a channel id, a tag and two flags.
 * Every field is public and non-final, so any code can change it at runtime.
 */
package com.zaltatro.android.mymusic.personalfm;

public class PersonalFmConstants {

    /**
     * Each constant passes its day count (1, 2, 3) to the constructor; weight is never set there,
     * so it starts at 0.0.
     */
    public enum ValidityPeriod {
        PERIOD_OF_VALIDITY_FIRST(1),
        PERIOD_OF_VALIDITY_SECOND(2),
        PERIOD_OF_VALIDITY_DEFAULT(3);

        public double weight;
        public int periodDays;

        private ValidityPeriod(int days) {
            this.periodDays = days;
        }
    }

    public static double thresholdSecondsShort = 30;
    public static double thresholdSecondsLong = 60;

    public static int pageSize = 400;

    public static int maxCacheSize = 1000;

    public static int cacheLimit = 100;

    public static int maxListSize = 500;

    public static int retryCount = 1;

    public static int refreshIntervalSeconds = 120;
    public static int minIntervalSeconds = 30;

    public static int uploadState = 0;

    public static String uploadUserIdKey = "key_upload_user_id_new";

    public static int fmChannelId = 112;

    public static String fmTag = "personal_fm";

    public static boolean enableFlag = true;

    public static boolean debugFlag = false;
}
