/*
 * Carries a single long value in a public, mutable field.
 */
package com.zaltatro.android.userCenter.newest.event;

public class LongValueHolder {
    public long value;
    
    public LongValueHolder(long value) {
        this.value = value;
    }
}
