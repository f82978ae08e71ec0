/*
 * Holds a value with an int state; isReady is true only after setState(1), because state starts at
 * 0 and setValue alone does not change it.
 */
package com.zaltatro.common.entity;

public class ValueHolder<T>
{
    protected T value;
    private int state = 0;
    private int extra;

    public boolean isReady()
    {
        return state == 1;
    }

    public T getValue()
    {
        return value;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setExtra(int extra)
    {
        this.extra = extra;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
