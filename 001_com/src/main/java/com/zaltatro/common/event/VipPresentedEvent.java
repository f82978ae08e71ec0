/*
 * Event carrying a message string, plus a static name constant for the presented event.
 */
package com.zaltatro.common.event;

public class VipPresentedEvent {
	
	public static String VIP_PRESENTED_EVENT_NAME = "vip_presented_successed";
	
    public String message;

    public VipPresentedEvent(String message) {
        this.message = message;
    }
}
