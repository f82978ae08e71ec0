/*
 * Adds nothing to PlayerControl; it only gives the same contract another type name.
 */
package com.zaltatro.common.player.manager;

public interface ControlledPlayer extends PlayerControl{
}
