/*
 * Turns message-center entries, whose payload is a JSON string in the message field, into display
 * text, titles, group keys, parsed entities and notification decisions. Almost every helper parses
 * that JSON on its own and answers with an empty string, 0, "0" or null when parsing fails.
 * getDisplayText is the main dispatcher: it starts from the alert-or-content text and then picks a
 * tag-specific builder that uses the smaller helpers below. checkMsgType decides how an incoming
 * message is shown, reading the notification settings and recording each case it drops in
 * MsgInterceptStatistics. The class keeps no state, and every method is static.
 */
package com.zaltatro.android.msgcenter.notify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.kuqun.kuqunchat.entity.KuqunEchoMsg;
import com.zaltatro.android.kuqun.notify.entity.KuqunNotifyEntityBase;
import com.zaltatro.android.kuqun.notify.entity.NotifyEntityFactory;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.statistics.MsgInterceptStatistics;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.entity.MsgExtra2;
import com.zaltatro.common.msgcenter.utils.KuqunNotifyPreProcessor;
import com.zaltatro.common.msgcenter.utils.KuqunNotifyProcessor;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contact.RegisterUserDao;
import com.zaltatro.framework.database.contact.UserContact;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息文本处理工具类
 */
public class MsgTextUtils {

    /**
     * 获取标题
     */
    public static String getTitle(MsgEntity entity) {
        // The content field, which getCommentDetail stores as the comment text, wins when present;
        // otherwise the generic title for the tag is used. A null or unparseable message gives a
        // null detail and so falls through to the tag title.
        MsgCommentDetail cd = getCommentDetail(entity.message);
        if (cd != null && !TextUtils.isEmpty(cd.getCommentText())) {
            return cd.getCommentText();
        }
        return MsgTypes.getTypeTitle(entity.tag);
    }

    /**
     * 获取展示内容
     */
    public static String getDisplayText(MsgEntity entity) {
        // Default text for any tag not matched below: alert first, content as fallback, and an
        // empty string when the JSON is bad.
        String text = getAlertOrContent(entity.message);

        // Branch order matters. The viper-tag check runs before the string comparisons, so a tag
        // it accepts never reaches them. entity.tag must be non-null, because equals and
        // startsWith are called on it directly.
        if (MsgFilter.isViperMsgTag(entity.tag)) {
            text = getContentOnly(entity.message);
        } else if (entity.tag.equals("friend") || entity.tag.equals("fans")) {
            text = buildActionText(entity.tag, entity.message);
        } else if (entity.tag.startsWith("chat:")) {
            int msgNum = getMsgNum(entity.message);
            // For message number 252 the logged-in user's own nickname from CommonSettingPrefs is
            // put in front of the text, joined by a full-width comma. Every other chat message is
            // prefixed with the sender name and a full-width colon, and only when that name is
            // non-empty.
            if (msgNum == 252) {
                text = CommonSettingPrefs.getInstance().getLoveLoginNickName() + "，" + text;
            } else {
                String userName = getSenderName(entity.message);
                if (!TextUtils.isEmpty(userName)) {
                    text = userName + "：" + text;
                }
            }
        } else if (entity.tag.startsWith("gfm:")) {
            String userName = getSenderName(entity.message);
            String fullText = text;
            if (!TextUtils.isEmpty(userName)) {
                fullText = userName + "：" + text;
            }
            // fullText can only be non-empty while text is empty when a sender name exists (for
            // example "Tom："), so in effect this test fires whenever the raw text is empty.
            if (TextUtils.isEmpty(fullText) || TextUtils.isEmpty(text)) {
                // 文本为空时改用酷群通知实体生成的展示文本
                KuqunNotifyEntityBase entityBase = NotifyEntityFactory.create(entity);
                if (entityBase != null) {
                    List<KuqunNotifyEntityBase> notifyEntityBaseList = new ArrayList<>();
                    notifyEntityBaseList.add(entityBase);
                    KuqunNotifyProcessor.process(notifyEntityBaseList, true, null);
                    return entityBase.getDisplayText();
                }
            }
            text = fullText;

        } else if (entity.tag.equals("gfmsys")) {
            List<KuqunNotifyEntityBase> entityBases = new ArrayList<>();
            KuqunNotifyEntityBase entityBase = NotifyEntityFactory.create(entity);
            if (entityBase != null) {
                entityBases.add(entityBase);
                // The pre-processor runs before the processor on the same list, and get(0) is the
                // entity added just above. When the factory returns null, the alert-or-content
                // default is kept.
                KuqunNotifyPreProcessor.process(entityBases, true, null);
                KuqunNotifyProcessor.process(entityBases, true, null);
                text = entityBases.get(0).getDisplayText();
            }
        } else if ("ucomments".equals(entity.tag) || "comments".equals(entity.tag)
                || "star".equals(entity.tag)) {
            // Comment and like messages use getNoticeText, which can return a server-supplied
            // notice, the KTV alert, or "name replied/liked your …".
            text = getNoticeText(entity.message);
        } else if (TextUtils.equals("notification", entity.tag)) {
            // These three tags reverse the default order: content is preferred and alert is the
            // fallback.
            text = getContentOrAlert(entity.message);
        } else if (TextUtils.equals("gfm_notify", entity.tag)) {
            text = getContentOrAlert(entity.message);
        } else if (TextUtils.equals("kliveroom", entity.tag)) {
            text = getContentOrAlert(entity.message);
        } else if (TextUtils.equals("kassi", entity.tag)
                && entity.msgtype == 613) {
            text = buildOpusNotice(entity);
        } else if (TextUtils.equals("fxvideo", entity.tag)) {
            String alert = getAlertOnly(entity.message);
            // An empty alert leaves the default text in place rather than blanking it.
            if (!TextUtils.isEmpty(alert)) {
                text = alert;
            }
        } else if (TextUtils.equals("kphone", entity.tag)) {
            //通讯录好友作品消息
            if (entity.type == 8) {
                text = buildPlayerNotice(entity);
            } else {
                text = buildOpusNotice(entity);
            }
        }
        return text;
    }

