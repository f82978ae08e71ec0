/*
 * Carries two sync switches, forceSync and silent; both start false, and the constructor then sets
 * both.
 */
package com.zaltatro.hw.app.breakin.model;

public class SyncOptions
{
    public boolean forceSync = false;
    public boolean silent = false;

    public SyncOptions(boolean paramBoolean1, boolean paramBoolean2)
    {
        this.forceSync = paramBoolean1;
        this.silent = paramBoolean2;
    }
}
