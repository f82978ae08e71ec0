/*
 * Event object carrying a short type code and a variable list of untyped arguments, read back by
 * position through getArg.
 */
package com.zaltatro.android.app.player.musicpage.event;

import javax.annotation.Nullable;

public class LyricEventBase {
    protected short type;
    /**
     * No constructor here sets it, so it stays null unless a subclass assigns it.
     */
    protected Handler2 handler;
    protected Object[] args;
    public LyricEventBase() {

    }


    /**
     * @param type
     * @param args
     * 参数存放在Object[]中
     */
    public LyricEventBase(short type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public LyricEventBase(short type) {
        this.type = type;
    }


    public short getType() {
        return type;
    }

    public Handler2 getHandler() {
        return handler;
    }

    @Nullable
    public <T> T getArg(int index) {
        // A missing args array, as with the type-only constructor, or an index past the end yields
        // null instead of an exception.
        if (args == null || args.length <= index) return null;
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the value.
        return args[index] == null ? null : (T) args[index];
    }

    public static abstract class Handler2 {

        public abstract void handle(Object... args);
    }
}
