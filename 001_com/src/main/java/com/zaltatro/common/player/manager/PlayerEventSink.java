/*
 * Adds nothing to PlayControlListener; it only gives that contract another type name.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.common.playcontrol.PlayControlListener;

public interface PlayerEventSink extends PlayControlListener {
}
