package com.zaltatro.common.business.unicom.entity;

/**
 * EventBus event: the Unicom data plan status that the service process reported to this one.
 */
public class UnicomStatusEvent {

    public final int code;

    public UnicomStatusEvent(int code) {
        this.code = code;
    }
}
