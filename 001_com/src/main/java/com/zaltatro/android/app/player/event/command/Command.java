/*
 * Marker interface with no methods; EventPoster.postCommand accepts only its implementers.
 */
package com.zaltatro.android.app.player.event.command;

public interface Command {
}
