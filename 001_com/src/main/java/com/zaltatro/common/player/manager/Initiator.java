package com.zaltatro.common.player.manager;

/**
 * Who started a play or share action (发起者): the page or module it came from. ShareHelper takes it
 * as the initiator of a share that a web page asks for.
 */
public interface Initiator {
}
