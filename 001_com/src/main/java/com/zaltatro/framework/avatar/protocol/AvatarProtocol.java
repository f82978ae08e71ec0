package com.zaltatro.framework.avatar.protocol;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.service.connection.CommonServiceUtil2;

/**
 * Whether the playing bar shows the song's own avatar picture (enabled) or its default art while a
 * new one loads. refresh() hands the shown avatar on to the notification, through the service's
 * "notificationavatarchanged" broadcast; with the avatar off nothing is sent.
 */
public class AvatarProtocol {

    private static final AvatarProtocol INSTANCE = new AvatarProtocol();

    private volatile boolean enabled;

    private AvatarProtocol() {
    }

    public static AvatarProtocol getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void refresh() {
        if (!enabled) {
            return;
        }
        Intent intent = new Intent("com.zaltatro.android.music.notificationavatarchanged");
        intent.putExtra("bar_avatar", CommonServiceUtil2.getAvatarPath());
        BroadcastUtils.send(intent);
    }
}
