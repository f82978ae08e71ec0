package com.zaltatro.common.msgcenter.entity;

/**
 * A message listener that overrides only the hooks it needs.
 */
public abstract class MsgListenerAdapter extends MsgCallback {
}
