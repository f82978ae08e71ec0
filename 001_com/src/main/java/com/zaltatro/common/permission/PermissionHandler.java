/*
 * Shows the app's permission prompts and turns their outcomes into caller-supplied Runnables.
 * Request methods either start a KGPermission runtime request directly or first show a
 * PermissionRationalDialog, whose positive button starts the request. A denial leads to a dialog
 * that can start KGPermission's setting() flow. showDeniedDialog re-checks the permissions when
 * that flow comes back and picks which Runnable to run from the result. Shared state is limited to
 * two static weak references to dialogs and the permission arrays fixed at class load.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PermissionHandler {
    /**
     * Index 0 is the write-storage permission on every API level, and hasStoragePermission and the
     * storage request methods rely on that.
     */
    public static final String[] permissions;
    public static final String[] contactsPermissions;
    /**
     * Points at the last dialog from showBasicDeniedDialog, only to stop a second one stacking on
     * top while it shows. Being weak, it keeps neither the dialog nor its Context alive.
     */
    private static WeakReference<SingleProcessPermissionDialog> dislogRef;
    /**
     * Read by dismissBasicAcquireDialog; a null reference or a cleared referent makes that call do
     * nothing.
     */
    private static WeakReference<PermissionNoticeDialog> basicPermissionDialogRef;

    static {
        // From API 29 the phone-state permission is left out, so the array has one entry there and
        // two below. For example, on API 28 hasBasicPermission checks both entries.
        permissions = Build.VERSION.SDK_INT >= 29 ? new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"} : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        contactsPermissions = new String[]{"android.permission.READ_CONTACTS"};
        dislogRef = null;
        basicPermissionDialogRef = null;
    }

    public static boolean hasBasicPermission(Context context) {
        return KGPermission.uCantAskMePermissionState(context, PermissionHandler.permissions);
    }

    public static boolean hasStoragePermission(Context context) {
        return KGPermission.uCantAskMePermissionState(context, PermissionHandler.permissions[0]);
    }

    private static void showBasicDeniedDialog(final Context context, final String s, final DialogInterface.OnClickListener onNegativeListener) {
        // Returns early while an earlier instance is still on screen, so repeated denials don't
        // stack dialogs. A cleared reference or a dismissed dialog lets a new one through.
        if (PermissionHandler.dislogRef != null) {
            final SingleProcessPermissionDialog singleProcessPermissionDialog = PermissionHandler.dislogRef.get();
            if (singleProcessPermissionDialog != null && singleProcessPermissionDialog.isShowing()) {
                return;
            }
        }
        final View inflate = LayoutInflater.from(context).inflate(ResourceIds.Layout2.dialog_permission_acquire, (ViewGroup) null);
        ((TextView) inflate.findViewById(ResourceIds.Id.tv_content)).setText(s);
        // Positive starts the settings flow with no comeback action, so nothing is re-checked on
        // return. Negative only forwards to the caller's listener, which may be null.
        final SingleProcessPermissionDialog dialog = new SingleProcessPermissionDialog(context).setTitleString(PermissionLabelUtil.getTitleStringRes()).addBodyView(inflate).setPositiveTextAndListener(ResourceIds.StringRes2.permission_denied_btn_left, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                gotoPermissionSetting(context, null);
            }
        }).setNegativeTextAndListener(ResourceIds.StringRes2.permission_denied_btn_right, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                if (onNegativeListener != null) {
                    onNegativeListener.onClick(dialogInterface, n);
                }
            }
        });
        // Neither Back nor an outside touch closes it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stored after show() so the guard above sees this instance on the next call.
        PermissionHandler.dislogRef = new WeakReference<SingleProcessPermissionDialog>(dialog);
    }

    public static void dismissBasicAcquireDialog() {
        if (PermissionHandler.basicPermissionDialogRef != null) {
            final PermissionNoticeDialog permissionNoticeDialog;
            if ((permissionNoticeDialog = PermissionHandler.basicPermissionDialogRef.get()) != null) {
                if (permissionNoticeDialog.isShowing()) {
                    // Any exception from dismiss is ignored, so this method doesn't throw because
                    // of the dialog.
                    try {
                        permissionNoticeDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public static void showDeniedDialog(final Context context, String deniedString, final String s, final Runnable runnable, final Runnable runnable2) {
        showDeniedDialog(context, deniedString, new String[]{s}, runnable, runnable2);
    }

    public static void showDeniedDialog(final Context context, String deniedString, final String[] permissions, final Runnable runnable, final Runnable runnable2) {
        // A fixed app name in the message is swapped for another label. TextUtils.isEmpty also
        // covers null, so empty or null text skips the replace.
        if (!TextUtils.isEmpty(deniedString)) {
            deniedString = deniedString.replace("示例应用", "Demo Player");
        }
        final View inflate = LayoutInflater.from(context).inflate(ResourceIds.Layout2.dialog_permission_acquire, (ViewGroup) null);
        ((TextView) inflate.findViewById(ResourceIds.Id.tv_content)).setText(deniedString);
        final PopDialog popDialog = new PopDialog(context);
        popDialog.setTitle(PermissionLabelUtil.getTitleStringRes());
        popDialog.onDecorViewShown(inflate);
        popDialog.setPositiveTextRes(ResourceIds.StringRes2.permission_denied_btn_left);
        popDialog.setNegativeTextRes(ResourceIds.StringRes2.permission_denied_btn_right);
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // When the settings flow comes back, the same permissions are re-checked: true
                // runs runnable2, false runs runnable. Negative also runs runnable, so runnable is
                // the path whenever the check doesn't pass.
                gotoPermissionSetting(context, new Setting.Action() {
                    @Override
                    public void onAction() {
                        if (KGPermission.uCantAskMePermissionState(context, permissions)) {
                            if (runnable2 != null) {
                                runnable2.run();
                            }
                        } else if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        popDialog.setButtonMode(2);
        popDialog.setCanceledOnTouchOutside(false);
        // Non-cancelable and untouchable outside, so only the two buttons end it.
        popDialog.setCancelable(false);
        popDialog.show();
    }

    private static void gotoPermissionSetting(final Context context, final Setting.Action action) {
        // The action is passed as the onComeback callback; callers pass null when they need no
        // follow-up.
        KGPermission.with(context).runtime().setting().onComeback(action).start();
    }

    public static void requestStoragePermissionForLogin(final Activity activity, final Runnable runnable, final Runnable runnable2) {
        final KGRationaleTextBean kgRationaleTextBean = new KGRationaleTextBean(ResourceIds.StringRes2.comm_rational_storage_ask, ResourceIds.StringRes2.comm_rational_one_key_login, ResourceIds.StringRes2.comm_rational_permission_location);
        // The same denied-login string fills both the denied-prompt text and the rationale body.
        requestStoragePermissionRationale(activity, activity.getString(ResourceIds.StringRes2.permission_denied_storage_login), activity.getString(ResourceIds.StringRes2.permission_denied_storage_login), kgRationaleTextBean, runnable, runnable2);
    }

    /**
     * The body is a plain TextView tinted with the skin's primary text colour, with fixed Chinese
     * title and button labels. Positive starts the settings flow with no comeback callback, and
     * negative has no action.
     */
    public static void showCameraPermissionDialog(final Context context, final String text) {
        final TextView textView;
        (textView = new TextView(context)).setTextSize(14.0f);
        textView.setLineSpacing(8.0f, 1.0f);
        textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        textView.setText(text);
        final PopDialog popDialog = new PopDialog(context);
        popDialog.setTitle("权限申请");
        popDialog.onDecorViewShown(textView);
        popDialog.setNegativeText("我知道了");
        popDialog.setPositiveText("去设置");
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                KGPermission.with(context).runtime().setting().start();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        popDialog.setButtonMode(2);
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setCancelable(false);
        popDialog.show();
    }

    public static void requestPermission(final Context context, final String permissionString, @StringRes int deniedStringRes, final Runnable runnable, final Runnable runnable2) {
        requestPermission(context, permissionString, context.getString(deniedStringRes), runnable, runnable2);
    }

    public static void requestPermission(final Context context, final String permissionString, final String deniedString, final Runnable runnable, final Runnable runnable2) {
        // No rationale dialog here. On denial the Runnables are passed swapped: runnable2 becomes
        // showDeniedDialog's fallback and runnable its pass case. For example, deny, then return
        // from settings with uCantAskMePermissionState true, and runnable runs after all.
        KGPermission.with(context).runtime().permission(permissionString).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                if (runnable != null) runnable.run();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                showDeniedDialog(context, deniedString, permissionString, runnable2, runnable);
            }
        }).start();
    }

    public static boolean hasReadPhoneStatePermission() {
        return KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(), "android.permission.READ_PHONE_STATE");
    }

    public static boolean hasCameraPermission() {
        return KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(), "android.permission.CAMERA");
    }

    /**
     * s is the text of the follow-up prompt shown on denial, and s2 is the rationale body. The
     * rationale title always comes from the fixed storage resource.
     */
    public static void requestStoragePermissionRationale(final Activity activity, final String s, String s2, final KGRationaleTextBean kgRationaleTextBean, final Runnable runnable, final Runnable runnable2) {
        showPermissionDialog(activity, new String[]{PermissionHandler.permissions[0]}, activity.getString(ResourceIds.StringRes2.comm_storage_ask), s2, kgRationaleTextBean, new com.zaltatro.common.permission.Action<List<String>>() {
            public void onAction(final List<String> list) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, new Action<List<String>>() {
            // Shows the settings prompt, then runs runnable2 at once, without waiting for the
            // user's choice in that prompt.
            public void onAction(final List<String> list) {
                showCameraPermissionDialog(activity, s);
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        });
    }

    public static void requestCameraPermissionRationale(final Activity activity, final String s, final String s2, final Runnable runnable, final Runnable runnable2) {
        final KGRationaleTextBean kgRationaleTextBean = new KGRationaleTextBean(ResourceIds.StringRes2.comm_rational_camera_ask, ResourceIds.StringRes2.comm_rational_camera_final, ResourceIds.StringRes2.comm_rational_permission_location);
        showPermissionDialog(activity, new String[]{"android.permission.CAMERA"}, activity.getString(ResourceIds.StringRes2.comm_rational_camera2_ask), s2, kgRationaleTextBean, new com.zaltatro.common.permission.Action<List<String>>() {
            public void onAction(final List<String> list) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, new Action<List<String>>() {
            public void onAction(final List<String> list) {
                showCameraPermissionDialog(activity, s);
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        });
    }

    /**
     * Only the rationale dialog's positive button starts the request, with a KGCommonRational
     * built from the bean's three resource ids, and then dismisses the dialog. The negative button
     * just dismisses, so neither grant nor deny runs in that case.
     */
    private static void showPermissionDialog(final Activity activity, final String[] permission, final String title, final String content, final KGRationaleTextBean kgRationaleTextBean, final Action<List<String>> grant, final Action<List<String>> deny) {
        final PermissionRationalDialog permissionRationalDialog = new PermissionRationalDialog(activity, title, content, activity.getString(ResourceIds.StringRes2.comm_rational_permission_location));
        permissionRationalDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                KGPermission.with(activity).runtime().permission(permission).rationale(new KGCommonRational.Builder(activity).setTitleResId(kgRationaleTextBean.titleRes).setContentResId(kgRationaleTextBean.contentRes).setLocationResId(kgRationaleTextBean.locationResId).build()).onGranted(grant).onDenied(deny).start();
                dialogInterface.dismiss();
            }
        });
        permissionRationalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        permissionRationalDialog.show();
    }

    /**
     * Uses the overload without a KGCommonRational. runnable2 is also the cancel callback, so the
     * caller gets the same signal for a denial and for the negative button.
     */
    public static void requestStoragePermissionForCommunity(final Activity activity, final Runnable runnable, final Runnable runnable2) {
        showPermissionDialog(activity, new String[]{PermissionHandler.permissions[0]}, activity.getString(ResourceIds.StringRes2.comm_storage_ask), activity.getString(ResourceIds.StringRes2.comm_rational_storage_content_community), new com.zaltatro.common.permission.Action<List<String>>() {
            public void onAction(final List<String> list) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, new Action<List<String>>() {
            public void onAction(final List<String> list) {
                showCameraPermissionDialog(activity, activity.getString(ResourceIds.StringRes2.permission_denied_select_photo));
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        }, runnable2);
    }

    /**
     * Unlike the overload above, the negative button runs runnable before dismissing. It is called
     * without a null check, so callers must pass a non-null Runnable.
     */
    private static void showPermissionDialog(final Activity activity, final String[] permission, final String title, final String content, final Action<List<String>> grant, final Action<List<String>> deny, final Runnable runnable) {
        final PermissionRationalDialog permissionRationalDialog = new PermissionRationalDialog(activity, title, content, activity.getString(ResourceIds.StringRes2.comm_rational_permission_location));
        permissionRationalDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                KGPermission.with(activity).runtime().permission(permission).onGranted(grant).onDenied(deny).start();
                dialogInterface.dismiss();
            }
        });
        permissionRationalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                runnable.run();
                dialogInterface.dismiss();
            }
        });
        permissionRationalDialog.show();
    }

    private static void reportPermissionResult(final boolean b, final boolean b2) {
    }

    /**
     * Holds the title, content and location string resource ids that showPermissionDialog feeds to
     * KGCommonRational.Builder.
     */
    private static class KGRationaleTextBean {
        public int contentRes;
        public int locationResId;
        public int titleRes;

        public KGRationaleTextBean(final int titleRes, final int contentRes, final int locationResId) {
            this.titleRes = titleRes;
            this.contentRes = contentRes;
            this.locationResId = locationResId;
        }
    }
}
