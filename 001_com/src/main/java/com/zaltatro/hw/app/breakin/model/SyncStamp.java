/*
 * Pairs an int code with a long timestamp, both set by the constructor.
 */
package com.zaltatro.hw.app.breakin.model;

public class SyncStamp
{
    public int code;
    public long timestamp;

    public SyncStamp(int paramInt, long paramLong)
    {
        this.code = paramInt;
        this.timestamp = paramLong;
    }
}
