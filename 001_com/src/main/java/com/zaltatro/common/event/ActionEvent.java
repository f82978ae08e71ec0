package com.zaltatro.common.event;

/**
 * A notice posted on the EventBus that names an action, for example that the user's VIP state has
 * changed.
 */
public class ActionEvent {

    public static final String ACTION_VIP_CHANGED = "action_vip_changed";

    public final String action;

    public ActionEvent(String action) {
        this.action = action;
    }
}
