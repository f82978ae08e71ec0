package com.zaltatro.android.ugc.wusing.entity;

/**
 * An upload's status as WuSingWebBridge.notifyUploadStatus hands it to the 5sing page (as JSON).
 * No status is filled in this program, so it goes as an empty object.
 */
public class UploadStatus {
}
