/*
 * Carries a single long id in a public, mutable field.
 */
package com.zaltatro.android.userCenter.newest.event;

public class LongIdHolder {
    public LongIdHolder(long id) {
        super();
        this.id = id;
    }
    
    public long id;
}
