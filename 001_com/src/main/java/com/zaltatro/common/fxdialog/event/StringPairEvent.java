/*
 * Pairs two strings, exposed only through read-only getters.
 */
package com.zaltatro.common.fxdialog.event;

public class StringPairEvent {
	private String first;
	private String second;

	public String getFirst() {
		return this.first;
	}

	public String getSecond() {
		return this.second;
	}
}
