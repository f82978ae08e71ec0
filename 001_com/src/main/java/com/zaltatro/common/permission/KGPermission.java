package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.permission.rationale.BaseKGRationale;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Entry of the permission requests: with(context).runtime() asks for runtime permissions,
 * with(context).overlay() for drawing over other apps, runtime().setting() opens the app's system
 * settings. A request whose permissions are all held reports granted at once; otherwise its
 * rationale (if any) is shown first and the system prompt runs through PermissionActivity.
 */
public class KGPermission {
    private final Context context;

    private KGPermission(Context context) {
        this.context = context;
    }

    public static KGPermission with(Context context) {
        return new KGPermission(context);
    }

    public RuntimeRequest runtime() {
        return new RuntimeRequest(context);
    }

    public OverlayRequest overlay() {
        return new OverlayRequest(context);
    }

    /**
     * True when every permission is granted, so there is nothing left to ask the user.
     */
    public static boolean uCantAskMePermissionState(Context context, String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(permissions));
    }

    /**
     * True when a permission is denied and the system will no longer show its prompt ("don't ask
     * again"). Without an Activity behind the context this cannot be told, and it is false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        Activity activity = findActivity(context);
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * A Uri another app may be given for the file: a content Uri of the app's FileProvider
     * (authority packageName + ".fileprovider") from N on, a file Uri before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class RuntimeRequest implements RequestExecutor {
        private final Context context;
        private String[] permissions = new String[0];
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private GrantAction<List<String>> grantedWithToken;
        private Action<List<String>> denied;
        private int rationaleDeniedNoticeType;

        RuntimeRequest(Context context) {
            this.context = context;
        }

        public RuntimeRequest permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public RuntimeRequest permission(String[]... groups) {
            List<String> all = new ArrayList<>();
            for (String[] group : groups) {
                Collections.addAll(all, group);
            }
            this.permissions = all.toArray(new String[0]);
            return this;
        }

        public RuntimeRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public RuntimeRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public RuntimeRequest onGranted(GrantAction<List<String>> granted) {
            this.grantedWithToken = granted;
            return this;
        }

        public RuntimeRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /**
         * Type 1: a request that showed its rationale and is still denied gets one last notice
         * (PermissionRetainDialog) that leads to the app's settings page; the result is dispatched
         * when the user comes back or declines. 0, the default, reports the denial at once.
         */
        public RuntimeRequest rationaleDeniedNoticeType(int type) {
            this.rationaleDeniedNoticeType = type;
            return this;
        }

        public Setting setting() {
            return new Setting(context);
        }

        public void start() {
            List<String> deniedList = getDeniedPermissions(context, permissions);
            if (deniedList.isEmpty()) {
                dispatch();
            } else if (rationale != null) {
                rationale.showRationale(context, deniedList, this);
            } else {
                execute();
            }
        }

        @Override
        public void execute() {
            List<String> deniedList = getDeniedPermissions(context, permissions);
            PermissionActivity.requestPermission(context, deniedList.toArray(new String[0]),
                    new PermissionActivity.RequestListener() {
                        @Override
                        public void onRequestCallback() {
                            if (rationale != null) {
                                rationale.dismissRationale();
                            }
                            dispatch();
                        }
                    });
        }

        @Override
        public void cancel() {
            dispatch();
        }

        private void dispatch() {
            List<String> deniedList = getDeniedPermissions(context, permissions);
            if (!deniedList.isEmpty()) {
                if (rationaleDeniedNoticeType == 1 && rationale != null) {
                    showDeniedNotice(deniedList);
                    return;
                }
                if (denied != null) {
                    denied.onAction(deniedList);
                }
                return;
            }
            List<String> grantedList = Arrays.asList(permissions);
            if (grantedWithToken != null) {
                String token = rationale instanceof BaseKGRationale
                        ? ((BaseKGRationale<List<String>>) rationale).rationaleKey(grantedList) : "";
                grantedWithToken.onTokenAction(token, grantedList);
            }
            if (granted != null) {
                granted.onAction(grantedList);
            }
        }

        private void showDeniedNotice(final List<String> deniedList) {
            // Shown once: whatever the user does next is dispatched as the final result.
            rationaleDeniedNoticeType = 0;
            new PermissionRetainDialog(context)
                    .setPositiveTextAndListener(context.getString(ResourceIds.StringRes2.permission_denied_btn_left),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setting().onComeback(new Setting.Action() {
                                        @Override
                                        public void onAction() {
                                            dispatch();
                                        }
                                    }).start();
                                }
                            })
                    .setNegativeTextAndListener(context.getString(ResourceIds.StringRes2.permission_denied_btn_right),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (denied != null) {
                                        denied.onAction(deniedList);
                                    }
                                }
                            })
                    .show();
        }
    }

    public static class OverlayRequest implements RequestExecutor {
        private final Context context;
        private Rationale<Void> rationale;
        private Action<Void> granted;
        private Action<Void> denied;

        OverlayRequest(Context context) {
            this.context = context;
        }

        public OverlayRequest rationale(Rationale<Void> rationale) {
            this.rationale = rationale;
            return this;
        }

        public OverlayRequest onGranted(Action<Void> granted) {
            this.granted = granted;
            return this;
        }

        public OverlayRequest onDenied(Action<Void> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            if (hasFloatWindowPermission(context)) {
                dispatch();
            } else if (rationale != null) {
                rationale.showRationale(context, null, this);
            } else {
                execute();
            }
        }

        @Override
        public void execute() {
            PermissionActivity.requestAlertWindow(context, new PermissionActivity.RequestListener() {
                @Override
                public void onRequestCallback() {
                    if (rationale != null) {
                        rationale.dismissRationale();
                    }
                    dispatch();
                }
            });
        }

        @Override
        public void cancel() {
            dispatch();
        }

        private void dispatch() {
            Action<Void> action = hasFloatWindowPermission(context) ? granted : denied;
            if (action != null) {
                action.onAction(null);
            }
        }
    }
}
