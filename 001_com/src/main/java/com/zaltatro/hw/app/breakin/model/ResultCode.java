/*
 * Boxes one int result code in a public mutable field.
 */
package com.zaltatro.hw.app.breakin.model;

public class ResultCode
{
    public int value;

    public ResultCode(int paramInt)
    {
        this.value = paramInt;
    }
}
