/*
 * Gathers fixed string labels for where a login action started.
 */
package com.zaltatro.common.userCenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserInfoConstant {
    /**
     * 登录动作来源
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginSourceType {
        String OUTSIDE = "外部应用";
        String MINIAPP = "小程序";
        String AUTO_UPDATE_TOKEN = "自动更新令牌";
        String AUTOMATIC_LOGIN = "自动登录";
        String MANUAL_LOGIN = "手动登录";
        /**
         * Unlike most of these values, these two are English identifiers rather than Chinese
         * labels.
         */
        String LOGIN_FOR_PLAY = "login_for_play";
        String LOGON_FOR_ADD_FRIEND = "login_for_add_friend";
        String BLIND_DATE = "牵伴";
        String KUQUN = "酷群";
        String MUSIC_CLOUD = "音乐云盘";
        String PRIVATECHAT = "私聊";
        String MY_ASSET = "已购音乐";
        String FOLLOW = "关注";
        String DOWNLOAD = "下载";
        String PLAY = "播放";
        String SHARE = "分享";
        String FAVORITE = "收藏";
        String COMMENT = "评论";
        String OPPOSE = "踩";
        String PRAISE = "赞";
        String SINGER = "歌手";
        String SINGER_SONG = "歌手歌曲";
        String USERCENTER = "个人中心客态";
        String MEETBYACCIDENT = "偶遇";
        String BUG = "付费";
        String DAILYTHEME = "每日主题";
        String DAILYBILL = "每日推荐";
        String COMMISSION_MAKE = "启动画制作";
        String OTHER = "其他";
    }
}
