/*
 * Callback for the outcome of a permission request: canceled, denied or granted.
 */
package com.zaltatro.android.mymusic.localmusic;

public interface PermissionCallback {
    void onCanceled();

    void onDenied();

    void onGranted();
}
