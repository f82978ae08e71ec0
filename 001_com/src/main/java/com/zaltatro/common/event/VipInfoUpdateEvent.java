/*
 * Event carrying a message string, plus a static name constant for the update event.
 */
package com.zaltatro.common.event;

public class VipInfoUpdateEvent {

	public static String UPDATE_EVENT_NAME = "update_vip_info_succeed";
	
    public String message;

    public VipInfoUpdateEvent(String message) {
        this.message = message;
    }
}
