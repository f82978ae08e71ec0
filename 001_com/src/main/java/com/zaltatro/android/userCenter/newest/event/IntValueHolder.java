/*
 * Carries a single int count in a public, mutable field.
 */
package com.zaltatro.android.userCenter.newest.event;

public class IntValueHolder {
    public IntValueHolder(int count) {
        this.count = count;
    }
    
    public int count;
}
