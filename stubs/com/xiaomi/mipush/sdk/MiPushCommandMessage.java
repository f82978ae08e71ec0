// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls. The MiPush service is not on this host, so nothing registers.
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a MiPush command such as "register" or "set-alias".
 */
public class MiPushCommandMessage {
	private String command;
	private List<String> commandArguments = new ArrayList<String>();
	private long resultCode;
	private String reason;

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason + "}";
	}
}
