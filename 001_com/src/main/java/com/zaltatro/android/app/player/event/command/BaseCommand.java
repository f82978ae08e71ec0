/*
 * Abstract callback that stores its constructor arguments and receives results through
 * execute(Object...).
 */
package com.zaltatro.android.app.player.event.command;

public abstract class BaseCommand<InParams> {
    private InParams[] params;

    public BaseCommand(InParams... inParams) {
        params = inParams;
    }

    public abstract void execute(Object... outParams);
}
