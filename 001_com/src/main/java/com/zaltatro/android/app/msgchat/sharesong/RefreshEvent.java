package com.zaltatro.android.app.msgchat.sharesong;

/**
 * The local songs changed: the song lists to share from load again.
 */
public class RefreshEvent {
}
