package com.zaltatro.android.app.player;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown over the player page; the page's handler closes it (message 68).
 */
public class PlayerDialog extends Dialog {

    public PlayerDialog(Context context) {
        super(context);
    }
}
