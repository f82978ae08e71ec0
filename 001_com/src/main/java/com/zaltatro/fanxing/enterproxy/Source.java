/*
 * Lists the sources a live-room entry can come from. Each constant fixes five things: a sequential
 * value from 1 to 37, a reporting union id, a string resource id for its suffix, an inner flag and
 * a description. It also carries mutable zone and tab types and two free parameters. Enum
 * constants are singletons, so anything set on one is seen by every holder of that constant until
 * it is changed again. from decodes only part of the value range, while getValue covers them all.
 */
package com.zaltatro.fanxing.enterproxy;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * 进房来源枚举类型
 */
public enum Source implements PtcBaseEntity{

    /**听-首页气泡导流*/
    TING_BUBBLE(1,915,ResourceIds.StringRes2.fx_src_ting_bubble,false,"气泡导流"),

    /**听-搜索真唱导流*/
    TING_SEARCH(2,916,ResourceIds.StringRes2.fx_src_ting_search,false,"真唱导流"),

    /**看-首页*/
    KAN_MAIN(3,917,ResourceIds.StringRes2.fx_src_kan_main,false,"看首页"),

    /**看-搜索*/
    KAN_SEARCH(4,918,ResourceIds.StringRes2.fx_src_kan_search,true,"看搜索"),

    /**看-分类*/
    KAN_CLASS(5,919,ResourceIds.StringRes2.fx_src_kan_class,true,"看分类页"),

    /**消息-开播通知*/
    MESSAGE_START_LIVE(6,920,ResourceIds.StringRes2.fx_src_message_start_live,false,"开播通知"),

    /**消息-消息推送*/
    MESSAGE_PUSH(7,921,ResourceIds.StringRes2.fx_src_message_push,false,"消息推送"),

    /**H5-分享页*/
    H5_SHARE(8,922,ResourceIds.StringRes2.fx_src_h5_share,false,"用户分享页"),

    /**H5-单曲分享页气泡*/
    H5_SHARE_SONG(9,923,ResourceIds.StringRes2.fx_src_h5_share_song,false,"单曲分享页气泡"),

    /**URI-闪屏*/
    URI_FLASH(10,924,ResourceIds.StringRes2.fx_src_uri_flash,false,"闪屏"),

    /**URI-文字链*/
    URI_LINK(11,925,ResourceIds.StringRes2.fx_src_uri_link,false,"文字链"),

    /**URI-乐库banner*/
    URI_BANNER(12,926,ResourceIds.StringRes2.fx_src_uri_banner,false,"乐库"),

    /**URI-CD页广告*/
    URI_CD_ADS(13,927,ResourceIds.StringRes2.fx_src_uri_cd_ads,false,"播放页CD图广告"),

    /**URI-歌单头图*/
    URI_SONG_LIST(14,928,ResourceIds.StringRes2.fx_src_uri_song_list,false,"歌单头图"),

    /**URI-乐库歌单底部banner*/
    URI_SONG_LIST_BANNER(15,929,ResourceIds.StringRes2.fx_src_uri_song_list_banner,false,"乐库歌单底部banner"),

    /**桌面快捷方式*/
    SHORTCUTS(16,930,ResourceIds.StringRes2.fx_src_shortcuts,false,"桌面快捷方式"),

    /**锁屏*/
    SCREEN_LOCK(17,932,ResourceIds.StringRes2.fx_src_screen_lock,false,"锁屏"),

    /**其他*/
    OTHER(18,931,ResourceIds.StringRes2.fx_src_other,false,"其他"),

    /**看-首页-推荐*/
    KAN_MAIN_REC(19,934,ResourceIds.StringRes2.fx_src_kan_main_rec,false,"看首页推荐"),

    /**听-本地音乐*/
    TING_LOCAL_MUSIC(20,945,ResourceIds.StringRes2.fx_src_ting_local_music,false,"听-本地音乐"),

    /**听-首页-关注*/
    TING_MAIN_FOLLOWED(21,946,ResourceIds.StringRes2.fx_src_ting_main_follow,false,"听首页关注进房"),

    /**看-首页-关注*/
    KAN_MAIN_FOLLOWED(22,948,ResourceIds.StringRes2.fx_src_kan_main_follow,false,"看首页关注进房"),

    /**看-直播间上下切换进房*/
    KAN_SWITCH_SCREEN(23,968,ResourceIds.StringRes2.fx_src_kan_switch_screen,false,"看直播间上下切换进房"),

    /**看-从相关精彩直播间界面进房*/
    KAN_MAIN_OUT(24,969,ResourceIds.StringRes2.fx_src_kan_main_out,false,"从相关精彩直播间界面进房"),

    /**听-首页-关注入口-点击同城艺人直播间文案*/
    TING_SAME_CITY_LIVE(25,967,ResourceIds.StringRes2.fx_src_ting_main_same_city_live,false,"听首页关注入口点击“同城艺人直播间文案”直接进房"),


    /**听-本地音乐-关注艺人列表*/
    TING_LOCAL_MUSIC_FOLLOW(26,970,ResourceIds.StringRes2.fx_src_ting_local_music_follow,false,"听-本地音乐-关注艺人列表"),

