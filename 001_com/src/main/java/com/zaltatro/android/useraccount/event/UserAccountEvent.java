/*
 * Declares an empty event type with no fields or methods.
 */
package com.zaltatro.android.useraccount.event;

public class UserAccountEvent {
}
