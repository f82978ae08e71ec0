package com.zaltatro.fanxing.base.entity;

/**
 * The live service refused this user (code 1100008): the live screens tell that it is unavailable.
 */
public class StopServiceEvent {
}
