/*
 * Event posted on EventBus; DailyBillPlaySongCounter posts type 1 whenever its counts change.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

public class DailyBillEvent {

	public int type = 0;
	public DailyBillEvent(int type) {
		this.type = type;
	}

}
