package com.zaltatro.common.msgcenter;

/**
 * Hands the message centre the app's own services that it cannot name itself (such as the
 * MsgListener that shows new messages as notifications), under the type it was registered for.
 */
public interface MsgServiceHolder {

    /** The type that MsgServiceRegistry keeps this holder under. */
    int getType();

    /** The holder's implementation of the given service interface, or null when it has none. */
    Object getService(Class<?> service);
}
