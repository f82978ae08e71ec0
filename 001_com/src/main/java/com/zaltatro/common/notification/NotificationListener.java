/*
 * Marker interface with no methods, stored by NotificationRegistry under an int key.
 */
package com.zaltatro.common.notification;

public interface NotificationListener {
}