    /**
     * 处理消息分组
     */
    public static String resolveTag(String tag, MsgEntity entity) {
        // Null or empty tags are returned unchanged.
        if (TextUtils.isEmpty(tag)) {
            return tag;
        }
        if (tag.equals("special")) {
            // Each "special" message gets its own key, "special" followed by the current
            // milliseconds, so it is never grouped with another one.
            tag = "special" + System.currentTimeMillis();
        } else if (tag.equals("gfm_notify")) {
            // Group-level keys are built only for a positive groupId; otherwise the bare tag is
            // kept, so all such messages share one group.
            if (entity != null && entity.groupId > 0) {
                tag = MsgTypes.buildGfmNotifyKey((int) entity.groupId);
            }
        } else if (tag.equals("kliveroom")) {
            if (entity != null && entity.groupId > 0) {
                tag = MsgTypes.buildKliveRoomKey((int) entity.groupId);
            }
        }
        return tag;
    }

    public static int getTagId(String tag) {
        // Only the exact tag "special" maps to 1001. A tag that resolveTag has already suffixed
        // with a timestamp no longer equals "special" and maps to 1000.
        if (TextUtils.isEmpty(tag)) {
            return 1000;
        } else if (tag.equals("special")) {
            return 1001;
        } else {
            return 1000;
        }
    }

    /**
     * 计算消息的展示类型，-1 表示不展示
     */
    public static int checkMsgType(MsgEntity entity, int modTime, boolean isIdle, boolean isForeground) {
        // Returns -1 when nothing should be shown. The other return values used here are 1, 2, 3,
        // 4, 6 and 7, chosen by the branches below.
        if (entity == null) {
            return -1;
        }
        int type = -1;
        long showTime = System.currentTimeMillis();
        // With notifications switched off, every message is dropped at this point and recorded
        // before any tag is looked at.
        if (!AudioSettingsPreferences.getInstance().isNotificationEnabled()) {
            MsgInterceptStatistics.record(entity, 3, showTime, 2);
            return type;
        }

        if (entity.tag.equals("special")) {
            if (AudioSettingsPreferences.getInstance().isNotificationEnabled()) {
                // "special" messages are shown as type 7 whatever the values of modTime, isIdle
                // and isForeground.
                type = 7;
            } else {
                MsgInterceptStatistics.record(entity, 3, showTime, 2);
            }
        } else if (modTime == 1) {
            // In mode 1 and idle, the message is recorded yet still shown: type 2 for group-chat
            // tags and type 6 for everything else.
            if (isIdle) {
                MsgInterceptStatistics.record(entity, 3, showTime, 3);
                if (entity.tag.startsWith("gfm:")) {
                    type = 2;
                } else {
                    type = 6;
                }
            } else {
                if (entity.tag.startsWith("gfm:")) {
                    if (isForeground) {
                        int statusData = PlaybackServiceUtil.getEqPreset();
                        // A group message in the foreground passes only when the value from
                        // PlaybackServiceUtil.getEqPreset() is not positive, or when the group key
                        // built from it equals this tag. Otherwise it is recorded and dropped.
                        if (statusData == -1 || statusData <= 0 ||
                                MsgTypes.buildGfmKey(statusData).equals(entity.tag)) {
                            int notifyFlag = MsgSettingManager.getNotifyFlagForTag(entity.tag);
                            // An unset per-tag flag falls back to the global group-chat setting.
                            // For example, a stored "1" parses to NOTIFY_ALL and gives type 1, a
                            // "0" gives NOTIFY_OFF and type 3, and any other flag leaves -1.
                            if (notifyFlag == MsgSettingManager.NOTIFY_UNSET) {
                                notifyFlag = getDefaultGroupNotifyFlag();
                            }
                            if (notifyFlag == MsgSettingManager.NOTIFY_OFF) {
                                type = 3;
                            } else if (notifyFlag == MsgSettingManager.NOTIFY_ALL) {
                                type = 1;
                            }
                            // Only the flag values that produce no type (for example
                            // NOTIFY_FRIENDS) reach this record call.
                            if (type == -1) {
                                MsgInterceptStatistics.record(entity, 3, showTime, 7);
                            }
                        } else {
                            MsgInterceptStatistics.record(entity, 3, showTime, 5);
                        }
                    } else {
                        MsgInterceptStatistics.record(entity, 3, showTime, 6);
                    }
                } else {
                    // Non-group messages in mode 1, when not idle, are always type 7.
                    type = 7;
                }
            }

        } else {
            // Any modTime other than 1 is recorded first. Group and chat messages then stay at -1,
            // and every other tag becomes type 4.
            MsgInterceptStatistics.record(entity, 3, showTime, 4);
            if (entity.tag.startsWith("gfm:") || entity.tag.startsWith("chat:")) {
                //聊天消息不弹窗指示
            } else {
                type = 4;
            }
        }
        return type;
    }

