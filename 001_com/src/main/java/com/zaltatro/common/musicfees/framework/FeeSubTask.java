package com.zaltatro.common.musicfees.framework;

/**
 * A piece of fee work that FeeTaskManager hands to FeeSubTaskDispatcher to run on its own thread.
 */
public interface FeeSubTask {

    void run();
}
