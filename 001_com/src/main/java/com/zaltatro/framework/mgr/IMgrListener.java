package com.zaltatro.framework.mgr;

/**
 * The player manager's listener for its helper managers. KGPlayerManager creates one
 * (MgrListenerImpl) with its context and calls nothing on it yet, so it declares no method.
 */
public interface IMgrListener {
}
