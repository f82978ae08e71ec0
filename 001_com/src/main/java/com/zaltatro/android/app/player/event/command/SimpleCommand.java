/*
 * A Command that carries a short code and an optional BaseCommand. execute passes its arguments to
 * that BaseCommand, and does nothing when the object was built from the code alone.
 */
package com.zaltatro.android.app.player.event.command;

public class SimpleCommand implements Command {
    public final short code;
    private BaseCommand command;

    public SimpleCommand(short code) {
        this.code = code;
    }

    public SimpleCommand(short code, BaseCommand command) {
        this.code = code;
        this.command = command;
    }

    public void execute(Object... objects) {
        if (this.command != null) {
            command.execute(objects);
        }
    }
}
