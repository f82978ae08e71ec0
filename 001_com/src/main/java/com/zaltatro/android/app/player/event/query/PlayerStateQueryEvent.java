package com.zaltatro.android.app.player.event.query;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * A question to the player page, by its code (what), answered on the posting thread: the page
 * stores its answer through setResult and the poster reads result after the synchronous post.
 */
public class PlayerStateQueryEvent implements PlayerEvent {

    public final short what;
    public Object result;

    public PlayerStateQueryEvent(short what) {
        this.what = what;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /** The player's state, whether the page is showing and whether its pop-up layer is open. */
    public void setResult(Object state, boolean pageShowing, boolean popShowing) {
        this.result = new Object[]{state, pageShowing, popShowing};
    }

    @Override
    public int what() {
        return what;
    }
}
