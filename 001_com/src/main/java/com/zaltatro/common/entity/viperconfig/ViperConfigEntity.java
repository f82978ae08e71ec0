/*
 * Holds remote configuration read from JSON with Gson: each field's @SerializedName gives its
 * snake_case key, and the nested types model the structured entries, which are search song slots,
 * three slide-settings lists with their clicked state, and a login playlist. No method computes
 * anything; getters and setters read and write the fields directly, and every list or array getter
 * hands back the stored object itself, so changes made through it alter this entity. When Gson
 * builds the object through the implicit no-argument constructor, keys missing from the JSON leave
 * each field at its initial value: biRealSendOpen stays true, numeric fields stay 0, and object,
 * list and string fields stay null. Date-like fields are kept as raw strings and nothing here
 * parses them. All types implement Serializable, so instances can go through Java serialization.
 */
package com.zaltatro.common.entity.viperconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViperConfigEntity implements Serializable {

    //bi real identify     没有返回默认为true
    @SerializedName("bi_real_send_open")
    private boolean biRealSendOpen = true;

    /**
     * 流量使用弹窗是否显示
     */
    @SerializedName("can_show_flow_tips_dialog")
    private boolean canShowFlowTipsDialog = false;

    //有声自由歌单id
    @SerializedName("free_play_list_id")
    private String freePlayListId;

    //连播歌单id
    @SerializedName("break_in_play_list_id")
    private String breakInPlayListId;

    /**
     * Null when the key is absent. Each entry pairs a mixId with a position, and both are kept as
     * unparsed strings.
     */
    @SerializedName("search_songs")
    private List<SearchSongs> searchSongs;

    /**
     * The first, second and third slide lists share the SlideSettings type and differ only in
     * their JSON key. Each stays null independently when its own key is missing.
     */
    @SerializedName("slide_settings_first")
    private List<SlideSettings> slideSettingsFirst;

    @SerializedName("slide_settings_second")
    private List<SlideSettings> slideSettingsSecond;

    @SerializedName("slide_settings_third")
    private List<SlideSettings> slideSettingsThird;

    //登录Playlist
    @SerializedName("login_playlist")
    private LoginPlaylist loginPlaylist;

    //听卡列表tag
    @SerializedName("listen_card_title")
    private ArrayList<String> listenCardTitle;

    //超清音效 权益列表title
    @SerializedName("benefits_title")
    private ArrayList<String> benefitsTitle;
    //登录后权益列表title
    @SerializedName("login_benefits_title")
    private ArrayList<String> loginBenefitsTitle;

    //超清音效 权益图标url
    @SerializedName("benefits_icon_url")
    private String benefitsIconUrl;

    //每日私人账单任务id
    @SerializedName("daily_bill_task_id")
    private int dailyBillTaskId;

    //听卡id
    @SerializedName("listen_task_id")
    private int listenTaskId;

    //导入百度歌单任务id
    @SerializedName("import_play_list_task_id")
    private int importPlayListTaskId;

    //绑定手机号taskId
    @SerializedName("bind_phone_task_id")
    private int bindPhoneTaskId;

    //新年活动开始时间
    @SerializedName("new_year_task_start_date")
    private String newYearTaskStartDate;

    //新年活动结束时间
    @SerializedName("new_year_task_end_date")
    private String newYearTaskEndDate;

    //历史灰皮开始时间
    @SerializedName("gray_skin_start_date")
    private String graySkinStartDate;
    //历史灰皮结束时间
    @SerializedName("gray_skin_end_date")
    private String graySkinEndDate;

    //超清音效 导入百度歌单歌曲最多数
    @SerializedName("baidu_one_key_limit_song_count")
    private int baiduOnkeyLimitSongCount;

    //开通青少年模式弹窗 显示间隔天数
    @SerializedName("young_mode_dialog_interval_day")
    private int youngModeDialogIntervalDay;

    /**
     * Zero when the key is absent. Nothing here rejects negative values or reads the value as a
     * duration.
     */
    public int getYoungModeDialogIntervalDay() {
        return youngModeDialogIntervalDay;
    }

    public void setYoungModeDialogIntervalDay(int youngModeDialogIntervalDay) {
        this.youngModeDialogIntervalDay = youngModeDialogIntervalDay;
    }

    /**
     * Gson binds this value through the field's annotation, not through this method name, so the
     * accessor spelling has no effect on parsing. The value is 0 when the key is absent.
     */
    public int getBaiduOnkeyLimitSongCount() {
        return baiduOnkeyLimitSongCount;
    }

    public void setBaiduOnkeyLimitSongCount(int baiduOnkeyLimitSongCount) {
        this.baiduOnkeyLimitSongCount = baiduOnkeyLimitSongCount;
    }

    /**
     * Stays true when the key is missing, because only the field initializer supplies the default.
     * A later setter call overrides it either way.
     */
    public boolean isBiRealSendOpen() {
        return biRealSendOpen;
    }

    public void setBiRealSendOpen(boolean biRealSendOpen) {
        this.biRealSendOpen = biRealSendOpen;
    }

    /**
     * The explicit false initializer equals the default for a boolean field, so an absent key and
     * an explicit false give the same result.
     */
    public boolean isCanShowFlowTipsDialog() {
        return canShowFlowTipsDialog;
    }

    public void setCanShowFlowTipsDialog(boolean canShowFlowTipsDialog) {
        this.canShowFlowTipsDialog = canShowFlowTipsDialog;
    }

    public String getFreePlayListId() {
        return freePlayListId;
    }

    public void setFreePlayListId(String freePlayListId) {
        this.freePlayListId = freePlayListId;
    }

    public String getBreakInPlayListId() {
        return breakInPlayListId;
    }

    public void setBreakInPlayListId(String breakInPlayListId) {
        this.breakInPlayListId = breakInPlayListId;
    }

    public List<SearchSongs> getSearchSongs() {
        return searchSongs;
    }

    public void setSearchSongs(List<SearchSongs> searchSongs) {
        this.searchSongs = searchSongs;
    }

    public List<SlideSettings> getSlideSettingsFirst() {
        return slideSettingsFirst;
    }

    public void setSlideSettingsFirst(List<SlideSettings> slideSettingsFirst) {
        this.slideSettingsFirst = slideSettingsFirst;
    }

    public List<SlideSettings> getSlideSettingsSecond() {
        return slideSettingsSecond;
    }

    public void setSlideSettingsSecond(List<SlideSettings> slideSettingsSecond) {
        this.slideSettingsSecond = slideSettingsSecond;
    }

    public List<SlideSettings> getSlideSettingsThird() {
        return slideSettingsThird;
    }

    public void setSlideSettingsThird(List<SlideSettings> slideSettingsThird) {
        this.slideSettingsThird = slideSettingsThird;
    }

    /**
     * Null when login_playlist is absent, so callers must check before reading the enable flag or
     * the playlist ids.
     */
    public LoginPlaylist getLoginPlaylist() {
        return loginPlaylist;
    }

    public void setLoginPlaylist(LoginPlaylist loginPlaylist) {
        this.loginPlaylist = loginPlaylist;
    }

    /**
     * The three title lists are declared as ArrayList rather than List, so Gson creates an
     * ArrayList for them and the setters accept only an ArrayList.
     */
    public ArrayList<String> getListenCardTitle() {
        return listenCardTitle;
    }

    public void setListenCardTitle(ArrayList<String> listenCardTitle) {
        this.listenCardTitle = listenCardTitle;
    }

    public ArrayList<String> getBenefitsTitle() {
        return benefitsTitle;
    }

    public void setBenefitsTitle(ArrayList<String> benefitsTitle) {
        this.benefitsTitle = benefitsTitle;
    }

    public ArrayList<String> getLoginBenefitsTitle() {
        return loginBenefitsTitle;
    }

    public void setLoginBenefitsTitle(ArrayList<String> loginBenefitsTitle) {
        this.loginBenefitsTitle = loginBenefitsTitle;
    }

    /**
     * Holds the icon address as an unvalidated string.
     */
    public String getBenefitsIconUrl() {
        return benefitsIconUrl;
    }

    public void setBenefitsIconUrl(String benefitsIconUrl) {
        this.benefitsIconUrl = benefitsIconUrl;
    }

    /**
     * Task ids are ints, so 0 means either that the key was absent or that it was sent as 0. The
     * two cases cannot be told apart here.
     */
    public int getDailyBillTaskId() {
        return dailyBillTaskId;
    }

    public void setDailyBillTaskId(int dailyBillTaskId) {
        this.dailyBillTaskId = dailyBillTaskId;
    }

    public int getListenTaskId() {
        return listenTaskId;
    }

    public void setListenTaskId(int listenTaskId) {
        this.listenTaskId = listenTaskId;
    }

    public int getImportPlayListTaskId() {
        return importPlayListTaskId;
    }

    public void setImportPlayListTaskId(int importPlayListTaskId) {
        this.importPlayListTaskId = importPlayListTaskId;
    }

    public int getBindPhoneTaskId() {
        return bindPhoneTaskId;
    }

    public void setBindPhoneTaskId(int bindPhoneTaskId) {
        this.bindPhoneTaskId = bindPhoneTaskId;
    }

    /**
     * Start and end values are raw strings. No format is enforced, and nothing checks that a start
     * comes before its end.
     */
    public String getNewYearTaskStartDate() {
        return newYearTaskStartDate;
    }

    public void setNewYearTaskStartDate(String newYearTaskStartDate) {
        this.newYearTaskStartDate = newYearTaskStartDate;
    }

    public String getNewYearTaskEndDate() {
        return newYearTaskEndDate;
    }

    public void setNewYearTaskEndDate(String newYearTaskEndDate) {
        this.newYearTaskEndDate = newYearTaskEndDate;
    }

    public String getGraySkinStartDate() {
        return graySkinStartDate;
    }

    public void setGraySkinStartDate(String graySkinStartDate) {
        this.graySkinStartDate = graySkinStartDate;
    }

    public String getGraySkinEndDate() {
        return graySkinEndDate;
    }

    public void setGraySkinEndDate(String graySkinEndDate) {
        this.graySkinEndDate = graySkinEndDate;
    }

    /**
     * Non-static inner class, so each instance carries a hidden reference to an enclosing
     * ViperConfigEntity. Java serialization of an entry therefore writes that outer object too,
     * which works because the outer class is also Serializable.
     */
    public class SearchSongs implements Serializable{
        //歌曲mixId
        @SerializedName("mix_id")
        private String mixId;
        //位置
        @SerializedName("position")
        private String position;

        public String getMixId() {
            return mixId;
        }

        public void setMixId(String mixId) {
            this.mixId = mixId;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        /**
         * The position is stored as text, so any numeric use needs parsing by the caller, and that
         * parsing fails on text that is not a number.
         */
        public String getPosition() {
            return position;
        }
    }


    /**
     * Static nested class, unlike SearchSongs, Clicked and LoginPlaylist. Its instances need no
     * enclosing ViperConfigEntity and serialize on their own.
     */
    public static class SlideSettings implements Serializable {
        //标题
        @SerializedName("title")
        private String title;
        //副标题
        @SerializedName("subtitle")
        private String subtitle;
        //跳转H5地址
        @SerializedName("jump_url")
        private String jumpUrl;
        //远程拉取图标地址
        @SerializedName("icon_url")
        private String iconUrl;
        //右侧icon图标地址
        @SerializedName("right_icon_url")
        private String rightIconUrl;
        //icon背景拉取地址
        @SerializedName("bg_icon_url")
        private String bgIconUrl;
        //本地位图资源id
        @SerializedName("local_res_id")
        private int localResId;
        //是否为H5跳转
        @SerializedName("is_h5")
        private boolean isH5;
        //Icon图标是否显示new新图标
        @SerializedName("is_new")
        private boolean isNew;
        //点击之后替换的标题、副标题和icon地址，远程拉取
        @SerializedName("clicked")
        private Clicked clicked;
        //是否需要隐藏icon
        @SerializedName("is_hide")
        private boolean isHide;

        //是否显示尾号
        @SerializedName("is_show_end_number")
        private boolean isShowEndNumber;
        //尾号数组
        @SerializedName("end_number")
        private String[] endNumber;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * The accessor names drop the fields' is prefix, as setH5 does for isH5 and setNew for
         * isNew. Gson reads the fields through their annotations, so these names do not affect
         * parsing.
         */
        public boolean isH5() {
            return isH5;
        }

        public void setH5(boolean h5) {
            isH5 = h5;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        /**
         * An integer id taken straight from JSON, or 0 when the key is absent. Nothing here checks
         * that it matches a resource in the app.
         */
        public int getLocalResId() {
            return localResId;
        }

        public void setLocalResId(int localResId) {
            this.localResId = localResId;
        }

        public String getRightIconUrl() {
            return rightIconUrl;
        }

        public void setRightIconUrl(String rightIconUrl) {
            this.rightIconUrl = rightIconUrl;
        }

        public String getBgIconUrl() {
            return bgIconUrl;
        }

        public void setBgIconUrl(String bgIconUrl) {
            this.bgIconUrl = bgIconUrl;
        }

        /**
         * Null when the clicked key is absent, so callers reading the replacement title, subtitle
         * or icon must check first.
         */
        public Clicked getClicked() {
            return clicked;
        }

        public void setClicked(Clicked clicked) {
            this.clicked = clicked;
        }

        public boolean isHide() {
            return isHide;
        }

        public void setHide(boolean hide) {
            isHide = hide;
        }


        /**
         * The flag and the endNumber array are not tied together: the flag can be true while the
         * array is null or empty.
         */
        public boolean isShowEndNumber() {
            return isShowEndNumber;
        }

        public void setShowEndNumber(boolean showEndNumber) {
            isShowEndNumber = showEndNumber;
        }

        /**
         * Returns the stored array itself, so writing into its slots changes this entry.
         */
        public String[] getEndNumber() {
            return endNumber;
        }

        public void setEndNumber(String[] endNumber) {
            this.endNumber = endNumber;
        }
    }

    /**
     * Inner class like SearchSongs, so each instance also refers to an enclosing
     * ViperConfigEntity. Each of its three string fields is null when its own key is absent.
     */
    public class Clicked implements Serializable {
        //标题
        @SerializedName("title")
        private String title;
        //副标题
        @SerializedName("subtitle")
        private String subtitle;
        //远程拉取图标地址
        @SerializedName("icon_url")
        private String iconUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Inner class whose enable flag and both ids are primitives. An absent key therefore yields
     * false or 0, never null.
     */
    public class LoginPlaylist implements Serializable {
        //是否开启功能
        @SerializedName("is_playlist_open")
        private boolean isPlaylistOpen;
        //vip歌单id
        @SerializedName("vip_playlist_id")
        private int vipPlaylistId;
        //非vip歌单id
        @SerializedName("unvip_playlist_id")
        private int unVipPlaylistId;

        public boolean isPlaylistOpen() {
            return isPlaylistOpen;
        }

        public void setPlaylistOpen(boolean playlistOpen) {
            isPlaylistOpen = playlistOpen;
        }

        public int getVipPlaylistId() {
            return vipPlaylistId;
        }

        public void setVipPlaylistId(int vipPlaylistId) {
            this.vipPlaylistId = vipPlaylistId;
        }

        public int getUnVipPlaylistId() {
            return unVipPlaylistId;
        }

        public void setUnVipPlaylistId(int unVipPlaylistId) {
            this.unVipPlaylistId = unVipPlaylistId;
        }
    }

}
