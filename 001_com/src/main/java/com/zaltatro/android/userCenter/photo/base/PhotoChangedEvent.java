package com.zaltatro.android.userCenter.photo.base;

/**
 * Posted on EventBus when the user's photos were uploaded or deleted, so photo views reload.
 */
public class PhotoChangedEvent {
}
