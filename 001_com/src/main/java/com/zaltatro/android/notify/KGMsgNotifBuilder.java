/*
 * Builds notifications through KGNotificationBuilder, always passing the fixed string
 * "kg_viper_normal" to the parent constructor.
 */
package com.zaltatro.android.notify;

import android.content.Context;

import com.zaltatro.common.notify.KGNotificationBuilder;

public class KGMsgNotifBuilder extends KGNotificationBuilder {
    public KGMsgNotifBuilder(Context context) {
        super(context, "kg_viper_normal");
    }
}
