/*
 * Sorts message-center entities by tag prefix and message type, telling chat messages apart and
 * picking out those tagged "mchat:".
 */
package com.zaltatro.android.msgcenter.notify;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

public class MsgEntityChecker {

	public static boolean isChatMessage(MsgEntity entity) {
		// Three tag prefixes count as private, but a chat message also needs msgtype 5.
		boolean isPrivate = entity.tag.startsWith("mchat:") || entity.tag.startsWith("chat:") || entity.tag.startsWith("singer:");
		boolean isTypeChatMessage = entity.msgtype == 5;
		return isPrivate && isTypeChatMessage;
	}
	public static boolean isMchatMessage(MsgEntity entity) {
		if (entity.tag.startsWith("mchat:")) {
			return true;
		}
		return false;
	}
}
