/*
 * Central registry of message-center tags: string constants for each source, sender groupings,
 * builders for composite prefix:id keys, and classifiers that decide from a tag whether it is
 * social, a system or follow sender, or an mchat key. The keys built here (gfm:, chat:, singer:)
 * are the ones isSocialType recognises by prefix, and parseIdSuffix reads the number back from a
 * two-part key. Display titles come from getTypeTitle and getViperHifiName. The follow check also
 * consults a static set that grows at runtime through addFollowSender.
 */
package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心TAG管理
 */

public class MsgTypes {

    /**
     * Parallel to viperHifiNames: getViperHifiName finds a tag here and returns the name at the
     * same index, so a new key needs its name at the same position. OfflineFetchTask requests
     * history for exactly these tags.
     */
    public static final String[] viperHifiKeys = new String[]{
            "viperhifi_autocharge",
            "viperhifi_system",
            "viperhifi_recomm",
            "viperhifi_new_song",
            "viperhifi_community",
            "viperhifi_welfare",
    };

    public static final String[] viperHifiNames = new String[]{
            "VIPER VIP",
            "系统通知",
            "HiFi君",
            "新歌上线",
            "社区小助手",
            "HiFi福利",
    };


    public static final String SYSTEM = "system";
    public static final String FRIEND = "friend";// 好友推荐
    public static final String FANS = "fans";// 粉丝
    public static final String GFM_SYSTEM = "gfmsys";// 酷群通知
    public static final String K_ASSI = "fxassi";// 直播助手
    public static final String KA_SSI = "kassi";// k歌助手
    public static final String KU_LIVE_NEW_FOLLOW = "kulivenewfollow";// 酷狗LIVE
    public static final String KA_GIFT = "kgift";// k歌礼物
    public static final String KA_GIFT_ORDER = "krank";// k歌排名提醒
    public static final String K_REVIEW = "k_review";// 评论
    public static final String K_STAR = "k_star";
    public static final String K_FOR = "k_for";// 转发
    public static final String GC_REWARD = "gc_reward";
    public static final String GC_REVIEW = "gc_review";
    public static final String GC_STAR = "gc_star";
    public static final String K_COM = "kcompetition";// 擂台赛消息
    public static final String K_JUGE = "kjudgeinfo";
    public static final String K_GANERAL = "k_general";
    public static final String GAME = "game";// 酷狗游戏
    public static final String U_COMMENTS = "ucomments";// 音乐评论
    public static final String U_UPGRADE = "uupgrade";// 升级提醒
    public static final String COMMENTS = "comments";// 音乐评论
    public static final String STAR = "star";
    public static final String FXVIDEO = "fxvideo";// 酷狗短视频
    public static final String KA_BU = "babu";// 巴卟交友

    public static final String FX_FOLLOW = "fxfollow";// 艺人开播
    public static final String FX_WAKEN = "fxwaken";// 艺人开播
    public static final String XYF_FOLLOW = "xyffollow";// 星乐坊
    public static final String FX_DAILY_TASK_LUCKY = "fxdailytasklucky";// 每日任务
    //ktv通知
    public static final String K_TV_EVENT_NOTIFY = "ktveventnotify";
    public static final String NOTIFICATION = "notification";
    public static final String GFM_NOTIFY = "gfm_notify";

    public static final String K_LIVE_ROOM = "kliveroom";
    public static final String KPHONE = "kphone";

    /**
     * Tags tested by isSystemSender with exact string equality; order does not matter.
     */
    public static final String[] systemSenders = new String[]{
            SYSTEM, GFM_SYSTEM, K_ASSI, KA_SSI, GAME, KU_LIVE_NEW_FOLLOW,
    };
    /**
     * Fixed part of the follow-sender list; isFollowSender also checks the tags added at runtime
     * through addFollowSender.
     */
    public static final String[] followSenders = new String[]{
            SYSTEM, FX_FOLLOW, FX_WAKEN,
            XYF_FOLLOW, KU_LIVE_NEW_FOLLOW, FX_DAILY_TASK_LUCKY, K_TV_EVENT_NOTIFY,
            GFM_NOTIFY, K_LIVE_ROOM, KPHONE,
    };