    /**个人主页-关注主播*/
    TING_USER_INFO_FOLLOW(27,971,ResourceIds.StringRes2.fx_src_ting_user_info_follow,false,"个人主页关注主播"),

    /**看-话题合集-进房*/
    KAN_TOPIC_UNION(28,972,ResourceIds.StringRes2.fx_src_kan_topic_out,false,"看话题合集进房"),

    /**看-直播间头条进房*/
    KAN_HEADLINE(29,973,ResourceIds.StringRes2.fx_src_kan_headline,false,"直播间头条进房"),

    /**点歌广场进房*/
    KAN_SONG_SQUARE(30,974,ResourceIds.StringRes2.fx_src_song_square,false,"点歌广场进房"),

    /**MV播放匹配主播*/
    TING_MV(31,966,ResourceIds.StringRes2.fx_src_ting_mv,false,"MV播放匹配主播"),

    /**
     * The constants from here to the end have no doc comment, and their meaning is given only by
     * the description string. Their values continue from 32 to 37.
     */
    KAN_SV_PLAYER(32,975,ResourceIds.StringRes2.fx_src_kan_shortvideo_player,false,"短视频导流进房"),

    KAN_SV_FOCUS(33,976,ResourceIds.StringRes2.fx_src_kan_shortvideo_focus,false,"关注tab直播内容导流进房"),

    TING_STAR_LIVE(34,977,ResourceIds.StringRes2.fx_src_star_live,false,"明星直播进房"),

    TING_MSG_CHAT(35,978,ResourceIds.StringRes2.fx_src_msg_star_chat,false,"消息中心歌手进房"),

    KAN_PK_LIST(36,979,ResourceIds.StringRes2.fx_src_kan_pk_list,false,"看-PK列表进房"),

    MESSAGE_FANS_WAKE(37,981,ResourceIds.StringRes2.fx_src_fans_wake_notify,false,"开播通知-沉默粉丝用户唤醒"),

    /**
     * This lone semicolon ends the constant list after the trailing comma.
     */
    ;





    /**
     * The sequential value returned by getValue, which EnterParams never stores on its own; it
     * stores the enum object instead.
     */
    private int id;
    /**
     * Union ids do not follow the order of the values. For example, SCREEN_LOCK (17) has 932 while
     * OTHER (18) has 931, and TING_MV (31) has 966, below its neighbours.
     */
    private int unionId;
    private String desc;
    /**
     * Holds the string resource id passed to the constructor, not text.
     */
    private int suffix; // 后缀
    /**
     * This and tabType stay -1 until a setter runs. Because they live on the shared constant, a
     * value set for one entry persists into later entries that use the same source.
     */
    private int zoneType = -1;
    private int tabType = -1;

    /**
     * Both parameters default to the empty string and are changed only through setP1 and setP2.
     */
    private String param1 = "";
    private String param2 = "";

    // 用于定义进房源，是否来自于App内部的UI
    private boolean inner = false;

    /**
     * Takes its arguments in declaration order: value, union id, suffix resource, inner flag and
     * description. The description is last, unlike the field order.
     */
    private Source(int id,int unionId,int suffixRes,boolean inner, String desc){
        this.id = id;
        this.unionId = unionId;
        this.desc = desc;
        this.suffix = suffixRes;
        this.inner = inner;
    }

    public int getUnionId(){
        return unionId;
    }

    public String getDesc(){
        return desc;
    }

    public int getSuffix(){
        return suffix;
    }

    public int getValue(){
        return this.id;
    }

    public boolean isInner() {
        return inner;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Decodes only values 1 to 25, and everything else returns null. For example,
     * TING_MV.getValue() is 31, yet from(31) returns null, so a round trip holds only for the
     * first 25 constants.
     */
    public static Source from(int number) {
        switch (number) {
            case 1:
                return TING_BUBBLE;
            case 2:
                return TING_SEARCH;
            case 3:
                return KAN_MAIN;
            case 4:
                return KAN_SEARCH;
            case 5:
                return KAN_CLASS;
            case 6:
                return MESSAGE_START_LIVE;
            case 7:
                return MESSAGE_PUSH;
            case 8:
                return H5_SHARE;
            case 9:
                return H5_SHARE_SONG;
            case 10:
                return URI_FLASH;
            case 11:
                return URI_LINK;
            case 12:
                return URI_BANNER;
            case 13:
                return URI_CD_ADS;
            case 14:
                return URI_SONG_LIST;
            case 15:
                return URI_SONG_LIST_BANNER;
            case 16:
                return SHORTCUTS;
            case 17:
                return SCREEN_LOCK;
            case 18:
                return OTHER;
            case 19:
                return KAN_MAIN_REC;
            case 20:
                return TING_LOCAL_MUSIC;
            case 21:
                return TING_MAIN_FOLLOWED;
            case 22:
                return KAN_MAIN_FOLLOWED;
            case 23:
                return KAN_SWITCH_SCREEN;
            case 24:
                return KAN_MAIN_OUT;
            case 25:
                return TING_SAME_CITY_LIVE;
            default:
                return null;
        }
    }

    public String getP1() {
        return param1;
    }

    public void setP1(String param1) {
        this.param1 = param1;
    }

    public String getP2() {
        return param2;
    }

    public void setP2(String param2) {
        this.param2 = param2;
    }
}
