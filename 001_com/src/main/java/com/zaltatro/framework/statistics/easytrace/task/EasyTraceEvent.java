/*
 * Defines the app's analytics events as shared static constants of one TraceEvent subclass. Each
 * constant is built once, when the class is first initialised, and stays fixed for the life of the
 * process. Every constant carries a numeric id, a module and an action. Most also carry a target
 * and a navigation path, and the constructor chosen decides which of these values reach the
 * superclass. Code outside this package and its subclasses can only create further events through
 * the public four-argument constructor. The class declares no instance fields and no behaviour;
 * its constructors only hand their arguments to TraceEvent.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * Because it extends TraceEvent, every constant here can be passed wherever a TraceEvent is
 * expected, with no conversion.
 */
public class EasyTraceEvent extends TraceEvent {
	/**
	 * The argument order, as the five-argument constructor below shows, is id, module, action,
	 * target, path. The ids are not kept in numeric order: 20203 sits next to 20001, for example.
	 * To check whether an id is already taken, search the whole class rather than the neighbouring
	 * lines.
	 */
	public static final EasyTraceEvent EVENT_20001 = new EasyTraceEvent(20001, "点击HiFitab", "点击", "HiFitab", "/首页/推荐");
	/**
	 * An empty target and path are passed as empty strings, not null, so this constant goes
	 * through the same five-argument constructor as the filled-in ones.
	 */
	public static final EasyTraceEvent EVENT_20203 = new EasyTraceEvent(20203, "唱片库", "点击", "", "");
    /**
     * The path here is a bare "/", which is a different value from the empty path used by
     * EVENT_20203 above.
     */
    public static final EasyTraceEvent EVENT_20036 = new EasyTraceEvent(20036, "点击我的tab", "点击", "我的tab", "/");

    /**
     * This event and EVENT_20001 share the path "/首页/推荐" but differ in module and target, so a
     * path alone does not identify an event.
     */
    public static final EasyTraceEvent EVENT_20002 = new EasyTraceEvent(20002, "首页", "点击", "推荐", "/首页/推荐");
    /**
     * This constant and the next one differ only in id and action: "曝光" (exposure) here against
     * "点击" (click) there. Many screens below follow the same pairing of one shown event and one
     * clicked event.
     */
    public static final EasyTraceEvent EVENT_20069 = new EasyTraceEvent(20069, "Hi-Res", "曝光", "Hi-Restab", "/首页/Hi-Res");
    public static final EasyTraceEvent EVENT_20070 = new EasyTraceEvent(20070, "Hi-Res", "点击", "Hi-Restab", "/首页/Hi-Res");
    /**
     * The path is empty here, although EVENT_20002 from the same module has one; whether an event
     * carries a path is decided constant by constant.
     */
    public static final EasyTraceEvent EVENT_20003 = new EasyTraceEvent(20003, "首页", "点击", "专辑", "");
    /**
     * The target "分类切换" also appears in EVENT_20006 and EVENT_20011; only the module string tells
     * these three category-switch events apart.
     */
    public static final EasyTraceEvent EVENT_20004 = new EasyTraceEvent(20004, "专辑列表", "点击", "分类切换", "");
    public static final EasyTraceEvent EVENT_20005 = new EasyTraceEvent(20005, "首页", "点击", "歌单", "");
    public static final EasyTraceEvent EVENT_20006 = new EasyTraceEvent(20006, "歌单列表", "点击", "分类切换", "");
    public static final EasyTraceEvent EVENT_20007 = new EasyTraceEvent(20007, "首页", "点击", "电台", "/首页/电台");
    public static final EasyTraceEvent EVENT_20009 = new EasyTraceEvent(20009, "电台", "点击", "电台分类", "");
    public static final EasyTraceEvent EVENT_20010 = new EasyTraceEvent(20010, "首页", "点击", "杂志", "");
    public static final EasyTraceEvent EVENT_20011 = new EasyTraceEvent(20011, "杂志列表", "点击", "分类切换", "");
    /**
     * This is an exposure event, so it goes with the banner being shown rather than tapped;
     * EVENT_20014 is the matching click.
     */
    public static final EasyTraceEvent EVENT_20013 = new EasyTraceEvent(20013, "乐库推荐", "曝光", "推荐banner", "");
    /**
     * A hyphenated name such as "首页-推荐" is a single module value; nothing in this class splits it
     * on the hyphen.
     */
    public static final EasyTraceEvent EVENT_20014 = new EasyTraceEvent(20014, "首页-推荐", "点击", "首页推荐-点击Banner位", "");
    public static final EasyTraceEvent EVENT_20015 = new EasyTraceEvent(20015, "专辑", "点击", "专辑", "");

    /**
     * This "更多" target with path "/" recurs in EVENT_20022, EVENT_20028 and EVENT_20033, where
     * each time only the module differs.
     */
    public static final EasyTraceEvent EVENT_20016 = new EasyTraceEvent(20016, "首页-每日精选", "点击", "更多", "/");
    public static final EasyTraceEvent EVENT_20017 = new EasyTraceEvent(20017, "首页-每日精选", "点击", "精选专辑-专辑标签", "");

    public static final EasyTraceEvent EVENT_20019 = new EasyTraceEvent(20019, "往期专辑", "点击", "点击专辑封面", "");

    public static final EasyTraceEvent EVENT_20021 = new EasyTraceEvent(20021, "歌单", "点击", "推荐歌单", "");

    public static final EasyTraceEvent EVENT_20022 = new EasyTraceEvent(20022, "首页-推荐歌单", "点击", "更多", "/");
    public static final EasyTraceEvent EVENT_20023 = new EasyTraceEvent(20023, "首页-推荐歌单", "点击", "推荐歌单-歌单标签", "");

    public static final EasyTraceEvent EVENT_20050 = new EasyTraceEvent(20050, "新碟", "点击", "新碟", "");
    public static final EasyTraceEvent EVENT_20051 = new EasyTraceEvent(20051, "HiFi电台", "点击", "HiFi电台", "");

