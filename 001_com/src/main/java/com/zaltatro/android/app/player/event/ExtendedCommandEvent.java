/*
 * Subclass of CommandEvent with the same payload and command constructors; it adds no behaviour of
 * its own, so only its type differs.
 */
package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.event.command.BaseCommand;

/**
 * 用于扩展{@link CommandEvent}.
 */

public class ExtendedCommandEvent extends CommandEvent {

    public ExtendedCommandEvent(short code, Object payload) {
        super(code, payload);
    }

    public ExtendedCommandEvent(short code, BaseCommand command) {
        super(code, command);
    }
}
