/*
 * Boxes one boolean enabled flag in a public mutable field.
 */
package com.zaltatro.hw.app.breakin.model;

public class SyncFlag
{
    public boolean enabled;

    public SyncFlag(boolean paramBoolean)
    {
        this.enabled = paramBoolean;
    }
}
