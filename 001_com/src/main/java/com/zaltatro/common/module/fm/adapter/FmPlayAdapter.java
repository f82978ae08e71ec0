package com.zaltatro.common.module.fm.adapter;

/**
 * The FM module's play panel, bound to a host activity and layout (IFMMethods.createPlayAdapter).
 */
public interface FmPlayAdapter {

    /** The host page came back to the front. */
    void resume();

    /** The host page left the front. */
    void pause();
}
