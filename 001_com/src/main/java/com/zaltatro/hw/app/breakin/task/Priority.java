/*
 * Task priorities; the pool's comparators run lower ordinals first, so HIGH leads.
 */
package com.zaltatro.hw.app.breakin.task;

public enum Priority
{
    HIGH,
    NORMAL,
    LOW
}