    /**
     * Each genre comes as a pair: a click that opens the genre, then a "换一批" click with its own
     * id.
     */
    public static final EasyTraceEvent EVENT_20052 = new EasyTraceEvent(20052, "专辑", "点击", "华语发烧", "");
    /**
     * The path spells out the full navigation, five segments deep. Its last two segments repeat
     * the target, which is "华语发烧-换一批".
     */
    public static final EasyTraceEvent EVENT_20053 = new EasyTraceEvent(20053, "换一批", "点击", "华语发烧-换一批", "/首页/推荐/专辑/华语发烧/换一批");
    public static final EasyTraceEvent EVENT_20054 = new EasyTraceEvent(20054, "专辑", "点击", "流行", "");
    /**
     * Same pattern as EVENT_20053, for the "流行" genre: the target prefix and the fourth path
     * segment name the genre.
     */
    public static final EasyTraceEvent EVENT_20055 = new EasyTraceEvent(20055, "换一批", "点击", "流行-换一批", "/首页/推荐/专辑/流行/换一批");

    /**
     * The ids for this genre, 20062 and 20063, are listed before 20056 and 20057. Source order
     * here does not follow id order.
     */
    public static final EasyTraceEvent EVENT_20062 = new EasyTraceEvent(20062, "专辑", "点击", "古典", "");
    public static final EasyTraceEvent EVENT_20063 = new EasyTraceEvent(20063, "换一批", "点击", "古典-换一批", "/首页/推荐/专辑/古典/换一批");

    public static final EasyTraceEvent EVENT_20056 = new EasyTraceEvent(20056, "专辑", "点击", "轻音乐", "");
    /**
     * This is the last of the four genre refresh events; all four use the action "换一批" as their
     * module and differ only in id, target and path.
     */
    public static final EasyTraceEvent EVENT_20057 = new EasyTraceEvent(20057, "换一批", "点击", "轻音乐-换一批", "/首页/推荐/专辑/轻音乐/换一批");

    public static final EasyTraceEvent EVENT_20058 = new EasyTraceEvent(20058, "歌单广场", "点击", "歌单广场", "");
    /**
     * Unlike EVENT_20058 before it, this click carries a path that ends in the same "更多" as its
     * target.
     */
    public static final EasyTraceEvent EVENT_20059 = new EasyTraceEvent(20059, "歌单广场", "点击", "更多", "/首页/推荐/歌单广场/更多");

    public static final EasyTraceEvent EVENT_20060 = new EasyTraceEvent(20060, "HiFi音乐人", "点击", "HiFi音乐人", "");
    /**
     * Module, action, target and the empty path are the same as in EVENT_20060, so only the id
     * tells these two constants apart.
     */
    public static final EasyTraceEvent EVENT_20061 = new EasyTraceEvent(20061, "HiFi音乐人", "点击", "HiFi音乐人", "");

    public static final EasyTraceEvent EVENT_20025 = new EasyTraceEvent(20025, "歌单", "点击", "点击歌单封面", "");
    /**
     * This refresh event uses the bare "/" path, unlike the genre refresh events above, which
     * carry full paths.
     */
    public static final EasyTraceEvent EVENT_20026 = new EasyTraceEvent(20026, "乐库推荐页", "点击", "推荐歌单换一批", "/");

    public static final EasyTraceEvent EVENT_20027 = new EasyTraceEvent(20027, "专区", "点击", "Hi-Res专区", "");

