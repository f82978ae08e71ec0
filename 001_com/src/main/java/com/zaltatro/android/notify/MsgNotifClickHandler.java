/*
 * Routes a click on a message notification to the screen that the message points at. The route is
 * chosen first by prefix on the notification tag, then by exact match on the message entity's own
 * tag. onNotifClick reads a serialized MsgEntity from the click intent, records the open and
 * dispatches. System pushes are parsed into a MsgSystemEntity and open a web page, playlist, live
 * room, tag, album or ranking. KTV tags go through startKtvFragment or startKtvPlayer, which load
 * that module before opening a page, and other tags fall into a chain for live, push, upgrade and
 * offline messages. The private open helpers each build the argument Bundle for one fragment, and
 * UrlParams splits a button url of key=value pairs into a map for them.
 */
package com.zaltatro.android.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment;
import com.zaltatro.android.kuqun.kuqunchat.helper.KuqunChatHelper;
import com.zaltatro.android.msgcenter.ViperMessageCenterFragment;
import com.zaltatro.android.msgcenter.MsgJumpUtils;
import com.zaltatro.android.msgcenter.event.MsgEventNotify;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra2;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.manager.MsgCenterManager;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.record.MsgRecordHelper;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.notify.listener.NotifClickListener;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlCodec;
import com.zaltatro.fanxing.util2.FanxingUtils;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.FxCloseLiveRoomEvent;
import com.zaltatro.fanxing.livelist.LiveRoomJumpHelper;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.stats.MessageReporter;
import com.zaltatro.fanxing.waken.FanxingWakenHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.delegate.ClassName;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 消息通知点击监听
 */
public class MsgNotifClickHandler implements NotifClickListener {

