package com.zaltatro.common.apm;

import com.zaltatro.common.apm.auto.ApmSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The start-up record (APM type 40000): how long the start took and, for a cold start (type 1),
 * the splash screen's time and kind and the time until the main page showed. The splash fields are
 * filled before report, which sends the record and clears them for the next start.
 */
public class BootApm {
    public static long splashTime;
    public static boolean hasSplashImage;
    public static boolean isValidImage;
    public static boolean hasVoice;
    public static boolean isGif;
    public static long mainPageTime;

    public static void report(long bootTime, int bootType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "40000");
        map.put("state", "1");
        map.put("datetime", String.valueOf(bootTime));
        map.put("boot_type", String.valueOf(bootType));
        map.put("main_page_time", String.valueOf(mainPageTime));
        map.put("splash_time", String.valueOf(splashTime));
        map.put("has_splash", hasSplashImage ? "1" : "0");
        map.put("valid_image", isValidImage ? "1" : "0");
        map.put("has_voice", hasVoice ? "1" : "0");
        map.put("is_gif", isGif ? "1" : "0");
        ApmSender.send(map);
        splashTime = 0;
        hasSplashImage = false;
        isValidImage = false;
        hasVoice = false;
        isGif = false;
        mainPageTime = 0;
    }
}
