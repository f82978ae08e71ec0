/*
 * Turns push intents, raw JSON payloads, offline messages and ready-made entities into a
 * MsgCommentDetail. All of them go through dispatchMessage, which opens a page and then records a
 * statistics event. The entity's replyCount chooses the destination, and its jump url supplies the
 * target or the numeric id. traceMessage then logs the event; the boolean passed along chooses
 * which event and which fields are recorded.
 */
package com.zaltatro.android.msgcenter.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViperMessageHelper {

    static  String  TAG = "ViperMessageHelper";

    /**
     * Three intent shapes are tried in order: a serialized KGPushMessage extra, a "data" string
     * extra holding JSON, and a data URI with the notify_detail prefix whose "data" query
     * parameter holds the JSON. Any exception is printed and goes no further.
     */
    public static void handleViperIntent(Context context, Intent intent) {
        try {
            if (intent.hasExtra("kgPushMessage")) {
                KGPushMessage kgPushMessage = (KGPushMessage) intent.getSerializableExtra("kgPushMessage");
                DebugLog.trace(TAG, "onViperPushNotifyIntent: " + kgPushMessage);
                if (kgPushMessage != null && !StringUtils.isEmpty(kgPushMessage.getContent())) {
                    List<KGPushMessage> list = new ArrayList<KGPushMessage>();
                    list.add(kgPushMessage);
                    // The push message's own type is passed along and only ends up in the trace
                    // event.
                    int type = kgPushMessage.getMessageType();
                    String content = kgPushMessage.getContent();
                    handlePushPayloadWithType(context, type, content);
                }
            } else if (intent.hasExtra("data")) {
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "onViperPushNotifyIntent: action=" + intent.getAction() + ", data=" + (intent.getData() != null ? intent.getData().toString() : ""));
                }

                String content = intent.getStringExtra("data");
                if (!StringUtils.isEmpty(content)) {
                    handlePushPayload(context, content);
                }

            } else if (intent.getData() != null && intent.getData().toString().startsWith("customscheme://com.zaltatro.viper/notify_detail")) {

                String content = intent.getData().getQueryParameter("data");
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "onViperPushNotifyIntent: action=" + intent.getAction() + ", data=" + intent.getData().toString() + ", content=" + content);
                }
                if (!StringUtils.isEmpty(content)) {
                    // Payloads that arrive through the URI scheme are always traced with type 5.
                    int type = 5;
                    handlePushPayloadWithType(context, type, content);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handlePushPayload(Context context, String payload) {
        handlePushPayloadWithType(context, 0, payload);
    }

    /**
     * The payload must be a JSON object. optString returns "" for a missing key, so a missing
     * "message" ends the method here, as does a message that does not parse into a detail.
     */
    public static void handlePushPayloadWithType(Context context, int type, String payload) {
        if (StringUtils.isEmpty(payload)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(payload);
            String tag = obj.optString("tag");
            String msg = obj.optString("message");
            String msgid = obj.optString("msgid");
            if (StringUtils.isEmpty(msg)) {
                return;
            }

            MsgCommentDetail entity = MsgTextUtils.getCommentDetail(msg);
            if (entity == null) {
                return;
            }

            // Passing true makes traceMessage record event 20241 with type, msgid and tag.
            dispatchMessage(context, type, tag, msgid, entity, true, "通知栏");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void handleOfflineMessage(Context context, long msgid, String tag, String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        MsgCommentDetail detail = MsgTextUtils.getCommentDetail(message);
        if(detail ==null){
            return;
        }
        int type = 0;
        // The numeric message id is turned into a string. Passing false means event 20207 is
        // recorded instead.
        dispatchMessage(context, type, tag, msgid + "", detail, false, "通知栏");

    }

    public static void dispatchEntity(Context context, MsgCommentDetail entity, String fo) {
        if (entity == null)
            return;

        // Uses the entity's source id as the message id, with an empty tag and type 0, and the fo
        // supplied by the caller.
        dispatchMessage(context, 0, "", entity.getSourceId(), entity, false, fo);
    }
    public static void dispatchMessage(Context context, int type, String tag, String messageId, MsgCommentDetail entity, boolean trace, String fo) {
        if (entity == null)
            return;

        // 点击跳转
        String jump = entity.getJumpUrl();
        int replyCount = entity.getReplyCount();
        // With no jump url the method returns before tracing, so nothing is recorded.
        if (StringUtils.isEmpty(jump)) {
            return ;
        }

        // 跳转
        if (replyCount == 1) {
            openNavigationUrl(context, jump);
        } else if (replyCount == 5) { // 去开vip页面
            openBuyVipPage(context, jump);
        } else if (replyCount == 2) { // 歌单
            // Any url with "https" also contains "http". A jump without it is read as an id, so
            // "12345" opens playlist 12345, while "abc" throws and falls back to the navigation
            // url.
            if (!jump.contains("http") && !jump.contains("https")) {
                try {
                    int specialId = Integer.parseInt(jump);
                    openSpecialDetail(context, specialId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    openNavigationUrl(context,jump);
                }
            } else {
                openNavigationUrl(context,jump);
            }
        } else if (replyCount == 3) { // 专辑
            if (!jump.contains("http") && !jump.contains("https")) {
                try {
                    int albumId = Integer.parseInt(jump);
                    openAlbumDetail(context, albumId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    openNavigationUrl(context,jump);
                }
            } else {
                openNavigationUrl(context,jump);
            }
        } else if (replyCount == 6) {//VIPER社区
            // The context is not used here; the web page opens under a fixed title.
            KugouWebUtils.openWebFragment("\u70e7er\u793e\u533a", jump);
        }

        traceMessage(context, type, tag, messageId, trace, fo);

    }

    /**
     * When the flag is true, event 20241 records type, message id and tag. Otherwise event 20207
     * records the message id and the fo source.
     */
    private static void traceMessage(Context context, int type, String tag, String messageId, boolean offline, String fo) {

        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "trace: messageType=" + type + ", tag=" + tag + ", msgId=" + messageId + ", isOffline=" + offline + ", fo=" + fo);
        }

        if (offline) {

            BackgroundServiceUtil.trackTask(
                    new ItemTask(context, EasyTraceEvent.EVENT_20241).setSvar1(String.valueOf(type)).setSvar2(messageId).setAbsSvar3(tag));

        } else {

            BackgroundServiceUtil.trackTask(
                    new ItemTask(context, EasyTraceEvent.EVENT_20207).setIvar1(messageId).setFo(fo));
        }

    }

    //导航
    private static void openNavigationUrl(Context context, String jumpUrl) {
        NavigationUtils.startHiFiVipInfoWeb(context ,jumpUrl);
    }

    // 开vip
    public static void openBuyVipPage(Context context, String url) {
        Intent viperIntent = new Intent("com.zaltatro.viper.music.buy.action");
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_from_open_vip_h5", false);
        bundle.putBoolean("is_from_h5", true);
        bundle.putBoolean("canSwipe", false);
        bundle.putBoolean("extra_from_other", true);
        bundle.putString("h5_url", url);
        viperIntent.putExtras(bundle);
        // NEW_TASK lets this start from a context that is not an Activity, such as a receiver.
        viperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(viperIntent);
    }

    // 歌单
    private static void openSpecialDetail(Context context, int specialId) {
        Bundle bundle = new Bundle();
        // The context is not used. The fixed title and source values are passed to the fragment as
        // they are.
        bundle.putInt("title_key", 19);
        bundle.putInt("source_type", 3);
        bundle.putInt("specialid", specialId);
        bundle.putBoolean("from_discovery", true);
        FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle);
    }

    // 专辑
    private static void openAlbumDetail(Context context, int albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }


}
