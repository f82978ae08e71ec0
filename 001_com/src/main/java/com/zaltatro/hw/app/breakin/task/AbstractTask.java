/*
 * Base task carrying an integer id that TaskManager assigns on enqueue.
 */
package com.zaltatro.hw.app.breakin.task;

public abstract class AbstractTask implements Task
{
    private int id;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
