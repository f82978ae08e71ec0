package com.zaltatro.android.umeng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Carries out the open action of a tapped Umeng notification: "go_url" opens its address,
 * "go_activity" the named screen of the app with the message's extra fields, anything else
 * ("go_app", "go_custom") starts the app with the message attached.
 */
public class UmengPushHandler {

    /** Extra of the app's start intent that holds the message (a UmengPushMsgEntity). */
    public static final String EXTRA_PUSH_MSG = "umeng_push_msg";

    private static UmengPushHandler instance;

    private final Context context;

    private UmengPushHandler(Context context) {
        this.context = context;
    }

    public static synchronized UmengPushHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UmengPushHandler(context.getApplicationContext());
        }
        return instance;
    }

    public void handleMessage(UMessage msg) {
        Intent intent;
        if ("go_url".equals(msg.after_open) && !TextUtils.isEmpty(msg.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        } else if ("go_activity".equals(msg.after_open) && !TextUtils.isEmpty(msg.activity)) {
            intent = new Intent().setClassName(context, msg.activity);
            if (msg.extra != null) {
                for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
            intent.putExtra(EXTRA_PUSH_MSG, UmengPushMsgEntity.fromUMessage(msg));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
