package com.zaltatro.fanxing.base.entity;

/**
 * Posted when a live request reports an invalid token (error code 7) and no automatic re-login
 * is attempted, so a listening page can ask the user to log in again.
 */
public class TokenInvaidEvent {
}
