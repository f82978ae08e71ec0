package com.zaltatro.common.push.protocol.entity;

/**
 * What the app tells the realtime push connection about its user: the user's id and name, with the
 * device id when the user logs in or is synced, or with the user's new status when it changes.
 */
public class RealtimeMessage {

    public final long userId;
    public final String userName;
    public final String deviceUuid;
    public final int status;

    public RealtimeMessage(long userId, String userName, String deviceUuid) {
        this.userId = userId;
        this.userName = userName;
        this.deviceUuid = deviceUuid;
        this.status = 0;
    }

    public RealtimeMessage(long userId, String userName, int status) {
        this.userId = userId;
        this.userName = userName;
        this.deviceUuid = null;
        this.status = status;
    }
}
