// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls. The MiPush service is not on this host, so nothing registers.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A message pushed by MiPush.
 */
public class MiPushMessage {
	private String messageId;
	private String title;
	private String description;
	private String content;
	private int passThrough;
	private int notifyId;
	private Map<String, String> extra = new HashMap<String, String>();

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "MiPushMessage{messageId=" + messageId + ", passThrough=" + passThrough + ", content=" + content + "}";
	}
}
