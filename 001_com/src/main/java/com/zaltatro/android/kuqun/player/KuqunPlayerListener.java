package com.zaltatro.android.kuqun.player;

/**
 * The callback that the playback service's music and file plays of the kuqun player take (play,
 * add, set by name); it hears the same start and finish of a path as KuqunPlayerCallback.
 */
public interface KuqunPlayerListener extends KuqunPlayerCallback {
}
