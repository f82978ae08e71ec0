/*
 * Carries a short code and either a payload or a BaseCommand as a PlayerEvent. what() widens the
 * code to int, and data() returns the payload, which stays null when the event is built with a
 * command.
 */
package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.event.command.BaseCommand;

public class CommandEvent implements PlayerEvent {
    public final short code;
    public Object payload;
    private BaseCommand command;

    public CommandEvent(short code) {
        this.code = code;
    }

    public CommandEvent(short code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public CommandEvent(short code, BaseCommand command) {
        this.code = code;
        this.command = command;
    }

    @Override
    public int what() {
        return code;
    }

    @Override
    public Object data() {
        return payload;
    }

    /** The answer to a request goes to its command (a CommandEvent made with one). */
    @Override
    public void setResult(Object result) {
        execute(result);
    }

    @Override
    public void setResult(Object first, Object second) {
        execute(first, second);
    }

    /**
     * Both setResult overloads end here; the values are passed on as one array, or dropped
     * silently when no command was given.
     */
    public void execute(Object... objects) {
        if (this.command != null) {
            command.execute(objects);
        }
    }
}
