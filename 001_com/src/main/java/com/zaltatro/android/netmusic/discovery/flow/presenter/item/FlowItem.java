package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

/**
 * One row of the discovery feed. Types below 4 are the list's own rows and carry no FlowBean;
 * feed cards are BaseItems of types 4 to 9.
 */
public class FlowItem {
    protected final int type;
    protected Object data;

    public FlowItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
