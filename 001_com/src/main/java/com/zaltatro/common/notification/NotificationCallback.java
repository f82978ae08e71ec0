/*
 * Single-method callback interface whose implementers act in onDismiss.
 */
package com.zaltatro.common.notification;

public interface NotificationCallback {

    void onDismiss();
}
