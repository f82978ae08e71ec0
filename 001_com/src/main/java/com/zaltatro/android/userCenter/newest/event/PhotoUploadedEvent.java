package com.zaltatro.android.userCenter.newest.event;

/**
 * Posted on EventBus when a photo of the user centre was uploaded.
 */
public class PhotoUploadedEvent {
}
