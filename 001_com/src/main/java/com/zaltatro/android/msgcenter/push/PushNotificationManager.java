/*
 * Singleton MsgListener that turns incoming messages into system notifications. onNewMsgs and
 * onMultiListMsgs pass message arrays to a five-thread pool. There, showNotifications drops
 * invalid, old, switched-off and advertisement messages and posts the rest through
 * NotificationHelper. The notify mode comes from handleVal for new messages and is fixed at 1 for
 * multi-list batches.
 */
package com.zaltatro.android.msgcenter.push;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.android.notify.KGMsgNotifBuilder;
import com.zaltatro.android.notify.MsgNotifClickHandler;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.MsgListener;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushNotificationManager implements MsgListener {

    private static String TAG = PushNotificationManager.class.getSimpleName();
    /**
     * Volatile plus the second null check inside the lock ensures that concurrent first calls
     * create a single instance.
     */
    private static volatile PushNotificationManager instance;
    /**
     * Notifications are built on these threads, never on the caller's; the pool lives as long as
     * the singleton.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private PushNotificationManager() {
    }

    public static PushNotificationManager getInstance() {
        if (instance == null) {
            synchronized (PushNotificationManager.class) {
                if (instance == null) {
                    instance = new PushNotificationManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void onNewMsgs(final MsgEntity[] msgs,
                          boolean isNoMore,
                          int handleVal) {

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "*******onNewMsgs --- msgs[0]:" + (msgs == null || msgs.length == 0 ? null : msgs[0].toString()) + "*******");
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "*******onNewMsgs --- isNoMore:" + isNoMore + "|handleVal:" + handleVal + "*******");
        }

        if ((msgs == null) || (msgs.length <= 0)) {
            return;
        }

        // Mode 0 when the 2 bit is set in handleVal, otherwise 1: handleVal 3 gives 3&2=2 and mode
        // 0, while handleVal 1 gives mode 1.
        final int notifyMode = hasFlag(2, handleVal) ? 0 : 1;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                showNotifications(msgs, notifyMode);
            }
        });
    }


    @Override
    public void onMultiListMsgs(MsgMultiListEntity entityList) {
        if (entityList == null || entityList.msgLists == null ||
                entityList.msgLists.size() <= 0) {
            return;
        }

        // Takes one message per list, the first element, so each inner array must be non-empty
        // with a non-null tag. For "kphone" lists, the first entity chosen by
        // MsgTextUtils.takeFirstEntity replaces it when that result is non-empty.
        final MsgEntity[] entities = new MsgEntity[entityList.msgLists.size()];

        for (int i = 0; i < entities.length; i++) {
            entities[i] = entityList.msgLists.get(i)[0];
            MsgEntity[] msgEntities;
            if (entities[i].tag.equals("kphone")) {
                msgEntities = MsgTextUtils.takeFirstEntity(entityList.msgLists.get(i));
                if (msgEntities != null && msgEntities.length > 0) {
                    entities[i] = msgEntities[0];
                }
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                showNotifications(entities, 1);
            }
        });
    }

    /**
     * Runs on a pool thread; messages are handled one by one, and a skipped message does not stop
     * the rest.
     */
    private void showNotifications(MsgEntity[] msgEntities, int notifyMode) {
        if (msgEntities == null || msgEntities.length <= 0) {
            return;
        }

        for (int i = 0; i < msgEntities.length; i++) {
            MsgEntity msgEntity = msgEntities[i];
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "收到消息:" + msgEntity.toString());
            }

            String tag = msgEntity.tag;
            if (TextUtils.isEmpty(tag) || !MsgFilter.isViperMsgTag(tag)) {
                //如果tag不存在或者无效
                continue;
            }
            if (msgEntity.oldMsg) {
                //如果是老消息
                continue;
            }
            // The config value is read again for each message; type 302 is skipped only when the
            // switch equals 1.
            int handleFMLive = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_HANDLE_FX_ARTIST_LIVE_MSG);
            if (msgEntity.msgtype == 302 && handleFMLive == 1) {
                continue;
            }
            if (msgEntity.msgtype == 1 && "advertisement".equals(msgEntity.tag)) {
                continue;
            }
            String title = MsgTextUtils.getTitle(msgEntity);
            String contentText = MsgTextUtils.getDisplayText(msgEntity);
            String tips = contentText;
            final String msgTag = MsgTextUtils.resolveTag(tag, msgEntity);
            int position = MsgTextUtils.getTagId(tag);
            // Any flag of 0 or above posts a notification and is passed on to showNotification;
            // negative flags only log.
            int flag = MsgTextUtils.checkMsgType(msgEntity, notifyMode, false, false);
            if (flag > -1) {
                String titleTxt = title;
                String contentTxt = contentText;

                Class<KGMsgNotifBuilder> notifyBuilderClz = KGMsgNotifBuilder.class;
                Class<MsgNotifClickHandler> notifyHandlerClz = MsgNotifClickHandler.class;
                NotificationHelper helper = NotificationHelper.getInstance();
                Bitmap largeIconBitmap = helper.getLargeIcon(msgTag, msgEntity);
                helper.showNotification(notifyBuilderClz, notifyHandlerClz, msgTag, position,
                        titleTxt, tips, contentTxt, flag, msgEntity, largeIconBitmap);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "getActiveNotifications():");
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "收到不显示通知的消息 --- msgEntities[i]:" + (msgEntities == null ? null : msgEntities[i]));
                }
            }
        }
    }

    /**
     * True when the two values share any bit; hasFlag(2, 6) is true and hasFlag(2, 5) is false.
     */
    public static boolean hasFlag(int flag, int value) {
        return (flag & value) != 0;
    }
}
