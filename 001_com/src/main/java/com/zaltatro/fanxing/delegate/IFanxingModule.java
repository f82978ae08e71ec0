package com.zaltatro.fanxing.delegate;

/**
 * A loadable module of the live (fanxing) part; T is the module's own type, handed back for chaining.
 */
public interface IFanxingModule<T> {
    /** Runs done once the module has loaded. */
    T onLoadCompleted(Runnable done);
}
