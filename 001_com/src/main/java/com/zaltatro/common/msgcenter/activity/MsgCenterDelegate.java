package com.zaltatro.common.msgcenter.activity;

/**
 * The message centre's part that the KTV module hands out through KtvTargetManager.getMsgCenter.
 * Nothing in the app calls into it yet, so it declares no members.
 */
public interface MsgCenterDelegate {
}