    public static final EasyTraceEvent EVENT_20028 = new EasyTraceEvent(20028, "首页-Hi-Res专区", "点击", "更多", "/");
    public static final EasyTraceEvent EVENT_20029 = new EasyTraceEvent(20029, "首页-Hi-Res专区", "点击", "Hi-Res专区", "");
    /**
     * The action here is not the plain "点击" but a phrase naming the tapped label. A filter that
     * matches action "点击" exactly will not pick this event up.
     */
    public static final EasyTraceEvent EVENT_20030 = new EasyTraceEvent(20030, "首页-Hi-Res专区", "点击Hi-Res专区标签", "首页-Hi-Res专区", "");
    public static final EasyTraceEvent EVENT_20031 = new EasyTraceEvent(20031, "首页-Hi-Res专区", "点击", "首页-Hi-Res专区-Hi-Res专区标签", "");
    //首页_Hires_每日推荐
    public static final EasyTraceEvent EVENT_20071 = new EasyTraceEvent(20071, "Hi-Res", "点击", "每日推荐", "/首页/Hi-Res/每日推荐");
    /**
     * The path goes one level deeper than EVENT_20071's, adding "/往期".
     */
    public static final EasyTraceEvent EVENT_20072 = new EasyTraceEvent(20072, "Hi-Res", "点击", "往期", "/首页/Hi-Res/每日推荐/往期");
    public static final EasyTraceEvent EVENT_20093 = new EasyTraceEvent(20093, "往期", "点击", "随便听听", "/首页/Hi-Res/每日推荐/往期/随便听听");
    /**
     * This path ends with a trailing "/", while EVENT_20072's does not, so code that compares
     * paths as strings has to allow for both forms.
     */
    public static final EasyTraceEvent EVENT_20092 = new EasyTraceEvent(20092, "往期", "点击", "专辑", "/首页/Hi-Res/每日推荐/往期/");
    //首页_Hires_发烧精选
    public static final EasyTraceEvent EVENT_20073 = new EasyTraceEvent(20073, "发烧精选", "点击", "发烧精选", "/首页/Hi-Res/发烧精选");
    /**
     * In each Hi-Res section group, the "随便听听" path ends in "/随便听听/", and the album event's path
     * is the section path plus a trailing slash.
     */
    public static final EasyTraceEvent EVENT_20074 = new EasyTraceEvent(20074, "发烧精选", "点击", "随便听听", "/首页/Hi-Res/发烧精选/随便听听/");
    public static final EasyTraceEvent EVENT_20075 = new EasyTraceEvent(20075, "发烧精选", "点击", "专辑", "/首页/Hi-Res/发烧精选/");
    //首页_Hires_数字专辑_数字专辑
    public static final EasyTraceEvent EVENT_20076 = new EasyTraceEvent(20076, "数字专辑", "点击", "数字专辑", "/首页/Hi-Res/数字专辑");
    /**
     * This group has the same three-event shape as the daily-picks and selection groups: one entry
     * click, one "随便听听" click and one album click.
     */
    public static final EasyTraceEvent EVENT_20077 = new EasyTraceEvent(20077, "数字专辑", "点击", "随便听听", "/首页/Hi-Res/数字专辑/随便听听/");
    public static final EasyTraceEvent EVENT_20078 = new EasyTraceEvent(20078, "数字专辑", "点击", "专辑", "/首页/Hi-Res/数字专辑/");
    //首页_Hires_DSD原碟_DSD原碟
    public static final EasyTraceEvent EVENT_20079 = new EasyTraceEvent(20079, "DSD原碟", "点击", "DSD原碟", "/首页/Hi-Res/DSD原碟");
    /**
     * The path follows the same "/首页/Hi-Res/<section>/随便听听/" form as the other Hi-Res groups.
     */
    public static final EasyTraceEvent EVENT_20080 = new EasyTraceEvent(20080, "DSD原碟", "点击", "随便听听", "/首页/Hi-Res/DSD原碟/随便听听/");
    public static final EasyTraceEvent EVENT_20081 = new EasyTraceEvent(20081, "DSD原碟", "点击", "专辑", "/首页/Hi-Res/DSD原碟/");
    //首页_Hires_发现更多_发现更多
    public static final EasyTraceEvent EVENT_20082 = new EasyTraceEvent(20082, "发现更多", "点击", "发现更多", "/首页/Hi-Res/发现更多");
    /**
     * This is the fourth Hi-Res group that uses the same three-event shape.
     */
    public static final EasyTraceEvent EVENT_20083 = new EasyTraceEvent(20083, "发现更多", "点击", "随便听听", "/首页/Hi-Res/发现更多/随便听听/");
    public static final EasyTraceEvent EVENT_20084 = new EasyTraceEvent(20084, "发现更多", "点击", "专辑", "/首页/Hi-Res/发现更多/");
    //Hires风格鉴赏页面
    public static final EasyTraceEvent EVENT_20085 = new EasyTraceEvent(20085, "风格鉴赏", "点击", "风格鉴赏", "");
    /**
     * All six style-appreciation events share module and action with empty paths, so the target
     * string alone separates them.
     */
    public static final EasyTraceEvent EVENT_20086 = new EasyTraceEvent(20086, "风格鉴赏", "点击", "更多", "");
    public static final EasyTraceEvent EVENT_20087 = new EasyTraceEvent(20087, "风格鉴赏", "点击", "随便听听", "");
    public static final EasyTraceEvent EVENT_20088 = new EasyTraceEvent(20088, "风格鉴赏", "点击", "切换风格", "");
    public static final EasyTraceEvent EVENT_20089 = new EasyTraceEvent(20089, "风格鉴赏", "点击", "选择风格", "");
    public static final EasyTraceEvent EVENT_20090 = new EasyTraceEvent(20090, "风格鉴赏", "点击", "专辑", "");
    // Hires歌单
    public static final EasyTraceEvent EVENT_20091 = new EasyTraceEvent(20091, "Hi-Res歌单", "点击", "Hi-Res歌单", "");

    //杂志
    public static final EasyTraceEvent EVENT_20064 = new EasyTraceEvent(20064, "杂志", "曝光", "杂志", "");
    /**
     * The magazine group mixes one exposure (20064) with clicks whose module and target are the
     * same string.
     */
    public static final EasyTraceEvent EVENT_20065 = new EasyTraceEvent(20065, "杂志歌曲播放", "点击", "杂志歌曲播放", "");
    public static final EasyTraceEvent EVENT_20066 = new EasyTraceEvent(20066, "杂志分享", "点击", "杂志分享", "");

    //音乐杂志
    public static final EasyTraceEvent EVENT_20032 = new EasyTraceEvent(20032, "音乐杂志", "点击", "音乐杂志", "");
    /**
     * This is the last constant in the class that uses the bare "/" path.
     */
    public static final EasyTraceEvent EVENT_20033 = new EasyTraceEvent(20033, "首页-音乐杂志", "点击", "更多", "/");

    //主页
    public static final EasyTraceEvent EVENT_20037 = new EasyTraceEvent(20037, "主页", "点击", "个人信息区域（登陆时）", "");
    //会员特权
    public static final EasyTraceEvent EVENT_20759 = new EasyTraceEvent(20759, "会员特权", "点击", "点击音质对比", "");


    //弹窗
    public static final EasyTraceEvent EVENT_20067 = new EasyTraceEvent(20067, "弹窗", "曝光", "弹窗", "");
    /**
     * Module and target are the same as in EVENT_20067; only the action, click instead of
     * exposure, and the id differ.
     */
    public static final EasyTraceEvent EVENT_20068 = new EasyTraceEvent(20068, "弹窗", "点击", "弹窗", "");
    /**
     * The exposure event for the renewal reminder leaves the target empty, while its click
     * counterpart, EVENT_20244, names the button.
     */
    public static final EasyTraceEvent EVENT_20243 = new EasyTraceEvent(20243, "续费提醒弹窗", "曝光","", "");
    public static final EasyTraceEvent EVENT_20244 = new EasyTraceEvent(20244, "续费提醒弹窗", "点击", "立即续费", "");

