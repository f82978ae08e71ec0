/*
 * Declares no members, so an instance carries nothing beyond its type.
 */
package com.zaltatro.common.useraccount.event;

public class AccountRefreshEvent {

}