    /**
     * 获取消息中的 head 字段或标题
     */
    public static String getHeadOrTitle(String message) {
        // Every JSON-reading helper in this run returns "" on malformed input, because the
        // exception is swallowed and the initial value is kept.
        String content = "";
        try {
            JSONObject json = new JSONObject(message);
            content = json.optString("head");
            // optString yields "" for a missing key, so the second key is tried both when the
            // first is absent and when it is present but empty.
            if (TextUtils.isEmpty(content)) {
                content = json.optString("title");
            }
        } catch (JSONException e) {
        }
        return content;
    }

    public static String getContentOrAlert(String message) {
        String content = "";
        try {
            JSONObject json = new JSONObject(message);
            content = json.optString("content");
            if (TextUtils.isEmpty(content)) {
                content = json.optString("alert");
            }
        } catch (JSONException e) {
        }
        return content;
    }

    public static String getAlertOrContent(String message) {
        String content = "";
        try {
            JSONObject json = new JSONObject(message);
            content = json.optString("alert");
            if (TextUtils.isEmpty(content)) {
                content = json.optString("content");
            }
        } catch (JSONException e) {
        }
        return content;
    }

    public static String getContentOnly(String message) {
        String content = "";
        try {
            JSONObject json = new JSONObject(message);
            content = json.optString("content");
        } catch (JSONException e) {
        }
        return content;
    }

    public static String getPicUrl(String msg) {
        // An empty message short-circuits before parsing. A malformed one also ends as "", after
        // printing the stack trace.
        if (TextUtils.isEmpty(msg)) return "";
        String picUrl = "";
        try {
            picUrl = new JSONObject(msg).optString("pic", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picUrl;
    }

    public static String buildActionText(String tag, String message) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }
        String action;
        // Any non-empty tag other than "friend" gets the follow wording. The name and the action
        // are joined with no separator, and a missing sender name leaves only the action text.
        if (tag.equals("friend")) {
            action = "申请加好友";
        } else {
            action = "关注了你";
        }
        return getSenderName(message) + action;
    }