    //新碟
    public static final EasyTraceEvent EVENT_20171 = new EasyTraceEvent(20171, "新碟", "曝光", "更多", "/首页/新碟/更多");
    /**
     * This click and the exposure EVENT_20171 above share module, target and path; the action is
     * the only string that separates them.
     */
    public static final EasyTraceEvent EVENT_20158 = new EasyTraceEvent(20158, "新碟", "点击", "更多", "/首页/新碟/更多");
    /**
     * The path is a fixed constant, so nothing in this class puts the actual album into it; every
     * report of this event carries the same path.
     */
    public static final EasyTraceEvent EVENT_20159 = new EasyTraceEvent(20159, "新碟", "点击", "专辑", "/首页/新碟/更多/新碟上架/XX专辑");
    public static final EasyTraceEvent EVENT_20160 = new EasyTraceEvent(20160, "新碟", "点击", "随便听听", "/首页/新碟/更多/新碟上架/随便听听");

    /**
     * The burn-in events ("煲机") from here through EVENT_20157 mostly share one module, and the
     * target names the control that was used.
     */
    public static final EasyTraceEvent EVENT_20127 = new EasyTraceEvent(20127, "煲机", "点击", "添加设备/更换设备", "");
    /**
     * Listed next to 20127, although the burn-in ids in this group run from 20125 to 20135.
     */
    public static final EasyTraceEvent EVENT_20128 = new EasyTraceEvent(20128, "煲机", "点击", "使用设备", "");
    //煲机 选择耳机品牌
    public static final EasyTraceEvent EVENT_20125 = new EasyTraceEvent(20125, "煲机", "点击", "选择耳机品牌", "");
    /**
     * Shares module and action with EVENT_20125; it is told apart from it by its target.
     */
    public static final EasyTraceEvent EVENT_20126 = new EasyTraceEvent(20126, "煲机", "点击", "选择设备", "");
    //找不到我的设备
    public static final EasyTraceEvent EVENT_20129 = new EasyTraceEvent(20129, "煲机", "点击", "找不到我的设备", "");
    //登记设备
    public static final EasyTraceEvent EVENT_20130 = new EasyTraceEvent(20130, "煲机", "点击", "登记设备", "");
    //问题反馈
    public static final EasyTraceEvent EVENT_20131 = new EasyTraceEvent(20131, "煲机", "点击", "问题反馈", "");
    //保存煲机进度
    public static final EasyTraceEvent EVENT_20132 = new EasyTraceEvent(20132, "煲机", "点击", "保存煲机进度", "");
    //畅享煲机
    public static final EasyTraceEvent EVENT_20133 = new EasyTraceEvent(20133, "煲机", "点击", "畅享煲机", "");
    //煲机指南
    public static final EasyTraceEvent EVENT_20134 = new EasyTraceEvent(20134, "煲机", "点击", "煲机指南", "");
    //确认退出/再煲一会儿
    public static final EasyTraceEvent EVENT_20135 = new EasyTraceEvent(20135, "退出煲机", "点击", "确认退出/再煲一会儿", "");
    /**
     * Exposure of the stage page; EVENT_20151 is the click inside it.
     */
    public static final EasyTraceEvent EVENT_20150 = new EasyTraceEvent(20150, "煲机", "曝光", "煲机阶段页面", "");
    /**
     * Module and action are the same as the other burn-in clicks; "煲机阶段" in the target identifies
     * this one.
     */
    public static final EasyTraceEvent EVENT_20151 = new EasyTraceEvent(20151, "煲机", "点击", "煲机阶段", "");
    //设置页
    public static final EasyTraceEvent EVENT_20152 = new EasyTraceEvent(20152, "煲机", "曝光", "设置页", "");
    /**
     * This is the click counterpart of the settings-page exposure, EVENT_20152.
     */
    public static final EasyTraceEvent EVENT_20153 = new EasyTraceEvent(20153, "煲机", "点击", "设置", "");
    // 选择不同煲机阶段
    public static final EasyTraceEvent EVENT_20154 = new EasyTraceEvent(20154, "煲机", "点击", "选择不同煲机阶段", "");
    //休息间隔
    public static final EasyTraceEvent EVENT_20155 = new EasyTraceEvent(20155, "煲机", "点击", "休息间隔", "");
    //煲机定时
    public static final EasyTraceEvent EVENT_20156 = new EasyTraceEvent(20156, "煲机", "点击", "煲机定时", "");
    //煲机定时选择
    public static final EasyTraceEvent EVENT_20157 = new EasyTraceEvent(20157, "煲机", "点击", "煲机定时选择", "");
    // 一键煲机
    public static final EasyTraceEvent EVENT_20094 = new EasyTraceEvent(20094, "煲机", "点击", "一键煲机", "");
    /**
     * With an empty target, this click and the next exposure are distinguished only by id and
     * action.
     */
    public static final EasyTraceEvent EVENT_20095 = new EasyTraceEvent(20095, "煲机", "点击", "", "");
    /**
     * This is the exposure partner of EVENT_20095, with the same module and empty target and path.
     */
    public static final EasyTraceEvent EVENT_20096 = new EasyTraceEvent(20096, "煲机", "曝光", "", "");
    // EQ均衡器
    public static final EasyTraceEvent EVENT_20097 = new EasyTraceEvent(20097, "EQ均衡器", "点击", "开关", "");
    /**
     * Has the same module as EVENT_20097 but leaves the target empty instead of naming the switch.
     */
    public static final EasyTraceEvent EVENT_20098 = new EasyTraceEvent(20098, "EQ均衡器", "点击", "", "");
    /**
     * This is the equalizer exposure event, again with an empty target and path.
     */
    public static final EasyTraceEvent EVENT_20099 = new EasyTraceEvent(20099, "EQ均衡器", "曝光", "", "");

    //引导评论弹窗
    public static final EasyTraceEvent EVENT_20148 = new EasyTraceEvent(20148, "引导评论弹窗", "曝光", "", "");
    /**
     * The click id, 20147, is lower than the exposure id, 20148, listed above it.
     */
    public static final EasyTraceEvent EVENT_20147 = new EasyTraceEvent(20147, "引导评论弹窗", "点击", "", "");

