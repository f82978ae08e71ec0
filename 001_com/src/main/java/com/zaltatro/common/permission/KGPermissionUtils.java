/*
 * Runs a click action only once storage permission is granted, through
 * LocalMusicUtils.requestStoragePermission with a callback. On grant, the given listener, if any,
 * receives the view. On cancel, a resource-based failure toast is shown.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.ToastUtils;

public class KGPermissionUtils {
    public static void checkDownloadPermission(Activity activity, View view, View.OnClickListener l) {
        LocalMusicUtils.requestStoragePermission(activity, new PermissionCallback() {
            @Override
            public void onDenied() {
                // On denial, the short toast appears only when none of the storage permissions is
                // permanently denied.
                if (!KGPermission.hasAlwaysDeniedPermission(activity, CameraUtils.STORAGE_PERMISSIONS)) {
                    com.zaltatro.fanxing.util2.ToastUtils.makeToast(activity, "没有存储权限", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCanceled() {
                ToastUtils.show(activity, activity.getResources().getString(ResourceIds.StringRes2.kg_sd_card_permission_fail));
            }

            @Override
            public void onGranted() {
                if (l != null) {
                    l.onClick(view);
                }
            }
        },true);
    }
}
