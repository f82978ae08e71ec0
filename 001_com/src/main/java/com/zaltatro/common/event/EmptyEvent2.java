/*
 * Event type carrying no data; only its class distinguishes it.
 */
package com.zaltatro.common.event;

public class EmptyEvent2 {

    public EmptyEvent2() {
    }
}