    /**
     * In this settings group, the module names the setting itself and the target and path stay
     * empty.
     */
    public static final EasyTraceEvent EVENT_20136 = new EasyTraceEvent(20136, "默认启动页", "点击", "", "");
    public static final EasyTraceEvent EVENT_20137 = new EasyTraceEvent(20137, "在线播放音质", "点击", "", "");
    public static final EasyTraceEvent EVENT_20138 = new EasyTraceEvent(20138, "清除应用缓存", "点击", "", "");
    public static final EasyTraceEvent EVENT_20139 = new EasyTraceEvent(20139, "歌曲下载目录", "点击", "", "");
    public static final EasyTraceEvent EVENT_20140 = new EasyTraceEvent(20140, "NAS", "点击", "", "");
    /**
     * This is the last of six settings clicks with the same empty target and path.
     */
    public static final EasyTraceEvent EVENT_20141 = new EasyTraceEvent(20141, "接收消息开关", "点击", "", "");

    //导入歌单
    public static final EasyTraceEvent EVENT_20142 = new EasyTraceEvent(20142, "导入歌单", "点击", "进入导入歌单", "/收藏/歌单");
    /**
     * In the import flow, the module and action stay fixed and the target names the step reached.
     */
    public static final EasyTraceEvent EVENT_20143 = new EasyTraceEvent(20143, "导入歌单", "点击", "匹配歌单", "");
    /**
     * Only the target, "匹配歌单成功", separates this from the match click EVENT_20143.
     */
    public static final EasyTraceEvent EVENT_20144 = new EasyTraceEvent(20144, "导入歌单", "点击", "匹配歌单成功", "");
    /**
     * The final import click; the per-song event declared next uses a different action, "导入".
     */
    public static final EasyTraceEvent EVENT_20145 = new EasyTraceEvent(20145, "导入歌单", "点击", "导入歌单", "");
    /** One song of an imported playlist was imported. */
    public static final EasyTraceEvent IMPORT_PLAYLIST_SONG_IMPORTED = new EasyTraceEvent(20149, "导入歌单", "导入", "导入歌曲", "/导入外部歌单");
    /**
     * The action is a whole phrase ("队列保存为歌单成功") rather than a click or exposure, and the target
     * is the label "歌单名称".
     */
    public static final EasyTraceEvent EVENT_20146 = new EasyTraceEvent(20146, "播放队列", "队列保存为歌单成功", "歌单名称", "");

    //HiFi入门专区
    public static final EasyTraceEvent EVENT_20161 = new EasyTraceEvent(20161, "HiFi入门专区", "点击", "导入歌单", "/首页/HiFi入门专区/导入歌单");
    /**
     * Reuses id 20161 from EVENT_20161, with a different target and path. The id alone therefore
     * does not single out one of these constants; each is still its own instance.
     */
    public static final EasyTraceEvent EVENT_20161_2 = new EasyTraceEvent(20161, "HiFi入门专区", "点击", "煲机", "/首页/HiFi入门专区/煲机");
    /**
     * This is a third constant with id 20161, separated only by the "独占USB" target and path.
     */
    public static final EasyTraceEvent EVENT_20161_3 = new EasyTraceEvent(20161, "HiFi入门专区", "点击", "独占USB", "/首页/HiFi入门专区/独占USB");
    public static final EasyTraceEvent EVENT_20162 = new EasyTraceEvent(20162, "HiFi入门专区", "点击", "福利中心", "/首页/HiFi入门专区/福利中心");
    public static final EasyTraceEvent EVENT_20163 = new EasyTraceEvent(20163, "HiFi入门专区", "点击", "杂志", "/首页/HiFi入门专区/杂志");
    public static final EasyTraceEvent EVENT_20164 = new EasyTraceEvent(20164, "HiFi入门专区", "点击", "入门必听", "/首页/HiFi入门专区/入门必听");
    public static final EasyTraceEvent EVENT_20165 = new EasyTraceEvent(20165, "HiFi入门专区", "点击", "更多", "/首页/HiFi入门专区/更多");
    /**
     * This path starts without a leading "/", unlike the other paths in this group. Code reading
     * paths cannot assume they always start at "/".
     */
    public static final EasyTraceEvent EVENT_20166 = new EasyTraceEvent(20166, "HiFi入门专区", "点击", "HiFi入门专区", "侧边栏/设置/HiFi入门专区");
    /**
     * Same module and target as EVENT_20166, but this is an exposure with a path under the home
     * recommend page.
     */
    public static final EasyTraceEvent EVENT_20172 = new EasyTraceEvent(20172, "HiFi入门专区", "曝光", "HiFi入门专区", "/首页/推荐/HiFi入门专区");

    //USB独占
    public static final EasyTraceEvent EVENT_20100 = new EasyTraceEvent(20100, "独占USB输出", "点击", "搭配使用设备", "");
    public static final EasyTraceEvent EVENT_20101 = new EasyTraceEvent(20101, "独占USB输出", "点击", "最大音量锁定开关", "");
    public static final EasyTraceEvent EVENT_20102 = new EasyTraceEvent(20102, "独占USB输出", "点击", "固定采样率输出", "");
    /**
     * Module, action and target are the same as in EVENT_20102, so the ids 20102 and 20103 are the
     * only difference.
     */
    public static final EasyTraceEvent EVENT_20103 = new EasyTraceEvent(20103, "独占USB输出", "点击", "固定采样率输出", "");
    public static final EasyTraceEvent EVENT_20104 = new EasyTraceEvent(20104, "独占USB输出", "点击", "切换DSD输出模式", "");
    public static final EasyTraceEvent EVENT_20105 = new EasyTraceEvent(20105, "独占USB输出", "点击", "DSD输出模式", "");
    public static final EasyTraceEvent EVENT_20106 = new EasyTraceEvent(20106, "独占USB输出", "点击", "开关", "");
    public static final EasyTraceEvent EVENT_20107 = new EasyTraceEvent(20107, "独占USB输出", "点击", "", "");
    /**
     * This is the exposure partner of EVENT_20107, with both target and path left empty.
     */
    public static final EasyTraceEvent EVENT_20108 = new EasyTraceEvent(20108, "独占USB输出", "曝光", "", "");

