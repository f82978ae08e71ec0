package com.zaltatro.android.app.player.musicpage.event;

/**
 * An event of the music page's views: a code, its arguments, and a callback that a request
 * answers through (code 2 of the like button asks for the current fav state).
 */
public class MusicPageEvent {
    protected int code;
    protected Callback callback;
    protected Object[] args;

    public int getCode() {
        return code;
    }

    public Callback getCallback() {
        return callback;
    }

    /** null when there is no argument at index. */
    public Object getArg(int index) {
        if (args == null || index < 0 || index >= args.length) {
            return null;
        }
        return args[index];
    }

    public interface Callback {
        void onResult(boolean result);
    }
}
