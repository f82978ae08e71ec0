/*
 * Holds index, size and a visible flag, set through chainable setters that each return this same
 * instance; a field that is never set keeps its Java default, 0 for the ints and false for
 * visible.
 */
package com.zaltatro.common.base.maincontainer;

public class PresenterConfig {
    private int index;
    private int size;
    private boolean visible;

    public PresenterConfig setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public PresenterConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public PresenterConfig setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public int getSize() {
        return size;
    }
}
