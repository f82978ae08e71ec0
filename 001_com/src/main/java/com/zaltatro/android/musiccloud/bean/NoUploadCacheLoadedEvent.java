package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the cached list of files not yet uploaded was loaded.
 */
public class NoUploadCacheLoadedEvent {
}
