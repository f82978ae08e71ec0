/*
 * Base record for one collected data event: an event type, a path string and a creation timestamp,
 * with EventType naming each kind of event by a Chinese label and, for state, player and file
 * events, a numeric code. Subclasses such as FileOperateEvent and PageEvent override toProto,
 * toUploadBean and describe to turn these fields into upload formats. The base versions of those
 * three return null, null and an empty string.
 */
package com.zaltatro.common.datacollect.event;

import com.google.protobuf.MessageLite;
import com.zaltatro.common.datacollect.pair.vo.UploadPairBean;
import com.zaltatro.common.datacollect.vo.web.WebBean;

public class DataEvent {

    /**
     * 页面/事件路径
     */
    public String path = "";
    /**
     * Empty unless assigned; PageEvent.toUploadBean sends it as the origin parent path.
     */
    public String parentPath = "";

    /**
     * Epoch milliseconds, stamped once by the main constructor when the object is created, not
     * when it is uploaded.
     */
    public long time;
    public EventType type;

    /**
     * 数据事件路径
     */
    public String getPath() {
        return path;
    }

    public enum EventType {
        /**
         * 点击事件
         */
        Click("点击"),

        ItemClick("列表点击"),

        /**
         * 页面展示
         */
        PageShow("页面展示"),

        /**
         * 页面隐藏
         */
        PageHide("页面隐藏"),

        FramePageShow("框架页面展示"),

        FramePageHide("框架页面隐藏"),

        /**
         * 子窗体展示，dialog展示
         */
        DialogShow("子窗体展示"),

        /**
         * 页面/程序 启动
         */
        AppStart("程序启动"),

        /**
         * 页面/程序停止
         */
        AppExit("程序退出/杀死"),

        /**
         * 页面/程序 前台
         */
        AppResume("程序进入前台"),

        /**
         * 页面/程序 后台
         */
        AppPause("程序进入后台"),

        /**
         * 崩溃捕捉
         */
        AppCrash("程序崩溃"),

        /**
         * 子窗体隐藏，dialog隐藏
         */
        DialogHide("子窗体隐藏"),

        /**
         * 页面选中事件
         */
        PageSelect("界面切换"),
        /**
         * 界面触摸
         */
        Touch("触摸滑动"),

        OnLongClick("长按点击"),

        OnNoActionClick("无效点击"),

        /**
         * 列表滚动
         */
        ListScroll("列表滚动"),

        /**
         * WEB页面展示
         */
        PageWebShow("WEB页面展示"),

        /**
         * WEB页面隐藏
         */
        PageWebHide("WEB页面隐藏"),

        PlayBarShow("播放bar展示"),

        PlayBarHide("播放bar隐藏"),

        /**
         * 网络连接
         */
        StateNetworkOn(1, "网络连接"),
        /**
         * 网络断开
         */
        StateNetworkOff(2, "网络断开"),
        /**
         * 耳机孔插入
         */
        StateHeadsetIn(3, "耳机孔插入"),
        /**
         * 耳机孔拔除
         */
        StateHeadsetOut(4, "耳机孔拔除"),
        /**
         * 软键盘显示
         */
        StateKeyboardShow(5, "软键盘显示"),
        /**
         * 软键盘隐藏
         */
        StateKeyboardHide(6, "软键盘隐藏"),
        /**
         * 顺序播放
         */
        StatePlayModeCycle(7, "顺序播放"),
        /**
         * 单曲循环
         */
        StatePlayModeSingle(8, "单曲循环"),
        /**
         * 随机播放
         */
        StatePlayModeRandom(9, "随机播放"),

        /**
         * 打开开始
         */
        PlayerOpenStart(1, "打开开始"),
        /**
         * 打开结束
         */
        PlayerOpenEnd(2, "打开结束"),
        /**
         * 缓冲开始
         */
        PlayerBufferStart(3, "缓冲开始"),
        /**
         * 缓冲结束
         */
        PlayerBufferEnd(4, "缓冲结束"),
        /**
         * 已播放
         */
        PlayerPlay(5, "已播放"),
        /**
         * 已暂停
         */
        PlayerPause(6, "已暂停"),
        /**
         * Seek完成
         */
        PlayerSeeked(7, "Seek完成"),
        /**
         * 已完成
         */
        PlayerComplete(8, "已完成"),
        /**
         * 已停止
         */
        PlayerStop(9, "已停止"),
        /**
         * 错误
         */
        PlayerError(10, "错误"),

        FileDelete(1, "文件删除");

        // 自定义参数，可选
        private int code;
        private String label;

        /**
         * Label-only constants keep code at its default 0, so getCode returns 0 for Click,
         * PageShow and the other UI and app events.
         */
        EventType(String label) {
            this.label = label;
        }

        /**
         * Codes restart at 1 in each group: StateNetworkOn, PlayerOpenStart and FileDelete all
         * have code 1, so a code identifies a constant only together with its group.
         */
        EventType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Events built through this constructor or the one-argument one take
     * System.currentTimeMillis() as their time.
     */
    public DataEvent(EventType eventType, String path) {
        this.type = eventType;
        this.path = path;
        this.time = System.currentTimeMillis();
    }

    /**
     * Uses an empty path, the same value the field starts with.
     */
    public DataEvent(EventType eventType) {
        this(eventType, "");
    }

    public String describe() {
        return "";
    }

    public DataEvent(WebBean webBean) {
    }

    public MessageLite toProto() {
        return null;
    }

    public UploadPairBean toUploadBean() {
        return null;
    }


    /**
     * Returns true by default; a subclass can override it to keep its events out of uploads.
     */
    public boolean isUploadable() {
        return true;
    }
}
