/*
 * Wraps one package-private visible flag, set by the constructor.
 */
package com.zaltatro.common.base.maincontainer;

public class ViewLifecycle {
    boolean visible;

    public ViewLifecycle(boolean visible) {
        this.visible = visible;
    }
}