    /**
     * 通讯录好友发布作品的提示文本
     */
    public static String buildOpusNotice(MsgEntity entity) {
        String text = "";
        try {
            JSONObject json = new JSONObject(entity.message);
            // optLong gives 0 when playerId is missing or not numeric, so such messages use the
            // server alert.
            long uid = json.optLong("playerId");
            if (uid > 0) {
                // A nickname is found only when the player is among the logged-in user's
                // registered contacts; when no contact matches, the alert is used.
                String nickname = getUserNameById(uid);
                String opusName = json.optString("opusName");
                if (!TextUtils.isEmpty(nickname)) {
                    text = "您的通讯录好友" + nickname + "发布了新作品《" + opusName + "》，快去看看吧！";
                } else {
                    text = json.optString("alert");
                }
            } else {
                text = json.optString("alert");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    //多个通讯录好友发布作品的提示文本
    public static String buildPlayerNotice(MsgEntity entity) {
        String text = "";
        try {
            JSONObject json = new JSONObject(entity.message);
            long uid = json.optLong("playerId");
            // Unlike buildOpusNotice, a missing or non-positive playerId leaves the text empty
            // instead of falling back to the alert.
            if (uid > 0) {
                String nickname = getUserNameById(uid);
                if (!TextUtils.isEmpty(nickname)) {
                    text = "您的通讯录好友" + nickname + "等发布了新作品，快去看看吧！";
                } else {
                    text = json.optString("alert");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String getUserNameById(long uid) {
        String name = "";
        // Loads the contact list stored for the current login user and scans it in order. The
        // first contact whose id matches wins, and "" is returned when there is no list or no
        // match.
        List<UserContact> list = RegisterUserDao.queryByUserId(UserVipHelper.getLoginUserId());
        if (list != null) {
            for (UserContact info : list) {
                if (info != null && info.getUserId() == uid) {
                    name = info.getNickname();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * 获取作品id
     */
    public static long getOpusId(MsgEntity entity) {
        long opusId = 0;
        try {
            JSONObject json = new JSONObject(entity.message);
            // 0 means no opus id: the key is missing, the value is not numeric, or the JSON is
            // bad.
            opusId = json.optLong("opusId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opusId;
    }

    public static KuqunEchoMsg parseKuqunEcho(String msgJson) {
        try {
            JSONObject msgObject = new JSONObject(msgJson);
            // Returns an echo message only when the logged-in user's uid appears in the "echo"
            // array. A missing key, a non-numeric element or bad JSON all give null.
            if (msgObject.has("echo") == true) {
                JSONArray array = msgObject.getJSONArray("echo");
                for (int i = 0; i < array.length(); i++) {
                    long uid = array.getLong(i);
                    if (uid == UserVipHelper.getLoginUserId()) {
                        return new KuqunEchoMsg(msgJson);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 组合相同tag不同msg的消息
     */
    public static String buildGroupSummary(String tag, List<MsgEntity> list, int count) {
        // count is the number of messages in the group as given by the caller, and it picks the
        // sentence form. list supplies the distinct names to show.
        if (TextUtils.isEmpty(tag) || list == null || list.size() == 0) {
            return "";
        }

        String action;
        if (tag.equals("friend")) {
            // These action strings start with a space, unlike the ones in buildActionText, so the
            // name and the verb are kept apart.
            action = " 申请加好友";
        } else {
            action = " 关注了你";
        }

        List<String> users = new ArrayList<>();
        List<String> idlist = new ArrayList<>();
        for (MsgEntity entity : list) {
            String userName = getSenderName(entity.message);
            String uid = getSenderUid(entity.message);
            // Entries with no name or with uid "0" are skipped, and uids are de-duplicated, so
            // repeated messages from one user add that name only once.
            if (!TextUtils.isEmpty(userName) && !(uid.equals("0"))) {
                if (idlist.size() == 0 || !idlist.contains(uid)) {
                    users.add(userName);
                    idlist.add(uid);
                }
            }
        }

        String newContent = "";
        if (users.size() > 0) {
            try {
                // Worked example: for names [A, B], count 2 gives "A、B <action>" and count 5 gives
                // "A等 <action>". With only one distinct name, count 2 gives "A <action>". A
                // negative count leaves the result empty.
                if (count == 0 || count == 1) {
                    newContent = users.get(0) + action;
                } else if (count == 2) {
                    if (users.size() == 1) {
                        newContent = users.get(0) + action;
                    } else {
                        newContent = users.get(0) + "、" + users.get(1) + action;
                    }
                } else if (count >= 3) {
                    newContent = users.get(0) + "等" + action;

                }
            } catch (Exception e) {
                newContent = users.get(0) + action;
            }
        }
        return newContent;
    }

    public static String getSenderName(String message) {
        return getJsonUserName(message);
    }

    public static String getSenderUid(String message) {
        // Always returns a string so it can be compared with equals in buildGroupSummary. Empty
        // input, a non-positive uid and bad JSON all give "0".
        if (TextUtils.isEmpty(message)) {
            return "0";
        }
        try {
            JSONObject json = new JSONObject(message);
            long uid = json.optLong("uid");
            if (uid > 0) {
                return uid + "";
            }
        } catch (JSONException e) {
        }
        return "0";
    }

    public static int getMsgNum(String message) {
        // Delegates to MsgParser. getDisplayText compares the result with 252 for chat messages.
        return MsgParser.getMsgType(message);
    }

    public static String getJsonUserName(String message) {
        if (TextUtils.isEmpty(message)) return "";
        String name = "";
        try {
            // getString, unlike optString, throws when user_name is missing. That exception is
            // caught, so the result is "" either way.
            name = new JSONObject(message).getString("user_name");
        } catch (JSONException e) {
        }
        return name;
    }

    public static String appendUnique(String list, String add) {
        // Builds a comma-terminated list. add is appended followed by "," unless the current list
        // already contains it as a substring; for example "" plus "5" becomes "5,".
        if (TextUtils.isEmpty(list) || !(list.contains(add))) {
            list += add + ",";
        }
        return list;
    }

    /**
     * 评论类消息的提示文本
     **/
    public static String getNoticeText(String msgJson) {
        String content = "";
        if (!TextUtils.isEmpty(msgJson)) {
            try {
                JSONObject json = new JSONObject(msgJson);
                // The sender name is read first, so the result is at least the name when opt_type
                // is neither "1" nor "2".
                String bztype = json.optString("bztype");
                content = json.optString("user_name");
                // KTV comments skip the reply/like sentence and use the plain alert-or-content
                // text.
                if ("ktv".equals(bztype)) {
                    return getAlertOrContent(msgJson);
                }

                String code = json.optString("code");
                String opt_type = json.optString("opt_type");
                // The label for the target kind comes from CommentCenterPresenter, keyed by the
                // code field.
                String type = CommentCenterPresenter.getTypeLabel(code);
                String notice = json.optString("notice");
                // A non-empty server-supplied notice overrides the composed sentence.
                if (!TextUtils.isEmpty(notice)) {
                    return notice;
                }
                // Example: user_name "Amy", opt_type "2" and a code whose label is L give
                // "Amy赞了你的L".
                if ("1".equals(opt_type)) {
                    content += "回复了你的" + type;
                } else if ("2".equals(opt_type)) {
                    content += "赞了你的" + type;
                }
            } catch (JSONException e) {
            }
        }
        return content;
    }

    public static MsgCenterItem fillTagStyle(MsgCenterItem item) {
        // joinType defaults to 0. Feedback, friend and comment tags set it to 1, and the
        // live-follow tags set it to -1. It is written back on every path, including unknown tags.
        int joinType = 0;
        String tag = item.tag;
        // Switching on a String needs a non-null tag, or a NullPointerException is thrown. The
        // item is changed in place and the same object is returned.
        switch (tag) {
            case "system":
                item.title = "系统通知";
                item.iconRes = R.drawable.comm_msg_item_system_icon;
                break;
            case "feedback":
                item.title = "客服回复";
                item.iconRes = R.drawable.comm_msg_item_feedback_icon;
                joinType = 1;
                break;
            case "friend":
                item.title = "好友推荐";
                item.iconRes = R.drawable.comm_msg_item_friend_icon;
                joinType = 1;
                break;
            case "fans":
                item.title = "新增粉丝";
                item.iconRes = R.drawable.comm_msg_item_fans_icon;
                break;
            case "notification":
                // Only the icon is set here, so the item keeps whatever title it already had.
                item.iconRes = R.drawable.comm_msg_item_notification_icon;
                break;
            case "gfmsys":
                item.title = "酷群通知";
                item.iconRes = R.drawable.comm_msg_item_gfmsys_icon;
                break;

            case "fxassi":
                item.title = "直播助手";
                item.iconRes = R.drawable.comm_msg_item_fxassi_icon;
                break;
            case "fxfollow":
            case "fxwaken":
                item.title = "艺人开播";
                item.iconRes = R.drawable.comm_msg_item_fxfollow_icon;
                joinType = -1;
                break;
            case "xyffollow":
                item.title = "星乐坞";
                item.iconRes = R.drawable.comm_msg_item_xyffollow_icon;
                joinType = -1;
                break;
            case "kulivenewfollow":
                item.title = "酷狗LIVE";
                item.iconRes = R.drawable.comm_msg_item_kuliveffollow_icon;
                break;
            case "kassi":
                item.title = "K歌助手";
                item.iconRes = R.drawable.comm_msg_item_kassi_icon;
                break;
            case "kgift":
                item.title = "K歌送礼";
                item.iconRes = R.drawable.comm_msg_item_kgift_icon;
                break;
            case "krank":
                item.title = "K歌排名提醒";
                item.iconRes = R.drawable.comm_msg_item_krank_icon;
                break;
            case "kcompetition":
            case "kjudgeinfo":
                item.title = "擂台赛消息";
                item.iconRes = R.drawable.comm_msg_item_kjudges_icon;
                break;
            case "k_star":
            case "k_review":
                item.title = "K歌评论";
                item.iconRes = R.drawable.comm_msg_item_k_icon;
                break;
            case "k_for":
                item.title = "K歌转发";
                item.iconRes = R.drawable.comm_msg_item_k_icon;
                break;
            case "kphone":
                item.title = "好友作品";
                item.iconRes = R.drawable.comm_msg_item_k_contacts;
                // Builds "nickname唱了《name》" from the contacts table. When the player is not among
                // the contacts, the nickname part is empty. A non-positive playerId or bad JSON
                // leaves summary and content as they were.
                if (item.msgEntity != null) {
                    try {
                        JSONObject json = new JSONObject(item.msgEntity.message);
                        long uid = json.optLong("playerId");
                        String opusName = json.optString("opusName");
                        if (uid > 0) {
                            String nickname = getUserNameById(uid);
                            item.summary = nickname + "唱了《" + opusName + "》";
                            item.content = item.summary;
                        }
                    } catch (JSONException je) {

                    }
                }

                break;
            case "gc_star":
            case "gc_review":
            case "gc_reward":
                item.title = "游戏圈子";
                item.iconRes = R.drawable.comm_msg_item_gc_icon;
                break;
            case "game":
                item.title = "酷狗游戏";
                item.iconRes = R.drawable.comm_msg_item_game_icon;
                break;
            case "consumption":
                item.title = "消费提示";
                item.iconRes = R.drawable.comm_msg_item_system_fee_tips;
                break;
            case "star":
            case "comments":
            case "ucomments":
                item.title = "音乐评论";
                item.iconRes = R.drawable.comm_msg_item_ucomments_icon;
                joinType = 1;
                break;
            case "uupgrade":
                item.title = "升级提醒";
                item.iconRes = R.drawable.user_grade_tip_ico;
                break;
            case "babu":
                item.title = MsgTypes.getTypeTitle(item.tag);
                item.iconRes = R.drawable.comm_msg_item_babu_icon;
                break;
            default:
                break;
        }
        item.joinType = joinType;
        return item;
    }

    public static MsgSystemEntity parseSystemEntity(String message) {
        // Never returns null. On a JSON error the fields already filled are kept and the rest keep
        // their defaults, unlike parseSystemMessage, which returns null.
        MsgSystemEntity systemEntity = new MsgSystemEntity();
        MsgSystemEntity.ButtonInfo extraInfo = new MsgSystemEntity.ButtonInfo();
        try {
            JSONObject json = new JSONObject(message);
            systemEntity.jumpType = json.optInt("jumptype", 0);
            systemEntity.title = json.optString("title", "");
            systemEntity.logoUrl = json.optString("logourl", "");
            systemEntity.content = json.optString("content", "");
            // The button object is parsed only when present. The numeric ids inside it are stored
            // as strings, and each is parsed only when non-empty.
            if (!TextUtils.isEmpty(json.optString("button"))) {
                JSONObject buttonJson = new JSONObject(json.optString("button"));
                if (!TextUtils.isEmpty((buttonJson.optString("list_id")))) {
                    extraInfo.listId = Integer.parseInt(buttonJson.optString("list_id", "0"));
                }
                if (!TextUtils.isEmpty(buttonJson.optString("list_user_id"))) {
                    extraInfo.listUserId = Long.parseLong(buttonJson.optString("list_user_id", "0"));
                }
                if (!TextUtils.isEmpty(buttonJson.optString("specialid"))) {
                    extraInfo.specialId = Integer.parseInt(buttonJson.optString("specialid", "0"));
                }
                extraInfo.url = buttonJson.optString("url", "");
                extraInfo.title = buttonJson.optString("title", "");
                // The button is attached only when a "button" key exists; otherwise
                // systemEntity.button keeps its default.
                systemEntity.button = extraInfo;
            }
            systemEntity.extra = parseExtra(json);
        } catch (JSONException e) {
        }
        return systemEntity;
    }

    /**
     * The group-chat notify setting (KGListPreference "KUQUNCHAT_KEY", the same value it writes
     * into every group's flag): 0 off, 1 all, 2 friends, the default.
     */
    private static int getDefaultGroupNotifyFlag() {
        try {
            return Integer.parseInt(AudioSettingsPreferences.getInstance().getKuqunChatKey());
        } catch (NumberFormatException e) {
            return MsgSettingManager.NOTIFY_FRIENDS;
        }
    }

    /**
     * 获取名字
     */
    public static String getTagName(String tag) {
        return MsgTypes.getTypeTitle(tag);
    }

    public static Pair<MsgEntity, Integer> getFeedbackPair(Context mContext) {
        Pair<MsgEntity, Integer> pair = null;
        // Returns null when no feedback message is stored or when it is not valid JSON. Otherwise
        // the second value of the pair is 1 when the red dot may be shown and 0 when it may not.
        String messagetext = CommonSettingPrefs.getInstance().getPullMessageFeedback();
        if (!TextUtils.isEmpty(messagetext)) {
            String alert = "";
            long addtime = 0;
            try {
                JSONObject feedbackJson = new JSONObject(messagetext);
                alert = feedbackJson.optString("alert", "");
                addtime = feedbackJson.optLong("time", 0);
                Boolean canShowDot = CommonSettingPrefs.getInstance().isPullMessageFeedbackCanShowDot();
                // The stored feedback is wrapped in a synthetic entity tagged "feedback", carrying
                // its alert text and "time" value, which default to "" and 0.
                MsgEntity feedbackMsg = MsgEntity.buildEmptyMsg("feedback", 0, addtime, 0, 0, alert);
                pair = new Pair<>(feedbackMsg, canShowDot ? 1 : 0);
            } catch (JSONException e) {
                if (DebugLog.isDebug) {
                    DebugLog.log("dev_fb", "error: " + e.getMessage());
                }
            }
        }
        return pair;
    }

    public static boolean isBatchNotice(String title) {
        Pattern pattern = Pattern.compile("^\\[\\d+\\u6761+\\].*");
        Matcher matcher = pattern.matcher(title);
        return matcher.matches();
    }

    //文本解析
    public static MsgExtra2 parsePushEntity(String message) {
        MsgExtra2 pushEntity = new MsgExtra2();
        try {
            JSONObject json = new JSONObject(message);
            pushEntity.name = json.optString("icon");
            pushEntity.url = json.optString("title");
            pushEntity.icon = json.optString("alert");
            // The head key is tried only when title is empty, and content only when alert is
            // empty.
            if (TextUtils.isEmpty(pushEntity.url)) {
                pushEntity.url = json.optString("head");
            }
            if (TextUtils.isEmpty(pushEntity.icon)) {
                pushEntity.icon = json.optString("content");
            }
            String jumpTypeStr = json.optString("jump");
            // Without a "jump" value the entity is returned with count and desc left at their
            // defaults.
            if (TextUtils.isEmpty(jumpTypeStr)) {
                return pushEntity;
            }
            JSONObject jumpJson = new JSONObject(jumpTypeStr);

            // getInt throws when "type" is missing. The exception is caught, so the fields set
            // before it remain and desc stays unset.
            pushEntity.count = jumpJson.getInt("type");
            pushEntity.desc = jumpJson.optString("params");
        } catch (JSONException e) {
        }
        return pushEntity;
    }


    //处理系统消息
    public static List<MsgSystemEntity> convertToSystemEntities(List<MsgEntity> msgEntityList) {
        List<MsgSystemEntity> systemEntityList = new ArrayList<>();
        MsgSystemEntity msgSystemEntity = null;
        // msgEntityList must be non-null. Each entity's fields are copied, and the JSON payload
        // adds the display fields on top.
        int size = msgEntityList.size();
        for (int i = 0; i < size; i++) {
            msgSystemEntity = new MsgSystemEntity();
            msgSystemEntity.msgid = msgEntityList.get(i).msgid;
            msgSystemEntity.tag = msgEntityList.get(i).tag;
            msgSystemEntity.myuid = msgEntityList.get(i).myuid;
            msgSystemEntity.addtime = msgEntityList.get(i).addtime;
            msgSystemEntity.isDelete = msgEntityList.get(i).isDelete;
            msgSystemEntity.isLast = msgEntityList.get(i).isLast;
            msgSystemEntity.sendState = msgEntityList.get(i).sendState;
            msgSystemEntity.type = msgEntityList.get(i).type;
            msgSystemEntity.message = msgEntityList.get(i).message;
            String message = msgEntityList.get(i).message;
            try {
                JSONObject json = new JSONObject(message);

                msgSystemEntity.uid = json.optLong("uid");
                msgSystemEntity.msgtype = json.optInt("msgtype");
                msgSystemEntity.jumpType = json.optInt("jumptype");
                msgSystemEntity.title = json.optString("title");
                msgSystemEntity.imgUrl = json.optString("imgurl");
                msgSystemEntity.content = json.optString("content");
                msgSystemEntity.extra = parseExtra(json);
                msgSystemEntity.addtime = msgEntityList.get(i).addtime;
                msgSystemEntity.isLast = msgEntityList.get(i).isLast;

                if (!TextUtils.isEmpty(json.optString("button"))) {
                    JSONObject buttonJson = new JSONObject(json.optString("button"));
                    msgSystemEntity.button = new MsgSystemEntity.ButtonInfo();
                    msgSystemEntity.button.title = buttonJson.optString("title");
                    if (!TextUtils.isEmpty(buttonJson.optString("url"))) {
                        msgSystemEntity.button.url = buttonJson.optString("url");
                    }
                }
            } catch (JSONException e) {

                // One malformed message makes the whole call return null, not a partial list.
                return null;
            }
            // Inserting at index 0 reverses the order: input [a, b, c] comes out as [c, b, a].
            systemEntityList.add(0, msgSystemEntity);
        }
        return systemEntityList;
    }

    /** A system message's "extra" part (the id a recommendation is told apart by), or null. */
    private static MsgSystemEntity.ExtraInfo parseExtra(JSONObject json) {
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson == null) return null;
        MsgSystemEntity.ExtraInfo extra = new MsgSystemEntity.ExtraInfo();
        extra.id = extraJson.optInt("id");
        return extra;
    }

    public static MsgSystemEntity parseSystemMessage(String message) {
        MsgSystemEntity systemEntity = new MsgSystemEntity();
        try {
            JSONObject json = new JSONObject(message);
            // Unlike parseSystemEntity, any JSON error makes this return null, including one from
            // a malformed nested button string.
            systemEntity.msgtype = json.optInt("msgtype");
            systemEntity.jumpType = json.optInt("jumptype");
            systemEntity.title = json.optString("title");
            systemEntity.imgUrl = json.optString("imgurl");
            systemEntity.content = json.optString("content");
            systemEntity.extra = parseExtra(json);

            if (!TextUtils.isEmpty(json.optString("button"))) {
                JSONObject buttonJson = new JSONObject(json.optString("button"));
                systemEntity.button = new MsgSystemEntity.ButtonInfo();
                systemEntity.button.title = buttonJson.optString("title");
                if (!TextUtils.isEmpty(buttonJson.optString("url"))) {
                    systemEntity.button.url = buttonJson.optString("url");
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return systemEntity;
    }

    //处理特殊情况
    public static String getAlertOnly(String message) {
        String content = "";
        try {
            JSONObject json = new JSONObject(message);
            // Returns "" when alert is missing, without falling back to content; bad JSON prints
            // the stack trace and also returns "".
            content = json.optString("alert");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    //处理数据,压缩为只有一个数组
    public static MsgEntity[] takeFirstEntity(MsgEntity[] msgEntities) {
        // Only arrays with two or more entries are changed. Null, empty and single-element arrays
        // are returned as they are, and their type is left untouched.
        if (msgEntities != null && msgEntities.length > 1) {
            List entities = Arrays.asList(msgEntities);
            if (entities != null && entities.size() > 0) {
                // The result is a new one-element array holding the first entity, not a copy of
                // it.
                List firstEntities = entities.subList(0, 1);
                MsgEntity entityArr[] = new MsgEntity[1];
                firstEntities.toArray(entityArr);
                if (entityArr.length > 0 && entityArr[0] != null) {
                    // Type 8 is set on that shared first entity, so the caller's original array
                    // sees the change too. getDisplayText reads this value for "kphone" messages.
                    entityArr[0].type = 8;
                    return entityArr;
                }
            }
        }
        return msgEntities;
    }

    public static MsgCommentDetail getCommentDetail(String message) {
        // Returns null for an empty message and for any JSON error, including a malformed
        // jump_value.
        if (TextUtils.isEmpty(message)) return null;
        MsgCommentDetail detail = new MsgCommentDetail();
        try {
            JSONObject json = new JSONObject(message);
            detail.setIsAll(json.optInt("is_all"));
            detail.setTitle(json.optString("title"));
            detail.setCommentText(json.optString("content"));
            detail.setReplyCount(json.optInt("jump_type"));
            //跳转页面传入的键值
            String jump_value = json.optString("jump_value");
            //判断json是否为空
            if (!TextUtils.isEmpty(jump_value) && !TextUtils.isEmpty(jump_value.trim())) {
                JSONObject jump_json = new JSONObject(jump_value);
                detail.setJumpUrl(jump_json.optString("item_value"));
                detail.setItemName(jump_json.optString("item_name"));
                detail.setActionText(jump_json.optString("item_button_text"));
                detail.setSummary(jump_json.optString("singer"));
                detail.setUserNickname(jump_json.optString("nickname"));
                detail.setTopicId(jump_json.optString("pic"));
                detail.setQuoteContent(jump_json.optString("quote_content"));
                detail.setScene(jump_json.optString("scene"));//scene
                detail.setT(jump_json.optString("t"));//t
                detail.setJumpContent(jump_json.optString("content"));

            }
            detail.setIconUrl(json.optString("icon_url"));//icon图标地址
            detail.setPusherName(json.optString("pusher_name"));
            detail.setPusherIcon(json.optString("pusher_icon"));
            // The expire_time string is stored through setPicUrl, and isExpired reads it back from
            // there.
            detail.setPicUrl(json.optString("expire_time"));
            detail.setSourceId(json.optString("unique_id"));
        } catch (JSONException e) {
            return null;
        }

        return detail;
    }

    //判断是否已过期
    public static boolean isExpiredJson(String json) {
        // An empty string counts as expired. Unparseable JSON gives a null detail, which isExpired
        // treats as not expired.
        if (TextUtils.isEmpty(json)) return true;
        return isExpired(getCommentDetail(json));
    }

    public static boolean isExpired(MsgCommentDetail commentDetail) {
        if (commentDetail == null) return false;
        boolean is24 = false;
        // Parses the stored time as "yyyy-MM-dd HH:mm:ss" in the default time zone. The detail
        // counts as expired only when that moment is earlier than now. An empty or unparseable
        // value leaves the result false.
        if (!TextUtils.isEmpty(commentDetail.getPicUrl())) {
            String dateFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try {

                is24 = ((sdf.parse(commentDetail.getPicUrl()).getTime() - System.currentTimeMillis()) < 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return is24;
    }
}
