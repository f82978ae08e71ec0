package com.zaltatro.android.app.player.event;

/**
 * A request to the player page's UI: a code (what) and its object. A request that asks the page
 * something gets its answer through setResult, read back by the poster after the synchronous post.
 */
public class PlayerUiEvent implements PlayerEvent {

    public final short what;
    public Object obj;
    public Object result;

    public PlayerUiEvent(int what) {
        this(what, null);
    }

    public PlayerUiEvent(int what, Object obj) {
        this.what = (short) what;
        this.obj = obj;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** Two colours, as an int array of both. */
    public void setResult(int first, int second) {
        this.result = new int[]{first, second};
    }

    @Override
    public int what() {
        return what;
    }

    @Override
    public Object data() {
        return obj;
    }
}
