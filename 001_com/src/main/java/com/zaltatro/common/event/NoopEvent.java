/*
 * Marker type with no state; its explicit constructor does nothing.
 */
package com.zaltatro.common.event;

public class NoopEvent {
    public NoopEvent() {

    }
}
