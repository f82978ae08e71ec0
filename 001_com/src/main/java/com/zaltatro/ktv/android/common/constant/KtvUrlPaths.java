/*
 * Holds the server addresses and local storage paths for the KTV client as static fields. A static
 * block picks one server layout through applyServer based on environment, and each service URL is
 * the chosen host plus a fixed /sing7 sub-path. The storage paths are final constants built from
 * the device's external storage directory when the class loads. KtvUrlBuilder reads environment to
 * decide production and joins config values onto these URL fields.
 */
package com.zaltatro.ktv.android.common.constant;

import android.os.Environment;

/**
 * Every field is static, so the class acts as one shared set of settings for the whole process.
 */
public class KtvUrlPaths {
    // 服务器环境，取值0-6，见applyServer
    public static int environment = 0;

    // KSong服务器根地址
    public static String baseUrl;
    // Sing专用服务地址
    public static String sing7Url;
    // Rank专用服务地址
    public static String rankUrl;
    // Song专用服务地址
    public static String songUrl;
    // Relation专用服务地址
    public static String relationUrl;
    // recharge专用服务地址
    public static String rechargeUrl;
    // chat专用服务地址
    public static String chatUrl;
    // competition专用服务地址
    public static String competitionUrl;
    // withdraw专用服务地址
    public static String withdrawUrl;
    // liveRoom专用服务地址
    public static String liveRoomUrl;
    // 推流地址
    public static String pushStreamUrl;

    // homepage专用服务地址
    public static String homepageUrl;

    /**
     * Like the other URL fields, webUrl, lbsUrl and listenGuideUrl start as null and receive
     * values only in applyServer.
     */
    public static String webUrl;
    
    public static String lbsUrl;
    // 大歌赛
    public static String singleMatchUrl;
    
    public static String listenGuideUrl;

    static {
        // Runs once when the class is initialised; environment is declared above it, so its
        // initialiser has already run when this reads it. applyServer is private and called only
        // here, so changing environment later does not rebuild the URLs, while
        // KtvUrlBuilder.isProduction reads the new value at once.
        applyServer(environment);
    }

    /**
     * Environment.getExternalStorageDirectory() is called during class initialisation, so every
     * path below is fixed from the path it returns then. With a storage path of /sdcard, ktvDir is
     * /sdcard/viper/ktv, downloadDir is /sdcard/viper/ktv/download/, and ktvAppDir is
     * /sdcard/viper/.ktv.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * The trailing slash here lets the hidden .ktv paths below append straight to viperDir without
     * a separator of their own.
     */
    public static final String viperDir = externalStorageDir + "/viper/";

    /**
     * Without a trailing slash here, each subdirectory constant built on ktvDir supplies its own
     * leading slash, and each of them also ends in one.
     */
    public static final String ktvDir = externalStorageDir + "/viper/ktv";
    // 下载目录
    public static final String downloadDir = ktvDir + "/download/";
    // APK 数据缓存
    public static final String apkDir = ktvDir + "/apk/";
    // KSong伴奏缓存
    public static final String soundDir = ktvDir + "/sound/";
    // krc缓存目录
    public static final String krcDir = ktvDir + "/krc/";
    // pitch缓存目录
    public static final String pitchDir = ktvDir + "/pitch/";
    // record缓存目录
    public static final String recordDir = ktvDir + "/record/";
    // banner广告缓存目录
    public static final String bannerDir = ktvDir + "/.images/.banner/";
    // pitch文件缓存目录
    public static final String pitchCacheDir = viperDir + ".ktv/.pitchcache/";
    // ktv隐藏目录
    public static final String ktvAppDir = viperDir + ".ktv";
    // 分享成绩图片
    public static final String scoreShareImagePath = viperDir + ".ktv/scoreshareimage.jpg";
    // 大赛结果
    public static final String matchResultShareImagePath = viperDir + ".ktv/matchresultshareimage";
    // 大赛MVP历史
    public static final String matchMvHistoryShareImagePath = viperDir + ".ktv/matchmvphistoryshareimage";
    // 评委
    public static final String judgeShareImagePath = viperDir + ".ktv/judgeshareimage";
    // KSong麦克风引导页面
    public static final String microphoneGuideDir = ktvDir + "/microphoneGuide/";
    // 通知栏资源
    public static final String notificationDir= ktvDir + "/ktv_notification/";

    /**
     * Fills every URL field from one host: each case sets baseUrl and then derives the other
     * fifteen fields by appending a fixed path, so rankUrl becomes the host followed by
     * /sing7/rank and songUrl the host followed by /sing7/song.
     */
    private static void applyServer(int env) {
        // Cases 0 to 6 differ only in the host assigned to baseUrl; the appended paths are the
        // same in all of them, so a new service URL has to be added to every case to be non-null
        // in each environment.
        switch (env) {
            // Case 0 is the layout KtvUrlBuilder.isProduction treats as production, since that
            // method returns true only when environment is 0.
            case 0:
                baseUrl = "http://app.example";
                // sing7Url is the root that the other service paths extend, so each field set
                // after it begins with sing7Url's text.
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                // Each case ends with break so that the next case's host does not overwrite the
                // one just set.
                break;
            // The remaining cases repeat case 0 with a different host; one is chosen only through
            // the environment value read at class initialisation.
            case 1:
                baseUrl = "http://172.17.12.129";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            case 2:
                baseUrl = "http://172.17.13.41";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            case 3:
                baseUrl = "http://10.16.4.102";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            case 4:
                baseUrl = "http://10.16.4.158";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            case 5:
                baseUrl = "http://10.16.4.101";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            case 6:
                baseUrl = "http://10.16.4.161";
                sing7Url = baseUrl + "/sing7";
                rankUrl = baseUrl + "/sing7/rank";
                songUrl = baseUrl + "/sing7/song";
                relationUrl = baseUrl + "/sing7/relation";
                rechargeUrl = baseUrl + "/sing7/recharge";
                chatUrl = baseUrl + "/sing7/chat";
                competitionUrl = baseUrl + "/sing7/competition";
                withdrawUrl = baseUrl + "/sing7/withdraw";
                liveRoomUrl = baseUrl + "/sing7/liveroom";
                pushStreamUrl = baseUrl + "/sing7/pushstream";
                homepageUrl = baseUrl + "/sing7/homepage";
                webUrl = baseUrl + "/sing7/web";
                lbsUrl = baseUrl + "/sing7/lbs";
                singleMatchUrl = baseUrl + "/sing7/singlematch";
                listenGuideUrl = baseUrl + "/sing7/listenguide";
                break;
            // An environment outside 0 to 6 matches no case and leaves every URL field null,
            // baseUrl included.
            default:
                break;
        }
    }
}
