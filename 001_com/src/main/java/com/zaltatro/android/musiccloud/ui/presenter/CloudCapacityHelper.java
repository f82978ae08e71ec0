/*
 * Lazily creates one shared helper and uses it to show the cloud-capacity dialog over a given
 * fragment, with the dialog's type and title chosen from the type code passed in.
 */
package com.zaltatro.android.musiccloud.ui.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.ui.dialog.CloudCapacityDialog;

public class CloudCapacityHelper {
    private static CloudCapacityHelper instance;
    public static CloudCapacityHelper getInstance() {
        if (instance == null) {
            synchronized (CloudCapacityHelper.class) {
                if (instance == null) {
                    instance = new CloudCapacityHelper();
                }
            }
        }
        return instance;
    }

    public void showCapacityTip(DelegateFragment fragment, int type) {
        CloudCapacityDialog dialog = new CloudCapacityDialog(fragment, fragment.getContext());
        dialog.bindViews();
        dialog.setType(type);
        // Type 2 gets the "available capacity insufficient" title; every other value, including
        // unknown ones, falls through to the member-space title.
        if (type == 2) {
            dialog.setTitle("云盘可用容量不足");
        } else {
            dialog.setTitle("会员专享超大云盘空间");
        }
        dialog.show();
    }
}
