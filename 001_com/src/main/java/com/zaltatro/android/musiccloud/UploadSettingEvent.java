package com.zaltatro.android.musiccloud;

/**
 * Posted when the upload setting changed, such as uploads paused after a network switch.
 */
public class UploadSettingEvent {
}
