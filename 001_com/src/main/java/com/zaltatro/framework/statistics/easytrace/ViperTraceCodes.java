/*
 * Lists the EasyTraceIds constants for Viper tabs, playback dialogs, casting, quality and
 * player-style events. Codes run from 25420001 to 25420018, and each is used once. Declaration
 * order does not follow code order: the quality group 25420007 to 25420010 comes after the cast
 * group.
 */
package com.zaltatro.framework.statistics.easytrace;

public class ViperTraceCodes {
    /**
     * The three tab exposures take 25420001 to 25420003 and have no click partners.
     */
    public static final EasyTraceIds viperHomeTabExpose = new EasyTraceIds(25420001, "Viper", "曝光", "首页tab");
    public static final EasyTraceIds viperExploreTabExpose = new EasyTraceIds(25420002, "Viper", "曝光", "探索tab");
    public static final EasyTraceIds viperMineTabExpose = new EasyTraceIds(25420003, "Viper", "曝光", "我的tab");
    //探索模块分类页
    public static final EasyTraceIds viperExploreCategoryClick = new EasyTraceIds(25420004, "Viper", "点击", "探索-推荐标签下的分类");
    /**
     * From here on, each Expose constant takes an odd code and its Click partner takes the next
     * even code, for example 25420005 and 25420006; the next free pair is 25420019 and 25420020.
     */
    public static final EasyTraceIds viperHomeHiresExpose = new EasyTraceIds(25420005, "Viper", "曝光", "首页-hires会员开通引导条");
    public static final EasyTraceIds viperHomeHiresClick = new EasyTraceIds(25420006, "Viper", "点击", "首页-hires会员开通引导条");
    //播放页更多弹窗
    public static final EasyTraceIds playPageMoreExpose = new EasyTraceIds(25420011, "播放页", "曝光", "播放页更多弹窗");
    public static final EasyTraceIds playPageMoreClick = new EasyTraceIds(25420012, "播放页", "点击", "播放页更多弹窗");
    //歌曲信息弹窗
    public static final EasyTraceIds songListPageExpose = new EasyTraceIds(25420013, "歌曲列表页", "曝光", "歌曲信息弹窗");
    public static final EasyTraceIds songListPageClick = new EasyTraceIds(25420014, "歌曲列表页", "点击", "歌曲信息弹窗");
    //投屏
    public static final EasyTraceIds castExpose = new EasyTraceIds(25420017, "投播", "曝光", "投播弹窗");
    public static final EasyTraceIds castClick = new EasyTraceIds(25420018, "投播", "点击", "投播弹窗");
    //音质相关
    public static final EasyTraceIds viperQualityExpose = new EasyTraceIds(25420007, "Viper音质", "曝光", "音质选择弹窗");
    public static final EasyTraceIds viperQualityClick = new EasyTraceIds(25420008, "Viper音质", "点击", "音质选择弹窗");
    public static final EasyTraceIds qualitySettingExpose = new EasyTraceIds(25420009, "音质设置界面", "曝光", "音质选择弹窗");
    public static final EasyTraceIds qualitySettingClick = new EasyTraceIds(25420010, "音质设置界面", "点击", "音质选择弹窗");
    //播放器样式
    public static final EasyTraceIds playerStyleExpose = new EasyTraceIds(25420015, "播放器样式", "曝光", "播放器样式选择弹窗");
    public static final EasyTraceIds playerStyleClick = new EasyTraceIds(25420016, "播放器样式", "点击", "播放器样式选择弹窗");

}
