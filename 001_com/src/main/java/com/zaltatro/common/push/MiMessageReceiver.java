/*
 * Handles callbacks from the Xiaomi MiPush SDK. Pass-through messages and notification arrival or
 * click events are logged and passed to a DefaultMessageReceiver; a pass-through payload that
 * matches a fixed test body also records a trace event. Command results are matched by command
 * name. On success the command's arguments are stored in fields and a localized success text is
 * built; on failure the text carries the reason; the text is then logged. A register result also
 * re-applies the alias, the tag subscription and the push resume.
 */
package com.zaltatro.common.push;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.push.DefaultMessageReceiver;
import com.zaltatro.fanxing.push.MessageReceiver2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * MiPush 消息接收器
 */

public class MiMessageReceiver extends PushMessageReceiver
{

    String TAG = "MiMessageReceiver 2";

    /**
     * Registration id from the last successful register command.
     */
    private String mRegId;

    private String mAlias;

    private String mTopic;

    /**
     * mStartTime and mEndTime hold the two accept-time arguments exactly as received, without
     * parsing.
     */
    private String mStartTime;

    private String mEndTime;

    private String mAccount;
    /**
     * Non-final and package-visible, so it can be replaced or set to null; each callback checks it
     * before forwarding.
     */
    MessageReceiver2 iMessageReceiver = new DefaultMessageReceiver();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        String content = message.getContent();
        Log.d(TAG, content);
        if (iMessageReceiver != null)
        {
            iMessageReceiver.onReceivePassThroughMessage(context, message);
        }
        // The test-message check runs only after the delegate has been called.
        updaloadReceiveTestMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String string = "onNotificationMessageClicked " + message.toString();
        Log.d(TAG, string);
        if (iMessageReceiver != null)
        {
            iMessageReceiver.onNotificationMessageClicked(context, message);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String string = "onNotificationMessageArrived " + message.toString();
        Log.d(TAG, string);
        if (iMessageReceiver != null)
        {
            iMessageReceiver.onNotificationMessageArrived(context, message);
        }
    }

    private void updaloadReceiveTestMessage(MiPushMessage message)
    {
        try
        {
            // Matches the whole content exactly. Any exception here, such as one from null
            // content, is logged and goes no further than this method.
            if (message.getContent().equals("{\"tag\": \"mitest\"}"))
            {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.MI_PUSH_TEST_MESSAGE));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list gives null instead of throwing; accept-time is the only
        // command that uses the second argument.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // For every command handled below, a result code of 0 means success, and only then are
            // the argument fields overwritten.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success) + mRegId;
            } else {
                log = context.getString(R.string.register_fail);
            }
            // 注册完成后重新设置别名和标签
            try {
                MiPushManager.updateAlias();
                com.xiaomi.mipush.sdk.MiPushClient.subscribe(context, MiPushManager.getTagKey(), null);
                com.xiaomi.mipush.sdk.MiPushClient.resumePush(context, null);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.set_alias_success, mAlias);
            } else {
                log = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Unset commands store their argument in the same field as the matching set
                // command, so the field holds the last value touched, whether set or unset.
                mAlias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.set_account_success, mAccount);
            } else {
                log = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // For an unrecognized command, only the reason text reported with the message is
            // logged.
            log = message.getReason();
        }

        Log.d(TAG, log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only logs; the alias and tag setup after registration happens in the register branch of
        // onCommandResult.
        String log = "onReceiveRegisterResult" + message.toString();
        Log.d(TAG, log);
    }

}