    /**
     * The only constant built with the three-argument constructor, so this class never passes a
     * target or path for it. Its action is "搜索" rather than click or exposure.
     */
    public static final EasyTraceEvent EVENT_20173 = new EasyTraceEvent(20173, "搜索有效性", "搜索");

    //侧边栏
    public static final EasyTraceEvent EVENT_20174 = new EasyTraceEvent(20174, "侧边栏", "点击", "签到领会员", "");
    public static final EasyTraceEvent EVENT_20175 = new EasyTraceEvent(20175, "侧边栏", "点击", "开通HiFi会员", "");
    public static final EasyTraceEvent EVENT_20176 = new EasyTraceEvent(20176, "侧边栏", "点击", "邀新赢VIP", "");
    public static final EasyTraceEvent EVENT_20177 = new EasyTraceEvent(20177, "侧边栏", "点击", "个人中心", "");
    public static final EasyTraceEvent EVENT_20178 = new EasyTraceEvent(20178, "侧边栏", "点击", "设置", "");
    public static final EasyTraceEvent EVENT_20179 = new EasyTraceEvent(20179, "侧边栏", "点击", "退出登录", "");
    /**
     * The last sidebar entry in this group; one more sidebar click, EVENT_20188, sits further down
     * with id 20188.
     */
    public static final EasyTraceEvent EVENT_20180 = new EasyTraceEvent(20180, "侧边栏", "点击", "退出APP", "");

    //会员续听卡
    public static final EasyTraceEvent EVENT_20181 = new EasyTraceEvent(20181, "会员续听卡入口", "曝光", "", "");
    /**
     * The module differs from EVENT_20181 ("弹窗" instead of "入口"), although both are exposures with
     * empty target and path.
     */
    public static final EasyTraceEvent EVENT_20182 = new EasyTraceEvent(20182, "会员续听卡弹窗", "曝光", "", "");
    public static final EasyTraceEvent EVENT_20183 = new EasyTraceEvent(20183, "会员续听卡入口", "点击", "", "");
    /**
     * This sidebar click is declared under the renewal-card heading but shares its module with the
     * sidebar group above.
     */
    public static final EasyTraceEvent EVENT_20188 = new EasyTraceEvent(20188, "侧边栏", "点击", "社区", "");

    //每日推荐
    public static final EasyTraceEvent EVENT_20190 = new EasyTraceEvent(20190, "首页-推荐", "曝光", "每日推荐", "/首页/推荐/每日推荐");
    public static final EasyTraceEvent EVENT_20191 = new EasyTraceEvent(20191, "首页-推荐", "点击", "每日推荐", "/首页/推荐/每日推荐");
    /**
     * This exposure shares its path with EVENT_20190 and EVENT_20191; the target "每日推荐详情页" is what
     * marks it as the detail page.
     */
    public static final EasyTraceEvent EVENT_20192 = new EasyTraceEvent(20192, "首页-推荐", "曝光", "每日推荐详情页", "/首页/推荐/每日推荐");
    /**
     * Built with the public four-argument constructor, so no path is passed to the superclass.
     */
    public static final EasyTraceEvent EVENT_20184 = new EasyTraceEvent(20184, "拦截支付弹窗", "曝光", "拦截支付弹窗");
    public static final EasyTraceEvent EVENT_20199 = new EasyTraceEvent(20199, "首页-推荐", "曝光", "banner", "");
    /**
     * This is the click partner of the banner exposure EVENT_20199.
     */
    public static final EasyTraceEvent EVENT_20200 = new EasyTraceEvent(20200, "首页-推荐", "点击", "banner", "");

    //视频广告
    public static final EasyTraceEvent EVENT_20194 = new EasyTraceEvent(20194, "视频广告", "点击", "广告", "");
    /**
     * The action "统计" (statistics) marks a recorded outcome, the end of playback, rather than a
     * click or exposure.
     */
    public static final EasyTraceEvent EVENT_20195 = new EasyTraceEvent(20195, "视频广告", "统计", "播放结束", "");
    public static final EasyTraceEvent EVENT_20196 = new EasyTraceEvent(20196, "视频广告", "曝光", "挽留弹窗", "");
    public static final EasyTraceEvent EVENT_20197 = new EasyTraceEvent(20197, "视频广告", "点击", "挽留弹窗", "");
    /**
     * The ad exposure has the highest id in the group, 20198, although it comes before the click
     * in use order.
     */
    public static final EasyTraceEvent EVENT_20198 = new EasyTraceEvent(20198, "视频广告", "曝光", "广告", "");

    //搜索页
    public static final EasyTraceEvent EVENT_20201 = new EasyTraceEvent(20201, "搜索页", "曝光", "热门搜索tab", "");
    public static final EasyTraceEvent EVENT_20202 = new EasyTraceEvent(20202, "搜索页", "点击", "热门搜索tab", "");
    /**
     * The exposure partner of EVENT_20203, declared near the top with the same empty target and
     * path.
     */
    public static final EasyTraceEvent EVENT_20204 = new EasyTraceEvent(20204, "唱片库", "曝光", "", "");

