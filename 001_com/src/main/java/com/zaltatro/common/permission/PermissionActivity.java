package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Invisible activity that runs one request for a caller that may hold only a Context: the system
 * runtime-permission prompt, the overlay permission screen or the app's settings page. The
 * listener is called when the user is back, then the activity finishes.
 */
public class PermissionActivity extends Activity {
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PERMISSIONS = "key_permissions";
    private static final int TYPE_RUNTIME = 1;
    private static final int TYPE_ALERT_WINDOW = 2;
    private static final int TYPE_SETTING = 3;
    private static final int REQUEST_CODE = 10086;

    private static RequestListener sRequestListener;

    public interface RequestListener {
        void onRequestCallback();
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        start(context, TYPE_RUNTIME, permissions, listener);
    }

    public static void requestAlertWindow(Context context, RequestListener listener) {
        start(context, TYPE_ALERT_WINDOW, null, listener);
    }

    public static void permissionSetting(Context context, RequestListener listener) {
        start(context, TYPE_SETTING, null, listener);
    }

    private static void start(Context context, int type, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already asked; it waits for the result of that request.
        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        try {
            if (type == TYPE_RUNTIME && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), REQUEST_CODE);
            } else if (type == TYPE_ALERT_WINDOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), REQUEST_CODE);
            } else if (type == TYPE_SETTING) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)), REQUEST_CODE);
            } else {
                // Below M every permission is granted at install.
                deliver();
            }
        } catch (ActivityNotFoundException e) {
            deliver();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        deliver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliver();
    }

    private void deliver() {
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
