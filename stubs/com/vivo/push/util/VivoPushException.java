// Stand-in for the Vivo push SDK, which no registry serves: only the members this app calls. The Vivo push service is not on this host, so nothing registers.
package com.vivo.push.util;

public class VivoPushException extends Exception {
	public VivoPushException(String message) {
		super(message);
	}
}
