package com.zaltatro.common.notify.listener;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the click on a notification that NotificationHelper showed: the context is the screen
 * (or service) that received the click, tag and msgid name the notification, type is the flag it
 * was shown with and intent carries its extras, such as its message entity.
 */
public interface NotifClickListener {
    void onNotifClick(Context context, String tag, int msgid, int type, Intent intent);
}
