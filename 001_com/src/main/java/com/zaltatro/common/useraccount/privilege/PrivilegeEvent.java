package com.zaltatro.common.useraccount.privilege;

/**
 * Posted on EventBus when PrivilegeManager learnt the logged-in user's privilege from the server
 * or dropped it; hasPrivilege() tells the new state.
 */
public class PrivilegeEvent {
}
