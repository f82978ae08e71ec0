// Stand-in for the Vivo push SDK, which no registry serves: only the members this app calls. The Vivo push service is not on this host, so nothing registers.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification pushed by Vivo, with its custom parameters.
 */
public class UPSNotificationMessage {
	private Map<String, String> params = new HashMap<String, String>();

	public Map<String, String> getParams() {
		return params;
	}
}
