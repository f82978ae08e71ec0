/*
 * Empty marker interface; FeeListenerRegistry stores instances of it.
 */
package com.zaltatro.framework.musicfees.listener;

public interface FeeListener {
}