    //消息中心
    public static final EasyTraceEvent EVENT_20205 = new EasyTraceEvent(20205, "我的", "点击", "消息中心", "");
    public static final EasyTraceEvent EVENT_20206 = new EasyTraceEvent(20206, "消息中心", "曝光", "消息曝光", "");
    public static final EasyTraceEvent EVENT_20207 = new EasyTraceEvent(20207, "消息中心", "点击", "消息点击", "");
    /**
     * The target "离线" is the only thing in this constant that separates it from other push events.
     */
    public static final EasyTraceEvent EVENT_20241 = new EasyTraceEvent(20241, "消息推送", "点击", "离线", "");
    /**
     * Uses the "统计" action with target "开启或关闭". Which state was reported is not held in this
     * constant.
     */
    public static final EasyTraceEvent EVENT_20242 = new EasyTraceEvent(20242, "推送功能状态", "统计", "开启或关闭", "");

    //发现音乐、唱片库
    public static final EasyTraceEvent EVENT_20208 = new EasyTraceEvent(20208, "发现音乐", "曝光", "推荐、Hi-Res、歌单", "");
    /**
     * The target here is the fixed text "tab名称". The constant itself never holds the actual tab
     * name.
     */
    public static final EasyTraceEvent EVENT_20209 = new EasyTraceEvent(20209, "唱片库-封面播放", "点击", "tab名称", "");
    public static final EasyTraceEvent EVENT_20210 = new EasyTraceEvent(20210, "唱片库-专辑", "点击", "tab名称", "");
    public static final EasyTraceEvent EVENT_20211 = new EasyTraceEvent(20211, "唱片库-更多", "曝光", "tab名称", "");
    public static final EasyTraceEvent EVENT_20212 = new EasyTraceEvent(20212, "唱片库-标签", "点击", "tab名称", "");
    public static final EasyTraceEvent EVENT_20213 = new EasyTraceEvent(20213, "唱片库-猜你喜欢刷新", "点击", "tab名称", "");
    public static final EasyTraceEvent EVENT_20214 = new EasyTraceEvent(20214, "唱片库-合集音乐人", "点击", "tab名称", "");
    /**
     * The "发现音乐" events from here on use the fixed target "推荐", unlike the fixed "tab名称" of the
     * group above.
     */
    public static final EasyTraceEvent EVENT_20215 = new EasyTraceEvent(20215, "发现音乐-更多", "曝光", "推荐", "");
    public static final EasyTraceEvent EVENT_20216 = new EasyTraceEvent(20216, "发现音乐-封面播放", "点击", "推荐", "");
    public static final EasyTraceEvent EVENT_20217 = new EasyTraceEvent(20217, "发现音乐-歌单", "点击", "推荐", "");
    public static final EasyTraceEvent EVENT_20218 = new EasyTraceEvent(20218, "发现音乐-主题内页", "曝光", "推荐", "");
    public static final EasyTraceEvent EVENT_20219 = new EasyTraceEvent(20219, "发现音乐-标签", "点击", "推荐", "");

    /**
     * Module-only click, with target and path left empty.
     */
    public static final EasyTraceEvent EVENT_20220 = new EasyTraceEvent(20220, "福利中心入口", "点击", "", "");

    //青少年模式
    public static final EasyTraceEvent EVENT_20221 = new EasyTraceEvent(20221, "青少年模式", "统计", "", "");
    public static final EasyTraceEvent EVENT_20222 = new EasyTraceEvent(20222, "华为应用付费", "统计", "", "");
    public static final EasyTraceEvent EVENT_20255 = new EasyTraceEvent(20255, "VIPER-HIFI", "点击", "音乐云盘", "");
    /**
     * Listed after 20255, although its id is lower.
     */
    public static final EasyTraceEvent EVENT_20254 = new EasyTraceEvent(20254, "VIPER-HIFI", "点击", "上传歌曲", "");

    /**
     * Ids from here on have six digits, and 25420021 further down has eight. All of them fit in an
     * int, whose maximum is 2147483647.
     */
    public static final EasyTraceEvent EVENT_520256 = new EasyTraceEvent(520256, "HiFi入门专区", "曝光", "一键同步Q音热播", "");
    public static final EasyTraceEvent EVENT_520257 = new EasyTraceEvent(520257, "HiFi入门专区", "点击", "一键同步Q音热播", "");
    public static final EasyTraceEvent EVENT_520258 = new EasyTraceEvent(520258, "HiFi入门专区", "曝光", "Q音专属歌单", "");
    /**
     * This is the click partner of the exposure EVENT_520258, with the same module and target.
     */
    public static final EasyTraceEvent EVENT_520259= new EasyTraceEvent(520259, "HiFi入门专区", "点击", "Q音专属歌单", "");

    /**
     * The target repeats the module with "点击" appended; the path is empty.
     */
    public static final EasyTraceEvent EVENT_520264 = new EasyTraceEvent(520264, "3d抽奖活动入口", "点击","3d抽奖活动入口点击", "");
    public static final EasyTraceEvent EVENT_520265 = new EasyTraceEvent(520265, "HiFi入门专区", "曝光", "VIPER 专属歌单", "");
    /**
     * Click counterpart of EVENT_520265, with the same module and target.
     */
    public static final EasyTraceEvent EVENT_520266 =new EasyTraceEvent(520266,"HiFi入门专区","点击","VIPER 专属歌单","");
    /**
     * The module and target are the same string, and the action is the plain exposure.
     */
    public static final EasyTraceEvent EVENT_520268 = new EasyTraceEvent(520268, "音乐云盘","曝光", "音乐云盘","");

    /**
     * The action is the phrase "上传歌曲到云盘", the same as module and target, rather than a click or
     * exposure.
     */
    public static final EasyTraceEvent EVENT_520269 = new EasyTraceEvent(520269, "音乐云盘","上传歌曲到云盘", "上传歌曲到云盘","");

    /**
     * The exposure half of a pair with EVENT_520271, which has the same module and target.
     */
    public static final EasyTraceEvent EVENT_520270 = new EasyTraceEvent(520270, "一键转存","曝光", "授权登录百度云盘，一键转存音乐资产","");

    /**
     * This is the click half of the pair started by EVENT_520270.
     */
    public static final EasyTraceEvent EVENT_520271 = new EasyTraceEvent(520271, "一键转存","点击", "授权登录百度云盘，一键转存音乐资产","");

