/*
 * Holds action listeners and starts or stops them together when the group's enabled flag flips.
 */
package com.zaltatro.android.netmusic.discovery.flow.update;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ActionListener;

import java.util.ArrayList;

public class FlowListenerGroup {
    private boolean enabled;
    private ArrayList<ActionListener> listeners = new ArrayList<>(3);

    public FlowListenerGroup(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Inserts at the front, so the newest listener is started or stopped first. Adding a listener
     * never starts it, even while the group is enabled.
     */
    public void addListener(ActionListener actionListener) {
        this.listeners.add(0, actionListener);
    }

    /**
     * Passing the current value is a no-op, so listeners get no repeated start or stop calls from
     * here. Null entries are skipped.
     */
    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        for (ActionListener listener : this.listeners) {
            if (listener == null) {
                continue;
            }
            if (this.enabled) {
                listener.start();
            } else {
                listener.stop();
            }
        }
    }
}
