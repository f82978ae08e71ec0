package com.zaltatro.hw.app.breakin.task;

/**
 * A unit of work run by TaskManager, one task at a time.
 */
public interface Task
{
    void execute();
}
