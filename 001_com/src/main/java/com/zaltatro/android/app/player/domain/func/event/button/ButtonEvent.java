/*
 * Command, not a PlayerEvent, carrying only a final short code set at construction.
 */
package com.zaltatro.android.app.player.domain.func.event.button;

import com.zaltatro.android.app.player.event.command.Command;

public class ButtonEvent implements Command {

    public final short code;

    public ButtonEvent(short code) {
        this.code = code;
    }

}