    /**
     * The action is "授权", used only by this constant and the user-info event that follows it.
     */
    public static final EasyTraceEvent EVENT_520272 = new EasyTraceEvent(520272, "授权登录百度云盘","授权", "授权登录百度云盘","");

    /** The added net disk account's user info was read after its authorisation. */
    public static final EasyTraceEvent CLOUD_AUTH_USER_INFO = new EasyTraceEvent(520277, "授权登录百度云盘","用户信息", "授权登录百度云盘","");

    /**
     * This exposure and the next click share their module; the click's target is the shorter "转存".
     */
    public static final EasyTraceEvent EVENT_520273 = new EasyTraceEvent(520273, "百度云盘转存","曝光", "百度云盘转存","");
    public static final EasyTraceEvent EVENT_520274 = new EasyTraceEvent(520274, "百度云盘转存","点击", "转存","");
    /**
     * Same module as EVENT_520270 and EVENT_520271 but a different target, so module alone does
     * not separate these exposures.
     */
    public static final EasyTraceEvent EVENT_520275 = new EasyTraceEvent(520275, "一键转存","曝光", "一键转存","");
    //一键转存完成页面曝光
    public static final EasyTraceEvent EVENT_520276 = new EasyTraceEvent(520276, "转存完成","曝光", "转存完成","");

    /**
     * The recognition-page exposure; the humming and result events that follow belong to the same
     * page.
     */
    public static final EasyTraceEvent EVENT_520282 = new EasyTraceEvent(520282, "听歌识曲页面","曝光", "听歌识曲页面","");
    //哼唱识别
    public static final EasyTraceEvent EVENT_520283 = new EasyTraceEvent(520283, "哼唱识别","曝光", "哼唱识别","");
    //识别结果
    public static final EasyTraceEvent EVENT_520284 = new EasyTraceEvent(520284, "识别结果","曝光", "识别结果","");
    //识别结果点击
    public static final EasyTraceEvent EVENT_520285 = new EasyTraceEvent(520285, "识别结果","点击", "识别结果","");

    /**
     * A single click event whose module and target both name the floating-window switch.
     */
    public static final EasyTraceEvent EVENT_520286 = new EasyTraceEvent(520286, "悬浮窗开关点击","点击", "悬浮窗开关","");

    /**
     * Id 520287 is used by three constants, whose path is set to the module text with no leading
     * slash.
     */
    public static final EasyTraceEvent EVENT_520287 = new EasyTraceEvent(520287, "新歌","曝光", "新歌","新歌");
    /**
     * A second constant with id 520287; only the module, target and path ("热歌") differ.
     */
    public static final EasyTraceEvent EVENT_520287_2 = new EasyTraceEvent(520287, "热歌","曝光", "热歌","热歌");
    /**
     * The third constant with id 520287, for "新碟".
     */
    public static final EasyTraceEvent EVENT_520287_3= new EasyTraceEvent(520287, "新碟","曝光", "新碟","新碟");
    /**
     * Same module and target as EVENT_520287_2, but with an empty path and its own id.
     */
    public static final EasyTraceEvent EVENT_520288 = new EasyTraceEvent(520288, "热歌","曝光", "热歌","");
    /**
     * Same module and target as EVENT_520287, but with an empty path and its own id.
     */
    public static final EasyTraceEvent EVENT_520289 = new EasyTraceEvent(520289, "新歌","曝光", "新歌","");

    //点击添加百度网盘账号
    public static final EasyTraceEvent EVENT_520292 = new EasyTraceEvent(520292, "HiFi-网盘页","点击", "百度网盘点击添加账号","");

    //续期弹窗
    public static final EasyTraceEvent EVENT_25420021 = new EasyTraceEvent(25420021, "弹窗曝光","曝光", "续期提醒弹窗曝光");
    /**
     * Uses the public four-argument constructor like EVENT_25420021, so no path is passed. Its
     * module names the button click.
     */
    public static final EasyTraceEvent EVENT_25420022 = new EasyTraceEvent(25420022, "按钮点击","点击", "点击续期提醒弹窗立即续费按钮");

    // 专属歌单曝光, by where the list came from (CommonSettingPrefs.getExclusivePlaylistFrom 1 or 2),
    // and the personal list page. The ids are made up: no id for them is known.
    public static final EasyTraceEvent EXCLUSIVE_PLAYLIST_FROM_FIRST_SHOW = new EasyTraceEvent(20992, "专属歌单", "曝光", "来源1");
    /**
     * Differs from the first source constant only in its id and its target, "来源2".
     */
    public static final EasyTraceEvent EXCLUSIVE_PLAYLIST_FROM_SECOND_SHOW = new EasyTraceEvent(20993, "专属歌单", "曝光", "来源2");
    /**
     * The personal list page exposure, built with the four-argument constructor like the two
     * source events above.
     */
    public static final EasyTraceEvent PERSONAL_LIST_SHOW = new EasyTraceEvent(20994, "个人歌单", "曝光", "个人歌单");

    /**
     * Protected, so only this package and subclasses can create events that pass no target or
     * path; EVENT_20173 is the one constant here that uses it.
     */
    protected EasyTraceEvent(int id, String module, String action) {
        // Passes the three values straight to TraceEvent; what the superclass stores for the
        // absent target and path is decided there.
        super(id, module, action);
    }

    /**
     * The only public constructor, so code outside the package and its subclasses can create only
     * events with a target and no path.
     */
    public EasyTraceEvent(int id, String module, String action, String target) {
        super(id, module, action, target);
    }

    /**
     * Protected like the three-argument form. Almost every constant above goes through it, passing
     * empty strings where a target or path is absent.
     */
    protected EasyTraceEvent(int id, String module, String action, String target, String path) {
        // Forwards all five values unchanged to TraceEvent; no checking or defaulting happens in
        // this class.
        super(id, module, action, target, path);
    }
}
