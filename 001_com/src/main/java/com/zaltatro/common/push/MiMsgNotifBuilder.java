/*
 * Notification builder for push messages, tied to the "kg_viper_push" channel id passed to
 * KGNotificationBuilder.
 */
package com.zaltatro.common.push;

import android.content.Context;

import com.zaltatro.common.notify.KGNotificationBuilder;

/**
 * 负责构建显示在状态栏上的 Notification 信息
 */

public class MiMsgNotifBuilder extends KGNotificationBuilder {
    public MiMsgNotifBuilder(Context context) {
        super(context, "kg_viper_push"); // kg_viper_push等同于channel.id
    }
}
