package com.zaltatro.android.app.player.event;

/**
 * A request to the old player page by its code (what), with an argument: 20 a new cover bitmap,
 * 80 a new theme colour, 1 a toast's string resource. Codes 2, 81 and 82 ask the page something;
 * it answers through the set methods into result, which the poster reads after the synchronous
 * post.
 */
public class PlayerFragmentEvent implements PlayerEvent {

    public final short what;
    public final Object argument;
    public Object result;

    public PlayerFragmentEvent(short what, Object argument) {
        this.what = what;
        this.argument = argument;
    }

    /** Whether the page is being scrolled. */
    public void setScrolling(boolean scrolling) {
        this.result = scrolling;
    }

    /** The page's two colours, as an int array of both. */
    public void setColors(int first, int second) {
        this.result = new int[]{first, second};
    }

    public void setThemeColor(int color) {
        this.result = color;
    }

    @Override
    public int what() {
        return what;
    }
}
