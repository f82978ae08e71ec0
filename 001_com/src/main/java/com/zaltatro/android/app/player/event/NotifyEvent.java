/*
 * Empty class with no fields or methods, so only its type can distinguish it.
 */
package com.zaltatro.android.app.player.event;

public class NotifyEvent {
}
