package com.zaltatro.android.app.event;

/** A web page reported the status of a payment (the "status" of its JSON; FlexoWebLogic). */
public class PayStatusEvent {

    public final int status;

    public PayStatusEvent(int status) {
        this.status = status;
    }
}