    /**
     * Returns early when tag is empty or the intent has no MsgEntity. The special, kcompetition,
     * kjudgeinfo, gfm_notify and k_general branches test the tag argument by prefix, and the later
     * branches compare msg.tag exactly, so a matching prefix takes priority over the entity's tag.
     * The type argument is not read.
     */
    @Override
    public void onNotifClick(final Context context, String tag, int msgid, int type, Intent intent) {
        // With no tag there is nothing to route; only msgid 1002 is traced, as a return to the
        // group chat from the taskbar.
        if (TextUtils.isEmpty(tag)) {
            if (msgid == 1002) {
                BackgroundServiceUtil.trackTask(KuqunChatHelper.createTraceTask(KGApplication.getContext(), EasyTraceIds.KUQUN_BACK_FROM_TASKBAR, "任务栏回到酷群", null, null));
            }
            return;
        }
        MsgEntity msg = null;
        if (intent != null) {
            // A missing extra yields null, and the method then returns just after posting the
            // close event.
            msg = (MsgEntity) intent.getSerializableExtra("intent_msg_entity");
        }

        // Posted before the null check, so every click with a non-empty tag sends this event, even
        // when no message is found.
        EventBus.getDefault().post(new FxCloseLiveRoomEvent());

        if (msg == null) {
            return;
        }
        //添加到消息打开记录表
        MsgRecordHelper.addRecord(msg, 4, System.currentTimeMillis());

        // Every special message that parses reaches the click trace below. The exception is jump type 1
        // without a button, which returns first.
        if (tag.startsWith("special")) {
            // A null parse result ends the click before the trace below.
            MsgSystemEntity systemMsg = MsgTextUtils.parseSystemEntity(msg.message);
            if (systemMsg == null) {
                return;
            }

            // Type 1 titles the web page with the message title, unlike the babu branch, which
            // uses the button title.
            if (systemMsg.jumpType == 1) {
                if (systemMsg.button == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("web_url", systemMsg.button.url);
                args.putString("web_title", systemMsg.title);
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
            } else if (systemMsg.jumpType == 2 && systemMsg.button != null) {
                Bundle args = new Bundle();
                // Type 2 opens a playlist detail page. List id, list owner and special id come
                // from the button, and the other arguments are fixed values.
                args.putInt("activity_index_key", 19);
                args.putInt("list_id", systemMsg.button.listId);
                args.putInt("source_type", 3);

                args.putLong("list_user_id", systemMsg.button.listUserId);
                args.putInt("specialid", systemMsg.button.specialId);
                args.putInt("list_type", 2);
                args.putBoolean("from_discovery", true);
                FragmentLauncher.startFragment(SpecialDetailFragment.class, args);
            } else if (systemMsg != null && systemMsg.jumpType == 21 && systemMsg.button != null) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
                        .getContext(), EasyTraceIds.PUSH_LIVE_TYPE_21_CLICK));
                openFanxingLive(context, systemMsg);
            } else if (systemMsg != null && systemMsg.jumpType == 20 && systemMsg.button != null) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
                        .getContext(), EasyTraceIds.PUSH_LIVE_TYPE_20_CLICK));

                openFanxingLive(context, systemMsg);
            } else if (systemMsg != null && systemMsg.jumpType == 6 && systemMsg.button != null) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
                        .getContext(), EasyTraceIds.PUSH_TAG_CLICK));

                // openTagPush reads button.url without a check, so the button test in this
                // condition guards it.
                openTagPush(systemMsg);
            } else if (systemMsg != null && systemMsg.jumpType == 3) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
                        .getContext(), EasyTraceIds.PUSH_ALBUM_CLICK));

                openAlbumPush(systemMsg);
            } else if (systemMsg != null && systemMsg.jumpType == 5 && systemMsg.button != null) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
                        .getContext(), EasyTraceIds.PUSH_RANK_CLICK));

                // Opens a ranking list from rank_id and rank_type in the button url.
                openRankingPush(systemMsg);
            }

            // Sent for every parsed jump type, including types that match no branch above, with
            // jumpType in fs and the message id in ivar4. For example, jumpType 7 opens nothing
            // but is still traced with fs "7".
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.PUSH_SPECIAL_H5_CLICK, "点击push消息（歌单、h5）")
                    .setFs(String.valueOf(systemMsg.jumpType))
                    .setIvar4(String.valueOf(msg.msgid)));
        } else if (tag.startsWith("kcompetition")) {
            // The statistic is recorded in this call, not in the module-load callback, so it is
            // counted even if the KTV page never opens.
            Bundle args = new Bundle();
            args.putInt("ktvSwipeTabCurrentIndex", 0);
            args.putInt("from", 1);
            startKtvFragment(context, msg, "MatchMainFragment", args);
            MsgStatistics.record("kcompetition", 0);
        } else if (tag.startsWith("kjudgeinfo")) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            startKtvFragment(context, msg, "JudgesCourseFragment", args);
            MsgStatistics.record("kjudgeinfo", 0);
        } else if (tag.startsWith("gfm_notify")) {
            // Unchecked cast: this branch needs a MediaActivity context so that the push jump can
            // start from its current fragment.
            MediaActivity activity = (MediaActivity) context;
            MsgExtra2 extra = MsgTextUtils.parsePushEntity(msg.message);
            MsgJumpUtils.jumpFromPush(activity.getCurrentFragment(),
                    extra, 2);
            // Only this branch cancels by tag under id 1000; the fallback branch cancels id 1000
            // without a tag.
            NotificationHelper.getInstance().cancelWithTag(1000, tag);
        } else if (tag.startsWith("k_general")) {
            // Only jump type 1 is supported. It opens the match page like kcompetition, adds the
            // start-PK-remind flag and records under kcompetition.
            MsgSystemEntity systemMsg = MsgTextUtils.parseSystemEntity(msg.message);
            if (systemMsg == null) {
                return;
            }

            if (systemMsg.jumpType == 1) {
                Bundle args = new Bundle();
                args.putInt("ktvSwipeTabCurrentIndex", 0);
                args.putInt("ktvJumpFromStartPkRemind", 1);
                startKtvFragment(context, msg, "MatchMainFragment", args);
                MsgStatistics.record("kcompetition", 0);
            } else {
                // Any other jump type shows a toast saying this version does not support the
                // feature.
                ToastUtils.show((Context) context, "当前版本不支持此功能，请升级或等待新版本");
            }
        } else if (TextUtils.equals(msg.tag, "kassi")) {
            // Only msgtype 613 is handled; other types open nothing and record nothing.
            if (msg.msgtype == 613) {
                long opusid = MsgTextUtils.getOpusId(msg);

                Bundle args = new Bundle();
                args.putLong("PLAY_OPUS_ID_KEY", opusid);
                args.putInt("PLAY_OPUS_FROM_TYPE", 9);

                startKtvFragment(context, msg, "PlayOpusFragment", args);
                MsgStatistics.record("kassi", 0);
            }

        } else if (TextUtils.equals(msg.tag, "kphone")) {
            // Type 8 opens the contacts page and records no statistic. Every other type plays the
            // opus, with from-type 11 where kassi uses 9.
            if (msg.type == 8) {
                Bundle args = new Bundle();
                args.putInt("FRAGMENT_FROM_TYPE", 11);
                startKtvFragment(context, msg, "MessageContactsFragment", args);
            } else {
                long opusid = MsgTextUtils.getOpusId(msg);

                Bundle args = new Bundle();
                args.putLong("PLAY_OPUS_ID_KEY", opusid);
                args.putInt("PLAY_OPUS_FROM_TYPE", 11);

                startKtvFragment(context, msg, "PlayOpusFragment", args);
                MsgStatistics.record("kphone", 0);
            }
        } else if (TextUtils.equals(msg.tag, "kliveroom")) {
            // Only msgtype 652 is handled. optInt gives 0 for a missing key, and a parse failure
            // also leaves both ids at 0; the player is still started with those values. The
            // statistic is recorded under the kassi key.
            if (msg != null && msg.msgtype == 652) {
                int playerId = 0;
                int roomId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(msg.message);
                    playerId = jsonObject.optInt("playerId");
                    roomId = jsonObject.optInt("roomId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startKtvPlayer(context, playerId, roomId);
                MsgStatistics.record("kassi", 0);
            }
        } else {
            // Fallback for all other tags; like gfm_notify it needs a MediaActivity context. If a
            // chat page is showing, its messages are refreshed before any jump.
            MediaActivity activity = (MediaActivity) context;
            if (((MediaActivity) context).getCurrentFragment() instanceof ChatFragment) {
                ChatFragment chatFragment = (ChatFragment) ((MediaActivity) context).getCurrentFragment();
                chatFragment.getChatDelegate().refreshMessages();
            }
            // 当前在群聊页时，群消息不再处理跳转
            boolean isGroupChatTag = false;
            // isGroupChatTag stays false unless the current fragment is a KuqunChatFragment, so on
            // any other page group messages still jump.
            if (activity.getCurrentFragment() instanceof KuqunChatFragment) {
                isGroupChatTag = MsgFilter.isKuqunMsgTag(msg.tag);
            }
            if (!isGroupChatTag) {
                //直播关注消息跳转到直播间
                if (msg != null && TextUtils.equals(msg.tag, "fxfollow")) {
                    // Enters the room first and reports afterwards. templateId comes from the
                    // message JSON's extras object and stays empty when that object is absent. A
                    // parse error only skips the open-click event; the push-click event and trace
                    // after the try still run.
                    MessageReporter.report("fx_live_msg_click", DisplayUtils.getPlatformSource(), msg);
                    LiveRoomJumpHelper.enterRoomFromNotification(msg);
                    try {
                        JSONObject jsonObject = new JSONObject(msg.message);
                        JSONObject extras = jsonObject.optJSONObject("extras");
                        String tempId = "";
                        if (extras != null) {
                            tempId = extras.optString("templateId");
                        }
                        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_liveroom_open_click", DisplayUtils.getPlatformSource(), msg.msgid + "", tempId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    FanxingStatistics.onEvent(context, "fx_message_push_click", DisplayUtils.getPlatformSource(), msg.msgid + "", FanxingUtils.getClientInfo(context));
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.ARTIST_LIVE_MSG_CLICK, "点击艺人开播消息").setIvar4(String.valueOf(msg.msgid)));
                } else if (msg != null && TextUtils.equals(msg.tag,
                        "fxwaken")) {
                    // Wake messages also enter the room, then pass the message to the waken
                    // helper.
                    LiveRoomJumpHelper.enterRoomFromNotification(msg);
                    FanxingWakenHelper.handleWaken(msg);
                } else if (msg != null && TextUtils.equals(msg.tag,
                        "fxdailytasklucky")) {
                    LiveRoomJumpHelper.enterRoomFromNotification(msg);
                    //直播间统计
                    FanxingStatistics.onEvent(context, "fx_message_push_task_click",
                            DisplayUtils.getPlatformSource(),
                            msg.msgid + "", FanxingUtils.getClientInfo(context));
                } else if (msg != null && "kulivenewfollow".equals(msg
                        .tag)) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context,
                            CommonEasyTraceIds.LIVE_NEW_FOLLOW_MSG_CLICK, "点击示例音乐live开播消息").setIvar4(String
                            .valueOf(msg.msgid)));
                    // msg is reassigned earlier in the method, so the anonymous callback needs
                    // this final local. The live page opens once the module instance arrives, and
                    // errors go to SimpleErrorAction1.
                    final MsgEntity entity = msg;
                    FanxingModule.getInstanceAsynchronous()
                            .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                                @Override
                                public void call(IFanxingTargetWrapperManager m) {
                                    m.getFanxingTargetWrapper()
                                            .enterKugouLivePageFromNotificationBar(entity.message);
                                }
                            }, new SimpleErrorAction1());
                } else if (TextUtils.equals("notification", msg.tag)) {
                    // Jumps from the current fragment like gfm_notify. MsgCenterManager.execute
                    // then runs the statistic, the state update and the refresh event, in that
                    // order.
                    MsgExtra2 extra = MsgTextUtils.parsePushEntity(msg.message);
                    MsgJumpUtils.jumpFromPush(activity.getCurrentFragment(),
                            extra, 2);
                    final MsgEntity entity = msg;
                    MsgCenterManager.getInstance().execute(new MsgCenterManager.Callback() {

                        @Override
                        public void onExecute() {
                            MsgStatistics.record("notification", entity.msgid);
                            MsgCenterManager.getInstance().updateMsgState(false, entity.msgid, 0);
                            EventBus.getDefault().post(new MsgRefreshEvent(true));
                        }

                    });
                } else if (TextUtils.equals("uupgrade", msg.tag)) {
                    // Opens the user grade page at a fixed web address, titled from a string
                    // resource.
                    MsgJumpUtils.openWebUrl(context, "http://m.musicapp.example/webapp/growthSystem/android/static/index.html", R.string.kg_user_grade_title);
                } else if(TextUtils.equals("fxvideo", msg.tag)){
                    // The push handler receives the platform source and the context along with the
                    // message; the two statistics follow the jump.
                    LiveRoomJumpHelper.handlePushMessage(DisplayUtils.getPlatformSource(),context,msg);
                    //直播间统计
                    FanxingStatistics.onEvent(context, "fx_shortvideo_push_msg_click",
                            DisplayUtils.getPlatformSource(),
                            msg.msgid + "", FanxingUtils.getClientInfo(context));
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context,
                            CommonEasyTraceIds.SHORT_VIDEO_MSG_CLICK, "点击短视频消息").setIvar4(String
                            .valueOf(msg.msgid)));
                } else if (TextUtils.equals("babu", msg.tag)) {
                    // Parsed with parseSystemMessage, not parseSystemEntity. Without a button,
                    // nothing opens and nothing is recorded.
                    MsgSystemEntity systemMsg = MsgTextUtils.parseSystemMessage(msg
                            .message);
                    if (systemMsg != null && systemMsg.button != null) {
                        Bundle args = new Bundle();
                        args.putString("web_url", systemMsg.button.url);
                        // The page title comes from the button, not from the message.
                        args.putString("web_title", systemMsg.button.title);
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
                        MsgStatistics.record("babu", msg.msgid);
                        EventBus.getDefault().post(new MsgRefreshEvent(true));
                    }
                } else {
                    // Unmatched tags post a MsgEventNotify with code 2 and the tag, then pass id,
                    // tag and message text to the offline-message handler.
                    EventBus.getDefault().post(new MsgEventNotify(2, msg.tag));
                    ViperMessageHelper.handleOfflineMessage(KGApplication.getContext(), msg.msgid, msg.tag, msg.message);
                }
            }
            // Runs for every message reaching the fallback, including group-chat messages skipped
            // above.
            NotificationHelper.getInstance().cancel(1000);
        }
    }

    /**
     * -1 is the value openAlbumPush passes for a missing button or url; with it the Bundle is
     * built but nothing opens.
     */
    private void openAlbumDetail(int albumid) {
        Bundle bundleForFragment = new Bundle();
        if (albumid != -1) {
            bundleForFragment.putInt("albumid", albumid);
            FragmentLauncher.startFragment(AlbumDetailFragment.class, bundleForFragment);
        }
    }

    /**
     * Called only from openTagPush when the url parameter is present; url and title arrive already
     * decoded.
     */
    private void openImmersionWeb(String url, String title) {
        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("web_title", title);
        FragmentLauncher.startFragment(KGImmersionWebFragment.class, args);
    }

    /**
     * Opens the detail page for a tag whose has_child is not 1. tagId is -1 when the url has no id
     * key.
     */
    private void openTagDetail(int tagId, String tagName) {
        Bundle data = new Bundle();
        data.putString("title_key", tagName);
        data.putInt("current_tag_id", tagId);
        FragmentLauncher.startFragment(TagDetailFragment.class, data);
    }

    /**
     * For tags with has_child 1, the id is passed under the key pid.
     */
    private void openSpecialTag(int tagId, String tagName) {
        Bundle data = new Bundle();
        data.putInt("pid", tagId);
        data.putString("name", tagName);
        FragmentLauncher.startFragment(SpecialTagFragment.class, data);
    }

    /**
     * Either value is -1 when the button url lacks that key, because getIntParam returns -1 for
     * absent keys.
     */
    private void openRankingList(int rank_id, int rank_type) {
        Bundle bundle = new Bundle();
        bundle.putInt("rank_id", rank_id);
        bundle.putInt("rank_type", rank_type);
        FragmentLauncher.startFragment(RankingSingleSongFragment.class, bundle);
    }

    /**
     * systemMsg.button must be non-null, since its url is read before the try. A missing or
     * non-numeric kugouId, or a non-numeric int parameter, throws inside the try, so nothing
     * opens.
     */
    public static void openFanxingLive(Context context, MsgSystemEntity systemMsg) {
        String url = systemMsg.button.url;
        try {
            UrlParams urlParams = new UrlParams(url);
            String roomId = urlParams.getParam("roomid");
            int sourceIsPK = urlParams.getIntParam("isPk");
            String userId = urlParams.getParam("kugouId");
            int roomIdSource = urlParams.getIntParam("sourceid");
            // flag starts at 1. isPk 1 gives 3 whatever the jump type; otherwise type 20 gives 1
            // and type 21 gives 2. For example, a type 21 message whose url has isPk=1 gets flag
            // 3, and a missing isPk gives -1, which falls through to the jump-type checks.
            int flag = 1;
            if (sourceIsPK == 1) {
                //pk
                flag = 3;
            } else if (systemMsg.jumpType == 20) {
                flag = 1;
            } else if (systemMsg.jumpType == 21) {
                flag = 2;
            }
            // roomId stays a string and is null when the roomid key is absent; a missing sourceid
            // arrives here as -1.
            LiveRoomJumpHelper.jumpToLive(flag, roomId, Long
                    .valueOf(userId), roomIdSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRankingPush(MsgSystemEntity systemMsg) {
        // button is read before the try, so it must be non-null. Missing rank parameters are passed
        // on as -1.
        String url = systemMsg.button.url;
        try {
            // A non-numeric rank value throws NumberFormatException inside the try, so the ranking
            // page does not open.
            UrlParams urlParams = new UrlParams(url);
            int rank_id = urlParams.getIntParam("rank_id");
            int rank_type = urlParams.getIntParam("rank_type");
            openRankingList(rank_id, rank_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAlbumPush(MsgSystemEntity systemMsg) {
        // Here the whole button url is the album id, not a key=value list; a null button or empty
        // url gives -1. A non-numeric url throws NumberFormatException, which is not caught in
        // this method.
        int id = systemMsg.button != null && !TextUtils
                .isEmpty(systemMsg.button.url) ? Integer.valueOf(systemMsg.button.url) : -1;
        openAlbumDetail(id);
    }

    /**
     * 跳转客户端标签页
     *
     * @param systemMsg
     */
    private void openTagPush(MsgSystemEntity systemMsg) {
        // Reads button.url before the try, so the caller must make sure the button is non-null.
        String url = systemMsg.button.url;
        try {
            UrlParams urlParams = new UrlParams(url);
            int id = urlParams.getIntParam("id");
            String name = urlParams.getParam("title");
            String tagUrl = urlParams.getParam("url");
            int has_child = urlParams.getIntParam("has_child");

            // A non-empty url parameter takes priority over has_child. For example,
            // "id=5&title=Rock&has_child=1" has no url key, so the tag list page opens with pid 5
            // and name Rock.
            if (!TextUtils.isEmpty(tagUrl)) {
                openImmersionWeb(UrlCodec.urlDecode(tagUrl), UrlCodec.urlDecode(name));
            } else if (has_child == 1) {
                openSpecialTag(id, UrlCodec.urlDecode(name));
            } else {
                openTagDetail(id, UrlCodec.urlDecode(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful module load, initialises the panel delegate, switches a
     * MainFragmentContainer to tab 3 and starts the page named by classpath. An exception while
     * switching or starting resets FmModuleLoader instead of propagating. A load failure shows a
     * toast, posts the same MsgEventNotify as unmatched tags and opens the message center instead.
     */
    private void startKtvFragment(final Context context,
                                  final MsgEntity entity,
                                  final @ClassName String classpath,
                                  final Bundle bundle) {
        KtvModuleLoader.loadOnMain("CommentCenterFragment.java#startKtvFragment").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager m) {
                // init runs before the try, so an exception from it does not reach the reset
                // handler.
                m.getPanelDelegate().init();

                MediaActivity activity = (MediaActivity) context;
                try {
                    AbsFrameworkFragment currentFragment = activity.getCurrentFragment();
                    if (currentFragment instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) currentFragment).selectTab(3);
                    }
                    m.getPanelDelegate().startPage(classpath,
                            bundle);
                } catch (Exception e) {
                    FmModuleLoader.getInstance(context).reset();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Context c = context;
                final MediaActivity activity = (MediaActivity) c;
                // Casting a null context gives null, so a null context ends the error handler
                // here.
                if (activity == null) {
                    return;
                }
                // The toast reports that the sing module failed to load.
                Toast.makeText(context, "唱模块加载失败", Toast.LENGTH_SHORT)
                        .show();
                EventBus.getDefault().post(new MsgEventNotify(
                        2, entity.tag));
                // Falls back to the message center page, passing fixed flags.
                activity
                        .startFragment(
                                null,
                                ViperMessageCenterFragment.class,
                                null,
                                false, false, true, false);
            }
        });
    }

    /**
     * Same load-then-open pattern as startKtvFragment, but it enters a live room with roomId,
     * playerId and source 9. On load failure it only shows the toast, with no event and no
     * fallback page.
     */
    private void startKtvPlayer(final Context context, final int playerId, final int roomId) {
        KtvModuleLoader.loadOnMain("OnKGMsgNotifClickListener.java#onClick").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager m) {
                m.getPanelDelegate().init();

                MediaActivity activity = (MediaActivity) context;
                try {
                    AbsFrameworkFragment currentFragment = activity.getCurrentFragment();
                    if (currentFragment instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) currentFragment).selectTab(3);
                    }
                    m.getPanelDelegate().enterLiveRoom(context
                            , roomId
                            , playerId
                            , 9, true);
                } catch (Exception e) {
                    FmModuleLoader.getInstance(context).reset();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Context c = context;
                final MediaActivity activity = (MediaActivity) c;
                if (activity == null) {
                    return;
                }
                Toast.makeText(context, "唱模块加载失败", Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }

    /**
     * Parses only key=value pairs joined by '&'. There is no '?' handling, so "page?id=5&title=a"
     * stores the key "page?id" with value "5" and the key "title" with value "a".
     */
    public static class UrlParams {

        String url;
        /**
         * Maps each key to its value exactly as it appeared in the string, without decoding; a
         * repeated key keeps its last value.
         */
        HashMap<String, String> params;

        public UrlParams(String url) {
            this.url = url;
            this.params = new HashMap<>();
            // A null url throws NullPointerException here, before any parameter is read.
            String[] split = this.url.split("&");
            for (String str : split) {
                String[] params = str.split("=");
                // Pieces with no '=' or more than one are dropped. Because split removes trailing
                // empty strings, "a=" is dropped too, while "=b" is stored under an empty key.
                if (params.length == 2) {
                    this.params.put(params[0], params[1]);
                }
            }
        }

        public String getParam(String key) {
            // Returns null for an absent key.
            return params.get(key);
        }

        public int getIntParam(String key) {
            // Returns -1 for an absent key, and a present non-numeric value throws
            // NumberFormatException. For example, with "rank_id=8", rank_id gives 8 and rank_type
            // gives -1.
            if (params.get(key) == null) {
                return -1;
            }
            return Integer.valueOf(params.get(key));
        }
    }

}