    public static final String MCHAT = "mchat";
    public static final String MCHAT_KEY_PREFIX = MCHAT + ":";

    /**
     * Only grows through addFollowSender and is never cleared here; being a HashSet, adding the
     * same sender twice keeps one entry.
     */
    private static Set<String> extraFollowSenders = new HashSet<String>();

    /**
     * Exact matches cover the fixed tags, and prefix checks accept composite keys such as chat:3_7
     * from buildChatKey, gfm:5 from buildGfmKey or singer:9 from buildChatKeyWithType, while
     * mchat: keys are not social. consumption is matched without a colon, so any tag starting with
     * that word counts. A null or empty type gives false.
     */
    public static boolean isSocialType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(FRIEND) || type.equals(GFM_SYSTEM)
                || type.equals(K_ASSI) || type.equals(KA_SSI)
                || type.equals(KA_GIFT_ORDER) || type.equals(GAME)
                || type.equals(FANS) || type.equals(KU_LIVE_NEW_FOLLOW)
                || type.startsWith("chat:") || type.startsWith("gfm:")
                || type.startsWith("singer:") || type.startsWith("consumption")
                    || TextUtils.equals(U_COMMENTS, type)
                || TextUtils.equals(NOTIFICATION, type)
                || TextUtils.equals(COMMENTS,type)
                || TextUtils.equals(STAR,type) || TextUtils.equals(KA_BU,type);
    }

    /**
     * The message service refused a tag (error 2003): its unread counters are cleared, so no
     * badge stays for messages that will not come.
     */
    public static void removeUnid(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        com.zaltatro.common.msgcenter.prefs.UnreadCountPrefs.getInstance().setCount(tag, 0);
        com.zaltatro.common.msgcenter.prefs.UnreadCountPrefs.getInstance().setInsideCount(tag, 0);
    }

    /**
     * A null sender gives false; otherwise the result is an exact match against systemSenders.
     */
    public static boolean isSystemSender(String sender) {
        if (sender == null) {
            return false;
        }
        for (String s : systemSenders) {
            if (s.equals(sender)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFollowSender(String sender) {
        if (sender == null) {
            // Unlike isSystemSender, a null sender counts as a follow sender.
            return true;
        }
        for (String s : followSenders) {
            if (s.equals(sender)) {
                return true;
            }
        }

        if (extraFollowSenders.size() > 0) {
            for (String s : extraFollowSenders) {
                if (s.equals(sender)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void addFollowSender(String sender) {
        extraFollowSenders.add(sender);
    }

    /**
     * Returns the number after the colon only for a key with exactly one colon and an integer
     * tail. For example, gfm:12 gives 12, chat:3_7 gives -1 because 3_7 is not an int, and a:b:3
     * gives -1 because it splits into three parts. A null key or one without a colon also gives
     * -1.
     */
    public static int parseIdSuffix(String target) {
        if (target == null || !target.contains(":")) {
            return -1;
        }
        String[] tokens = target.split(":");
        if (tokens.length == 2) {
            String last = tokens[1];
            try {
                return Integer.valueOf(last);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same text that isSocialType tests for as the gfm: prefix.
     */
    private static String gfmPrefix = "gfm";

    /**
     * For example, id 5 gives gfm:5, which isSocialType accepts and parseIdSuffix turns back into
     * 5.
     */
    public static String buildGfmKey(int id) {
        return gfmPrefix + ":" + id;
    }

    /**
     * For example, id 5 gives gfm_notify:5; followSenders holds only the bare gfm_notify tag, not
     * this composite key.
     */
    public static String buildGfmNotifyKey(int id) {
        return GFM_NOTIFY + ":" + id;
    }

    /**
     * For example, id 5 gives kliveroom:5; as with the notify key, only the bare tag is a follow
     * sender.
     */
    public static String buildKliveRoomKey(int id) {
        return K_LIVE_ROOM + ":" + id;
    }

    /**
     * Linear search through the parallel arrays, where the length check skips a key that has no
     * matching name. An unknown or null tag falls back to the generic brand name.
     */
    public static String getViperHifiName(String tag) {
        if (viperHifiKeys != null) {
            for (int i = 0; i < viperHifiKeys.length; i++) {
                if (viperHifiKeys[i].equals(tag) && i < viperHifiNames.length) {
                    return viperHifiNames[i];
                }
            }
        }
        return "VIPER HiFi";
    }

    /**
     * Maps a tag to its display title, and several tags share one title. Any tag not listed,
     * including composite keys such as chat:3_7, comes back unchanged. A switch on a String needs
     * a non-null type. Every viperhifi tag gets the generic brand title here, while
     * getViperHifiName gives each one its own name.
     */
    public static String getTypeTitle(String type) {
        switch (type) {
            case SYSTEM:
                return "酷狗音乐";
            case FRIEND:
                return "好友推荐";
            case FANS:
                return "新增粉丝";
            case GFM_SYSTEM:
                return "酷群通知";
            case K_ASSI:
                return "直播助手";
            case KA_SSI:
                return "K歌助手";
            case KA_GIFT:
                return "K歌送礼";
            case KA_GIFT_ORDER:
                return "K歌排名提醒";
            case K_REVIEW:
            case K_STAR:
                return "K歌评论";
            case K_FOR:
                return "K歌转发";
            case GC_REWARD:
            case GC_REVIEW:
            case GC_STAR:
                return "游戏圈子";
            case GAME:
                return "酷狗游戏";
            case K_COM:
            case K_JUGE:
                return "擂台赛消息";
            case K_GANERAL:
                return "打擂新战况";
            case U_COMMENTS:
            case COMMENTS:
            case STAR:
                return "音乐评论";
            case U_UPGRADE:
                return "升级提醒";
            case FX_FOLLOW:
            case FX_WAKEN:
                return "艺人开播";
            case XYF_FOLLOW:
                return "星乐坊";
            case KU_LIVE_NEW_FOLLOW:
                return "酷狗LIVE";
            case FXVIDEO:
                return "酷狗短视频";
            case FX_DAILY_TASK_LUCKY:
                return "每日任务";
            case K_LIVE_ROOM:
                return "嗨，你的好友正在唱歌直播";
            case KPHONE:
                return "好友作品";
            case KA_BU:
                return "巴卟交友";
            case "viperhifi_autocharge":
            case "viperhifi_community":
            case "viperhifi_new_song":
            case "viperhifi_recomm":
            case "viperhifi_system":
            case "viperhifi_welfare":
                return "VIPER HiFi";
        }
        return type;
    }

    /**
     * Orders the two ids so that both participants get the same key: users 7 and 3 give chat:3_7
     * whichever is passed first. Equal ids take the else branch.
     */
    public static String buildChatKey(long userId, long targetId) {
        if (userId > targetId) {
            return "chat:" + targetId + "_" + userId;
        } else {
            return "chat:" + userId + "_" + targetId;
        }
    }

    /**
     * Type 1 yields an mchat key and type 2 a singer key, both built from targetId alone. Any
     * other type falls back to the ordered pair key from buildChatKey.
     */
    public static String buildChatKeyWithType(long userId, long targetId, int type) {
        if (type == 1) {
            return "mchat:" + targetId;
        } else if (type == 2) {
            return "singer:" + targetId;
        } else {
            return buildChatKey(userId, targetId);
        }
    }

    /**
     * True only for keys with the mchat: prefix, as buildChatKeyWithType builds for type 1.
     */
    public static boolean isMchatKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return key.startsWith(MCHAT_KEY_PREFIX);
        }
    }

    /**
     * The input is a JSON object whose jump field is itself a JSON string. For example, jump set
     * to the text {"type":18} returns true. Malformed JSON at either level, a missing jump, or a
     * missing or non-numeric type returns false, because each surfaces as JSONException.
     */
    public static boolean isSpecialJump(String _jump) {
        try {
            JSONObject extend = new JSONObject(_jump);
            String jump = extend.optString("jump");
            if (TextUtils.isEmpty(jump)) {
                return false;
            }
            JSONObject json = new JSONObject(jump);
            int type = json.getInt("type");
            return isSpecialJumpType(type);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 是否为特殊跳转类型
     */
    public static boolean isSpecialJumpType(int type) {
        switch (type) {
            case 3:
            case 18:
                return true;
            default:
                return false;
        }
    }

}
