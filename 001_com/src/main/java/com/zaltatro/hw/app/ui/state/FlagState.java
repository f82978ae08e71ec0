/*
 * Holder for one public, mutable boolean flag set at construction.
 */
package com.zaltatro.hw.app.ui.state;

public class FlagState {
    public boolean enabled;

    public  FlagState(boolean enabled){
        this.enabled = enabled;
    }
}
