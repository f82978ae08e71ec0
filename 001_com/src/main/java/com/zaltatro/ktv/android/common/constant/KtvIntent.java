/*
 * Collects the string names used as keys for Intent extras and flags passed between screens,
 * covering recording settings, song and lyric info, gift targets, messages and feed tabs. The
 * class extends Intent but only adds static fields; they are public static and not final, so any
 * code may reassign one at runtime and every later reader sees the new value. A put and a get
 * match only when sender and receiver use the same string.
 */
package com.zaltatro.ktv.android.common.constant;

import android.content.Intent;

/**
 * KTV Intent
 */
public class KtvIntent extends Intent {

    // 录音音效
    public static String recordAudioEffectFlag = "FLAG_RECORD_AUDIOEFFECT";
    /**
     * Accompany and accompany-tone flags use the upper-case FLAG_ style, while many later keys use
     * lower-case flag_ or plain names; an Intent extra is found by its exact string, so the casing
     * must stay as written.
     */
    public static String recordAccompanyFlag = "FLAG_RECORD_ACCOMPANY";
    public static String recordAccompanyToneFlag = "FLAG_RECORD_ACCOMPANY_TONE";
    // 本地歌曲信息
    public static String localSongInfoFlag = "FLAG_LOCAL_SONG_INFO";
    // 送礼的作品id
    public static String sendGiftOpusIdKey = "flagSendGiftOpusId";
    // 送礼的作者id
    public static String sendGiftPlayerIdKey = "flagSendGiftPlayerId";
    // 邀请消息的歌
    public static String inviteMsgSongInfoKey = "flagInviteMsgSongInfo";
    // lyric歌词用到的歌曲hash
    public static String lyricSongHashFlag = "FLAG_LYRIC_SONG_HASH";
    // lyric歌词用到的歌词id
    public static String lyricLyricIdFlag = "FLAG_LYRIC_LYRIC_ID";
    // 合唱录制的歌曲信息
    public static String recordChorusSongInfoKey = "flag_record_chorus_song_info";
    // 录制类型
    public static String recordTypeKey = "flag_record_type";
    // 合唱录制段落
    public static String recordChorusLyricSectionKey = "flag_record_chorus_lyric_section";
    // 录制过程中是否开启唱点
    public static String recordSongPointOpenKey = "flag_record_song_point_open";
    /**
     * Companion to the song-point open key above, with its own key string.
     */
    public static String recordSongPointTopKey = "flag_record_song_point_top";
    // 录制过程中是否开启“耳返”
    public static String recordEarBackOpenKey = "flag_record_ear_back_open";
    // 录制过程中是否显示耳返提示
    public static String recordEarBackShowTipKey = "flag_record_ear_back_show_tip";
    // 录制过程中是否需要“更多”提示
    public static String recordMoreTipKey = "flag_record_more_tip";
    // 录制过程中是否弹出耳返菜单
    public static String recordEarBackMenuShowKey = "flag_record_ear_back_menu_show";
    // 录制过程中的歌词大小
    public static String recordLyricFontSizeKey = "flag_record_lyric_font_size";
    // 录制过程中的歌词间距
    public static String recordLyricCellMarginKey = "flag_record_lyric_cell_margin";
    // 得分
    public static String songScoreKey = "flag_song_score";
    /**
     * Uses the lower-case flag_ style like the record keys; its value is distinct from the
     * song-score key above.
     */
    public static String netPlayerSelectedKey = "flag_netplayer_selected";
    // 比赛录制
    public static String recordMatchKey = "flag_record_match";
    // 评判信息
    public static String judgeInfoKey = "flag_judge_info";
    // 歌曲id
    public static String songIdFlag = "FLAG_SONG_ID";
    // 消息类型
    public static String msgTypeKey = "msg_type";
    // 歌曲信息
    public static String songInfoKey = "songInfo";
    // 消息结果
    public static String msgResultKey = "msg_result";
    /**
     * Shares the flag_ prefix with the match-record key but has its own text, so the two are
     * separate extras.
     */
    public static String auditionsMatchKey = "flag_auditions_match";
    // 频道id key
    public static String channelIdKey = "channelId";
    // 频道文本 key
    public static String channelTextKey = "channelText";
    // 是否需要伴奏key
    public static String needAccompanyKey = "needAccompany";
    // 录音停留的时间
    public static String recordStayTimeKey = "recordStayTime";
    // 分享广告的context
    public static String shareAdsContextKey = "shareAdsContext";
    // 歌曲
    public static String songKey = "song";
    // 录音文件路径
    public static String recordPathKey = "recordPath";
    // 歌曲主页tab
    public static String songMainTabKey = "songMainTab";
    // 与songMainTabKey取值相同
    public static String songMainTabAltKey = "songMainTab";
    // 点击热门
    public static String clickHotKey = "clickHot";
    // 是否有新消息
    public static String haveNewMessageKey = "have_new_message";
    /**
     * The three dynamic_ keys after the tab key share a prefix; each string is distinct from the
     * others.
     */
    public static String dynamicTabKey = "dynamic_tab";
    public static String dynamicOpusKey = "dynamic_opus";
    public static String dynamicForwardKey = "dynamic_forward";
    public static String dynamicMatchKey = "dynamic_match";
    /**
     * The four latest-time keys are camel-case names with no flag prefix, one each for opus,
     * forward, match and judge.
     */
    public static String latestOpusTimeKey = "latestOpusTime";
    public static String latestForwardTimeKey = "latestForwardTime";
    public static String latestMatchTimeKey = "latestMatchTime";
    public static String latestJudgeTimeKey = "latestJudgeTime";
    // 录制时音量比
    public static String recordVolumeRateFlag = "FLAG_RECORD_VLOUME_RATE";
    // 播放时音量比
    public static String recordPlayVolumeRateFlag = "FLAG_RECORD_PLAY_VOLUME_RATE";
    // 录制是否来自听歌
    public static String recordPlayFromTingFlag = "FLAG_RECORD_PLAY_FROM_TING";
    // 录音伴奏音量
    public static String recordAccompanyVolumeFlag = "FlAG_RECORD_BANZOU_VOLUME";
    // 录音人声音量
    public static String recordVocalVolumeFlag = "FLAG_RECORD_RENSHEN_VOLUME";
    // 录音人声平移
    public static String recordVocalMoveFlag = "FLAG_RECORD_RENSHEN_MOVE";

}
