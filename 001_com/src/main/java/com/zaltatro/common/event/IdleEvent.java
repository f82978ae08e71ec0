/*
 * Fieldless marker type with no members beyond the default constructor.
 */
package com.zaltatro.common.event;

public class IdleEvent {
}
